package com.pridalio.android.gamebase.auth.google;

public final class R {
    public static final class attr {
        public static final int buttonSize = 0x7f02003f;
        public static final int circleCrop = 0x7f02004c;
        public static final int colorScheme = 0x7f02005b;
        public static final int scopeUris = 0x7f0200cd;
        public static final int font = 0x7f020089;
        public static final int fontProviderAuthority = 0x7f02008b;
        public static final int fontProviderCerts = 0x7f02008c;
        public static final int fontProviderFetchStrategy = 0x7f02008d;
        public static final int fontProviderFetchTimeout = 0x7f02008e;
        public static final int fontProviderPackage = 0x7f02008f;
        public static final int fontProviderQuery = 0x7f020090;
        public static final int fontStyle = 0x7f020091;
        public static final int fontWeight = 0x7f020092;
        public static final int imageAspectRatio = 0x7f02009d;
        public static final int imageAspectRatioAdjust = 0x7f02009e;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f030000;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f04003b;
        public static final int common_google_signin_btn_text_dark_default = 0x7f04003c;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f04003d;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f04003e;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f04003f;
        public static final int common_google_signin_btn_text_light = 0x7f040040;
        public static final int common_google_signin_btn_text_light_default = 0x7f040041;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f040042;
        public static final int common_google_signin_btn_text_light_focused = 0x7f040043;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f040044;
        public static final int common_google_signin_btn_tint = 0x7f040045;
        public static final int notification_action_color_filter = 0x7f04005b;
        public static final int notification_icon_bg_color = 0x7f04005c;
        public static final int notification_material_background_media_default_color = 0x7f04005d;
        public static final int primary_text_default_material_dark = 0x7f040062;
        public static final int ripple_material_light = 0x7f040067;
        public static final int secondary_text_default_material_dark = 0x7f040068;
        public static final int secondary_text_default_material_light = 0x7f040069;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f05005d;
        public static final int compat_button_inset_vertical_material = 0x7f05005e;
        public static final int compat_button_padding_horizontal_material = 0x7f05005f;
        public static final int compat_button_padding_vertical_material = 0x7f050060;
        public static final int compat_control_corner_material = 0x7f050061;
        public static final int notification_action_icon_size = 0x7f05006b;
        public static final int notification_action_text_size = 0x7f05006c;
        public static final int notification_big_circle_margin = 0x7f05006d;
        public static final int notification_content_margin_start = 0x7f05006e;
        public static final int notification_large_icon_height = 0x7f05006f;
        public static final int notification_large_icon_width = 0x7f050070;
        public static final int notification_main_column_padding_top = 0x7f050071;
        public static final int notification_media_narrow_margin = 0x7f050072;
        public static final int notification_right_icon_size = 0x7f050073;
        public static final int notification_right_side_padding_top = 0x7f050074;
        public static final int notification_small_icon_background_padding = 0x7f050075;
        public static final int notification_small_icon_size_as_large = 0x7f050076;
        public static final int notification_subtext_size = 0x7f050077;
        public static final int notification_top_pad = 0x7f050078;
        public static final int notification_top_pad_large_text = 0x7f050079;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f06006f;
        public static final int common_google_signin_btn_icon_dark = 0x7f060070;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f060071;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f060072;
        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f060073;
        public static final int common_google_signin_btn_icon_disabled = 0x7f060074;
        public static final int common_google_signin_btn_icon_light = 0x7f060075;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f060076;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f060077;
        public static final int common_google_signin_btn_icon_light_normal_background = 0x7f060078;
        public static final int common_google_signin_btn_text_dark = 0x7f060079;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f06007a;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f06007b;
        public static final int common_google_signin_btn_text_dark_normal_background = 0x7f06007c;
        public static final int common_google_signin_btn_text_disabled = 0x7f06007d;
        public static final int common_google_signin_btn_text_light = 0x7f06007e;
        public static final int common_google_signin_btn_text_light_focused = 0x7f06007f;
        public static final int common_google_signin_btn_text_light_normal = 0x7f060080;
        public static final int common_google_signin_btn_text_light_normal_background = 0x7f060081;
        public static final int gamebase_webview_browser_back_button = 0x7f060082;
        public static final int gamebase_webview_browser_close_button = 0x7f060083;
        public static final int googleg_disabled_color_18 = 0x7f060084;
        public static final int googleg_standard_color_18 = 0x7f060085;
        public static final int notification_action_background = 0x7f06008c;
        public static final int notification_bg = 0x7f06008d;
        public static final int notification_bg_low = 0x7f06008e;
        public static final int notification_bg_low_normal = 0x7f06008f;
        public static final int notification_bg_low_pressed = 0x7f060090;
        public static final int notification_bg_normal = 0x7f060091;
        public static final int notification_bg_normal_pressed = 0x7f060092;
        public static final int notification_icon_background = 0x7f060093;
        public static final int notification_template_icon_bg = 0x7f060094;
        public static final int notification_template_icon_low_bg = 0x7f060095;
        public static final int notification_tile_bg = 0x7f060096;
        public static final int notify_panel_notification_icon_bg = 0x7f060097;
    }

