package com.quarira.transkey.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Licence check of the keypad SDK (stand-in). The keypad verifies a licence file named by the
 * caller (mTK_license_file_name) against an algorithm that is not in the code, and the app
 * ships no licence: every check refuses with a value below 0 (-1: no licence file, -2: a file
 * that cannot be verified). Nothing passes it.
 * Also the SDK's hidden-string decoder: decode and getKeyboardValue hand back what they are given.
 */
public class KeyboardProvider {

    public static final int ERROR_NO_LICENSE = -1;
    public static final int ERROR_NOT_VERIFIED = -2;

    private final Context context;
    private final String licenseFileName;

    public KeyboardProvider(Context context, String licenseFileName) {
        this.context = context;
        this.licenseFileName = licenseFileName;
    }

    public static String decode(Object s) {
        return (String) s;
    }

    public static String getKeyboardValue(Object s) {
        return (String) s;
    }

    public int verify() {
        return refuse();
    }

    /**
     * The type argument is ignored; every check returns refuse()'s result.
     */
    public int verify(PatternType type) {
        return refuse();
    }

    public int validate(PatternType type) {
        return refuse();
    }

    public int indexOf(PatternType type) {
        return refuse();
    }

    public int getStatus() {
        return refuse();
    }

    private int refuse() {
        // Checked first, so open never runs without a name or a context.
        if (licenseFileName == null || licenseFileName.length() == 0 || context == null) {
            return ERROR_NO_LICENSE;
        }
        // Opening only tells a present asset from a missing one; try-with-resources closes it
        // unread.
        try (InputStream in = context.getAssets().open(licenseFileName)) {
            return ERROR_NOT_VERIFIED;
        } catch (IOException e) {
            return ERROR_NO_LICENSE;
        }
    }
}
