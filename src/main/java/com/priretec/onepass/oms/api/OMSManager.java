/*
 * Provides one shared OMSManager per process that looks up a value through AsmDbHelper.queryAaId,
 * along with static string helpers. getInstance creates the instance on its first call and keeps
 * that call's Context. getAaId then opens the database, queries it, and closes and releases it,
 * returning null if that path throws.
 */
package com.priretec.onepass.oms.api;

import android.content.Context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.oms.asm.command.AuthenticateOut;
import com.priretec.onepass.oms.asm.storage.AsmDbHelper;
import com.priretec.onepass.oms.asm.storage.ConfigReader;

public class OMSManager {
    private static final String CLASS_NAME = "OMSManager";
    private static OMSManager mInstance;
    private Context mContext;

    /**
     * Package-private, so code outside this package gets the instance only from getInstance.
     */
    OMSManager(final Context mContext) {
        this.mContext = mContext;
    }

    // Decodes a string from the end, XOR-ing characters alternately with 0xd and 0x7a
    public static String xorDecode(final String s) {
        // An empty string yields an empty result; a null argument throws NullPointerException from
        // length().
        final int length = s.length();
        final char[] chars = new char[length];
        // Walks down from the last index in steps of two: the char at i gets 0xd and the one
        // before it gets 0x7a. For length 3, indexes 2 and 0 use 0xd and index 1 uses 0x7a; for
        // length 4, indexes 3 and 1 use 0xd, while 2 and 0 use 0x7a.
        int i = length - 1;
        while (i >= 0) {
            final char charAt = s.charAt(i);
            final int next = i - 1;
            chars[i] = (char) (charAt ^ 0xd);
            // An odd-length string ends here after index 0 has taken the 0xd key, so index -1 is
            // never read.
            if (next < 0) {
                break;
            }
            i = next - 1;
            chars[next] = (char) (s.charAt(next) ^ 0x7a);
        }
        return new String(chars);
    }

    // Hidden-string decoders: hand back what they are given.
    public static String decodeString(final String s) {
        return s;
    }

    public static String decodeText(final String s) {
        return s;
    }

    public static String decode(final String s) {
        return s;
    }

    public static OMSManager getInstance(final Context context) {
        // Locks on the class so that two first calls cannot build two instances; a Context passed
        // after the first call is ignored.
        synchronized (OMSManager.class) {
            if (OMSManager.mInstance == null) {
                OMSManager.mInstance = new OMSManager(context);
            }
            return OMSManager.mInstance;
        }
    }

    public String getAaId(final String s) {
        OnePassLogger.d(CLASS_NAME, AuthenticateOut.xorDecode(""), ConfigReader.xorDecode(""));
        final AsmDbHelper instance = AsmDbHelper.getInstance(this.mContext);
        // openDb runs outside the try, so an exception from it reaches the caller instead of
        // becoming null.
        instance.openDb();
        try {
            final String queryAaId = instance.queryAaId(s);
            instance.closeDb();
            instance.release();
            return queryAaId;
        }
        catch (Exception ex) {
            OnePassLogger.d(CLASS_NAME, AuthenticateOut.xorDecode(""), ConfigReader.xorDecode("") + ex.getMessage());
            OnePassLogger.d(CLASS_NAME, AuthenticateOut.xorDecode(""), ConfigReader.xorDecode(""));
            return null;
        }
    }
}
