package com.pridalio.android.gamebase.base;

public final class R {
    public static final class attr {
        public static final int font = 0x7f020089;
        public static final int fontProviderAuthority = 0x7f02008b;
        public static final int fontProviderCerts = 0x7f02008c;
        public static final int fontProviderFetchStrategy = 0x7f02008d;
        public static final int fontProviderFetchTimeout = 0x7f02008e;
        public static final int fontProviderPackage = 0x7f02008f;
        public static final int fontProviderQuery = 0x7f020090;
        public static final int fontStyle = 0x7f020091;
        public static final int fontWeight = 0x7f020092;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f030000;
    }
    public static final class color {
        public static final int notification_action_color_filter = 0x7f04005b;
        public static final int notification_icon_bg_color = 0x7f04005c;
        public static final int ripple_material_light = 0x7f040067;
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
        public static final int gamebase_webview_browser_back_button = 0x7f060082;
        public static final int gamebase_webview_browser_close_button = 0x7f060083;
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
        public static final int action_container = 0x7f07000e;
        public static final int action_divider = 0x7f070010;
        public static final int action_image = 0x7f070011;
        public static final int action_text = 0x7f070017;
        public static final int actions = 0x7f070018;
        public static final int back_button_image = 0x7f070024;
        public static final int close_button = 0x7f070030;
        public static final int close_button_image = 0x7f070031;
        public static final int icon = 0x7f070051;
        public static final int icon_group = 0x7f070052;
        public static final int navigation_bar = 0x7f070064;
        public static final int notification_main_column = 0x7f070075;
        public static final int notification_main_column_container = 0x7f070076;
        public static final int right_icon = 0x7f07007f;
        public static final int right_side = 0x7f070080;
        public static final int tag_transition_group = 0x7f07009f;
        public static final int text = 0x7f0700a0;
        public static final int text2 = 0x7f0700a1;
        public static final int time = 0x7f0700a4;
        public static final int title = 0x7f0700a5;
        public static final int title_view = 0x7f0700a8;
        public static final int webview = 0x7f0700af;

        public static final int async = 0x7f070020;
        public static final int blocking = 0x7f070026;
        public static final int forever = 0x7f07004e;
        public static final int normal = 0x7f070068;

        public static final int back_button = 0x7f070023;
        public static final int activity_get_permissions = 0x7f07001a;
        public static final int notification_remoteview_background = 0x7f07006e;
        public static final int notification_text = 0x7f070070;
        public static final int notification_text2 = 0x7f070071;
        public static final int notification_time = 0x7f070072;
        public static final int notification_title = 0x7f070073;
        public static final int chronometer = 0x7f07002f;

        public static final int info = 0x7f070056;

        public static final int notification_background = 0x7f070074;
        public static final int notification_icon = 0x7f070069;
        public static final int notification_info = 0x7f07006a;
        public static final int notification_line1 = 0x7f07006b;
        public static final int notification_line3 = 0x7f07006c;
        public static final int notification_progress = 0x7f07006d;
        public static final int notification_right_icon = 0x7f07006f;

        public static final int italic = 0x7f070058;
        public static final int line1 = 0x7f07005c;
        public static final int line3 = 0x7f07005d;
        public static final int status_bar_latest_event_content = 0x7f07009b;
    }
    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 0x7f080005;
    }
    public static final class layout {
        public static final int activity_get_permissions = 0x7f09001a;
        public static final int activity_web_browser = 0x7f09001d;
        public static final int activity_web_popup = 0x7f09001e;
        public static final int notification_action = 0x7f090025;
        public static final int notification_action_tombstone = 0x7f090026;
        public static final int notification_template_custom_big = 0x7f09002d;
        public static final int notification_template_icon_group = 0x7f09002e;
        public static final int notification_template_part_chronometer = 0x7f090032;
        public static final int notification_template_part_time = 0x7f090033;
        public static final int push_remote_view_layout = 0x7f090034;
    }
    public static final class raw {
        public static final int localizedstring = 0x7f0b0001;
    }
    public static final class string {
        public static final int app_name = 0x7f0c001d;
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
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0d00fb;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0d00fe;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0d0100;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0d016a;
        public static final int Widget_Compat_NotificationActionText = 0x7f0d016b;
    }
    public static final class styleable {
        public static final int[] FontFamily = { 0x7f02008b, 0x7f02008c, 0x7f02008d, 0x7f02008e, 0x7f02008f, 0x7f020090 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = { android.R.attr.font, android.R.attr.fontWeight, android.R.attr.fontStyle, 0x7f020089, 0x7f020091, 0x7f020092 };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
