/*
 * Wraps the Android Keystore for app-side encryption. AES-256 CBC keys and RSA key pairs are
 * created under an alias, and the encrypt and decrypt methods look keys up by that alias, creating
 * them on the first encrypt. Every crypto method reloads the "AndroidKeyStore" instance and keeps
 * keystore, generator and cipher in static fields shared by all instances. Each catches its
 * checked exceptions by printing the stack trace and returns null on failure. encryptAes lets the
 * cipher choose an IV and leaves it in the static ivSpec, and decryptAes needs that IV passed back
 * in; getDeviceIdBytes separately derives a SHA-256 digest identifying the device.
 */
package com.dalleria.keystore;

import app.asn1.Sha256Hash;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Date;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

public class KeyStoreHelper {
   Context context;
   /**
    * These statics are overwritten by every call on any instance, so all calls share one keystore
    * handle and one cipher object.
    */
   static KeyStore keyStore;
   static KeyPairGenerator keyPairGenerator;
   static KeyGenerator keyGenerator;
   static Cipher cipher;
   /**
    * Holds the IV chosen by the most recent encryptAes; a caller must read it here to decrypt that
    * ciphertext later.
    */
   static IvParameterSpec ivSpec;

   /**
    * The context is needed only by createRsaKeyPair's KeyPairGeneratorSpec builder.
    */
   KeyStoreHelper(Context context) {
      this.context = context;
   }

   /**
    * Returns the 32-byte SHA-256 digest of the device id string. A SecurityException from the
    * permission-guarded lookups becomes KswException -8951.
    */
   public static byte[] getDeviceIdBytes(Context context) throws KswException {
      try {
         String deviceInfo = CryptoUtils.getDeviceId2(context);
         if (deviceInfo == null) {
            // fall back to an id derived from the Android id and the Wi-Fi MAC address
            WifiManager wifiManager = (WifiManager)context.getSystemService("wifi");
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String macaddr = wifiInfo.getMacAddress();
            // Concatenating with "" turns a null Android id into the text "null", so hashCode
            // still has a string to work on.
            String deviceId = "" + Settings.Secure.getString(context.getContentResolver(), "android_id");
            // The UUID's high 64 bits come from the Android id's hash and the low 64 bits from the
            // MAC's hash, each an int sign-extended to long.
            deviceInfo = (new UUID((long)deviceId.hashCode(), (long)macaddr.hashCode())).toString();
         }

         // getBytes uses the platform default charset.
         return (new Sha256Hash()).digest(deviceInfo.getBytes());
      } catch (SecurityException e) {
         throw new KswException(-8951);
      }
   }

   /**
    * Generates a keystore-held AES key; purpose 3 is ENCRYPT (1) combined with DECRYPT (2).
    * Returns null if any listed exception occurs.
    */
   public SecretKey createAesKey(String alias) {
      try {
         keyStore = KeyStore.getInstance("AndroidKeyStore");
         keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
         keyStore.load(null);
         // Block mode and padding must match the "AES/CBC/PKCS7Padding" transformation used by
         // encryptAes and decryptAes, or cipher.init rejects the key.
         KeyGenParameterSpec.Builder builder = (new KeyGenParameterSpec.Builder(alias, 3)).setBlockModes(new String[]{"CBC"}).setKeySize(256).setEncryptionPaddings(new String[]{"PKCS7Padding"});
         keyGenerator.init(builder.build());
         return keyGenerator.generateKey();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      } catch (CertificateException e) {
         e.printStackTrace();
      } catch (KeyStoreException e) {
         e.printStackTrace();
      } catch (InvalidAlgorithmParameterException e) {
         e.printStackTrace();
      } catch (NoSuchProviderException e) {
         e.printStackTrace();
      }

      return null;
   }

   /**
    * Creates an RSA pair with the legacy KeyPairGeneratorSpec, whose self-signed certificate runs
    * from now to 30 years ahead, with serial number 1.
    */
   public KeyPair createRsaKeyPair(String alias) {
      Date today = new Date();
      Date yearfromNow = new Date();
      // Date.getYear counts from 1900; adding 30 to that field pushes the end date 30 calendar
      // years forward.
      yearfromNow.setYear(today.getYear() + 30);

      try {
         keyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
         KeyPairGeneratorSpec spec = (new KeyPairGeneratorSpec.Builder(this.context)).setAlias(alias).setStartDate(today).setEndDate(yearfromNow).setSubject(new X500Principal("CN=PIN_BIO, O=Android Authority")).setSerialNumber(BigInteger.ONE).build();
         keyPairGenerator.initialize(spec);
         keyPairGenerator.generateKeyPair();
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      } catch (NoSuchProviderException e) {
         e.printStackTrace();
      } catch (InvalidAlgorithmParameterException e) {
         e.printStackTrace();
      }

      return keyPairGenerator.generateKeyPair();
   }

