/*
 * Loads Java properties files from the app's assets into one Properties object held by each
 * instance. Every loadProperties call adds the named asset's keys into that same object and
 * returns it, so a later load overrides earlier values for any shared key. Every earlier caller
 * holds the same object and sees those changes. A failed open or load is logged, not thrown, and
 * the object is returned as it stands.
 */
package com.priretec.onepass.oms.io;

import android.content.Context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.oms.asm.command.Extension;
import com.priretec.onepass.common.util.OPBase64URLHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesReader {
    private static final String TAG = "PropertiesReader";
    private Context context = null;
    private Properties properties = null;

    public PropertiesReader(Context context) {
        OnePassLogger.d(TAG, TAG, Extension.decodeString(""));
        this.context = context;
        this.properties = new Properties();
        OnePassLogger.d(TAG, TAG, OPBase64URLHelper.decodeString(""));
    }

    public Properties loadProperties(String strAssetName) {
        OnePassLogger.d(TAG, Extension.decodeString(""), OPBase64URLHelper.decodeString(""));
        OnePassLogger.i(TAG, Extension.decodeString(""), OPBase64URLHelper.decodeString("") + strAssetName);
        try {
            InputStream inputStream = this.context.getAssets().open(strAssetName);
            this.properties.load(inputStream);
        } catch (IOException ex) {
            OnePassLogger.e(TAG, Extension.decodeString(""), OPBase64URLHelper.decodeString("") + ex.getMessage());
        }
        OnePassLogger.d(TAG, Extension.decodeString(""), OPBase64URLHelper.decodeString(""));
        return this.properties;
    }
}
