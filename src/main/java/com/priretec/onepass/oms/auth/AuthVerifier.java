/*
 * Checks and refreshes the per-AAID state record, an AttestationRecord read through
 * AuthDBHelper.findConfig, that gates authentication. generateChallenge creates fresh random
 * bytes, stores them in the record as its attestation together with the current time, and returns
 * them. verifyAuthentication later compares presented bytes against that stored value and, when
 * the record's flags are nonzero, treats them as a validity window in seconds from the stored
 * timestamp. verifyAuthenticator only reports whether a record exists with flags equal to 0. Each
 * method re-reads the record from the database, so the shared state lives there and not in this
 * class.
 */
package com.priretec.onepass.oms.auth;

import android.content.Context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.crypto.CryptoUtils;
import com.priretec.onepass.oms.api.OMSManager;
import com.priretec.onepass.oms.asm.ASMConst;
import com.priretec.onepass.oms.authdb.AttestationRecord;
import com.priretec.onepass.oms.authdb.AuthDBHelper;

import java.util.Arrays;

public class AuthVerifier {

    private static final String TAG = "Auth_Verify";

    /**
     * attestationRecord must be non-null; verifyAuthentication checks this before calling. Returns
     * true at once when attempts is 0, without looking at id. Otherwise id must be non-null and
     * equal the stored attestation. After that, flags of 0 accept with no time limit, and any
     * other value accepts only while the current time is at most timestamp + flags*1000 ms.
     * Example: timestamp 1,000,000 and flags 30 give a deadline of 1,030,000, so a check at
     * 1,030,001 returns false.
     */
    static boolean isStateValid(AttestationRecord attestationRecord, byte[] id) {
        boolean result = false;
        OnePassLogger.d(TAG, OMSManager.decodeString(""), AuthDeregister.decodeString(""));
        if (attestationRecord.getAttempts() == 0) {
            OnePassLogger.i(TAG, OMSManager.decodeString(""), AuthDeregister.decodeString(""));
        } else if (id == null) {
            OnePassLogger.i(TAG, OMSManager.decodeString(""), AuthDeregister.decodeString(""));
            OnePassLogger.d(TAG, OMSManager.decodeString(""), AuthDeregister.decodeString(""));
            return result;
        } else if(!Arrays.equals(attestationRecord.getAttestation(), id)) {
            OnePassLogger.i(TAG, OMSManager.decodeString(""), AuthDeregister.decodeString(""));
            OnePassLogger.d(TAG, OMSManager.decodeString(""), AuthDeregister.decodeString(""));
            return result;
        } else if(attestationRecord.getFlags() == 0) {
            OnePassLogger.i(TAG, OMSManager.decodeString(""), AuthDeregister.decodeString(""));
        } else if(System.currentTimeMillis() > attestationRecord.getTimestamp() + attestationRecord.getFlags() * 1000) {
            OnePassLogger.i(TAG, OMSManager.decodeString(""), AuthDeregister.decodeString(""));
            OnePassLogger.d(TAG, OMSManager.decodeString(""), AuthDeregister.decodeString(""));
            return result;
        }

        result = true;
        OnePassLogger.d(TAG, OMSManager.decodeString(""), AuthDeregister.decodeString(""));
        return result;
    }

    /**
     * Returns true only when a record exists for the AAID and its flags are 0. A missing record
     * and any nonzero flags both give false.
     */
    public boolean verifyAuthenticator(Context context, byte[] aaid) {
        OnePassLogger.d(TAG, OMSManager.decodeString(""), AuthDeregister.decodeString(""));
        OnePassLogger.i(TAG, OMSManager.decodeString(""), new StringBuilder().insert(0, AuthDeregister.decodeString("")).append(aaid).toString());
        AttestationRecord attestationRecord = AuthDBHelper.getInstance(context).findConfig(aaid);
        if(attestationRecord != null && attestationRecord.getFlags() == 0) {
            OnePassLogger.i(TAG, OMSManager.decodeString(""), AuthDeregister.decodeString(""));
            OnePassLogger.d(TAG, OMSManager.decodeString(""), AuthDeregister.decodeString(""));
            return true;
        } else {
            OnePassLogger.i(TAG, OMSManager.decodeString(""), AuthDeregister.decodeString(""));
            OnePassLogger.d(TAG, OMSManager.decodeString(""), AuthDeregister.decodeString(""));
            return false;
        }
    }

    /**
     * A missing record gives false. Otherwise isStateValid decides, comparing attestation with the
     * challenge last stored by generateChallenge.
     */
    public boolean verifyAuthentication(Context context, byte[] attestation, byte[] aaid) {
        OnePassLogger.d(TAG, OMSManager.decodeString(""), AuthDeregister.decodeString(""));
        AuthDBHelper dbHelper = AuthDBHelper.getInstance(context);
        AttestationRecord attestationRecord = dbHelper.findConfig(aaid);
        if(attestationRecord == null) {
            OnePassLogger.w(TAG, OMSManager.decodeString(""), AuthDeregister.decodeString(""));
            OnePassLogger.d(TAG, OMSManager.decodeString(""), AuthDeregister.decodeString(""));
            return false;
        } else {
            OnePassLogger.d(TAG, OMSManager.decodeString(""), AuthDeregister.decodeString(""));
            return isStateValid(attestationRecord, attestation);
        }
    }

