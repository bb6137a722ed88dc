/*
 * Protects a caller-supplied key by encrypting it under a fresh random 16-byte wrap key, then
 * splitting both the wrap key and the ciphertext into an 8-byte head and a tail that are kept in
 * different places. storeKey encrypts the tail (second wrap-key half plus ciphertext from byte 8)
 * with the KeyStoreHandler into encryptedKey, and keeps the head (first wrap-key half plus first 8
 * ciphertext bytes) as extraData. updateRecord writes encryptedKey to the OPBioSQLiteOpenHandler
 * record under keyId. computeSignature packs extraData behind a SHA-256 hash and encrypts that
 * with encryptWithPublicKeyBytes. getDecryptedKey reverses the split: unwrapAndVerify checks a
 * hash and pulls the head out of secretKey, the database supplies the tail, and the two are
 * rejoined before decryptWithWrapkey, so every step must run on the same instance from
 * getInstance, in that order.
 */
package com.priretec.onepass.token.biotoken;

import android.content.Context;
import android.util.Base64;

import app.asn1.HexCodec;

import com.priretec.onepass.biocertmanager.OPBioSQLiteOpenHandler;
import com.priretec.onepass.common.context.data.AdditionalCertInfoContext;
import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.logger.OPLoggerManager;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.common.util.OPDeviceManager;
import com.priretec.onepass.config.SessionState;
import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.fido.uaf.application.UAFDefine;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.token.KeyStoreHandler;
import com.dalleria.keystore.CryptoUtils;
import com.dalleria.keystore.KeyInfo;
import com.dalleria.keystore.KswException;
import com.dalleria.keystore.LicenseManager;

import java.security.Key;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

/**
 * Process-wide singleton whose fields carry the key halves and record identity between calls, so
 * the methods depend on earlier calls having filled those fields.
 */
public class OPBioAuthKeyManager {

    private static final String TAG = "OPBioAuthKeyManager";
    /**
     * Matches the 32-byte hash that unwrapAndVerify compares and computeSignature prepends,
     * although both use the literal 32.
     */
    public static final int SHA256_LENGTH = 32;
    /**
     * Matches the 16-byte wrap key that storeKey generates and getDecryptedKey rebuilds, although
     * both use the literal 16.
     */
    public static final int KEY_LENGTH = 16;
    public static final String CHARSET_NAME = "UTF-8";
    private static OPBioAuthKeyManager instance;
    /**
     * Written into the seven placeholder columns of the row that saveKeyRecord inserts.
     */
    public final String nullMarker = "null";
    private final String emptyValue = "";
    /**
     * Buffer that getDecryptedKey hands to unwrapAndVerify; it must hold 32 hash bytes, one length
     * byte and the head payload.
     */
    private byte[] secretKey;
    /**
     * Database key for every record read, update and hash check; set by setKeyId, which storeKey
     * also calls.
     */
    private String keyId;
    /**
     * KeyStore-encrypted copy of the raw key from encryptPendingData, read once by
     * decryptPendingData.
     */
    private byte[] pendingData = null;
    private Context context;
    private AdditionalCertInfoContext certInfo;
    /**
     * The 16-byte head (wrap-key bytes 0..7, then ciphertext bytes 0..7) built by verifyKeyPair
     * and read by computeSignature.
     */
    private byte[] extraData = null;
    /**
     * KeyStore-encrypted tail from restoreKey; updateRecord persists it and then drops it.
     */
    private byte[] encryptedKey = null;
    /**
     * Only ever assigned null, in clear.
     */
    private String sessionKey;
    /**
     * Passed as the neededData suffix of the hash check in getDecryptedKey.
     */
    private String alias;
    private String userId;

    /**
     * Private so that instances come only from getInstance.
     */
    private OPBioAuthKeyManager(Context ctx) {
        this.context = ctx;
    }

    /**
     * Clears the current instance's fields, then drops the static reference so the next
     * getInstance builds a new object.
     */
    public static void Release() {
        OPBioAuthKeyManager current = instance;
        if (current != null) {
            current.clear();
            instance = null;
        }
    }

