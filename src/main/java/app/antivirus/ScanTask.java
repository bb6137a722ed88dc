/*
 * Runs a device scan on a background thread and drives the scan screen's progress text, dialogs
 * and animations from the results. onPreExecute creates the engine session and the database
 * handle, and prebuilds a set of UI Runnables. doInBackground then clears the records, prepares
 * and repairs the engine under a shared static lock, runs scanApps, and releases the lock. Scanner
 * callbacks publish percent progress and store flagged packages, while background code hands every
 * UI change to the activity through runOnUiThread. Dialog buttons write resultCode, which the
 * worker polls, so the worker moves on only after a button or a non-interactive branch changes it
 * from resultOk.
 */
package app.antivirus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;
import com.solrelia.smartmedic.core.SmartMedicJni;

import app.display.DisplayHelper;
import app.display.Logger;
import app.display.NativeLoader;
import app.display.PrefsWriter;
import app.display.ScanException;
import app.display.ScanSession;

import app.update.UpdateSession;
import app.update.SdkConfigUtils;

import app.apps.AppInfo;
import app.apps.AppUtils;
import app.apps.DatabaseHelper;
import app.apps.PrefsStore;
import app.apps.ScanNotifier;
import app.apps.ToastHelper;
import app.apps.XorDecoder;
import app.apps.XorDecoder2;
import app.apps.XorDecoderThread;

import app.names.ExtraNames;

import app.lookup.StringLookupPrimary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The type arguments are no input, Integer percent progress and a String result; doInBackground
 * returns null on every path.
 */
public final class ScanTask extends AsyncTask<Void, Integer, String> {

    /**
     * Application context taken from the activity in onPreExecute; it is null until then, so the
     * background methods depend on execute having run onPreExecute first.
     */
    public Context context;
    /**
     * Engine session created as an UpdateSession in onPreExecute; prepareEngine configures it and
     * runEngineRepair calls it, both on the worker thread.
     */
    public ScanSession vaccineEngine;
    /**
     * Replaced with a new instance at the start of each scanApps call. The cancel button and the
     * cancel-scan listener check it for null because it stays null until scanApps starts.
     */
    public com.solrelia.smartmedic.core.MalwareScanner scanner;
    /**
     * Shared record store from DatabaseHelper.getInstance. It is cleared at the start of
     * doInBackground and again when prepareEngine decides a repair is needed, and the scan
     * listener fills it with flagged packages.
     */
    public DatabaseHelper database;

    /**
     * Every UI step casts fragment.getActivity() to UiScanActivity, so the fragment must stay
     * attached to that activity for the whole task.
     */
    public final LoadingFragment fragment;
    /** TextView để hiển thị trạng thái quét */
    public TextView statusText;
    /** ImageView để hiển thị icon ứng dụng */
    public ImageView appIcon;
    /** ImageView để chạy animation */
    public ImageView animatedView;

    /**
     * Replaced by the show-progress and show-spinner tasks. The handler and the hide task always
     * act on whichever instance was assigned last.
     */
    public ProgressDialog progressDialog;
    /**
     * Shared by the stop, exit, quit and message dialogs; each of their click listeners dismisses
     * whichever dialog was assigned last.
     */
    public AlertDialog resultDialog;
    public AlertDialog cancelDialog;
    public AlertDialog errorDialog;

    /**
     * Built once in onPreExecute, except warningDialogTask, which is built when a scan returns
     * result 4. All stay null until onPreExecute runs.
     */
    public Runnable showProgressTask;
    public Runnable hideProgressTask;
    public Runnable cancelDialogTask;
    public Runnable stopDialogTask;
    public Runnable showSpinnerTask;
    public Runnable closeAppTask;
    public Runnable errorDialogTask;
    public Runnable finishDialogTask;
    public Runnable detectedDialogTask;
    public Runnable warningDialogTask;
    public Runnable fromBootTask;
    public Runnable clearAnimationTask;
    public Runnable startAnimationTask;

    /**
     * Handshake between the dialog listeners on the UI thread and the wait loop in scanApps.
     * resultOk keeps the worker sleeping, resultFail lets it continue to the follow-up steps, and
     * resultRoot makes it return at once.
     */
    public int resultCode;
    /**
     * Text handed to ScanNotifier when the activity finishes. It holds either the collected
     * display names or the scan result joined to detectedFile.
     */
    public String resultText = "";
    /**
     * Filled from the scanner's detail array, then replaced by the value AppInfo.resolveFile
     * returns when the result matches the tested value.
     */
    public String detectedFile = "";
    /**
     * prepareEngine sets these three flags and runEngineRepair reads them. resetRepairFlags clears
     * them before scanApps runs.
     */
    public boolean repairNeeded = false;
    public boolean rootRepairPending = false;
    public boolean bootRepairPending = false;
    /**
     * Set when the cancel dialog is shown and cleared by the restart button.
     */
    public boolean dialogShown = false;
    /**
     * All four counters and currentPath are reset by the listener's putInt at the start of each
     * scan pass.
     */
    public int totalCount;         // tổng số ứng dụng query
    public int scannedCount;       // số ứng dụng đã scan
    public int threatCount;        // số ứng dụng bị cảnh báo
    public int malwareCount;       // số ứng dụng là mã độc
    public String currentPath;     // gói đang được scan
    /**
     * Both collections are created only when the condition in putInt holds. Otherwise they keep
     * their earlier value, which is null on a new task.
     */
    public ArrayList<String> pendingList;
    public Map<String,String> resultMap;

