package com.box.boxandroidlibv2;

public final class R {
    public static final class anim {
        public static final int progress_image_load=0x7f040011;
    }
    public static final class drawable {
        public static final int blue_loader=0x7f02006b;
        public static final int boxandroidlibv2_box_background_header=0x7f02006e;
        public static final int boxandroidlibv2_btn_bar_press=0x7f02006f;
        public static final int boxandroidlibv2_btn_bar_selector=0x7f020070;
        public static final int boxandroidlibv2_btn_bar_white=0x7f020071;
        public static final int boxandroidlibv2_btn_cta_blue=0x7f020072;
        public static final int boxandroidlibv2_btn_cta_blue_press=0x7f020073;
        public static final int boxandroidlibv2_btn_cta_states=0x7f020074;
        public static final int boxandroidlibv2_btn_round_blue=0x7f020075;
        public static final int boxandroidlibv2_btn_round_blue_press=0x7f020076;
        public static final int boxandroidlibv2_btn_toggle_round_blue_states=0x7f020077;
        public static final int boxandroidlibv2_dialog_warning=0x7f020078;
        public static final int boxandroidlibv2_generic=0x7f020079;
        public static final int boxandroidlibv2_ic_breadcrumb_arrow=0x7f02007a;
        public static final int boxandroidlibv2_ic_newfolder=0x7f02007b;
        public static final int boxandroidlibv2_ic_progress_spinner=0x7f02007c;
        public static final int boxandroidlibv2_icon_folder_personal=0x7f02007d;
        public static final int boxandroidlibv2_line_divider=0x7f02007e;
        public static final int boxandroidlibv2_list_item_divider=0x7f02007f;
        public static final int boxandroidlibv2_list_item_selector=0x7f020080;
        public static final int boxandroidlibv2_list_selected_state=0x7f020081;
        public static final int boxandroidlibv2_modal_divider=0x7f020082;
        public static final int boxandroidlibv2_navigation_selector=0x7f020083;
        public static final int boxandroidlibv2_progress_spinner=0x7f020084;
        public static final int boxandroidlibv2_rectangle_light_blue=0x7f020085;
        public static final int boxandroidlibv2_rectangle_light_grey=0x7f020086;
    }
    public static final class id {
        public static final int PickerListView=0x7f0b008e;
        public static final int boxItemMain=0x7f0b0087;
        public static final int btnChoose=0x7f0b0090;
        public static final int customTitle=0x7f0b008c;
        public static final int folderChooserSpinner=0x7f0b008d;
        public static final int icon=0x7f0b0044;
        public static final int metaline=0x7f0b008a;
        public static final int metaline_description=0x7f0b008b;
        public static final int name=0x7f0b0089;
        public static final int oauthview=0x7f0b0082;
        public static final int password_edit=0x7f0b0086;
        public static final int password_view=0x7f0b0085;
        public static final int spinner=0x7f0b0088;
        public static final int textView_navigationItem=0x7f0b0091;
        public static final int transfersLayout=0x7f0b008f;
        public static final int user_loading=0x7f0b0253;
        public static final int username_edit=0x7f0b0084;
        public static final int username_view=0x7f0b0083;
    }
    public static final class layout {
        public static final int boxandroidlibv2_activity_oauth=0x7f030022;
        public static final int boxandroidlibv2_alert_dialog_text_entry=0x7f030023;
        public static final int boxandroidlibv2_box_folder_list_item=0x7f030024;
        public static final int boxandroidlibv2_box_list_item=0x7f030025;
        public static final int boxandroidlibv2_custom_title=0x7f030026;
        public static final int boxandroidlibv2_layout_file_picker=0x7f030027;
        public static final int boxandroidlibv2_layout_folder_picker=0x7f030028;
        public static final int boxandroidlibv2_layout_picker=0x7f030029;
        public static final int boxandroidlibv2_navigation_dropdown_item_folder=0x7f03002a;
        public static final int boxandroidlibv2_navigation_item_folder=0x7f03002b;
        public static final int progress=0x7f0300c3;
    }
    public static final class string {
        public static final int boxandroidlibv2_Authenticating=0x7f0500c1;
        public static final int boxandroidlibv2_Cancel=0x7f0500c2;
        public static final int boxandroidlibv2_Continue=0x7f0500c3;
        public static final int boxandroidlibv2_Create_folder=0x7f0500c4;
        public static final int boxandroidlibv2_Go_back=0x7f0500c5;
        public static final int boxandroidlibv2_Please_wait=0x7f0500c6;
        public static final int boxandroidlibv2_Problem_fetching_folder=0x7f0500c7;
        public static final int boxandroidlibv2_Security_Warning=0x7f0500c8;
        public static final int boxandroidlibv2_Select=0x7f0500c9;
        public static final int boxandroidlibv2_There_are_problems_with_the_security_certificate_for_this_site=0x7f0500ca;
        public static final int boxandroidlibv2_alert_dialog_cancel=0x7f0500cb;
        public static final int boxandroidlibv2_alert_dialog_ok=0x7f0500cc;
        public static final int boxandroidlibv2_alert_dialog_password=0x7f0500cd;
        public static final int boxandroidlibv2_alert_dialog_text_entry=0x7f0500ce;
        public static final int boxandroidlibv2_alert_dialog_username=0x7f0500cf;
        public static final int boxandroidlibv2_ssl_error_warning_DATE_INVALID=0x7f0500d0;
        public static final int boxandroidlibv2_ssl_error_warning_EXPIRED=0x7f0500d1;
        public static final int boxandroidlibv2_ssl_error_warning_ID_MISMATCH=0x7f0500d2;
        public static final int boxandroidlibv2_ssl_error_warning_INVALID=0x7f0500d3;
        public static final int boxandroidlibv2_ssl_error_warning_NOT_YET_VALID=0x7f0500d4;
        public static final int boxandroidlibv2_ssl_error_warning_UNTRUSTED=0x7f0500d5;
        public static final int boxandroidlibv2_ssl_should_not_proceed=0x7f0500d6;
        public static final int boxandroidlibv2_title_activity_oauth=0x7f0500d7;
    }
    public static final class style {
        public static final int Theme_Boxandroidlibv2_DialogNoTitle=0x7f07001e;
    }
}
