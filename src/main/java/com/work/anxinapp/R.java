package com.work.anxinapp;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int anxinappsmall=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int jpush_notification_icon=0x7f020002;
        public static final int logo=0x7f020003;
        public static final int myprogress_style=0x7f020004;
        public static final int screen=0x7f020005;
    }
    public static final class id {
        public static final int editProgressText=0x7f06000d;
        public static final int icon=0x7f060009;
        public static final int init=0x7f060004;
        public static final int msg_rec=0x7f060007;
        public static final int progressBar1=0x7f06000c;
        public static final int resumePush=0x7f060006;
        public static final int setting=0x7f060008;
        public static final int stopPush=0x7f060005;
        public static final int text=0x7f06000b;
        public static final int title=0x7f06000a;
        public static final int tv_appkey=0x7f060000;
        public static final int tv_imei=0x7f060002;
        public static final int tv_package=0x7f060001;
        public static final int tv_version=0x7f060003;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int test_notification_layout=0x7f030001;
        public static final int update_notification=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class xml {
        public static final int config=0x7f040000;
    }
}
