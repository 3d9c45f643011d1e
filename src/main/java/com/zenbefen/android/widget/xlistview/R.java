package com.zenbefen.android.widget.xlistview;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837608;
        public static final int ic_pull_arrow = 2130837609;
    }

    public static final class id {
        public static final int xlistview_footer_content = 2131362331;
        public static final int xlistview_footer_hint_textview = 2131362333;
        public static final int xlistview_footer_progressbar = 2131362332;
        public static final int xlistview_header_arrow = 2131362338;
        public static final int xlistview_header_content = 2131362334;
        public static final int xlistview_header_hint_textview = 2131362336;
        public static final int xlistview_header_progressbar = 2131362339;
        public static final int xlistview_header_text = 2131362335;
        public static final int xlistview_header_time = 2131362337;
    }

    public static final class layout {
        public static final int xlistview_footer = 2130903185;
        public static final int xlistview_header = 2130903186;
    }

    public static final class string {
        public static final int app_name = 2131099648;
        public static final int xlistview_footer_hint_normal = 2131099760;
        public static final int xlistview_footer_hint_ready = 2131099761;
        public static final int xlistview_header_hint_loading = 2131099758;
        public static final int xlistview_header_hint_normal = 2131099756;
        public static final int xlistview_header_hint_ready = 2131099757;
        public static final int xlistview_header_last_time = 2131099759;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }
}