    /**
     * The three states of resultCode that the wait loop in scanApps checks.
     */
    public final int resultOk = 0;
    public final int resultFail = 1;
    public final int resultRoot = 2;
    /**
     * Action codes dispatched by buildDialogTask and makeClickListener. Several of them also
     * appear there as bare literals with the same values (95, 961, 963, 939498, 800, 801), so
     * changing a value here needs a matching change there.
     */
    public final int msgDialog = 939498;
    public final int msgDefault = 93;
    public final int msgStopCode = 95;
    public final int msgExitCode = 961;
    public final int msgRetryCode = 962;
    public final int msgQuitCode = 963;
    public final int msgShowProgress = 800;
    public final int msgHideProgress = 801;
    public final int msgShowSpinner = 802;
    public final int msgSetIcon = 803;
    public final int msgCancelDialog = 804;
    public final int msgCancelScan = 8041;
    public final int msgRestartScan = 8042;
    public final int msgErrorDialog = 805;
    public final int msgClearAnim = 9001;
    public final int msgStartAnim = 9002;

    /**
     * Cấu trúc tạo tham chiếu
     * @param fragment - tham chiếu tới fragment
     * @param statusText - tham chiếu tới TextView
     * @param appIcon - tham chiếu tới ImageView
     * @param animatedView - tham chiếu tới anim
     */
    public ScanTask(LoadingFragment fragment, TextView statusText, ImageView appIcon, ImageView animatedView) {
        // Only these views are touched from the UI thread, by the prebuilt tasks and by
        // onProgressUpdate; the background methods never use them directly.
        this.fragment = fragment;
        this.statusText = statusText;
        this.appIcon = appIcon;
        this.animatedView = animatedView;
    }

