/*
 * Static helpers for XOR decoding and accessibility announcements.
 */
package com.quarira.transkey.pattern.zhanghai;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

public class PatternUtils {

    private PatternUtils() {}

    // Decodes a string masked with alternating XOR keys.
    public static String xorDecode(Object object) {
        String string = (String) object;
        char[] decoded = new char[string.length()];
        // Walks back in pairs: the last character and every second one before it are XORed with
        // 42, the rest with 8; for length 3, indices 2 and 0 use 42 and index 1 uses 8.
        for (int i = string.length() - 1; i >= 0; --i) {
            decoded[i] = (char) (string.charAt(i) ^ 42);
            if (--i < 0) {
                break;
            }
            decoded[i] = (char) (string.charAt(i) ^ 8);
        }
        return new String(decoded);
    }

    /**
     * announceForAccessibility needs API 16 or later.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void announceText(View view, CharSequence text) {
        view.announceForAccessibility(text);
    }
}