    public static final class id {
        public static final int action0 = 0x7f070006;
        public static final int action_container = 0x7f07000e;
        public static final int action_divider = 0x7f070010;
        public static final int action_image = 0x7f070011;
        public static final int action_text = 0x7f070017;
        public static final int actions = 0x7f070018;
        public static final int activity_get_permissions = 0x7f07001a;
        public static final int adjust_height = 0x7f07001c;
        public static final int adjust_width = 0x7f07001d;
        public static final int async = 0x7f070020;
        public static final int auto = 0x7f070021;
        public static final int back_button = 0x7f070023;
        public static final int back_button_image = 0x7f070024;
        public static final int blocking = 0x7f070026;
        public static final int button = 0x7f070029;
        public static final int cancel_action = 0x7f07002b;
        public static final int center = 0x7f07002d;
        public static final int chronometer = 0x7f07002f;
        public static final int close_button = 0x7f070030;
        public static final int close_button_image = 0x7f070031;
        public static final int dark = 0x7f070044;
        public static final int end_padder = 0x7f07004b;
        public static final int forever = 0x7f07004e;
        public static final int icon = 0x7f070051;
        public static final int icon_group = 0x7f070052;
        public static final int icon_only = 0x7f070053;
        public static final int info = 0x7f070056;
        public static final int italic = 0x7f070058;
        public static final int light = 0x7f07005b;
        public static final int line1 = 0x7f07005c;
        public static final int line3 = 0x7f07005d;
        public static final int media_actions = 0x7f070060;
        public static final int navigation_bar = 0x7f070064;
        public static final int none = 0x7f070067;
        public static final int normal = 0x7f070068;
        public static final int notification_background = 0x7f070074;
        public static final int notification_icon = 0x7f070069;
        public static final int notification_info = 0x7f07006a;
        public static final int notification_line1 = 0x7f07006b;
        public static final int notification_line3 = 0x7f07006c;
        public static final int notification_main_column = 0x7f070075;
        public static final int notification_main_column_container = 0x7f070076;
        public static final int notification_progress = 0x7f07006d;
        public static final int notification_remoteview_background = 0x7f07006e;
        public static final int notification_right_icon = 0x7f07006f;
        public static final int notification_text = 0x7f070070;
        public static final int notification_text2 = 0x7f070071;
        public static final int notification_time = 0x7f070072;
        public static final int notification_title = 0x7f070073;
        public static final int radio = 0x7f07007d;
        public static final int right_icon = 0x7f07007f;
        public static final int right_side = 0x7f070080;
        public static final int standard = 0x7f07009a;
        public static final int status_bar_latest_event_content = 0x7f07009b;
        public static final int tag_transition_group = 0x7f07009f;
        public static final int text = 0x7f0700a0;
        public static final int text2 = 0x7f0700a1;
        public static final int time = 0x7f0700a4;
        public static final int title = 0x7f0700a5;
        public static final int title_view = 0x7f0700a8;
        public static final int webview = 0x7f0700af;
        public static final int wide = 0x7f0700b0;
        public static final int wrap_content = 0x7f0700b2;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f080002;
        public static final int google_play_services_version;
        public static final int status_bar_notification_info_maxnum = 0x7f080005;

        static {
            google_play_services_version = 0x7f080004;
        }
    }

    public static final class layout {
        public static final int activity_get_permissions = 0x7f09001a;
        public static final int activity_web_browser = 0x7f09001d;
        public static final int activity_web_popup = 0x7f09001e;
        public static final int notification_action = 0x7f090025;
        public static final int notification_action_tombstone = 0x7f090026;
        public static final int notification_media_action = 0x7f090027;
        public static final int notification_media_cancel_action = 0x7f090028;
        public static final int notification_template_big_media = 0x7f090029;
        public static final int notification_template_big_media_custom = 0x7f09002a;
        public static final int notification_template_big_media_narrow = 0x7f09002b;
        public static final int notification_template_big_media_narrow_custom = 0x7f09002c;
        public static final int notification_template_custom_big = 0x7f09002d;
        public static final int notification_template_icon_group = 0x7f09002e;
        public static final int notification_template_lines_media = 0x7f09002f;
        public static final int notification_template_media = 0x7f090030;
        public static final int notification_template_media_custom = 0x7f090031;
        public static final int notification_template_part_chronometer = 0x7f090032;
        public static final int notification_template_part_time = 0x7f090033;
        public static final int push_remote_view_layout = 0x7f090034;
    }

