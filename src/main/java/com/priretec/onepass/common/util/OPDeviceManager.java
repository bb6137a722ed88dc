/*
 * Supplies a stable device identifier, cached in a static field and stored in the default
 * SharedPreferences under "onepass_deviceid". getDeviceID uses the cached value if it is
 * non-empty. Otherwise it reads the stored preference, and if that is empty it derives a UUID from
 * a Settings.Secure value and saves it. setDeviceID changes only the cache, so the stored id comes
 * back once the process restarts.
 */
package com.priretec.onepass.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.priretec.onepass.common.crypto.ks.KSCertificateManager;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;

import java.util.UUID;

public class OPDeviceManager {
    private static final String tag = "OPDeviceManager";
    private static String deviceId = "";
    private static final String preferenceKey = "onepass_deviceid";

    private static String getPreference(String strKey, Context context) {
        SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(context);
        String strValue = "";

        // Returns an empty string when the key is absent.
        if( data.contains(strKey) )
            strValue = data.getString(strKey, "");

        OnePassLogger.i(tag, OPUIDesign.xorDecode(""), KSCertificateManager.decodeLiteral("") + strKey + OPUIDesign.xorDecode("") + strValue);

        return strValue;
    }

    private static void putPreference(String strKey, String strValue, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(strKey, strValue);
        // commit writes synchronously, so the id is on disk before getDeviceID returns.
        editor.commit();

        OnePassLogger.i(tag, KSCertificateManager.decodeLiteral(""), OPUIDesign.xorDecode("") + strKey + KSCertificateManager.decodeLiteral("") + strValue);

        return;
    }

    public static String getDeviceID(Context context) {
        // Once set, the cached id is returned without reading preferences again; only setDeviceID
        // can replace it in this process.
        if (!OPByteUtils.isEmpty(deviceId)) {
            OnePassLogger.i(tag, OPUIDesign.xorDecode(""), KSCertificateManager.decodeLiteral("") + deviceId);
            return deviceId;
        }
        deviceId = getPreference(preferenceKey, context);
        if (deviceId == null || deviceId.isEmpty()) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), OPUIDesign.xorDecode(""));
            // If androidId equals the decodeLiteral value, the id is a random UUID. Otherwise
            // nameUUIDFromBytes hashes the id's bytes, so the same androidId always yields the
            // same identifier.
            UUID uuid = KSCertificateManager.decodeLiteral("").equals(androidId) ? UUID.randomUUID() :
                    UUID.nameUUIDFromBytes(androidId.getBytes());
            deviceId = uuid.toString();
            // Storing the new id keeps it across restarts; this matters most for the random case,
            // which would otherwise change on every launch.
            putPreference(preferenceKey, deviceId, context);
        }
        OnePassLogger.i(tag, OPUIDesign.xorDecode(""), KSCertificateManager.decodeLiteral("") + deviceId);

        return deviceId;
    }

    /**
     * An empty id makes the next getDeviceID reload from preferences.
     */
    public static void setDeviceID(String id, Context context) {
        OnePassLogger.i(tag, KSCertificateManager.decodeLiteral(""), OPUIDesign.xorDecode("") + id);
        deviceId = id;
    }
}
