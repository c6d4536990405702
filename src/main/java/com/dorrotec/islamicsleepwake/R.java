package com.dorrotec.islamicsleepwake;

/**
 * Application-level resources and strings.
 */
public final class R {

    private R() {
    }

    public static final class raw {
        public static int sharirer_bhetor_shoytan_hotta_korar_ruqyah = 2131361793;
        public static int matha_o_mostisker_jadur_bish_porishkarer_ruqyah = 2131361792;

        private raw() {
        }
    }

    public static final class font {
        public static int hind_siliguri_bold = 2131034112;
        public static int noto_naskh_arabic = 2131034114;
        public static int hind_siliguri_regular = 2131034113;

        private font() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2130968587;
        public static int ic_launcher_foreground = 2130968588;
        public static int ic_notification = 2130968589;

        private drawable() {
        }
    }

    public static final class string {
        public static int app_name = 2131427331;
        public static int alarm_headline_ar = 2131427328;

        private string() {
        }
    }

    public static final class color {
        public static int brand_deep = 2130837506;
        public static int brand_green = 2130837508;
        public static int brand_night = 2130837509;
        public static int brand_gold = 2130837507;
        public static int ic_launcher_background = 2130837512;

        private color() {
        }
    }

    public static final class style {
        public static int Theme_IslamicSleepWake_Splash = 2131492881;
        public static int Theme_IslamicSleepWake = 2131492880;

        private style() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131296256;
        public static int ic_launcher_round = 2131296257;

        private mipmap() {
        }
    }

    public static final class xml {
        public static int data_extraction_rules = 2131623937;
        public static int backup_rules = 2131623936;

        private xml() {
        }
    }
}