    public static final class raw {
        public static final int localizedstring = 0x7f0b0001;
    }

    public static final class string {
        public static final int app_name = 0x7f0c001d;
        public static final int common_google_play_services_enable_button = 0x7f0c0045;
        public static final int common_google_play_services_enable_text = 0x7f0c0046;
        public static final int common_google_play_services_enable_title = 0x7f0c0047;
        public static final int common_google_play_services_install_button = 0x7f0c0048;
        public static final int common_google_play_services_install_text = 0x7f0c0049;
        public static final int common_google_play_services_install_title = 0x7f0c004a;
        public static final int common_google_play_services_notification_channel_name = 0x7f0c004b;
        public static final int common_google_play_services_notification_ticker = 0x7f0c004c;
        public static final int common_google_play_services_unknown_issue = 0x7f0c004d;
        public static final int common_google_play_services_unsupported_text = 0x7f0c004e;
        public static final int common_google_play_services_update_button = 0x7f0c004f;
        public static final int common_google_play_services_update_text = 0x7f0c0050;
        public static final int common_google_play_services_update_title = 0x7f0c0051;
        public static final int common_google_play_services_updating_text = 0x7f0c0052;
        public static final int common_google_play_services_wear_update_text = 0x7f0c0053;
        public static final int common_open_on_phone = 0x7f0c0054;
        public static final int common_signin_button_text = 0x7f0c0055;
        public static final int common_signin_button_text_long = 0x7f0c0056;
        public static final int status_bar_notification_info_overflow = 0x7f0c0058;
    }

    public static final class style {
        public static final int GamebaseTheme = 0x7f0d00a7;
        public static final int GamebaseTheme_Dialog = 0x7f0d00a8;
        public static final int GamebaseTheme_Fullscreen = 0x7f0d00a9;
        public static final int GamebaseTheme_Translucent = 0x7f0d00aa;
        public static final int GamebaseTheme_Translucent_Fullscreen = 0x7f0d00ab;
        public static final int TextAppearance_Compat_Notification = 0x7f0d00f8;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0d00f9;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0d00fa;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0d00fb;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0d00fc;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0d00fd;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0d00fe;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0d00ff;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0d0100;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0d0101;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0d016a;
        public static final int Widget_Compat_NotificationActionText = 0x7f0d016b;
    }

