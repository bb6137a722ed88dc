/*
 * Holds the current token and a pair of key buffers, and moves key material between them, the
 * token database and KeyStoreHandler. generateAndStoreKey encrypts a caller-supplied session key
 * under a fresh 16-byte wrapping key, then splits the wrapping key and ciphertext into two halves.
 * restoreSessionKey routes one half through KeyStoreHandler.encrypt into sessionKey, and checkKey
 * keeps the other half in memory as wrappedKey. signRequest writes sessionKey to TokenInfoDbHelper
 * only after an outside caller has set ready, and unwrapSessionKey later rejoins a stored value
 * with a key handle to recover the session key. encryptData and decryptData frame payloads as a
 * 32-byte hash, a length byte and a key or value field.
 */
package com.priretec.onepass.token;

import android.content.Context;

import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.fido.uaf.application.ReturnUAFRequest;
import com.priretec.onepass.fido.uaf.application.UAFDefine;
import com.priretec.onepass.common.util.OPBase64URLHelper;

import java.security.Key;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

public class AuthKeyManager {

    /**
     * Lazily created shared instance; it keeps the Context it was first built with until release
     * drops it.
     */
    private static AuthKeyManager instance = null;
    private final String logTag = "OPAuthKeyManager";
    private final String empty = "";
    private Context context = null;
    /**
     * Byte length of the random wrapping key made in generateAndStoreKey; the split in checkKey
     * and restoreSessionKey takes 8 bytes from each side of it.
     */
    public final int keySize = 16;
    /**
     * SHA-256 digest length, used as the size of the leading hash field in decryptData's
     * container.
     */
    public final int hashLength = 32;
    public static String encoding = "UTF-8";
    /**
     * Set by checkKey to the first 8 wrapping-key bytes followed by the first 8 ciphertext bytes
     * (16 bytes), then appended after the hash in encryptData.
     */
    private byte[] wrappedKey = null;
    /**
     * Output of KeyStoreHandler.encrypt from restoreSessionKey; signRequest stores it
     * Base64URL-encoded and then hands it to initByteArray.
     */
    private byte[] sessionKey = null;
    private String token = null;
    /**
     * Gate for signRequest: only setReady turns it on, while restoreSessionKey, signRequest and
     * clear turn it off, so each stored key needs its own setReady(true).
     */
    private boolean ready = false;

    private AuthKeyManager(Context context) {
        this.context = context;
    }

    /**
     * Only the Context of the call that creates the instance is kept; a Context passed to any
     * later call is ignored until release runs.
     */
    public static AuthKeyManager getInstance(Context context) {
        if (AuthKeyManager.instance == null) {
            AuthKeyManager.instance = new AuthKeyManager(context);
        }

        return AuthKeyManager.instance;
    }

    /**
     * Clears the buffers before dropping the instance, so the next getInstance starts with no
     * token and ready off.
     */
    public static void release()
    {
        if (null != AuthKeyManager.instance) {
            AuthKeyManager.instance.clear();
            AuthKeyManager.instance = null;
        }
    }

    /**
     * The array references themselves are kept and handed to initByteArray, so sessionKey stays
     * non-null here and signRequest relies on ready being false.
     */
    public void clear() {
        OPByteUtils.initByteArray(wrappedKey);
        OPByteUtils.initByteArray(sessionKey);
        ready = false;
        token = null;
    }

    /**
     * Despite its name this only removes rows and never writes one: an empty string wipes the
     * token table, any other value deletes the row with that key.
     */
    public void storeToken(String str) {
        OnePassLogger.d(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));