    /**
     * Builds the head half kept in memory; publicKey is not read, and only the first 8 bytes of
     * each array are used.
     */
    private boolean verifyKeyPair(RSAPublicKey publicKey, byte[] encrypted, byte[] wrapKey) {
        OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
        boolean res = false;
        // Returns false without touching extraData when either input is missing; arrays shorter
        // than 8 bytes make the copies below throw.
        if (encrypted == null || encrypted.length <= 0) {
            OnePassLogger.w(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
            OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
            return res;
        }
        if (wrapKey == null || wrapKey.length <= 0) {
            OnePassLogger.w(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
            OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
            return res;
        }

        // First halves of the wrap key and of the encrypted data
        byte[] tag = new byte[8];
        System.arraycopy(wrapKey, 0, tag, 0, 8);
        byte[] encryptedHead = new byte[8];
        System.arraycopy(encrypted, 0, encryptedHead, 0, 8);

        // extraData is overwritten on every store, so only the most recently stored key's head is
        // available to computeSignature.
        extraData = null;
        // concatArrays puts its third argument first, giving wrapKey[0..7] followed by
        // encrypted[0..7].
        extraData = concatArrays(null, encryptedHead, tag);
        if (extraData != null) {
            res = true;
        } else {
            OnePassLogger.w(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
        }
        OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
        return res;
    }

    /**
     * The first call's ctx is kept; later calls ignore their argument until Release or clear
     * resets the static field.
     */
    public static OPBioAuthKeyManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new OPBioAuthKeyManager(ctx);
        }
        return instance;
    }

    /**
     * XORs characters walking from the end: the last index with 0x4c, the one before with 0x39,
     * and so on alternately. For a 3-character input, index 2 uses 0x4c, index 1 uses 0x39 and
     * index 0 uses 0x4c. Applying it twice returns the input, and an empty input gives an empty
     * string.
     */
    public static String decodeString(String aad) {
        StringBuilder responseD = new StringBuilder();
        char[] decoded = new char[aad.length()];
        for (int position = aad.length() - 1; position >= 0; position--) {
            char character = aad.charAt(position);
            decoded[position] = (char) (character ^ 0x4c);
            // Steps once here and once more in the loop header, so each pass handles two
            // characters.
            position--;
            if (position < 0) break;
            char character1 = aad.charAt(position);
            decoded[position] = (char) (character1 ^ 0x39);
        }
        responseD.append(new String(decoded));
        return responseD.toString();
    }

    /**
     * Returns null both for null input and when the encoder throws, so callers cannot tell those
     * two cases apart.
     */
    public static String encodeToString(byte[] data) {
        String out = null;
        try {

            if (data == null) {
                OnePassLogger.i(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
                return out;
            }
            out = CryptoUtils.encodeText(data, 4);
        } catch (Exception e) {
            OnePassLogger.e(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString("") + e.getMessage());
        }

        return out;
    }

    /**
     * Decrypts keyInfo with the KeyStoreHandler and expects 32 hash bytes, one length byte, then
     * that many payload bytes, the same layout computeSignature assembles. The hash is checked
     * against SHA-256 of the UTF-8 string keyId + neededData, and the payload is returned
     * base64url-encoded.
     */
    private String unwrapAndVerify(byte[] keyInfo, String neededData) throws OPException {
        OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
        OnePassLogger.i(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString("") + neededData);

        String verifiedPrivateSigningKey = null;
        KeyStoreHandler keyStoreHandler;

        try {
            keyStoreHandler = new KeyStoreHandler(context, true);

            byte[] decrypted = keyStoreHandler.decrypt(keyInfo);

            // A null keyId or neededData is concatenated as the text "null", so the expected hash
            // still forms but will not match a real one.
            byte[] expected = OPCryptoHelper.hashWithSHA256((getKeyId() + neededData).getBytes(CHARSET_NAME));
            byte[] hash = new byte[32];
            System.arraycopy(decrypted, 0, hash, 0, 32);

            OnePassLogger.printHex(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""), expected);
            OnePassLogger.printHex(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""), hash);

            // A mismatch throws 206040 before any payload bytes are read.
            if (!Arrays.equals(hash, expected)) {
                OnePassLogger.e(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
                OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
                throw new OPException(206040, UAFProcessor.decodeString(""));
            }

            // Length-prefixed payload follows the hash
            byte psize = decrypted[32];
            byte[] pdata = new byte[psize];
            System.arraycopy(decrypted, 33, pdata, 0, psize);
            verifiedPrivateSigningKey = OPBase64URLHelper.encodeUrlToString(pdata);
            OnePassLogger.i(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString("") + psize);
            OnePassLogger.i(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));

        } catch (OPException ike) {
            OnePassLogger.e(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString("") + ike.getMessage());
            OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
            throw ike;
        } catch (Exception e) {
            OnePassLogger.e(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString("") + e.getMessage());
            OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
            throw new OPException(206039, e.getMessage());
        }
        OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
        return verifiedPrivateSigningKey;
    }

