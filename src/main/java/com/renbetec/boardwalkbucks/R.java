package com.renbetec.boardwalkbucks;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int ga_autoActivityTracking=0x7f050000;
        public static final int ga_debug=0x7f050002;
        public static final int ga_reportUncaughtExceptions=0x7f050001;
    }
    public static final class drawable {
        public static final int button_blue_normal=0x7f020000;
        public static final int button_green_normal=0x7f020001;
        public static final int button_orange_normal=0x7f020002;
        public static final int button_red_normal=0x7f020003;
        public static final int help_back=0x7f020004;
        public static final int home_background=0x7f020005;
        public static final int home_banner=0x7f020006;
        public static final int home_info_normal=0x7f020007;
        public static final int ic_launcher=0x7f020008;
        public static final int splash=0x7f020009;
    }
    public static final class id {
        public static final int bottombar=0x7f090006;
        public static final int done=0x7f090002;
        public static final int favoriteToggle=0x7f090009;
        public static final int favoritetext=0x7f090007;
        public static final int help=0x7f090004;
        public static final int home_banner=0x7f090003;
        public static final int item_description=0x7f09000d;
        public static final int item_name=0x7f09000c;
        public static final int listview=0x7f090000;
        public static final int logo=0x7f090005;
        public static final int menu_settings=0x7f09000e;
        public static final int redeem=0x7f09000b;
        public static final int rr=0x7f090008;
        public static final int s=0x7f090001;
        public static final int ss=0x7f09000a;
    }
    public static final class integer {
        public static final int needClear=0x7f060000;
    }
    public static final class layout {
        public static final int activity_category_view=0x7f030000;
        public static final int activity_help=0x7f030001;
        public static final int activity_home=0x7f030002;
        public static final int activity_redeem=0x7f030003;
        public static final int activity_splash=0x7f030004;
        public static final int item_category_info=0x7f030005;
        public static final int main=0x7f030006;
    }
    public static final class menu {
        public static final int activity_home=0x7f080000;
    }
    public static final class string {
        public static final int all_coupons=0x7f04000c;
        public static final int app_name=0x7f040001;
        public static final int attractions=0x7f040007;
        public static final int favorites=0x7f04000d;
        public static final int fudge_candy=0x7f04000a;
        public static final int ga_trackingId=0x7f040002;
        public static final int hello=0x7f040000;
        public static final int hello_world=0x7f040003;
        public static final int ice_cream_water_ice=0x7f040008;
        public static final int menu_settings=0x7f040004;
        public static final int restaurants=0x7f040005;
        public static final int shopping=0x7f040009;
        public static final int the_boardwalk=0x7f040006;
        public static final int water_sports=0x7f04000b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int blueButton=0x7f070003;
        public static final int greenButton=0x7f070004;
        public static final int homeButton=0x7f070002;
        public static final int orangeButton=0x7f070005;
    }
}
