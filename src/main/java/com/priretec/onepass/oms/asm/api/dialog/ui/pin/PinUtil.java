/*
 * Keeps one RSA key pair in the platform key store under the alias ENC_STR, and offers byte
 * helpers for hashing, key derivation and wrap-key encryption. A single shared instance loads the
 * key store once and caches its alias list. createNewKeys and deleteKey change the store and then
 * rebuild that cache, and isKeyExist reads only the cache. encryptSR and decryptSR fetch the
 * public or private half of a stored pair by alias, while encryptAndHash and decryptHash work only
 * on caller bytes passed through the crypto helper. Failures are logged and turned into null or
 * false; exceptions are not thrown to callers.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.pin;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.common.util.OPRandomKeyGenerator;
import com.priretec.onepass.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.onepass.fido.bytes.ByteCodec;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * Util class for PIN.
 */
public class PinUtil {
    /**
     * Tag passed as the first argument of every log call in this class.
     */
    private static final String CLASS_NAME = "PinUtil";

    /**
     * Keystore 용 식별 문자열
     */
    public static final String ENC_STR = "PinKeystoreRSA";

    private static final String IV = "1234567890123456";

    /**
     * Loaded once in the constructor. If KeyStore.getInstance fails it stays null, and each later
     * method reaches it inside a try block whose catch logs and returns null, false or nothing.
     */
    private KeyStore keyStore;

    /**
     * Holds the context from the first getInstance call; contexts passed on later calls are not
     * stored.
     */
    private Context mContext;

    // keystore 에 저장된 key 리스트
    private List<String> listKeyAlias;

    /**
     * Created lazily under the class lock, so at most one instance exists per process.
     */
    private static PinUtil mInstance;