        OnePassLogger.i(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));

        TokenInfoDbHelper tokenStorageId = new TokenInfoDbHelper(context);

        // A null argument is not equal to the empty string, so it falls through to
        // deleteByKey(null).
        if (empty.equals(str)) {
            tokenStorageId.deleteAll();
        } else {
            tokenStorageId.deleteByKey(str);
        }
        OPByteUtils.initByteArray(sessionKey);
        OnePassLogger.d(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));

    }

    /**
     * Replaces any row for token with a new one whose session-key column is the literal text
     * "null", unlike signRequest, which puts the encoded sessionKey there.
     */
    public void saveRecord(String token, String thumbPrint, String flag, String aaid, String createTime) {
        OnePassLogger.d(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));

        OnePassLogger.i(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));
        OnePassLogger.i(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));
        OnePassLogger.i(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString("") + flag);
        OnePassLogger.i(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString("") + aaid);
        OnePassLogger.i(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString("") + createTime);

        // TOKEN저장
        TokenInfoDbHelper tokenInfoDbHelper = new TokenInfoDbHelper(context);
        tokenInfoDbHelper.deleteByKey(token);
        tokenInfoDbHelper.insertRecord(token, "null", thumbPrint, flag, aaid, createTime);

        OnePassLogger.d(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));
    }

    public String getToken() {
        return token;
    }

    /**
     * Runs the input through KeyStoreHandler.decrypt and expects the plaintext to be laid out as
     * 32 hash bytes, one length byte n, then n bytes that are returned Base64URL-encoded. The hash
     * must equal SHA-256 of the current token followed by tokenTobeExtracted; if the token is
     * null, Java string concatenation hashes the text "null" in its place.
     */
    public String decryptData(byte[] ocspStapledData, String tokenTobeExtracted) throws OPException {
        OnePassLogger.d(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));
        OnePassLogger.i(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString("") + tokenTobeExtracted);

        String idHash = null;
        try {
            KeyStoreHandler ksh = new KeyStoreHandler(context);

            byte[] dataContainer = ksh.decrypt(ocspStapledData);

            // Hash of the current token followed by the given value
            byte[] idTokenHash = OPCryptoHelper.hashWithSHA256((getToken()
                    + tokenTobeExtracted).getBytes("UTF-8"));
            // Copies the first 32 bytes of the plaintext; a plaintext shorter than 32 bytes makes
            // arraycopy throw, which surfaces as error 206039.
            byte[] dataTempHash = new byte[hashLength];
            System.arraycopy(dataContainer, 0, dataTempHash, 0, hashLength);

            OnePassLogger.printHex(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""), idTokenHash);
            OnePassLogger.printHex(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""), dataTempHash);

            // A mismatch throws 206040, which the first catch logs and rethrows unchanged.
            if (!Arrays.equals(dataTempHash, idTokenHash)) {
                OnePassLogger.i(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));
                OnePassLogger.d(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));
                throw new OPException(206040, UAFDefine.decodeString(""));
            }

            // The length is a signed byte, so values 128 to 255 read as negative and the array
            // allocation throws, giving 206039; for example, byte 0x20 yields a 32-byte slice from
            // offset 33.
            int idHashSize = dataContainer[hashLength];
            byte[] returnedTokenHash = new byte[idHashSize];
            System.arraycopy(dataContainer, hashLength + 1, returnedTokenHash, 0, idHashSize);

            idHash = OPBase64URLHelper.encodeUrlToString(returnedTokenHash);

            OnePassLogger.i(logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString("") + idHashSize);
            OnePassLogger.i(logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString("") + idHash);

        } catch (OPException e) {
            OnePassLogger.e(logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString("") + e.getMessage());
            OnePassLogger.d(logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString(""));
            throw e;
        } catch (Exception e) {
            OnePassLogger.e(logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString("") + e.getMessage());
            OnePassLogger.d(logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString(""));
            // Any other failure, including bad indexes and encoding errors, is rewrapped with code
            // 206039 and keeps the original message.
            throw new OPException(206039, e.getMessage());
        }
        OnePassLogger.d(logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString(""));
        return idHash;

    }

    /**
     * Returns null instead of throwing whenever the public key is missing or any step fails.
     * Hashes the encoded public key, the UTF-8 token and the decoded key handle, joined in that
     * order, then builds hash(32) + length byte + wrappedKey and passes that with personalData to
     * encryptWithPublicKeyBytes.
     */
    public String encryptData(byte[] personalData, String tokenTobeExtracted, String keyHandleId) {
        OnePassLogger.d(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));
        OnePassLogger.i(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString("") + tokenTobeExtracted);
        OnePassLogger.i(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString("") + keyHandleId);


        byte[] encryptedDataTemp;
        try {
            KeyStoreHandler ksh = new KeyStoreHandler(context);
            Key publicKeyBytesKey = ksh.getPublicKey2();
            // When getPublicKey2 yields no key the method stops here and nothing is hashed or
            // encrypted.
            if (publicKeyBytesKey == null) {
                OnePassLogger.w(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));
                OnePassLogger.d(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));
                return null;
            }
            byte[] publicKeyBytes = publicKeyBytesKey.getEncoded();
            byte[] tokenToBeExtractedBytes = tokenTobeExtracted.getBytes("UTF-8");
            byte[] idDataBytes = OPBase64URLHelper.decodeUrlString(keyHandleId);

            OnePassLogger.printHex(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""), publicKeyBytesKey.getEncoded());
            OnePassLogger.printHex(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""), tokenToBeExtractedBytes);
            OnePassLogger.printHex(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""), idDataBytes);

            // For example, a 294-byte encoded key, a 10-byte token and a 16-byte handle make a
            // 320-byte buffer filled in that order.
            byte[] thumbPrintBasedData = new byte[publicKeyBytes.length
                    + tokenToBeExtractedBytes.length + idDataBytes.length];
            int offset = 0;

            System.arraycopy(publicKeyBytes, 0, thumbPrintBasedData, offset, publicKeyBytes.length);
            offset += publicKeyBytes.length;
            System.arraycopy(tokenToBeExtractedBytes, 0, thumbPrintBasedData, offset,
                    tokenToBeExtractedBytes.length);
            offset += tokenToBeExtractedBytes.length;
            System.arraycopy(idDataBytes, 0, thumbPrintBasedData, offset, idDataBytes.length);

            OnePassLogger.printHex(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""), thumbPrintBasedData);

            byte[] hashedThumbPrintBasedData = OPCryptoHelper
                    .hashWithSHA256(thumbPrintBasedData);

            // wrappedKey is only set by checkKey; if generateAndStoreKey has not run since the
            // instance was built, this dereference throws and the catch below returns null.
            int sessionKeyBytesSize = this.wrappedKey.length;

            // <ThumbPrint>, <sessionKeyBytesSize>, <WrappingKey>
            byte[] intermediateSessionKey = new byte[hashedThumbPrintBasedData.length + 1
                    + sessionKeyBytesSize];

            // 1. 해시값
            offset = 0;
            System.arraycopy(hashedThumbPrintBasedData, 0, intermediateSessionKey, offset,
                    hashedThumbPrintBasedData.length);

            // 2. 키 크기
            offset += hashedThumbPrintBasedData.length;
            // With the 16-byte wrappedKey from checkKey this byte is 16, giving a 32 + 1 + 16 =
            // 49-byte buffer; lengths over 127 would store a negative byte.
            intermediateSessionKey[offset] = (byte) sessionKeyBytesSize;

            // 3. 키
            offset += 1;
            System.arraycopy(this.wrappedKey, 0, intermediateSessionKey, offset,
                    sessionKeyBytesSize);

            // The static helper receives both byte arrays, and its output is Base64URL-encoded on
            // return.
            encryptedDataTemp = KeyStoreHandler.encryptWithPublicKeyBytes(
                    personalData, intermediateSessionKey);

        } catch (Exception e) {
            OnePassLogger.e(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString("") + e.getMessage());
            OnePassLogger.d(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));
            // Every exception, including a failing UTF-8 conversion or Base64URL decode, ends in a
            // null result.
            return null;
        }

        OnePassLogger.d(logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));
        return OPBase64URLHelper.encodeUrlToString(encryptedDataTemp);
    }

    public void setToken(String tokenValue) {
        OnePassLogger.d(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString(""));
        OnePassLogger.i(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString(""));

        token = tokenValue;

        OnePassLogger.d(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString(""));
    }


    /**
     * Persists the prepared session key under tokenId; it needs sessionKey set by
     * restoreSessionKey (otherwise 206056) and ready switched on through setReady (otherwise
     * 206055).
     */
    public void signRequest(String tokenId, String tokenValue, String thumbPrint, String flag, String aaid) throws OPException {

        OnePassLogger.d(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString(""));
        OnePassLogger.i(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString(""));
        OnePassLogger.i(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString(""));
        OnePassLogger.i(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString(""));
        OnePassLogger.i(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString("") + flag);
        OnePassLogger.i(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString("") + aaid);

        // The null and empty check comes first, so a caller that never generated a key gets 206056
        // even if ready was set.
        if ((null == sessionKey) || (sessionKey.length <= 0)) {
            OnePassLogger.e(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString("") + aaid);
            throw new OPException(206056, ReturnUAFRequest.decodeString(""));
        }

        // After a successful call sessionKey is no longer null, so this flag is what blocks a
        // second call for the same key.
        if (!ready) {
            OnePassLogger.e(this.logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString("") + aaid);
            throw new OPException(206055, UAFDefine.decodeString(""));
        }

        // TOKEN저장
        TokenInfoDbHelper tokenInfoDbHelper = new TokenInfoDbHelper(context);
        tokenInfoDbHelper.deleteByKey(tokenId);
        // Deleting first leaves one row per tokenId; the second column holds the Base64URL session
        // key that unwrapSessionKey later looks up.
        tokenInfoDbHelper.insertRecord(tokenId,
                OPBase64URLHelper.encodeUrlToString(sessionKey), tokenValue, thumbPrint, flag, aaid);

        // Turning ready off and handing sessionKey to initByteArray after the insert means the
        // next signRequest needs a new key and a new setReady(true).
        ready = false;
        OPByteUtils.initByteArray(sessionKey);
        OnePassLogger.d(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString(""));
    }

    /**
     * Order matters: clear, make a 16-byte wrapping key, encrypt sessionKeyBytes with it, set the
     * token, then split the result between sessionKey and wrappedKey. A failure at any step throws
     * a distinct code from 206051 to 206054, or 206095 if random generation throws.
     */
    public void generateAndStoreKey(
            String tokenValueStr, byte[] sessionKeyBytes) throws OPException {

        OnePassLogger.d(this.logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));
        OnePassLogger.i(this.logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));

        // Runs before setToken because clear sets token to null.
        this.clear();

        byte[] wrappingKeyBytes;
        // Wrapping Key 생성
        try {
            // keySize is 16, so the key has exactly the 16 bytes that restoreSessionKey and
            // checkKey split 8 and 8.
            wrappingKeyBytes = new byte[this.keySize];
            new SecureRandom().nextBytes(wrappingKeyBytes);
        } catch (Exception e) {
            OnePassLogger.e(this.logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString("") + e.getMessage());
            throw new OPException(206095, e.getMessage());
        }

        if (null == wrappingKeyBytes) {
            OnePassLogger.e(this.logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));
            throw new OPException(206052, UAFDefine.decodeString(""));
        }

        // sessionKey를 WrappingKey로 encrypt
        byte[] encryptedSessionKey = OPCryptoHelper.encryptWithWrapkey(sessionKeyBytes,
                wrappingKeyBytes);

        // 206051 is raised when the wrap helper returns null rather than throwing.
        if (null == encryptedSessionKey) {
            OnePassLogger.e(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString(""));
            throw new OPException(206051, ReturnUAFRequest.decodeString(""));
        }

        // The token is set before the split so later calls such as unwrapSessionKey and
        // decryptData see the new value.
        this.setToken(tokenValueStr);

        // restoreSessionKey leaves ready false, so a caller must call setReady(true) before
        // signRequest will accept this key.
        if (!this.restoreSessionKey(null, encryptedSessionKey, wrappingKeyBytes)) {
            OnePassLogger.e(this.logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));
            throw new OPException(206053, UAFDefine.decodeString(""));
        }
        if (!this.checkKey(null, encryptedSessionKey, wrappingKeyBytes)) {
            OnePassLogger.e(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString(""));
            throw new OPException(206054, ReturnUAFRequest.decodeString(""));
        }
    }

    /**
     * Only external entry point that enables signRequest; every path in this class that touches
     * the key turns the flag back off.
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Looks up the stored value for the current token, runs it through KeyStoreHandler.decrypt and
     * the Base64URL decoder, and pairs it with the decoded key handle. If the handle holds the 16
     * bytes checkKey kept and the stored value is what restoreSessionKey encrypted, this rebuilds
     * the full wrapping key and ciphertext from their halves.
     */
    public byte[] unwrapSessionKey(String keyHandle) throws OPException {
        byte[] sessionKeyBytes = null;
        int idSize = 16;

        TokenInfoDbHelper tokenInfoDbHelper = new TokenInfoDbHelper(context);
        // The lookup key is getToken(), so setToken or generateAndStoreKey must have run; the
        // keyHandle argument is not used for the lookup.
        String flag = tokenInfoDbHelper.queryValue(getToken());
        try {
            KeyStoreHandler keyStore = new KeyStoreHandler(context);
            byte[] decryptedFlag = keyStore.decrypt(OPBase64URLHelper.decodeUrlString(flag));

            byte[] keyHandleBytes = OPBase64URLHelper.decodeUrlString(keyHandle);
            byte[] wrapKey = new byte[idSize]; // 8 / 8
            // Size is stored length plus handle length minus 16; for example, a 32-byte decrypted
            // value and a 16-byte handle give a 32-byte ciphertext.
            byte[] encryptedSessionKey = new byte[decryptedFlag.length + keyHandleBytes.length
                    - idSize];

            // Wrapping key is handle bytes 0 to 7 followed by decrypted bytes 0 to 7, the reverse
            // of how checkKey and restoreSessionKey split it.
            System.arraycopy(keyHandleBytes, 0, wrapKey, 0, idSize / 2);
            System.arraycopy(decryptedFlag, 0, wrapKey, idSize / 2, idSize / 2); // wrapkey 생성

            // Ciphertext is handle bytes 8 to 15 followed by decrypted bytes 8 onward, matching
            // the halves taken in checkKey and restoreSessionKey.
            System.arraycopy(keyHandleBytes, idSize / 2, encryptedSessionKey, 0, idSize / 2);
            System.arraycopy(decryptedFlag, idSize / 2, encryptedSessionKey, idSize / 2,
                    decryptedFlag.length - idSize / 2); // encryptedSessionKey 생성


            // Only OPException is caught and logged; other runtime exceptions, such as from a
            // short handle, propagate unchanged.
            sessionKeyBytes = OPCryptoHelper
                    .decryptWithWrapkey(encryptedSessionKey, wrapKey);
        } catch (OPException e) {
            OnePassLogger.e(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString("") + e.getMessage());
            OnePassLogger.d(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString(""));
            throw e;
        }

        OnePassLogger.d(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString(""));
        return sessionKeyBytes;
    }

    /**
     * Returns prefix followed by data in a new array; for example, an 8-byte prefix and an 8-byte
     * data give 16 bytes with the prefix at offsets 0 to 7.
     */
    public byte[] concat(RSAPublicKey key, byte[] data, byte[] prefix) {
        OnePassLogger.d(this.logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));
        int prefixLength = prefix.length;
        int dataLength = data.length;
        byte[] result = new byte[dataLength + prefixLength];
        Arrays.fill(result, (byte) 0);
        System.arraycopy(prefix, 0, result, 0, prefixLength);
        System.arraycopy(data, 0, result, prefixLength, dataLength);
        OnePassLogger.d(this.logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));
        return result;
    }

    /**
     * Builds wrappedKey from the leading halves: wrapping-key bytes 0 to 7 then ciphertext bytes 0
     * to 7. It returns false only for null or empty inputs, because concat always returns an
     * array; inputs shorter than 8 bytes make arraycopy throw.
     */
    private boolean checkKey(RSAPublicKey keyHandlePublicKey, byte[] encryptedSessionKey, byte[] wrappingKey) {
        OnePassLogger.d(this.logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));

        if (null == encryptedSessionKey || encryptedSessionKey.length <= 0) {
            OnePassLogger.w(this.logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));
            OnePassLogger.d(this.logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));
            return false;
        }

        if (null == wrappingKey || wrappingKey.length <= 0) {
            OnePassLogger.w(this.logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));
            OnePassLogger.d(this.logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));
            return false;
        }

        // Both copies take exactly 8 bytes, so the stored wrappedKey is always 16 bytes whatever
        // the ciphertext length.
        byte[] wrapKey = new byte[8];
        System.arraycopy(wrappingKey, 0, wrapKey, 0, 8);

        byte[] encryptedSessionKeyParsed = new byte[8];
        System.arraycopy(encryptedSessionKey, 0, encryptedSessionKeyParsed, 0, 8);

        // Key값 저장
        this.wrappedKey = this.concat(null, encryptedSessionKeyParsed, wrapKey);
        if (null != this.wrappedKey) {
            OnePassLogger.d(
                    this.logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));
            return true;
        } else {
            OnePassLogger.w(this.logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));
        }

        OnePassLogger.d(this.logTag, UAFDefine.decodeString(""), ReturnUAFRequest.decodeString(""));
        return false;
    }

    /**
     * Takes the trailing halves: wrapping-key bytes 8 to 15 followed by ciphertext bytes 8 onward,
     * then stores the result of KeyStoreHandler.encrypt in sessionKey. A wrapping key under 16
     * bytes or ciphertext under 8 bytes makes arraycopy or the array size fail.
     */
    private boolean restoreSessionKey(RSAPublicKey keyHandlePublicKey, byte[] encryptedSessionKey, byte[] wrappingKey) throws OPException {
        OnePassLogger.d(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString(""));

        if (null == encryptedSessionKey || encryptedSessionKey.length <= 0) {
            OnePassLogger.w(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString(""));
            OnePassLogger.d(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString(""));
            return false;
        }

        if (null == wrappingKey || wrappingKey.length <= 0) {
            OnePassLogger.w(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString(""));
            OnePassLogger.d(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString(""));
            return false;
        }

        byte[] wrapKey = new byte[8];
        System.arraycopy(wrappingKey, 8, wrapKey, 0, 8);

        // For a 32-byte ciphertext this is 24, so the joined buffer passed on is 8 + 24 = 32
        // bytes.
        int keyLength = encryptedSessionKey.length - 8;
        byte[] encryptedSessionKeyParsed = new byte[keyLength];
        System.arraycopy(
                encryptedSessionKey, 8, encryptedSessionKeyParsed, 0, encryptedSessionKey.length - 8);

        byte[] tempSessionKey = this.concat(null, encryptedSessionKeyParsed, wrapKey);
        KeyStoreHandler keyStore = new KeyStoreHandler(context);

        // ready is turned off before sessionKey is replaced, so a newly encrypted key is never
        // already marked ready.
        this.ready = false;
        OPByteUtils.initByteArray(this.sessionKey);
        // A null result from encrypt leaves sessionKey null, which makes the method return false
        // and generateAndStoreKey throw 206053.
        sessionKey = keyStore.encrypt(tempSessionKey);
        if (null != sessionKey) {
            OnePassLogger.d(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString(""));
            return true;
        } else {
            OnePassLogger.w(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString(""));
        }

        OnePassLogger.d(this.logTag, ReturnUAFRequest.decodeString(""), UAFDefine.decodeString(""));
        return false;
    }
}
