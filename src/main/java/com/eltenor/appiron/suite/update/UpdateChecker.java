/*
 * Checks a remote update index and, when it differs from the index stored in shared preferences,
 * downloads module metadata and replaces whichever suite modules are out of date. A static factory
 * parses a base URL from a multi-line configuration text and pairs it with a session object that
 * supplies the index, module-info and per-module URLs. The run method initialises the modules from
 * that configuration text and then reads the index, with fetch for a CryptoSession source or post
 * for any other. It moves on to updateModules only when the index changed, and it stores the new
 * index only after that step returns.
 */
package com.eltenor.appiron.suite.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.eltenor.appiron.suite.result.info.ModuleInfo;
import com.eltenor.appiron.suite.service.constant.SuiteFileType;
import com.eltenor.appiron.suite.service.exception.SuiteServiceException;
import com.eltenor.appiron.suite.service.module.SuiteFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URISyntaxException;
import java.net.URL;

import internal.CloudSession;
import internal.CryptoSession;
import internal.DebugConfig;
import internal.DebugLog;
import internal.DeviceStore;
import internal.ScanTask;
import util.DebugLog2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Meant to run once per check, for example on a background thread; every outcome is reported as
 * one integer code through the listener, with 0 for both "already current" and "updated".
 */
public class UpdateChecker implements Runnable {
    private static final String TAG = "AppIronSuiteUpdate";
    /**
     * Holds the whole configuration text given to the factory, not just the key; it is passed to
     * both initSuiteModules and reloadSuiteModules.
     */
    private final String suiteKey;
    private final Context context;
    /**
     * Request body for post; it is used only when the source is not a CryptoSession and is cleared
     * after the first non-null response.
     */
    private String data;
    private final DebugLog source;
    public final String logTag = TAG;
    /**
     * Applied as both the connect and read timeout, but only by fetch; post and updateModules open
     * connections without setting it.
     */
    private int timeoutMillis = 5000;
    private DebugConfig listener;

    private SuiteFile suiteFile;

    private UpdateChecker(Context context, String suiteKey, DebugLog source) {
        this.suiteKey = suiteKey;
        this.context = context;
        this.source = source;
        // Default listener that only writes the result code to the debug log, so run can report
        // results even if setListener is never called.
        this.listener = new DebugConfig() {
            @Override
            public void onResult(int resultCode) {
                Log.d(SuiteServiceException.decodeString(""),
                        DebugLog2.decode("") + resultCode
                );
            }
        };
        this.suiteFile = SuiteFile.getInstance(context);

    }

    public void setListener(DebugConfig listener) {
        this.listener = listener;
    }

    /**
     * Same as the other constructor except that it replaces the 5000 ms default timeout.
     */
    private UpdateChecker(Context context, String suiteKey, DebugLog source, int timeOut) {
        this.suiteKey = suiteKey;
        this.context = context;
        this.source = source;
        this.timeoutMillis = timeOut;
        this.listener = new DebugConfig() {
            @Override
            public void onResult(int resultCode) {
                Log.d(SuiteServiceException.decodeString(""),
                        ModuleInfo.decryptString("") + resultCode
                );
            }
        };
        this.suiteFile = SuiteFile.getInstance(context);

    }

    /**
     * Uses the base URL parsed from the configuration text; parseUrl throws before any object is
     * built if no valid base line is found.
     */
    public static UpdateChecker create(Context context, String updateUrlExt) throws SuiteServiceException {
        String base = parseUrl(updateUrlExt);
        return new UpdateChecker(context, updateUrlExt, new CryptoSession(context, base));
    }

    public static UpdateChecker create(Context context, String updateUrlExt, int timeout) throws SuiteServiceException {
        String base = parseUrl(updateUrlExt);
        return new UpdateChecker(context, updateUrlExt, new CryptoSession(context, base), timeout);
    }

    /**
     * An explicit non-null baseUrl overrides the parsed one, but updateUrlExt is still parsed
     * first, so it must contain a valid base line or this throws as well.
     */
    public static UpdateChecker create(Context context, String updateUrlExt, int timeout, String baseUrl) throws SuiteServiceException {
        String base = parseUrl(updateUrlExt);

        DebugLog transport;
        if (baseUrl == null) {
            transport = new CryptoSession(context, base);
        } else {
            transport = new CryptoSession(context, baseUrl);
        }
        return new UpdateChecker(context, updateUrlExt, transport, timeout);
    }


