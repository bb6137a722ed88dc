/*
 * Checked exception for this package, carrying either a text message or a numeric code stored as
 * its decimal string.
 */
package com.priretec.onepass.common.crypto.ks;

public class KSException extends Exception {
    private static final long VERSION_ID = 1L;

    public KSException(String message) {
        super(message);
    }

    public KSException(int code) {
        super(Integer.toString(code));
    }

    public KSException() {
    }
}
