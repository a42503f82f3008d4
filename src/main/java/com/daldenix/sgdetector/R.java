package com.daldenix.sgdetector;

public final class R {

    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0c001e;
    }

    public static final class color {
        private color() {}
        public static int sg_background = 0x7f040052;
        public static int sg_accent = 0x7f040051;
        public static int sg_text_primary = 0x7f040053;
        public static int white = 0x7f04005e;
        public static int black = 0x7f040020;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_glasses = 0x7f060065;
        public static int ic_scan = 0x7f060069;
        public static int ic_history = 0x7f060066;
        public static int ic_settings = 0x7f06006a;
        public static int ic_back = 0x7f06005e;
        public static int ic_launcher_background = 0x7f060067;
        public static int ic_launcher_foreground = 0x7f060068;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0b0000;
        public static int ic_launcher_round = 0x7f0b0001;
    }

    public static final class style {
        private style() {}
        public static int Theme_SGDetector = 0x7f0d010d;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f0f0000;
        public static int data_extraction_rules = 0x7f0f0001;
    }
}
