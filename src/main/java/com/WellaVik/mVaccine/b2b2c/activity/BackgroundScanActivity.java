/*
 * Runs a background malware and root check as an activity, then reports what it found through
 * dialogs, toasts, notifications and result codes. onCreate copies the launch intent's extras into
 * fields and into static helper state, then startScanPipeline either reuses the stored scan
 * records or starts a BackgroundScanThread. That thread reaches runScan, startScan and
 * handleScanStatus through the static accessors. Those methods post numbered messages to handler,
 * and the codes match the cases of dispatchMessage, which shows UI on the main thread and ends the
 * activity via ScanNotifier. The scanner's listener fills installedApps and resultMap and writes
 * records to the static scanManager. runScan waits on the static scanOutcome until a dialog button
 * sets it.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.solrelia.smartmedic.core.MalwareScanner;
import com.solrelia.smartmedic.core.SmartMedicJni;

import app.display.DisplayHelper;
import app.display.Logger;
import app.display.NativeLoader;
import app.display.PrefsWriter;
import app.display.ScanException;
import app.display.ScanSession;

import app.update.AppConfig;
import app.update.UpdateSession;
import app.update.SdkConfigUtils;

import app.apps.AppInfo;
import app.apps.AppUtils;
import app.apps.DatabaseHelper;
import app.apps.NotificationHelper;
import app.apps.PackageScanThread;
import app.apps.ScanCallback;
import app.apps.ScanNotifier;
import app.apps.StringDecoder;
import app.apps.ToastHelper;
import app.apps.XorDecoder2;

import b9.LicenseChecker;
import app.remote.AntivirusService;
import h1.KeyTable;
import h1.StringLookupPrimary;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Also acts as the ScanCallback for the fromScanFlow layout, where onCreate stores it in callback.
 */
public final class BackgroundScanActivity extends Activity implements ScanCallback {
	public static String TAG = "";
	/**
	 * A single toast is shared by every instance. showToastLayout builds one only while this is
	 * null, and cancelToast cancels it and clears it so the next call can build a fresh one.
	 */
	public static Toast lastToast;
	/**
	 * Created once by the first onCreate, emptied by clearAll on every onCreate and released in
	 * onDestroy, so all instances share the same records.
	 */
	public static DatabaseHelper scanManager;
	/**
	 * Used only to compute the duration argument of showToastLayout: shortDelay times longDelay
	 * gives 10 * 1000 = 10000, and longDelay times 2 gives 2000.
	 */
	public static long shortDelay = 10L;
	public static long longDelay = 1000L;
	/**
	 * Handshake between runScan and the result dialogs. 0 means undecided, and runScan keeps
	 * polling while it stays 0. The dialog buttons in cases 95 and 96 set it to 1 or 2. runScan
	 * reports success only for 1.
	 */
	public static int scanOutcome;
	public static ReentrantLock scanLock = new ReentrantLock();
	public int totalCount;
	public String packageName;
	public boolean includeSystemApps;
	public boolean notifyEnabled;
	public boolean keepAlive;
	public ScanCallback callback;
	public BroadcastReceiver screenReceiver;
	public AlertDialog confirmDialog;
	public boolean fromBoot;
	public boolean deepCheck;
	public String targetPackage;
	public AlertDialog errorDialog;
	public AlertDialog warningDialog;
	public boolean showResult;
	/**
	 * Keyed by package name. putString fills it, and putFloat checks it so a package already
	 * recorded there is not added to installedApps again.
	 */
	public Map resultMap;
	public boolean silentMode;
	public AlertDialog completeDialog;
	public boolean autoClose;
	public TextView subtitleView;
	public boolean serviceBound;
	public boolean scanOnStart;
	public boolean scanEnabled;
	/**
	 * A list of maps, one per flagged app. Entries come from the listener's putFloat, or from
	 * scanManager through removeUninstalled in case 97 and in startScanPipeline. enrichWithAppInfo
	 * adds the path, size and label to each map.
	 */
	public ArrayList installedApps;
	public boolean deepScan;
	public AntivirusService scanService;
	/**
	 * Read from an extra. A positive value below 3 is raised to 3. In runScan it sets the delay,
	 * in whole seconds less four, before message 20 cancels the ongoing notification.
	 */
	public int rootDelay;
	public boolean showVirusName;
	public boolean hasUpdate;
	/**
	 * Bit flags from an extra, handed to the native check as checkSUFile. Bit 2 (value 2) binds
	 * the remote service in onCreate and lets runScan ask that service for a second opinion.
	 */
	public int scanTime;
	public int scannedCount;
	public AlertDialog waitDialog;
	public MalwareScanner scanner;
	public boolean remoteScan;
	public TextView titleView;
	public boolean autoScan;
	/**
	 * Counters kept by the scanner listener in startScan: progress rises for every reported item,
	 * scannedCount only for items that count as findings, and putInt resets both to zero at the
	 * start of a pass.
	 */
	public int progress;
	public String scanPrefix;
	public ScanSession rootScanner;
	public String pendingPath;
	public boolean showDetails;
	public ProgressDialog progressDialog;
	public NotificationManager notificationManager;
	public AlertDialog infoDialog;
	public String currentPackage;
	public TextView footerView;
	/**
	 * These three flags choose which result dialog runScan raises: needsRootCheck gives 98,
	 * scanRequested gives 96 and rootRequested2 gives 95. When autoScan is on and all three are
	 * false, startScanPipeline sets scanRequested.
	 */
	public boolean needsRootCheck = false;
	public boolean scanRequested = false;
	public boolean rootRequested2 = false;
	public boolean fromScanFlow = false;
	public boolean rescanOnly = false;
	public boolean remoteMode = false;
	public boolean hideNotification = false;
	public String pendingTitle = "";
	public int scanType = 1;
	public int scanLevel = 1;
	public String extraInfo = "";
	public boolean notifyUser = true;
	public boolean toastEnabled = true;
	public boolean extendedMode = true;
	public boolean scanComplete = false;
	public boolean scanning = false;
	public boolean scannerReady = false;
	public boolean inProgress = false;
	public String errorText = "";
	public String virusText = "";
	public String resultText = "";
	public String dialogTitle = "";
	/**
	 * Mirrored into ToastHelper.lastType, as 1 or 0, at the end of onCreate. Several paths then
	 * finish early with result 1400, or forward to BackgroundScan instead of showing the confirm
	 * dialog.
	 */
	public boolean finishOnDone = true;
	public boolean logEnabled = false;
	/**
	 * Set to true only in the fromScanFlow layout branch of onCreate. Until then onBackPressed
	 * ignores the back key.
	 */
	public boolean canGoBack = false;
	public boolean toastMode = true;
	public boolean finishing = false;
	public boolean alwaysCheck = false;
	public boolean checkInstalled = false;
	public String lastPackages = "";
	public boolean skipResult = false;
	public String scanInfo = "";
	public boolean integrityCheck = true;
	public boolean cacheEnabled = false;
	public boolean debugMode = false;
	/**
	 * Filled from the native check's first output slot. It may be replaced by a resolved app label
	 * and is prefixed to the message of dialog 93 when showVirusName is set.
	 */
	public String virusName = "";
	/**
	 * Passed as the extra of most finishWithResult calls. runScan builds it as the result code, a
	 * separator and virusName. startScan stores the duplicate display names in it before message
	 * 200.
	 */
	public String scanSummary = "";

	public static String getTag() {
		return TAG;
	}

	public static DatabaseHelper getScanManager() {
		return scanManager;
	}

	// Accessors of BackgroundScanThread, BackgroundScanHandler and BackgroundScanReceiver.
	public static ScanSession getRootScanner(BackgroundScanActivity activity) { return activity.rootScanner; }
	public static void setRootScanner(BackgroundScanActivity activity, ScanSession session) { activity.rootScanner = session; }
	public static boolean isScanFinished(BackgroundScanActivity activity) { return activity.scanComplete; }
	public static void setScanFinished(BackgroundScanActivity activity, boolean value) { activity.scanComplete = value; }
	/**
	 * The names do not match the fields: isScannerReady and setScannerReady use the scanning
	 * field, while isRootCheckDone and setRootCheckDone use scannerReady.
	 */
	public static boolean isScannerReady(BackgroundScanActivity activity) { return activity.scanning; }
	public static void setScannerReady(BackgroundScanActivity activity, boolean value) { activity.scanning = value; }
	public static boolean isRootCheckDone(BackgroundScanActivity activity) { return activity.scannerReady; }
	public static void setRootCheckDone(BackgroundScanActivity activity, boolean value) { activity.scannerReady = value; }
	public static boolean isNotifyEnabled(BackgroundScanActivity activity) { return activity.notifyEnabled; }
	public static boolean isDeepScan(BackgroundScanActivity activity) { return activity.deepScan; }
	/**
	 * isWarned reads checkInstalled, and getLastError below returns lastPackages, which is the
	 * string of package names that case 97 hands to PackageScanThread.
	 */
	public static boolean isWarned(BackgroundScanActivity activity) { return activity.checkInstalled; }
	public static String getLastError(BackgroundScanActivity activity) { return activity.lastPackages; }
	public static String getScanFlags(BackgroundScanActivity activity) { return activity.extraInfo; }
	public static String getPendingTitle(BackgroundScanActivity activity) { return activity.pendingTitle; }
	public static int getScanType(BackgroundScanActivity activity) { return activity.scanType; }
	/**
	 * isShowNotification returns alwaysCheck, which is read from an extra that defaults to true.
	 */
	public static boolean isShowNotification(BackgroundScanActivity activity) { return activity.alwaysCheck; }
	public static BackgroundScanHandler getHandler(BackgroundScanActivity activity) { return activity.handler; }
	public static int getResourceIdFor(BackgroundScanActivity activity, String type, String name) { return activity.getResourceId(type, name); }
	public static void reportStatus(BackgroundScanActivity activity, int status) { activity.handleScanStatus(status); }
	public static void runCachedCheck(BackgroundScanActivity activity) { activity.checkCachedFile(); }
	public static boolean runScanBlocking(BackgroundScanActivity activity, boolean silent) { return activity.runScan(silent); }
	public static void startScanFlow(BackgroundScanActivity activity) { activity.startScan(); }
	public static void dispatchMessageFor(BackgroundScanActivity activity, Message message) { activity.dispatchMessage(message); }
	public static void postResultNotificationFor(BackgroundScanActivity activity) { activity.showResultNotification(); }
	public static void postScanNotificationFor(BackgroundScanActivity activity) { activity.postScanNotification(); }

