package com.jd.mrd.network_common;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020054;
        public static final int loading_new=0x7f02005d;
        public static final int progressbar_style=0x7f0200a0;
    }
    public static final class id {
        public static final int loading_rlayout=0x7f0700cf;
        public static final int loading_txt=0x7f0700d1;
    }
    public static final class layout {
        public static final int loading=0x7f030022;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int loading_txt=0x7f050001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
