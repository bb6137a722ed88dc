package com.dalleria.keystore;

import app.asn1.HexCodec;

import android.content.Context;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

/**
 * This class provides several methods related to password input protection process.<br/>
 */
public class InputCryptoManager {
    protected static Context appContext = null;
    // Information related to mode data
    protected static InputMode mode = InputMode.DEFAULT;
    protected static byte[] keyMaterial = null;

    // NFilter specific information
    private static String encodedPrivateKey = null;
    private static String encryptedPayload = null;

    // Output session info
    protected byte[] sessionKey = new byte[32]; // 256 bits
    protected byte[] iv = new byte[32]; // 256 bits

    /**
     * Filter the local biometric flag from bit mask encoded input.
     * @param inputCode contains mode and flags.
     * @return true or false depending on the local biometric flag. In case there are more than one flag, gives true only when all the flags are given.
     */
    protected static boolean isBioLocal(int inputCode) {
        return (inputCode & InputMode.BIOLOCAL.getCode()) == InputMode.BIOLOCAL.getCode();
    }

    /**
     * Filter the multi-authentication flag from bit mask encoded input.
     * @param inputCode contains mode and flags.
     * @return true or false depending on the multi-authentication flag. In case there are more than one flag, gives true only when all the flags are given.
     */
    protected static boolean isMultiAuthNr(int inputCode) {
        return (inputCode & InputMode.MULTIAUTHNR.getCode()) == InputMode.MULTIAUTHNR.getCode();
    }

    /**
     * Get the mode to use the input.
     * Returns the mode used for input.
     * @return Input mode
     */
    public static InputMode getMode() {
        return mode;
    }

    /**
    * Converts the input mode to the corresponding authentication flag.
    * @param input Input mode
    * @return Authentication flag, 0 for modes without one
    */
    public static int toAuthCode(InputMode input) {
        int authFlag = 0;
        switch (input) {
            case DEFAULT:
                break;
            case MTRANSKEY:
                break;
            case RSSECUREDATA:
                break;
            case SECUREKEYPAD:
                break;
            case NFILTER:
                break;
            case BIOPIN:
                break;
            case BIOLOCAL_PIN:
            case MULTIAUTHNR_PIN:
                authFlag = 25865;
                break;
            case BIOLOCAL_FINGER:
            case MULTIAUTHNR_FINGER:
                authFlag = 25858;
                break;
            case BIOLOCAL_PATTERN:
            case MULTIAUTHNR_PATTERN:
                authFlag = 25866;
                break;
        }
        return authFlag;
    }

    /**
     * Processes the user input data using the current input mode.
     * @param keyInfoDer certificate and key information in DER form, may be null.
     * @param input input information, irrespective of input mode, can be password input data.
     * @return returns the buffer value according to the mode of encrypted input values.
     */
    protected byte[] processWithDefaults(KeyInfo keyInfoDer, byte[] input) throws KswException {
        return processInput(keyInfoDer, input, mode, 0);
    }

