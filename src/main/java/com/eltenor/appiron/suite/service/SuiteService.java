/*
 * Bound service built on SecurityCheck that reads a suite configuration from an asset and uses it
 * as the argument for detection. Its onCreate runs the parent's onCreate first, then initialises
 * the suite modules from that configuration and starts an update checker on a background thread.
 * Clients bind and call detectResult on the returned binder, which goes through detectSuite to
 * SecurityCheck.detect. checkForUpdates runs the same update check for code that only has a
 * Context.
 */
package com.eltenor.appiron.suite.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.eltenor.appiron.suite.service.exception.SuiteServiceException;
import com.eltenor.appiron.suite.service.module.SuiteFile;
import com.eltenor.appiron.suite.update.UpdateChecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import l1.SuiteBinder;

public class SuiteService extends SecurityCheck {

    private String suiteConfig;

    /**
     * Handed to every client by onBind; its one operation forwards to detectSuite on this service.
     */
    public SuiteBinder binder = new SuiteBinder() {
        @Override
        public String detectResult() {
            return detectSuite();
        }
    };

    /**
     * Reads the same way as readStream, but turns an IOException into a SuiteServiceException so
     * checkForUpdates can report it through one handler.
     */
    private static String readAsset(Context ctx) throws SuiteServiceException {
        InputStream inputStream;
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader buff;
        String block;

        try {
            inputStream = ctx.getAssets().open(SuiteServiceException.decodeString(""));
            buff = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

            while ((block = buff.readLine()) != null)
                stringBuilder.append(block).append('\n');

            buff.close();
        } catch (IOException e) {
            throw new SuiteServiceException(SuiteServiceException.decodeString(""));
        }

        return stringBuilder.toString();
    }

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

    /**
     * Never throws: a missing asset or a failure while creating the checker is only logged, and
     * the check runs on its own thread, so the caller returns at once.
     */
    public static void checkForUpdates(Context ctx) {
        String suiteConfig;

        try {
            suiteConfig = readAsset(ctx);

            UpdateChecker updateChecker = UpdateChecker.create(ctx, suiteConfig);
            Thread uThread = new Thread(updateChecker);
            uThread.start();
        } catch (SuiteServiceException e) {
            Log.w(SuiteServiceException.decodeString(""), SuiteServiceException.decodeString("") + e.getMessage());
        } catch (Exception e) {
            Log.w(SuiteServiceException.decodeString(""), e);
        }
    }

    public String detectSuite() {
        // If reading the configuration failed in onCreate, suiteConfig is still null and is passed
        // on as is.
        return super.detect(suiteConfig);
    }

    public SuiteService() {
        super();
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, which does nothing, when clients bind
        // again after all have unbound.
        return true;
    }

    @Override
    public void onCreate() {
        // Must come first, since it sets up the suite instance and module configuration that
        // detection relies on.
        super.onCreate();

        // read suite configuration
        try {
            InputStream configInStream = getAssets().open(SuiteServiceException.decodeString(""));
            suiteConfig = readStream(configInStream);
            SuiteFile suiteFile = SuiteFile.getInstance(getApplicationContext());
            suiteFile.initSuiteModules(suiteConfig);

            // initialize update checker
            UpdateChecker updateChecker = UpdateChecker.create(getApplicationContext(), suiteConfig);
            Thread uThread = new Thread(updateChecker);
            uThread.start();

        } catch (IOException e) {
            // Each failure in this block is only logged, so the service keeps running without a
            // suite configuration or update checker.
            Log.w(SuiteServiceException.decodeString(""), SuiteServiceException.decodeString(""));
        } catch (SuiteServiceException e) {
            Log.w(SuiteServiceException.decodeString(""), SuiteServiceException.decodeString("") + e.getMessage());
        } catch (Exception e) {
            Log.w(SuiteServiceException.decodeString(""), SuiteServiceException.decodeString("") + e.getMessage());
        }
    }
}