    // Progress updates posted by the engine
    public Handler handler = new Handler() {
        // The Handler is created in a field initializer, so it binds to the Looper of the thread
        // that constructs ScanTask. The engine gets it through setHandler in runEngineRepair and
        // sends progress to it.
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a Bundle or null; any other type throws ClassCastException here.
            Bundle bundle = (Bundle) msg.obj;

            // Only messages whose Bundle carries the progress key update the dialog; all other
            // messages are dropped.
            if (bundle != null && bundle.containsKey(XorDecoderThread.decodeString(""))) {
                int progress = bundle.getInt(XorDecoder2.decodeString(""));

                // Skipped when the activity is finishing, so no dialog is shown over a window that
                // is closing.
                if (! ((UiScanActivity) fragment.getActivity()).isFinishing()) {
                    if (progressDialog != null) {
                        // The dialog is shown lazily: the spinner task only creates it, and the
                        // first progress message displays it.
                        if (! progressDialog.isShowing())
                            progressDialog.show();
                        progressDialog.setProgress(progress);
                    }
                }
            }
        }
    };

    // Flags for restart and scanning state
    public boolean restartPending = false; // Flag to signal restart
    /**
     * True from putInt until remove; the cancel button set up in onPreExecute acts only while this
     * is true.
     */
    public boolean scanning = false;      // Flag to track scanning state

    /**
     * Runs on the worker thread. It either reports collected display names, or runs the app scan
     * followed by a native check, waits for a dialog answer, and then runs optional follow-up
     * steps.
     */
    private void scanApps() {

        scanner = new com.solrelia.smartmedic.core.MalwareScanner(context);

        Set<String> fakeAppNames;
        // Display names are collected only when showBanner is true, because && skips the call
        // otherwise. A non-empty set posts the error dialog and skips the rest of the method,
        // including the wait loop.
        if (((UiScanActivity) fragment.getActivity()).showBanner && (fakeAppNames = DisplayHelper.collectDisplayNames(context)).size() > 0) {
            Logger.log(fragment.tag, XorDecoder.decode("") + fakeAppNames.toString());
            resultText = fakeAppNames.toString();

            ((UiScanActivity) fragment.getActivity()).runOnUiThread(errorDialogTask);

        } else {

            // The PrefsWriter callbacks act as scan events: putInt starts a pass, putString
            // reports one app, and remove ends the pass.
            scanner.setScanListener(new PrefsWriter() {

                // Remembered by putInt so that remove can tell which pass has ended.
                public String lastPackage;
                @Override
                public void putInt(String packageName, int totalApps) {
                    // Resets the counters for each pass, so progress starts at zero for every pass
                    // the scanner reports.
                    Logger.log(fragment.tag, new StringBuilder(ExtraNames.decode("")).append(packageName).append(StringLookupPrimary.getValue("")).append(totalApps).append(ExtraNames.decode("")).toString());
                    scanning = true;
                    lastPackage = packageName;
                    totalCount = totalApps;
                    scannedCount = 0;
                    threatCount = 0;
                    malwareCount = 0;
                    currentPath = null;

                    if (packageName.equals(""))
                    {
                        pendingList = new ArrayList<>();

                        resultMap = new HashMap<>();
                    }
                }

                @Override
                public void putString(String packageName, String apkPath) {

                    currentPath = packageName;
                    // Multiplying before dividing keeps integer precision. With 40 apps, the 10th
                    // gives 100*10/40 = 25 and the 1st gives 100/40 = 2. A totalCount of zero
                    // would throw ArithmeticException.
                    publishProgress(100 * ++scannedCount / totalCount);

                    // The icon is changed only on every 10th app (10, 20, 30 and so on), which
                    // limits how often the UI thread is posted to.
                    if (scannedCount % 10 == 0) {
                        ((UiScanActivity) fragment.getActivity()).runOnUiThread(buildDialogTask(msgSetIcon, packageName));
                    }
                    // System apps still count toward progress but are never counted as threats or
                    // recorded.
                    if (AppUtils.isSystemApp(context.getPackageManager(), packageName)) {
                        return;
                    }
                    if (packageName != null && apkPath != null) {
                        Logger.log(fragment.tag, StringLookupPrimary.getValue("") + packageName + ExtraNames.decode("") + apkPath + StringLookupPrimary.getValue(""));
                        // A non-empty second argument counts as a finding. When it contains the
                        // tested marker, the package is also counted as malware.
                        if (apkPath.length() > 0) {
                            threatCount++;
                            if (apkPath.contains(ExtraNames.decode(""))) {
                                malwareCount++;
                            }
                            // The contains check keeps one record per package even if the scanner
                            // reports the same package more than once.
                            if (! database.contains(packageName)) {
                                database.insertRecord(
                                        "",
                                    packageName,
                                        apkPath,
                                    StringLookupPrimary.getValue("")
                                );
                            }
                        }
                    }
                }

                @Override
                public void putFloat(String annotationCode, float overlayAlpha) {
                    // unused
                }

                @Override
                public void setEnabled(boolean grayscale) {
                    // unused
                }

                @Override
                public void remove(String logPayload) {

                    // Cleared first, so the cancel button stops reacting as soon as the pass ends.
                    scanning = false;
                    // After a cancel, the cancel-scan listener has already switched fragments, so
                    // the result switch here is skipped.
                    if (isCancelled()) {
                        return;
                    }

                    try {
                        // A one-second pause before the result screen is shown; an interrupt cuts
                        // it short.
                        Thread.sleep(1000);
                    } catch (InterruptedException ignored) {
                    }

                    if (lastPackage.equals("")) {
                        // useCamera chooses loadRecords or loadAll. If any records exist, the
                        // screen switches with msgStartAnim; otherwise it switches with type 9003
                        // and the counts {scannedCount, 0, 0}.
                        if (((UiScanActivity) fragment.getActivity()).useCamera) {

                            ArrayList<AppInfo> threatRecords = database.loadRecords();
                            if (threatRecords.size() > 0) {
                                ((UiScanActivity) fragment.getActivity()).runOnUiThread(buildActivityAction(msgStartAnim, 0, null));
                            } else {
                                ((UiScanActivity) fragment.getActivity()).runOnUiThread(buildActivityAction(9003, 0, new int[]{scannedCount, 0, 0}));
                            }
                        } else {
                            ArrayList<AppInfo> threatRecords = database.loadAll();
                            if (threatRecords.size() > 0) {
                                ((UiScanActivity) fragment.getActivity()).runOnUiThread(buildActivityAction(msgStartAnim, 0, null));
                            } else {
                                ((UiScanActivity) fragment.getActivity()).runOnUiThread(buildActivityAction(9003, 0, new int[]{scannedCount, 0, 0}));
                            }
                        }
                    }

                    // Called after every pass that is not cancelled, including passes that do not
                    // meet the result-screen condition.
                    scanner.pauseScan();
                }
            });
            // The scope comes from the activity and must be set before the checks below run.
            scanner.setScanScope(((UiScanActivity) fragment.getActivity()).resultText);
            Logger.log(fragment.tag, StringLookupPrimary.getValue(""));

            // If verification fails even after repair, the quit dialog is posted and the method
            // returns before the wait loop, so its button only finishes the activity.
            if (! NativeLoader.verifyWithRepair(context, true)) {
                ((UiScanActivity) fragment.getActivity()).runOnUiThread(finishDialogTask);
                return;
            }

            // Arms the wait loop. The branches below either leave it at resultOk, so the worker
            // waits for a button, or set resultFail to skip the wait.
            resultCode = resultOk;

            // The native check runs only when resumeScan is true and at least one of fromBoot,
            // autoScan or silentMode is true. Otherwise resultFail skips straight to the follow-up
            // steps.
            if (!((UiScanActivity) fragment.getActivity()).resumeScan || !(((UiScanActivity) fragment.getActivity()).fromBoot || ((UiScanActivity) fragment.getActivity()).autoScan || ((UiScanActivity) fragment.getActivity()).silentMode)) {
                resultCode = resultFail;
            } else {
                if (((UiScanActivity) fragment.getActivity()).debugMode)
                    ToastHelper.show(context, 15);

                String[] scanDetails = new String[2];
                // These are static fields on the native bridge, so the values set here also apply
                // to any other caller of it until they are overwritten.
                SmartMedicJni.checkSUFile = ((UiScanActivity) fragment.getActivity()).launchFlags;
                SmartMedicJni.rooting_DelayExit = ((UiScanActivity) fragment.getActivity()).scanMode;

                // When scanMode is above 0, the animation is cleared during the check and
                // restarted only when the result parses to 0.
                if (((UiScanActivity) fragment.getActivity()).scanMode > 0) {
                    ((UiScanActivity) fragment.getActivity()).runOnUiThread(clearAnimationTask);
                }

                // scanDetails is a two-slot out array that the scanner fills; only slot 0 is read.
                // The result must be a decimal integer string, because each Integer.parseInt below
                // throws NumberFormatException otherwise.
                String result = scanner.scanWithRetry(((UiScanActivity) fragment.getActivity()).showDetails, scanDetails) ;

                // The override needs a result below 1, recheckRoot, bit 1 of launchFlags and a
                // true remote flag. For example, launchFlags 3 gives 3 & 2 = 2 and passes, while 1
                // gives 0 and fails. The remote query runs only when the earlier conditions pass.
                if (Integer.parseInt(result) < 1 && ((UiScanActivity) fragment.getActivity()).recheckRoot && (((UiScanActivity) fragment.getActivity()).launchFlags & 2) == 2  && AppUtils.queryRemoteFlag(((UiScanActivity) fragment.getActivity()).scanService)) {
                    result = XorDecoder.decode("");
                }
                if (Integer.parseInt(result) == 0) {
                    if (((UiScanActivity) fragment.getActivity()).scanMode > 0) {
                        ((UiScanActivity) fragment.getActivity()).runOnUiThread(startAnimationTask);
                    }
                }
                // The result is replaced only when showStartup is false and the result equals the
                // lookup value.
                if (! ToastHelper.showStartup && StringLookupPrimary.getValue("").equals(result))
                    result = XorDecoder.decode("");

                // Slot 0 must have been set by the scanner; a null there throws
                // NullPointerException.
                if (! scanDetails[0].isEmpty() && !scanDetails[0].equals("")) {
                    detectedFile = scanDetails[0];

                    if (ToastHelper.paused) {
                        Log.d(fragment.tag, StringLookupPrimary.getValue("") + detectedFile);
                    }
                }

                // Because the assignment sits inside the condition, resolveFile runs only when the
                // result matches, and a null resolution replaces the result.
                if (XorDecoder.decode("").equals(result) && (detectedFile = AppInfo.resolveFile(context, detectedFile)) == null) {
                    result = StringLookupPrimary.getValue("");
                }

                // Built from the final result, so the code sent to ScanNotifier later matches the
                // branch chosen below.
                resultText = result + XorDecoder.decode("") + detectedFile;

                // A positive result is dispatched to a dialog. Results 3 and 4, and the fromBoot
                // case, return here without the wait loop, so the lock is released while the
                // dialog is still open. Their msgDialog button finishes the activity without
                // touching resultCode.
                if (Integer.parseInt(result) > 0)
                {
                    if (Integer.parseInt(result) == 3) {
                        ((UiScanActivity) fragment.getActivity()).runOnUiThread(detectedDialogTask);
                        return;
                    }
                    if (Integer.parseInt(result) == 4) {
                        String errorMessage;

                        // The detected file name is put in front of the resource message only when
                        // showDetectedFile is set.
                        if (((UiScanActivity) fragment.getActivity()).showDetectedFile)
                            errorMessage = detectedFile + StringLookupPrimary.getValue("") + context.getString(UiScanActivity.getResourceId(context, XorDecoder.decode(""), StringLookupPrimary.getValue("")));
                        else
                            errorMessage = context.getString(UiScanActivity.getResourceId(context, XorDecoder.decode(""), StringLookupPrimary.getValue("")));

                        // Built here rather than in onPreExecute because its text depends on
                        // detectedFile.
                        warningDialogTask = buildDialogTask(msgDialog, errorMessage);
                        ((UiScanActivity) fragment.getActivity()).runOnUiThread(warningDialogTask);
                        return;
                    }
                    if (((UiScanActivity) fragment.getActivity()).fromBoot) {
                        ((UiScanActivity) fragment.getActivity()).runOnUiThread(fromBootTask);
                        return;
                    } else {
                        // Because of the check above, one of autoScan or silentMode is true here.
                        // autoScan posts the exit/retry dialog, whose buttons set resultRoot or
                        // resultFail. silentMode posts the stop dialog, which sets resultFail.
                        if (((UiScanActivity) fragment.getActivity()).autoScan) {

                            ((UiScanActivity) fragment.getActivity()).runOnUiThread(closeAppTask);
                        } else {
                            if (((UiScanActivity) fragment.getActivity()).silentMode) {
                                ((UiScanActivity) fragment.getActivity()).runOnUiThread(stopDialogTask);
                            }
                        }
                    }
                } else {
                    // A result of 0 or below needs no answer, so the worker goes straight on.
                    resultCode = resultFail;
                }
            }

            // wait until a dialog button sets the result
            while (resultCode == resultOk) {
                // Polls once a second. Only a dialog button or a branch above changes resultCode,
                // and the loop does not end on its own.
                try {
                    Thread.sleep(1000);
                } catch (Exception ignored) {
                }
            }

            Logger.log(fragment.tag, XorDecoder.decode(""));

            // Set by the exit button, which has already finished the activity, so the follow-up
            // steps are skipped.
            if (resultCode == resultRoot)
                return;

            if (((UiScanActivity) fragment.getActivity()).showBanner)
            {
                // The follow-up runs only when showBanner is set and the task has not been
                // cancelled.
                Logger.log(fragment.tag, StringLookupPrimary.getValue("") + isCancelled());

                if (isCancelled()) {
                    return;
                }

                // Without forceScan the scanner state is reset; with it, the retry count is
                // applied as a filter before the native library is loaded.
                if (!((UiScanActivity) fragment.getActivity()).forceScan) {
                    scanner.resetState();
                } else {
                    scanner.setScanFilter(((UiScanActivity) fragment.getActivity()).retryCount);
                    scanner.loadNativeLibrary();
                }
            }
            // Blocks in half-second steps for as long as the scanner reports that it is paused;
            // scanApps cannot return until then.
            while (scanner.isPaused()) {
                try { Thread.sleep(500); } catch (InterruptedException e) {e.printStackTrace();}
            }
        }
    }

    /**
     * Takes the shared lock that releaseScanLock frees after scanApps, so only one task at a time
     * runs the engine and scan steps. A packageFilter takes precedence over the timeout setting.
     */
    private void prepareEngine() {
        repairNeeded = false;
        rootRepairPending = false;
        bootRepairPending = false;

        // The lock is static on UiScanActivity, so a second task, even one from another activity
        // instance, blocks here until the first one releases it.
        UiScanActivity.scanLock.lock();
        if (null != ((UiScanActivity) fragment.getActivity()).packageFilter) {
            vaccineEngine.setStatus(((UiScanActivity) fragment.getActivity()).packageFilter);
        }
        else {
            vaccineEngine.setProgress(((UiScanActivity) fragment.getActivity()).timeoutSec);
        }

        // Repair is needed when the engine is ready and either playSound is set while the engine
        // has not started, or keepScreenOn is set while it has not finished. Either case clears
        // the database.
        if (((UiScanActivity) fragment.getActivity()).playSound || ((UiScanActivity) fragment.getActivity()).keepScreenOn) {
            try {
                boolean ready = vaccineEngine.isReady();
                // Toast 14 is shown when the engine is not done, whether or not a repair follows.
                if (! vaccineEngine.isDone()) {
                    ToastHelper.show(context, 14);
                }
                try {
                    // A failure here is caught on its own so that the repair flags below are still
                    // computed.
                    vaccineEngine.setMessage(context.getString(UiScanActivity.getResourceId(context, XorDecoder.decode(""), StringLookupPrimary.getValue(""))));
                } catch (Exception ignored) {}

                if (ready && ((UiScanActivity) fragment.getActivity()).playSound && !vaccineEngine.isStarted()) {
                    rootRepairPending = true;
                }
                if (ready && ((UiScanActivity) fragment.getActivity()).keepScreenOn && !vaccineEngine.isFinished()) {
                    bootRepairPending = true;
                }
                if ((rootRepairPending) || bootRepairPending) {
                    repairNeeded = true;
                    database.clearAll();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Shows the spinner dialog for about one second on the UI thread while this worker waits.
        if (((UiScanActivity) fragment.getActivity()).vibrate) {

            ((UiScanActivity) fragment.getActivity()).runOnUiThread(showProgressTask);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ((UiScanActivity) fragment.getActivity()).runOnUiThread(hideProgressTask);
        }
    }

    /**
     * Runs the repair steps chosen in prepareEngine. The handler is attached first so that engine
     * progress reaches the progress dialog. Each ScanException is only logged, and a hide is
     * posted after every step.
     */
    private void runEngineRepair() {
        Logger.log(fragment.tag, XorDecoder.decode(""));

        // The spinner task only creates the horizontal dialog; handleMessage shows it when the
        // first progress message arrives.
        if (((UiScanActivity) fragment.getActivity()).showHint && repairNeeded)
            ((UiScanActivity) fragment.getActivity()).runOnUiThread(showSpinnerTask);

        vaccineEngine.setHandler(handler);
        if (((UiScanActivity) fragment.getActivity()).forceScan) {
            ((UiScanActivity) fragment.getActivity()).runOnUiThread(showSpinnerTask);

            // Called for its effect on the engine; the returned value is not used.
            vaccineEngine.isCancelled();
            ((UiScanActivity) fragment.getActivity()).runOnUiThread(hideProgressTask);
        }

        if (rootRepairPending) {
            try {
                vaccineEngine.isPaused();
            } catch (ScanException e) {
                e.printStackTrace();
            }
            ((UiScanActivity) fragment.getActivity()).runOnUiThread(hideProgressTask);
        }

        if (bootRepairPending) {
            try {
                vaccineEngine.checkRunning();
            } catch (ScanException e) {
                e.printStackTrace();
            }
            ((UiScanActivity) fragment.getActivity()).runOnUiThread(hideProgressTask);
        }

        if (((UiScanActivity) fragment.getActivity()).showHint && repairNeeded) {
            ((UiScanActivity) fragment.getActivity()).runOnUiThread(hideProgressTask);
        }

        try {
            // When no repair was needed, toasts 13 and 9 report whether the last response code
            // differs from the expected value, for playSound and keepScreenOn respectively.
            if ((! repairNeeded) && ((UiScanActivity) fragment.getActivity()).showHint && ((UiScanActivity) fragment.getActivity()).playSound && ! SdkConfigUtils.getLastResponseCode().equals(StringLookupPrimary.getValue(""))) {
                ToastHelper.show(context, 13);
            }

            if ((! repairNeeded) && ((UiScanActivity) fragment.getActivity()).showHint && ((UiScanActivity) fragment.getActivity()).keepScreenOn && ! SdkConfigUtils.getLastResponseCode().equals(XorDecoder.decode(""))) {
                ToastHelper.show(context, 9);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.log(fragment.tag, StringLookupPrimary.getValue(""));
    }

    /**
     * Pairs with the lock taken in prepareEngine; both calls run on the worker thread inside
     * doInBackground.
     */
    private void releaseScanLock() {
        UiScanActivity.scanLock.unlock();
        // Cleared together with the unlock, so the flag and the lock state change at the same
        // point.
        AppInfo.scanInProgress = false;
    }

    /**
     * Clears the flags after the repair so that scanApps and later code do not see them set.
     */
    private void resetRepairFlags() {
        // re init var
        repairNeeded = false;
        rootRepairPending = false;
        bootRepairPending = false;
    }

    /**
     * The order matters: clear the records, prepare (which takes the lock), repair, reset the
     * flags, scan, then release.
     */
    @Override
    public String doInBackground(Void... voids) {

        // Cleared before a new scan so that the result screen shows only findings from this run.
        database.clearAll();
        // Static flag that stays true until releaseScanLock.
        AppInfo.scanInProgress = true;

        prepareEngine();

        // Any repair failure is logged, and the scan still runs.
        try {
            runEngineRepair();
        } catch (Exception e) {
            e.printStackTrace();
        }

        resetRepairFlags();
        scanApps();
        releaseScanLock();
        return null;
    }

    /**
     * Returns a Runnable for the UI thread that dispatches on type: 95 stop, 961 exit/retry, 963
     * quit, 939498 message dialog, 9001 clear animation, 9002 start animation, and the switch for
     * the 800-series codes. Any other code does nothing.
     */
    private Runnable buildDialogTask(int type, String message) {
        Runnable task;
        task = (new Runnable() {
            public void run() {
                String message2;
                int type2 = type;
                // The nested checks are tested in order, so the first code that matches decides
                // which dialog is built.
                if (type2 != 95) {
                    if (type2 != 961) {
                        if (type2 != 963) {
                            if (type2 != 939498) {
                                if (type2 != msgClearAnim) {
                                    if (type2 != msgStartAnim) {
                                        switch (type2) {
                                            // Spinner-style dialog that is shown immediately; 801
                                            // dismisses it.
                                            case 800:
                                                progressDialog = new ProgressDialog((UiScanActivity) fragment.getActivity());
                                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                                progressDialog.setMessage(context.getString(UiScanActivity.getResourceId(context, XorDecoder.decode(""), PrefsStore.decodeString(""))));

                                                if (!((UiScanActivity) fragment.getActivity()).isFinishing()) {
                                                    if (progressDialog != null) {
                                                        progressDialog.show();
                                                    }
                                                }
                                                return;
                                            // The dismiss is skipped while the activity is
                                            // finishing.
                                            case 801:
                                                if (progressDialog != null) {
                                                    if (!((UiScanActivity) fragment.getActivity()).isFinishing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                }
                                                return;
                                            // Horizontal dialog that is created but not shown;
                                            // handleMessage shows it and sets its progress.
                                            case msgShowSpinner:
                                                progressDialog = new ProgressDialog((UiScanActivity) fragment.getActivity());
                                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                                progressDialog.setMessage(context.getString(UiScanActivity.getResourceId(context, XorDecoder.decode(""), PrefsStore.decodeString(""))));
                                                return;
                                            // getPackageInfo throws NameNotFoundException for a
                                            // package that is no longer installed, so icon errors
                                            // are ignored.
                                            case msgSetIcon:
                                                try {
                                                    appIcon.setImageDrawable(context.getPackageManager().getPackageInfo(message, 0).applicationInfo.loadIcon(context.getPackageManager()));
                                                } catch (Exception ignored) {
                                                }
                                                return;
                                            // Two-button dialog: the positive button cancels the
                                            // scan and the negative button restarts it.
                                            case msgCancelDialog:
                                                message2 = context.getString(UiScanActivity.getResourceId(context, XorDecoder.decode(""), PrefsStore.decodeString("")));
                                                cancelDialog = createDialog(ScanTask.this, fragment.getActivity(), XorDecoder.decode(""), message2, listenerFor(ScanTask.this, msgCancelScan), listenerFor(ScanTask.this, msgRestartScan));
                                                if (!((UiScanActivity) fragment.getActivity()).isFinishing()) {
                                                    if (cancelDialog != null) {
                                                        dialogShown = true;
                                                        cancelDialog.show();
                                                    }
                                                }
                                                return;
                                            // Single-button dialog whose listener finishes the
                                            // activity with code 1250.
                                            case msgErrorDialog:
                                                message2 = fragment.getString(UiScanActivity.getResourceId(context, PrefsStore.decodeString(""), XorDecoder.decode("")));
                                                errorDialog = createDialog(ScanTask.this, fragment.getActivity(), PrefsStore.decodeString(""), message2, listenerFor(ScanTask.this, msgErrorDialog), null);
                                                if (!((UiScanActivity) fragment.getActivity()).isFinishing()) {
                                                    if (errorDialog != null) {
                                                        errorDialog.show();
                                                    }
                                                }
                                                return;
                                        }
                                        // Codes that reach the switch without a matching case,
                                        // such as msgCancelScan and msgRestartScan, do nothing.
                                        return;
                                    }
                                    if (animatedView != null) {
                                        animatedView.setAnimation(LoadingFragment.getSpinAnimation(fragment));
                                        return;
                                    }
                                    return;
                                }
                                if (animatedView != null) {
                                    animatedView.clearAnimation();
                                    return;
                                }
                                return;
                            }
                            // The message argument is the dialog body; this is how the detected,
                            // fromBoot and warning texts are shown.
                            message2 = XorDecoder.decode("");
                            DialogInterface.OnClickListener listener = listenerFor(ScanTask.this, msgDialog);
                            resultDialog = createDialog(ScanTask.this, fragment.getActivity(), message2, message, listener, null);
                            if (!((UiScanActivity) fragment.getActivity()).isFinishing()) {
                                if (resultDialog != null) {
                                    resultDialog.show();
                                }
                            }
                            return;
                        }
                        // The quit dialog ignores its message argument and uses a resource string
                        // instead.
                        message2 = context.getString(UiScanActivity.getResourceId(context, PrefsStore.decodeString(""), XorDecoder.decode("")));
                        DialogInterface.OnClickListener listener2 = listenerFor(ScanTask.this, msgQuitCode);
                        resultDialog = createDialog(ScanTask.this, fragment.getActivity(), PrefsStore.decodeString(""), message2, listener2, null);
                        if (!((UiScanActivity) fragment.getActivity()).isFinishing()) {
                            if (resultDialog != null) {
                                resultDialog.show();
                            }
                        }
                        return;
                    }
                    // The exit/retry dialog has two buttons: exit finishes the activity, and retry
                    // only reports the result.
                    message2 = context.getString(UiScanActivity.getResourceId(context, XorDecoder.decode(""), PrefsStore.decodeString("")));
                    DialogInterface.OnClickListener exitListener = listenerFor(ScanTask.this, msgExitCode);
                    DialogInterface.OnClickListener retryListener = listenerFor(ScanTask.this, msgRetryCode);
                    resultDialog = createDialog(ScanTask.this, fragment.getActivity(), XorDecoder.decode(""), message2,exitListener, retryListener);
                    if (!((UiScanActivity) fragment.getActivity()).isFinishing()) {
                        if (resultDialog != null) {
                            resultDialog.show();
                        }
                    }
                    return;
                }
                // Stop dialog with a single button that reports code 1220 and sets resultFail.
                message2 = context.getString(UiScanActivity.getResourceId(context, PrefsStore.decodeString(""), XorDecoder.decode("")));
                DialogInterface.OnClickListener listener3 = listenerFor(ScanTask.this, msgStopCode);
                resultDialog = createDialog(ScanTask.this, fragment.getActivity(), PrefsStore.decodeString(""), message2, listener3, null);
                if (!((UiScanActivity) fragment.getActivity()).isFinishing()) {
                    if (resultDialog != null) {
                        resultDialog.show();
                    }
                }
            }
        });
        return task;
    }

    // tạo dialog
    private AlertDialog buildAlertDialog(Activity activity, String title, String message,
                          DialogInterface.OnClickListener positiveListener,
                          DialogInterface.OnClickListener negativeListener) {

        // The title argument is looked up as a resource name rather than shown as text. Because
        // the dialog is not cancelable, only its buttons can close it, and those buttons are what
        // release the worker's wait loop.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(context.getString(UiScanActivity.getResourceId(context,XorDecoder.decode(""),title)))
                .setMessage(message)
                .setCancelable(false);

        // A null listener leaves that button out, which is how single-button dialogs are built.
        if (positiveListener != null) {
            builder.setPositiveButton(fragment.getString(UiScanActivity.getResourceId(context,StringLookupPrimary.getValue(""),XorDecoder.decode(""))),
                    positiveListener
            );
        }

        if (negativeListener != null) {
            builder.setNegativeButton(fragment.getString(UiScanActivity.getResourceId(context,StringLookupPrimary.getValue(""),XorDecoder.decode(""))),
                    negativeListener
            );
        }

        return builder.create();
    }

    /**
     * Maps each action to its button behavior on the UI thread. Only stop, exit and retry change
     * resultCode; the other actions finish the activity or switch fragments, because the worker is
     * not waiting in those cases.
     */
    private DialogInterface.OnClickListener makeClickListener(int actionType) {
        return (new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Reports code 1220 without finishing the activity. resultFail lets the worker go
                // on to the follow-up steps.
                if (actionType == msgStopCode) {

                    if (resultDialog != null) {
                        resultDialog.dismiss();
                    }

                    if (fragment.getActivity() != null) {
                        ScanNotifier.finishWithResult(fragment.getActivity(), 1220, resultText);
                    }

                    resultCode = resultFail;
                    return;
                }
                else if (actionType == msgExitCode) {

                    // Reports code 1210 and finishes the activity. resultRoot makes the worker
                    // return without the follow-up steps.
                    if (resultDialog != null) {
                        resultDialog.dismiss();
                    }

                    if (fragment.getActivity() != null) {
                        ScanNotifier.finishWithResult(fragment.getActivity(), 1210, resultText);
                        fragment.getActivity().finish();
                    }

                    resultCode = resultRoot;
                    return;
                }
                else if (actionType == msgRetryCode) {

                    // Also reports code 1210, but keeps the activity open and lets the worker
                    // continue with resultFail.
                    if (resultDialog != null)
                        resultDialog.dismiss();

                    if (fragment.getActivity() != null)
                        ScanNotifier.finishWithResult(fragment.getActivity(), 1210, resultText);

                    resultCode = resultFail;
                    return;

                }

                else if (actionType == msgCancelScan) {
                    // The scanner is resumed before cancel(true), so the paused pass can reach
                    // remove. The cancel then interrupts any sleep and makes isCancelled true, so
                    // remove skips its own result switch.
                    if (cancelDialog != null) {
                        cancelDialog.dismiss();
                    }
                    if (scanner != null) {
                        Logger.log(fragment.tag, XorDecoderThread.decodeString(""));
                        scanner.resumeScan();
                    }

                    fragment.scanTask.cancel(true);
                    if (fragment.getActivity() != null) {

                        // Same choice as in remove, but the empty case uses type 9004 with
                        // fragment type 3 and the counts {scannedCount, 0, 0}.
                        if (((UiScanActivity) fragment.getActivity()).useCamera) {
                            ArrayList<AppInfo> threatRecords = database.loadRecords();
                            if (threatRecords.size() > 0) {
                                ((UiScanActivity) fragment.getActivity()).runOnUiThread(buildActivityAction(msgStartAnim, 0, null));
                            } else {
                                ((UiScanActivity) fragment.getActivity()).runOnUiThread(buildActivityAction(9004, 3, new int[]{scannedCount, 0, 0}));
                            }
                        } else {
                            ArrayList<AppInfo> threatRecords = database.loadAll();
                            if (threatRecords.size() > 0) {
                                ((UiScanActivity) fragment.getActivity()).runOnUiThread(buildActivityAction(msgStartAnim, 0, null));
                            } else {
                                ((UiScanActivity) fragment.getActivity()).runOnUiThread(buildActivityAction(9004, 3, new int[]{scannedCount, 0, 0}));
                            }
                        }
                    }
                    return;
                }

                else if (actionType == msgRestartScan)
                {
                    if (cancelDialog != null) {
                        cancelDialog.dismiss();
                    }

                    // Starts a new ScanThread with this task and resets the cancel-dialog flags.
                    ScanThread scanThread = new ScanThread(ScanTask.this);
                    scanThread.start();
                    dialogShown = false;
                    restartPending = false;

                    return;
                } else if (actionType == msgDialog) {
                    // Used for results 3 and 4 and for fromBoot. It finishes the activity with
                    // code 1200 and resultText.
                    if (resultDialog != null) {
                        resultDialog.dismiss();
                    }

                    if (fragment.getActivity() != null) {
                        ScanNotifier.finishWithResult(fragment.getActivity(), 1200, resultText);
                        fragment.getActivity().finish();
                    }
                    return;
                } else if (actionType == msgQuitCode) {

                    // Finishes the activity with code 1240 and no result text; this is the button
                    // of the verification-failure dialog.
                    if (resultDialog != null) {
                        resultDialog.dismiss();
                    }

                    if (fragment.getActivity() != null) {
                        ScanNotifier.finishWithCode(fragment.getActivity(), 1240);
                        fragment.getActivity().finish();
                    }
                    return;
                } else if (actionType == msgErrorDialog) {

                    // Closes the display-name error dialog and finishes the activity with code
                    // 1250.
                    if (errorDialog != null) {
                        errorDialog.dismiss();
                    }

                    if (fragment.getActivity() != null) {
                        ScanNotifier.finishWithResult(fragment.getActivity(), 1250, resultText);
                        fragment.getActivity().finish();
                    }

                    return;
                }
            }
        });
    }

    /**
     * Builds the activity action
     */
    private Runnable buildActivityAction(int type, int fragmentType, int[] values) {
        return (new Runnable() {
            @Override
            public void run() {
                    ((UiScanActivity) fragment.getActivity()).switchFragment(type, fragmentType, values);
                }
            }
        );
    }

    // hiển thị phần trăm tiến trình trên statusText
    public void updateProgressText(Integer... values) {
        super.onProgressUpdate(values);
        statusText.setText(values[0] + StringLookupPrimary.getValue(""));
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        updateProgressText(values);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        this.context = fragment.getActivity().getApplicationContext();
        vaccineEngine = new UpdateSession(context);

        // The report target is set only when reportUrl is present and not empty.
        if (((UiScanActivity) fragment.getActivity()).reportUrl != null && !((UiScanActivity) fragment.getActivity()).reportUrl.equals("")) {
            vaccineEngine.setTarget(((UiScanActivity) fragment.getActivity()).reportUrl);
        }

        database = DatabaseHelper.getInstance(context, XorDecoder.decode(""), null, (2));

        statusText.setText(StringLookupPrimary.getValue(""));

        // Starts the handshake in the waiting state.
        resultCode = resultOk;

        // These codes build their text from resources inside the task, so the message argument
        // passed here is not what they display.
        showProgressTask = buildDialogTask(msgShowProgress, "");
        hideProgressTask = buildDialogTask(msgHideProgress, "");
        showSpinnerTask = buildDialogTask(msgShowSpinner, "");
        stopDialogTask = buildDialogTask(msgStopCode, "");
        closeAppTask = buildDialogTask(msgExitCode, "");
        cancelDialogTask = buildDialogTask(msgCancelDialog, "");
        errorDialogTask = buildDialogTask(msgErrorDialog, "");
        clearAnimationTask = buildDialogTask(msgClearAnim, "");
        startAnimationTask = buildDialogTask(msgStartAnim, "");

        // The detected and fromBoot tasks both use the message dialog, with a resource string as
        // the body.
        String detecteddialogTitle = context.getString(UiScanActivity.getResourceId(context, XorDecoder.decode(""), StringLookupPrimary.getValue("")));
        detectedDialogTask = buildDialogTask(msgDialog, detecteddialogTitle);

        String fromBootdialogTitle = context.getString(UiScanActivity.getResourceId(context, XorDecoder.decode(""), StringLookupPrimary.getValue("")));
        fromBootTask = buildDialogTask(msgDialog, fromBootdialogTitle);

        String finishDialogTitle = fragment.getString(UiScanActivity.getResourceId(context, XorDecoder.decode(""), StringLookupPrimary.getValue("")));
        // Posted when native verification fails.
        finishDialogTask = buildDialogTask(msgQuitCode, finishDialogTitle);

        // Captured so the click listener can read this task's scanning flag and cancel task.
        ScanTask task = ScanTask.this;

        ((UiScanActivity) fragment.getActivity()).secondaryImage.setOnClickListener(new View.OnClickListener() {
            // Tapping while a pass is running pauses the scanner and opens the cancel dialog. Its
            // buttons then either resume and cancel the scan, or start a restart.
            @Override
            public void onClick(View v) {
                if (task.scanning) {
                    if (scanner != null) {
                        scanner.pauseScan();
                    }
                    ((UiScanActivity) fragment.getActivity()).runOnUiThread(task.cancelDialogTask);
                }
            }
        });
   }

    /**
     * Static bridges that call private members through an explicit instance; the inner classes use
     * them to build dialogs and listeners.
     */
    public static AlertDialog createDialog(ScanTask scanTask, Activity activity, String title, String message,
                                           DialogInterface.OnClickListener positiveListener,
                                           DialogInterface.OnClickListener negativeListener) {
        return scanTask.buildAlertDialog(activity, title, message, positiveListener, negativeListener);
    }

    /**
     * Same as buildActivityAction, called through an explicit instance.
     */
    public static Runnable buildActivityActionFor(ScanTask scanTask, int type, int fragmentType, int[] values) {
        return scanTask.buildActivityAction(type, fragmentType, values);
    }

    /**
     * Same as buildDialogTask, called through an explicit instance.
     */
    public static Runnable buildDialogTaskFor(ScanTask scanTask, int type, String message) {
        return scanTask.buildDialogTask(type, message);
    }

    /**
     * Each call creates a new listener for the given action code.
     */
    public static DialogInterface.OnClickListener listenerFor(ScanTask scanTask, int actionType) {
        return scanTask.makeClickListener(actionType);
    }

    /**
     * The array must really be an Integer[] at runtime; any other array type throws
     * ClassCastException at the cast.
     */
    public static void publishProgressFor(ScanTask scanTask, Object[] progress) {
        scanTask.publishProgress((Integer[])progress);
    }
}
