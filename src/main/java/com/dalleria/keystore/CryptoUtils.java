package com.dalleria.keystore;

import app.asn1.CertMessageProvider;
import app.asn1.HexCodec;
import app.asn1.MacCalculator;
import app.asn1.PemCodec;
import app.asn1.PkcsCipher;
import app.asn1.RequestThread;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import lombok.SneakyThrows;

public class CryptoUtils {
    private static CertMessageProvider provider;

    private static final byte[] emptyKey = {};
    private static final byte[] fixedKey = { };

    // Accepts the configured domain, or any host while the default domain is configured,
    // provided the platform's default verifier accepts the host name for the session
    public static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
                return false;
            }

            if (KswConfig.getDomain().equals(hostname)) {
                return true;
            }

            return KswConfig.getDomain().equals("vendor.example");
        }
    };

    // XOR routine with a repeating 16-byte key
    static byte[] xorWithKey(byte[] cbVar) {
        int temp = 0;
        byte[] xorKey = { };

        byte[] ndata = new byte[cbVar.length];
        for (int i = 0; i < cbVar.length; i++) {
            if (temp >= 16) {
                temp = 0;
            }

            ndata[i] = (byte) (cbVar[i] ^ xorKey[temp]);
            temp++;
        }

        return ndata;
    }

/**
     * Decode the text and return it as a byte array.
     * @param encoded The encoded text.
     * @param format 1 or 2 for hex, 3 for Base64, 4 for PEM.
     * @return Byte array value of the decoded text, or null when the text is null.
     * @throws KswException (-8907) for an unsupported format.
 */
public static byte[] decodeText(String encoded, int format) throws KswException {
        byte[] key = null;

        if (encoded != null) {
            switch (format) {
                case 3:
                    key = Base64.decode(encoded, Base64.DEFAULT);
                    break;
                case 4:
                    key = PemCodec.pemDecode(encoded);
                    break;
                case 1:
                case 2:
                    key = HexCodec.fromHexString(encoded);
                    break;
                default:
                    throw new KswException(-8907);
            }
        }

        return key;
    }

    /**
     * Encode a byte array as text.
     * @param key Private key or Certificate value
     * @param format 1 or 2 for hex, 3 for Base64, 4 for PEM.
     * @return Encoded string, or null when the key is null.
     */
@SneakyThrows
public static String encodeText(byte[] key, int format) {
            String keyStr = null;

            if (key != null) {
                switch (format) {
                    case 3:
                        keyStr = new String(Base64.encode(key, Base64.NO_WRAP));
                        break;
                    case 4:
                        keyStr = PemCodec.pemEncode("CERTIFICATE", key);
                        break;
                    case 1:
                        keyStr = HexCodec.toHexLower(key);
                        break;
                    case 2:
                        keyStr = HexCodec.toHexUpper(key);
                        break;
                    default:
                        throw new KswException(-8907);
                }
            }

            return keyStr;
        }

    /*
     * Returns true when the path is not null and denotes an existing regular file.
     */
    public static boolean fileExists(String path) {
        if(path == null)
            return false;

        File file = new File(path);
        boolean exists = file.isFile();

        return exists;
    }

    /**
     * Converts a digit value of a certain radix to its lowercase character.
     * @param   digit   the digit value.
     * @param   radix   the radix, from 2 to 36.
     * @return  the character, or the null character (U+0000) when the digit or radix is invalid.
     */
    public static char toDigitChar(int digit, int radix)
    {
        if ( (digit >= radix) || (digit < 0) )
        {
            return (char) 0;
        }

        if ( (radix < Character.MIN_RADIX) || (radix > Character.MAX_RADIX) )
        {
            return (char) 0;
        }

        char result = 0;

        if (digit < 10)
        {
            result = (char) (digit + 48);
        }
        else
        {
            result = (char) (digit + 87);
        }

        return result;
    }

    public static byte[] randomBytes(int size) throws KswException {
        RequestThread rn = new RequestThread();
        return rn.generate(size);
    }

public static byte[] transformKeypad(byte[] key, byte[] input, int mode) throws KswException {
    return transformWithKey(key, input, mode, false);
}

