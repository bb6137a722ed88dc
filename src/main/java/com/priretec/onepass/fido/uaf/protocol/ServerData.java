/*
 * Binds a user name to a challenge and signs or checks the pair with an HMAC keyed by an access
 * token through CryptoHelper.hmacSign. Both sign and verifySignature build the same input, the
 * user name followed directly by the challenge. So a signature from sign verifies only while both
 * fields and the token stay the same.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.auth.crypto.CryptoHelper;
import com.priretec.onepass.fido.uaf.processor.RegReq;

public class ServerData {
    String userName;
    String challenge;
    private static final String CLASS_NAME = "ServerData";

    public ServerData(String un, String ch) {
        this.userName = un;
        this.challenge = ch;
    }

    public void setUserName(String un) {
        this.userName = un;
    }

    public void setChallenge(String ch) {
        this.challenge = ch;
    }

    public boolean verifySignature(String signData, String accessToken) {
        // The fields are joined with no separator. For user name "u1" and challenge "c9" the
        // signed data is "u1c9", and a null field becomes the text "null".
        String data = userName + challenge;
        String sign = null;
        try {
            sign = CryptoHelper.hmacSign(data, accessToken);
        } catch (AuthException e) {
            OnePassLogger.e(CLASS_NAME, RegReq.xorDecode(""), e.getMessage());
        }
        // A signing failure is logged and reported as a mismatch.
        if(sign == null) {
            return false;
        }

        // The freshly computed signature must equal the given one character for character.
        if (sign.equals(signData)) {
            return true;
        }
        return false;
    }

    public String sign(String accessToken) {
        String data = userName + challenge;
        String sign = null;
        try {
            sign = CryptoHelper.hmacSign(data, accessToken);
        } catch (AuthException e) {
            // On an AuthException the error is logged and null is returned.
            OnePassLogger.e(CLASS_NAME, AAIDList.xorDecode(""), e.getMessage());
        }
        return sign;
    }
}