    public static final class styleable {
        /**
         * Attributes that can be used with a FontFamily.
         * 
         * @see #FontFamily_fontProviderAuthority
         * @see #FontFamily_fontProviderCerts
         * @see #FontFamily_fontProviderFetchStrategy
         * @see #FontFamily_fontProviderFetchTimeout
         * @see #FontFamily_fontProviderPackage
         * @see #FontFamily_fontProviderQuery
         */
        public static final int[] FontFamily = { 0x7f02008b, 0x7f02008c, 0x7f02008d, 0x7f02008e, 0x7f02008f, 0x7f020090 };
        /**
         * <p>This symbol is the offset where the <code>{@link com.pridalio.android.gamebase.auth.google.R.attr#fontProviderAuthority}</code>
         * attribute's value can be found in the {@link #FontFamily} array.
         * 
         * @attr name com.pridalio.android.gamebase.auth.google:fontProviderAuthority
         */
        public static final int FontFamily_fontProviderAuthority = 0;
        /**
         * <p>This symbol is the offset where the <code>{@link com.pridalio.android.gamebase.auth.google.R.attr#fontProviderCerts}</code>
         * attribute's value can be found in the {@link #FontFamily} array.
         * 
         * @attr name com.pridalio.android.gamebase.auth.google:fontProviderCerts
         */
        public static final int FontFamily_fontProviderCerts = 1;
        /**
         * <p>This symbol is the offset where the <code>{@link com.pridalio.android.gamebase.auth.google.R.attr#fontProviderFetchStrategy}</code>
         * attribute's value can be found in the {@link #FontFamily} array.
         * 
         * @attr name com.pridalio.android.gamebase.auth.google:fontProviderFetchStrategy
         */
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        /**
         * <p>This symbol is the offset where the <code>{@link com.pridalio.android.gamebase.auth.google.R.attr#fontProviderFetchTimeout}</code>
         * attribute's value can be found in the {@link #FontFamily} array.
         * 
         * @attr name com.pridalio.android.gamebase.auth.google:fontProviderFetchTimeout
         */
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        /**
         * <p>This symbol is the offset where the <code>{@link com.pridalio.android.gamebase.auth.google.R.attr#fontProviderPackage}</code>
         * attribute's value can be found in the {@link #FontFamily} array.
         * 
         * @attr name com.pridalio.android.gamebase.auth.google:fontProviderPackage
         */
        public static final int FontFamily_fontProviderPackage = 4;
        /**
         * <p>This symbol is the offset where the <code>{@link com.pridalio.android.gamebase.auth.google.R.attr#fontProviderQuery}</code>
         * attribute's value can be found in the {@link #FontFamily} array.
         * 
         * @attr name com.pridalio.android.gamebase.auth.google:fontProviderQuery
         */
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Attributes that can be used with a FontFamilyFont.
         * 
         * @see #FontFamilyFont_android_font
         * @see #FontFamilyFont_android_fontStyle
         * @see #FontFamilyFont_android_fontWeight
         * @see #FontFamilyFont_font
         * @see #FontFamilyFont_fontStyle
         * @see #FontFamilyFont_fontWeight
         */
        public static final int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f, 0x7f020089, 0x7f020091, 0x7f020092 };
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#font}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         * 
         * @attr name android:font
         */
        public static final int FontFamilyFont_android_font = 0;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#fontStyle}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         * 
         * @attr name android:fontStyle
         */
        public static final int FontFamilyFont_android_fontStyle = 2;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#fontWeight}
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         * 
         * @attr name android:fontWeight
         */
        public static final int FontFamilyFont_android_fontWeight = 1;
        /**
         * <p>This symbol is the offset where the <code>{@link com.pridalio.android.gamebase.auth.google.R.attr#font}</code>
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         * 
         * @attr name com.pridalio.android.gamebase.auth.google:font
         */
        public static final int FontFamilyFont_font = 3;
        /**
         * <p>This symbol is the offset where the <code>{@link com.pridalio.android.gamebase.auth.google.R.attr#fontStyle}</code>
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         * 
         * @attr name com.pridalio.android.gamebase.auth.google:fontStyle
         */
        public static final int FontFamilyFont_fontStyle = 4;
        /**
         * <p>This symbol is the offset where the <code>{@link com.pridalio.android.gamebase.auth.google.R.attr#fontWeight}</code>
         * attribute's value can be found in the {@link #FontFamilyFont} array.
         * 
         * @attr name com.pridalio.android.gamebase.auth.google:fontWeight
         */
        public static final int FontFamilyFont_fontWeight = 5;
        /**
         * Attributes that can be used with a LoadingImageView.
         * 
         * @see #LoadingImageView_circleCrop
         * @see #LoadingImageView_imageAspectRatio
         * @see #LoadingImageView_imageAspectRatioAdjust
         */
        public static final int[] LoadingImageView = { 0x7f02004c, 0x7f02009d, 0x7f02009e };
        /**
         * <p>This symbol is the offset where the <code>{@link com.pridalio.android.gamebase.auth.google.R.attr#circleCrop}</code>
         * attribute's value can be found in the {@link #LoadingImageView} array.
         * 
         * @attr name com.pridalio.android.gamebase.auth.google:circleCrop
         */
        public static final int LoadingImageView_circleCrop = 0;
        /**
         * <p>This symbol is the offset where the <code>{@link com.pridalio.android.gamebase.auth.google.R.attr#imageAspectRatio}</code>
         * attribute's value can be found in the {@link #LoadingImageView} array.
         * 
         * @attr name com.pridalio.android.gamebase.auth.google:imageAspectRatio
         */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
         * <p>This symbol is the offset where the <code>{@link com.pridalio.android.gamebase.auth.google.R.attr#imageAspectRatioAdjust}</code>
         * attribute's value can be found in the {@link #LoadingImageView} array.
         * 
         * @attr name com.pridalio.android.gamebase.auth.google:imageAspectRatioAdjust
         */
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        /**
         * Attributes that can be used with a SignInButton.
         * 
         * @see #SignInButton_buttonSize
         * @see #SignInButton_colorScheme
         * @see #SignInButton_scopeUris
         */
        public static final int[] SignInButton = { 0x7f02003f, 0x7f02005b, 0x7f0200cd };
        /**
         * <p>This symbol is the offset where the <code>{@link com.pridalio.android.gamebase.auth.google.R.attr#buttonSize}</code>
         * attribute's value can be found in the {@link #SignInButton} array.
         * 
         * @attr name com.pridalio.android.gamebase.auth.google:buttonSize
         */
        public static final int SignInButton_buttonSize = 0;
        /**
         * <p>This symbol is the offset where the <code>{@link com.pridalio.android.gamebase.auth.google.R.attr#colorScheme}</code>
         * attribute's value can be found in the {@link #SignInButton} array.
         * 
         * @attr name com.pridalio.android.gamebase.auth.google:colorScheme
         */
        public static final int SignInButton_colorScheme = 1;
        /**
         * <p>This symbol is the offset where the <code>{@link com.pridalio.android.gamebase.auth.google.R.attr#scopeUris}</code>
         * attribute's value can be found in the {@link #SignInButton} array.
         * 
         * @attr name com.pridalio.android.gamebase.auth.google:scopeUris
         */
        public static final int SignInButton_scopeUris = 2;
    }
}