public static byte[] transformWithKey(byte[] key, byte[] input, int mode, boolean isFixKey) throws KswException {

        if (key == null || key.length == 0) {
            throw new KswException(-8922);
        }

        if (input == null || input.length == 0) {
            throw new KswException(-8002);
        }

        byte[] res = null;
        byte[] mterial = null;
        byte[] keyValue = null;
        try {
            if (mode == InputCryptoManager.InputMode.SECUREKEYPAD.getCode() || mode == InputCryptoManager.InputMode.BIOPIN_SECUREKEYPAD.getCode()) {
                mterial = Arrays.copyOf(fixedKey, fixedKey.length);
            } else {
                mterial = xorWithKey(emptyKey);
            }

            if (isFixKey) {
                keyValue = new byte[key.length];
                System.arraycopy(key, 0, keyValue, 0, key.length);
            } else {
                // Key Obfuscation
                keyValue = deriveKey(key, mode);
            }

            MacCalculator mac = new MacCalculator();
            try {
                byte[] plainRes = null;
                int iLen = 0;

                if (mode == InputCryptoManager.InputMode.SECUREKEYPAD.getCode() || mode == InputCryptoManager.InputMode.BIOPIN_SECUREKEYPAD.getCode()) {
                    plainRes = mac.decrypt(input, mterial, keyValue);
                    iLen = plainRes.length;
                } else {
                    plainRes = mac.encrypt(input, mterial, keyValue);
                    for (int i =0; i < plainRes.length; i++) {
                        if (plainRes[i] == 0) {
                            break;
                        }

                        iLen++;
                    }
                }
                res = new byte[iLen];
                System.arraycopy(plainRes, 0, res, 0, iLen);

                // cleaning
                Arrays.fill(plainRes, (byte)0);
                plainRes = null;
            } catch (KswException e) {
                DebugLog.logException(e);
                throw new KswException(-8923);
            }
        } finally {
            Arrays.fill(mterial, (byte)0);
            mterial = null;

            if (keyValue != null) {
                Arrays.fill(keyValue, (byte)0);
                keyValue = null;
            }
        }

        return res;
    }

    private static byte[] deriveKey(byte[] input, int mode) {
        byte[] salt = null;

        if (mode == InputCryptoManager.InputMode.SECUREKEYPAD.getCode() || mode == InputCryptoManager.InputMode.BIOPIN_SECUREKEYPAD.getCode()) {
            salt = new byte[]{};
        } else {
            salt = new byte[]{};
        }

        PkcsCipher pkcs5 = new PkcsCipher();
        try {
            return pkcs5.pbkdf2(input, salt, 1024, 16);
        } catch (KswException e) {
            return null;
        } finally {
            Arrays.fill(salt, (byte)0);
        }
    }

    public static CertMessageProvider getProvider() {
        if (provider == null) {
            provider = CertMessageProvider.KOREAN;
        }

        return provider;
    }

    /**
     * This obtains a unique device ID.
     * @param context The context must be passed to read the device information
     */
    public static String getDeviceId2(Context context) throws KswException {
        try {
            String deviceID = "";

            if (Build.VERSION.SDK_INT >= 29) {
                File dataDir = new File(context.getApplicationInfo().dataDir+ "");
                if(dataDir.exists()) {
                    BufferedReader br = new BufferedReader(new FileReader(dataDir));
                    deviceID = br.readLine();
                    br.close();
                } else {
                    UUID uuid = UUID.randomUUID();
                    deviceID = uuid.toString();
                    FileWriter writer = new FileWriter(dataDir);
                    writer.write(deviceID);
                    writer.close();
                }
            } else if (Build.VERSION.SDK_INT >= 26) {
                final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                deviceID = tm.getImei();
                if (deviceID == null || deviceID.length() == 0) {
                    deviceID = tm.getMeid();
                }

                File dataDir = new File(context.getApplicationInfo().dataDir+ "");
                if(!dataDir.exists()) {
                    FileWriter writer = new FileWriter(dataDir);
                    writer.write(deviceID);
                    writer.close();
                }
            } else {
                final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceID = tm.getDeviceId();
            }

            if (deviceID == null || deviceID.length() == 0) {
                deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            return deviceID;
        } catch (SecurityException e) {
            throw new KswException(-8951, e.getMessage());
        } catch (Exception e) {
            DebugLog.logException(e);
            throw new KswException(-8003);
        }
    }

    public static boolean isDerKey(byte[] cik) {
        if (cik == null) {
            return false;
        }

        // PKCS#8/#10 Detection
        byte[] pk8order = { 48, (byte)-126 };

        if (startsWithBytes(cik, new byte[] {})) {
            return true;
        }

        if (startsWithBytes(cik, pk8order)) {
            return true;
        }

        return false;
    }

    /**
     * Load a string value from local storage.
     * @param key The key to load the data.
     * @param context Context to load the data.
     * @return Data for the string key.
     */
    public static String loadStringPref(String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                key, Context.MODE_PRIVATE);
        String restoredText = prefs.getString(key, null);

        Log.e("kswlib", key + "chrome load : "  +restoredText);
        return restoredText;
    }

    /**
     * Load long type data from local storage.
     * @param key The key to load the data.
     * @param context Context to load the data.
     * @return Long data for the key.
     */
    public static long loadLongPref(String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                key, Context.MODE_PRIVATE);
        long restoredText = prefs.getLong(key, 0);

        Log.e("kswlib", key + "chrome load : "  +restoredText);
        return restoredText;
    }

    public static String resolveCertPath(String certPath) {
        // path mapping
        if (certPath.contains("/signCert.der")) {
            certPath = certPath.replace("/signCert.der", "");
        } else if (certPath.contains("/signPri.key")) {
            certPath = certPath.replace("/signPri.key", "");
        }

        String foundCertPath = null;
        File fd = new File(certPath + "/signCert.der");
        if(fd.exists() && certPath.indexOf("") > -1) {
            foundCertPath = certPath + "/signCert.der";
        } else if (certPath.indexOf("") > -1) {
            if (certPath.contains("")) {
                foundCertPath = certPath.replace("", "");
            } else {
                foundCertPath = certPath;
            }
        }

        if (foundCertPath == null) {
            foundCertPath = certPath;
        }

        return foundCertPath;
    }

    public static String resolveKeyPath(String keyPath) {
        // path mapping
        if (keyPath.contains("/signCert.der")) {
            keyPath = keyPath.replace("/signCert.der", "");
        } else if (keyPath.contains("/signPri.key")) {
            keyPath = keyPath.replace("/signPri.key", "");
        }

        File fd = new File(keyPath + "/signPri.key");
        if(fd.exists() && keyPath.indexOf("") > -1) {
            keyPath = keyPath + "/signPri.key";
        } else if (keyPath.indexOf("") > -1) {
            if (keyPath.contains("")) {
                keyPath = keyPath.replace("", "");
            }
        } else {
            keyPath = null;
        }

        return keyPath;
    }

    public static byte[] readFileBytes(String fileName) throws IOException {
        if (fileName == null || fileName.length() == 0) {
            throw new IOException("invalid path");
        }

        File file = new File(fileName);
        if (!file.exists()) {
            throw new IOException("no exist keyfile");
        }

        int iLength = (int) file.length();
        if (iLength == 0) {
            return null;
        }

        byte[] cbValue = new byte[iLength];

        FileInputStream fIs = new FileInputStream(fileName);
        fIs.read(cbValue);
        fIs.close();

        return cbValue;
    }

    public static void writeFileBytes(String keyFile, byte[] keyIn, boolean append) throws IOException {
        FileOutputStream fOs = new FileOutputStream(keyFile, append);
        fOs.write(keyIn);
        fOs.close();
    }

    /**
     * Save the long data in local storage.
     * @param key The key to save the data.
     * @param value Long data
     * @param context Context where the data will be stored.
     */
    public static void saveLongPref(String key, long value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                key, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();

        Log.e("kswlib", key + "chrome save : "  +value);
    }

    /**
     * Save the string data to local storage.
     * @param key The key to save the data.
     * @param text String data
     * @param context Context where the data will be stored.
     */
    public static void saveStringPref(String key, String text, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                key, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, text);
        editor.apply();

        Log.e("kswlib", key + "chrome save : "  +text);
    }

    public static boolean startsWithBytes(byte[] cik, byte[] basic) {
        if (cik == null) {
            return false;
        }

        if (basic.length > cik.length) {
            return false;
        }

        for (int i = 0; i < basic.length; i++) {
            if (basic[i] != cik[i]) {
                return false;
            }
        }

        return true;
    }
}
