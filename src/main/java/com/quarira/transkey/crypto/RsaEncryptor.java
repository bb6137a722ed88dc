/*
 * Builds the same framed keypad payload as the Bouncy Castle variant but takes KeyFactory and
 * Cipher from the default providers, and can append an RSA-encrypted signature. buildPayload
 * encrypts the keypad through rsaEncrypt and frames it with length fields, random filler and the
 * product code. encryptPayload calls buildPayload, then encrypts the signature with the same key
 * through rsaEncrypt and appends it with appendEncodedSignature. Failures in either public method
 * come back as the exception message instead of being thrown.
 */
package com.quarira.transkey.crypto;

import android.util.Base64;

import com.quarira.transkey.pbkdf.KeyStrings;
import com.quarira.transkey.sha.AltStringDecoder;
import com.quarira.transkey.util.SecureRandomSource;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaEncryptor {

    private static String rsaLabel = "TransKeyRSA";

    /**
     * Each character is a coin flip between a lowercase letter (97 to 122) and a single digit, so
     * the result has exactly length characters; zero or negative length yields an empty string.
     */
    private static String randomAlphanumeric(int length){
        SecureRandomSource random = SecureRandomSource.getInstance();
        int start = 0;
        StringBuffer buffer = new StringBuffer();
        int end = 'z' + 1;
        for (int i = 0; i < length; i++) {
            boolean isLetter = random.nextBoolean();
            if (isLetter) { // generate letter
                start = 97;
                end = 'z' + 1;
                buffer.append((char) (random.nextInt(end - start) + start));
            } else { // generate number
                buffer.append(random.nextInt(10));
            }
        }
        return buffer.toString();
    }

    /**
     * Returns the framed payload, or the exception message if key parsing or encryption fails, so
     * a caller cannot tell the two apart by type.
     */
    public static String buildPayload(String publicKey, String prodCode, byte[] keypad){
        String keypadResult;

        try {
            byte[] encryptedKeypad = rsaEncrypt(publicKey, keypad);

            String encodedKeypad = String.format(AltStringDecoder.decode(""), Base64.encodeToString(encryptedKeypad, Base64.DEFAULT))
                    .replace(KeyStrings.decode(""), "");

            // Pads the encoded keypad up to 256 characters; for a 172-character encodedKeypad that
            // is 84 filler characters, and none once it reaches 256.
            String randomLable = randomAlphanumeric(256-encodedKeypad.length());

            String nKeypadDataLength = String.valueOf(encodedKeypad.length());
            String nProdCodeDataLength = String.valueOf(prodCode.length());

            // These digit counts set how many prefixes are added, for example a length of 172 has
            // three digits and gets one prefix.
            int keypadgLen = nKeypadDataLength.length();
            int productLen = nProdCodeDataLength.length();

            // left-pad both length fields to four characters
            for (int z = 0; z < 4 - keypadgLen; z++)
                nKeypadDataLength = AltStringDecoder.decode("") + nKeypadDataLength;

            for (int z = 0; z < 4 - productLen; z++)
                nProdCodeDataLength = KeyStrings.decode("") + nProdCodeDataLength;

            // Layout: keypad length (4), encoded keypad, filler, product code length (4), product
            // code.
            keypadResult = nKeypadDataLength + encodedKeypad + randomLable + nProdCodeDataLength + prodCode;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return e.getMessage();
        }catch (InvalidKeySpecException e) {
            e.printStackTrace();
            return e.getMessage();
        }catch (NoSuchPaddingException e) {
            e.printStackTrace();
            return e.getMessage();
        }catch (InvalidKeyException e) {
            e.printStackTrace();
            return e.getMessage();
        }catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }

        // The removal covers the whole payload, including the product code and filler.
        return keypadResult.replace(AltStringDecoder.decode(""), "");
    }

    /**
     * buildPayload handles its own errors, so if keypad encryption fails its message becomes
     * keypadResult and the signature block is still appended to it.
     */
    public static String encryptPayload(String publicKey, String prodCode, byte[] keypad, byte[] signature){

        try{
            String keypadResult = buildPayload(publicKey, prodCode, keypad);
            // The signature is encrypted as a separate block with the same key, so it must fit in
            // one RSA block or doFinal throws and the message is returned.
            keypadResult = appendEncodedSignature(keypadResult, rsaEncrypt(publicKey, signature));

            return keypadResult.replace(KeyStrings.decode(""), "");

        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return e.getMessage();
        }catch (InvalidKeySpecException e) {
            e.printStackTrace();
            return e.getMessage();
        }catch (NoSuchPaddingException e) {
            e.printStackTrace();
            return e.getMessage();
        }catch (InvalidKeyException e) {
            e.printStackTrace();
            return e.getMessage();
        }catch (Exception e){
            e.printStackTrace();
            return e.getMessage();
        }

    }

    /**
     * Flag 0 is Base64.DEFAULT, which wraps output with line breaks; the result is formatted and
     * added to the end of the payload unchanged.
     */
    private static String appendEncodedSignature(String keypadResult, byte[] digestBytes) {
        String encodedDigestBytes = String.format(AltStringDecoder.decode(""), Base64.encodeToString(digestBytes, 0));
        return keypadResult+encodedDigestBytes;
    }

    /**
     * Parses the key again on every call, and a fresh Cipher is made each time, so no state is
     * kept between calls.
     */
    private static byte[] rsaEncrypt(String publicKey, byte[] digestBytes) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        KeyFactory keyFactory = KeyFactory.getInstance(AltStringDecoder.decode(""));
        byte[] publicKeyByte = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyByte));
        Cipher cipher = Cipher.getInstance(KeyStrings.decode(""));
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        return cipher.doFinal(digestBytes);
    }

}
