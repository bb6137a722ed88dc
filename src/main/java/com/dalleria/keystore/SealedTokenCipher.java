/*
 * Builds the byte payload for an electronic-signature request: sealPayload either recovers a
 * session key by AES-decrypting with key material from certInfo.readBioData, or creates a random
 * 32-byte session key and AES-encrypts it. It then returns the signature hash, session key and
 * device ID concatenated. The two private helpers split concatenated byte arrays into key buffers.
 * sealPayload also overwrites the encKey and authKey fields on each call.
 */
package com.dalleria.keystore;

import android.content.Context;

import java.util.Arrays;

import javax.crypto.spec.IvParameterSpec;

/**
 * 전자서명 요청을 위한 암호화 처리
 */
public class SealedTokenCipher extends KeyStoreHelper {
    byte[] sessionKey = null;
    String keyLabel = "";
    byte[] ivCache = null;

    byte[] keyMaterial = new byte[64];
    byte[] encKey = new byte[32];
    byte[] authKey = new byte[32];

    /**
     * 암호화 처리 클래스 생성
     *
     * @param context 컨텍스트
     */
    public SealedTokenCipher(Context context) {
        super(context);
    }

    /**
     * key_mat과 iv를 이어 붙여 outKey, outAuthKey로 나눈다
     * (key_mat이 32바이트가 아니면 전체를 outAuthKey에 넣는다)
     */
    private void splitDerivedKeys(byte[] key_mat, byte[] iv, byte[] outKey, byte[] outAuthKey) {
        byte[] derivedKeys = new byte[key_mat.length + iv.length];
        if(key_mat.length == 32) {
            System.arraycopy(key_mat, 0, derivedKeys, 0, key_mat.length);
            System.arraycopy(iv, 0, derivedKeys, key_mat.length, iv.length);

            // Needs outKey.length + outAuthKey.length ≤ 32 + iv.length; with sealPayload's 16 and
            // 48, iv must hold at least 32 bytes or arraycopy throws IndexOutOfBoundsException.
            System.arraycopy(derivedKeys, 0, outKey, 0, outKey.length);
            System.arraycopy(derivedKeys, outKey.length, outAuthKey, 0, outAuthKey.length);
        } else {
            System.arraycopy(key_mat, 0, derivedKeys, 0, key_mat.length);
            System.arraycopy(iv, 0, derivedKeys, key_mat.length, iv.length);

            // outKey is left unchanged here, and outAuthKey must be at least key_mat.length +
            // iv.length long.
            System.arraycopy(derivedKeys, 0, outAuthKey, 0, derivedKeys.length);
        }
    }

    /**
     * iv(있으면)와 key_mat을 이어 붙여 outKey, outAuthKey로 나눈다
     */
    private void splitKeysWithIv(byte[] key_mat, byte[] iv, byte[] outKey, byte[] outAuthKey) {
        if (iv == null) {
            System.arraycopy(key_mat, 0, outKey, 0, outKey.length);
            System.arraycopy(key_mat, outKey.length, outAuthKey, 0, outAuthKey.length);
        } else {
            byte[] derivedKeys = new byte[key_mat.length + iv.length];
            System.arraycopy(iv, 0, derivedKeys, 0, iv.length);
            System.arraycopy(key_mat, 0, derivedKeys, iv.length, key_mat.length);

            // Example: a 16-byte IV and 48-byte ciphertext give 64 bytes; sized by sealPayload,
            // outKey takes 32 (the IV plus the first 16 ciphertext bytes) and outAuthKey takes the
            // last 32.
            System.arraycopy(derivedKeys, 0, outKey, 0, outKey.length);
            System.arraycopy(derivedKeys, outKey.length, outAuthKey, 0, outAuthKey.length);
        }
    }

    /**
     * 서명 해시, 세션키, 기기 ID를 이어 붙인 값을 만든다
     * @return 서명 해시 || 세션키 || 기기 ID
     * @throws KswException
     */
    public byte[] sealPayload(byte[] eSignHash, byte[] authKey, KeyInfo certInfo, int timeout) throws KswException {
        byte[] sessionKey = null;
        byte[] derivedKeyMat = new byte[16];
        int derived_key_len = 32;
        byte[] CK1 = null;
        byte[] sealedPayload = null;
        String certHash = certInfo.getCertHash();

        if (authKey != null) {
            CK1 = certInfo.readBioData(timeout);
            encKey = CK1;
            // Both fields are replaced before the null check, so a failed read still changes them;
            // encKey then refers to the CK1 array itself.
            this.authKey = authKey;
            if(CK1 == null) throw new KswException(-8071);
            byte[] key_mat;
            // For a 32-byte CK1 the buffer is 48 bytes: CK1's last 16 bytes plus 32 from authKey,
            // while the first 16 go to derivedKeyMat.
            if(CK1.length == 32){
                key_mat = new byte[CK1.length + 16];
            } else{
                key_mat = new byte[CK1.length + authKey.length];
            }
            splitDerivedKeys(CK1, authKey, derivedKeyMat, key_mat);
            sessionKey = decryptAes(certHash, derivedKeyMat, key_mat);
            if (sessionKey == null) throw new KswException(-8074);
        } else {
            // With no authKey, a random session key is encrypted and the ciphertext is split into
            // the encKey and authKey fields.
            sessionKey = CryptoUtils.randomBytes(derived_key_len);
            byte[] encryptedData = encryptAes(certHash, derivedKeyMat, sessionKey);
            // When the static IV shared through KeyStoreHelper is set, it is prepended before the
            // split; either way the last 32 bytes land in this.authKey.
            IvParameterSpec preIV = KeyStoreHelper.ivSpec;
            if (preIV != null) {
                splitKeysWithIv(encryptedData, preIV.getIV(), encKey = new byte[encryptedData.length + preIV.getIV().length - 32], this.authKey = new byte[32]);
            } else {
                splitKeysWithIv(encryptedData, null, encKey = new byte[encryptedData.length - 32], this.authKey = new byte[32]);
            }
        }

        byte[] conCatByte = null;
        byte[] deviceID = KeyStoreHelper.getDeviceIdBytes(context);
        // The parts are joined without length prefixes, so they can only be separated by known
        // lengths.
        conCatByte = new byte[eSignHash.length + sessionKey.length + deviceID.length];
        System.arraycopy(eSignHash, 0, conCatByte, 0, eSignHash.length);
        System.arraycopy(sessionKey, 0, conCatByte, eSignHash.length, sessionKey.length);
        System.arraycopy(deviceID, 0, conCatByte, eSignHash.length + sessionKey.length, deviceID.length);

        sealedPayload = conCatByte;

        // The caller's eSignHash array is zeroed too and must not be reused; the returned array
        // keeps its own copies.
        Arrays.fill(eSignHash, (byte) 0x00);
        Arrays.fill(sessionKey, (byte) 0x00);
        Arrays.fill(deviceID, (byte) 0x00);
        return sealedPayload;
    }

}
