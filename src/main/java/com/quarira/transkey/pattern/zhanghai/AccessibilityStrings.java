package com.quarira.transkey.pattern.zhanghai;

/**
 * Hidden-string decoder: the encoded strings are not in the code, so each method hands back
 * what it is given.
 */
public class AccessibilityStrings {

    /**
     * A non-String argument throws ClassCastException; null comes back as null.
     */
    public static String decode(Object s) {
        return (String) s;
    }
}
