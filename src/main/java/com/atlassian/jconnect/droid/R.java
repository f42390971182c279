package com.atlassian.jconnect.droid;

public final class R {
    public static final class color {
        public static final int jconnect_droid_color_atlassian_blue = 2131361820;
        public static final int jconnect_droid_color_lavender = 2131361821;
    }
    public static final class drawable {
        public static final int btn_feedback = 2130837632;
        public static final int btn_feedback_def = 2130837633;
        public static final int btn_feedback_dis = 2130837634;
        public static final int btn_feedback_sel = 2130837635;
        public static final int ic_feedback = 2130837749;
        public static final int ic_stat_notify = 2130837868;
        public static final int icon = 2130837879;
        public static final int ic_menu_refresh = 2130837789;
        public static final int ic_badge = 2130837726;
        public static final int jconnect_droid_ic_audio = 2130837884;
        public static final int jconnect_droid_ic_gallery = 2130837885;
        public static final int jconnect_droid_ic_menu_attachment = 2130837886;
        public static final int jconnect_droid_ic_recording = 2130837887;
    }
    public static final class id {
        public static final int btnAttach = 2131231422;
        public static final int btnattachBadge = 2131231423;
        public static final int submit_button = 2131231421;
        public static final int feedback_text = 2131231420;

        public static final int image = 2131231164;
        public static final int newItemsCount = 2131231604;

        public static final int jconnect_droid_id_new_feedback_notification = 2131230772;

        public static final int jconnect_droid_attach = 2131231613;
        public static final int jconnect_droid_attach_record_audio = 2131231614;
        public static final int  jconnect_droid_feedbackinbox_refresh = 2131231612;
        
        public static final int  jconnect_droid_feedbackinbox_create_feedback = 2131231424;
        public static final int  jconnect_droid_feedbackinbox_issuesummary = 2131231425;
        public static final int  jconnect_droid_feedbackinbox_last_comment_ellipsis = 2131231426;
        public static final int  jconnect_droid_feedbackinbox_update_date = 2131231427;

        public static final int jconnect_droid_viewfeedback_reply_text = 2131231428;
        public static final int jconnect_droid_viewfeedback_reply_button = 2131231429;
        public static final int jconnect_droid_viewfeedback_contents = 2131231430;
        public static final int jconnect_droid_viewfeedback_date = 2131231431;

    }
    public static final class layout {
        public static final int jconnect_droid_feedback = 2130903189;
        public static final int jconnect_droid_feedback_inbox = 2130903190;
        public static final int jconnect_droid_feedback_list_item = 2130903191;
        public static final int jconnect_droid_view_feedback = 2130903192;
        public static final int jconnect_droid_view_feedback_list_item = 2130903193;
        public static final int view_button_with_item = 2130903305;
    }
    public static final class menu {
        public static final int jconnect_feedback_inbox_menu = 2131623936;
        public static final int jconnect_feedback_mainmenu = 2131623937;
    }
    public static final class string {
        public static final int jconnect_droid_app_name = 2131034479;
        public static final int jconnect_droid_attach = 2131034480;
        public static final int jconnect_droid_audio = 2131034481;
        public static final int jconnect_droid_cancel_recording = 2131034482;
        public static final int jconnect_droid_config_api_key = 2131034483;
        public static final int jconnect_droid_config_project = 2131034484;
        public static final int jconnect_droid_config_server_url = 2131034485;
        public static final int jconnect_droid_create_feedback = 2131034486;
        public static final int jconnect_droid_create_feedback_desc = 2131034487;
        public static final int jconnect_droid_feedback_inbox = 2131034488;
        public static final int jconnect_droid_feedback_placeholder = 2131034489;
        public static final int jconnect_droid_feedback_retrieving_failed = 2131034490;
        public static final int jconnect_droid_feedback_sending_failed = 2131034491;
        public static final int jconnect_droid_feedback_sent = 2131034492;
        public static final int jconnect_droid_finish_recording = 2131034493;
        public static final int jconnect_droid_image = 2131034494;
        public static final int jconnect_droid_me = 2131034495;
        public static final int jconnect_droid_no_config_property = 2131034496;
        public static final int jconnect_droid_no_response = 2131034497;
        public static final int jconnect_droid_record_feedback = 2131034498;
        public static final int jconnect_droid_recording_failed = 2131034499;
        public static final int jconnect_droid_refreshing_feedback= 2131034500;
        public static final int jconnect_droid_reply_placeholder = 2131034501;
        public static final int jconnect_droid_reply_sending_failed = 2131034502;
        public static final int jconnect_droid_reply_sent = 2131034503;
        public static final int jconnect_droid_send = 2131034504;
        public static final int jconnect_droid_sending_feedback = 2131034505;
        public static final int jconnect_droid_sent = 2131034506;
        public static final int jconnect_droid_support = 2131034507;
        public static final int jconnect_droid_updating_feedback_inbox = 2131034508;
    }
    public static final class style {
        public static final int jconnect = 2131558494;
        public static final int jconnect_droid = 2131558495;
        public static final int jconnect_droid_style = 2131558496;
        public static final int jconnect_droid_style_divider = 2131558497;
        public static final int jconnect_droid_style_header_item = 2131558498;
        public static final int jconnect_droid_style_input_container = 2131558499;
        public static final int jconnect_droid_style_light_divider = 2131558500;
        public static final int jconnect_droid_style_main = 2131558501;
        public static final int jconnect_droid_style_main_font = 2131558502;
        public static final int jconnect_droid_style_message_item = 2131558503;
        public static final int jconnect_droid_style_padded_divider_container = 2131558504;
        public static final int jconnect_droid_style_secondary = 2131558505;
        public static final int jconnect_droid_style_secondary_font = 2131558506;
    }
}