    /**
     * Processes the user input data based on the given mode and authentication flag.
     * For the local biometric and multi-authentication modes the current input mode is updated
     * according to the flag found in the input.
     * @param keyInfoDer certificate and key information in DER form, may be null.
     * @param input input information, regardless of input mode, can be password input data.
     * @param mode Input mode.
     * @param authFlag authentication flag used when the input does not carry one.
     * @return returns the buffer value according to the mode of encrypted input values.
     */
    @SneakyThrows
    protected byte[] processInput(KeyInfo keyInfoDer, byte[] input, InputMode mode,  int authFlag) {
        // Required Key check
        if (keyInfoDer != null) {
            if (keyInfoDer.getCertBytes() == null) {
                throw new KswException(-8041);
            }

            if (CryptoUtils.isDerKey(keyInfoDer.getCertBytes()) == false) {
                throw new KswException(-8041);
            }

            if ((keyInfoDer.getKeyBytes() != null) && CryptoUtils.isDerKey(keyInfoDer.getKeyBytes()) == false) {
                throw new KswException(-8042);
            }
        }
        byte[] inputInfo = null;

        switch (mode) {
            case DEFAULT:
                if (input == null || input.length == 0) {
                    throw new KswException(-8002);
                }
                inputInfo = new byte[input.length];
                System.arraycopy(input, 0, inputInfo, 0, inputInfo.length);
                break;
            case NFILTER:
                // NFilter
                if ((input == null || input.length == 0) || (encodedPrivateKey == null || encryptedPayload == null)) {
                    throw new KswException(-8002);
                }

                byte[] nFilterPrivateKey = CryptoUtils.decodeText(encodedPrivateKey, 3);
                if (nFilterPrivateKey == null) {
                    throw new KswException(-8903);
                }

                byte[] encK = null;
                byte[] secureData = null;
                byte[] inputs = null;
                try {
                    // RSA Decrypt
                    PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(nFilterPrivateKey);
                    KeyFactory kf = KeyFactory.getInstance("RSA");
                    PrivateKey privKey = kf.generatePrivate(spec);
                    Cipher decryptCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    decryptCipher.init(Cipher.DECRYPT_MODE, privKey);
                    secureData = CryptoUtils.decodeText(encryptedPayload, 3);
                    encK = decryptCipher.doFinal(secureData);

                    // AES Decrypt
                    Cipher aescipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    SecretKeySpec skeyspec = new SecretKeySpec(encK, "AES");
                    inputs = CryptoUtils.decodeText(new String(input), 2);
                    aescipher.init(Cipher.DECRYPT_MODE, skeyspec);
                    inputInfo = aescipher.doFinal(inputs);
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | InvalidKeySpecException e) {
                    DebugLog.logException(e);
                    throw new KswException(e);
                } finally {
                    if (secureData != null) {
                        Arrays.fill(secureData, (byte) 0);
                    }
                    if (encK != null) {
                        Arrays.fill(encK, (byte) 0);
                    }
                    if (inputs != null) {
                        Arrays.fill(inputs, (byte) 0);
                    }
                }
                break;
            case RSSECUREDATA:
                if (input == null || input.length == 0) {
                    throw new KswException(-8002);
                }
                break;
            case SECUREKEYPAD:
            case MTRANSKEY:
                // SecureKeypad
                if (input == null || input.length == 0) {
                    throw new KswException(-8002);
                }
                inputInfo = CryptoUtils.transformKeypad(keyMaterial, input, mode.getCode());
                break;
            case BIOPIN:
            case BIOPIN_MT:
            case BIOPIN_SECUREKEYPAD:
                // BioPIN
                // input check.
                if (input == null || input.length == 0) {
                    throw new KswException(-8002);
                }

                String[] parts2 = new String(input).split("\\|");

                byte[] bioPin = null;
                if (parts2[0].length() == 12) {
                    bioPin = HexCodec.fromHexString(parts2[0]);
                } else {
                    bioPin = parts2[0].getBytes();
                }

                // exception check
                if (bioPin == null) {
                    throw new KswException(-8501);
                }
                if (parts2.length > 1) {
                    inputInfo = HexCodec.fromHexString(parts2[1]);
                }

                // Decrypt for MTransKey or SecureKeypad.
                if (mode == InputMode.BIOPIN_MT || mode == InputMode.BIOPIN_SECUREKEYPAD) {
                    bioPin = CryptoUtils.transformWithKey(keyMaterial, bioPin, mode.getCode(), true);
                    if (bioPin == null) {
                        throw new KswException(-8501);
                    }
                }

                SealedTokenCipher cipher2 = new SealedTokenCipher(appContext);
                inputInfo = cipher2.sealPayload(bioPin, inputInfo, keyInfoDer, 25865);
                if (inputInfo != null) {
                    this.sessionKey = new byte[cipher2.encKey.length];
                    System.arraycopy(cipher2.encKey, 0, this.sessionKey, 0, this.sessionKey.length);
                    // Setting iv
                    System.arraycopy(cipher2.authKey, 0, this.iv, 0, this.iv.length);
                }

                break;
            case BIOLOCAL:
            case BIOLOCAL_PIN:
            case BIOLOCAL_FINGER:
            case BIOLOCAL_PATTERN:
            case BIOLOCAL_MT:
                // input check.
                if (input == null || input.length == 0) {
                    throw new KswException(-8002);
                }

                parts2 = new String(input).split("\\|");

                bioPin = new byte[0];
                if (parts2.length > 0) {
                    if (parts2[0].length() == 12) {
                        // Hex string to byte[]
                        bioPin = HexCodec.fromHexString(parts2[0]);
                        authFlag = 25865;
                    } else if (parts2[0].length() == 5){
                        authFlag = Integer.parseInt(parts2[0]);
                        DebugLog.log("kswlib", "parse 0:" + authFlag);
                    } else if (parts2[0].length() > 12) {
                        bioPin = parts2[0].getBytes();
                        authFlag = 25865;
                    } else {
                        throw new KswException(-8002);
                    }

                    if (parts2.length == 2) {
                        inputInfo = HexCodec.fromHexString(parts2[1]);
                    }
                }

                switch (authFlag) {
                    case 25858:
                        InputCryptoManager.mode = InputMode.BIOLOCAL_FINGER;
                        break;
                    case 25865:
                        InputCryptoManager.mode = InputMode.BIOLOCAL_PIN;
                        break;
                    case 25866:
                        InputCryptoManager.mode = InputMode.BIOLOCAL_PATTERN;
                        break;
                    default:
                        break;
                }

                SealedTokenCipher cipher3 = new SealedTokenCipher(appContext);
                inputInfo = cipher3.sealPayload(bioPin, inputInfo, keyInfoDer, authFlag);
                if (inputInfo != null) {
                    this.sessionKey = new byte[cipher3.encKey.length];
                    System.arraycopy(cipher3.encKey, 0, this.sessionKey, 0, this.sessionKey.length);
                    System.arraycopy(cipher3.authKey, 0, this.iv, 0, this.iv.length);
                }
                break;
            case MULTIAUTHNR:
            case MULTIAUTHNR_PIN:
            case MULTIAUTHNR_FINGER:
            case MULTIAUTHNR_PATTERN:
                // Multi-AuthNR
                if (input == null || input.length == 0) {
                    throw new KswException(-8002);
                }

                parts2 = new String(input).split("\\|");

                if (parts2.length != 2) {
                    throw new KswException(-8002);
                }

                if (parts2[0].length() == 5 || parts2[0].length() == 1){
                    authFlag = Integer.parseInt(parts2[0]);
                } else {
                    throw new KswException(-8002);
                }
                inputInfo = HexCodec.fromHexString(parts2[1]);

                switch (authFlag) {
                    case 25858:
                        InputCryptoManager.mode = InputMode.MULTIAUTHNR_FINGER;
                        break;
                    case 25865:
                        InputCryptoManager.mode = InputMode.MULTIAUTHNR_PIN;
                        break;
                    case 0:
                        // FIDO
                        InputCryptoManager.mode = InputMode.MULTIAUTHNR;
                        break;
                    case 25866:
                        InputCryptoManager.mode = InputMode.MULTIAUTHNR_PATTERN;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return inputInfo;
    }

    /**
     * Reset the input mode. Calling this will reset the mode to default.
     */
    public void resetMode() {
        mode = InputMode.DEFAULT;
    }

    /**
     * Sets the keypad key material and switches to the MTransKey mode.
     * @param keyMaterial Mtrans key secured data.
     */
    public void setKeyAndMode(byte[] keyMaterial) {
        mode = InputMode.MTRANSKEY;
        InputCryptoManager.keyMaterial = keyMaterial;
    }

    /**
     * The list of input modes.
     */
    public enum InputMode {
        /**
         * The default(password) mode: directly processes user input values.
         */
        DEFAULT(0x01),
        /**
         * MTransKey mode: processes user input values depending on MTransKey keys.
         */
        MTRANSKEY(0x02),
        /**
         * RSSecureData mode.
         */
        RSSECUREDATA(0x03),
        /**
         * SecureKeypad mode: processes user input values depending on SecureKeypad keys.
         */
        SECUREKEYPAD(0x04),
        /**
         * NFilter mode: processes user input values depending on NFilter keys.
         */
        NFILTER(0x05),
        /**
         * The BIO PIN mode.
         */
        BIOPIN(0x89),
        /**
         * The BIO PIN mode with MTransKey keys.
         */
        BIOPIN_MT(0x39),
        /**
         * The BIO PIN mode with SecureKeypad keys.
         */
        BIOPIN_SECUREKEYPAD(0x79),
        /**
         * The local biometric normal mode.
         */
        BIOLOCAL(0x10),
        /**
         * The local biometric MTransKey mode.
         */
        BIOLOCAL_MT(0x11),
        /**
         * The local biometric finger mode.
         */
        BIOLOCAL_FINGER(0x12),
        /**
         * The local biometric PIN mode.
         */
        BIOLOCAL_PIN(0x19),
        /**
         * The local biometric pattern mode.
         */
        BIOLOCAL_PATTERN(0x1A),
        /**
         * Multi-authentication normal mode (FIDO).
         */
        MULTIAUTHNR(0x40),
        /**
         * Multi-authentication finger mode.
         */
        MULTIAUTHNR_FINGER(0x42),
        /**
         * Multi-authentication PIN mode.
         */
        MULTIAUTHNR_PIN(0x49),
        /**
         * Multi-authentication pattern mode.
         */
        MULTIAUTHNR_PATTERN(0x4A);

        public int code;

        InputMode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
