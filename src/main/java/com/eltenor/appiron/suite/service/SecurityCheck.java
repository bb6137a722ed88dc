/*
 * Android service that runs detection through AppIronSuite and always returns a JSON string: the
 * suite's own result, or an error report built from a failing SuiteServiceException. onCreate must
 * run first, because detect relies on the AppIronSuite instance, the shared SuiteFile and the
 * module configuration text from an asset that it sets up. Each detect call re-initialises the
 * modules from that stored text before passing its own argument to AppIronSuite.detect.
 */
package com.eltenor.appiron.suite.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.eltenor.appiron.suite.AppIronSuite;
import com.eltenor.appiron.suite.result.info.ModuleInfo;
import com.eltenor.appiron.suite.service.exception.SuiteServiceException;
import com.eltenor.appiron.suite.service.module.SuiteFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import l1.KeyInfo;
import util.LogStrings;

public class SecurityCheck extends Service {
    private String moduleConfig;

    public final String baseText =
            "";

    /**
     * Static, so it is shared by every instance and subclass and is reassigned by each onCreate.
     */
    private static SuiteFile suiteFile;

    public AppIronSuite appIronSuite;

    /**
     * Appends '\n' after every line, so "\r\n" endings become "\n" and a final unterminated line
     * gains one.
     */
    private String readStream(InputStream inputStream) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader buff = new BufferedReader(
                new InputStreamReader(inputStream,
                        StandardCharsets.UTF_8));

        String block;

        while ((block = buff.readLine()) != null) {
            stringBuilder.append(block).append('\n');
        }

        buff.close();

        return stringBuilder.toString();
    }

    public static void initSuite(Context context, String suiteText) throws SuiteServiceException {
        SuiteFile.getInstance(context).initSuiteModules(suiteText);
    }

    /**
     * Returns at once; the KeyInfo built from both arguments runs as the Runnable of a new thread.
     */
    public static void uploadResult(String conf, String json) {
        KeyInfo keyInfo = new KeyInfo(conf, json);

        new Thread(keyInfo).start();
    }

    public String detect(String moduleConfigText) {
        String result;

        try {
            // modules are always initialised from the asset configuration read in onCreate
            suiteFile.initSuiteModules(moduleConfig);
            result = appIronSuite.detect(moduleConfigText);
        } catch (SuiteServiceException e) {
            Log.e("", ModuleInfo.decryptString("") + e.getMessage());
            // Failures become a JSON report rather than propagating to the caller.
            result = e.toJsonReport(getApplicationContext());
        }

        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            appIronSuite = AppIronSuite
                    .getInstance(getApplicationContext());
        } catch (SuiteServiceException e) {
            // Service creation fails outright here, so detect never runs without appIronSuite.
            throw new RuntimeException(LogStrings.decode(""), e);
        }

        suiteFile = AppIronSuite.getInstance().getSuiteFile();

        try {
            moduleConfig = readStream(getAssets().open(ModuleInfo.decryptString("")));
        } catch (IOException e) {
            throw new RuntimeException(LogStrings.decode(""), e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts the service; that case goes to the
        // default handling.
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }

        String moduleJson = intent.getStringExtra(LogStrings.decode(""));
        detect(moduleJson);

        // The detection result is dropped; START_NOT_STICKY keeps the system from recreating the
        // service after it is killed.
        return START_NOT_STICKY;
    }
}