   /**
    * Returns null when the alias has no key. The IV must be the one ivSpec held after the matching
    * encryptAes; mode 2 is DECRYPT_MODE.
    */
   public byte[] decryptAes(String alias, byte[] ivParams, byte[] targetBytes) {
      SecretKey secretKey = null;
      byte[] decryptedBytes = null;

      try {
         keyStore = KeyStore.getInstance("AndroidKeyStore");
         keyStore.load(null);
         cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
         secretKey = (SecretKey)keyStore.getKey(alias, null);
         if (secretKey == null) {
            return null;
         }

         cipher.init(2, secretKey, new IvParameterSpec(ivParams));
         decryptedBytes = cipher.doFinal(targetBytes);
      } catch (UnrecoverableKeyException e) {
         e.printStackTrace();
      } catch (KeyStoreException e) {
         e.printStackTrace();
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      } catch (InvalidKeyException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (InvalidAlgorithmParameterException e) {
         e.printStackTrace();
      } catch (NoSuchPaddingException e) {
         e.printStackTrace();
      } catch (BadPaddingException e) {
         e.printStackTrace();
      } catch (IllegalBlockSizeException e) {
         e.printStackTrace();
      } catch (CertificateException e) {
         e.printStackTrace();
      }

      return decryptedBytes;
   }

   /**
    * Returns null when the alias has no entry or no private key; decrypts with the private key in
    * RSA PKCS#1 v1.5, mode 2 being DECRYPT_MODE.
    */
   public byte[] decryptRsa(String alias, byte[] targetBytes) {
      PrivateKey secretKey = null;
      byte[] decryptedBytes = null;

      try {
         keyStore = KeyStore.getInstance("AndroidKeyStore");
         keyStore.load(null);
         KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(alias, null);
         if (entry == null) {
            return null;
         }

         secretKey = entry.getPrivateKey();
         if (secretKey == null) {
            return null;
         }

         cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
         cipher.init(2, secretKey);
         decryptedBytes = cipher.doFinal(targetBytes);
      } catch (KeyStoreException e) {
         e.printStackTrace();
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      } catch (InvalidKeyException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (UnrecoverableEntryException e) {
         e.printStackTrace();
      } catch (NoSuchPaddingException e) {
         e.printStackTrace();
      } catch (BadPaddingException e) {
         e.printStackTrace();
      } catch (IllegalBlockSizeException e) {
         e.printStackTrace();
      } catch (CertificateException e) {
         e.printStackTrace();
      }

      return decryptedBytes;
   }

   /**
    * Creates the AES key on first use of an alias, then encrypts in mode 1 (ENCRYPT_MODE).
    */
   public byte[] encryptAes(String alias, byte[] iv, byte[] targetBytes) {
      SecretKey secretKey = null;
      byte[] encryptedBytes = null;

      try {
         keyStore = KeyStore.getInstance("AndroidKeyStore");
         keyStore.load(null);
         cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
         secretKey = (SecretKey)keyStore.getKey(alias, null);
         if (secretKey == null) {
            secretKey = this.createAesKey(alias);
         }

         // Initialising without an IV lets the provider generate one, and it is read back into
         // ivSpec before doFinal.
         cipher.init(1, secretKey);
         ivSpec = (IvParameterSpec)cipher.getParameters().getParameterSpec(IvParameterSpec.class);
         encryptedBytes = cipher.doFinal(targetBytes);
      } catch (UnrecoverableKeyException e) {
         e.printStackTrace();
      } catch (KeyStoreException e) {
         e.printStackTrace();
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      } catch (InvalidKeyException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (InvalidParameterSpecException e) {
         e.printStackTrace();
      } catch (NoSuchPaddingException e) {
         e.printStackTrace();
      } catch (BadPaddingException e) {
         e.printStackTrace();
      } catch (IllegalBlockSizeException e) {
         e.printStackTrace();
      } catch (CertificateException e) {
         e.printStackTrace();
      }

      return encryptedBytes;
   }

   /**
    * Encrypts with the public key from the entry's certificate. If the alias holds no private-key
    * entry, a new RSA pair is created first.
    */
   public byte[] encryptRsa(String alias, byte[] targetBytes) {
      PublicKey secretKey = null;
      byte[] encryptedBytes = null;

      try {
         keyStore = KeyStore.getInstance("AndroidKeyStore");
         keyStore.load(null);
         KeyStore.Entry entry;
         if (keyStore.getEntry(alias, null) instanceof KeyStore.PrivateKeyEntry) {
            entry = keyStore.getEntry(alias, null);
         } else {
            this.createRsaKeyPair(alias);
            entry = keyStore.getEntry(alias, null);
         }

         secretKey = ((KeyStore.PrivateKeyEntry)entry).getCertificate().getPublicKey();
         cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
         cipher.init(1, secretKey);
         // With PKCS#1 v1.5 padding the input can be at most the key size in bytes minus 11.
         encryptedBytes = cipher.doFinal(targetBytes);
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      } catch (NoSuchPaddingException e) {
         e.printStackTrace();
      } catch (InvalidKeyException e) {
         e.printStackTrace();
      } catch (CertificateException e) {
         e.printStackTrace();
      } catch (KeyStoreException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      } catch (UnrecoverableEntryException e) {
         e.printStackTrace();
      } catch (BadPaddingException e) {
         e.printStackTrace();
      } catch (IllegalBlockSizeException e) {
         e.printStackTrace();
      }

      return encryptedBytes;
   }
}
