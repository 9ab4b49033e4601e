package com.AlnoVik.Icon;

public final class R {
    private R() { }
    public static final class drawable {
        private drawable() { }
        public static final int anp_app = 0x7f060056;
        public static final int sina = 0x7f06008a;
    }
}
