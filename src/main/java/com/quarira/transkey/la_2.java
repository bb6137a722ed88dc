package com.quarira.transkey;

import com.quarira.transkey.encrypt.TransKeyEncrypt;

/** The keypad SDK's version, as TransKeyEncrypt keeps it. */
public class la_2 {

    /**
     * Builds a new TransKeyEncrypt on every call just to read the version.
     */
    public static String getVersion() {
        return new TransKeyEncrypt().getVersion();
    }
}
