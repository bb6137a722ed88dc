/*
 * Loads files bundled in the app's assets through the Context's AssetManager and turns them into
 * device profile data. readAssetRecord reads an asset as text through readAssetText and parses
 * that text into a DeviceProfile. loadAssetInto reads an asset's raw bytes through readAssetBytes,
 * encodes them and writes them into the summary of an existing profile. Failures are logged and
 * reported as null or false rather than thrown, except that readAssetText rethrows any Throwable
 * that is not an Exception after closing its reader. Each method logs its entry, its inputs and
 * its exit under one tag.
 */
package com.priretec.onepass.oms.io;

import android.content.Context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common.DeviceProfile;
import com.priretec.onepass.fido.encoding.ErrorMessages;
import com.priretec.onepass.oms.asm.context.ExtensionContext;
import com.priretec.onepass.oms.deregister.DeregisterResponse2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {
    private static final String TAG = "AssetReader";

    /**
     * Returns the parsed profile, or null when the asset can't be read or its text fails to parse.
     */
    public static DeviceProfile readAssetRecord(Context context, String strAssetName) {
        OnePassLogger.d(TAG, DeregisterResponse2.decodeText(""), ExtensionContext.unscrambleExtensionText(""));
        OnePassLogger.i(TAG, DeregisterResponse2.decodeText(""), ExtensionContext.unscrambleExtensionText("") + strAssetName);
        // The charset name comes from a helper decoder and is used to build the InputStreamReader,
        // so an unsupported name becomes a caught exception and a null result.
        String strMetadata = readAssetText(context, strAssetName, DeregisterResponse2.decodeText(""));
        if (strMetadata != null) {
            try {
                // Any Exception thrown by parseJson is caught below and logged with its message,
                // so text that won't parse yields null instead of an exception.
                DeviceProfile aaidRecord = DeviceProfile.parseJson(strMetadata);
                OnePassLogger.d(TAG, ExtensionContext.unscrambleExtensionText(""), DeregisterResponse2.decodeText(""));
                return aaidRecord;
            } catch (Exception ex) {
                OnePassLogger.e(TAG, ExtensionContext.unscrambleExtensionText(""), DeregisterResponse2.decodeText("") + ex.getMessage());
                OnePassLogger.d(TAG, ExtensionContext.unscrambleExtensionText(""), DeregisterResponse2.decodeText(""));
                return null;
            }
        }
        // Reached only when readAssetText returned null, meaning the asset could not be opened or
        // read.
        OnePassLogger.w(TAG, ExtensionContext.unscrambleExtensionText(""), DeregisterResponse2.decodeText(""));
        OnePassLogger.d(TAG, ExtensionContext.unscrambleExtensionText(""), DeregisterResponse2.decodeText(""));
        return null;
    }

    /**
     * Joins the asset's lines, putting a helper-decoded suffix after each line, and returns the
     * joined text. Returns null when opening, decoding or reading throws an Exception.
     */
    private static String readAssetText(Context context, String strAssetName, String strCharsetName) {
        OnePassLogger.d(TAG, ExtensionContext.unscrambleExtensionText(""), DeregisterResponse2.decodeText(""));
        OnePassLogger.i(TAG, ExtensionContext.unscrambleExtensionText(""), DeregisterResponse2.decodeText("") + strAssetName);
        OnePassLogger.i(TAG, ExtensionContext.unscrambleExtensionText(""), DeregisterResponse2.decodeText("") + strCharsetName);
        // An empty asset leaves the buffer empty, so the method returns an empty string rather
        // than null.
        StringBuffer sbAssetText = new StringBuffer();
        BufferedReader br = null;
        try {
            try {
                InputStream inputStream = context.getAssets().open(strAssetName);
                InputStreamReader ins = new InputStreamReader(inputStream, strCharsetName);
                br = new BufferedReader(ins);
                // The loop ends only through the return at end of stream or through a thrown
                // exception.
                while (true) {
                    String s = br.readLine();
                    if (s != null) {
                        sbAssetText.append(s);
                        sbAssetText.append(ExtensionContext.unscrambleExtensionText(""));
                    } else {
                        try {
                            // A failure to close at end of stream is logged and ignored, so the
                            // text already read is still returned.
                            br.close();
                        } catch (IOException ex1) {
                            OnePassLogger.e(TAG, DeregisterResponse2.decodeText(""), ExtensionContext.unscrambleExtensionText("") + ex1.getMessage());
                        }
                        OnePassLogger.d(TAG, DeregisterResponse2.decodeText(""), ExtensionContext.unscrambleExtensionText(""));
                        return sbAssetText.toString();
                    }
                }
            } catch (Exception e) {
                OnePassLogger.e(TAG, DeregisterResponse2.decodeText(""), ExtensionContext.unscrambleExtensionText("") + e.getMessage());
                OnePassLogger.e(TAG, DeregisterResponse2.decodeText(""), ExtensionContext.unscrambleExtensionText(""));
                OnePassLogger.d(TAG, DeregisterResponse2.decodeText(""), ExtensionContext.unscrambleExtensionText(""));
                // br stays null when the open or the reader construction threw, so only a reader
                // that was actually created gets closed.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ex2) {
                        OnePassLogger.e(TAG, DeregisterResponse2.decodeText(""), ExtensionContext.unscrambleExtensionText("") + ex2.getMessage());
                    }
                }
                return null;
            }
        } catch (Throwable th) {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex3) {
                    OnePassLogger.e(TAG, DeregisterResponse2.decodeText(""), ExtensionContext.unscrambleExtensionText("") + ex3.getMessage());
                }
            }
            throw th;
        }
    }

    /**
     * Encodes the asset's bytes with ErrorMessages.encode and stores a helper-decoded prefix plus
     * that text as the profile's summary. It returns false and leaves the profile untouched when
     * no bytes come back. aaidRecord must be non-null, because it is dereferenced on the success
     * path.
     */
    public static boolean loadAssetInto(Context context, String strAssetName, DeviceProfile aaidRecord) {
        OnePassLogger.d(TAG, ExtensionContext.unscrambleExtensionText(""), DeregisterResponse2.decodeText(""));
        OnePassLogger.i(TAG, ExtensionContext.unscrambleExtensionText(""), DeregisterResponse2.decodeText("") + strAssetName);
        byte[] bDeviceKey = readAssetBytes(context, strAssetName);
        if (bDeviceKey == null) {
            OnePassLogger.w(TAG, ExtensionContext.unscrambleExtensionText(""), DeregisterResponse2.decodeText(""));
            OnePassLogger.d(TAG, ExtensionContext.unscrambleExtensionText(""), DeregisterResponse2.decodeText(""));
            return false;
        }
        String strDeviceKey = ErrorMessages.encode(bDeviceKey);
        aaidRecord.setSummary(ExtensionContext.unscrambleExtensionText("") + strDeviceKey);
        OnePassLogger.d(TAG, DeregisterResponse2.decodeText(""), ExtensionContext.unscrambleExtensionText(""));
        return true;
    }

    /**
     * Returns the asset's bytes, or null when it can't be opened or when available() reports zero
     * bytes, so an empty asset gives null rather than an empty array.
     */
    public static byte[] readAssetBytes(Context context, String strAssetName) {
        OnePassLogger.d(TAG, ExtensionContext.unscrambleExtensionText(""), DeregisterResponse2.decodeText(""));
        OnePassLogger.i(TAG, ExtensionContext.unscrambleExtensionText(""), DeregisterResponse2.decodeText("") + strAssetName);
        try {
            InputStream inputStream = context.getAssets().open(strAssetName);
            if (inputStream.available() > 0) {
                // The buffer is sized from available() and filled by a single read call, and it is
                // returned as is.
                int nSize = inputStream.available();
                byte[] bBuffer = new byte[nSize];
                inputStream.read(bBuffer, 0, nSize);
                inputStream.close();
                OnePassLogger.d(TAG, ExtensionContext.unscrambleExtensionText(""), DeregisterResponse2.decodeText(""));
                return bBuffer;
            }
        } catch (Exception ex) {
            OnePassLogger.e(TAG, ExtensionContext.unscrambleExtensionText(""), DeregisterResponse2.decodeText("") + ex.getMessage());
            OnePassLogger.e(TAG, ExtensionContext.unscrambleExtensionText(""), DeregisterResponse2.decodeText(""));
        }
        OnePassLogger.d(TAG, ExtensionContext.unscrambleExtensionText(""), DeregisterResponse2.decodeText(""));
        return null;
    }
}
