package com.melletia.gb;

public final class R {
    private R() {}

    public static final class array {
        public static int com_google_firebase_crashlytics_build_ids_arch = 0x7f030000;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 0x7f030001;
        public static int com_google_firebase_crashlytics_build_ids_lib = 0x7f030002;

        private array() {}
    }

    public static final class drawable {
        public static int icon_google_cookie = 0x7f080149;
        public static int img_facebookmessenger_en = 0x7f08014a;
        public static int img_facebookmessenger_hant = 0x7f08014b;
        public static int noti_bg_check_blue = 0x7f080184;
        public static int noti_bg_check_blue_pic = 0x7f080185;
        public static int noti_bg_check_yellow = 0x7f080186;
        public static int noti_bg_check_yellow_pic = 0x7f080187;
        public static int noti_bg_oven = 0x7f080188;
        public static int noti_bg_oven1 = 0x7f080189;
        public static int noti_bg_sky = 0x7f08018a;
        public static int noti_bg_sky1 = 0x7f08018b;

        private drawable() {}
    }

    public static final class id {
        public static int image = 0x7f0a0163;
        public static int layout = 0x7f0a0175;
        public static int text = 0x7f0a0255;
        public static int title = 0x7f0a0268;

        private id() {}
    }

    public static final class layout {
        public static int custom_notification_layout = 0x7f0d0026;
        public static int custom_notification_layout_big = 0x7f0d0027;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_cro = 0x7f0f0000;
        public static int ic_cro_back = 0x7f0f0001;
        public static int ic_cro_fore = 0x7f0f0002;
        public static int ic_cro_round = 0x7f0f0003;

        private mipmap() {}
    }

    public static final class raw {
        public static int notisound = 0x7f110006;

        private raw() {}
    }

    public static final class string {
        public static int admob_reward_video_unit_id = 0x7f12001c;
        public static int app_id = 0x7f12001e;
        public static int app_misconfigured = 0x7f12001f;
        public static int app_name = 0x7f120020;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f12003e;
        public static int default_web_client_id = 0x7f120067;
        public static int facebook_app_id = 0x7f1200a4;
        public static int fail_increment_achievement = 0x7f1200a5;
        public static int fail_show_achievements = 0x7f1200a6;
        public static int fail_show_leaderboard = 0x7f1200a7;
        public static int fail_show_leaderboards = 0x7f1200a8;
        public static int fail_submit_score_leaderboard = 0x7f1200a9;
        public static int fail_unlock_achievement = 0x7f1200aa;
        public static int firebase_database_url = 0x7f1200af;
        public static int gamehelper_app_misconfigured = 0x7f1200b0;
        public static int gamehelper_license_failed = 0x7f1200b1;
        public static int gamehelper_sign_in_failed = 0x7f1200b2;
        public static int gamehelper_unknown_error = 0x7f1200b3;
        public static int gcm_defaultSenderId = 0x7f1200b4;
        public static int google_api_key = 0x7f1200b5;
        public static int google_app_id = 0x7f1200b6;
        public static int google_crash_reporting_api_key = 0x7f1200b7;
        public static int google_storage_bucket = 0x7f1200b8;
        public static int license_failed = 0x7f1200cc;
        public static int onestore_error_needLogin = 0x7f12012f;
        public static int onestore_error_needUpdate = 0x7f120130;
        public static int project_id = 0x7f120139;
        public static int server_client_id = 0x7f120145;
        public static int sign_in_failed = 0x7f120146;
        public static int unknown_error = 0x7f1201ea;
        public static int update_msg_complete = 0x7f1201eb;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 0x7f130008;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f150002;
        public static int filepaths = 0x7f150004;
        public static int network_security_config = 0x7f150006;

        private xml() {}
    }
}
