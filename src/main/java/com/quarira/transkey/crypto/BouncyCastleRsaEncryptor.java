/*
 * Encrypts keypad bytes with an RSA public key through the Bouncy Castle (spongycastle) provider
 * and packs the result into one string with a fixed layout. The static block installs that
 * provider when the class loads, before encryptWithBouncyCastle asks for a KeyFactory and Cipher
 * by provider name. The ciphertext is Base64-encoded and formatted, then framed by a
 * four-character length field, random filler from randomAlphanumeric, and a second four-character
 * length field followed by the product code.
 */
package com.quarira.transkey.crypto;

import android.util.Base64;

import com.quarira.transkey.AlgorithmStrings;
import com.quarira.transkey.CipherStrings;
import com.quarira.transkey.util.LogUtil;
import com.quarira.transkey.util.SecureRandomSource;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class BouncyCastleRsaEncryptor {

    private static final String providerLabel = "";

    static{
        // Position 1 is the most preferred slot, and this runs once when the class is loaded.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    /**
     * Each character is either a lowercase letter from 97 to 122 or one digit from 0 to 9, chosen
     * by a coin flip, so the result has exactly length characters; a zero or negative length
     * returns an empty string.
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
     * publicKey must be Base64 of an X.509-encoded key; any exception is caught and turned into a
     * returned string, so callers get a String on failure too.
     */
    public static String encryptWithBouncyCastle(String publicKey, String prodCode, byte[] keypad){

        try{

            KeyFactory keyFactory = KeyFactory.getInstance(AlgorithmStrings.decode(""), CipherStrings.decode(""));
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT));
            PublicKey pubKey = keyFactory.generatePublic(keySpec);
            Cipher cipher = Cipher.getInstance(AlgorithmStrings.decode(""), CipherStrings.decode(""));
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            byte[] encodedKeypad = cipher.doFinal(keypad);
            String dataResult = String.format(AlgorithmStrings.decode(""), Base64.encodeToString(encodedKeypad, Base64.DEFAULT));
            dataResult = dataResult.replace(CipherStrings.decode(""), "");

            // Filler tops the encoded part up to 256 characters, for example 56 filler characters
            // for a 200-character dataResult and none once it reaches 256.
            String randomLable = randomAlphanumeric(256-dataResult.length());

            String nKeypadDataLength = String.valueOf(dataResult.length());
            String nProdCodeDataLength = String.valueOf(prodCode.length());

            // Digit counts drive the padding below, for example a length of 200 gives "200", three
            // digits, so one prefix is added to reach four characters; five or more digits get no
            // padding.
            int keypadgLen = nKeypadDataLength.length();
            int productLen = nProdCodeDataLength.length();

            // left-pad both length fields to four characters
            for (int z = 0; z < 4 - keypadgLen; z++)
                nKeypadDataLength = AlgorithmStrings.decode("") + nKeypadDataLength;

            for (int z = 0; z < 4 - productLen; z++)
                nProdCodeDataLength = CipherStrings.decode("") + nProdCodeDataLength;

            // Layout: keypad length (4), encoded keypad, filler, product code length (4), product
            // code.
            dataResult = nKeypadDataLength + dataResult + randomLable + nProdCodeDataLength + prodCode;

            return dataResult;

        }catch (Exception e){
            e.printStackTrace();
            LogUtil.log("" , AlgorithmStrings.decode("") + e.getMessage());
            // The exception message plus a decoded suffix stands in for the payload.
            return e.getMessage() + CipherStrings.decode("");
        }

    }



}
