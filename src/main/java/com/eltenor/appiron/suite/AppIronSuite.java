/*
 * Singleton facade that loads a native library, reads one bundled asset as text when it is built,
 * and runs detection through SuiteNative in two ways: directly through detect(), or through a
 * service that is started and bound and whose results return via the ServiceConnection to every
 * registered ServiceListener. Update checks run an UpdateChecker on a single-thread executor.
 * Their result codes go to the public UpdateListener set or, when check_extra is true, to the one
 * inner listener. The first context-taking getInstance call fixes the context, the asset text and
 * the extra key, and later calls return that instance unchanged whatever key they pass.
 */
package com.eltenor.appiron.suite;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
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
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;

import util.DebugLog2;
import util.DetectionListener;
import util.LogStrings;

import internal.DebugConfig;

public class AppIronSuite {

    // JNI code
    static {
        // A failed load is swallowed here, so class initialisation still succeeds.
        try {
        System.loadLibrary(LogStrings.decode(""));
        } catch (UnsatisfiedLinkError e) {} // not shipped: SuiteNative (stubs/lib) answers instead
    }

    // log tag
    private final String defaultText = "";

    /**
     * Set only in onServiceConnected, so it stays null until the service first binds.
     */
    public AppIron301Service service;

    public ServiceConnection serviceConnection;
    /**
     * Becomes true when the service connects and false on disconnect or in stopDetectService; the
     * watchdog thread and stopDetectService both read it.
     */
    private boolean bound = false;
    private Intent serviceIntent;
    private Thread detectThread;
    /**
     * Cleared at each startDetectService and set by stopDetectService or by the watchdog after its
     * single pass.
     */
    private boolean stopRequested = false;

    public static final int UPDATE_SUCCESS = 0;

    /**
     * getInstance() without a context returns null until a context-taking overload has created
     * this.
     */
    private static AppIronSuite instance = null;

    /**
     * Holds the whole asset with a '\n' after every line; it is passed unchanged to module
     * initialisation, native detect and UpdateChecker.
     */
    private String assetContent;
    /**
     * Null selects the one-argument native detect path in detect(), and non-null selects the
     * two-argument path.
     */
    private String extraKey;

    private SuiteFile suiteFile;

    private Context context;
    private InnerUpdateListener innerUpdateListener;
    private Set<UpdateListener> updateListeners;
    private Set<ServiceListener> serviceListeners;
    private UpdateChecker updateChecker;

    private String notiTitle = null;
    private String notiBody = null;
    private int notiIconRes = 0;

    public interface ServiceListener {
        void onDetectResult(String result);

        void onErrorResult(String error);
    }

    public interface UpdateListener {
        void onUpdateResult(int result);
    }

    /**
     * A single slot, unlike the public listener set, so a second registration replaces the first.
     */
    protected interface InnerUpdateListener {
        void onUpdateResult(int result);
    }

    private AppIronSuite() {
    }

    /**
     * The asset is read here, so a missing asset makes getInstance throw and leaves instance null,
     * and a later call can try again.
     */
    private AppIronSuite(Context context) throws SuiteServiceException {
        this.context = context;

        this.updateListeners = new HashSet<>();
        this.serviceListeners = new HashSet<>();
        this.serviceConnection = createServiceConnection();

        this.assetContent = readAssetText(this.context);
        this.extraKey = null;
        this.suiteFile = SuiteFile.getInstance(context);
    }

    private AppIronSuite(Context context, String extraKey) throws SuiteServiceException {
        this.context = context;

        this.updateListeners = new HashSet<>();
        this.serviceListeners = new HashSet<>();
        this.serviceConnection = createServiceConnection();

        this.assetContent = readAssetText(this.context);

        this.extraKey = extraKey;
        this.suiteFile = SuiteFile.getInstance(context);
    }

    public static AppIronSuite getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two threads can't each build an instance; the first call wins and its
     * context is kept as given.
     */
    public static synchronized AppIronSuite getInstance(Context context) throws SuiteServiceException {
        Log.i(SuiteServiceException.decodeString(""), LogStrings.decode("") + getVersion() + SuiteServiceException.decodeString("") + getLogTag());

        if (instance == null) {
            instance = new AppIronSuite(context);
        }
        return instance;
    }

    /**
     * The key takes effect only if this call creates the instance; otherwise the existing extra
     * key stays.
     */
    public static synchronized AppIronSuite getInstance(Context context, String key) throws SuiteServiceException {
        Log.i(LogStrings.decode(""), SuiteServiceException.decodeString("") + getVersion() + LogStrings.decode("") + getLogTag());

        if (instance == null) {
            instance = new AppIronSuite(context, key);
        }
        return instance;
    }

    public SuiteFile getSuiteFile() {
        return this.suiteFile;
    }

    // JNI native function declaration
    private String n2643g(byte[] p0) { return SuiteNative.secretEncoder(p0); }

