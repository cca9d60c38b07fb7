package com.milevo.mobill.api;

public final class R {
    public static final class id {
		public static final int com_pridalio_iap_main_progress_bar = 0x7f07003d;
    }
    public static final class layout {
		public static final int com_pridalio_iap_main = 0x7f090024;
    }
    public static final class string {
		public static final int com_pridalio_iap_notify_purchase_complete = 0x7f0c002c;
		public static final int com_pridalio_iap_title_dialog_purchase = 0x7f0c002d;
		public static final int com_pridalio_iap_btn_no = 0x7f0c0020;
		public static final int com_pridalio_iap_error_server_failed = 0x7f0c0027;
		public static final int com_pridalio_iap_error_user_cancel = 0x7f0c002b;
		public static final int com_pridalio_iap_confirm_purchase = 0x7f0c0022;
		public static final int com_pridalio_iap_error_inapp_failed = 0x7f0c0024;
		public static final int com_pridalio_iap_error_server_unknown = 0x7f0c0028;
		public static final int com_pridalio_iap_error_unsupported_device = 0x7f0c0029;
		public static final int com_pridalio_iap_error_unsupported_market = 0x7f0c002a;
		public static final int com_pridalio_iap_btn_confirm = 0x7f0c001f;
		public static final int com_pridalio_iap_btn_cancel = 0x7f0c001e;
		public static final int com_pridalio_iap_btn_yes = 0x7f0c0021;
		public static final int com_pridalio_iap_error_inapp_initilized_error = 0x7f0c0025;
		public static final int com_pridalio_iap_error_authorization = 0x7f0c0023;
		public static final int com_pridalio_iap_error_network_timeout = 0x7f0c0026;
    }
}
