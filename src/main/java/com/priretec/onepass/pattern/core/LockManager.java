/*
 * Turns a drawn unlock pattern into hash values, keeps a random per-user value protected by an RSA
 * key pair in the key store, and saves the results as PatternInfo records through
 * PatternInfoHelper. Registration makes or decrypts the random value, hashes the pattern with it,
 * wraps the hash twice and saves it. Local authentication reverses those wraps and compares the
 * result with a fresh hash. Derived bytes go either to the PatternResultListener or to a
 * PatternProcessor request whose result arrives on a Handler. Methods share the singleton's keyId,
 * addInfo bundle, biodata fields, cached alias list and the static sendResult flag, so setAddInfo,
 * setKeyID and setAuthenPattern must run before the request methods.
 */
package com.priretec.onepass.pattern.core;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.widget.Toast;

import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPDeviceManager;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.pattern.DialogTagDecoder;
import com.priretec.onepass.pattern.PatternDlgHelper;
import com.priretec.onepass.pattern.api.PatternDesign;
import com.priretec.onepass.pattern.m.PatternInfo;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * Process-wide singleton: getInstance hands out one instance, and the request methods keep
 * per-request state in its fields, so only one pattern flow should run at a time.
 */
public class LockManager {
    /**
     * Created lazily by getInstance under the class lock; later calls return the same object even
     * when they pass a different Context.
     */
    private static LockManager instance;
    /**
     * Method identifiers; getMethod returns METHOD_PATTERN unconditionally, so isRegistered's
     * method check always passes.
     */
    public static final int METHOD_NONE = 0;
    public static final int METHOD_PATTERN = 1;
    /**
     * Mode values held in the mode field: registration stores 4, authentication 5, deregistration
     * 6 and sendChangeRequest 7. MODE_REGIST and MODE_AUTH are also the first argument given to
     * the listener after a local register or authentication.
     */
    public static final int MODE_ERROR = 99;
    public static final int MODE_REGIST = 4;
    public static final int MODE_AUTH = 5;
    public static final int MODE_DEREG = 6;
    public static final int MODE_CHANGE = 7;
    /**
     * Request codes passed as the last argument of PatternProcessor calls and used as
     * Message.what; sendChangeRequest, sendChangeConfirm and reqChangeVerify pass 1003, 1004 and
     * 1006 as literals, which equal STATUS_CHANGE, STATUS_CHANGE_CONFIRM and STATUS_CHANGE_VERIFY.
     */
    public static final int STATUS_REG = 1000;
    public static final int STATUS_AUTH = 1001;
    public static final int STATUS_DEREG = 1002;
    public static final int STATUS_CHANGE = 1003;
    public static final int STATUS_CHANGE_CONFIRM = 1004;
    public static final int STATUS_LOCK = 1005;
    public static final int STATUS_CHANGE_VERIFY = 1006;
    /**
     * Result codes given to the listener: sendCancel reports USER_CANCEL and sendTryCnt reports
     * OVER_COUNT.
     */
    public static final int USER_CANCEL = 3;
    public static final int OVER_COUNT = 2;
    /**
     * Assigned once in the static block at the end of the class, like keyAlias and the KEY_
     * constants below.
     */
    private static final String separator;

    private static final String keyAlias;

    /**
     * Static although the constructor assigns it; it holds the saved PatternInfo records that
     * every lookup finds by keyId, and its storage mode comes from PatternDesign.getDataMode.
     */
    private static PatternInfoHelper patternStore;

    /**
     * Static helper set through setPatternDlgSDKHelper; applyBioChange dereferences it directly,
     * so it must be set before a change is applied.
     */
    private static PatternDlgHelper patternDlgHelper;
    private Context context;
    /**
     * Initialised true; every listener or PatternProcessor call in the request methods sits behind
     * this flag, while the local hashing and saving run regardless.
     */
    private boolean callbackEnabled = true;
    /**
     * 인증 과정에서 오류 발생시 사유 <br>
     * Reason for error during authentication
     */
    String message = "";
    /**
     * key index
     */
    private int keyIndex = 0;
    /**
     * key id
     */
    private String keyId = "";

    /**
     * Receives local register, authenticate, cancel and over-count results. setAuthenPattern
     * ignores null, and the request methods call it without a null check when callbackEnabled is
     * true.
     */
    private PatternResultListener authenPatternResult = null;
    /**
     * The wrong verification attempt count.
     */
    private int wrongCount = 0;
    /**
     * Request parameters supplied by setAddInfo and read with getString by almost every request
     * method; it starts null, so those methods throw or fail until it is set. reqChange also
     * writes into it for applyBioChange.
     */
    private Bundle addInfo = null;
    /**
     * Source of the data storage mode used for patternStore and of the maximum wrong count checked
     * in sendCancel.
     */
    private PatternDesign patternDesign;
    private Bundle bundle = null;
    /**
     * Holds the RSA key pair that encrypts and decrypts the random value; loaded once in the
     * constructor.
     */
    private KeyStore keyStore;
    /**
     * Cached copy of the key store aliases. hasKeyAlias and isRegistered read only this list, so
     * it is refreshed by loadKeyAliases after each key generation or deletion.
     */
    private List<String> aliases;
    /**
     * Supplies the user-facing failure texts placed in message after a failed local register or
     * authentication.
     */
    DialogTagDecoder messageProvider;
    /**
     * The last appId given to authentication or registration.
     */
    byte[] authKey = null;
    /**
     * Starts at -1 until a request method or setMode stores one of the MODE_ values.
     */
    private int mode = -1;
    /**
     * The derived bytes exposed by getBiodata. reqRegister and reqBioRegister point it at the same
     * array as biodataKey, so clearBiodata overwrites both through one array.
     */
    private byte[] biodata;
    /**
     * Working copy of the derived bytes written by verifyAndRegister or verifyHash and consumed
     * right after by the calling method, which then sets it back to null.
     */
    private byte[] biodataKey;
    /**
     * Result handler bound to this instance for the PatternProcessor requests started internally:
     * change, change confirm, change verify, deregistration, and the server calls made by
     * reqBioRegister and reqLocalBioRemoteAuth.
     */
    private OPHandler callback = new LockMessageHandler(this);
    /**
     * Receives the failure message built by applyBioChange; set through setAuthenPatternHandler,
     * which must happen before a change is applied.
     */
    Handler authenPatternHandler;
    private Handler pendingHandler;
    /**
     * Static flag recording whether a result has already been delivered for the current session.
     * getInstance resets it to false, and sendCancel and sendTryCnt notify the listener only while
     * it is false and then set it true, so one session reports at most one of those outcomes.
     */
    static boolean sendResult = false;
    /**
     * Public key names assigned in the static block at class load.
     */
    public static final String KEY_LOCALFAILALLOWCNT;
    public static final String KEY_LOCKSTATUS;
    public static final String KEY_LOCALFAILCNT;
    public static final String BIO_PATTERN_AAID;