    /**
     * Each helper forwards to a SuiteNative static method, and the detect ones pass the stored
     * context; n2643c is n2643h with a null second argument.
     */
    private String n2643f(String p0) { return SuiteNative.genOtp(p0); }

    private String n2643h(String p0, String p1) { return SuiteNative.detect(context, p0, p1); }

    private String n2643b() { return SuiteNative.getPackageList(context); }

    private String n2643c(String p0) { return SuiteNative.detect(context, p0, null); }

    // JNI native function wrapper
    public String detect(String assetContent) {
        // Any exception from the native side is printed and turned into null, so callers must
        // handle a null result.
        try {
            return n2643c(assetContent);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String detect(String assetContent, String extraKey) {
        try {
            return n2643h(assetContent, extraKey);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getPackageList() {
        // Unlike detect, there is no catch here, so exceptions from the native call reach the
        // caller.
        return n2643b();
    }

    // Util functions
    public Context getApplicationContext() {
        // Returns the context passed to the first getInstance call, which is not necessarily an
        // application context.
        return this.context;
    }

    public String genOtp(String str) {
        return n2643f(str);
    }

    public String secretEncoder(byte[] byteArray) {
        return n2643g(byteArray);
    }

    public static String getVersion() {
        return LogStrings.decode("");
    }

    public static String getLogTag() {
        return SuiteServiceException.decodeString("");
    }

    public void setNotiTitle(String title) {
        this.notiTitle = title;
    }

    public void setNotiBody(String body) {
        this.notiBody = body;
    }

    public void setNotiIconRes(int iconRes) {
        this.notiIconRes = iconRes;
    }

    public String getNotiTitle() {
        return notiTitle;
    }

    public String getNotiBody() {
        return notiBody;
    }

    public int getNotiIconRes() {
        return notiIconRes;
    }

    /**
     * readLine drops line terminators and the loop appends '\n', so a last line without a newline
     * gains one and CRLF endings lose their '\r'.
     */
    private static String readAssetText(Context context) throws SuiteServiceException {
        StringBuilder assetContent = new StringBuilder();
        InputStream assetInputStream = null;
        BufferedReader fileReader = null;
        try {
            assetInputStream = context.getAssets().open(SuiteServiceException.decodeString(""));
            String line;
            fileReader = new BufferedReader(new InputStreamReader(assetInputStream, StandardCharsets.UTF_8));
            while ((line = fileReader.readLine()) != null) {
                assetContent.append(line);
                assetContent.append('\n');
            }
        } catch (IOException e) {
            // Any open or read failure becomes error code 10409, and the IOException itself is
            // dropped.
            throw new SuiteServiceException(10409, LogStrings.decode(""));
        } finally {
            // Close failures are only printed, so they can't replace the returned text or the
            // thrown 10409.
            if (assetInputStream != null) {
                try {
                    assetInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return assetContent.toString();
    }

    public String detect() {
        String result;
        try {
            // Modules are initialised from the asset before each detection, and a
            // SuiteServiceException from this step or from detect is turned into a JSON report
            // string. The result is therefore the native string, null from the wrapper, or that
            // report.
            this.suiteFile.initSuiteModules(assetContent);
            if (this.extraKey == null) {
                result = this.detect(assetContent);
            } else {
                result = this.detect(assetContent, this.extraKey);
            }
        } catch (SuiteServiceException e) {
            Log.e(defaultText, SuiteServiceException.decodeString("") + e.getMessage());
            result = e.toJsonReport(this.context);
        }
        return result;
    }

    public void startDetectService() {
        // Defaults: delay 30, restart policy off, custom 0; the service decides what unit the
        // delay uses.
        startDetectService(30, false, 0);
    }

    public void startDetectService(int delay) {
        startDetectService(delay, false, 0);
    }

    public void startDetectService(int delay, boolean restartPolicy) {
        startDetectService(delay, restartPolicy, 0);
    }

    public void startDetectService(int delay, boolean restartPolicy, int custom) {
        Log.i(defaultText, SuiteServiceException.decodeString(""));
        serviceIntent = new Intent(context, AppIron301Service.class);
        serviceIntent.putExtra(LogStrings.decode(""), restartPolicy);
        serviceIntent.putExtra(SuiteServiceException.decodeString(""), delay);
        serviceIntent.putExtra(LogStrings.decode(""), custom);
        // From API 26 a service started from the background must use startForegroundService, and
        // such a service is expected to call startForeground soon after it starts.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }

        // Binding as well as starting is what triggers onServiceConnected, which hands back the
        // service instance and registers the detection callback.
        context.bindService(serviceIntent, serviceConnection, context.BIND_AUTO_CREATE);

        stopRequested = false;
        // Watchdog: it sleeps 5000 ms and, if the service has still not bound and no stop was
        // asked for, reports an error to the service listeners.
        detectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopRequested) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        // An interrupt ends this thread with a RuntimeException and no error is
                        // reported.
                        throw new RuntimeException(e);
                    }
                    if (!bound && !stopRequested) {
                        dispatchErrorResult(AppIronSuite.this, SuiteServiceException.decodeString(""));
                    }

                    // Setting the flag unconditionally makes the loop run exactly once per start.
                    stopRequested = true;
                }
            }
        });
        detectThread.start();
    }

    public void stopDetectService() {
        this.stopRequested = true;
        // Stopping and unbinding happen only once bound; before that, this call only silences the
        // watchdog and leaves the started service running.
        if (this.bound) {
            Log.i(defaultText, SuiteServiceException.decodeString(""));
            this.context.stopService(serviceIntent);
            this.context.unbindService(serviceConnection);
            this.bound = false;
        }
    }

    public synchronized void setUpdateCallBack(UpdateListener listener) {
        // Backed by a HashSet, so adding the same listener twice registers it once.
        updateListeners.add(listener);
    }

    public synchronized void setInnerUpdateCallBack(InnerUpdateListener listener) {
        this.innerUpdateListener = listener;
    }

    public synchronized void setServiceCallBack(ServiceListener listener) {
        this.serviceListeners.add(listener);
    }

    public void update() {
        update(5000, false);
    }

    public void update(int timeout) {
        update(timeout, false);
    }

    public void update(boolean check_extra) {
        update(5000, check_extra);
    }

    private void update(int timeout, boolean check_extra) {
        // The timeout must be 1000 to 10000 inclusive. For example, 500 reports 11118 at once on
        // the calling thread and creates no checker.
        if (timeout < 1000 || timeout > 10000) {
            notifyUpdateListeners(11118, check_extra);
            return;
        }
        try {
            updateChecker = UpdateChecker.create(this.context, this.assetContent, timeout, this.extraKey);
            updateChecker.setListener(new DebugConfig() {
                @Override
                public void onResult(int result) {
                    // This runs on the executor's thread, so listeners are called off the caller's
                    // thread.
                    dispatchUpdateResult(AppIronSuite.this, result, check_extra);
                }
            });

            // Each call creates a new single-thread executor that runs this one checker.
            Executors.newSingleThreadExecutor().submit(updateChecker);
        } catch (SuiteServiceException e) {
            Log.w(LogStrings.decode(""), SuiteServiceException.decodeString("") + e.getMessage());
            // Creation errors reach listeners with the exception's own error code instead of a
            // checker result.
            notifyUpdateListeners(e.getErrorCode(), check_extra);
        } catch (Exception e) {
            // Other exceptions are only logged, so no listener hears about them.
            Log.w(LogStrings.decode(""), e);
        }
    }

    private void notifyUpdateListeners(int result, boolean check_extra) {
        // With check_extra true only the inner listener is called, so setInnerUpdateCallBack must
        // have run first or this dereferences null.
        if (!check_extra) {
            // Listeners are called in HashSet order, not in the order they were registered.
            for (UpdateListener listener : updateListeners) {
                listener.onUpdateResult(result);
            }
        } else {
            this.innerUpdateListener.onUpdateResult(result);
        }
    }

    private void notifyDetectListeners(String detect_result) {
        for (ServiceListener listener : serviceListeners) {
            listener.onDetectResult(detect_result);
        }
        // A delivered detection result is followed by stopping and unbinding the service, so it
        // ends that service run.
        this.stopDetectService();
    }

    private void notifyErrorListeners(String error) {
        for (ServiceListener listener : serviceListeners) {
            listener.onErrorResult(error);
        }
    }

    private ServiceConnection createServiceConnection() {
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Log.i(defaultText, SuiteServiceException.decodeString(""));
                // Marking bound here is what stops the watchdog from reporting a bind error.
                bound = true;
                // The cast requires the service to return its LocalBinder, which holds a direct
                // reference, so the service must run in this process.
                AppIron301Service.LocalBinder binder = (AppIron301Service.LocalBinder) iBinder;
                service = binder.getInstance();

                DetectionListener detectionListener = new DetectionListener() {
                    @Override
                    public void onDetected(String detectString) {
                        dispatchDetectResult(AppIronSuite.this, detectString);
                    }
                };
                // The callback routes each detection string through dispatchDetectResult to
                // notifyDetectListeners.
                service.setCallback(detectionListener);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Log.d(defaultText, DebugLog2.decode(""));
                // Only the flag is cleared, and the service field keeps the old reference.
                bound = false;
            }
        };
    }

    // static function
    public static void dispatchUpdateResult(AppIronSuite suite, int result, boolean check_extra) {
        // These static entry points let anonymous callbacks and outside code route results to a
        // given instance's private notifiers.
        suite.notifyUpdateListeners(result, check_extra);
    }

    public static void dispatchDetectResult(AppIronSuite suite, String detectString) {
        suite.notifyDetectListeners(detectString);
    }

    public static void dispatchErrorResult(AppIronSuite suite, String error) {
        suite.notifyErrorListeners(error);
    }
}