    /**
     * Returns null when no record exists for the AAID, when the verification check below fails,
     * when random generation throws, or when the updated record cannot be saved. Otherwise it
     * returns the new challenge, which the record now also holds.
     */
    public byte[] generateChallenge(Context context, byte[] encrypted, byte[] aaid) {
        OnePassLogger.d(TAG, OMSManager.decodeString(""), AuthDeregister.decodeString(""));
        AuthDBHelper dbHelper = AuthDBHelper.getInstance(context);
        AttestationRecord attestationRecord = dbHelper.findConfig(aaid);
        if(attestationRecord == null) {
            OnePassLogger.w(TAG, OMSManager.decodeString(""), AuthDeregister.decodeString(""));
            OnePassLogger.d(TAG, OMSManager.decodeString(""), AuthDeregister.decodeString(""));
            return null;
        } else {
            int index = 0;

            boolean unknownAaid;
            while(true) {
                // An AAID not listed in ASMConst.aaids skips the user-verification check entirely
                // and goes straight to challenge generation.
                if(index >= ASMConst.aaids.length) {
                    unknownAaid = true;
                    break;
                }

                if(Arrays.equals(aaid, ASMConst.aaids[index].getBytes())) {
                    unknownAaid = false;
                    break;
                }

                ++index;
            }

            byte[] challenge;
            if(!unknownAaid) {
                // The result of findAuthenticator is used without a null check, so a listed AAID
                // must have an authenticator row by this point.
                int verification = dbHelper.findAuthenticator(aaid).getUserVerification();
                OnePassLogger.i(TAG, OMSManager.decodeString(""), new StringBuilder().insert(0, AuthDeregister.decodeString("")).append(verification).toString());
                // Verification types 4 and 512 must first match the decrypted value against the stored challenge
                switch(verification) {
                    // Types 2 and 16, and any type reaching default, go on to challenge generation
                    // without looking at encrypted.
                    case 2:
                    case 16:
                        break;
                    case 4:
                    case 512:
                        try {
                            // encrypted is decrypted using the record's stored challenge and must
                            // equal a fixed value from OMSManager.decodeString. A mismatch or a
                            // decrypt error returns null before any new challenge is made, leaving
                            // the record unchanged.
                            if(!Arrays.equals(OMSManager.decodeString("").getBytes(), CryptoUtils.decrypt(encrypted, attestationRecord.getChallenge()))) {
                                OnePassLogger.w(TAG, AuthDeregister.decodeString(""), OMSManager.decodeString(""));
                                OnePassLogger.d(TAG, AuthDeregister.decodeString(""), OMSManager.decodeString(""));
                                return null;
                            }
                        } catch (CodedException e) {
                            OnePassLogger.e(TAG, AuthDeregister.decodeString(""), new StringBuilder().insert(0, OMSManager.decodeString("")).append(e.getMessage()).toString());
                            OnePassLogger.d(TAG, AuthDeregister.decodeString(""), OMSManager.decodeString(""));
                            return null;
                        }
                        break;
                    default:
                        OnePassLogger.i(TAG, AuthDeregister.decodeString(""), OMSManager.decodeString(""));
                        break;
                }
            }

            try {
                challenge = CryptoUtils.generateRandomBytes();
            } catch (CodedException e) {
                OnePassLogger.e(TAG, AuthDeregister.decodeString(""), OMSManager.decodeString(""));
                OnePassLogger.e(TAG, AuthDeregister.decodeString(""), new StringBuilder().insert(0, OMSManager.decodeString("")).append(e.getMessage()).toString());
                OnePassLogger.d(TAG, AuthDeregister.decodeString(""), OMSManager.decodeString(""));
                return null;
            }

            // Timestamp and attestation are set together, so isStateValid's time window starts
            // when this challenge is created. They persist only if updateConfig returns true;
            // otherwise null is returned even though this in-memory record was already changed.
            attestationRecord.setTimestamp(System.currentTimeMillis());
            attestationRecord.setAttestation(challenge);
            boolean updated = dbHelper.updateConfig(attestationRecord);
            if(updated) {
                OnePassLogger.d(TAG, AuthDeregister.decodeString(""), OMSManager.decodeString(""));
                return challenge;
            } else {
                OnePassLogger.w(TAG, AuthDeregister.decodeString(""), OMSManager.decodeString(""));
                OnePassLogger.d(TAG, AuthDeregister.decodeString(""), OMSManager.decodeString(""));
                return null;
            }
        }
    }
}