	/**
	 * Must run before any new layout toast can be shown, because showToastLayout does nothing
	 * while lastToast is still set.
	 */
	private void cancelToast() {
		if (lastToast != null) {
			lastToast.cancel();
			lastToast = null;
		}
	}

	/**
	 * Posts the notification that opens ResultLogActivity with the findings, under id 123456, and
	 * removes the in-progress notification 12345 so only one of the two remains.
	 */
	private void showResultNotification() {
		if (ToastHelper.paused)
			Log.d(TAG, KeyTable.decode(""));
		String t = getString(getResourceId(StringLookupPrimary.decode(""), KeyTable.decode("")));
		String placeholder = getString(getResourceId(StringLookupPrimary.decode(""), KeyTable.decode("")));
		String e = getString(getResourceId(StringLookupPrimary.decode(""), KeyTable.decode("")));
		int req_code;

		Intent resultIntent = new Intent(getApplicationContext(),
				ResultLogActivity.class);
		req_code = 0;
		// Adds the path, size and label to every stored finding before the notification is built,
		// so that ResultLogActivity, opened later from the notification, can find them in the
		// maps. A null list is skipped.
		if (installedApps != null) {
			for (int index = 0; index < installedApps.size(); index++) {
				enrichWithAppInfo((Map) installedApps.get(index));
			}
		}
		resultIntent.putExtra(StringLookupPrimary.decode(""), packageName);
		resultIntent.putExtra(KeyTable.decode(""), false);
		resultIntent.putExtra(StringLookupPrimary.decode(""), scanEnabled);
		resultIntent.putExtra(KeyTable.decode(""), notifyEnabled);
		resultIntent.putExtra(StringLookupPrimary.decode(""), deepScan);
		resultIntent.putExtra(KeyTable.decode(""), autoScan);
		resultIntent.putExtra(StringLookupPrimary.decode(""), includeSystemApps);
		resultIntent.putExtra(KeyTable.decode(""), showResult);
		resultIntent.putExtra(StringLookupPrimary.decode(""), scanOnStart);
		resultIntent.putExtra(KeyTable.decode(""), autoClose);
		resultIntent.putExtra(StringLookupPrimary.decode(""), showDetails);
		resultIntent.putExtra(KeyTable.decode(""), silentMode);
		resultIntent.putExtra(StringLookupPrimary.decode(""), remoteScan);
		resultIntent.putExtra(KeyTable.decode(""), scanRequested);
		resultIntent.putExtra(StringLookupPrimary.decode(""), rootRequested2);
		resultIntent.putExtra(KeyTable.decode(""), notifyUser);
		resultIntent.putExtra(StringLookupPrimary.decode(""), remoteMode);
		resultIntent.putExtra(KeyTable.decode(""), hideNotification);
		resultIntent.putExtra(StringLookupPrimary.decode(""), rescanOnly);
		resultIntent.putExtra(KeyTable.decode(""), finishOnDone);
		resultIntent.putExtra(StringLookupPrimary.decode(""), notifyUser);
		resultIntent.putExtra(KeyTable.decode(""), includeSystemApps);
		resultIntent.putExtra(StringLookupPrimary.decode(""), logEnabled);
		resultIntent.putExtra(KeyTable.decode(""), StringLookupPrimary.decode(""));
		// NEW_TASK is needed because the intent is started from a notification outside any task.
		// CLEAR_TOP and SINGLE_TOP reuse an existing ResultLogActivity instead of stacking a
		// second one.
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
		// FLAG_UPDATE_CURRENT makes a repeated post with request code 0 replace the old extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				getApplicationContext(), req_code, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_IMMUTABLE);
		KeyTable.decode("");
		String res_type = StringLookupPrimary.decode("");
		Notification notification = NotificationHelper
				.buildNotification(getApplicationContext(), pendingIntent, placeholder,
						t, e,
						getResourceId(KeyTable.decode(""), res_type), remoteMode,
						silentMode);
		notificationManager = (NotificationManager) getSystemService(StringLookupPrimary.decode(""));
		// The cancel comes before the notify so the result notification replaces the progress one
		// instead of appearing beside it.
		notificationManager.cancel(12345);
		notificationManager.notify(123456, notification);
		// When permissions are missing, the result is set to 1300, but this method does not call
		// finish itself.
		if (!AppInfo.hasPermissions(getApplicationContext())) {
			Logger.log(TAG, KeyTable.decode(""));
			finishing = true;
			ScanNotifier.finishWithResult(this, 1300);
		}

	}

