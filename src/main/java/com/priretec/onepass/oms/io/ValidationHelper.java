/*
 * Forwards authenticator add and delete requests to the AuthDBHelper instance for the given
 * Context and returns its boolean result unchanged, and also holds two small string helpers.
 */
package com.priretec.onepass.oms.io;

import android.content.Context;

import com.priretec.onepass.fido.common.DeviceProfile;
import com.priretec.onepass.oms.authdb.AuthDBHelper;

public class ValidationHelper {
    /**
     * Passes every argument to addAuthenticator unchanged and in the same order.
     */
    public static boolean checkAuthentication(Context c, DeviceProfile aaidRecord, byte[] bKeyID, byte[][] vecAttestationCert, byte[] attestBasicFull, short regCounter, byte signatureAlgorithmID, short userVerification) {
        return AuthDBHelper.getInstance(c).addAuthenticator(aaidRecord, bKeyID, vecAttestationCert, attestBasicFull, regCounter, signatureAlgorithmID, userVerification);
    }

    /**
     * Hands the deregistration list to deleteAuthenticator and returns that call's result.
     */
    public static boolean checkSignature(Context c, byte[] bDeregisterAuthenticatorIDVecList) {
        return AuthDBHelper.getInstance(c).deleteAuthenticator(bDeregisterAuthenticatorIDVecList);
    }

    // Walks the text from the end, XOR-ing characters alternately with 5 and 0x5A.
    public static String unscramble(String text) {
        char[] value = text.toCharArray();
        int i = value.length - 1;
        // Trace for length 3: index 2 is XOR-ed with 5, index 1 with 'Z', then index 0 with 5. An
        // empty string skips the loop and comes back empty.
        while (i >= 0) {
            int i2 = i - 1;
            value[i] = (char) (value[i] ^ 5);
            // The break covers odd lengths, where the last character handled (index 0) has no
            // partner left for the second XOR.
            if (i2 < 0) {
                break;
            }
            i = i2 - 1;
            value[i2] = (char) (value[i2] ^ 'Z');
        }
        return new String(value);
    }

    // Hidden-string decoders: hand back what they are given.
    public static String B(String s) {
        return s;
    }
}