    /**
     * Returns the shared instance, building it on the first call; the synchronized block stops two
     * threads from each constructing one.
     */
    public static PinUtil getInstance(Context context) {
        final String methodName = ByteCodec.decodeString("");
        OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));

        synchronized (PinUtil.class) {
            if (mInstance == null) {
                mInstance = new PinUtil(context);
            }
        }
        OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
        return mInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private PinUtil(Context context) {
        mContext = context;
        try {
            keyStore = KeyStore.getInstance(ByteCodec.decodeString(""));
            // Loading with a null parameter opens the store without an input stream or password,
            // which this store type accepts.
            keyStore.load(null);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, "PinUtil", ASMAccessDlgSDKHelper.xorString("") + e.getMessage());
            OnePassLogger.e(CLASS_NAME, "PinUtil", ByteCodec.decodeString(""));
        }
        // Runs even when loading failed, so listKeyAlias is never null for isKeyExist.
        refreshKeys();
    }

    /**
     * Refresh key list from keystore
     */
    private void refreshKeys() {
        final String methodName = ByteCodec.decodeString("");
        OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));

        // Replaces the old list instead of clearing it, so after an enumeration error the cache
        // holds only the aliases read before the failure, possibly none.
        listKeyAlias = new ArrayList<>();

        Enumeration<String> aliases;
        try {
            aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                listKeyAlias.add(alias);
            }
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString("") + e.getMessage());
        }
        OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
    }

    /**
     * Answers from the cached alias list, not from the key store. The answer is current only as of
     * the last refreshKeys, which the constructor, createNewKeys and a successful deleteKey
     * perform.
     */
    public boolean isKeyExist() {
        final String methodName = ByteCodec.decodeString("");
        OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));

        boolean bContainKey = listKeyAlias.contains(ENC_STR);
        OnePassLogger.i(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString("") + bContainKey);

        OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
        return bContainKey;
    }

    public boolean createNewKeys(Context context) {
        final String methodName = ASMAccessDlgSDKHelper.xorString("");
        OnePassLogger.d(CLASS_NAME, methodName, ByteCodec.decodeString(""));

        try {
            // Generation is skipped when the alias already exists, so repeated calls keep the same
            // pair and still return true.
            if(!keyStore.containsAlias(ENC_STR)) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();

                // end ends up 99 years after the current time; neither calendar is passed to the
                // builder below.
                end.add(Calendar.YEAR, 99);

                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", ASMAccessDlgSDKHelper.xorString(""));
                // The spec allows encryption and decryption with 2048-bit RSA, SHA-256 among its
                // digests, and ENC_STR as the alias the new pair is stored under.
                KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(ENC_STR, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setDigests(KeyProperties.DIGEST_SHA256, ByteCodec.decodeString(""))
                        .setEncryptionPaddings(ASMAccessDlgSDKHelper.xorString(""))
                        .setKeySize(2048)
                        .setCertificateSubject(new X500Principal(ByteCodec.decodeString("")))
                        .build();

                generator.initialize(keySpec);
                // The returned pair is not kept, because the key store stores it under the spec's
                // alias and encryptSR and decryptSR read it from there.
                generator.generateKeyPair();
            }
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, methodName, ByteCodec.decodeString("") + e.getMessage());
            OnePassLogger.e(CLASS_NAME, methodName, ByteCodec.decodeString(""));
            OnePassLogger.d(CLASS_NAME, methodName, ByteCodec.decodeString(""));
            // Any failure returns false before the refresh, so the alias cache stays as it was.
            return false;
        }

        // The refresh lets isKeyExist see a newly made pair; it also runs when the pair already
        // existed.
        refreshKeys();
        OnePassLogger.i(CLASS_NAME, methodName, ByteCodec.decodeString(""));

        OnePassLogger.d(CLASS_NAME, methodName, ByteCodec.decodeString(""));

        return true;
    }

    /**
     * decrypt data by hash value
     *
     * @param data   (encrypted data)
     * @param hashed (byte[] hashed value)
     * @return decrypted data
     */
    public byte[] decryptHash(byte[] data, byte[] hashed) {
        // Returns null for null input, for a null helper result, or for any exception. Otherwise
        // it returns what the crypto helper's wrap-key decryption gives for hashed and data,
        // passed in that order.
        final String methodName = ByteCodec.decodeString("");
        OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));

        byte[] byResult;

        if (data == null || data.equals("")) {
            OnePassLogger.w(CLASS_NAME, ByteCodec.decodeString(""), ASMAccessDlgSDKHelper.xorString(""));
            OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
            return null;
        }

        if (hashed == null || hashed.equals("")) {
            OnePassLogger.w(CLASS_NAME, ByteCodec.decodeString(""), ASMAccessDlgSDKHelper.xorString(""));
            OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
            return null;
        }

        try {
            byResult = OPCryptoHelper.decryptWithWrapkey(hashed, data);

            if (byResult == null) {
                OnePassLogger.w(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
                OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
                return null;
            }
        } catch (Exception e) {
            // The inner try means that even a failure while logging the first exception still ends
            // in a null return instead of an escaping exception.
            try {
                OnePassLogger.e(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString("") + e.getMessage());
                OnePassLogger.e(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
                OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
                return null;
            } catch (Exception e2) {
                OnePassLogger.e(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString("") + e2.getMessage());
                OnePassLogger.e(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
                OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
                return null;
            }
        }

        OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
        return byResult;
    }

    /**
     * Returns a fresh random value built from a 32-character string made by the random key
     * generator. Its bytes come from the platform default charset, and the result is not stored by
     * this class.
     */
    public byte[] makeSR(){
        final String methodName = ByteCodec.decodeString("");
        OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));

        String random = new OPRandomKeyGenerator().nextNumberKey(32);
        byte[] byResult = random.getBytes();

        return byResult;
    }

    /**
     * Derives a key from data and hashed, then encrypts it with hashed as wrap key.
     *
     * @param data   (byte[] data)
     * @param hashed (byte[] hashed value)
     * @return byte[] encrypted and hashed data for return
     */
    public byte[] encryptAndHash(byte[] data, byte[] hashed) {
        // Flow: getKey(data, hashed) yields a SHA-256 digest (32 bytes), which is passed with
        // hashed to the helper's wrap-key encryption, and that ciphertext is returned. Null or
        // empty inputs, a null or empty digest, a null ciphertext or any exception give null.
        final String methodName = ASMAccessDlgSDKHelper.xorString("");
        OnePassLogger.d(CLASS_NAME, methodName, ByteCodec.decodeString(""));

        byte[] byResult;

        if (data == null || data.length <= 0) {
            OnePassLogger.w(CLASS_NAME, methodName, ByteCodec.decodeString(""));
            OnePassLogger.d(CLASS_NAME, methodName, ByteCodec.decodeString(""));
            return null;
        }

        if (hashed == null || hashed.length <= 0) {
            OnePassLogger.w(CLASS_NAME, methodName, ByteCodec.decodeString(""));
            OnePassLogger.d(CLASS_NAME, methodName, ByteCodec.decodeString(""));
            return null;
        }

        try {
            // hashed serves both as the salt of the derived key and as the second argument of the
            // encryption below.
            byte[] keyData = getKey(data, hashed);
            if(keyData == null || keyData.length <= 0){
                OnePassLogger.w(CLASS_NAME, methodName, ByteCodec.decodeString(""));
                OnePassLogger.d(CLASS_NAME, methodName, ByteCodec.decodeString(""));
                return null;
            }

            OnePassLogger.i(CLASS_NAME, methodName, ByteCodec.decodeString(""));

            if (keyData.length <= 0) {
                OnePassLogger.w(CLASS_NAME, methodName, ByteCodec.decodeString(""));
                OnePassLogger.d(CLASS_NAME, methodName, ByteCodec.decodeString(""));
                return null;
            }

            byResult = OPCryptoHelper.encryptWithWrapkey(keyData, hashed);
            byte[] decrypted = OPCryptoHelper.decryptWithWrapkey(byResult, hashed);

            // This null check comes after the decryption call on purpose of order only as written;
            // any exception from either helper call is caught below and gives null.
            if (byResult == null) {
                OnePassLogger.w(CLASS_NAME, methodName, ByteCodec.decodeString(""));
                OnePassLogger.d(CLASS_NAME, methodName, ByteCodec.decodeString(""));
                return null;
            }
            OnePassLogger.i(CLASS_NAME, methodName, ByteCodec.decodeString(""));

        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, methodName, ByteCodec.decodeString("") + e.getMessage());
            OnePassLogger.e(CLASS_NAME, methodName, ByteCodec.decodeString(""));
            OnePassLogger.d(CLASS_NAME, methodName, ByteCodec.decodeString(""));
            return null;
        }

        OnePassLogger.d(CLASS_NAME, methodName, ByteCodec.decodeString(""));
        return byResult;
    }

    /**
     * Builds a SHA-256 key from the input bytes and the salt.
     *
     * @param inByte    input bytes
     * @param salt      salt bytes
     * @return byte[] hash of the combined bytes
     */
    public byte[] getKey(byte[] inByte, byte[] salt){
        // The buffer is sized as the sum of five parts: inByte, the byte lengths of two
        // helper-produced strings, ENC_STR (14 bytes) and salt. For example, a 4-byte input and a
        // 32-byte salt give 50 bytes plus the two helper strings' lengths. Neither argument is
        // null-checked, so a null one throws NullPointerException here.
        byte[] retByte = new byte[inByte.length + ByteCodec.decodeString("").getBytes().length +
                ENC_STR.getBytes().length +
                ASMAccessDlgSDKHelper.xorString("").getBytes().length +
                salt.length];
        // offset advances after each copy so the parts sit back to back in the order inByte, first
        // helper string, ENC_STR, second helper string, salt.
        int offset = 0;
        System.arraycopy(inByte, 0, retByte, offset, inByte.length);
        offset += inByte.length;
        System.arraycopy(ByteCodec.decodeString("").getBytes(), 0, retByte, offset, ASMAccessDlgSDKHelper.xorString("").getBytes().length);
        offset += ByteCodec.decodeString("").length();
        System.arraycopy(ENC_STR.getBytes(), 0, retByte, offset, ENC_STR.getBytes().length);
        offset += ENC_STR.toCharArray().length;
        System.arraycopy(ASMAccessDlgSDKHelper.xorString("").getBytes(), 0, retByte, offset, ByteCodec.decodeString("").length());
        offset += ASMAccessDlgSDKHelper.xorString("").length();
        System.arraycopy(salt, 0, retByte, offset, salt.length);
        // The digest is always 32 bytes whenever it succeeds, whatever the input length.
        byte[] byResult = getSHA256Hash(retByte);
        // Zeroing the concatenation keeps the raw input and salt from lingering in this buffer
        // after hashing; the returned digest is a separate array.
        OPByteUtils.initByteArray(retByte);
        return byResult;
    }

    /**
     * Get SHA-256 hash value
     *
     * @param message (byte[] message)
     * @return byte[] hashedMessage
     */
    public byte[] getSHA256Hash(byte[] message){
        // Returns the 32-byte SHA-256 digest of message. It returns null for a null or empty
        // message or if the platform lacks SHA-256.
        final String methodName = ByteCodec.decodeString("");
        OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));

        if ( message != null && message.length > 0){
            OnePassLogger.i(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString("") + message);
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("SHA-256");
                digest.update(message);
                return digest.digest();
            } catch (NoSuchAlgorithmException e) {
                OnePassLogger.e(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString("") + e.getMessage());
                OnePassLogger.e(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
                OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
            }
        } else {
            OnePassLogger.w(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
        }
        OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
        return null;
    }

    /**
     * Encrypt with the public key of the given alias.
     *
     * @param keyAlias key alias.
     * @param inBys    original bytes.
     * @return encrypted bytes
     */
    public byte[] encryptSR(String keyAlias, byte[] inBys) {
        // Encrypts with the public key stored under keyAlias; for the pair from createNewKeys that
        // alias is ENC_STR. An empty alias, null data, a missing alias or any helper failure gives
        // null.
        final String methodName = ByteCodec.decodeString("");
        OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
        // The alias is checked with equals before any try block, so a null alias throws
        // NullPointerException to the caller instead of returning null.
        if ( keyAlias.equals("")){
            OnePassLogger.w(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
        } else if ( inBys == null ){
            OnePassLogger.w(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
        } else {
            try {
                PublicKey key;
                // From Android P on, the public key is read straight from the alias's certificate.
                // Older versions go through the full entry, cast to PrivateKeyEntry, and take the
                // key from its certificate.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    key = keyStore.getCertificate(keyAlias).getPublicKey();
                } else {
                    KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyAlias, null);
                    key = entry.getCertificate().getPublicKey();
                }
                return OPCryptoHelper.encryptWithRSAKey(inBys, key);
            } catch (Exception e) {
                OnePassLogger.e(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString("") + e);
            }
        }
        OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
        return null;
    }


    /**
     * Decrypt with the private key of the given alias.
     *
     * @param keyAlias    key alias.
     * @param inStr    encrypted bytes.
     * @return decrypted data
     */
    public byte[] decryptSR(String keyAlias, byte[] inStr) {
        // Mirror of encryptSR using the private key. Unlike encryptSR it also rejects empty input,
        // and a null alias likewise throws before the checks can return null.
        final String methodName = ByteCodec.decodeString("");
        OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
        if ( keyAlias.equals("")){
            OnePassLogger.w(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
        } else if ( inStr == null || inStr.length <= 0 ){
            OnePassLogger.w(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
        } else {
            try {
                PrivateKey key;
                // From Android P on, the private key is fetched with getKey and a null password.
                // Older versions read it from the PrivateKeyEntry; a missing alias makes the cast
                // or the getter fail, which is caught and gives null.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    key  = (PrivateKey) keyStore.getKey(keyAlias, null);
                } else {
                    KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyAlias, null);
                    key = entry.getPrivateKey();
                }
                return OPCryptoHelper.decryptWithRSAKey(inStr, key);
            } catch (Exception e) {
                OnePassLogger.e(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString("") + e.getMessage());
            }
        }
        OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
        return null;
    }

    /**
     * Removes the ENC_STR pair so a later createNewKeys makes a new one.
     */
    public void deleteKey(){
        final String methodName = ByteCodec.decodeString("");
        OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
        try {
            keyStore.deleteEntry(ENC_STR);

            // The refresh runs only when deletion succeeds, so after a failure isKeyExist keeps
            // reporting the old cached state.
            refreshKeys();
        } catch (KeyStoreException e) {
            OnePassLogger.e(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString("") + e.getMessage());
            OnePassLogger.e(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString("") + e.getMessage());
        }

        OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
    }

    /**
     * Overwrites the array with the character 'C', not zeros; null is ignored.
     */
    public static void initCharArray(char[] in) {
        if (in != null) {
            Arrays.fill(in, 'C');
        }
    }

    /**
     * Zeroes every byte in place; null is ignored.
     */
    public static void initByteArray(byte[] in) {
        if (in != null) {
            Arrays.fill(in, (byte) 0x00);
        }
    }

    /**
     * Keeps only the low 8 bits of each char. For example, 'A' (0x0041) becomes 0x41 and U+AC00
     * becomes 0x00, so only chars up to 0xFF survive unchanged. A null array throws
     * NullPointerException.
     */
    public static byte[] charArrayToByteArray(char[] charArray) {
        byte[] byteArray = new byte[charArray.length];

        for(int index = 0; index < charArray.length; ++index) {
            byteArray[index] = (byte)charArray[index];
        }

        return byteArray;
    }

    /**
     * Encrypts data with the given wrap key. Currently unused.
     */
    private static byte[] encryption(byte[] data, byte[] getKey) {
        // Passes getKey first and data second to the helper's wrap-key encryption. Null inputs, a
        // null result or any exception give null.
        final String methodName = ByteCodec.decodeString("");
        OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
        if (data == null || data.equals("")) {
            OnePassLogger.w(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
            OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
            return null;
        }

        if (getKey == null || getKey.equals("")) {
            OnePassLogger.w(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
            OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
            return null;
        }

        byte[] byResultEncrypt = null;
        try {
            byte[] key = getKey ;

            byResultEncrypt = OPCryptoHelper.encryptWithWrapkey(key, data);

            if (byResultEncrypt == null) {
                OnePassLogger.w(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
                OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
                return null;
            }
        } catch (Exception exp) {
            OnePassLogger.e(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString("") + exp.getMessage());
            OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
            return null;
        }

        OnePassLogger.d(CLASS_NAME, methodName, ASMAccessDlgSDKHelper.xorString(""));
        return byResultEncrypt;
    }
}
