/*
 * Static helpers for a push client: they persist settings and identifiers in SharedPreferences,
 * derive the device id, phone number and package name, refresh the Firebase token, remember seen
 * message sequence numbers and route Intents to receivers. Typed getters and setters read the
 * KEY_IS_ENCRYPTION flag from ".USER_PUSH_CONFIG": when it is false they use that file, otherwise
 * they write ".PUSH_CONFIG_40", read it with ".PUSH_CONFIG" as fallback, and pass string keys and
 * values through SecureStorage while KEY_IS_SECURITY is on. dispatchIntent fills receiverPathMap
 * with default receiver classes, then picks sendToReceivers, sendLocalBroadcast or a system
 * broadcast by action. Receiver maps, valueCache and the STB ids are per-process static state.
 */
package app.push.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import m.client.push.library.PushHandler;
import m.client.push.library.PushManager;
import m.client.push.library.receiver.GcmActionReceiver;
import m.client.push.library.receiver.ServiceHandleReceiver;
import m.client.push.library.receiver.UpnsActionReceiver;
import app.client.push.library.service.GcmPushService;
import app.client.push.library.service.LogSender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import common.DebugLogger;
import common.Logger;
import common.PushConfig;
import common.PushInfo;

import network.NetworkChecker;

import firebase.FirebaseInit;

public class PushUtils {
    /**
     * Set through setStbId, which saveDeviceInfo calls; nothing here reads it back from storage,
     * so it starts as null in each process.
     */
    public static String stbId;
    /**
     * In-memory id that getDeviceId returns for the "stb" id type; saveDeviceInfo fills it from
     * the DEVICE_ID field, and it is null until then in each process.
     */
    public static String stbDeviceId;

    /**
     * When true, refreshFcmToken also sends token failures and exceptions to LogSender; it starts
     * false and no method here sets it.
     */
    public static boolean debugEnabled;

    /**
     * Filled by setStoredString and read by getCachedValue; with security on, both key and value
     * are held in encrypted form, so both methods must see the same KEY_IS_SECURITY setting for a
     * lookup to hit.
     */
    public static HashMap<String, String> valueCache = new HashMap<String, String>();
    /**
     * Maps a receiver path key to the one receiver instance registered for it with
     * LocalBroadcastManager; sendToReceivers checks it so that a key is registered at most once
     * per process.
     */
    private static HashMap<String, BroadcastReceiver> receiverMap = new HashMap<String, BroadcastReceiver>();
    /**
     * Maps a path key such as "fcm-action-receiver-path" to a receiver class name;
     * registerDefaultReceivers only adds missing keys, so a class put here earlier replaces the
     * default for that key.
     */
    private static HashMap<String, String> receiverPathMap = new HashMap<String, String>();
    static String upnsPrefix = ".UPNS_";
    static String gcmPrefix = ".GCM_";

    /**
     * Maps an action suffix to receiver class names set through putLocalPaths; sendLocalBroadcast
     * and sendToReceivers instantiate these classes by reflection, so each needs an accessible
     * no-argument constructor.
     */
    static HashMap<String, ArrayList<String>> localPathMap = new HashMap<String, ArrayList<String>>();
    /**
     * Maps an action suffix to the receivers sendLocalBroadcast has already registered, so later
     * sends for that action skip reflection and registration.
     */
    static HashMap<String, List<BroadcastReceiver>> localReceiverMap = new HashMap<String, List<BroadcastReceiver>>();

    /**
     * Resolves the number in order: empty for a null context, getKidsPhoneNumber in kids mode,
     * empty when USE_PHONE_NUMBER is off, then the stored PHONENUM, and only if that is empty the
     * SIM line number from TelephonyManager, which is then stored.
     */
    public static String getPhoneNumber(Context context) {

        String phnum = "";

        if (context == null) {
            return phnum;
        }

        if (isForKids(context)) {
            return getKidsPhoneNumber(context);
        }

        // Wiping the stored number means that if the flag is turned back on, the next call finds
        // PHONENUM empty and reads the line number afresh instead of returning an old one.
        if (isPhoneNumberUsed(context) == false) {
            String storageKey = "PHONENUM";
            setStringValue(storageKey, "", context.getApplicationContext());
            return "";
        }

        String storageKey = "PHONENUM";

        phnum = getConfigString(storageKey, context.getApplicationContext());

        // An empty line number is stored as well, so while the SIM reports nothing every call
        // repeats the TelephonyManager lookup.
        if (TextUtils.isEmpty(phnum)) {


            // Any failure here, such as a SecurityException when phone-state permission is
            // missing, returns an empty string without storing anything.
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                if (tm.getLine1Number() != null)
                    phnum = tm.getLine1Number();

                setStringValue(storageKey, phnum, context.getApplicationContext());
            } catch (Exception e) {
                return "";
            }

        }

