package com.me.zhanghai.android.patternlock;

/**
 * Hidden-string decoder: the encoded strings are not in the code, so each method hands back
 * what it is given.
 */
public class d_2 {

    public static String d(Object s) {
        return (String) s;
    }
}