    /**
     * Builds the per-Context helpers, opens the key store and caches its aliases. If opening the
     * store fails, the failure is only logged and loadKeyAliases still leaves an empty alias list,
     * because it creates the list before reading the store and catches the error.
     */
    private LockManager(Context context) {
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        this.context = context;


        // PatternDesign supplies both the data mode for storage and the wrong-count limit, so it
        // must exist before patternStore is built.
        this.patternDesign = PatternDesign.getInstance(context);


        this.messageProvider = new DialogTagDecoder(patternDesign, context);


        // Replaces the static store on each construction; getInstance constructs only once, so in
        // practice the first Context decides the storage.
        patternStore = new PatternInfoHelper(context, PatternErrorMessages.unmaskString(""), patternDesign.getDataMode());
        try {
            // A key store instance must be loaded before any entry, alias or certificate can be
            // read; load(null) does this without an input stream or password.
            keyStore = KeyStore.getInstance(PatternProcessor.decode(""));
            keyStore.load(null);
        } catch (Exception e) {
            OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(e.getMessage()).toString());
            OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), "");
        }
        // Runs after load so that hasKeyAlias can see a key pair left from an earlier
        // registration.
        loadKeyAliases();
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
    }


    /**
     * Performs the same setup as the single-argument constructor, with the same behaviour when the
     * key store cannot be opened.
     */
    private LockManager(Context context, Handler handler) {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));

        this.context = context;
        this.patternDesign = PatternDesign.getInstance(context);

        this.messageProvider = new DialogTagDecoder(patternDesign, context);

        /* [mode] Data save mode setting */
        patternStore = new PatternInfoHelper(context, PatternProcessor.decode(""), patternDesign.getDataMode());
        try {
            keyStore = KeyStore.getInstance(PatternErrorMessages.unmaskString(""));
            keyStore.load(null);
        } catch (Exception e) {
            OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(e.getMessage()).toString());
            OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), "");
        }
        loadKeyAliases();
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
    }


    /**
     * Builds one char array from the pattern, three fixed parts, key and the Base64URL device ID,
     * then returns the Base64 SHA-256 of it. For example, with a 4-point pattern and fixed parts
     * of lengths a, b and c, the key starts at offset 4+a+b+c and the device ID follows the key.
     * Because the device ID is part of the input, the same pattern and key hash differently on
     * another device.
     */
    private String computeHash(char[] pattern, String key) {
        /* Hash of the pattern, fixed parts, key and encoded device id */
        String encodeDeviceId = OPBase64URLHelper.encodeToString(OPDeviceManager.getDeviceID(this.context).getBytes());
        char[] data = new char[pattern.length + PatternProcessor.decode("").toCharArray().length + PatternErrorMessages.unmaskString("").toCharArray().length +
                PatternProcessor.decode("").toCharArray().length + key.toCharArray().length + encodeDeviceId.toCharArray().length
        ];
        // Each arraycopy places one part right after the previous one; the running offset is the
        // sum of the lengths before it, so the order of these copies fixes the hash value and must
        // match between registration and verification.
        System.arraycopy(pattern, 0, data, 0, pattern.length);
        System.arraycopy(PatternErrorMessages.unmaskString("").toCharArray(), 0, data, 0 + pattern.length, PatternProcessor.decode("").toCharArray().length);
        System.arraycopy(PatternProcessor.decode("").toCharArray(), 0, data, 0 + pattern.length + PatternErrorMessages.unmaskString("").length(), PatternErrorMessages.unmaskString("").toCharArray().length);
        System.arraycopy(PatternErrorMessages.unmaskString("").toCharArray(), 0, data, 0 + pattern.length + PatternErrorMessages.unmaskString("").length() + PatternProcessor.decode("").toCharArray().length, PatternProcessor.decode("").length());
        System.arraycopy(key.toCharArray(), 0, data, 0 + pattern.length + PatternErrorMessages.unmaskString("").length() + PatternProcessor.decode("").toCharArray().length
                + PatternErrorMessages.unmaskString("").length(), key.toCharArray().length);
        System.arraycopy(encodeDeviceId.toCharArray(), 0, data, 0 + pattern.length + PatternErrorMessages.unmaskString("").length() + PatternProcessor.decode("").toCharArray().length
                + PatternErrorMessages.unmaskString("").length() + key.toCharArray().length, encodeDeviceId.toCharArray().length);

        byte[] bdata = CryptoByteUtils.charsToBytes(data);
        new String(data);
        // getSHA256Hash(char[]) converts the array to bytes itself and wipes that byte copy after
        // hashing.
        String ret = getSHA256Hash(data);
        // Overwrites the plaintext pattern material once the hash is computed, so it does not
        // linger in the heap.
        CryptoByteUtils.clearChars(data);
        CryptoByteUtils.clearBytes(bdata);
        return ret;
    }

    /**
     * Tells the server that the local change succeeded, with request code 1004; the reply goes to
     * the callback handler. Called only from applyBioChange when changeBioInfo returns 0.
     */
    private void sendChangeConfirm() {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));

        PatternProcessor processor = new PatternProcessor(context);
        processor.setResultHandler(callback);
        processor.changeConfirm(addInfo.getString(""), 1004);
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
    }

    /**
     * Returns computeHash(pattern, key), or null for an empty pattern, an empty key or a hashing
     * failure. The key must not be null, because equals is called on it outside the try block.
     */
    private String hashPassword(char[] pattern, String key) {
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));

        if (pattern == null || pattern.length <= 0) {
            OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            return null;
        }

        if (key.equals("")) {
            OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            return null;
        }

        String ret = null;
        try {
            ret = this.computeHash(pattern, key);
            OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        } catch (Exception e) {
            OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(e.getMessage()).toString());
            OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), "");
            OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            return null;
        }
        return ret;
    }

    /**
     * Removes the key pair entry and refreshes the alias cache, so hasKeyAlias turns false and the
     * next registration generates a new pair. A failure is only logged, and the alias cache then
     * stays as it was.
     */
    private void deleteKeyEntry() {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        try {

            keyStore.deleteEntry(PatternProcessor.decode(""));

            loadKeyAliases();
        } catch (KeyStoreException e) {
            OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(e.getMessage()).toString());
            OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), "");
        } catch (Exception e) {
            OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(e.getMessage()).toString());
        }
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
    }

    /**
     * Checks an entered pattern against the stored value by undoing the two wraps applied in
     * verifyAndRegister. Here key is the decrypted random value and sr is the stored hash from the
     * record. It returns false on empty input, on a failed decode or decryption, or when the
     * hashes differ, and true on a match.
     */
    private boolean verifyHash(char[] pattern, String key, String sr) {
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        if (pattern == null || pattern.length <= 0) {
            OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            return false;
        }
        if (key == null || key.equals("")) {
            OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            return false;
        }
        if (sr == null || sr.equals("")) {
            OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            return false;
        }
        byte[] bKey;
        byte[] bSR;
        try {
            // Both strings are Base64 text produced by this class; a malformed value makes
            // Base64.decode throw, and the catch below turns that into false.
            bKey = Base64.decode(key, Base64.NO_PADDING);
            bSR = Base64.decode(sr, Base64.NO_PADDING);
            if (bKey == null || bKey.equals("")) {
                OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                return false;
            }
            if (bSR == null || bSR.equals("")) {
                OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                return false;
            }
        } catch (Exception e) {
            OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(e.getMessage()).toString());
            OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), "");
            OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            return false;
        }
        try {
            byte[] hash = null;
            // First unwrap: the stored value was the salted hash encrypted twice with the same
            // key, so one decryption gives the once-wrapped bytes, which are kept as hash.
            hash = decryptWithWrapKey(bKey, bSR);
            if (hash == null) {
                OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                return false;
            }
            // Second unwrap yields the original salted hash bytes; re-encoding them as Base64
            // makes them comparable with the string returned by computeSaltedHash.
            byte[] encryBKey = decryptWithWrapKey(bKey, hash);
            if (encryBKey == null) {
                OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                return false;
            }
            String copyeKey = Base64.encodeToString(encryBKey, Base64.NO_PADDING);
            OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            if (copyeKey == null || copyeKey.equals("")) {
                OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                return false;
            }

            String bioAuthHash = "";
            boolean result = false;
            // This addInfo value selects the same branch that verifyAndRegister took at
            // registration; a non-empty value means the record holds the double-wrapped salted
            // hash.
            if (!"".equals(addInfo.getString(""))) {
                // The hash is recomputed from the entered pattern with the same key that
                // registration used, so the strings compare equal only when the same pattern was
                // drawn.
                bioAuthHash = this.computeSaltedHash(pattern, key);

                if (bioAuthHash == null || bioAuthHash.equals("")) {
                    OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                    OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                    return false;
                }
                OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                result = bioAuthHash.equals(copyeKey);
                // On a match the once-wrapped bytes become biodataKey, which is the same value
                // verifyAndRegister stored in biodataKey for this branch at registration.
                if (result)
                    this.biodataKey = hash;
            } else {
                // When the addInfo value is empty, the method returns true once both decryptions
                // succeed and sets biodataKey to the device-bound computeHash bytes, without
                // comparing the pattern here.
                result = true;
                /* Save biodata data, key id, key data, nonce */
                this.biodataKey = this.computeHash(pattern, key).getBytes();
                OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                return result;
            }
            OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            return result;
        } catch (Exception e) {
            OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(e.getMessage()).toString());
            OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), "");
        }
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        return false;
    }

    /**
     * Encrypts data with the given wrap key through OPCryptoHelper.encryptWithWrapkey, which takes
     * the data first and the key second. Returns null on a null argument or on any exception.
     */
    private static byte[] encryptWithWrapKey(byte[] wrapKey, byte[] data) {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        if (wrapKey == null || wrapKey.equals("")) {
            OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            return null;
        }
        if (data == null || data.equals("")) {
            OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            return null;
        }
        byte[] retData = null;
        try {
            retData = OPCryptoHelper.encryptWithWrapkey(data, wrapKey);
        } catch (Exception e) {
            OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(e.getMessage()).toString());
            OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), "");
            OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            return null;
        }
        if (retData == null) {
            OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        }
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        return retData;
    }

    /**
     * Applies a server-approved change locally using the old and new values that reqChange put
     * into addInfo. Result 0 leads to sendChangeConfirm. Any other result posts a
     * STATUS_CHANGE_CONFIRM message to authenPatternHandler whose string holds 257 for -1, 256 for
     * -2 and 2 otherwise; for example, a result of -2 sends "256" with the boolean false. Requires
     * patternDlgHelper and authenPatternHandler to be set and both addInfo values to be present,
     * since getBytes is called on them directly.
     */
    final void applyBioChange() {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        /* Get old and New key data */
        byte[] oldkey = (addInfo.getString(PatternProcessor.decode(""))).getBytes();
        byte[] newKey = (addInfo.getString(PatternErrorMessages.unmaskString(""))).getBytes();

        int ret = patternDlgHelper.changeBioInfo(oldkey, newKey, "", addInfo.getString(""), context);
        OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(ret).toString());

        // Returns right after the confirm request, so the failure message below is built only for
        // non-zero results.
        if (ret == 0) {
            /* if success, send server change confirm */
            this.sendChangeConfirm();
            return;
        } else {
            int returnMode = 2;
            if (ret == -1) {
                returnMode = 257;
            } else if (ret == -2) {
                returnMode = 256;
            }
            Bundle msgBundle = new Bundle();
            Message returnMessage = new Message();
            msgBundle.putString("", new StringBuilder().insert(0, "").append(returnMode).toString());
            msgBundle.putBoolean("", false);
            returnMessage.setData(msgBundle);
            returnMessage.what = STATUS_CHANGE_CONFIRM;
            this.authenPatternHandler.obtainMessage();
            authenPatternHandler.sendMessage(returnMessage);
        }

        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
    }


    /**
     * Returns the singleton, creating it on the first call with that call's Context. Every call
     * also resets sendResult to false inside the lock, so each new session starts with no result
     * delivered.
     */
    public static LockManager getInstance(Context context) {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));

        synchronized (LockManager.class) {
            if (instance == null) {
                instance = new LockManager(context);
            }
            sendResult = false;
        }
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));

        return instance;
    }


    /**
     * Fixed to METHOD_PATTERN; it is the only method this class handles.
     */
    private int getMethod() {
        return METHOD_PATTERN;
    }


    /**
     * Reads the private key for alias, Base64-decodes encData, RSA-decrypts it and returns the
     * plaintext as Base64 text. Returns null for an empty alias or data, for an empty result or
     * after a failure; a failure other than NullPointerException also shows a long Toast with the
     * exception message. alias and encData must not be null, because equals is called on them
     * outside the try.
     */
    private String decryptWithPrivateKey(String alias, String encData) {
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        String str = null;

        PrivateKey privateKey = null;
        if (!alias.equals("")) {
            if (!encData.equals("")) {
                try {
                    // From API 28 the private key is fetched with getKey; older releases read it
                    // from the PrivateKeyEntry. Both branches give the same key object to
                    // decryptWithRSAKey.
                    if (Build.VERSION.SDK_INT >= 28) {
                        privateKey = (PrivateKey) keyStore.getKey(alias, null);
                    } else {
                        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
                        privateKey = privateKeyEntry.getPrivateKey();
                    }
                    byte[] encAlias = Base64.decode(encData, Base64.NO_PADDING);

                    byte[] decryptAlias = OPCryptoHelper.decryptWithRSAKey(encAlias, privateKey);
                    str = Base64.encodeToString(decryptAlias, Base64.NO_PADDING);
                    if (str == null || str.equals("")) {
                        OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                        return null;
                    }
                    OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));

                } catch (NullPointerException e) {
                    OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(e.getMessage()).toString());
                    OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), "");
                } catch (Exception e) {
                    OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(e.getMessage()).toString());
                    OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), "");

                    Toast.makeText(context, new StringBuilder().insert(0, PatternProcessor.decode("")).append(e.getMessage()).append(PatternErrorMessages.unmaskString("")).toString(), Toast.LENGTH_LONG).show();
                }
            } else
                OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        } else
            OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));

        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        return str;
    }


    /**
     * Encrypts data with the public key from the alias's certificate and returns the ciphertext as
     * Base64 text, or null for an empty alias, null data or any failure. It is the inverse of
     * decryptWithPrivateKey, which callers use later to read the stored value back.
     */
    private String encryptWithPublicKey(String alias, byte[] data) {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        String str = null;

        PublicKey publicKey = null;
        if (!alias.equals("")) {
            if (data != null) {
                try {
                    // API 28 and later read the certificate directly from the store; older
                    // releases take it from the PrivateKeyEntry. Either way the public key belongs
                    // to the pair made by createNewKeys.
                    if (Build.VERSION.SDK_INT >= 28) {
                        Certificate certificate = keyStore.getCertificate(alias);
                        publicKey = certificate.getPublicKey();
                    } else {
                        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
                        Certificate certificate = privateKeyEntry.getCertificate();
                        publicKey = certificate.getPublicKey();
                    }
                    byte[] encryptData = OPCryptoHelper.encryptWithRSAKey(data, publicKey);
                    str = Base64.encodeToString(encryptData, Base64.NO_PADDING);

                    if (str == null || str.equals("")) {
                        OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                        OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), "");
                        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                        return null;
                    }

                } catch (Exception e) {
                    OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(e.getMessage()).toString());
                    OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), "");
                    OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));

                    return null;
                }
                OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(str).toString());

            } else
                OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        } else
            OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        return str;
    }


    /**
     * Same layout as computeHash, with the pattern, three fixed parts and the given value, but
     * without the device ID, so the result does not depend on the device. For a 4-point pattern
     * and fixed parts of lengths a, b and c, the value starts at offset 4+a+b+c. Callers pass the
     * decrypted random value as sr.
     */
    private String computeSaltedHash(char[] pattern, String sr) {
        /* Hash of the pattern, fixed parts and the given value */
        char[] source = new char[pattern.length + PatternErrorMessages.unmaskString("").toCharArray().length + PatternProcessor.decode("").toCharArray().length +
                PatternErrorMessages.unmaskString("").toCharArray().length + sr.toCharArray().length];
        System.arraycopy(pattern, 0, source, 0, pattern.length);
        System.arraycopy(PatternProcessor.decode("").toCharArray(), 0, source, 0 + pattern.length, PatternErrorMessages.unmaskString("").toCharArray().length);
        System.arraycopy(PatternErrorMessages.unmaskString("").toCharArray(), 0, source, 0 + pattern.length + PatternProcessor.decode("").length(), PatternProcessor.decode("").toCharArray().length);
        System.arraycopy(PatternProcessor.decode("").toCharArray(), 0, source, 0 + pattern.length + PatternProcessor.decode("").length() + PatternErrorMessages.unmaskString("").toCharArray().length, PatternErrorMessages.unmaskString("").length());
        System.arraycopy(sr.toCharArray(), 0, source, 0 + pattern.length + PatternProcessor.decode("").length() + PatternErrorMessages.unmaskString("").toCharArray().length
                + PatternProcessor.decode("").length(), sr.toCharArray().length);

        // The returned string is the Base64 SHA-256 of source; both arrays are wiped afterwards so
        // the pattern characters do not stay in memory.
        byte[] bdata = CryptoByteUtils.charsToBytes(source);
        String ret = getSHA256Hash(source);
        CryptoByteUtils.clearChars(source);
        CryptoByteUtils.clearBytes(bdata);
        return ret;
    }


    /**
     * Validates its inputs and returns computeHash(pattern, key); sr must be non-empty but does
     * not enter the hash. key and sr must not be null, since equals is called on them before the
     * try.
     */
    private String hashForRegister(char[] pattern, String key, String sr) {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));

        if (pattern == null || pattern.length <= 0) {
            OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            return null;
        }

        if (key.equals("")) {
            OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            return null;
        }
        if (sr.equals("")) {
            OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            return null;
        }

        String ret = null;
        try {
            OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            ret = this.computeHash(pattern, key);
        } catch (Exception e) {
            OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(e.getMessage()).toString());
            OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), "");
            OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            return null;
        }

        return ret;
    }


    /**
     * Converts both buffers to strings and delegates to hashForRegister; reqChange uses it to hash
     * the new pattern. The log lines pass the pattern array and sr as objects.
     */
    private String hashWithBuffers(char[] pattern, StringBuffer key, StringBuffer sr) {
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append((Object) pattern).toString());
        OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append((Object) sr).toString());
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        return hashForRegister(pattern, key.toString(), sr.toString());
    }


    /**
     * Returns the random value as plain Base64 text. When no record exists for keyId or the key
     * pair is missing, it ensures the pair exists and makes a fresh value with makeSR; otherwise
     * it decrypts the record's stored value and masks the record. Returns null if key creation or
     * random generation fails. If decryption returns null, StringBuffer.append writes the text
     * "null", so the buffer is not empty.
     */
    private StringBuffer createKeyBuffer() {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        StringBuffer buffer = new StringBuffer();
        StringBuffer srEnc = new StringBuffer();


        PatternInfo pattern = patternStore.getPatternByKey(this.keyId);
        boolean hasKeyAlias = hasKeyAlias();

        OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(hasKeyAlias).toString());

        if (pattern == null || !hasKeyAlias) {
            try {
                if (!hasKeyAlias) {
                    // createNewKeys refreshes the alias cache, so the following hasKeyAlias call
                    // in loadKeyBuffer sees the new pair.
                    if (!this.createNewKeys()) {
                        LockManager.sendResult = false;
                        OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), "");
                        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                        return null;
                    }
                }
            } catch (Exception e) {
                OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(e.getMessage()).toString());
                OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), "");
                OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                return null;
            }

            buffer = this.makeSR();
            if (buffer == null) {
                OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), "");
                OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                return null;
            }

            Base64.decode(buffer.toString(), Base64.NO_PADDING);
        } else {
            String enc = pattern.getSr();
            srEnc.setLength(0);
            srEnc.append(enc);

            String extKey = this.decryptWithPrivateKey(PatternErrorMessages.unmaskString(""), srEnc.toString());
            buffer.setLength(0);
            buffer.append(extKey);
            // Called once the encrypted value has been copied out, so the record's contents are
            // not used again after this point.
            pattern.maskContents();
        }
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        return buffer;
    }


    /**
     * Gives the encrypted form of the random value that pairs with the plain value from
     * createKeyBuffer. With no record or no key pair, it RSA-encrypts the decoded srEnc bytes.
     * Otherwise it returns the record's stored ciphertext and ignores srEnc, which in that case is
     * the decryption of that same ciphertext. Returns null when srEnc is null, key creation fails
     * or encryption gives nothing.
     */
    private StringBuffer loadKeyBuffer(StringBuffer srEnc) {
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        StringBuffer srDec = new StringBuffer();

        PatternInfo patternInfo = patternStore.getPatternByKey(this.keyId);
        boolean hasKeyAlias = hasKeyAlias();

        OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(hasKeyAlias).toString());

        String extKey;
        if (patternInfo == null || !hasKeyAlias) {
            try {
                if (!hasKeyAlias) {
                    // createNewKeys returns true without generating anything when the alias
                    // already exists, so calling it after createKeyBuffer has already made the
                    // pair is harmless.
                    if (!this.createNewKeys()) {
                        LockManager.sendResult = false;
                        OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), "");
                        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                        return null;
                    }
                }

                if (srEnc == null) {
                    OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                    OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), "");
                    OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                    return null;
                }
            } catch (Exception e) {
                OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(e.getMessage()).toString());
                OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), "");
                OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                return null;
            }

            // srEnc holds Base64 text of the random bytes, and the raw bytes are what gets
            // encrypted, so decryptWithPrivateKey later returns the same Base64 text.
            byte[] encData = Base64.decode(srEnc.toString(), Base64.NO_PADDING);

            extKey = this.encryptWithPublicKey(PatternErrorMessages.unmaskString(""), encData);
            if (extKey == null || extKey.equals("")) {
                LockManager.sendResult = false;
                OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                return null;
            }
            OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        } else {
            extKey = patternInfo.getSr();
        }

        srDec.setLength(0);
        srDec.append(extKey);
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        return srDec;
    }

    /**
     * Replaces the cached list with a new one filled from the key store. On failure the error is
     * logged and the list keeps only the aliases read before the error, possibly none.
     */
    private void loadKeyAliases() {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        aliases = new ArrayList<>();
        try {
            Enumeration<String> enumeration = keyStore.aliases();
            while (enumeration.hasMoreElements()) {
                aliases.add(enumeration.nextElement());
            }
        } catch (Exception e) {
            OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(e.getMessage()).toString());
        }

        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
    }


    /**
     * Marks the mode as MODE_CHANGE and sends the old and new values as Base64URL together with
     * tag and three addInfo values, using request code 1003; the reply arrives on the callback
     * handler.
     */
    private void sendChangeRequest(byte[] oldContent, byte[] newContent, String tag) {
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));

        OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(tag).toString());

        this.mode = MODE_CHANGE;

        PatternProcessor processor = new PatternProcessor(context);
        processor.setResultHandler(callback);
        processor.change(addInfo.getString(""), OPBase64URLHelper.encodeToString(oldContent), OPBase64URLHelper.encodeToString(newContent), addInfo.getString(""),
                tag, addInfo.getString(""), addInfo.getString(""), 1003);

        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
    }

    /**
     * Checks the cached alias list, not the key store itself, so the answer is current only
     * because createNewKeys and deleteKeyEntry refresh the cache.
     */
    private boolean hasKeyAlias() {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        boolean ret = aliases.contains(PatternProcessor.decode(""));

        OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(ret).toString());

        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        return ret;
    }


    /**
     * Derives the stored hash for a newly drawn pattern and saves the record. key is the plain
     * Base64 random value and sr is its RSA-encrypted form. It hashes the pattern, encrypts the
     * hash bytes twice with the key bytes, keeps the derived bytes in biodataKey and saves a
     * PatternInfo for keyId with a timestamp. Returns true only when savePattern succeeds.
     */
    private boolean verifyAndRegister(char[] pattern, String key, String sr) {
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));

        if (pattern == null || pattern.length <= 0) {
            OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            return false;
        }

        if (key.equals("")) {
            OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            return false;
        }
        if (sr.equals("")) {
            OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            return false;
        }

        String copyeKey = "";
        try {
            // An empty addInfo value selects the device-bound computeHash, whose bytes become
            // biodataKey and are what the server later receives. A non-empty value selects
            // computeSaltedHash, whose double-wrapped form is stored locally and checked by
            // verifyHash.
            if ("".equals(addInfo.getString(""))) {
                copyeKey = this.computeHash(pattern, key);

                this.biodataKey = copyeKey.getBytes();
            } else {
                copyeKey = this.computeSaltedHash(pattern, key);
            }
            if (copyeKey == null || copyeKey.equals("")) {
                OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                return false;
            }
            OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        } catch (Exception e) {
            OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(e.getMessage()).toString());
            OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), "");
            OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            return false;
        }

        byte[] bKey;
        byte[] bSR;
        try {
            // copyeKey is Base64 of a SHA-256 digest, so bSR is the 32 digest bytes, and bKey is
            // the random bytes that serve as wrap key.
            bKey = Base64.decode(key, Base64.NO_PADDING);
            bSR = Base64.decode(copyeKey, Base64.NO_PADDING);
            if (bKey == null || bKey.equals("")) {
                OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                return false;
            }
            if (bSR == null || bSR.equals("")) {
                OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                return false;
            }
        } catch (Exception e) {
            OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(e.getMessage()).toString());
            OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), "");
            OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            return false;
        }

        String copyeKey2 = "";
        String strNowDate;
        try {
            // First wrap; verifyHash undoes this step second, and in the salted branch these
            // once-wrapped bytes are the derived value returned to callers.
            byte[] hash = encryptWithWrapKey(bKey, bSR);
            if (hash == null) {
                OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                return false;
            }
            String authHash = Base64.encodeToString(hash, Base64.NO_PADDING);
            OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(authHash).toString());
            // Second wrap of the already wrapped bytes with the same key. If it returns null,
            // encodeToString throws below and the catch turns that into false.
            byte[] encryBKey = encryptWithWrapKey(bKey, hash);

            // Sets biodataKey again to match verifyHash: the unsalted branch uses the hash string
            // bytes, the salted branch the once-wrapped bytes.
            if ("".equals(addInfo.getString("")))
                this.biodataKey = copyeKey.getBytes();
            else
                this.biodataKey = hash;
            try {
                copyeKey2 = Base64.encodeToString(encryBKey, Base64.NO_PADDING);
                if (copyeKey2 == null || copyeKey2.equals("")) {
                    OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                    OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                    return false;
                }
                OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(copyeKey2).toString());
            } catch (Exception e) {
                OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(e.getMessage()).toString());
                OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), "");
                OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                return false;
            }

            OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));

            // Registration time of the record, formatted with SimpleDateFormat in the default
            // locale and time zone.
            long lTime = new Date().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat(PatternErrorMessages.unmaskString(""));
            strNowDate = sdf.format(lTime);
        } catch (Exception e) {
            OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(e.getMessage()).toString());
            OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), "");
            OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            return false;
        }

        try {
            String endcHash = copyeKey2;
            boolean ret = false;
            // The unsalted branch saves a fixed value in the hash slot, so later checks in that
            // mode cannot compare against a stored hash. The salted branch saves the
            // double-wrapped Base64 text that verifyHash reverses. Both keep the encrypted random
            // value sr.
            if ("".equals(addInfo.getString(""))) {
                ret = patternStore.savePattern(
                        new PatternInfo(-1, keyId, PatternProcessor.decode(""), sr, 0, strNowDate, PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString("")));
            } else {
                ret = patternStore.savePattern(
                        new PatternInfo(-1, keyId, endcHash, sr, 0, strNowDate, PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode("")));
            }
            if (!ret) {
                OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                return false;
            }

            OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(endcHash).append(PatternProcessor.decode("")).append(sr).toString());
        } catch (Exception e) {
            OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(e.getMessage()).toString());
            OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            return false;
        }
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        return true;
    }


    /**
     * Reverses encryptWithWrapKey through OPCryptoHelper.decryptWithWrapkey, which takes the data
     * first and the key second. Returns null on a null argument or on any exception.
     */
    private byte[] decryptWithWrapKey(byte[] wrapKey, byte[] data) {
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        if (wrapKey == null || wrapKey.equals("")) {
            OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            return null;
        }
        if (data == null || data.equals("")) {
            OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            return null;
        }
        byte[] retData = null;
        try {
            retData = OPCryptoHelper.decryptWithWrapkey(data, wrapKey);
        } catch (Exception e) {
            OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(e.getMessage()).toString());
            OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), "");
            OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            return null;
        }
        if (retData == null) {
            OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        }
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        return retData;
    }


    /**
     * Records appId as authKey, sets MODE_AUTH and sends an authenticate request with the
     * Base64URL appId and four addInfo values using request code 1001. The reply goes to the given
     * handler. addInfo must be set, since getString is called outside any try.
     */
    public void authentication(byte[] appId, Handler handler) {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));

        this.authKey = appId;
        this.mode = MODE_AUTH;

        PatternProcessor processor = new PatternProcessor(context);
        processor.setResultHandler(handler);
        processor.authenticate(OPBase64URLHelper.encodeToString(appId), addInfo.getString(""), addInfo.getString(""), addInfo.getString("")
                , addInfo.getString(""), 1001);
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
    }


    /**
     * Overwrites both derived-byte arrays in place with the byte value of 'A' (65). Because the
     * arrays are not replaced, any holder of the same array, such as a biodata reference shared
     * with biodataKey or an array returned by getBiodata, sees the overwritten bytes.
     */
    public void clearBiodata() {
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        try {
            if (this.biodataKey != null) {
                for (int i = 0; i < this.biodataKey.length; i++)
                    this.biodataKey[i] = 'A';
            }
            if (this.biodata != null) {
                for (int i = 0; i < this.biodata.length; i++)
                    this.biodata[i] = 'A';
            }
        } catch (Exception e) {
            OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(e.getMessage()).toString());
        }
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
    }


    /**
     * Generates a 2048-bit RSA pair for encryption and decryption when the alias is absent, then
     * refreshes the alias cache. Returns true when the pair exists afterwards, whether it was just
     * made or already present, and false if generation throws. A 2048-bit key has a 256-byte
     * modulus, so the 32-byte random value from makeSR fits in a single encryption.
     */
    public boolean createNewKeys() {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        try {
            if (!keyStore.containsAlias(PatternProcessor.decode(""))) {

                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 99);


                KeyPairGenerator keyPairGenerator
                        = KeyPairGenerator
                        .getInstance(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));

                keyPairGenerator.initialize(
                        new KeyGenParameterSpec
                                .Builder(PatternErrorMessages.unmaskString(""),
                                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                .setDigests(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""))
                                .setEncryptionPaddings(PatternProcessor.decode(""))
                                .setKeySize(2048)
                                .setCertificateSubject(new X500Principal(PatternErrorMessages.unmaskString("")))
                                .build());
                keyPairGenerator.generateKeyPair();
            }
        } catch (Exception e) {
            OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(e.getMessage()).toString());
            OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), "");
            OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            return false;
        }

        // The refresh runs after both the create and the already-present paths, so hasKeyAlias
        // turns true even when the pair existed but the cache did not list it.
        loadKeyAliases();

        OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        return true;
    }


    /**
     * Sets MODE_DEREG and sends a deregistration request with three addInfo values and
     * STATUS_DEREG; the reply goes to the callback handler.
     */
    public void deregistration() {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));

        this.mode = MODE_DEREG;
        PatternProcessor processor = new PatternProcessor(context);
        processor.setResultHandler(callback);
        processor.deregister(
                addInfo.getString(""),
                addInfo.getString(""),
                addInfo.getString(""), STATUS_DEREG);
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
    }


    /**
     * Returns the array itself, not a copy, so a later clearBiodata overwrites what the caller
     * received.
     */
    public byte[] getBiodata() {
        OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(this.biodata).toString());
        return this.biodata;
    }


    public String getMessage() {
        OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(this.message).toString());
        return this.message;
    }


    public int getMode() {
        return this.mode;
    }


    /**
     * Returns the Base64 SHA-256 of data, "" for null or empty input, and null when hashing fails.
     * It also zeroes data through CryptoByteUtils.clearBytes, so callers must not reuse the array
     * afterwards.
     */
    public String getSHA256Hash(byte[] data) {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        if (data == null || data.length <= 0) {
            OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            return "";
        }
        OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(data).toString());

        String base64Hash = null;
        byte[] hash;
        try {
            hash = OPCryptoHelper.hashWithSHA256(data);
            CryptoByteUtils.clearBytes(data);
            base64Hash = Base64.encodeToString(hash, Base64.NO_PADDING);
        } catch (Exception e) {
            OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(e.getMessage()).toString());
            OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), "");
            OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            return null;
        }
        if (base64Hash == null) {
            OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        }
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        return base64Hash;
    }


    /**
     * Hashes a byte copy of the characters and clears that copy; the char array itself is left for
     * the caller to wipe.
     */
    public String getSHA256Hash(char[] data) {
        byte[] bData = CryptoByteUtils.charsToBytes(data);
        String ret = getSHA256Hash(bData);
        CryptoByteUtils.clearBytes(bData);
        return ret;
    }


    /**
     * sendCancel compares this count with PatternDesign.getMaxWrongCnt to decide whether a cancel
     * is reported.
     */
    public int getWrongCount() {
        OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(this.wrongCount).toString());
        return this.wrongCount;
    }

    /**
     * May return null when no listener has been set.
     */
    public PatternResultListener getiAuthenPatternResult() {
        if (authenPatternResult == null)
            OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        return this.authenPatternResult;
    }


    /**
     * Passes the current keyId to patternStore.verifyKey; the result is not used.
     */
    public void init() {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        LockManager.patternStore.verifyKey(keyId);

        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
    }


    /**
     * Passes the given index, not the keyIndex field, to patternStore.verifyIndex.
     */
    public void init(int keyIndex) {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(keyIndex).toString());

        LockManager.patternStore.verifyIndex(keyIndex);

        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
    }


    /**
     * Clears every saved record first and then deletes the key pair, so a later registration
     * starts with a new pair and a new random value. An exception from clearAll skips the key
     * deletion.
     */
    public void initAll() {
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        try {
            LockManager.patternStore.clearAll();
            deleteKeyEntry();
        } catch (Exception e) {
            OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(e.getMessage()).toString());
        }
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
    }


    /**
     * True only when the method is the pattern method, the pattern store call for keyId returns
     * true, and the cached alias list is not empty. The checks short-circuit left to right, so the
     * store is consulted before the alias list.
     */
    public boolean isRegistered() {
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        boolean ret = true;
        if (getMethod() != METHOD_PATTERN || !LockManager.patternStore.removePattern(this.keyId) || this.aliases.size() <= 0) {
            ret = false;
        }

        OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(ret).toString());

        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        return ret;
    }


    /**
     * Reports whether a result has already been delivered for this session; see sendResult.
     */
    public boolean isSendResult() {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(LockManager.sendResult).toString());
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        return LockManager.sendResult;
    }


    /**
     * Decrypts the record's stored random value and returns hashPassword of the entered pattern
     * with it, which is the device-bound computeHash string. It does not compare against the
     * stored hash. Returns null and sets sendResult false when no record exists for keyId, and
     * returns null on any exception.
     */
    public String loadBioAuthHash(char[] pattern) {
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));

        OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append((Object) pattern).toString());

        StringBuffer keyEnc = null;
        String res;
        try {
            PatternInfo patternInfo = LockManager.patternStore.getPatternByKey(keyId);
            if (patternInfo == null) {
                LockManager.sendResult = false;
                OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                return null;
            }
            OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(patternInfo.getSr()).append(PatternProcessor.decode("")).append(patternInfo.getHash()).toString());

            keyEnc = new StringBuffer();
            keyEnc.append(decryptWithPrivateKey(PatternErrorMessages.unmaskString(""), patternInfo.getSr()));
            OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));

            res = this.hashPassword(pattern, keyEnc.toString());
        } catch (Exception e) {
            OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(e.getMessage()).toString());
            OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            return null;
        }
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));

        return res;
    }


    /**
     * Returns 32 bytes from SecureRandom.generateSeed as Base64 text in a new buffer. If the
     * encoding comes back empty, the buffer is returned empty rather than null, and callers check
     * only for null. Returns null when generation throws.
     */
    public StringBuffer makeSR() {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));


        StringBuffer sr = new StringBuffer();

        try {
            /* Generate SR */
            SecureRandom random = new SecureRandom();
            byte[] seed = random.generateSeed(32);

            /* SR to Base64 String */
            String base64Sr = Base64.encodeToString(seed, Base64.NO_PADDING);

            if (base64Sr == null || base64Sr.equals("")) {
                OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            } else {
                OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                sr.setLength(0);
                sr.append(base64Sr);
            }
        } catch (Exception e) {
            OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(e.getMessage()).toString());
            OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), "");
            OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            return null;
        }
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        return sr;
    }


    /**
     * Sets MODE_REGIST, records appId as authKey and sends a register request with the Base64URL
     * appId and three addInfo values using STATUS_REG; the reply goes to the given handler.
     */
    public void registration(byte[] appId, Handler handler) {
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        this.mode = MODE_REGIST;
        this.authKey = appId;

        PatternProcessor transaction = new PatternProcessor(context);
        transaction.setResultHandler(handler);
        transaction.register(OPBase64URLHelper.encodeToString(appId), addInfo.getString(""),
                addInfo.getString(""), addInfo.getString(""), STATUS_REG);
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
    }

    /**
     * Registers the pattern locally the same way reqRegister does, then sends the derived bytes to
     * the server through registration with the callback handler instead of calling the listener.
     * sendResult stays false on success, so cancel and over-count reports remain possible until
     * the server result arrives. Every failure path also leaves it false.
     */
    public void reqBioRegister(char[] pattern) {
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        LockManager.sendResult = false;

        StringBuffer key = new StringBuffer();
        StringBuffer sr = new StringBuffer();
        boolean ret = false;
        if (pattern != null && pattern.length > 0) {
            OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append((Object) pattern).toString());
            PatternInfo patternInfo = patternStore.getPatternByKey(this.keyId);
            boolean hasKeyAlias = hasKeyAlias();
            String enc;
            // A missing record or a missing key pair both lead to a fresh random value, since an
            // old encrypted value cannot be decrypted without its key pair.
            if (patternInfo == null || !hasKeyAlias) {
                try {
                    if (!hasKeyAlias) {
                        if (!this.createNewKeys()) {
                            LockManager.sendResult = false;
                            OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), "");
                            OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                            return;
                        }
                    }
                } catch (Exception e) {
                    OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(e.getMessage()).toString());
                    OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), "");
                    OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                    return;
                }
                key = this.makeSR();
                if (key == null) {
                    OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                    OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                    return;
                }
                byte[] encData = Base64.decode(key.toString(), Base64.NO_PADDING);

                // Only the RSA-encrypted form goes into sr and is saved, while key keeps the plain
                // Base64 value used for hashing.
                enc = this.encryptWithPublicKey(PatternProcessor.decode(""), encData);
                if (enc == null || enc.equals("")) {
                    LockManager.sendResult = false;
                    OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                    OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                    return;
                } else {
                    OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                }
                sr.setLength(0);
                sr.append(enc);
            } else {
                enc = patternInfo.getSr();
                sr.setLength(0);
                sr.append(enc);

                // Re-uses the stored random value so the new hash is made with the same value that
                // the stored record used.
                enc = this.decryptWithPrivateKey(PatternProcessor.decode(""), sr.toString());
                key.setLength(0);
                key.append(enc);
                patternInfo.maskContents();
            }

            ret = verifyAndRegister(pattern, key.toString(), sr.toString());
            if (ret) {
                // biodata and biodataKey now refer to the same array; biodataKey is set to null
                // below, but biodata keeps the derived bytes for getBiodata.
                this.biodata = this.biodataKey;
                try {
                    OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));

                    if (callbackEnabled)
                        registration(this.biodataKey, callback);
                } catch (Exception e) {
                    OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(e.getMessage()).toString());
                }

                try {
                    // Overwrites all but the last character of each buffer with 'A' once the
                    // server request has been started.
                    for (int i = 0; i < key.length() - 1; i++)
                        key.setCharAt(i, 'A');
                    for (int i = 0; i < sr.length() - 1; i++)
                        sr.setCharAt(i, 'A');
                    this.biodataKey = null;
                    message = "";
                } catch (Exception e) {
                    OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(e.getMessage()).toString());
                }
            } else {
                LockManager.sendResult = false;
                OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            }
            OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            return;
        } else {
            LockManager.sendResult = false;
            OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        }
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
    }


    /**
     * Prepares a pattern change. It gets the plain random value from createKeyBuffer and its
     * encrypted form from loadKeyBuffer, hashes the new pattern with computeHash, stores the old
     * key, new hash, old pattern and both forms in addInfo for applyBioChange, and sends the
     * change request. If either buffer or the new hash is null, the method throws before the
     * request is sent.
     */
    public void reqChange(char[] oldPattern, String oldKey, char[] newPattern, String newKey) {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        // Set to true at the start, so no cancel or over-count report is sent while the change is
        // in progress.
        LockManager.sendResult = true;

        StringBuffer key = createKeyBuffer();
        StringBuffer sr = loadKeyBuffer(key);
        String newHash = hashWithBuffers(newPattern, key, sr);

        addInfo.putString(PatternProcessor.decode(""), oldKey);
        addInfo.putString(PatternErrorMessages.unmaskString(""), newHash);
        addInfo.putCharArray(PatternProcessor.decode(""), oldPattern);
        addInfo.putString(PatternErrorMessages.unmaskString(""), key.toString());
        addInfo.putString(PatternProcessor.decode(""), sr.toString());

        // newKey is passed as the request tag, while the hash bytes travel as the new content.
        this.sendChangeRequest(oldKey.getBytes(), newHash.getBytes(), newKey);
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
    }

    /**
     * Sends the device-bound hash of the entered pattern from loadBioAuthHash, Base64URL-encoded,
     * with key and addInfo values and request code 1006 for server-side verification. A null hash
     * makes res.getBytes throw.
     */
    public void reqChangeVerify(char[] pattern, String key) {
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        String res = loadBioAuthHash(pattern);

        PatternProcessor processor = new PatternProcessor(context);

        processor.setResultHandler(callback);
        processor.changeVerify(addInfo.getString(""),
                addInfo.getString(""),
                OPBase64URLHelper.encodeToString(res.getBytes()),
                key,
                addInfo.getString(""),
                addInfo.getString(""),
                1006);

        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
    }


    /**
     * Server-side authentication: the pattern is not compared locally. Instead its device-bound
     * hash becomes biodataKey and is sent through authentication with the callback handler, and
     * the server decides. Returns early when no record exists; exceptions such as a null hash are
     * logged and swallowed.
     */
    public void reqLocalBioRemoteAuth(char[] pattern, boolean showAnimation) {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(showAnimation).toString());
        LockManager.sendResult = false;
        if (pattern != null && pattern.length > 0) {
            OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append((Object) pattern).toString());
            try {
                PatternInfo patternInfo = patternStore.getPatternByKey(this.keyId);
                if (patternInfo == null) {
                    LockManager.sendResult = false;
                    OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                    OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                    OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                    return;
                }
                OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(patternInfo.getSr()).append(PatternErrorMessages.unmaskString("")).append(patternInfo.getHash()).toString());

                StringBuffer key = new StringBuffer();
                key.append(decryptWithPrivateKey(PatternProcessor.decode(""), patternInfo.getSr()));
                OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                // loadBioAuthHash reads the record and decrypts the random value itself, so this
                // hash does not depend on the key buffer built just above.
                this.biodataKey = this.loadBioAuthHash(pattern).getBytes();
                OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));

                if (callbackEnabled)
                    this.authentication(this.biodataKey, callback);

                // Overwrites all but the last character of the decrypted value, then drops the
                // reference to the derived bytes once the request has been sent.
                for (int i = 0; i < key.length() - 1; i++)
                    key.setCharAt(i, 'A');
                this.biodataKey = null;
                message = "";
                OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                return;
            } catch (Exception e) {
                OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(e.getMessage()).toString());
            }
        } else {
            LockManager.sendResult = false;
            OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        }
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
    }

    /**
     * Local authentication: decrypts the record's random value, checks the pattern with verifyHash
     * and, on success with showAnimation set, hands the derived bytes to the listener and returns
     * its answer. With showAnimation false a match returns true without notifying the listener. A
     * mismatch sets the failure text in message and sendResult false. Returns false for an empty
     * pattern, a missing record or an exception.
     */
    public boolean reqLocalRemoteAuth(char[] pattern, boolean showAnimation) {
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));

        OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        LockManager.sendResult = true;

        if (pattern != null && pattern.length > 0) {
            OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append((Object) pattern).toString());
            OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(showAnimation).toString());
            boolean result;
            try {
                PatternInfo patternInfo = patternStore.getPatternByKey(this.keyId);
                if (patternInfo == null) {
                    LockManager.sendResult = false;
                    OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                    OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                    return false;
                }
                OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(patternInfo.getSr()).append(PatternErrorMessages.unmaskString("")).append(patternInfo.getHash()).toString());

                StringBuffer key = new StringBuffer();
                String enc = decryptWithPrivateKey(PatternProcessor.decode(""), patternInfo.getSr());
                key.append(enc);

                OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                // Passes the record's stored hash, not its encrypted random value, as the third
                // argument; verifyHash treats it as the double-wrapped value to unwrap.
                result = verifyHash(pattern, key.toString(), patternInfo.getHash());
                if (result) {
                    OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                    message = "";
                    if (showAnimation) {
                        OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                        LockManager.sendResult = true;
                        patternInfo.maskContents();
                        // The clone is taken before clearBiodata overwrites biodataKey in place;
                        // without it the listener would receive bytes already filled with 'A'.
                        byte[] biodata = this.biodataKey.clone();
                        this.clearBiodata();
                        try {
                            OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));

                            // The listener's boolean replaces result. For example, a correct
                            // pattern whose listener returns false makes this method return false
                            // while sendResult stays true.
                            if (callbackEnabled)
                                result = authenPatternResult.patternResult(MODE_AUTH, biodata, -1, null);
                        } catch (Exception e) {
                            OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(e.getMessage()).toString());
                            OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                            // A throwing listener counts as failure, unlike reqRegister, where an
                            // exception leaves the result true.
                            result = false;
                        }
                        if (!result)
                            message = "";

                        try {
                            for (int i = 0; i < key.length() - 1; i++)
                                key.setCharAt(i, 'A');
                        } catch (Exception e) {
                            OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(e.getMessage()).toString());
                        }
                    }
                } else {
                    // Marks no result as delivered, so a later sendCancel or sendTryCnt can still
                    // notify the listener.
                    LockManager.sendResult = false;
                    OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                    message = messageProvider.getAuthFailMessage();
                }

                // Drops both references after every path, so a later getBiodata returns null after
                // local authentication.
                this.biodata = null;
                this.biodataKey = null;
            } catch (Exception e) {
                OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(e.getMessage()).toString());
                OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                return false;
            }
            OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            return result;
        } else {
            LockManager.sendResult = false;
            OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
            OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            return false;
        }
    }


    /**
     * Local registration: makes or decrypts the random value, saves the pattern record through
     * verifyAndRegister, then gives the derived bytes to the listener with MODE_REGIST and returns
     * its answer. sendResult ends equal to the returned value. A failed registration or a false
     * listener answer puts the register failure text in message.
     */
    public boolean reqRegister(char[] pattern) {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));

        // Starts as delivered so that no cancel report fires during the attempt; each failure path
        // below resets it to false.
        LockManager.sendResult = true;

        StringBuffer key = new StringBuffer();
        StringBuffer sr = new StringBuffer();
        boolean ret = false;
        if (pattern == null || pattern.length <= 0) {
            OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            LockManager.sendResult = false;
        } else {
            OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append((Object) pattern).toString());
            PatternInfo patternInfo = patternStore.getPatternByKey(this.keyId);
            boolean hasKeyAlias = hasKeyAlias();

            String enc;
            // Chooses between a fresh random value and the stored one in the same way as
            // reqBioRegister, so both registration paths save records of the same form.
            if (patternInfo == null || !hasKeyAlias) {
                try {
                    if (!hasKeyAlias) {
                        if (!this.createNewKeys()) {
                            LockManager.sendResult = false;
                            OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), "");
                            OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                            return false;
                        }
                    }
                } catch (Exception e) {
                    OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(e.getMessage()).toString());
                    OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), "");
                    OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                    return false;
                }

                // The plain Base64 value is used for hashing; only the encrypted form below is
                // saved.
                key = this.makeSR();
                if (key == null) {
                    OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), "");
                    OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                    return false;
                }
                byte[] encData = Base64.decode(key.toString(), Base64.NO_PADDING);

                // An encryption failure stops registration before anything is saved, so no record
                // is stored with an unreadable value.
                enc = this.encryptWithPublicKey(PatternProcessor.decode(""), encData);
                if (enc == null || enc.equals("")) {
                    LockManager.sendResult = false;
                    OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                    OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
                    return false;
                } else {
                    OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                }
                sr.setLength(0);
                sr.append(enc);
            } else {
                enc = patternInfo.getSr();
                sr.setLength(0);
                sr.append(enc);

                enc = this.decryptWithPrivateKey(PatternProcessor.decode(""), sr.toString());
                key.setLength(0);
                key.append(enc);
                // Called once the decrypted value is in key, so the record's contents are not read
                // again.
                patternInfo.maskContents();
            }

            // key is the plain random value and sr its encrypted form; verifyAndRegister needs
            // both, hashing with the first and saving the second.
            ret = verifyAndRegister(pattern, key.toString(), sr.toString());
            if (ret) {
                // biodata keeps the derived array for getBiodata after biodataKey is set to null
                // below.
                this.biodata = this.biodataKey;
                try {
                    OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));

                    // If the listener throws, ret keeps its true value from verifyAndRegister;
                    // with callbackEnabled false it also stays true.
                    if (callbackEnabled)
                        ret = authenPatternResult.patternResult(MODE_REGIST, this.biodataKey, -1, null);
                } catch (Exception e) {
                    OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(e.getMessage()).toString());
                }

                try {
                    // Overwrites all but the last character of both buffers with 'A' after the
                    // listener has seen the result.
                    for (int i = 0; i < key.length() - 1; i++)
                        key.setCharAt(i, 'A');
                    for (int i = 0; i < sr.length() - 1; i++)
                        sr.setCharAt(i, 'A');
                    this.biodataKey = null;
                } catch (Exception e) {
                    OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(e.getMessage()).toString());
                }

                if (!ret) {
                    LockManager.sendResult = false;
                    OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), "");
                    message = messageProvider.getRegisterFailMessage();
                }
                if (ret)
                    message = "";
                this.biodataKey = null;
                // A true return marks the result as delivered, so a following sendCancel or
                // sendTryCnt sends nothing.
                LockManager.sendResult = ret;
                OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(LockManager.sendResult).toString());
                OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
                return ret;
            } else {
                LockManager.sendResult = false;
                OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            }
        }
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        return ret;
    }


    /**
     * Reports USER_CANCEL to the listener only when no result has been delivered and the wrong
     * count differs from the design maximum, and then marks the result as delivered. For example,
     * with a maximum of 5 a count of 2 reports a cancel, while a count of 5 sends nothing and
     * leaves sendResult false, so sendTryCnt can still report OVER_COUNT.
     */
    public void sendCancel() {
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(LockManager.sendResult).toString());
        try {
            if (!LockManager.sendResult) {

                OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(this.getWrongCount()).append(PatternErrorMessages.unmaskString("")).append(this.patternDesign.getMaxWrongCnt()).toString());
                if ((this.getWrongCount() != this.patternDesign.getMaxWrongCnt())) {
                    if (callbackEnabled)
                        authenPatternResult.patternResult(LockManager.USER_CANCEL, null, -1, null);
                    LockManager.sendResult = true;
                }

            }
        } catch (Exception e) {
            OnePassLogger.e(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(e.getMessage()).toString());
        }
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
    }


    /**
     * Reports OVER_COUNT with the given bundle when no result has been delivered yet. The flag is
     * then set true even when callbacks are disabled, so later cancels are not reported. An
     * exception from the listener skips setting it.
     */
    public void sendTryCnt(Bundle bundle) {
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(bundle).toString());
        OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(LockManager.sendResult).toString());
        try {
            if (!LockManager.sendResult) {
                if (callbackEnabled)
                    authenPatternResult.patternResult(LockManager.OVER_COUNT, null, -1, bundle);
            }
            LockManager.sendResult = true;
        } catch (Exception e) {
            OnePassLogger.e(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(e.getMessage()).toString());
        }
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
    }

    /**
     * Stores the caller's bundle by reference; reqChange writes into it, so the caller sees those
     * entries. It must be set before any request method.
     */
    public void setAddInfo(Bundle addInfo) {
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(addInfo).toString());
        this.addInfo = addInfo;
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
    }


    /**
     * A null listener is logged and ignored, keeping any earlier listener.
     */
    public void setAuthenPattern(PatternResultListener patternResultListener) {
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        if (patternResultListener == null) {
            OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
            OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        } else {
            this.authenPatternResult = patternResultListener;
            OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        }
    }

    /**
     * Target of the failure message posted by applyBioChange.
     */
    public void setAuthenPatternHandler(Handler authenPatternHandler) {
        this.authenPatternHandler = authenPatternHandler;
    }


    /**
     * Replaces the reference; the log line shows the previous array before it is replaced.
     */
    public void setBiodata(byte[] biodata) {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(this.biodata).toString());
        this.biodata = biodata;
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
    }


    /**
     * A null or empty ID is ignored and the previous keyId stays; keyId selects the record for
     * every store lookup and save.
     */
    public void setKeyID(String keyID) {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        if (keyID == null || keyID.isEmpty()) {
            OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        } else {
            OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(keyID).toString());
            this.keyId = keyID;
        }
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
    }


    /**
     * Negative values are logged and ignored, keeping the previous index.
     */
    public void setKeyIndex(int keyIndex) {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        if (keyIndex < 0) {
            OnePassLogger.w(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(keyIndex).toString());
        } else {
            OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(keyIndex).toString());
            this.keyIndex = keyIndex;
        }
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
    }


    public void setMode(int mode) {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        OnePassLogger.i(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(mode).toString());
        this.mode = mode;
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
    }


    /**
     * Static, so the helper is shared by whichever instance applies a change.
     */
    public void setPatternDlgSDKHelper(PatternDlgHelper patternDlgSDKHelper) {
        OnePassLogger.d(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""));
        LockManager.patternDlgHelper = patternDlgSDKHelper;
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
    }


    /**
     * Lets the caller mark the result as delivered or pending; sendCancel and sendTryCnt read this
     * flag.
     */
    public void setSendResult(boolean sendResult2) {
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(sendResult2).toString());
        LockManager.sendResult = sendResult2;
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
    }


    /**
     * Negative counts are logged and ignored, so the count used by sendCancel never goes below
     * zero through this setter.
     */
    public void setWrongCount(int wrongCount) {
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
        if (wrongCount < 0) {
            OnePassLogger.w(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(wrongCount).toString());
        } else {
            OnePassLogger.i(PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""), new StringBuilder().insert(0, PatternErrorMessages.unmaskString("")).append(wrongCount).toString());
            this.wrongCount = wrongCount;
        }
        OnePassLogger.d(PatternProcessor.decode(""), PatternErrorMessages.unmaskString(""), PatternProcessor.decode(""));
    }


    static {
        // Runs once at class initialisation, before getInstance or any other static member can be
        // used, so these strings are set before any method reads them.
        separator = PatternErrorMessages.unmaskString("");
        keyAlias = PatternProcessor.decode("");
        KEY_LOCALFAILALLOWCNT = PatternErrorMessages.unmaskString("");
        KEY_LOCALFAILCNT = PatternProcessor.decode("");
        KEY_LOCKSTATUS = PatternErrorMessages.unmaskString("");
        BIO_PATTERN_AAID = "";
    }
}
