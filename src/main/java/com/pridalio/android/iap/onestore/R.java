package com.pridalio.android.iap.onestore;

/**
 * IAP 라이브러리에서 사용하는 리소스입니다.
 */
public final class R {
    public static final class string {
        public static final int com_pridalio_iap_title_dialog_purchase = 2131492909;
        public static final int com_pridalio_iap_confirm_purchase = 2131492898;
        public static final int com_pridalio_iap_notify_purchase_complete = 2131492908;
        public static final int com_pridalio_iap_error_server_unknown = 2131492904;
        public static final int com_pridalio_iap_error_server_failed = 2131492903;
        public static final int com_pridalio_iap_error_inapp_failed = 2131492900;
        public static final int com_pridalio_iap_error_inapp_initilized_error = 2131492901;
        public static final int com_pridalio_iap_error_authorization = 2131492899;
        public static final int com_pridalio_iap_error_unsupported_device = 2131492905;
        public static final int com_pridalio_iap_error_unsupported_market = 2131492906;
        public static final int com_pridalio_iap_error_user_cancel = 2131492907;
        public static final int com_pridalio_iap_error_network_timeout = 2131492902;
        public static final int com_pridalio_iap_btn_confirm = 2131492895;
        public static final int com_pridalio_iap_btn_cancel = 2131492894;
        public static final int com_pridalio_iap_btn_yes = 2131492897;
        public static final int com_pridalio_iap_btn_no = 2131492896;
    }
    public static final class layout {
        public static final int activity_iap_service_login = 2131296283;
        public static final int activity_iap_service_purchase = 2131296284;
        public static final int com_pridalio_iap_main = 2131296292;
    }
    public static final class id {
        public static final int com_pridalio_iap_main_progress_bar = 2131165245;
        public static final int com_pridalio_iap_onestore_login_progress_bar = 2131165246;
        public static final int com_pridalio_iap_onestore_purchase_progress_bar = 2131165247;
    }
}
