package com.ixtelor;

public final class R {

    private R() {
    }

    public static final class color {
        public static int ic_launcher_background = 2131099750;

        private color() {
        }
    }

    public static final class drawable {
        public static int banner = 2131230841;
        public static int dot_gray = 2131230855;
        public static int dot_green = 2131230856;
        public static int dot_red = 2131230857;
        public static int ic_launcher_foreground = 2131230949;
        public static int ic_no_content = 2131230957;

        private drawable() {
        }
    }

    public static final class id {
        public static int btn_change_pin = 2131361894;
        public static int btn_clear_cache = 2131361895;
        public static int btn_exit_admin = 2131361896;
        public static int btn_reconnect = 2131361897;
        public static int btn_reset_pairing = 2131361898;
        public static int btn_restart = 2131361899;
        public static int btn_retry = 2131361900;
        public static int codePanel = 2131361924;
        public static int conex = 2131361927;
        public static int corner_hotspot = 2131361936;
        public static int footerText = 2131362057;
        public static int headerLayout = 2131362071;
        public static int image_view = 2131362086;
        public static int instructionsPanel = 2131362091;
        public static int player_view = 2131362222;
        public static int titulin = 2131362339;
        public static int topDivider = 2131362342;
        public static int touch_blocker = 2131362344;
        public static int tv_device_info = 2131362357;
        public static int tv_pairing_code = 2131362358;
        public static int tv_pairing_instruction = 2131362359;
        public static int tv_status = 2131362360;
        public static int tv_step_1 = 2131362361;
        public static int tv_step_2 = 2131362362;
        public static int tv_step_3 = 2131362363;
        public static int tv_step_4 = 2131362364;
        public static int tv_step_5 = 2131362365;
        public static int v_dot = 2131362371;
        public static int yt_webview = 2131362394;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_admin = 2131558428;
        public static int activity_pairing = 2131558429;
        public static int activity_slideshow = 2131558430;
        public static int activity_youtube_player = 2131558431;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {
        }
    }

    public static final class string {
        public static int admin_pin_hint = 2131820571;
        public static int admin_pin_title = 2131820572;
        public static int app_name = 2131820574;
        public static int conex = 2131820593;
        public static int connecting = 2131820594;
        public static int error = 2131820595;
        public static int footer_text = 2131820653;
        public static int how_to_activate = 2131820655;
        public static int paired_success = 2131820758;
        public static int pairing_instruction = 2131820759;
        public static int pairing_title = 2131820760;
        public static int retry = 2131820766;
        public static int step_1 = 2131820774;
        public static int step_2 = 2131820775;
        public static int step_3 = 2131820776;
        public static int step_4 = 2131820777;
        public static int step_5 = 2131820778;
        public static int titulin = 2131820779;
        public static int waiting = 2131820780;
        public static int wrong_pin = 2131820781;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_IxteLor = 2131886745;
        public static int Theme_IxteLor_Fullscreen = 2131886746;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2132017152;

        private xml() {
        }
    }
}
