package com.zenbefen.android.widget;

public final class R {
    public static final class anim {
        public static final int push_bottom_in = 2130968580;
        public static final int push_bottom_out = 2130968581;
        public static final int push_up_in = 2130968582;
    }
    public static final class color {
        public static final int black = 2131230743;
        public static final int blue = 2131230744;
        public static final int darkgrey = 2131230746;
        public static final int grey = 2131230745;
        public static final int lightgrey = 2131230748;
        public static final int lightransparent = 2131230750;
        public static final int mm_btn_text = 2131230925;
        public static final int mm_style_one_btn_text = 2131230926;
        public static final int mm_style_two_btn_text = 2131230927;
        public static final int navpage = 2131230752;
        public static final int semitransparent = 2131230749;
        public static final int toasterro = 2131230747;
        public static final int transparent = 2131230751;
        public static final int white = 2131230742;
    }
    public static final class dimen {
        public static final int BasicTextSize = 2131296274;
        public static final int ChattingContentMinHeight = 2131296280;
        public static final int ChattingTextSize = 2131296279;
        public static final int ConversationItemHeight = 2131296282;
        public static final int LargeAvatarSize = 2131296283;
        public static final int LargeTextSize = 2131296273;
        public static final int LargestTextSize = 2131296278;
        public static final int PreferenceItemHeight = 2131296281;
        public static final int SmallTextSize = 2131296276;
        public static final int SmallerTextSize = 2131296277;
        public static final int TitleTextSize = 2131296275;
    }
    public static final class drawable {
        public static final int btn_style_alert_dialog_background = 2130837543;
        public static final int btn_style_alert_dialog_button = 2130837544;
        public static final int btn_style_alert_dialog_button_normal = 2130837545;
        public static final int btn_style_alert_dialog_button_pressed = 2130837546;
        public static final int btn_style_alert_dialog_cancel = 2130837547;
        public static final int btn_style_alert_dialog_cancel_normal = 2130837548;
        public static final int btn_style_alert_dialog_special = 2130837549;
        public static final int btn_style_alert_dialog_special_normal = 2130837550;
        public static final int btn_style_alert_dialog_special_pressed = 2130837551;
        public static final int btn_style_one = 2130837552;
        public static final int btn_style_one_disabled = 2130837553;
        public static final int btn_style_one_focused = 2130837554;
        public static final int btn_style_one_normal = 2130837555;
        public static final int btn_style_one_pressed = 2130837556;
        public static final int ic_dialog_alert = 2130837607;
        public static final int ic_launcher = 2130837608;
        public static final int mm_trans = 2130837658;
    }
    public static final class id {
        public static final int content_list = 2131361860;
        public static final int info_wv = 2131362321;
        public static final int popup_layout = 2131361861;
        public static final int popup_text = 2131361862;
    }
    public static final class layout {
        public static final int alert_dialog_menu_layout = 2130903047;
        public static final int alert_dialog_menu_list_layout = 2130903048;
        public static final int alert_dialog_menu_list_layout_cancel = 2130903049;
        public static final int alert_dialog_menu_list_layout_special = 2130903050;
        public static final int alert_dialog_menu_list_layout_title = 2130903051;
        public static final int webalert = 2130903180;
    }
    public static final class string {
        public static final int app_back = 2131099738;
        public static final int app_cancel = 2131099740;
        public static final int app_continue = 2131099741;
        public static final int app_delete = 2131099746;
        public static final int app_edit = 2131099751;
        public static final int app_find = 2131099750;
        public static final int app_finish = 2131099749;
        public static final int app_name = 2131099648;
        public static final int app_nextstep = 2131099747;
        public static final int app_ok = 2131099739;
        public static final int app_prevstep = 2131099748;
        public static final int app_save = 2131099745;
        public static final int app_send = 2131099743;
        public static final int app_set = 2131099744;
        public static final int app_tip = 2131099742;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
        public static final int DataSheetAnimation = 2131165200;
        public static final int MMButton = 2131165202;
        public static final int MMLineActionButton = 2131165204;
        public static final int MMLineButton = 2131165203;
        public static final int MMTheme_DataSheet = 2131165201;
    }
}