        return phnum;
    }

    /**
     * Writes to ".USER_PUSH_CONFIG" whatever KEY_IS_ENCRYPTION says; commit writes synchronously,
     * so a read right after sees the value. A null context throws inside the try and is only
     * logged.
     */
    public static void putUserConfigString(String key, String value, Context context) {

        try {
            SharedPreferences sp = context.getApplicationContext().
                    getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();

            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            Logger.exception(e);
        }

    }

    /**
     * Returns an empty string; getPhoneNumber hands this value back unchanged in kids mode.
     */
    public static String getKidsPhoneNumber(Context context) {
        String phnum = "";



        return phnum;
    }

    //Keep data in the in-memory cache
    public static void setStoredString(final Context context, String key, String value) {
        if (context == null) {
            return;
        }

        // Encrypting both key and value keeps the cache in the same form setStringValue writes to
        // preferences, and getCachedValue encrypts its lookup key the same way before searching.
        if (isSecurityEnabled(context)) {
            SecureStorage csf = SecureStorage.getInstance(context);
            try {
                key = csf.encrypt(key);
                value = csf.encrypt(value);

            } catch (Exception e) {
                DebugLogger.log("setStringToStorage", "setStringToStorage packge: " + "" + " - key: " + key + " - value: " + value);
            }
        }

        // valueCache is public and can be set to null from outside, so it is recreated before use.
        if (valueCache == null) {
            valueCache = new HashMap<String, String>();
        }

        //저장
        valueCache.put(key, value);

    }

    /**
     * Returns the in-memory id, null if neither setStbDeviceId nor saveDeviceInfo ran in this
     * process; the log line is written on every call.
     */
    public static String getStbDeviceId() {
        DebugLogger.log("mStbDeviceId", "getStbDeviceId: " + stbDeviceId);

        return stbDeviceId;
    }

    public static void showTokenAcquireFailure(final Context context) {
        if (context == null) {
            return;
        }

        // KEY_IS_TOKEN_ACQUIRE_INFO defaults to false, so no toast appears unless that flag was
        // stored as true; refreshFcmToken calls this from its background thread on failure.
        boolean flag = PushUtils.getBooleanValue("KEY_IS_TOKEN_ACQUIRE_INFO", context, false);
        if (flag == false) return;

        try {

            // The toast is posted to the main looper, so the calling thread returns at once.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(context, "Failed to acquire fcm token",
                            Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Returns an empty string rather than null when nothing is stored. PHONENUM reads as empty
     * while USE_PHONE_NUMBER is off, even if a number is still stored, and any exception also
     * yields an empty string.
     */
    public static String getConfigString(String key, Context context) {
        String value = "";

        try {
            if (!TextUtils.isEmpty(key)) {
                if (key.equals("PHONENUM") && isPhoneNumberUsed(context) == false) {
                    return "";
                }
            }

            value = getStoredString(key, context, value);
        } catch (Exception e) {
            Logger.exception(e);
        }

        return value;
    }

    /**
     * Reads a string with def as fallback. With KEY_IS_ENCRYPTION off it reads
     * ".USER_PUSH_CONFIG"; otherwise ".PUSH_CONFIG_40" is checked first and ".PUSH_CONFIG" second,
     * and with KEY_IS_SECURITY on the key is encrypted before the lookup and the found value
     * decrypted.
     */
    public static String getStoredString(String key, Context context, String def) {
        if (context == null) {
            return def;
        }
        Boolean isPart = getUserConfigBoolean("KEY_IS_ENCRYPTION", context, true);

        //Get from shared preference
        if (!isPart) {
            return getUserConfigString(key, context, def);

        }

        //Get from file
        try {
            SharedPreferences prefs;
            SharedPreferences prefs2;
            prefs = context.getApplicationContext().
                    getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
            prefs2 = getDefaultPrefs(context);

            // With security off both preference files are read by the plain key; ".PUSH_CONFIG_40"
            // wins whenever it holds the key, even if ".PUSH_CONFIG" has a different value.
            if (!isSecurityEnabled(context)) {

                return prefs.contains(key) ? prefs.getString(key, def) : prefs2.getString(key, def);

            }
            // The lookup only finds values written by setStringValue when encrypt returns the same
            // text for the same key on each call. When neither file holds the encrypted key, def
            // itself is passed to decrypt.
            try {
                SecureStorage csf = SecureStorage.getInstance(context);
                String tempKey = csf.encrypt(key);

                String tempDef = csf.decrypt(prefs.contains(tempKey) ? prefs.getString(tempKey, def) : prefs2.getString(tempKey, def));

                return tempDef;

            } catch (Exception e) {
                DebugLogger.log("getStringFromStorage", "getStringFromStorage packge: " + context.getPackageName() + " - key: " + key + " - value: " + def);
            }

            // Reached only when encryption or decryption throws: the plain key is read instead,
            // which is where values stored with security off or before migrateEncryptedStorage ran
            // are kept.
            return prefs.contains(key) ? prefs.getString(key, def) : prefs2.getString(key, def);


        } catch (Exception e) {
            // A non-string value under the key makes getString throw ClassCastException, which
            // lands here and returns def.
            Logger.exception(e);
        }

        return def;
    }

    /**
     * Returns an empty string when the key is absent or its value cannot be read as a string.
     */
    public static String getJsonString(JSONObject jobj, String key) {
        return getJsonStringOrDefault(jobj, key, "");
    }

    /**
     * Unlike optJsonString, a null jobj throws NullPointerException out of this method, since only
     * JSONException is caught.
     */
    public static String getJsonStringOrDefault(JSONObject jobj, String key, String def) {
        try {
            String ret = def;
            if (jobj.has(key)) {
                ret = jobj.getString(key);
            } else {
                ret = def;
            }

            return ret;
        } catch (JSONException e) {
            e.printStackTrace();
            return def;
        }
    }

    /**
     * A null context counts as phone numbers allowed; otherwise USE_PHONE_NUMBER is read through
     * getBooleanValue with true as default, so the number is used until setUsePhoneNumber stores
     * false.
     */
    public static boolean isPhoneNumberUsed(Context context) {

        if (context == null)
            return true;

        String storageKey = "USE_PHONE_NUMBER";

        return getBooleanValue(storageKey, context, true);
    }

    /**
     * Reads ".USER_PUSH_CONFIG" whatever KEY_IS_ENCRYPTION says, which is why the store-selecting
     * methods use it to read that flag itself. A null context or a non-boolean value under the key
     * returns defaultValue.
     */
    public static boolean getUserConfigBoolean(String key, Context context,
                                               boolean defaultValue) {

        boolean defaVal = defaultValue;

        try {

            SharedPreferences sp = context.getApplicationContext()
                    .getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);

            return sp.getBoolean(key, defaVal);

        } catch (Exception e) {
            Logger.exception(e);
        }

        return defaVal;


    }

    /**
     * Integer counterpart of getUserConfigBoolean; a value of another type under the key, such as
     * a long, throws ClassCastException and returns defaultValue.
     */
    public static int getUserConfigInt(String key, Context context,
                                       int defaultValue) {

        int defaVal = defaultValue;

        try {

            SharedPreferences sp = context.getApplicationContext()
                    .getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);

            return sp.getInt(key, defaVal);

        } catch (Exception e) {
            Logger.exception(e);
        }

        return defaVal;


    }

    /**
     * Long counterpart of getUserConfigBoolean; an int written with setUserConfigInt is not
     * widened and returns defaultValue.
     */
    public static long getUserConfigLong(String key, Context context,
                                         long defaultValue) {

        long defaVal = defaultValue;

        try {

            SharedPreferences sp = context.getApplicationContext()
                    .getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);

            return sp.getLong(key, defaVal);

        } catch (Exception e) {
            Logger.exception(e);
        }

        return defaVal;


    }

    /**
     * String counterpart of getUserConfigBoolean; getStoredString delegates here when
     * KEY_IS_ENCRYPTION is off.
     */
    public static String getUserConfigString(String key, Context context, String defaultValue) {
        String preferenceData = defaultValue;

        try {

            SharedPreferences sp = context.getApplicationContext()
                    .getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);

            preferenceData = sp.getString(key, defaultValue);


        } catch (Exception e) {
            Logger.exception(e);
        }

        return preferenceData;
    }

    /**
     * Reads back what setStoredString put in valueCache. A null context returns an empty string
     * rather than def, and with security on any encrypt or decrypt failure returns def.
     */
    public static String getCachedValue(Context context, String key, String def) {
        if (context == null) {
            return "";
        }
        if (isSecurityEnabled(context)) {
            SecureStorage csf = SecureStorage.getInstance(context);
            try {
                String storageKey = csf.encrypt(key);
                if (PushUtils.valueCache != null && PushUtils.valueCache.containsKey(storageKey)) {
                    String value = PushUtils.valueCache.get(storageKey);
                    return csf.decrypt(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return def;
        } else {
            // With security off, keys and values are looked up as given, so an entry cached while
            // security was on is not found here.
            if (PushUtils.valueCache != null && PushUtils.valueCache.containsKey(key)) {
                return PushUtils.valueCache.get(key);
            }
            return def;
        }
    }

    /**
     * Parses the first three characters of the release string as a float, for example "4.4.2"
     * gives 4.4. Shorter releases such as "9" or "10" parse whole, as does a value such as
     * "10.0" (length 4), which gives 10.0. Non-numeric text
     * throws NumberFormatException, which is not caught.
     */
    public static boolean isAndroid31OrLater() {
        String version = Build.VERSION.RELEASE;
        // For example "13.1.2" has length 6; its first three characters "13." parse as 13.0 and
        // the result is true, while "2.3.3" gives 2.3 and false.
        if (version != null && version.length() >= 5) {
            float androidVersion = Float.parseFloat(version.substring(0, 3));
            if (androidVersion >= 3.1f)
                return true;
        } else if (version != null && version.length() >= 1) {
            float androidVersion = Float.parseFloat(version.substring(0, version.length()));
            if (androidVersion >= 3.1f)
                return true;
        }
        return false;
    }

    /**
     * Fills receiverPathMap with default receiver class names: three keys when isSupportGcm is
     * false, only the FCM action key when it is true. dispatchIntent calls this on every send, and
     * the existing-key checks make repeated calls add only keys still missing.
     */
    private static void registerDefaultReceivers(Context context, boolean isSupportGcm) {
        if (context == null) {
            return;
        }

        if (!isSupportGcm) {
            String[] pathF = {"service-handler-path", "fcm-action-receiver-path", "upns-action-receiver-path"};
            String[] pathFClass = {ServiceHandleReceiver.class.getCanonicalName(),
                    GcmActionReceiver.class.getCanonicalName(),
                    UpnsActionReceiver.class.getCanonicalName()
            };

            for (int i = 0; i < pathF.length; ++i) {
                String key = pathF[i];
                //기등록 체크

                if (!getReceiverPathMap().containsKey(key)) {
                    getReceiverPathMap().put(key, pathFClass[i]);
                    Logger.verbose(pathFClass[i]);
                }

            }
        } else {
            String[] pathF = {"fcm-action-receiver-path"};
            String[] pathFClass = {GcmActionReceiver.class.getCanonicalName()};

            for (int i = 0; i < pathF.length; ++i) {
                String key = pathF[i];
                //기등록 체크
                if (!getReceiverPathMap().containsKey(key)) {
                    getReceiverPathMap().put(key, pathFClass[i]);
                    Logger.verbose(pathFClass[i]);
                }


            }
        }
    }

    /**
     * Checks that CUID and the needed push ids are stored: both UPNS_PSID and GCM_PSID when the
     * service type is "ALL", GCM_PSID when currentPushServiceProcess is "GCM", and UPNS_PSID for
     * any other process name. With type "ALL", a stored CUID and GCM_PSID but an empty UPNS_PSID
     * gives false.
     */
    public static boolean isPushRegistered(Context context, String currentPushServiceProcess) {
        if (context == null) {
            return false;
        }
        String cuid = PushUtils.getStoredString("CUID", context, "");
        String psidUpns = PushUtils.getStoredString("UPNS_PSID", context, "");
        String psidGcm = PushUtils.getStoredString("GCM_PSID", context, "");

        PushConfig pushConfig = PushHandler.getInstance().getConfig(context);

        if (pushConfig.getServiceType().equals("ALL")) {
            if (cuid.equals("") || psidUpns.equals("") || psidGcm.equals("")) {
                return false;
            }
        } else if (currentPushServiceProcess.equals("GCM")) {
            if (cuid.equals("") || psidGcm.equals("")) {
                return false;
            }
        } else {
            if (cuid.equals("") || psidUpns.equals("")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stored as a string; empty gives false, and the value is trimmed and lower-cased first, so "
     * TRUE " counts as true while anything other than "true" counts as false.
     */
    public static boolean isForKids(Context context) {

        String useforkidsString = PushUtils.getStoredString("KEY_IS_FOR_KIDS", context, "false");

        if (TextUtils.isEmpty(useforkidsString)) {
            return false;
        }

        return Boolean.parseBoolean(useforkidsString.toLowerCase().trim());
    }

    // Dummy doze messages and messages carrying appid and seqno come from the push server itself
    public static boolean isServicePushMessage(RemoteMessage message) {
        // Only the "message" entry of the data payload is checked, and a null message throws
        // before the try. The tests are plain substring matches, so any text holding both "appid"
        // and "seqno" anywhere counts.
        Map<String, String> data = message.getData();
        String str = data.get("message");
        try {
            if (!TextUtils.isEmpty(str)) {
                if (str.contains("DOZ_DUMMY") || (str.contains("appid") && str.contains("seqno"))) {
                    Logger.info("morpheus push : true");
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * period is in hours and elapsed hours are truncated: with period 24, a savedTime 23 h 59 min
     * ago gives 23 and false, while 25 h ago gives true. A savedTime of 0 counts as expired; a
     * savedTime in the future gives a negative count and false.
     */
    public static boolean isExpired(int period, long savedTime) {
        boolean isExpierd = false;

        long passedTime = System.currentTimeMillis() - savedTime;

        int passedHours = (int) (passedTime / (60 * 60 * 1000));

        if (passedHours >= period) {
            isExpierd = true;
        }

        return isExpierd;
    }

    /**
     * Reads the flag setRefreshTokenRegistered stores; false until it has been stored as true.
     */
    public static boolean isTokenRefreshRegistered(Context context) {
        return getBooleanValue("KEY_REFRESH_TOKEN_REGIST", context, false);
    }

    /**
     * Looks up seqno among the {"id", "time"} objects saveFcmSeqno writes. An empty seqno or "0"
     * is never reported as seen, non-object entries are skipped, and unparsable storage is logged
     * and reported as not seen. Entry age is not checked here; expired ids are dropped only when
     * saveFcmSeqno rewrites the list.
     */
    public static boolean isFcmSeqnoReceived(Context context, String seqno) {
        if (context == null) {
            return false;
        }

        boolean isReceived = false;

        if (TextUtils.isEmpty(seqno) || seqno.equals("0")) {
            return isReceived;
        }

        String rawJsonArray = getStoredString("KEY_FCM_SEQNOS", context, "");
        try {
            if (TextUtils.isEmpty(rawJsonArray)) {
                return isReceived;
            }

            JSONArray jr = new JSONArray(rawJsonArray);

            for (int i = 0; i < jr.length(); ++i) {
                JSONObject item = jr.optJSONObject(i);

                if (item == null) continue;
                String id = item.optString("id");
                if (seqno.equals(id)) {
                    isReceived = true;
                    break;
                }
            }

        } catch (Exception e) {
            Logger.exception(e);
        }

        return isReceived;
    }

    /**
     * Matches whole comma-separated elements of the list saveUpnsSeqno writes, so "12" is not
     * found in "112,7". An empty seqno or "0" is never reported as seen.
     */
    public static boolean isUpnsSeqnoReceived(Context context, String seqno) {
        if (context == null) {
            return false;
        }

        boolean isReceived = false;

        if (TextUtils.isEmpty(seqno) || seqno.equals("0")) {
            return isReceived;
        }

        String seqnos = getStoredString("KEY_UPNS_SEQNOS", context, "");
        try {
            if (!TextUtils.isEmpty(seqnos)) {
                String[] array = seqnos.split(",");
                ArrayList<String> list = new ArrayList<String>(Arrays.asList(array));

                return list.contains(seqno);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return false;
    }

    /**
     * KEY_IS_SECURITY defaults to true; it is read through getBooleanValue, so where the flag
     * itself lives depends on KEY_IS_ENCRYPTION.
     */
    private static boolean isSecurityEnabled(Context context) {
        return PushUtils.getBooleanValue("KEY_IS_SECURITY", context, true);
    }

    /**
     * True only for server versions strictly above 4.0: "4.1" and "5" give true, "4.0" gives
     * false, and "4.0EE" is mapped to "4.0" and also gives false. A null or non-numeric version
     * throws inside the try and gives false.
     */
    public static boolean isServiceVersionAbove4(Context context) {
        boolean asInt = false;
        try {

            if (context == null) {
                return asInt;
            }

            String version = PushHandler.getInstance().getConfig(context).getServerVersion();

            String PIC4 = "4.0";

            String PIC4EE = "4.0EE";

            if (PIC4EE.equals(version)) {
                version = PIC4;
            }

            double versionAsDouble = Double.parseDouble(version);

            if (versionAsDouble > 4.0) {
                asInt = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return asInt;
    }

    /**
     * Looks only at running services of this app's own package; a null context or a failure from
     * ActivityManager is logged and gives false.
     */
    public static boolean isPushServiceRunning(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first 100 running services are examined. The class name is matched by its
            // simple name UPNSService, in whatever package it is declared.
            List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(100);
            for (int i = 0; i < list.size(); i++) {
                ActivityManager.RunningServiceInfo info = list.get(i);
                if (info.service.getPackageName().equals(context.getPackageName())) {
                    if (info.service.getClassName().equals("UPNSService") || info.service.getClassName().endsWith(".UPNSService")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return false;
    }

    /**
     * Both "UPNS" and "UPNC" count as the UPNS type; a null argument throws NullPointerException.
     */
    public static boolean isUpnsType(String pushServiceProcess) {
        if (pushServiceProcess.equals("UPNS") || pushServiceProcess.equals("UPNC")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false only when NetworkChecker reports no connection; in that case an
     * ACTION_COMPLETED Intent with RESULT_CODE "600" and BUNDLE ".NETWORK_CHECK" goes out through
     * dispatchIntent first. An exception from the checker itself is logged and the method returns
     * true.
     */
    public static boolean checkNetwork(Context context) {
        try {
            boolean connected = new NetworkChecker(context).isConnected(context);
            if (!connected) {

                DebugLogger.log("checkNetwork", "Network Error: Not connected.");

                JSONObject json = new JSONObject();
                try {
                    json.put("RESULT_CODE", "600");
                    json.put("RESULT_MSG", "\"Network Error : Not Connected\"");

                    Intent intentMsg = new Intent(context.getPackageName()
                            + ".ACTION_COMPLETED");
                    intentMsg.putExtra("BUNDLE",
                            ".NETWORK_CHECK");
                    intentMsg.putExtra("RESULT", json.toString());
                    intentMsg.putExtra("API_TYPE", PushHandler.getInstance().getConfig(context).getApiType());
                    PushUtils.dispatchIntent(context, intentMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        return true;
    }

    /**
     * Runs on the thread pool because getGcmToken blocks on Firebase calls that must not run on
     * the main thread. It returns without registering when CUID is empty, the token is empty, the
     * token equals the stored GCM_PSID or no GCM_PSID is stored; otherwise it stores the new token
     * and registers it again.
     */
    public static void refreshFcmToken(final Context context) {
        if (context == null) {
            return;
        }
        final AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                String gcmToken = "";
                PushConfig pushConfig = null;
                try {

                    Log.d("Push Utils", "new Token");


                    // PushHandler is initialised before any later step reads its configuration.
                    PushHandler.getInstance().init(context);

                    String strCuid = PushUtils.getConfigString("CUID", context);

                    // Without a stored CUID the method returns before contacting Firebase, so no
                    // token is fetched or stored.
                    if (TextUtils.isEmpty(strCuid)) {
                        Logger.warn("CUID IS NULL");
                        return null;
                    }

                    FirebaseInit.initialize(context);
                    gcmToken = PushUtils.getGcmToken(context, null);


                    if (TextUtils.isEmpty(gcmToken)) {
                        if (PushUtils.debugEnabled) {
                            LogSender ls = LogSender.getInstance(context);
                            String gcmTokenLog = Logger.format("gcm token is null");
                            ls.log(gcmTokenLog);
                        }

                        Logger.debug("Refreshed token: " + gcmToken);
                        return null;
                    }

                    Logger.debug("Refreshed token");

                    // An unchanged token needs no new registration, so the stored GCM_PSID is
                    // compared first.
                    String beforeToken = PushUtils.getStoredString("GCM_PSID", context, "");
                    if (!TextUtils.isEmpty(beforeToken)) {
                        if (beforeToken.equals(gcmToken)) {
                            Logger.warn("TOKEN IS SAME");
                            return null;
                        }
                    }

                    pushConfig = PushHandler.getInstance().getConfig(context);

                    if (pushConfig == null) {
                        return null;
                    }

                    if (TextUtils.isEmpty(gcmToken)) {
                        if (PushUtils.debugEnabled) {
                            LogSender ls = LogSender.getInstance(context);
                            String gcmTokenLog = Logger.format("gcm goken is null");
                            ls.log(gcmTokenLog);
                        }
                    } else {
                        // A refresh only replaces an existing registration: when no GCM_PSID is
                        // stored yet, the method returns without storing the token.
                        if (TextUtils.isEmpty(PushUtils.getConfigString("GCM_PSID", context))) {

                            String oldPsid = PushUtils.getConfigString("GCM_PSID", context);

                            Logger.info("old psid : " + oldPsid);
                            return null;
                        }
                    }

                    // The token is stored before registering, so it stays stored even if the
                    // registration below throws.
                    PushUtils.setStringValue("GCM_PSID", gcmToken, context);

                    PushInfo pushInfo = new PushInfo();
                    String cuid = PushUtils.getStoredString("CUID", context, "GUEST");
                    String cname = PushUtils.getStoredString("CNAME", context, "GUEST");
                    pushInfo.setCuid(cuid);
                    pushInfo.setCname(cname);

                    // Under service type "ALL" with user type "device", the token is registered
                    // for GUEST rather than the stored user.
                    if (PushHandler.getInstance().getConfig(context).getServiceType().equals("ALL") && pushConfig.getUserType().trim().equals("device")) {
                        pushInfo.setCuid("GUEST");
                        pushInfo.setCname("GUEST");
                    }
                    pushInfo.setPackageName(PushUtils.getAppPackageName(context));
                    pushInfo.setDeviceId(PushUtils.getDeviceId(context));
                    pushInfo.setPhoneNumber(PushUtils.getPhoneNumber(context));

                    pushInfo.setPushType("GCM");
                    pushInfo.setPsid(gcmToken);

                    // Service type "MULTI" registers again through PushHandler with the stored
                    // CUID and CNAME; other types hand pushInfo to a GcmPushService whose result
                    // callback broadcasts ACTION_COMPLETED, tagged ".REG_PUSHSERVICE" in single
                    // mode and ".REG_SERVICE_AND_USER" otherwise.
                    if (PushHandler.getInstance().getConfig(context).getServiceType().equals("MULTI")) {
                        cuid = PushUtils.getStoredString("CUID", context, "GUEST");
                        cname = PushUtils.getStoredString("CNAME", context, "GUEST");
                        PushHandler.getInstance().register(context, cuid, cname);
                    } else {
                        if (PushHandler.pushMode == PushHandler.modeSingle) {

                            new GcmPushService() {
                                @Override
                                public void onRegistrationResult(Map<String, String> resultInfo) {

                                    DebugLogger.log("GCMInstanceIDListenerService", "[GCMInstanceIDListenerService] task Completed! taskNo : " + resultInfo.toString());

                                    Intent intentMsg = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                                    intentMsg.putExtra("API_TYPE", "GCM");
                                    intentMsg.putExtra("BUNDLE",
                                            ".REG_PUSHSERVICE");
                                    intentMsg.putExtra("RESULT", resultInfo.toString());
                                    PushUtils.dispatchIntent(context, intentMsg);

                                }
                            }.onServiceUnregistered(context, pushInfo);
                        } else {
                            new GcmPushService() {
                                @Override
                                public void onRegistrationResult(Map<String, String> resultInfo) {

                                    Logger.info("GCMInstanceIDListenerService" + "[GCMInstanceIDListenerService] task Completed! taskNo : " + resultInfo.toString());


                                    Intent intentMsg = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                                    intentMsg.putExtra("API_TYPE", "GCM");
                                    intentMsg.putExtra("BUNDLE",
                                            ".REG_SERVICE_AND_USER");
                                    intentMsg.putExtra("RESULT", resultInfo.toString());
                                    PushUtils.dispatchIntent(context, intentMsg);

                                }

                            }.onUserRegistered(context, pushInfo);
                        }
                    }
                } catch (Exception e) {
                    // Any failure is printed, sent to LogSender when debugEnabled is set, and
                    // shown as a toast when KEY_IS_TOKEN_ACQUIRE_INFO is on.
                    e.printStackTrace();

                    if (PushUtils.debugEnabled) {
                        LogSender ls = LogSender.getInstance(context);
                        String stringFormat = Logger.exception(e);
                        ls.log(stringFormat);
                    }

                    PushUtils.showTokenAcquireFailure(context);
                }

                return null;
            }
        };

        // The three null parameters are ignored by doInBackground; every path returns null, so the
        // task result carries nothing.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    /**
     * Turns JSON whose nested objects were stored as escaped strings back into nested JSON. The \n
     * and \r escapes are swapped for marker text, every other backslash is removed, quotes around
     * embedded objects are dropped, and the markers are restored. For example {"a":"{\"b\":1}"}
     * becomes {"a":{"b":1}}. Other escapes such as \t lose their backslash and leave the bare
     * letter.
     */
    public static String fixJsonEscapes(String json) {

        String mark1 = "^$n^!";
        String mark2 = "^$r^!";

        json = json.replace("\\n", mark1);
        json = json.replace("\\r", mark2);
        json = json.replace("\\", "");
        json = json.replace("\"{", "{");
        json = json.replace("}\",", "},");
        json = json.replace("}\"", "}");
        json = json.replace(mark1, "\\n");
        json = json.replace(mark2, "\\r");
        return json;
    }

    /**
     * Replaces the receiver list for an action suffix and returns the list it replaced, or null.
     */
    public static List<BroadcastReceiver> putLocalReceivers(String key, List<BroadcastReceiver> value) {
        return localReceiverMap.put(key, value);
    }

    /**
     * Builds a UUID whose high 64 bits are the ANDROID_ID hash and whose low 64 bits combine the
     * hashes of the IMEI and SIM serial. When the telephony calls throw, for example without
     * phone-state permission, it falls back to a name-based UUID of ANDROID_ID, the same value
     * getAndroidIdUuid returns.
     */
    public static String createMobileDeviceUuid(Context context) {

        if (context == null) {
            return "";
        }

        String uuidStr = "";

        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Concatenation turns a null IMEI or serial into the text "null", so the hash is taken
            // of that text rather than throwing.
            String tmDevice = "" + tm.getDeviceId();
            String tmSerial = "" + tm.getSimSerialNumber();

            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            uuidStr = deviceUuid.toString();
        } catch (final Exception e) {
            try {
                byte[] androidByte = androidId.getBytes("utf8");
                uuidStr = UUID.nameUUIDFromBytes(androidByte).toString();
            } catch (UnsupportedEncodingException e1) {
                uuidStr = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                e1.printStackTrace();
            }

        }
        Logger.info("createMobileDeviceUUID: " + uuidStr);
        return uuidStr;
    }

    /**
     * Replaces the class names for an action suffix; receivers already registered for it in
     * localReceiverMap are kept, so sendLocalBroadcast uses a new list only for actions that have
     * no registered receivers yet.
     */
    public static void putLocalPaths(String key, ArrayList<String> paths) {
        localPathMap.put(key, paths);
    }

    /**
     * Returns a name-based UUID of the ANDROID_ID bytes, so the same ANDROID_ID always gives the
     * same id; getDeviceId uses it on Android P and later.
     */
    public static String getAndroidIdUuid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        try {
            byte[] androidByte = androidId.getBytes("utf8");
            androidId = UUID.nameUUIDFromBytes(androidByte).toString();
        } catch (UnsupportedEncodingException e1) {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            e1.printStackTrace();
        }

        return androidId;
    }

    /**
     * action is a suffix: the registered filter uses the package name plus action. On the first
     * send for an action each class from getLocalPaths is instantiated and registered; later sends
     * reuse localReceiverMap. Returns true only when the Intent went out through
     * LocalBroadcastManager.
     */
    public static boolean sendLocalBroadcast(Context context, String action, Intent intent) {
        if (context == null) {
            return false;
        }

        try {

            PushHandler.getInstance().getConfig(context);

            List<String> localPath = getLocalPaths(action);

            List<BroadcastReceiver> receiverList = getLocalReceivers(action);

            if (receiverList == null) {
                receiverList = new ArrayList<BroadcastReceiver>();
            }

            Logger.verbose("localpath : " + localPath);



            Logger.verbose("action : " + action);

            // Receivers are created only while none are registered for the action; a class that
            // cannot be found is logged and skipped, while a null path list throws and ends the
            // call with false.
            if (receiverList.size() <= 0) {
                for (String path : localPath) {
                    try {
                        BroadcastReceiver bc = (BroadcastReceiver) Class.forName(path).newInstance();

                        if (!receiverList.contains(bc)) {
                            IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction(context.getPackageName() + action);
                            LocalBroadcastManager.getInstance(context).registerReceiver(bc, intentFilter);
                            Logger.info(bc.getClass().getName());
                            receiverList.add(bc);
                            putLocalReceivers(action, receiverList);
                        }

                    } catch (ClassNotFoundException e) {
                        Logger.warn("wrong localpath & fail : " + path);
                    }

                }
            }

            if (receiverList.size() > 0) {
                Logger.info("send localbroadcast data");
                intent.putExtra("LOCAL_BROADCAST", "TRUE");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                return true;
            } else {


                // With no local receivers, ACTION_COMPLETED returns false so dispatchIntent can
                // fall back on its own; other actions go to dispatchIntent, which does not call
                // back here for them, so the two methods do not loop.
                if (action.contains(".ACTION_COMPLETED")) {
                    return false;
                }
                PushUtils.dispatchIntent(context, intent);
            }


        } catch (Exception e) {
            Logger.exception(e);
        }
        return false;
    }

    /**
     * Same name-based UUID of ANDROID_ID as getAndroidIdUuid; getDeviceId uses this one in kids
     * mode, where the result is not stored.
     */
    public static String getAndroidIdNameUuid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        try {
            byte[] androidByte = androidId.getBytes("utf8");
            androidId = UUID.nameUUIDFromBytes(androidByte).toString();
        } catch (UnsupportedEncodingException e1) {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            e1.printStackTrace();
        }


        return androidId;
    }

    /**
     * Delivers intent locally, trying in turn the receiver classes listed under actions[0] in
     * localPathMap, a receiver already registered under path_key, then the class named for
     * path_key in receiverPathMap, registered on first use. Each new receiver's filter holds the
     * package name plus every entry of actions. Any failure, such as an unknown class name, is
     * logged and nothing is sent.
     */
    public static void sendToReceivers(Context context, Intent intent, String path_key, String[] actions) {

        try {

            PushHandler.getInstance().getConfig(context);
            BroadcastReceiver bc = null;
            String path = getReceiverPathMap().get(path_key);

            Logger.verbose(path_key + " path: " + path);

            // The LOCAL_BROADCAST extra is added before any branch, so every path that sends
            // carries it.
            intent.putExtra("LOCAL_BROADCAST", "TRUE");


            ArrayList<String> localPaths = getLocalPaths(actions[0]);

            if (localPaths != null && localPaths.size() > 0) {
                for (String localPath : localPaths) {
                    bc = (BroadcastReceiver) Class.forName(localPath).newInstance();

                    IntentFilter intentFilter = new IntentFilter();
                    for (String action : actions) {
                        intentFilter.addAction(context.getPackageName() + action);
                    }

                    // Only the first local path is ever registered under path_key. Later instances
                    // are created but not registered, and the broadcast is sent once after the
                    // loop.
                    if (!getReceiverMap().containsKey(path_key)) {
                        LocalBroadcastManager.getInstance(context).registerReceiver(bc, intentFilter);
                        getReceiverMap().put(path_key, bc);
                    }
                    Logger.verbose(bc.getClass().getName());
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                return;
            }

            // Once a receiver is registered for path_key, later calls just broadcast and the class
            // in receiverPathMap is not loaded again, so changing that entry has no effect for the
            // rest of the process.
            if (getReceiverMap().containsKey(path_key)) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                return;
            }

            // An empty path with no registered receiver sends nothing.
            if (!TextUtils.isEmpty(path)) {

                bc = getReceiverMap().get(path_key);

                if (bc == null) {
                    bc = (BroadcastReceiver) Class.forName(path).newInstance();

                    IntentFilter intentFilter = new IntentFilter();
                    for (String action : actions) {
                        intentFilter.addAction(context.getPackageName() + action);
                    }
                    LocalBroadcastManager.getInstance(context).registerReceiver(bc, intentFilter);
                    Logger.verbose(bc.getClass().getName());

                    getReceiverMap().put(path_key, bc);

                }

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }


        } catch (Exception e) {
            Logger.exception(e);
        }

    }

    /**
     * Returns the raw ANDROID_ID, the id used for the "mobile_old" device id type, with no hashing
     * or UUID formatting.
     */
    public static String getLegacyAndroidId(Context context) {
        if (context == null) {
            return "";
        }

        String androidId = "";

        androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        Logger.info("createMobileDeviceUUID_OLD: " + androidId);

        return androidId;
    }

    /**
     * Routes an Intent by its action text: ".ACTION_UPNS" and ".ACTION_GCM" go to their receiver
     * path keys, ".ACTION_COMPLETED" goes to local receivers and out as a system broadcast, and
     * other actions go to the service handler receiver if one is configured.
     */
    public static void dispatchIntent(Context context, Intent intent) {
        if (context == null) {
            return;
        }

        // Logging sits in its own try because getExtras returns null for an Intent without extras,
        // and a failed log line must not stop delivery.
        try {

            String action = intent.getAction();
            String bundle = intent.getExtras().getString("BUNDLE");
            String eEvent = intent.getExtras().getString("API_TYPE");

            Logger.debug("action : [" + action + "] bundle [" + bundle + "]event type [" + eEvent + "]");
        } catch (Exception e) {
        }

        PushConfig pushConfig = PushHandler.getInstance().getConfig(context);
        // Default receiver classes are added before routing so the path keys used below exist; the
        // API type decides whether all three keys or only the FCM key is added.
        registerDefaultReceivers(context, pushConfig.getApiType().equals("GCM") || pushConfig.getApiType().equals("FCM"));

        try {

            // The checks use contains, so their order decides which branch wins for an action text
            // holding more than one of these suffixes; a null action throws and reaches the
            // fallback broadcast.
            if (intent.getAction().contains(".ACTION_UPNS")) {
                sendToReceivers(context, intent, "upns-action-receiver-path", new String[]{".ACTION_UPNS"});
            } else if (intent.getAction().contains(".ACTION_GCM")) {
                sendToReceivers(context, intent, "fcm-action-receiver-path", new String[]{".ACTION_GCM"});
            } else if (intent.getAction().contains(".ACTION_COMPLETED")) {

                // Local receivers get ACTION_COMPLETED first; the system broadcast below goes out
                // either way, restricted to holders of the package's MPUSH_PERMISSION when ordered
                // broadcasts are configured.
                boolean handled = sendLocalBroadcast(context, ".ACTION_COMPLETED", intent);

                if (pushConfig.isOrderedBroadcast() == true) {
                    context.sendOrderedBroadcast(intent, context.getPackageName() + ".permission.MPUSH_PERMISSION");
                } else {
                    context.sendBroadcast(intent);
                }

                // When no local receiver took the Intent, it is still sent through
                // LocalBroadcastManager for any receiver registered there for this action.
                if (handled == false) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }


            } else {

                // Without a service-handler-path entry, as when only the FCM default was added,
                // Intents with other actions are not delivered anywhere.
                if (!TextUtils.isEmpty(getReceiverPathMap().get("service-handler-path"))) {
                    sendToReceivers(context, intent, "service-handler-path", new String[]{
                            ".START_PUSHSERVICE",
                            ".STOP_PUSHSERVICE",
                            ".STOP_PUSHSERVICE"
                    });
                }


            }

        } catch (Exception e) {
            // Any exception escaping the routing above, such as from a null action, ends with a
            // system broadcast of the same Intent; a failure there is only logged.
            boolean orderedBroadcast = pushConfig.isOrderedBroadcast();

            try {
                if (orderedBroadcast) {
                    context.sendOrderedBroadcast(intent, context.getPackageName() + ".permission.MPUSH_PERMISSION");
                } else {
                    context.sendBroadcast(intent);
                }
            } catch (Exception ex) {
                Logger.exception(ex);
            }
        }
    }

    /**
     * One-time move of identity keys in ".PUSH_CONFIG_40" from plain to encrypted form, guarded by
     * ENCRYPT_VERSION. It does nothing with security off, and ".PUSH_CONFIG" is left as it is.
     */
    public static void migrateEncryptedStorage(Context context) {

        if (context == null) {
            return;
        }

        //No security use
        if (!isSecurityEnabled(context)) {
            return;
        }

        SharedPreferences prefs;
        prefs = context.getApplicationContext().
                getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);

        SecureStorage csf = SecureStorage.getInstance(context);
        Map<String, ?> keys = prefs.getAll();

        // Only these eight keys are moved; any other string in the file keeps its plain key and
        // value.
        String[] pushSecurityKey = new String[]{
                "CUID",
                "CNAME",
                "UPNS_PSID",
                "GCM_PSID",
                "DEVICE_ID",
                "PHONENUM",
                "RECEIVER_SERVER_URL",
                "UPNS_SERVER_URL"
        };

        try {
            // ENCRYPT_VERSION below 1 means not yet migrated. The version is set only when the
            // file has entries, so an empty file is checked again on the next call, and an
            // exception before commit leaves the file unchanged so the move is retried.
            int encryptVersion = prefs.getInt("ENCRYPT_VERSION", 0);

            if (encryptVersion < 1) {
                if (keys != null && keys.size() > 0) {
                    SharedPreferences.Editor prefsPrivateEditor = prefs.edit();

                    // Replace each plain entry with its encrypted key and value
                    for (String securityKey : pushSecurityKey) {
                        String storedKey = securityKey;
                        String storedValue = prefs.getString(storedKey, "");

                        // Empty values are skipped and stay under their plain key; a non-string
                        // value under one of these keys throws, and nothing is committed.
                        if (!TextUtils.isEmpty(storedValue)) {
                            storedKey = csf.encrypt(securityKey);
                            storedValue = csf.encrypt(storedValue);
                            prefsPrivateEditor.putString(storedKey, storedValue);
                            prefsPrivateEditor.remove(securityKey);
                        }
                    }
                    prefsPrivateEditor.putInt("ENCRYPT_VERSION", 1);
                    prefsPrivateEditor.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the current epoch milliseconds under key as a long, the form isExpired expects for
     * its savedTime.
     */
    public static void saveCurrentTime(Context context, String key) {
        if (context == null) {
            return;
        }
        setLongValue(key, System.currentTimeMillis(), context);
    }

    /**
     * Resolves the package name in order: PACKAGE_NAME_REPLACE, the stored PACKAGE_NAME,
     * PackageNameResolver, then the project-id from the asset manifest.
     */
    public static String getAppPackageName(Context context) {


        String appPackageName = "";

        appPackageName = getConfigString("PACKAGE_NAME_REPLACE", context);

        if (TextUtils.isEmpty(appPackageName)) {
            appPackageName = getConfigString("PACKAGE_NAME", context);

            if (TextUtils.isEmpty(appPackageName)) {

                appPackageName = PackageNameResolver.resolve(context);

                if (TextUtils.isEmpty(appPackageName)) {
                    appPackageName = readProjectIdFromManifest(context);
                }

                // The resolved name is stored as PACKAGE_NAME even when empty, so an empty result
                // makes every call run the resolver and the manifest parse again; a
                // PACKAGE_NAME_REPLACE value is never copied into PACKAGE_NAME.
                setStringValue("PACKAGE_NAME", appPackageName, context);
            }
        }


        return appPackageName;
    }

    /**
     * Booleans are stored under the plain key even with KEY_IS_SECURITY on; only string values are
     * passed through SecureStorage.
     */
    public static void setBooleanValue(String key, boolean value, Context context) {

        Boolean isPart = getUserConfigBoolean("KEY_IS_ENCRYPTION", context, true);

        //Store on shared preference
        if (!isPart) {
            setUserConfigBoolean(key, value, context);
            return;
        }

        //Store on file
        try {
            SharedPreferences prefs;
            prefs = context.getApplicationContext().
                    getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);

            SharedPreferences.Editor editor = prefs.edit();

            editor.putBoolean(key, value);
            editor.commit();
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Returns the text of the first project-id element in an asset XML file, named by
     * KEY_MANIFEST_FILE or by default "res/Manifest.xml". A missing asset or bad XML is printed
     * and gives an empty string; a missing element gives an empty string without a toast.
     */
    public static String readProjectIdFromManifest(final Context context) {

        String pid = "";
        final String defaultPath = "res/Manifest.xml";
        InputStream input = null;

        try {

            String manifestPath = getUserConfigString("KEY_MANIFEST_FILE", context, defaultPath);

            if (TextUtils.isEmpty(manifestPath)) {
                manifestPath = defaultPath;
            }

            input = context.getAssets().open(manifestPath);

            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                    .newInstance();
            // Entity references are left unexpanded, so entities declared in the asset are not
            // substituted into the parsed text.
            documentBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder documentBuilder = documentBuilderFactory
                    .newDocumentBuilder();
            Document doc = documentBuilder.parse(new InputSource(input));

            doc.getDocumentElement().normalize();

            try {
                NodeList nList = doc.getElementsByTagName("project-id");

                if (nList != null && nList.item(0) != null) {
                    Node nNode = nList.item(0);

                    // An element with no text child makes item(0) null and this call throw, which
                    // leads to the toast below.
                    pid = nNode.getChildNodes().item(0).getNodeValue();

                    Logger.info("project id : " + nList);
                }
            } catch (Exception e) {

                Logger.warn("project number is empty");

                // The toast is posted to the main looper after 100 ms, so this method may be
                // called from a background thread.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(
                        new Runnable() {
                            public void run() {
                                Toast.makeText(context, "project number is empty", Toast.LENGTH_LONG).show();
                            }
                        }
                        , 100);

            }//end catch

        } catch (SAXException | IOException | ParserConfigurationException e) {

            e.printStackTrace();

        } finally {
            try {
                // input stays null when open failed, and there is nothing to close then.
                if (input != null) input.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        return pid;

    }

    /**
     * Stores KEY_BROADCAST_FCM through setBooleanValue, so it lands in the store KEY_IS_ENCRYPTION
     * selects.
     */
    public static void setBroadcastFcm(final Context context, boolean value) {
        Logger.info("setBroadcastFcm : " + value);
        setBooleanValue("KEY_BROADCAST_FCM", value, context);
    }

    /**
     * Returns "UNKNOWN" when the package manager does not know this package.
     */
    public static String getVersionName(final Context context) {
        String version = "UNKNOWN";
        try {
            version = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Copies CUID, CNAME, STB_ID and DEVICE_ID from jobj into storage; a missing or empty field
     * leaves its stored value as it was. STB_ID and DEVICE_ID also update the in-memory fields.
     */
    public static void saveDeviceInfo(final Context context, JSONObject jobj) {
        try {
            if (jobj == null) {
                return;
            }

            if (context == null) {
                return;
            }

            String cuid = "";
            String storageKey = "";

            if (jobj.has("CUID")) {
                cuid = jobj.getString("CUID");
            }

            if (!TextUtils.isEmpty(cuid)) {
                storageKey = "CUID";
                PushUtils.setStringValue(storageKey, cuid, context);
            }

            String cname = "";
            if (jobj.has("CNAME")) {
                cname = jobj.getString("CNAME");
            }
            if (!TextUtils.isEmpty(cname)) {
                storageKey = "CNAME";
                PushUtils.setStringValue(storageKey, cname, context);
            }

            String stbId = "";
            if (jobj.has("STB_ID")) {
                stbId = jobj.getString("STB_ID");
            }
            if (!TextUtils.isEmpty(stbId)) {
                storageKey = "STB_ID";
                PushUtils.setStringValue(storageKey, stbId, context);
                PushUtils.setStbId(stbId);
            }

            String stbDid = "";
            if (jobj.has("DEVICE_ID")) {
                stbDid = jobj.getString("DEVICE_ID");
            }
            // Storing DEVICE_ID here also makes getDeviceId return this value from storage instead
            // of computing one.
            if (!TextUtils.isEmpty(stbDid)) {
                storageKey = "DEVICE_ID";
                PushUtils.setStringValue(storageKey, stbDid, context);
                PushUtils.setStbDeviceId(stbDid);
            }


        } catch (Exception e) {
            // A JSON error stops the copy where it happened, and fields saved before it stay
            // saved.
            e.printStackTrace();
        }
    }

    /**
     * Reads a flag with true as default; getBooleanValue already handles its own exceptions, so
     * the catch here is a second guard.
     */
    public static boolean getBooleanOrTrue(String key, Context context) {
        boolean ret = true;
        try {
            ret = PushUtils.getBooleanValue(key, context, true);
        } catch (Exception e) {
            Logger.exception(e);
        }

        return ret;
    }

    /**
     * Rewrites the FCM seqno list with the new entry first, followed by older entries younger than
     * 24 hours, dropping empty ids and earlier copies of seqno. For example, saving "5" over [{id
     * 5, 2 h old}, {id 3, 30 h old}] leaves only the new {id 5}.
     */
    public static void saveFcmSeqno(Context context, String seqno) {
        if (context == null) {
            return;
        }

        JSONObject item = new JSONObject();
        try {
            item.put("id", seqno);
            item.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            String rawJsonArray = getStoredString("KEY_FCM_SEQNOS", context, "");

            DebugLogger.log("get fcm seqnos ", rawJsonArray);

            JSONArray jr;

            if (!TextUtils.isEmpty(rawJsonArray)) {
                jr = new JSONArray(rawJsonArray);
            } else {
                jr = new JSONArray();
            }

            JSONArray newJr = new JSONArray();
            newJr.put(item);
            for (int i = 0; i < jr.length(); ++i) {
                // getJSONObject throws on a non-object entry, which aborts the whole save, so the
                // new seqno is not stored either.
                JSONObject obj = jr.getJSONObject(i);

                long oldtime = obj.optLong("time");
                String oldSeqno = obj.optString("id");
                boolean isExpiered = PushUtils.isExpired(24, oldtime);

                if (isExpiered) {
                    continue;
                }

                if (TextUtils.isEmpty(oldSeqno)) {
                    continue;
                }

                if (oldSeqno.equals(seqno)) {
                    continue;
                }
                newJr.put(obj);
            }
            DebugLogger.log("fcm seqnos", newJr.toString());
            PushUtils.setStringValue("KEY_FCM_SEQNOS", newJr.toString(), context);

        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Reads a boolean from the store KEY_IS_ENCRYPTION selects, by the plain key in both
     * ".PUSH_CONFIG_40" and the ".PUSH_CONFIG" fallback; a non-boolean value or a null context
     * returns def.
     */
    public static boolean getBooleanValue(String key, Context context, boolean def) {


        Boolean isPart = getUserConfigBoolean("KEY_IS_ENCRYPTION", context, true);
        boolean defaVal = def;

        //Get from shared preference
        if (!isPart) {
            return getUserConfigBoolean(key, context, defaVal);
        }

        //Get from secured storage
        try {
            SharedPreferences prefs;
            SharedPreferences prefs2;
            prefs = context.getApplicationContext().
                    getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
            prefs2 = getDefaultPrefs(context);

            return prefs.contains(key) ? prefs.getBoolean(key, def) : prefs2.getBoolean(key, def);
        } catch (Exception e) {
            Logger.exception(e);
        }


        return defaVal;
    }

    /**
     * Integer counterpart of setBooleanValue; ints are stored under the plain key and read back by
     * getIntValue.
     */
    public static void setIntValue(String key, int value, Context context) {

        Boolean isPart = getUserConfigBoolean("KEY_IS_ENCRYPTION", context, true);

        //Store on shared preference
        if (!isPart) {
            setUserConfigInt(key, value, context);
            return;
        }

        //Store on file
        try {
            SharedPreferences prefs;
            prefs = context.getApplicationContext().
                    getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.commit();
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Returns GUEST when the service type is "ALL", the user type is not "user" and
     * pushServiceProcess is "FCM"; otherwise the stored CUID, with the passed cuid as default.
     */
    public static String getCuid(Context context, String cuid, String pushServiceProcess) {
        PushConfig pushConfig = PushHandler.getInstance().getConfig(context);
        boolean retUser = pushConfig.getServiceType().equals("ALL") && !pushConfig.getUserType().equals("user") &&
                (pushServiceProcess.equals("FCM") || pushServiceProcess.equals("FCM"));

        if (retUser) {
            cuid = "GUEST";
        } else {
            cuid = PushUtils.getStoredString("CUID", context, cuid);
        }

        return cuid;
    }

    /**
     * Stores KEEPALIVE_INTERVAL as a long through setLongValue.
     */
    public static void setKeepAliveInterval(long interval, Context context) {
        setLongValue("KEEPALIVE_INTERVAL", interval, context);
    }

    /**
     * Kids mode returns the name-based UUID of ANDROID_ID without storing it. Otherwise a stored
     * DEVICE_ID wins; if none, the id is chosen by the configured device id type and stored, so it
     * stays fixed even if the type or the Android version changes later.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";

        if (context == null) {
            return "";
        }

        if (isForKids(context)) {
            return getAndroidIdNameUuid(context);
        }

        PushConfig pushConfig = PushHandler.getInstance().getConfig(context);
        String deviceIdType = pushConfig.getDeviceIdType();
        deviceId = getConfigString("DEVICE_ID", context);

        if (TextUtils.isEmpty(deviceId)) {
            // "mobile" and any unrecognised type share one rule: on Android P and later a
            // name-based UUID of ANDROID_ID, before that the telephony-based UUID from
            // createMobileDeviceUuid.
            if (deviceIdType.equals("mobile")) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    deviceId = getAndroidIdUuid(context);
                } else {
                    deviceId = createMobileDeviceUuid(context);
                }

            } else if (deviceIdType.equals("mobile_old")) {
                deviceId = getLegacyAndroidId(context);
            } else if (deviceIdType.equals("stb")) {
                // For "stb" the in-memory id from saveDeviceInfo or setStbDeviceId is used, null
                // if neither ran in this process.
                deviceId = getStbDeviceId();
            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    deviceId = getAndroidIdUuid(context);
                } else {
                    deviceId = createMobileDeviceUuid(context);
                }

            }

            PushUtils.setStringValue("DEVICE_ID", deviceId, context);
        }

        Logger.info("getDeviceId: " + deviceId);
        return deviceId;
    }

    /**
     * Stores CBS_LASTCONNECTION_INTERVAL as a long through setLongValue.
     */
    public static void setCbsLastConnectionInterval(long interval, Context context) {
        setLongValue("CBS_LASTCONNECTION_INTERVAL", interval, context);
    }

    /**
     * Blocks the calling thread while Firebase answers, so it must run off the main thread, as
     * refreshFcmToken does. Without a sender id it awaits the default instance id token; with one
     * it asks for a token scoped to that sender. Failures are printed and give an empty string.
     */
    public static String getGcmToken(Context context, PushConfig pushConfig) {

        String strToken = "";

        if (pushConfig == null) {
            pushConfig = PushHandler.getInstance().getConfig(context);
        }

        if (TextUtils.isEmpty(pushConfig.getSenderId())) {
            Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();

            try {

                // Tasks.await blocks until the task finishes and throws IllegalStateException when
                // called on the main thread.
                Tasks.await(task);

                strToken = task.getResult().getToken();

                Logger.warn("FCM token acquired");

            } catch (ExecutionException e) {
                e.printStackTrace();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }


        } else {
            try {
                strToken = FirebaseInstanceId.getInstance().getToken(pushConfig.getSenderId(), "FCM");
            } catch (IOException e) {
                e.printStackTrace();
            }

            // An empty first answer is retried up to five more times back to back, so at most six
            // requests are made, with no delay between them.
            if (TextUtils.isEmpty(strToken)) {
                for (int i = 0; i < 5; ++i) {
                    try {
                        strToken = FirebaseInstanceId.getInstance().getToken(pushConfig.getSenderId(), "FCM");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(strToken)) {
                        break;
                    }
                }
            }

        }
        return strToken;
    }

    /**
     * Long counterpart of setBooleanValue; longs are stored under the plain key and read back by
     * getLongValue.
     */
    public static void setLongValue(String key, long value, Context context) {

        Boolean isPart = getUserConfigBoolean("KEY_IS_ENCRYPTION", context, true);

        //Store on shared preference
        if (!isPart) {
            setUserConfigLong(key, value, context);
            return;
        }

        //Store on file
        try {
            SharedPreferences prefs;
            prefs = context.getApplicationContext().
                    getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.commit();
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Integer counterpart of getBooleanValue, reading the plain key with ".PUSH_CONFIG" as
     * fallback.
     */
    public static int getIntValue(String key, Context context, int def) {


        Boolean isPart = getUserConfigBoolean("KEY_IS_ENCRYPTION", context, true);
        int defaVal = def;

        //Get from shared preference
        if (!isPart) {
            return getUserConfigInt(key, context, defaVal);
        }

        //Get from secured storage
        try {
            SharedPreferences prefs;
            SharedPreferences prefs2;
            prefs = context.getApplicationContext().
                    getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
            prefs2 = getDefaultPrefs(context);

            return prefs.contains(key) ? prefs.getInt(key, def) : prefs2.getInt(key, def);

        } catch (Exception e) {
            Logger.exception(e);
        }
        return defaVal;
    }

    public static void setMqttKeepAliveInterval(long interval, Context context) {
        setLongValue("KEY_MQTT_KEEPALIVE_INTERVAL", interval, context);
    }

    /**
     * Unlike getJsonStringOrDefault, a null object returns def instead of throwing.
     */
    public static String optJsonString(JSONObject ret, String key, String def) {
        if (ret == null || !ret.has(key)) {
            return def;
        } else {
            try {
                return ret.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return def;
            }
        }
    }

    /**
     * Stores KEY_MQTT_KEEPALIVE_WAITSECS, which getMqttKeepAliveWaitSecs reads back.
     */
    public static void setMqttKeepAliveWaitSecs(long waitSecs, Context context) {
        setLongValue("KEY_MQTT_KEEPALIVE_WAITSECS", waitSecs, context);
    }

    /**
     * Returns 0 both when the key is missing and on any exception, so callers cannot tell a stored
     * 0 from no value.
     */
    public static long getLongValueSafe(String key, Context context) {
        long ret = 0;
        try {
            ret = getLongValue(key, context, 0l);
        } catch (Exception e) {
            Logger.exception(e);
        }
        return ret;
    }

    /**
     * Appends seqno to the comma-separated list and keeps the ten newest, dropping the oldest
     * first: saving "11" over "1,2,...,10" gives "2,3,...,11". A seqno already present is neither
     * added again nor moved.
     */
    public static void saveUpnsSeqno(Context context, String seqno) {
        if (context == null) {
            return;
        }
        try {

            String seqnos = getStoredString("KEY_UPNS_SEQNOS", context, "");

            StringBuffer newSeqno = new StringBuffer();
            if (!TextUtils.isEmpty(seqnos)) {
                String[] array = seqnos.split(",");
                ArrayList<String> list = new ArrayList<String>(Arrays.asList(array));

                boolean contained = list.contains(seqno);

                if (!contained) {
                    list.add(seqno);

                    if (list.size() > 10) {
                        list.remove(0);
                    }
                }

                for (int i = 0; i < list.size() - 1; ++i) {
                    newSeqno.append(list.get(i));
                    newSeqno.append(",");
                }
                // After the step above the list holds at least one element, either seqno itself or
                // its earlier copy, so the last index is in range.
                newSeqno.append(list.get(list.size() - 1));
            } else {
                newSeqno.append(seqno);
            }

            PushUtils.setStringValue("KEY_UPNS_SEQNOS", newSeqno.toString(), context);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Long counterpart of getBooleanValue; an int stored under the key is not widened and returns
     * def.
     */
    public static long getLongValue(String key, Context context, long def) {


        Boolean isPart = getUserConfigBoolean("KEY_IS_ENCRYPTION", context, true);
        long defaVal = def;

        //Get from shared preference
        if (!isPart) {
            return getUserConfigLong(key, context, defaVal);
        }

        //Get from secured storage
        try {
            SharedPreferences prefs;
            SharedPreferences prefs2;
            prefs = context.getApplicationContext().
                    getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
            prefs2 = getDefaultPrefs(context);

            return prefs.contains(key) ? prefs.getLong(key, def) : prefs2.getLong(key, def);
        } catch (Exception e) {
            Logger.exception(e);
        }

        return defaVal;
    }

    /**
     * Stores KEY_REFRESH_TOKEN_REGIST, which isTokenRefreshRegistered reads.
     */
    public static void setRefreshTokenRegistered(final Context context, boolean value) {
        Logger.info("refresh token : " + value);
        setBooleanValue("KEY_REFRESH_TOKEN_REGIST", value, context);
    }

    /**
     * A missing or zero value falls back to 180.
     */
    public static long getMqttKeepAliveInterval(Context con) {
        long ret = getLongValueSafe("KEY_MQTT_KEEPALIVE_INTERVAL", con);
        return ret == 0 ? 180 : ret;
    }

    /**
     * Sets the in-memory id returned for the "stb" device id type; nothing is written to storage.
     */
    public static void setStbDeviceId(String stbDeviceId) {
        PushUtils.stbDeviceId = stbDeviceId;
    }

    /**
     * A missing or zero value falls back to 10.
     */
    public static long getMqttKeepAliveWaitSecs(Context con) {
        long ret = getLongValueSafe("KEY_MQTT_KEEPALIVE_WAITSECS", con);
        return ret == 0 ? 10 : ret;
    }

    /**
     * Only the in-memory field is set; saveDeviceInfo stores STB_ID in preferences as well.
     */
    public static void setStbId(String stbId) {

        DebugLogger.log("setStbId", "setStbId: " + stbId);

        PushUtils.stbId = stbId;
    }

    /**
     * Returns null when no receivers were stored for the key.
     */
    public static List<BroadcastReceiver> getLocalReceivers(String key) {
        return localReceiverMap.get(key);
    }

    /**
     * Writes a string to the store KEY_IS_ENCRYPTION selects. In ".PUSH_CONFIG_40" with
     * KEY_IS_SECURITY on, key and value are both encrypted, matching what getStoredString looks
     * up; ".PUSH_CONFIG" is never written.
     */
    public static void setStringValue(String key, String value, Context context) {

        Boolean isPart = getUserConfigBoolean("KEY_IS_ENCRYPTION", context, true);

        //Store on shared preference
        if (!isPart) {
            putUserConfigString(key, value, context);
            return;
        }

        //Store on file
        try {
            SharedPreferences prefs;
            prefs = context.getApplicationContext().
                    getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);

            SharedPreferences.Editor editor = prefs.edit();

            if (isSecurityEnabled(context)) {
                SecureStorage csf = SecureStorage.getInstance(context);
                try {
                    key = csf.encrypt(key);
                    value = csf.encrypt(value);

                } catch (Exception e) {
                    DebugLogger.log("setStringToStorage", "setStringToStorage packge: " + "" + " - key: " + key + " - value: " + value);
                }
            }

            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Returns the live map, so changes by callers affect which receivers sendToReceivers treats as
     * registered.
     */
    public static HashMap<String, BroadcastReceiver> getReceiverMap() {
        return receiverMap;
    }

    /**
     * Stores USE_PHONE_NUMBER; false makes getPhoneNumber clear any stored number and
     * getConfigString return PHONENUM as empty.
     */
    public static void setUsePhoneNumber(Context context, boolean value) {

        if (context == null) {
            return;
        }

        PushUtils.setBooleanValue("USE_PHONE_NUMBER", value, context);

    }

    /**
     * Opens the ".PUSH_CONFIG" file the typed getters fall back to when ".PUSH_CONFIG_40" lacks a
     * key; none of the setters here write to it. A null context returns null, and callers then
     * throw inside their try and return their default.
     */
    private static SharedPreferences getDefaultPrefs(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs;
        prefs = context.getApplicationContext().
                getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
        return prefs;
    }

    /**
     * Writes to ".USER_PUSH_CONFIG" whatever KEY_IS_ENCRYPTION says, as needed to change that flag
     * itself; setBooleanValue also delegates here when the flag is off.
     */
    public static void setUserConfigBoolean(String key, boolean value, Context context) {


        try {
            SharedPreferences sp = context.getApplicationContext()
                    .getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);

            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            editor.commit();
        } catch (Exception e) {
            Logger.exception(e);
        }

    }

    /**
     * Returns null for an action with no stored paths; sendToReceivers checks for that, while
     * sendLocalBroadcast then ends with false.
     */
    public static ArrayList<String> getLocalPaths(String key) {
        return localPathMap.get(key);
    }

    /**
     * Integer counterpart of setUserConfigBoolean; getUserConfigInt reads it back.
     */
    public static void setUserConfigInt(String key, int value, Context context) {

        try {
            SharedPreferences sp = context.getApplicationContext()
                    .getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            editor.commit();
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Returns the live map; entries put here before the first dispatchIntent replace the default
     * receiver classes for their keys.
     */
    public static HashMap<String, String> getReceiverPathMap() {
        return receiverPathMap;
    }

    /**
     * Long counterpart of setUserConfigBoolean; getUserConfigLong reads it back.
     */
    public static void setUserConfigLong(String key, long value, Context context) {

        try {
            SharedPreferences sp = context.getApplicationContext()
                    .getSharedPreferences(context.getPackageName() + ".USER_PUSH_CONFIG", Context.MODE_MULTI_PROCESS);

            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, value);
            editor.commit();
        } catch (Exception e) {
            Logger.exception(e);
        }

    }

}
