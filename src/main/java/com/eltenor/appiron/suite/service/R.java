package com.eltenor.appiron.suite.service;

public final class R {

    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int appiron_suite_logo = 0x7f08005b;
    }
}