    /**
     * Only logs: it reads every stored certificate, base64url-decodes each one and hands it to
     * logCertificate, and it does nothing when log writing is off.
     */
    private void reloadCertificates() {
        OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));

        if (!OPLoggerManager.GetIsWritableLog()) {
            OnePassLogger.w(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
            OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
            return;
        }

        OPBioSQLiteOpenHandler newDB = new OPBioSQLiteOpenHandler(context);

        String[] temporaryLiveLevel = newDB.getAllCertificateList();
        if (temporaryLiveLevel != null) {
            // One failing element ends the whole loop, since the catch sits outside the for
            // statement.
            try {
                OnePassLogger.i(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString("") + temporaryLiveLevel.length);
                for (String element : temporaryLiveLevel) {
                    if (element != null) {

                        logCertificate(OPBase64URLHelper.decodeUrlString(element), context);
                    }
                }
            } catch (Exception e) {
                OnePassLogger.e(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString("") + e.getMessage());
            }
        } else {
            OnePassLogger.w(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
        }
        OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
    }

    /**
     * Parses a certificate with KeyInfo only to log its fields, and swallows every exception so
     * logging never breaks the caller.
     */
    public static void logCertificate(byte[] certificate, Context context) {
        try {
            if (!OPLoggerManager.GetIsWritableLog()) {
                return;
            }
            // Native licensing is initialised with the application context before any KeyInfo is
            // built.
            LicenseManager.initNative(context.getApplicationContext());
            OnePassLogger.i(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString("") + HexCodec.toHexUpper(certificate));
            KeyInfo certificate2 = new KeyInfo(certificate, null);
            OnePassLogger.i(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString("") + certificate2.getCertPolicy() + UAFDefine.decodeString("") + certificate2.getIssuerName() + UAFProcessor.decodeString("") + certificate2.loadDisplayNameOrDefault() + UAFDefine.decodeString("") + certificate2.loadExtraInfo() + UAFProcessor.decodeString("") + certificate2.getSignAlgorithm());


        } catch (KswException kse) {
            OnePassLogger.e(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString("") + kse.getMessage());
            OnePassLogger.e(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString("") + kse.code);
            OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
        } catch (Exception e) {
            OnePassLogger.e(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString("") + e.getMessage());
        }
    }

    /**
     * Builds the tail half that is stored encrypted, using wrapKey bytes 8..15 and encrypted bytes
     * from 8 to the end. publicKey is not read.
     */
    private boolean restoreKey(RSAPublicKey publicKey, byte[] encrypted, byte[] wrapKey) throws OPException {
        OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
        boolean res = false;

        if (encrypted == null || encrypted.length <= 0) {
            OnePassLogger.w(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
            OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
            return res;
        }
        if (wrapKey == null || wrapKey.length <= 0) {
            OnePassLogger.w(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
            OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
            return res;
        }
        // Second halves of the wrap key and of the encrypted data
        byte[] tag = new byte[8];
        System.arraycopy(wrapKey, 8, tag, 0, 8);
        // With a 48-byte ciphertext the tail is 40 bytes, so desc is 8 + 40 = 48 bytes; a
        // ciphertext shorter than 8 bytes makes this allocation throw.
        byte[] encryptedTail = new byte[encrypted.length - 8];
        System.arraycopy(encrypted, 8, encryptedTail, 0, encrypted.length - 8);

        byte[] desc = concatArrays(null, encryptedTail, tag);
        KeyStoreHandler keyStoreHandler = new KeyStoreHandler(context, true);

        // The previous encryptedKey array is passed to initByteArray before the new ciphertext
        // replaces it.
        OPByteUtils.initByteArray(encryptedKey);
        encryptedKey = keyStoreHandler.encrypt(desc);
        if (encryptedKey != null) {
            res = true;
        } else {
            OnePassLogger.w(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
        }

        OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
        return res;
    }

    public void setKeyId(String keyId) {
        OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
        OnePassLogger.i(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString("") + keyId);
        this.keyId = keyId;
        OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
    }

    /**
     * Recovers the raw key. It needs keyId, secretKey and alias set, and a database row holding
     * the base64url tail written by updateRecord. Checked exceptions are rethrown unchecked
     * through sneakyThrow.
     */
    public byte[] getDecryptedKey() {
        try {
            OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
            String decryptedData = null;
            OPBioSQLiteOpenHandler newDB = new OPBioSQLiteOpenHandler(context);

            // A null result from select reaches isEmpty below and throws a NullPointerException,
            // which bypasses the OPException handler and goes to the outer catch.
            String encryptedKeyId = newDB.select(this.getKeyId());
            byte[] decryptedKey;

            try {
                // Runs before the row check, so a bad hash fails with 206040 even when the row is
                // empty.
                decryptedData = unwrapAndVerify(secretKey, alias);

                KeyStoreHandler keyStoreHandler = new KeyStoreHandler(context, true);
                if (!encryptedKeyId.isEmpty()) {
                    byte[] encryptedKeyBytes = OPBase64URLHelper.decodeUrlString(encryptedKeyId);
                    byte[] decryptedKeyBytes = keyStoreHandler.decrypt(encryptedKeyBytes);
                    byte[] decryptedDataBytes = OPBase64URLHelper.decodeUrlString(decryptedData);
                    // Reassemble the wrap key and the encrypted data from their stored halves
                    byte[] wrapKey = new byte[16];
                    // For a 16-byte head and a 48-byte tail this gives 48 + 16 - 16 = 48 bytes: 8
                    // bytes from the head, then 40 from the tail.
                    byte[] encryptedData = new byte[decryptedKeyBytes.length + decryptedDataBytes.length - 16];
                    System.arraycopy(decryptedDataBytes, 0, wrapKey, 0, 8);
                    System.arraycopy(decryptedKeyBytes, 0, wrapKey, 8, 8);
                    System.arraycopy(decryptedDataBytes, 8, encryptedData, 0, 8);
                    System.arraycopy(decryptedKeyBytes, 8, encryptedData, 8, decryptedKeyBytes.length - 8);

                    decryptedKey = OPCryptoHelper.decryptWithWrapkey(encryptedData, wrapKey);

                } else {
                    OnePassLogger.e(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
                    OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
                    // An empty stored value means there is no tail to join, reported as 206072.
                    throw new OPException(206072, UAFDefine.decodeString(""));
                }

            } catch (OPException ike) {
                OnePassLogger.e(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString("") + ike.getMessage());
                OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
                throw ike;
            }
            OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
            return decryptedKey;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Replaces uid's row with a placeholder: it deletes first, then inserts the marker columns
     * together with session text and the device ID. updateRecord later fills in the key and
     * certificates.
     */
    public void saveKeyRecord(String uid) {
        OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
        OnePassLogger.i(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString("") + uid);
        OPBioSQLiteOpenHandler bioSQLiteDbHelper = new OPBioSQLiteOpenHandler(context);
        bioSQLiteDbHelper.delete(uid);
        bioSQLiteDbHelper.insert(uid, nullMarker, nullMarker, nullMarker, nullMarker, nullMarker, nullMarker, nullMarker, SessionState.getDescription(), SessionState.getCaption(), SessionState.getMessage(), OPDeviceManager.getDeviceID(context));
        OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));

    }

    /**
     * Returns the raw key that storeKey protected and forgets the ciphertext, so a second call
     * passes null to decrypt.
     */
    public byte[] decryptPendingData() throws OPException {
        OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
        KeyStoreHandler keyStoreHandler = new KeyStoreHandler(context, true);
        byte[] decrypted = keyStoreHandler.decrypt(pendingData);
        pendingData = null;
        OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
        return decrypted;
    }

    /**
     * Leaves extraData, encryptedKey, alias, userId and certInfo as they are. Clearing the static
     * instance means getInstance creates a new object while existing references still point at
     * this one.
     */
    public void clear() {
        this.keyId = null;
        OPByteUtils.initByteArray(pendingData);
        OPByteUtils.initByteArray(secretKey);
        instance = null;
        this.sessionKey = null;
    }

    public void setAlias(String AliasName) {
        this.alias = AliasName;
    }

    /**
     * Writes the record for keyId, so it must follow storeKey on the same instance, which sets
     * both keyId and encryptedKey. Because encryptedKey is nulled afterwards, a second call
     * without a new storeKey passes null to the encoder.
     */
    public void updateRecord(String certs, String caTrustedCerts, String additionalCertInfo, String fidoAuthResponse) {
        OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
        OnePassLogger.i(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString("") + certs);
        OnePassLogger.i(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString("") + caTrustedCerts);
        OnePassLogger.i(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString("") + additionalCertInfo);
        OnePassLogger.i(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString("") + fidoAuthResponse);
        OPBioSQLiteOpenHandler bioSQLiteDbHelper = new OPBioSQLiteOpenHandler(context);
        bioSQLiteDbHelper.update(keyId, OPBase64URLHelper.encodeUrlToString(encryptedKey), certs, caTrustedCerts, additionalCertInfo, fidoAuthResponse);
        encryptedKey = null;
        reloadCertificates();
        OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSecretKey(byte[] secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * Reads the stored value for keyId and base64url-decodes it; a missing keyId or row is passed
     * straight to the helpers.
     */
    public byte[] getEncryptedPrivateKey() {
        OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
        String encryptedPrivateKey = new OPBioSQLiteOpenHandler(context).getEncPrivaekey(keyId);

        byte[] buffer = OPBase64URLHelper.decodeUrlString(encryptedPrivateKey);
        OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
        return buffer;
    }

    /**
     * A missing keyId is only logged; callers still receive null or the empty string.
     */
    public String getKeyId() {
        OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
        if (keyId == null || keyId.isEmpty()) {
            OnePassLogger.w(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
        }
        OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
        return keyId;
    }

    /**
     * Returns null when there is no KeyStore public key, or on any exception, including a null
     * extraData when storeKey has not run on this instance.
     */
    public String computeSignature(byte[] data, String sessionKeyId, String secretParam) {
        OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
        byte[] out;
        try {
            KeyStoreHandler keyStoreHandler = new KeyStoreHandler(context, true);
            Key pbk = keyStoreHandler.getPublicKey2();
            if (pbk == null) {
                OnePassLogger.w(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
                OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
                return null;
            }

            byte[] temporaryInsertRecord = pbk.getEncoded();

            // The hash input is the encoded public key, the UTF-8 sessionKeyId and the
            // base64url-decoded secretParam, joined in that order.
            byte[] atcData = sessionKeyId.getBytes(CHARSET_NAME);

            byte[] stcData = OPBase64URLHelper.decodeUrlString(secretParam);
            OnePassLogger.printHex(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""), pbk.getEncoded());
            OnePassLogger.printHex(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""), atcData);
            OnePassLogger.printHex(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""), stcData);

            byte[] tempData1 = new byte[temporaryInsertRecord.length + atcData.length + stcData.length];
            System.arraycopy(temporaryInsertRecord, 0, tempData1, 0, temporaryInsertRecord.length);
            System.arraycopy(atcData, 0, tempData1, 0 + temporaryInsertRecord.length, atcData.length);
            System.arraycopy(stcData, 0, tempData1, 0 + temporaryInsertRecord.length + atcData.length, stcData.length);

            OnePassLogger.printHex(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""), tempData1);

            // Hash, then the length-prefixed extra data
            temporaryInsertRecord = OPCryptoHelper.hashWithSHA256(tempData1);
            // Layout is the 32-byte hash, one length byte, then extraData; with the usual 16-byte
            // head that is 32 + 1 + 16 = 49 bytes.
            atcData = new byte[temporaryInsertRecord.length + 1 + this.extraData.length];
            System.arraycopy(temporaryInsertRecord, 0, atcData, 0, temporaryInsertRecord.length);
            // The length fits in one byte because extraData is 16 bytes when storeKey built it.
            atcData[0 + temporaryInsertRecord.length] = (byte) this.extraData.length;
            System.arraycopy(this.extraData, 0, atcData, 0 + temporaryInsertRecord.length + 1, this.extraData.length);

            out = KeyStoreHandler.encryptWithPublicKeyBytes(data, atcData);
        } catch (Exception e) {
            OnePassLogger.e(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString("") + e.getMessage());
            OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
            return null;
        }


        OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
        // The result is the base64url text of whatever encryptWithPublicKeyBytes returned.
        return OPBase64URLHelper.encodeUrlToString(out);

    }

    public void setCertInfo(AdditionalCertInfoContext certInfo) {
        this.certInfo = certInfo;
    }

    /**
     * A null or empty uid only logs a warning. Otherwise uid's record is deleted and the remaining
     * certificates are logged.
     */
    public void deleteRecord(String uid) {
        OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
        OnePassLogger.i(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString("") + uid);
        if (uid == null || uid.isEmpty()) {
            OnePassLogger.w(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
        } else {
            OPBioSQLiteOpenHandler bioSQLiteDbHelper = new OPBioSQLiteOpenHandler(context);
            if ("".equals(uid)) {
                bioSQLiteDbHelper.deleteAll();
            } else {
                bioSQLiteDbHelper.delete(uid);
            }
            reloadCertificates();
        }
        OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
    }

    /**
     * Same rules as deleteRecord, but the delete is narrowed by ako as well.
     */
    public void deleteRecordFiltered(String uid, String ako) {
        OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
        OnePassLogger.i(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString("") + uid);
        OnePassLogger.i(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString("") + ako);
        if (uid == null || uid.isEmpty()) {
            OnePassLogger.w(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
        } else {
            OPBioSQLiteOpenHandler bioSQLiteDbHelper = new OPBioSQLiteOpenHandler(context);
            if ("".equals(uid)) {
                bioSQLiteDbHelper.deleteAll();
            } else {
                bioSQLiteDbHelper.delete(uid, ako);
            }
            reloadCertificates();
        }
        OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
    }

    /**
     * All four arguments must be non-empty, checked in order, and the first one that fails only
     * logs a warning. The delete then matches all four values.
     */
    public void deleteRecordByFields(String uid, String ccsConfig, String osClient, String modernConfig) {
        OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
        OnePassLogger.i(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString("") + uid);
        OnePassLogger.i(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString("") + ccsConfig);
        OnePassLogger.i(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString("") + osClient);
        OnePassLogger.i(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString("") + modernConfig);
        if (uid == null || uid.isEmpty()) {
            OnePassLogger.w(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
        } else if (ccsConfig == null || ccsConfig.isEmpty()) {
            OnePassLogger.w(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
        } else if (osClient == null || osClient.isEmpty()) {
            OnePassLogger.w(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
        } else if (modernConfig == null || modernConfig.isEmpty()) {
            OnePassLogger.w(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
        } else {
            OPBioSQLiteOpenHandler bioSQLiteDbHelper = new OPBioSQLiteOpenHandler(context);
            if ("".equals(uid)) {
                bioSQLiteDbHelper.deleteAll();
            } else {
                bioSQLiteDbHelper.delete(uid, ccsConfig, osClient, modernConfig);
            }
            reloadCertificates();
        }
        OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
    }

    /**
     * Order matters here: the wrap key and ciphertext are made first, then keyId is set, a
     * KeyStore copy of the raw key goes into pendingData, and the tail (encryptedKey) and head
     * (extraData) are built. Each failure maps to its own OPException code, and all of them are
     * rethrown unchecked.
     */
    public void storeKey(String uid, byte[] key) {
        try {
        OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
        OnePassLogger.i(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString("") + uid);
        byte[] wrapKey = null;

        try {
            wrapKey = new byte[16];
            new SecureRandom().nextBytes(wrapKey);
        } catch (Exception e) {
            OnePassLogger.e(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString("") + e.getMessage());
            throw new OPException(206095, e.getMessage());
        }
        // Only reachable if the allocation above were skipped, since an exception there already
        // throws 206095.
        if (wrapKey == null) {
            OnePassLogger.e(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
            throw new OPException(206052, UAFProcessor.decodeString(""));
        }

        byte[] encrypted = OPCryptoHelper.encryptWithWrapkey(key, wrapKey);
        if (encrypted == null) {
            OnePassLogger.e(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
            throw new OPException(206051, UAFDefine.decodeString(""));
        }
        setKeyId(uid);
        encryptPendingData(key);
        // restoreKey must run before verifyKeyPair only because it throws if the KeyStore
        // encryption fails; both read the same encrypted and wrapKey arrays.
        boolean res = restoreKey(null, encrypted, wrapKey);
        if (!res) {
            OnePassLogger.e(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
            throw new OPException(206053, UAFProcessor.decodeString(""));
        }

        boolean result = verifyKeyPair(null, encrypted, wrapKey);
        if (!result) {
            OnePassLogger.e(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
            throw new OPException(206054, UAFDefine.decodeString(""));
        }
        OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A null argument clears pendingData instead of encrypting, so decryptPendingData then passes
     * null on.
     */
    public void encryptPendingData(byte[] pendingData) throws OPException {
        OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
        if (pendingData == null) {
            this.pendingData = null;
            OnePassLogger.w(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
        } else {
            KeyStoreHandler keyStoreHandler = new KeyStoreHandler(context, true);
            this.pendingData = keyStoreHandler.encrypt(pendingData);
        }
        OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
    }

    /**
     * Logs the stored certificates first, then returns the base64url-decoded certificate for
     * keyId. Any exception is swallowed, and the method returns whatever buffer held at that
     * point.
     */
    public byte[] loadCertificate() {
        OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
        OPBioSQLiteOpenHandler bioSQLiteDbHelper = new OPBioSQLiteOpenHandler(context);
        byte[] buffer = null;

        try {
            reloadCertificates();
            String temporaryLiveLevel = bioSQLiteDbHelper.getCertficate(keyId);
            buffer = OPBase64URLHelper.decodeUrlString(temporaryLiveLevel);
            // When logging is on, a null certInfo throws here after buffer is already set, so the
            // decoded certificate is still returned.
            if (OPLoggerManager.GetIsWritableLog()) {
                OnePassLogger.i(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
                byte[] cert1 = Base64.decode(certInfo.getCertificate(), Base64.NO_WRAP);
                logCertificate(cert1, context);
                OnePassLogger.i(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
                logCertificate(buffer, context);
            }
        } catch (Exception e) {
            OnePassLogger.e(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString("") + e.getMessage());
        }

        OnePassLogger.d(TAG, UAFDefine.decodeString(""), UAFProcessor.decodeString(""));
        return buffer;
    }

    /**
     * The output starts with the third argument and is followed by the second; for example, {1,2}
     * and {9} give {9,1,2}. A null array throws.
     */
    public byte[] concatArrays(RSAPublicKey pub, byte[] targetArray1, byte[] targetArray2) {
        OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
        byte[] out = new byte[targetArray1.length + targetArray2.length];
        Arrays.fill(out, (byte) 0);
        System.arraycopy(targetArray2, 0, out, 0, targetArray2.length);
        System.arraycopy(targetArray1, 0, out, targetArray2.length, targetArray1.length);
        OnePassLogger.d(TAG, UAFProcessor.decodeString(""), UAFDefine.decodeString(""));
        return out;
    }

    // Rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as an unchecked type, so the cast is never checked and
        // the original throwable escapes unchanged; the method never actually returns a value.
        throw (T) thrown;
    }
    
    /**
     * Returns its argument unchanged.
     */
    public static String decode(final String s) {
        return s;
    }
}