	/**
	 * Translates a status from the scan thread into UI messages. Status 101 suppresses every
	 * branch except the scanning one, and status 103 suppresses only that branch. It sleeps for a
	 * second, so it must be called off the UI thread.
	 */
	private void handleScanStatus(int status) {
		Logger.log(TAG, KeyTable.decode("") + status + StringLookupPrimary.decode(""));

		// Example: with scanEnabled and scanComplete both true and status 100, message 10 shows a
		// spinner, the thread waits one second, and the block at the later scanEnabled check sends
		// 11 to dismiss it.
		if (scanEnabled && scanComplete && status != 101) {
			handler.sendEmptyMessage(10);
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (scanning && status != 103) {
			try {
				if (false) {
					throw (ScanException) null;
				}
				rootScanner.isPaused();
			} catch (ScanException e) {
				e.printStackTrace();
			}
			// Replaces the scanner with a new instance, so a later runScan or startScan starts
			// from a scanner that has no listener or scope set.
			scanner = new MalwareScanner(getApplicationContext());
			handler.sendEmptyMessage(11);
		}

		if (rescanOnly && status != 101 && notifyEnabled) {
			rootScanner.isCancelled();
		}

		if (scannerReady && status != 101) {
			try {
				rootScanner.checkRunning();
			} catch (ScanException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(11);
		}

		if (scanEnabled && scanComplete && status != 101) {
			handler.sendEmptyMessage(11);
		}

		// If getLastResponseCode returns null, the equals call throws and the empty catch skips
		// both toasts instead of failing the status report.
		try {
			if (!scanComplete && scanEnabled && notifyEnabled && status != 101
					&& !SdkConfigUtils.getLastResponseCode().equals(KeyTable.decode(""))) {
				handler.sendEmptyMessage(13);
			}
			if (!scanComplete && scanEnabled && deepScan && status != 101
					&& !SdkConfigUtils.getLastResponseCode().equals(StringLookupPrimary.decode("")))
				handler.sendEmptyMessage(9);
		} catch (Exception err) {
		}

		Logger.log(TAG, KeyTable.decode("") + status + StringLookupPrimary.decode(""));
	}

	/**
	 * Shows a centered toast built from a layout resource id. duration is only logged; the toast
	 * always uses setDuration(1), which is Toast.LENGTH_LONG.
	 */
	private void showToastLayout(int layoutId, int duration) {
		if (ToastHelper.paused)
			Log.d(TAG, (StringLookupPrimary.decode("") + String.valueOf(duration)));
		try {
			if (lastToast == null) {
				lastToast = new Toast(getApplicationContext());
				View toastView = LayoutInflater.from(getApplicationContext())
						.inflate(layoutId, null);
				lastToast.setView(toastView);
				lastToast.setGravity(Gravity.CENTER, 0, 0);
				lastToast.setDuration(1);
				lastToast.show();
			}
		} catch (OutOfMemoryError localOutOfMemoryError) {
			localOutOfMemoryError.printStackTrace();
		}
	}

	/**
	 * Forwards a result to the BackgroundScan activity when this one is already finishing and
	 * cannot show a dialog. flags carries the result code, message the text the dialog would have
	 * shown, and the first optional argument, if any, the scan summary.
	 */
	private void launchBackgroundScan(int flags, String message,
			String... optional) {
		Intent scanIntent = new Intent(getApplicationContext(),
				BackgroundScan.class);
		scanIntent.putExtra(KeyTable.decode(""), true);
		scanIntent.putExtra(StringLookupPrimary.decode(""), packageName);
		scanIntent.putExtra(KeyTable.decode(""), false);
		scanIntent.putExtra(StringLookupPrimary.decode(""), remoteMode);
		scanIntent.putExtra(KeyTable.decode(""), hideNotification);
		scanIntent.putExtra(StringLookupPrimary.decode(""), flags);
		scanIntent.putExtra(KeyTable.decode(""), message);
		scanIntent.putExtra(StringLookupPrimary.decode(""), includeSystemApps);
		scanIntent.putExtra(KeyTable.decode(""), debugMode);

		// Only result 1200 adds CLEAR_TOP, so an existing BackgroundScan instance and anything
		// above it in the task are replaced.
		if (flags == 1200) {
			scanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		if (optional != null && optional.length > 0) {
			scanIntent.putExtra(StringLookupPrimary.decode(""), optional[0]);
		}

		ScanNotifier.handleScanIntent(this, scanIntent);

		if (!AppInfo.hasPermissions(getApplicationContext())) {
			Logger.log(TAG, KeyTable.decode(""));
			finishing = true;
			ScanNotifier.finishWithResult(this, 1300);
		}
	}

	/**
	 * Runs on the handler's thread and turns each message code into UI. Codes 5, 99, 97 and the
	 * dialog cases end with a finishWithResult code. The dialog cases share one pattern: show the
	 * dialog if the activity is still alive, otherwise hand the same code and text to
	 * launchBackgroundScan.
	 */
	private void dispatchMessage(Message message) {
		switch (message.what) {
		case 5:
			ToastHelper.show(getApplicationContext(), 5);
			finishing = true;
			ScanNotifier.finishWithResult(this, 1000);
			cancelToast();
			finish();
			break;
		case 6:
			showWaitDialog();
			break;
		case 10:
			// Style 0 is ProgressDialog.STYLE_SPINNER. The isFinishing checks keep it from being
			// shown on a window that is closing, which Android rejects.
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(0);
			progressDialog.setMessage(KeyTable.decode(""));
			if (isFinishing())
				break;
			if (progressDialog == null)
				break;
			progressDialog.show();
			break;
		// Message 11 closes both the spinner from 10 or 12 and the wait dialog from 6.
		// handleScanStatus sends it once the scan state it reported has been handled.
		case 11:
			if ((progressDialog != null) && (!isFinishing()))
				progressDialog.dismiss();
			if ((waitDialog != null) && (!isFinishing()))
				waitDialog.dismiss();
			break;
		case 12:
			if (toastMode) {
				ToastHelper.show(getApplicationContext(), 12);
				break;
			}
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(0);
			progressDialog.setMessage(StringLookupPrimary.decode(""));
			if (isFinishing())
				break;
			if (progressDialog == null)
				break;
			progressDialog.show();
			break;
		case 14:
			ToastHelper.show(getApplicationContext(), message.what);
			break;
		case 15:
			ToastHelper.show(getApplicationContext(), message.what);
			break;
		case 9:
			ToastHelper.show(getApplicationContext(), 9);
			break;
		case 13:
			ToastHelper.show(getApplicationContext(), 13);
			break;
		case 99:
			cancelToast();
			finishing = true;
			ScanNotifier.finishWithResult(this, 1100);
			finish();
			break;
		// Reloads the findings from scanManager after a scan pass. When checkInstalled is set and
		// lastPackages is not empty, it first starts a PackageScanThread over those packages. With
		// no findings it finishes with 1000. Otherwise it sets 1001 and shows the confirm dialog
		// while the activity stays open.
		case 97: {
			cancelToast();
			PackageManager pm = getApplicationContext().getPackageManager();
			if ((checkInstalled)
					&& (lastPackages != null)
					&& (!lastPackages.equalsIgnoreCase(""))) {
				ArrayList pkgs = scanManager.removeUninstalled(pm,
						scanManager.loadRecords());
				if ((pkgs != null) && (pkgs.size() > 0)) {
					PackageScanThread localPackageScanThread = new PackageScanThread(
							getApplicationContext(), lastPackages, pkgs);
					localPackageScanThread.start();
				}
			}
			// includeSystemApps picks loadRecords and otherwise loadAll. Either way
			// removeUninstalled drops packages the PackageManager no longer knows.
			if (includeSystemApps)
				installedApps = scanManager.removeUninstalled(pm, scanManager
						.loadRecords());
			else {
				installedApps = scanManager.removeUninstalled(pm,
						scanManager.loadAll());
			}
			if ((installedApps == null) || (installedApps.size() < 1)) {
				finishing = true;
				ScanNotifier.finishWithResult(this, 1000);
				finish();
			} else {
				finishing = true;
				ScanNotifier.finishWithResult(this, 1001);
				showConfirmDialog();
			}
			break;
		}
		// Sent by runScan for result code 4. When showVirusName is set, the message is the
		// detected name, a separator and a resource string. The button finishes with 1200 and
		// clears the ongoing notification.
		case 93:
			cancelToast();
			String temp;
			if (showVirusName)
				temp = virusName
						+ StringLookupPrimary.decode("")
						+ getString(getResourceId(KeyTable.decode(""),
								StringLookupPrimary.decode("")));
			else {
				temp = getString(getResourceId(KeyTable.decode(""),
						StringLookupPrimary.decode("")));
			}
			errorDialog = new AlertDialog.Builder(this)
					.setTitle(dialogTitle)
					.setMessage(temp)
					.setCancelable(false)
					.setPositiveButton(
							getString(getResourceId(KeyTable.decode(""),
									StringLookupPrimary.decode(""))),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finishing = true;
									ScanNotifier
											.finishWithResult(
													BackgroundScanActivity.this,
													1200, scanSummary);
									finish();
									NotificationHelper
											.cancelNotification(getApplicationContext(), 12345);
								}
							}).create();
			// A shown dialog ends the method here. The launchBackgroundScan path is reached only
			// when the activity is already finishing.
			if (!isFinishing())
				if (errorDialog != null) {
					errorDialog.show();
					return;
				}
			if (isFinishing()) {
				launchBackgroundScan(1200, temp, scanSummary);
				return;
			}
			break;
		// Sent by runScan for result code 3. It shows a fixed resource message, and otherwise
		// behaves like case 93.
		case 94:
			cancelToast();
			String s = getString(getResourceId(KeyTable.decode(""),
					StringLookupPrimary.decode("")));
			errorDialog = new AlertDialog.Builder(this)
					.setTitle(dialogTitle)
					.setMessage(s)
					.setCancelable(false)
					.setPositiveButton(
							getString(getResourceId(KeyTable.decode(""),
									StringLookupPrimary.decode(""))),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finishing = true;
									ScanNotifier
											.finishWithResult(
													BackgroundScanActivity.this,
													1200, scanSummary);
									finish();
									NotificationHelper
											.cancelNotification(getApplicationContext(), 12345);
								}
							}).create();
			if (!isFinishing())
				if (errorDialog != null) {
					errorDialog.show();
					return;
				}
			if (isFinishing()) {
				launchBackgroundScan(1200, s, scanSummary);
				return;
			}
			break;
		// Sent by runScan when native verification fails. Unlike the other dialogs, it finishes
		// with 1240 and passes no scan summary.
		case 92:
			cancelToast();
			String errorStr = getString(getResourceId(StringLookupPrimary.decode(""), KeyTable.decode("")));
			errorDialog = new AlertDialog.Builder(this)
					.setTitle(dialogTitle)
					.setMessage(errorStr)
					.setCancelable(false)
					.setPositiveButton(
							getString(getResourceId(StringLookupPrimary.decode(""),
									KeyTable.decode(""))),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finishing = true;
									ScanNotifier
											.finishWithResult(
													BackgroundScanActivity.this,
													1240);
									finish();
									NotificationHelper
											.cancelNotification(getApplicationContext(), 12345);
								}
							}).create();
			if (!isFinishing()) {
				if (errorDialog != null) {
					errorDialog.show();
					return;
				}
			}
			if (isFinishing()) {
				launchBackgroundScan(1240, errorStr);
				return;
			}
			break;
		// Sent by runScan when rootRequested2 is set. The button sets scanOutcome to 1, which ends
		// runScan's wait with success, and it does not call finish.
		case 95:
			cancelToast();
			errorDialog = new AlertDialog.Builder(this)
					.setTitle(dialogTitle)
					.setMessage(resultText)
					.setCancelable(false)
					.setPositiveButton(
							getString(getResourceId(KeyTable.decode(""),
									StringLookupPrimary.decode(""))),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finishing = true;
									ScanNotifier
											.finishWithResult(
													BackgroundScanActivity.this,
													1220, scanSummary);
									scanOutcome = 1;
								}

							}).create();
			if (!isFinishing()) {
				if (errorDialog != null) {
					errorDialog.show();
					return;
				}
			}
			if (isFinishing()) {
				launchBackgroundScan(1220, resultText, scanSummary);
				return;
			}
			break;
		// Sent by runScan when scanRequested is set. Both buttons report 1210. The positive one
		// finishes, sets scanOutcome to 2, so runScan returns false, and cancels the notification.
		// The negative one sets 1, so runScan returns true, and leaves the activity open.
		case 96:
			cancelToast();
			errorDialog = new AlertDialog.Builder(this)
					.setTitle(dialogTitle)
					.setMessage(virusText)
					.setCancelable(false)
					.setPositiveButton(
							getString(getResourceId(KeyTable.decode(""),
									StringLookupPrimary.decode(""))),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finishing = true;
									ScanNotifier
											.finishWithResult(
													BackgroundScanActivity.this,
													1210, scanSummary);
									finish();
									scanOutcome = 2;
									NotificationHelper
									.cancelNotification(getApplicationContext(), 12345);
								}
							})
					.setNegativeButton(
							getString(getResourceId(KeyTable.decode(""),
									StringLookupPrimary.decode(""))),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finishing = true;
									ScanNotifier
											.finishWithResult(
													BackgroundScanActivity.this,
													1210, scanSummary);
									scanOutcome = 1;
								}
							}).create();

			if (!isFinishing()) {
				if (errorDialog != null) {
					errorDialog.show();
					return;
				}
			}
			if (isFinishing()) {
				launchBackgroundScan(1210, virusText, scanSummary);
				return;
			}
			break;
		// Sent by runScan when needsRootCheck is set. runScan has already returned false, so the
		// button only reports 1200 and finishes.
		case 98:
			cancelToast();
			errorDialog = new AlertDialog.Builder(this)
					.setTitle(dialogTitle)
					.setMessage(errorText)
					.setCancelable(false)
					.setPositiveButton(
							getString(getResourceId(KeyTable.decode(""),
									StringLookupPrimary.decode(""))),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finishing = true;
									ScanNotifier
											.finishWithResult(
													BackgroundScanActivity.this,
													1200, scanSummary);
									finish();
								}
							}).create();
			if (!isFinishing()) {
				if (errorDialog != null) {
					errorDialog.show();
					return;
				}
			}
			if (isFinishing()) {
				launchBackgroundScan(1200, errorText, scanSummary);
				return;
			}
			break;
		// Sent by startScan when DisplayHelper finds duplicate display names. scanSummary then
		// holds that set's text, and the button reports 1250.
		case 200:
			cancelToast();
			String s3 = getString(getResourceId(KeyTable.decode(""), StringLookupPrimary.decode("")));
			String s4 = getString(getResourceId(KeyTable.decode(""), StringLookupPrimary.decode("")));

			warningDialog = new AlertDialog.Builder(this)
					.setTitle(s4)
					.setMessage(s3)
					.setCancelable(false)
					.setPositiveButton(
							getString(getResourceId(KeyTable.decode(""), StringLookupPrimary.decode(""))),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finishing = true;
									ScanNotifier.finishWithResult(
											BackgroundScanActivity.this, 1250,
											scanSummary);
									finish();
								}
							}).create();
			if (!isFinishing()) {
				if (warningDialog != null) {
					warningDialog.show();
					return;
				}
			}
			if (isFinishing()) {
				launchBackgroundScan(1250, s3, scanSummary);
				return;
			}
			break;
		// Cancels the ongoing notification 12345. runScan schedules it after a positive result,
		// and postScanNotification schedules it two seconds after posting when hideNotification is
		// set.
		case 20:
			notificationManager = (NotificationManager) getSystemService(KeyTable.decode(""));
			if (notificationManager != null) {
				NotificationHelper.cancelNotification(
						getApplicationContext(), 12345);
			}
			break;
		default:
			break;
		}
		return;
	}

	/**
	 * Runs the native integrity and root check on the scan thread and returns whether the scan may
	 * go on. With silent set, failures post no dialog and return false at once. Otherwise it can
	 * block, polling scanOutcome every 300 ms until a dialog button answers, so it must never run
	 * on the UI thread.
	 */
	private boolean runScan(boolean silent) {

		// If the native library cannot be verified or repaired, nothing else runs. Dialog 92 is
		// shown unless silent.
		boolean verified = NativeLoader.verifyWithRepair(getApplicationContext(), true);
		if (!verified) {
			if (!silent)
				handler.sendEmptyMessage(92);
			return false;
		}

		if (silent) {
			Logger.log(TAG, StringLookupPrimary.decode(""));
		}
		Logger.log(TAG, KeyTable.decode(""));

		if (scanner == null) {
			scanner = new MalwareScanner(getApplicationContext());
		}

		scanner.setScanScope(scanPrefix);

		scanOutcome = 0;
		String resultValue;

		// With autoScan off, or none of the three check flags set, the root check is skipped and
		// scanOutcome 1 makes the method return true without waiting.
		if (!autoScan || (!needsRootCheck && !scanRequested && !rootRequested2)) {
			scanOutcome = 1;
		} else {
			Logger.log(TAG, StringLookupPrimary.decode(""));
			// Hands the bit flags and the delay to the native side's static fields before
			// checkRooting runs, which reads them there.
			SmartMedicJni.checkSUFile = scanTime;
			SmartMedicJni.rooting_DelayExit = rootDelay;

			String[] scanParams = new String[2];
			resultValue = scanner.checkRooting(keepAlive, scanParams);

			// A local result below 1 can be overridden by the bound remote service, but only when
			// it is connected (serviceBound), bit 2 of scanTime is set and queryRemoteFlag agrees.
			if (Integer.parseInt(resultValue) < 1 && serviceBound
					&& (scanTime & 2) == 2
					&& AppUtils.queryRemoteFlag(scanService)) {
				resultValue = KeyTable.decode("");
			}

			Logger.log(TAG, StringLookupPrimary.decode(""));

			if (!ToastHelper.showStartup && KeyTable.decode("").equals(resultValue))
				resultValue = StringLookupPrimary.decode("");

			if (!scanParams[0].isEmpty() && !scanParams[0].equals("")) {
				virusName = scanParams[0];
				if (ToastHelper.paused)
					Log.d(TAG, KeyTable.decode("") + virusName);
			}

			if (StringLookupPrimary.decode("").equals(resultValue)
					&& (virusName = AppInfo.resolveAppName(
							getApplicationContext(), virusName)) == null) {
				resultValue = KeyTable.decode("");
			}
			// Built before the branch so that every result dialog and forwarded intent carries the
			// same code and name.
			scanSummary = resultValue + StringLookupPrimary.decode("")
					+ virusName;
			Logger.log(TAG, KeyTable.decode(""));

			if (Integer.parseInt(resultValue) <= 0) {
				scanOutcome = 1;
			} else {

				if (silent) {
					return false;
				}

				// Schedules the notification cancel rootDelay - 4 seconds ahead, never below zero.
				// Example: rootDelay 10 gives 1000 * 6 = 6000 ms, while 3, the smallest value
				// onCreate leaves, gives 0.
				if (rootDelay > 0) {
					int i = rootDelay;

					if (i < 4) {
						i = 0;
					} else
						i -= 4;

					handler.sendEmptyMessageDelayed(20, 1000 * i);
				}

				// Codes 3 and 4 and needsRootCheck raise a one-button dialog and return false at
				// once, without touching scanOutcome. Only the 96 and 95 paths fall through to the
				// wait loop below.
				if (Integer.parseInt(resultValue) == 3) {
					handler.sendEmptyMessage(94);
					return false;
				}
				if (Integer.parseInt(resultValue) == 4) {
					handler.sendEmptyMessage(93);
					return false;
				}
				if (needsRootCheck) {
					handler.sendEmptyMessage(98);
					return false;
				}
				// This else-branch is reached only when at least one of the three check flags is
				// true, so if neither needsRootCheck nor scanRequested is set, rootRequested2 is,
				// and dialog 95 is posted.
				if (scanRequested) {
					handler.sendEmptyMessage(96);
				} else if (rootRequested2) {
					handler.sendEmptyMessage(95);
				}
			}
		}

		Logger.log(TAG, StringLookupPrimary.decode(""));

		// the dialog buttons set the outcome from the UI thread
		while (scanOutcome == 0) {
			try {
				Thread.sleep(300L);
			} catch (Exception localException1) {
			}
		}
		Logger.log(TAG, KeyTable.decode("") + scanOutcome);

		Logger.log(TAG, StringLookupPrimary.decode(""));
		return scanOutcome == 1;
	}

	/**
	 * Opens ResultLogActivity for request 777. onActivityResult then copies its result code into
	 * this activity's result and finishes.
	 */
	private void launchResultLog() {
		Intent resultIntent = new Intent(getApplicationContext(),
				ResultLogActivity.class);
		resultIntent.putExtra(KeyTable.decode(""), packageName);
		resultIntent.putExtra(StringLookupPrimary.decode(""), false);
		resultIntent.putExtra(KeyTable.decode(""), silentMode);
		resultIntent.putExtra(StringLookupPrimary.decode(""), remoteMode);
		resultIntent.putExtra(KeyTable.decode(""), hideNotification);
		resultIntent.putExtra(StringLookupPrimary.decode(""), notifyUser);
		resultIntent.putExtra(KeyTable.decode(""), includeSystemApps);
		resultIntent.putExtra(StringLookupPrimary.decode(""), logEnabled);
		startActivityForResult(resultIntent, 777);
	}

	/**
	 * When cacheEnabled is set, reads a stored license file from the app's files directory. If the
	 * license loads, is valid, has a non-empty type and that type, uppercased, lacks a marker
	 * string, it turns autoScan off, so runScan skips the root check. Any failure leaves autoScan
	 * unchanged.
	 */
	private void checkCachedFile() {
		String accessStr;

		if (cacheEnabled == false) {
			return;
		}
		Logger.log(TAG, KeyTable.decode(""));
		try {
			accessStr = getFilesDir().getAbsolutePath()
					+ "" + SdkConfigUtils.getStoredFileName()
					+ StringLookupPrimary.decode("");

			File accessFile = new File(accessStr);
			if (accessFile.exists()) {
				LicenseChecker lChecker = LicenseChecker.getInstance(getApplicationContext());

				String lStr = AppUtils.readFileText(accessFile);
				int lcvalue = lChecker.load(lStr);
				if (lcvalue < 0)
					return;
				if (!lChecker.isValid())
					return;

				String statusStr = lChecker.getLicenseType();
				Logger.log(TAG, KeyTable.decode("") + statusStr);

				if ((statusStr != null)
						&& (statusStr.length() > 0)
						&& (autoScan == true)
						&& (!statusStr
								.toUpperCase()
								.contains(StringLookupPrimary.decode("")))) {
					autoScan = false;
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wires a listener into the scanner and starts the requested passes. The listener runs on the
	 * scanner's callbacks and updates this activity's counters, installedApps, resultMap and
	 * scanManager. When deepCheck finds duplicate display names, no scan starts and dialog 200 is
	 * raised instead.
	 */
	private void startScan() {
		Set duplicateAppNames;

		if (scanner == null) {
			scanner = new MalwareScanner(getApplicationContext());
		}

		if (deepCheck) {
			duplicateAppNames = DisplayHelper.collectDisplayNames(getApplicationContext());
			if (duplicateAppNames.size() > 0) {
				Logger.log(TAG, KeyTable.decode("")
						+ duplicateAppNames.toString());
				scanSummary = duplicateAppNames.toString();
				handler.sendEmptyMessage(200);
				return;
			}
		}

		PrefsWriter prefsWriter2 = new PrefsWriter() {
			public String scanMode = "";

			@Override
			public void setEnabled(boolean enabled) {
			}

			// Called when a pass begins with its mode key and item total. It resets every counter
			// and currentPackage. Depending on the key, it starts fresh result collections or only
			// creates installedApps when it is missing.
			@Override
			public void putInt(String key, int total) {
				inProgress = true;
				scanMode = key;
				totalCount = total;
				progress = 0;
				scannedCount = 0;
				currentPackage = null;
				if (key.equals("")) {
					installedApps = new ArrayList();
					resultMap = new HashMap();
				} else if ((key.equals("")) && (installedApps == null))
					installedApps = new ArrayList();
			}

			// Called for each item with a score. Only scores strictly above 41 count: 42.5 is
			// recorded, 41.0 is not. A counted item becomes a map that is enriched and appended,
			// and the whole list is saved again after each addition.
			@Override
			public void putFloat(String name, float value) {
				currentPackage = name;
				progress++;
				if (value > 41.0F) {
					scannedCount++;
					if ((resultMap == null)
							|| (!resultMap.containsKey(name))) {
						HashMap APK_FILE_PATH = new HashMap();
						APK_FILE_PATH
								.put(StringLookupPrimary.decode(""),
										"");
						APK_FILE_PATH
								.put(XorDecoder2.decode(""),
										name);
						APK_FILE_PATH.put(
								StringLookupPrimary.decode(""),
								String.valueOf(value));
						APK_FILE_PATH.put(XorDecoder2.decode(""),
								StringLookupPrimary.decode(""));
						enrichWithAppInfo((Map) APK_FILE_PATH);
						installedApps.add(APK_FILE_PATH);

						AppUtils.saveAppList(
								getApplicationContext(),
								installedApps, packageName,
								false);
					}
				}
			}

			// Called when a pass ends. It clears inProgress and, depending on the mode key and
			// autoClose, sends 97 to load and show the findings, then pauses the scanner.
			@Override
			public void remove(String key) {
				inProgress = false;

				if ((scanMode.equals("") ? !autoClose
						: scanMode.equals(""))) {
					handler.sendEmptyMessage(97);
				}
				scanner.pauseScan();
			}

			// Called for each package with a storage path. System apps are skipped before the null
			// check. A non-empty path counts as a finding, is stored once in scanManager and is
			// marked in resultMap so putFloat will not add it again.
			@Override
			public void putString(String packageName, String sdcardPath) {
				currentPackage = packageName;
				progress++;
				if (AppUtils.isSystemApp(getApplicationContext().getPackageManager(), packageName)) {
					return;
				}

				if (packageName == null && sdcardPath == null) {
					return;
				}
				Logger.log(getTag(), StringLookupPrimary.decode("") + packageName
						+ XorDecoder2.decode("") + sdcardPath
						+ StringLookupPrimary.decode(""));

				if (sdcardPath.length() > 0) {
					scannedCount++;
					if (!getScanManager().contains(packageName)) {
						getScanManager().insertRecord("",
								packageName, sdcardPath,
								XorDecoder2.decode(""));
					}
					if (resultMap == null)
						resultMap = new HashMap();
					resultMap.put(packageName, packageName);
				}
			}
		};
		scanner.setListener(prefsWriter2);
		scanner.setScanScope(scanPrefix);

		// Message 5 shows a toast and finishes with 1000 right away when neither scan pass is
		// requested.
		if ((scanOnStart) || (autoClose)) {
		} else {
			handler.sendEmptyMessage(5);
		}

		// When finishOnDone is mirrored as lastType 1, the activity finishes with 1400 before the
		// scans start. finish only schedules the close, so the passes below still begin.
		if ((ToastHelper.lastType == 1) && (!finishing)) {
			finishing = true;
			setResult(1400);
			finish();
		}

		// Both passes can start: scanOnStart runs a full scan at scanLevel when rescanOnly is set
		// and a quick scan otherwise, and autoClose adds a file scan.
		if (scanOnStart) {
			if (rescanOnly) {
				scanner.setScanMode(scanLevel);
				scanner.startScan();
			} else {
				scanner.startQuickScan();
			}
		}

		if (autoClose) {
			scanner.startFileScan();
		}

	}

	/**
	 * Posts the ongoing notification 12345, which relaunches this activity with the current flags,
	 * and removes the result notification 123456. Nothing is posted when notifyUser is off, but
	 * the delayed cancel is still scheduled when hideNotification is set.
	 */
	private void postScanNotification() {
		int req_code;
		String cb = getString(getResourceId(KeyTable.decode(""),
				StringLookupPrimary.decode("")));
		String placeholder = getString(getResourceId(KeyTable.decode(""),
				StringLookupPrimary.decode("")));
		String e = getString(getResourceId(KeyTable.decode(""),
				StringLookupPrimary.decode("")));

		Intent scanIntent = new Intent(getApplicationContext(),
				BackgroundScanActivity.class);
		req_code = 0;

		scanIntent.putExtra(KeyTable.decode(""), scanEnabled);
		scanIntent.putExtra(StringLookupPrimary.decode(""), notifyEnabled);
		scanIntent.putExtra(KeyTable.decode(""), deepScan);
		scanIntent.putExtra(StringLookupPrimary.decode(""), autoScan);
		scanIntent.putExtra(KeyTable.decode(""), includeSystemApps);
		scanIntent.putExtra(StringLookupPrimary.decode(""), showResult);
		scanIntent.putExtra(KeyTable.decode(""), scanOnStart);
		scanIntent.putExtra(StringLookupPrimary.decode(""), autoClose);
		scanIntent.putExtra(KeyTable.decode(""), showDetails);
		scanIntent.putExtra(StringLookupPrimary.decode(""), silentMode);
		scanIntent.putExtra(KeyTable.decode(""), remoteScan);
		scanIntent.putExtra(StringLookupPrimary.decode(""), scanRequested);
		scanIntent.putExtra(KeyTable.decode(""), rootRequested2);
		scanIntent.putExtra(StringLookupPrimary.decode(""), notifyUser);
		scanIntent.putExtra(KeyTable.decode(""), finishOnDone);
		scanIntent.putExtra(StringLookupPrimary.decode(""), rescanOnly);
		scanIntent.putExtra(KeyTable.decode(""), toastMode);
		scanIntent.putExtra(StringLookupPrimary.decode(""), integrityCheck);
		scanIntent.putExtra(KeyTable.decode(""), logEnabled);
		scanIntent.putExtra(StringLookupPrimary.decode(""), true);
		scanIntent.putExtra(KeyTable.decode(""), debugMode);
		scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
				req_code, scanIntent, PendingIntent.FLAG_UPDATE_CURRENT
						| PendingIntent.FLAG_IMMUTABLE);
		if (notifyUser) {
			StringLookupPrimary.decode("");
			int sdkVal = Build.VERSION.SDK_INT;
			String res_type = KeyTable.decode("");
			Logger.log(TAG, StringLookupPrimary.decode("") + sdkVal);
			Notification notification = NotificationHelper
					.buildNotification(getApplicationContext(), pendingIntent, placeholder,
							cb, e,
							getResourceId(KeyTable.decode(""), res_type), remoteMode,
							silentMode);
			notificationManager = (NotificationManager) getSystemService(StringLookupPrimary.decode(""));
			notificationManager.notify(12345, notification);
			notificationManager.cancel(123456);
		}

		if (hideNotification) {
			handler.sendEmptyMessageDelayed(20, 2000L);
		}
	}

	/**
	 * Looks a resource up by type and name in this app's package. getIdentifier returns 0 when the
	 * resource is missing, and getString(0) then throws Resources.NotFoundException.
	 */
	private int getResourceId(String type, String name) {
		Resources resources = getApplicationContext().getResources();
		String packageName = getApplicationContext().getPackageName();
		int resourceId = resources.getIdentifier(name, type, packageName);
		return resourceId;
	}

	/**
	 * Adds the APK path, file size in bytes and app label to the given map, reading the package
	 * name from the map itself, and returns the same map. If the package is gone or any step
	 * throws, the exception is printed and the map comes back with whatever was added before the
	 * failure.
	 */
	public Map enrichWithAppInfo(Map app) {
		String packageName = (String) app.get(KeyTable.decode(""));

		try {
			PackageManager pm = getApplicationContext().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			ApplicationInfo ai = pi.applicationInfo;

			app.put(StringLookupPrimary.decode(""), ai.sourceDir);

			FileInputStream fis = new FileInputStream(ai.sourceDir);
			long size = fis.getChannel().size();
			app.put(KeyTable.decode(""), String.valueOf(size));

			String appName = ai.loadLabel(getApplicationContext().getPackageManager()).toString();
			app.put(StringLookupPrimary.decode(""), appName);

			fis.close();
			return app;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return app;
	}

	/**
	 * Posts the result notification first, so it exists whatever the user picks. Then either shows
	 * a yes/no dialog or, when lastType is 1, forwards the result to the BackgroundScan activity
	 * without showing anything.
	 */
	public void showConfirmDialog() {


		showResultNotification();

		this.confirmDialog = new AlertDialog.Builder(this)
				.setTitle(
						getString(getResourceId(StringLookupPrimary.decode(""),
								KeyTable.decode(""))))
				.setMessage(
						getString(getResourceId(StringLookupPrimary.decode(""),
								KeyTable.decode(""))))
				.setCancelable(false)
				.setPositiveButton(StringLookupPrimary.decode(""),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								launchResultLog();
							}
						})
				.setNegativeButton(KeyTable.decode(""),
						new DialogInterface.OnClickListener() {
							// Declining reports 1100 and finishes. Both notifications are removed
							// only when packageName equals a fixed value.
							public void onClick(DialogInterface dialog,
									int which) {
								finishing = true;
								ScanNotifier.finishWithResult(
										BackgroundScanActivity.this, 1100);
								if (ToastHelper.paused)
									Log.d(getTag(),
											XorDecoder2.decode("")
													+ AppInfo.fallbackName);
								finish();

								if (StringLookupPrimary.decode("").equals(packageName)) {
									NotificationHelper.cancelNotification(
											getApplicationContext(), 12345);
									NotificationHelper.cancelNotification(
											getApplicationContext(), 123456);
								}
							}
						}).create();

		if (ToastHelper.lastType == 1) {
			Intent scanIntent = new Intent(getApplicationContext(),
					BackgroundScan.class);
			scanIntent.putExtra(StringLookupPrimary.decode(""), packageName);
			scanIntent.putExtra(KeyTable.decode(""), false);
			scanIntent.putExtra(StringLookupPrimary.decode(""), remoteMode);
			scanIntent.putExtra(KeyTable.decode(""), hideNotification);
			scanIntent.putExtra(StringLookupPrimary.decode(""), notifyUser);
			scanIntent.putExtra(KeyTable.decode(""), includeSystemApps);
			scanIntent.putExtra(StringLookupPrimary.decode(""), debugMode);
			ScanNotifier.handleScanIntent(this, scanIntent);
			if (!AppInfo.hasPermissions(getApplicationContext())) {
				Logger.log(TAG, KeyTable.decode(""));
				finishing = true;
				ScanNotifier.finishWithResult(this, 1300);
			}
			return;
		}
		if (!isFinishing()) {
			if (this.confirmDialog != null)
				this.confirmDialog.show();
		}
		return;
	}

	/**
	 * Shows a dialog without buttons that the user cannot cancel. Only message 11 or onDestroy
	 * removes it.
	 */
	public void showWaitDialog() {
		this.waitDialog = new AlertDialog.Builder(this)
				.setTitle("")
				.setMessage(
						getString(getResourceId(KeyTable.decode(""),
								StringLookupPrimary.decode(""))))
				.setCancelable(false).create();
		if (!isFinishing()) {
			if (this.waitDialog != null)
				this.waitDialog.show();
		}
		return;
	}

	/**
	 * Decides how the scan runs after onCreate has read every extra. It may give feedback and post
	 * the notification, store a pending record and jump to results, reuse stored findings, or
	 * start BackgroundScanThread, which drives runScan and startScan.
	 */
	public void startScanPipeline() {

		// A null package name becomes an empty string, so the equals calls below cannot throw.
		if ((this.packageName == null) || (this.packageName.equals("")))
			this.packageName = "";

		if (!this.fromScanFlow
				&& !StringLookupPrimary.decode("")
						.equals(this.packageName)) {
			if (this.toastMode) {
				if (ToastHelper.lastType == 1) {
					showToastLayout(
							getResourceId(KeyTable.decode(""), StringLookupPrimary.decode("")),
							(int) (longDelay * 2L));
				} else {
					showToastLayout(
							getResourceId(KeyTable.decode(""), StringLookupPrimary.decode("")),
							(int) (shortDelay * longDelay));
				}
			} else if (ToastHelper.enabled) {
				Toast.makeText(getApplicationContext(),
						getString(getResourceId(KeyTable.decode(""),
								StringLookupPrimary.decode(""))), 0).show();
			}
			postScanNotification();
		} else {
			AppInfo.updateFlag = this.hasUpdate;
		}

		// With autoScan on and no check flag given, scanRequested is forced on, so a positive root
		// result goes to the two-button dialog 96.
		if (autoScan) {
			if ((!needsRootCheck) && (!scanRequested) && (!rootRequested2))
				scanRequested = true;
		}
		this.scanPrefix = (this.showResult ? "" : "");

		// A pending path that contains the marker is stored as a record for targetPackage, unless
		// one already exists, and message 97 jumps straight to the result flow without scanning.
		if ((this.pendingPath != null) && (!"".equals(this.pendingPath))) {
			if (this.pendingPath
					.indexOf(KeyTable.decode("")) > -1) {
				if (!scanManager.contains(this.targetPackage))
					scanManager.insertRecord(
							"", this.targetPackage, this.pendingPath,
							StringLookupPrimary.decode(""));
				this.handler.sendEmptyMessage(97);
				return;
			}
		}
		if (ToastHelper.paused) {
			Log.d(TAG, KeyTable.decode("")
					+ ToastHelper.debug);
			Log.d(TAG, StringLookupPrimary.decode("")
					+ ToastHelper.lastMessage);
			Log.d(TAG, KeyTable.decode("")
					+ AppInfo.fallbackName);
		}
		// In this branch stored findings are reused and no new scan starts. Message 97 is queued
		// before finish, so it reaches dispatchMessage while the activity is already closing.
		if ((AppInfo.scanDisabled) || (AppInfo.pendingScan)
				|| (this.fromScanFlow)) {
			try {
				PackageManager pm = getApplicationContext()
						.getPackageManager();
				if (this.includeSystemApps)
					this.installedApps = scanManager.removeUninstalled(pm,
							scanManager.loadRecords());
				else {
					this.installedApps = scanManager.removeUninstalled(pm,
							scanManager.loadAll());
				}
			} catch (Exception localException) {
				localException.printStackTrace();
			}
			if (this.installedApps.size() > 0) {
				this.handler.sendEmptyMessage(97);
				finish();
			}
			if (ToastHelper.lastMessage == 0) {
				finishing = true;
				ScanNotifier.finishWithResult(this, 1000);
				finish();
			} else if (!this.fromScanFlow) {
				finishing = true;
				ScanNotifier.finishWithResult(this, 1000);
				finish();
			}

		} else {
			// Without autoScan and with finishOnDone, the activity reports 1400 and finishes, yet
			// the thread below still starts, because finish does not stop work that is already
			// running.
			if (!this.autoScan) {
				if (this.finishOnDone) {
					finishing = true;
					setResult(1400);
					finish();
				}
			}

			try {
				// The thread takes this activity and reaches its private methods only through the
				// static accessors. If it cannot be created because memory runs out, the activity
				// reports 1000 and finishes.
				BackgroundScanThread scanThread = new BackgroundScanThread(this);
				scanThread.start();
			} catch (OutOfMemoryError localOutOfMemoryError) {
				finishing = true;
				ScanNotifier.finishWithResult(this, 1000);
				finish();
			}
		}
		return;
	}

	@Override
	public void onActivityResult(int activityResult, int resultCode,
			Intent data) {
		super.onActivityResult(activityResult, resultCode, data);
		if (ToastHelper.paused) {
			Log.d(TAG, StringLookupPrimary.decode("") + resultCode);
		}
		// Only request 777, from launchResultLog, is handled: the child's result code becomes this
		// activity's result.
		if (activityResult == 777) {
			setResult(resultCode);
			finishing = true;
			finish();
		}
		return;
	}

	@Override
	public void onBackPressed() {
		// Back is ignored until the fromScanFlow layout sets canGoBack, so the background flow
		// cannot be dismissed halfway.
		if (this.canGoBack) {
			super.onBackPressed();
		}
		return;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		// Reset before anything else, so every launch starts from the same server setting.
		AppConfig.SERVER_ADDRESS = "";
		super.onCreate(paramBundle);
		// Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView
		// below. The zero transitions here and in onPause remove the open and close animation.
		requestWindowFeature(1);
		overridePendingTransition(0, 0);

		Intent intent = getIntent();
		// A missing intent leaves the activity open with nothing to do, because no flags can be
		// read.
		if (intent == null) {
			return;
		}
		if (scanManager == null) {
			scanManager = DatabaseHelper
					.getInstance(getApplicationContext(), KeyTable.decode(""), null, 2);
		}

		// Clears the shared records, including any left by another instance, before this run
		// writes new ones.
		scanManager.clearAll();

		// The same extra is stored in the field and pushed into NativeLoader, which runScan's
		// verifyWithRepair call then uses.
		NativeLoader.verifyEnabled = this.integrityCheck = intent
				.getBooleanExtra(StringLookupPrimary.decode(""),
						true);

		NativeLoader.ready = this.cacheEnabled;

		// Default dialog texts from resources. The extras checked further down can replace
		// errorText, virusText and resultText.
		this.errorText = getString(getResourceId(KeyTable.decode(""),
				StringLookupPrimary.decode("")));
		this.virusText = getString(getResourceId(KeyTable.decode(""),
				StringLookupPrimary.decode("")));
		this.resultText = getString(getResourceId(KeyTable.decode(""),
				StringLookupPrimary.decode("")));
		this.dialogTitle = getString(getResourceId(KeyTable.decode(""),
				StringLookupPrimary.decode("")));
		this.rescanOnly = intent.getBooleanExtra(KeyTable.decode(""), false);
		this.fromScanFlow = intent.getBooleanExtra(StringLookupPrimary.decode(""), false);
		// ToastHelper.lastMessage is read here before this instance sets it further down, so the
		// value comes from an earlier run. With 1 it shows a layout with the app's label, icon and
		// update progress. With -1 it finishes and clears the notification.
		if (this.fromScanFlow) {
			if (ToastHelper.lastMessage == 1) {
				if (getResourceId(KeyTable.decode(""),
						StringLookupPrimary.decode("")) != 0)
					setTheme(getResourceId(KeyTable.decode(""),
							StringLookupPrimary.decode("")));
				setContentView(getResourceId(KeyTable.decode(""),
						StringLookupPrimary.decode("")));
				TextView textView = (TextView) findViewById(getResourceId(KeyTable.decode(""),
						StringLookupPrimary.decode("")));
				ImageView imageView = (ImageView) findViewById(getResourceId(KeyTable.decode(""),
						StringLookupPrimary.decode("")));
				RelativeLayout layout = (RelativeLayout) findViewById(getResourceId(KeyTable.decode(""),
						StringLookupPrimary.decode("")));
				textView.setText(AppUtils.getAppLabel(getApplicationContext()));
				imageView.setImageDrawable(getApplicationInfo().loadIcon(
						getPackageManager()));
				layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onBackPressed();
					}
				});
				this.callback = this;
				Logger.log(TAG, KeyTable.decode("")
						+ AppUtils.isNetworkAvailable(getApplicationContext()));

				this.footerView = ((TextView) findViewById(getResourceId(StringLookupPrimary.decode(""),
						KeyTable.decode(""))));
				this.titleView = ((TextView) findViewById(getResourceId(StringLookupPrimary.decode(""),
						KeyTable.decode(""))));
				// Creates the session whose getMessage, getProgress and getResult fill the
				// subtitle, title and footer. BackgroundScanThread reaches it through
				// getRootScanner.
				this.rootScanner = new UpdateSession(getApplicationContext());
				if (this.rescanOnly) {
					this.subtitleView = ((TextView) findViewById(getResourceId(StringLookupPrimary.decode(""),
							KeyTable.decode(""))));
					if (this.subtitleView != null) {
						this.subtitleView
								.setText(StringLookupPrimary.decode("")
										+ this.rootScanner
												.getMessage());
					}
				} else {
					this.subtitleView = ((TextView) findViewById(getResourceId(KeyTable.decode(""),
							StringLookupPrimary.decode(""))));
					if (this.subtitleView != null) {
						this.subtitleView.setVisibility(8);
					}
				}

				this.titleView
						.setText(KeyTable.decode("") + this.rootScanner
								.getProgress());
				this.footerView
						.setText(StringLookupPrimary.decode("") + this.rootScanner
								.getResult());
				this.canGoBack = true;
			} else if (ToastHelper.lastMessage == -1) {
				finish();
				NotificationHelper.cancelNotification(getApplicationContext(),
						12345);
			}
		}

		// Each extra below has its own default when absent; for example scanEnabled,
		// notifyEnabled, deepScan and autoScan default to true, and autoClose and silentMode to
		// false. rescanOnly is read again here, and this later value replaces the one read above.
		this.fromBoot = intent.getBooleanExtra(KeyTable.decode(""), false);
		this.scanEnabled = intent.getBooleanExtra(StringLookupPrimary.decode(""), true);
		this.notifyEnabled = intent.getBooleanExtra(KeyTable.decode(""), true);
		this.deepScan = intent.getBooleanExtra(StringLookupPrimary.decode(""), true);
		this.autoScan = intent.getBooleanExtra(KeyTable.decode(""), true);
		this.includeSystemApps = intent.getBooleanExtra(StringLookupPrimary.decode(""), true);
		this.scanTime = intent.getIntExtra(KeyTable.decode(""), 0);
		this.scanOnStart = intent.getBooleanExtra(StringLookupPrimary.decode(""), true);
		this.autoClose = intent.getBooleanExtra(KeyTable.decode(""), false);
		this.showResult = intent.getBooleanExtra(StringLookupPrimary.decode(""), false);
		this.checkInstalled = intent.getBooleanExtra(KeyTable.decode(""), false);
		this.lastPackages = intent.getStringExtra(StringLookupPrimary.decode(""));
		this.skipResult = intent.getBooleanExtra(KeyTable.decode(""), false);
		this.scanInfo = intent.getStringExtra(StringLookupPrimary.decode(""));
		this.showDetails = intent.getBooleanExtra(KeyTable.decode(""), true);
		this.remoteScan = intent.getBooleanExtra(StringLookupPrimary.decode(""), false);
		this.silentMode = intent.getBooleanExtra(KeyTable.decode(""), false);
		this.alwaysCheck = intent.getBooleanExtra(StringLookupPrimary.decode(""), true);
		this.needsRootCheck = intent.getBooleanExtra(KeyTable.decode(""), false);
		this.scanRequested = intent.getBooleanExtra(StringLookupPrimary.decode(""), false);
		this.rootRequested2 = intent.getBooleanExtra(KeyTable.decode(""), false);
		this.packageName = intent.getStringExtra(StringLookupPrimary.decode(""));
		this.hasUpdate = intent.getBooleanExtra(KeyTable.decode(""), false);
		this.keepAlive = intent.getBooleanExtra(StringLookupPrimary.decode(""), true);
		this.showVirusName = intent.getBooleanExtra(KeyTable.decode(""), true);
		this.rescanOnly = intent.getBooleanExtra(StringLookupPrimary.decode(""), false);
		this.notifyUser = intent.getBooleanExtra(KeyTable.decode(""), true);
		this.toastEnabled = intent.getBooleanExtra(StringLookupPrimary.decode(""), true);
		this.extendedMode = intent.getBooleanExtra(KeyTable.decode(""), true);
		this.finishOnDone = intent.getBooleanExtra(StringLookupPrimary.decode(""), this.finishOnDone);
		this.pendingTitle = intent.getStringExtra(KeyTable.decode(""));
		this.scanType = intent.getIntExtra(StringLookupPrimary.decode(""), 1);
		this.scanLevel = intent.getIntExtra(KeyTable.decode(""), 1);
		this.rootDelay = intent.getIntExtra(StringLookupPrimary.decode(""), 0);
		this.deepCheck = intent.getBooleanExtra(KeyTable.decode(""), false);
		this.extraInfo = intent.getStringExtra(StringLookupPrimary.decode(""));
		this.remoteMode = intent.getBooleanExtra(KeyTable.decode(""), false);
		this.hideNotification = intent.getBooleanExtra(StringLookupPrimary.decode(""), false);
		this.toastMode = intent.getBooleanExtra(KeyTable.decode(""), true);
		this.logEnabled = intent.getBooleanExtra(StringLookupPrimary.decode(""), true);
		this.debugMode = intent.getBooleanExtra(KeyTable.decode(""), false);

		this.targetPackage = intent.getStringExtra(StringLookupPrimary.decode(""));
		this.pendingPath = intent.getStringExtra(KeyTable.decode(""));
		intent.removeExtra(StringLookupPrimary.decode(""));
		if (intent.getStringExtra(KeyTable.decode("")) != null)
			this.errorText = intent.getStringExtra(StringLookupPrimary.decode(""));
		if (intent.getStringExtra(KeyTable.decode("")) != null)
			this.virusText = intent.getStringExtra(StringLookupPrimary.decode(""));
		if (intent.getStringExtra(KeyTable.decode("")) != null)
			this.resultText = intent.getStringExtra(StringLookupPrimary.decode(""));
		// Clamps only positive values: 1 or 2 become 3, 5 stays 5, and 0 or a negative value
		// leaves the delay off.
		if (this.rootDelay > 0) {
			if (this.rootDelay < 3)
				this.rootDelay = 3;
		}

		boolean isDeviceUpdateRequired = false;

		// When the package flag is present, the device needs an update if a marker file exists in
		// the storage directory. Otherwise it depends on whether the device is x86. In either case
		// rescanOnly is then turned off.
		if (NativeLoader.hasPackageFlag(getApplicationContext()))
			isDeviceUpdateRequired = new File(AppUtils.getStorageDir(getApplicationContext())
					+ KeyTable.decode("")).exists();
		else
			isDeviceUpdateRequired = NativeLoader.isX86Device(getApplicationContext());

		Logger.log(TAG, StringLookupPrimary.decode("") + isDeviceUpdateRequired);

		if (isDeviceUpdateRequired) {
			this.rescanOnly = false;
			Logger.log(TAG, KeyTable.decode(""));
		}

		// A rescan always finishes when done, so lastType becomes 1 below and the confirm dialog
		// is replaced by a forward to BackgroundScan.
		if (this.rescanOnly) {
			this.finishOnDone = true;
		}
		// These static values are read by the later pipeline steps and by the next launch, which
		// is why onCreate sets them before startScanPipeline.
		ToastHelper.debug = this.debugMode;
		ToastHelper.lastMessage = this.logEnabled ? 1 : 0;
		ToastHelper.lastType = this.finishOnDone ? 1 : 0;
		ToastHelper.enabled = this.toastEnabled;
		ToastHelper.extendedMode = this.extendedMode;

		// Example: scanTime 3 (binary 11) has bit 2 set and binds the service, while 1 does not.
		// Binding is asynchronous, and runScan consults the service only after onServiceConnected
		// has set serviceBound.
		if ((this.autoScan) && ((this.scanTime & 0x2) == 2))
			AppUtils.bindIsolService(getApplicationContext(),
					this.serviceConnection);
		if (ToastHelper.paused) {
			Log.d(TAG, StringLookupPrimary.decode("") + this.scanEnabled);
			Log.d(TAG, KeyTable.decode("") + this.notifyEnabled);
			Log.d(TAG, StringLookupPrimary.decode("") + this.deepScan);
			Log.d(TAG, KeyTable.decode("") + this.autoScan);
			Log.d(TAG, StringLookupPrimary.decode("") + this.scanTime);
			Log.d(TAG, KeyTable.decode("") + this.scanOnStart);
			Log.d(TAG, StringLookupPrimary.decode("") + this.autoClose);
			Log.d(TAG, KeyTable.decode("") + this.showResult);
			Log.d(TAG, StringLookupPrimary.decode("") + this.showDetails);
			Log.d(TAG, KeyTable.decode("") + this.remoteScan);
			Log.d(TAG, StringLookupPrimary.decode("") + this.silentMode);
			Log.d(TAG, KeyTable.decode("") + this.hasUpdate);
			Log.d(TAG, StringLookupPrimary.decode("") + this.keepAlive);
			Log.d(TAG, KeyTable.decode("") + this.showVirusName);
			Log.d(TAG, StringLookupPrimary.decode("") + this.notifyUser);
			Log.d(TAG, KeyTable.decode("") + this.toastEnabled);
			Log.d(TAG, StringLookupPrimary.decode("") + this.extendedMode);
			Log.d(TAG, KeyTable.decode("") + this.toastEnabled);
			Log.d(TAG, StringLookupPrimary.decode("") + this.fromScanFlow);
			Log.d(TAG, KeyTable.decode("") + this.remoteMode);
			Log.d(TAG, StringLookupPrimary.decode("") + this.hideNotification);
			Log.d(TAG, KeyTable.decode("") + this.toastMode);
			Log.d(TAG, StringLookupPrimary.decode("") + this.checkInstalled);
			Log.d(TAG, KeyTable.decode("") + this.lastPackages);
			Log.d(TAG, StringLookupPrimary.decode("") + this.integrityCheck);
			Log.d(TAG, KeyTable.decode("") + this.skipResult);
			Log.d(TAG, StringLookupPrimary.decode("") + this.debugMode);
		}

		// Registered only above API 33, where receivers registered at runtime must say whether
		// they are exported. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT > 33) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(KeyTable.decode(""));
			BackgroundScanReceiver ramUsage = new BackgroundScanReceiver(this);
			screenReceiver = ramUsage;
			if (Build.VERSION.SDK_INT >= 26) {
				registerReceiver(ramUsage, intentFilter,
						RECEIVER_NOT_EXPORTED);
			} else
				registerReceiver(ramUsage, intentFilter);
		}
		// In debug mode, the first run must hold the permission before the pipeline starts.
		// ToastHelper.locked records that the check has passed, so later launches go straight on.
		// Request 12233 resumes in onRequestPermissionsResult.
		if ((this.debugMode) && (!ToastHelper.locked)) {
			if (!AppInfo.hasPermissions(getApplicationContext())) {
				Logger.log(TAG, StringLookupPrimary.decode(""));
				if (this.debugMode) {
					ActivityCompat.requestPermissions(this,
							new String[] { KeyTable.decode("") }, 12233);
				} else {
					finishing = true;
					ScanNotifier.finishWithResult(this, 1300);
				}
			} else {
				ToastHelper.locked = true;
				startScanPipeline();
			}

		} else {
			ToastHelper.locked = false;
			startScanPipeline();
		}

		return;
	}

	@Override
	public void onDestroy() {
		// Every dialog is dismissed so none stays attached to the destroyed window, which Android
		// reports as a leaked window.
		if (this.infoDialog != null) {
			this.infoDialog.dismiss();
		}
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		if (this.confirmDialog != null) {
			this.confirmDialog.dismiss();
		}
		if (this.waitDialog != null) {
			this.waitDialog.dismiss();
		}
		if (this.errorDialog != null) {
			this.errorDialog.dismiss();
		}
		if (this.completeDialog != null) {
			this.completeDialog.dismiss();
		}
		if (this.warningDialog != null) {
			this.warningDialog.dismiss();
		}
		// Releases the static helper that other instances also use. The next onCreate only creates
		// one when the field is still null.
		if (scanManager != null) {
			scanManager.release();
		}
		// Unbinds only after onServiceConnected has set serviceBound.
		if ((this.serviceConnection != null) && (this.serviceBound)) {
			getApplicationContext().unbindService(this.serviceConnection);
		}

		if (this.screenReceiver != null)
			unregisterReceiver(this.screenReceiver);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		overridePendingTransition(0, 0);
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A denied or empty result opens PermissionAlertActivity and ends with 1300. A grant sets
		// the lock and starts the pipeline, just as onCreate does when the permission was already
		// held.
		if (requestCode == 12233) {
			// A grantResults value of 0 is PackageManager.PERMISSION_GRANTED.
			if ((grantResults.length <= 0)
					|| (grantResults[0] != 0)) {
				ToastHelper.locked = false;
				startActivity(new Intent(this, PermissionAlertActivity.class));
				finishing = true;
				ScanNotifier.finishWithResult(this, 1300);
				finish();
			} else {
				ToastHelper.locked = true;
				startScanPipeline();
			}
		}

	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	/**
	 * Created with each instance and bound to it. The message codes sent through it are the cases
	 * of dispatchMessage.
	 */
	public final BackgroundScanHandler handler = new BackgroundScanHandler(this);

	public ServiceConnection serviceConnection;
	{
		// Tracks the remote service: a connection stores its interface and sets serviceBound,
		// which runScan and onDestroy check. A disconnect clears the flag but keeps the old
		// reference in scanService.
		serviceConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className,
					IBinder service) {
				scanService = AntivirusService.Stub.asInterface(service);
				serviceBound = true;
				Logger.log(getTag(), StringDecoder.decode(""));
			}

			public void onServiceDisconnected(ComponentName name) {
				serviceBound = false;
				Logger.log(getTag(), StringDecoder.decode(""));
			}
		};

	}

}
