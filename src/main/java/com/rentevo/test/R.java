package com.rentevo.test;

public final class R {
    public static final class anim {
        public static final int fade=0x7f040001;
        public static final int hold=0x7f040002;
        public static final int slide_down=0x7f040003;
        public static final int slide_up=0x7f040004;
    }
    public static final class color {
        public static final int live_background=0x7f070014;
        public static final int live_background_gray=0x7f070015;
        public static final int live_background_lite_gray=0x7f070016;
        public static final int live_button_background=0x7f070017;
        public static final int live_cell_background=0x7f070018;
        public static final int live_cell_press=0x7f07000d;
        public static final int live_dark_36=0x7f07000c;
        public static final int live_gray_4d=0x7f070004;
        public static final int live_gray_60=0x7f07000b;
        public static final int live_gray_63=0x7f070002;
        public static final int live_gray_6e=0x7f070001;
        public static final int live_gray_70=0x7f07000a;
        public static final int live_gray_94=0x7f070005;
        public static final int live_gray_a1=0x7f070007;
        public static final int live_gray_b1=0x7f070009;
        public static final int live_gray_c7=0x7f070008;
        public static final int live_gray_e3=0x7f070000;
        public static final int live_gray_f2=0x7f070003;
        public static final int live_gray_list_header=0x7f070006;
        public static final int live_green=0x7f07000e;
        public static final int live_text_black=0x7f070019;
        public static final int live_text_gray=0x7f07001a;
        public static final int live_text_lite_gray=0x7f07001b;
        public static final int solid_blue=0x7f070010;
        public static final int solid_green=0x7f070011;
        public static final int solid_red=0x7f07000f;
        public static final int solid_white=0x7f070013;
        public static final int solid_yellow=0x7f070012;
    }
    public static final class drawable {
        public static final int bi_button=0x7f020008;
        public static final int blue=0x7f020065;
        public static final int bottom_bar=0x7f020009;
        public static final int bottom_bg=0x7f02000a;
        public static final int green=0x7f020066;
        public static final int icon=0x7f02004d;
        public static final int live_button_a_selector=0x7f020052;
        public static final int live_button_b_selector=0x7f020053;
        public static final int live_button_c_selector=0x7f020054;
        public static final int live_button_d_selector=0x7f020055;
        public static final int live_button_friends1=0x7f020056;
        public static final int live_button_friends2=0x7f020057;
        public static final int live_button_games1=0x7f020058;
        public static final int live_button_games2=0x7f020059;
        public static final int live_button_home1=0x7f02005a;
        public static final int live_button_home2=0x7f02005b;
        public static final int live_button_mypage1=0x7f02005c;
        public static final int live_button_mypage2=0x7f02005d;
        public static final int live_login_base=0x7f02005e;
        public static final int red=0x7f020064;
        public static final int screen_background_black=0x7f020068;
        public static final int title=0x7f020063;
        public static final int translucent_background=0x7f020069;
        public static final int transparent2_background=0x7f02006b;
        public static final int transparent_background=0x7f02006a;
        public static final int yellow=0x7f020067;
    }
    public static final class id {
        public static final int FrameWelcomback=0x7f0a0067;
        public static final int IconWelcomback=0x7f0a0068;
        public static final int LiveLayout=0x7f0a0056;
        public static final int LiveLoginWeb=0x7f0a0054;
        public static final int LiveWeb=0x7f0a0057;
        public static final int WelcomText=0x7f0a0069;
        public static final int buttonA=0x7f0a0059;
        public static final int buttonB=0x7f0a005a;
        public static final int buttonC=0x7f0a005b;
        public static final int buttonD=0x7f0a005c;
        public static final int buttonLive=0x7f0a0066;
        public static final int flayout=0x7f0a005d;
        public static final int frameLayout1=0x7f0a0055;
        public static final int radioGroupMain=0x7f0a0058;
        public static final int titleImg=0x7f0a0064;
    }
    public static final class layout {
        public static final int live_login=0x7f030003;
        public static final int live_main=0x7f030004;
        public static final int main=0x7f030005;
        public static final int progressbar=0x7f030007;
    }
    public static final class string {
        public static final int appname=0x7f080000;
        public static final int live_close_message=0x7f080005;
        public static final int live_close_no=0x7f080003;
        public static final int live_close_title=0x7f080004;
        public static final int live_close_yes=0x7f080002;
        public static final int live_image_limit=0x7f080006;
        public static final int live_info_net=0x7f080001;
        public static final int live_welcom=0x7f080007;
    }
    public static final class style {
        public static final int Transparent=0x7f090000;
    }
}