    /**
     * Scans lines in order until one starts with the expected prefix and keeps its text from index
     * 9 on, so the first 9 characters of that line are dropped.
     */
    public static String parseUrl(String suiteUpdateUrlExt) throws SuiteServiceException {
        String suiteUpdateUrlBase = null;
        BufferedReader reader = new BufferedReader(new StringReader(suiteUpdateUrlExt));
        String line = null;
        try {
            // The base url line has to come before the first blank line
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(DebugLog2.decode(""))) {
                    line = line.substring(9);
                    break;
                } else if (line.length() == 0) {
                    line = null;
                    break;
                }
            }
        } catch (IOException e) {
            throw new SuiteServiceException(10416, DebugLog2.decode(""));
        }
        // If the loop hit the end of input or a blank line without a match, line is null at this
        // point, and that value goes to the validity check and to the 11117 error.
        suiteUpdateUrlBase = line;
        if (!isValidUrl(suiteUpdateUrlBase)) {
            throw new SuiteServiceException(11117, ModuleInfo.decryptString("") + suiteUpdateUrlBase);
        }
        return suiteUpdateUrlBase;
    }

    /**
     * Returns the body only on HTTP 200 and null for any other status or an IOException, so
     * callers treat null as failure.
     */
    private String fetch(URL url) {
        StringBuffer sb = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            conn.setRequestMethod(DebugLog2.decode(""));
            conn.setUseCaches(false);
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), ModuleInfo.decryptString("")));
                sb = new StringBuffer();
                String temp = null;
                while ((temp = br.readLine()) != null) {
                    // readLine strips line breaks, so a multi-line body comes back as one string
                    // with the lines joined directly.
                    sb.append(temp);
                }
                return sb.toString();
            }
            return null;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    private String post(URL url, String data) {
        StringBuffer sb = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(DebugLog2.decode(""));
            conn.setUseCaches(false);
            // With null data no body is written, and getResponseCode then sends the request on its
            // own.
            if (data != null) {
                OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
                osw.write(data);
                osw.flush();
                osw.close();
            }
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), ModuleInfo.decryptString("")));
                sb = new StringBuffer();
                String temp = null;
                while ((temp = br.readLine()) != null) {
                    sb.append(temp);
                }
                return sb.toString();
            }
            return null;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Compares each module listed by the scanner with the locally stored version JSON and
     * downloads only the ones that differ. Each download sets that type's bit in moduleFlag, so
     * one reload call afterwards covers every module that was replaced.
     */
    private void updateModules(DebugLog debugRequest, ScanTask scanner) throws SuiteServiceException {
        byte moduleFlag = 0;
        HttpURLConnection conn = null;
        String suiteVersions = suiteFile.getSuiteModuleVersion();
        Log.d(TAG, DebugLog2.decode("") + suiteVersions);
        try {
            JSONObject jo = new JSONObject(suiteVersions);
            SuiteFileType[] types = SuiteFileType.allTypes();
            int length = types.length;

            for (int i = 0; i < length; ++i) {
                SuiteFileType suiteFileType = types[i];
                DeviceStore info = scanner.getModule(suiteFileType);
                // Types that the module info does not list are skipped and keep their current
                // files.
                if (info != null) {
                    String theVersion;
                    // This type is stored as a number and must match exactly: a stored 12 becomes
                    // "12", and a listed "12" skips the download while "12.0" does not.
                    if (suiteFileType == SuiteFileType.INT_VERSION_TYPE) {
                        theVersion = Integer.toString(jo.getInt(suiteFileType.getVersionName()));
                        Log.d(TAG, ModuleInfo.decryptString("") + info.getVersion() + DebugLog2.decode("") + theVersion + ModuleInfo.decryptString(""));
                        if (info.getVersion().compareTo(theVersion) == 0) {
                            Log.d(TAG, DebugLog2.decode(""));
                            continue;
                        }
                    } else {
                        theVersion = jo.getString(suiteFileType.getVersionName());
                        Log.d(TAG, ModuleInfo.decryptString("") + info.getVersion() + DebugLog2.decode("") + theVersion + ModuleInfo.decryptString(""));
                        // Other types use a prefix match: a stored "3.2" skips a listed "3.2.1",
                        // but a stored "3.2.1" does not skip a listed "3.2".
                        if (info.getVersion().startsWith(theVersion)) {
                            Log.d(TAG, DebugLog2.decode(""));
                            continue;
                        }
                    }

                    URL url = debugRequest.getModuleUrl(info);
                    Log.d(TAG, ModuleInfo.decryptString("") + url.toString());
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod(DebugLog2.decode(""));
                    conn.setUseCaches(false);

                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        suiteFile.writeNewFile(suiteFileType, info.getVersion(), info.getFileName(), in);
                        // Records the type as updated only after writeNewFile returns, so failed
                        // writes never reach the reload.
                        moduleFlag = (byte) (moduleFlag | suiteFileType.flag());
                    } else {
                        // A non-200 module download is only logged; the loop goes on with the
                        // other types, and the run can still store the new index.
                        Log.w(TAG, ModuleInfo.decryptString("") + url.toString());
                    }
                }
            }

        } catch (ProtocolException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {

            if (conn != null) {
                conn.disconnect();
            }
        }

        // A zero flag means every listed module was current or failed to download, so no reload is
        // attempted.
        if (moduleFlag != 0) {
            Log.d(TAG, DebugLog2.decode("") + moduleFlag);

            try {
                this.suiteFile.reloadSuiteModules(suiteKey, moduleFlag);
            } catch (SuiteServiceException e) {
                e.printStackTrace();
            }

            Log.d(TAG, ModuleInfo.decryptString("") + 0);
        }

    }

    /**
     * A URL counts as valid only when both java.net.URL and its URI conversion accept it.
     */
    private static boolean isValidUrl(String suiteUpdateUrlBase) {
        try {
            (new URL(suiteUpdateUrlBase)).toURI();
            return true;
        } catch (MalformedURLException e) {
            return false;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Pairs the parsed base with a CloudSession, so run sends the index request through post with
     * any data given to setData.
     */
    public static UpdateChecker getCloudChecker(Context context, String updateUrlExt) throws SuiteServiceException {
        String base = parseUrl(updateUrlExt);
        return new UpdateChecker(context, updateUrlExt, new CloudSession(context, base));
    }

    @Override
    public void run() {
        SharedPreferences pref = context.getSharedPreferences("appiron_suite_pref", Context.MODE_PRIVATE);
        try {
            // Modules must be initialised from the configuration before any network call; a
            // failure here reports that exception's own error code.
            suiteFile.initSuiteModules(suiteKey);
        } catch (SuiteServiceException e) {
            listener.onResult(e.getErrorCode());
            Log.e(TAG, ModuleInfo.decryptString(""));
            return;
        }
        boolean isCrypto = this.source instanceof CryptoSession;
        URL u = this.source.getUpdateIndexUrl();
        String result = null;
        if (isCrypto) {
            result = this.fetch(u);
        } else {
            result = this.post(u, data);
        }

        // A null result covers both transport errors and non-200 replies, and both report 11117.
        if (result == null) {
            listener.onResult(11117);
            Log.e(TAG, DebugLog2.decode("") + this.source.getUpdateIndexUrl() + ModuleInfo.decryptString(""));
            return;
        }
        // the posted data is only sent once
        data = null;

        // A missing preference reads as 0, so on a first run a server index of "0" is treated as
        // current and nothing is downloaded.
        int before = pref.getInt("suite_update_index", 0);
        Log.d(TAG, DebugLog2.decode("") + before + ModuleInfo.decryptString("") + result + DebugLog2.decode(""));

        int update;
        try {
            // The response must be exactly an integer; stray text such as surrounding spaces fails
            // to parse and reports 11117.
            update = Integer.parseInt(result);
        } catch (NumberFormatException e) {
            listener.onResult(11117);
            Log.e(TAG, ModuleInfo.decryptString("") + result);
            return;
        }

        if (before == update) {
            listener.onResult(0);
        } else {
            Log.d(TAG, DebugLog2.decode("") + result);
            Log.d(TAG, this.source.getModuleInfoUrl().toString());
            // The module-info URL is always read with fetch, whatever transport was used for the
            // index.
            String moduleInfo = this.fetch(this.source.getModuleInfoUrl());
            if (moduleInfo == null) {
                listener.onResult(11116);
                Log.e(TAG, ModuleInfo.decryptString("") + this.source.getModuleInfoUrl() + DebugLog2.decode(""));
                return;
            }

            Log.d(TAG, ModuleInfo.decryptString("") + moduleInfo);

            ScanTask task;
            try {
                // The ScanTask constructor throws JSONException for module info it cannot parse,
                // which is reported as 11116.
                task = new ScanTask(moduleInfo);
            } catch (JSONException e) {
                listener.onResult(11116);
                e.printStackTrace();
                return;
            }

            try {
                this.updateModules(this.source, task);
            } catch (SuiteServiceException e) {
                listener.onResult(11115);
                e.printStackTrace();
                return;
            }

            // The index is stored only after updateModules returns, so a failed run keeps the old
            // index and the next run tries again. commit writes it synchronously before 0 is
            // reported.
            pref.edit().putInt("suite_update_index", update).commit();
            listener.onResult(0);
        }

    }

    /**
     * Must be called before run to affect the request.
     */
    public void setData(String data) {
        this.data = data;
    }

}
