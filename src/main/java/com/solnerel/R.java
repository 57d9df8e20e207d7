package com.solnerel;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131755047;
        public static final int pref_speakerphone_default = 2131755119;
        public static final int pref_speakerphone_dlg = 2131755120;
        public static final int pref_speakerphone_key = 2131755121;
        public static final int pref_speakerphone_title = 2131755122;

        private string() {
        }
    }
}
