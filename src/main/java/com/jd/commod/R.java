package com.jd.commod;

public final class R {
    public static final class attr {
        /**  SlideMode (left, right, left_right)
         */
        public static final int mode = 0x7f010000;
        /**  The ID of the content to slide
         */
        public static final int viewAbove = 0x7f010001;
        /**  The ID of the behind content
         */
        public static final int viewBehind = 0x7f010002;
        /**  How wide the behind menu is when open
         */
        public static final int behindOffset = 0x7f010003;
        /**  The width of the behind content
         */
        public static final int behindWidth = 0x7f010004;
        /**   The scrolling of the behind
         */
        public static final int behindScrollScale = 0x7f010005;
        /**  touchMode for touch above (margin, fullscreen, none)
         */
        public static final int touchModeAbove = 0x7f010006;
        /**  touchMode for touch behind
         */
        public static final int touchModeBehind = 0x7f010007;
        /**  shadowDrawable for the shadow
         */
        public static final int shadowDrawable = 0x7f010008;
        /**  How wide the shadow is
         */
        public static final int shadowWidth = 0x7f010009;
        /**  Whether or not the behind menu fades in
         */
        public static final int fadeEnabled = 0x7f01000a;
        /**  The degree of fading
         */
        public static final int fadeDegree = 0x7f01000b;
        /**  Whether or not the content is selectable
         */
        public static final int selectorEnabled = 0x7f01000c;
        /**  the drawable used as a selector
         */
        public static final int selectorDrawable = 0x7f01000d;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f080000;
        public static final int activity_vertical_margin = 0x7f080001;
        public static final int shadow_width = 0x7f080002;
        public static final int title_height = 0x7f080003;
    }
    public static final class drawable {
        public static final int coupon_dialog_bt = 0x7f020013;
        public static final int exclamation_icon = 0x7f02002b;
        public static final int float_bottom = 0x7f02002c;
        public static final int float_down_bottom = 0x7f02002d;
        public static final int ic_launcher = 0x7f020054;
        public static final int loading_new = 0x7f02005d;
        public static final int progressbar_style = 0x7f0200a0;
        public static final int pull_refresh_down = 0x7f0200a7;
    }
    public static final class id {
        public static final int description = 0x7f0701da;
        public static final int download_percentage = 0x7f070087;
        public static final int download_progress_pb = 0x7f070086;
        public static final int left = 0x7f070000;
        public static final int margin = 0x7f070002;
        public static final int fullscreen = 0x7f070003;
        public static final int none = 0x7f070004;
        public static final int loading_rlayout = 0x7f0700cf;
        public static final int loading_txt = 0x7f0700d1;
        public static final int mypage_dialog_center_line = 0x7f070082;
        public static final int mypage_dialogtitle_confirm_lay = 0x7f07007c;
        public static final int mypage_update_dialog_top_line = 0x7f07007f;
        public static final int progress_bar = 0x7f0701d9;
        public static final int linearSingleBtn = 0x7f070084;
        public static final int linearTwoBtn = 0x7f070080;
        public static final int selected_view = 0x7f070005;
        public static final int tv_btnLeft = 0x7f070081;
        public static final int tv_btnRight = 0x7f070083;
        public static final int tv_btnSingle = 0x7f070085;
        public static final int tv_content = 0x7f07007e;
        public static final int mypage_update_im = 0x7f0701d6;
        public static final int slidingmenumain = 0x7f0701e9;
        public static final int updated_at = 0x7f0701db;
        public static final int right = 0x7f070001;
        public static final int pull_to_refresh_head = 0x7f0701d7;
        public static final int arrow = 0x7f0701d8;
    }
    public static final class layout {
        public static final int loading = 0x7f030022;
        public static final int slidingmenumain = 0x7f030048;
        public static final int download_progress = 0x7f030012;
        public static final int public_dialog_layout = 0x7f030041;
        public static final int pull_to_refresh = 0x7f030042;
    }
    public static final class string {
        public static final int app_name = 0x7f050000;
        public static final int loading_txt = 0x7f050001;
        public static final int pull_to_refresh = 0x7f050002;
        public static final int release_to_refresh = 0x7f050003;
        public static final int refreshing = 0x7f050004;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f060000;
        public static final int AppTheme = 0x7f060001;
        public static final int dialog_style = 0x7f060002;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a SlidingMenu.
         */
        public static final int[] SlidingMenu = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d
        };
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
    };
}
