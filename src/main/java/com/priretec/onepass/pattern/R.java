package com.priretec.onepass.pattern;

/**
 * Resource ids of the pattern library itself. PatternAuthView reads its attributes with
 * {@code R.styleable.PatternView}, and its setTypeArray reads none of them.
 */
public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int[] PatternView = {};

        private styleable() {
        }
    }
}
