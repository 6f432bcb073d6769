package com.braretro.agent;

public final class R {

    private R() {}

    public static final class id {

        private id() {}

        public static final int tp_ad_choices_container = 0x7f0704ab;

        public static final int tp_ll_nativebanner = 0x7f0704ef;

        public static final int tp_native_ad_choice = 0x7f0704f3;

        public static final int tp_native_cta_btn = 0x7f0704f4;

        public static final int tp_native_icon_image = 0x7f0704f5;

        public static final int tp_native_star = 0x7f0704f7;

        public static final int tp_native_text = 0x7f0704f8;

        public static final int tp_native_title = 0x7f0704f9;

        public static final int tp_star_container = 0x7f070502;

        public static final int tp_star_score = 0x7f070503;
    }

    public static final class layout {

        private layout() {}

        public static final int native_banner_ad_unit = 0x7f0900df;
    }

    public static final class xml {

        private xml() {}

        public static final int network_security_config = 0x7f0f0004;
    }
}
