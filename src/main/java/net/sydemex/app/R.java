package net.sydemex.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int ep_bg            = 2131034199;
        public static int ep_status_bar    = 2131034200;
        public static int ep_surface       = 2131034201;
        public static int ep_teal          = 2131034202;
        public static int ep_teal_dark     = 2131034203;
        public static int ep_teal_light    = 2131034204;
        public static int ep_text_primary  = 2131034206;
        public static int ep_text_secondary= 2131034207;
        public static int ep_text_hint     = 2131034205;
    }

    public static final class drawable {
        private drawable() {}
        public static int bg_logo_teal_circle  = 2131165308;
        public static int bg_logo_white_circle = 2131165309;
        public static int bg_input             = 2131165307;
        public static int bg_button_teal       = 2131165305;
        public static int bg_card              = 2131165306;
        public static int ic_launcher_background = 2131165327;
        public static int ic_launcher_foreground = 2131165328;
    }

    public static final class layout {
        private layout() {}
        public static int activity_splash     = 2131427358;
        public static int activity_onboarding = 2131427357;
        public static int activity_main       = 2131427356;
    }

    public static final class string {
        private string() {}
        public static int app_name              = 2131755037;
        public static int offline_title         = 2131755163;
        public static int offline_message       = 2131755162;
        public static int retry_btn             = 2131755169;
        public static int change_school_title   = 2131755046;
        public static int change_school_message = 2131755045;
        public static int continue_btn          = 2131755051;
        public static int exit_confirm          = 2131755054;
        public static int exit_message          = 2131755055;
        public static int stay_btn              = 2131755178;
        public static int about_text            = 2131755035;
        public static int school_code_hint      = 2131755170;
    }

    public static final class style {
        private style() {}
        public static int Theme_SydeMex             = 2131821095;
        public static int Theme_SydeMex_Splash      = 2131821097;
        public static int Theme_SydeMex_Onboarding  = 2131821096;
    }

    public static final class menu {
        private menu() {}
        public static int main_menu = 2131558400;
    }

    public static final class xml {
        private xml() {}
        public static int network_security_config = 2131951616;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher       = 2131623936;
        public static int ic_launcher_round = 2131623937;
    }

    public static final class id {
        private id() {}
        public static int web_view        = 2131231218;
        public static int swipe_refresh   = 2131231153;
        public static int progress_bar    = 2131231078;
        public static int offline_view    = 2131231043;
        public static int btn_retry       = 2131230819;
        public static int tv_offline_url  = 2131231201;
        public static int et_school_code  = 2131230900;
        public static int btn_continue    = 2131230818;
        public static int tv_error        = 2131231200;
        public static int tv_url_preview  = 2131231203;
        public static int tv_register_link= 2131231202;
        public static int menu_refresh        = 2131230989;
        public static int menu_change_school  = 2131230988;
        public static int menu_about          = 2131230987;
    }
}
