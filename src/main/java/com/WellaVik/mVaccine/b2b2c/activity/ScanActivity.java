/*
 * Runs one malware scan inside an activity whose options come from the launching Intent's extras,
 * and reports the outcome through result codes passed to ScanNotifier.finishWithResult. onCreate
 * reads the extras, prepares the shared database, native engine and scan session, then either goes
 * straight to the result list or starts a ScanThread with this activity. The scan method checks
 * packages, the native library and, optionally, rooting, then runs an app scan followed by a file
 * scan, sleeping in loops while it waits. Scanner callbacks change shared counters and post
 * numbered messages to the handler, which updates views and dialogs. Codes 16 and 97 build the
 * result list and open ResultLogActivity, whose result is passed back to this activity's caller.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.WellaVik.mVaccine.b2b2c.util.ProgressWheel;
import com.solrelia.smartmedic.core.MalwareScanner;
import com.solrelia.smartmedic.core.SmartMedicJni;

import b9.LicenseChecker;
import app.remote.AntivirusService;
import app.display.DisplayHelper;
import app.display.LogGroup;
import app.display.Logger;
import app.display.NativeLoader;
import app.display.ScanException;
import app.display.ScanListener;
import app.display.ScanSession;
import app.update.DefaultScanSession;
import app.update.SdkConfigUtils;
import h1.StringLookupPrimary;
import h1.StringLookupSecondary;
import app.apps.AppInfo;
import app.apps.AppUtils;
import app.apps.DatabaseHelper;
import app.apps.PackageScanThread;
import app.apps.ScanNotifier;
import app.apps.ToastHelper;
import app.apps.XorDecoder;
import app.apps.XorDecoder2;
import z8.ConstantStrings;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Scan screen. Fields set in onCreate from Intent extras steer the scan thread, and the scanner
 * callbacks and the handler share the same fields. Static accessors below let other classes in
 * this package read and write selected fields.
 */
public final class ScanActivity extends Activity {

	/**
	 * Log tag passed to Logger and Log throughout the class.
	 */
	public static String TAG = "";
	/**
	 * Static, so it is shared by every instance. onCreate creates it only when it is still null
	 * and clears its records on each launch. onDestroy releases it but does not set it back to
	 * null.
	 */
	public static DatabaseHelper database;
	public static ReentrantLock scanLock = new ReentrantLock();

	public boolean showDetail;
	public String sessionId;
	public boolean deepRootCheck;
	public boolean notifyRooting;
	public String targetThreat;
	public boolean showRootDetail;
	public int subThreatCount;
	public Button cancelButton;
	public String targetPackage;
	public boolean checkPackages;
	public boolean showTimeoutDialog;
	public TextView fileText;
	public boolean notifyUpdate;
	public TextView countText;
	public boolean autoStart;
	public boolean serviceBound;
	public int totalCount;
	public boolean notifyEnabled;
	public AlertDialog exitDialog;
	public boolean silentMode;
	public int rootCheckFlags;
	public int scannedCount;
	public ProgressDialog progressDialog;
	public String currentFile;
	public ProgressWheel progressWheel;
	public DefaultScanSession session;
	public MalwareScanner scanner;
	public TextView infoText;
	/**
	 * Wall-clock start of the scan in milliseconds, set just before the app scan. The handler uses
	 * it to work out elapsed seconds for the slow-scan check.
	 */
	public long startTime;
	public TextView threatText;
	public boolean notifyScan;
	public AntivirusService service;
	public String scanScope;
	/**
	 * Result rows, one Map per detected item. onScanStarted replaces this list or creates it,
	 * onFileScanned appends to it, and codes 16 and 97 overwrite it with the list loaded from the
	 * database.
	 */
	public ArrayList results;
	public boolean scanFiles;
	public int threatCount;
	public int rootingDelayExit;
	public boolean useAltScope;
	public boolean rootCheckEnabled;
	public boolean useScannedList;
	public boolean scanApps;
	/**
	 * Keys are paths already reported by onThreatFound. onFileScanned checks it so that the same
	 * path is not added to results twice.
	 */
	public Map threatMap;
	public boolean rootBlock = false;
	public boolean rootAsk = false;
	public boolean rootWarn = false;
	public boolean showToast = true;
	public boolean showErrors = true;
	public boolean advancedScan = false;
	public String extraLabel = "";
	public int retryCount = 1;
	public int scanMode = 1;
	public String scanTarget = "";
	public boolean updating = false;
	public boolean needUpdate = false;
	public boolean needRefresh = false;
	/**
	 * True between onScanStarted and onScanFinished. The cancel button opens the exit dialog only
	 * while this is set.
	 */
	public boolean scanning = false;
	public boolean exitRequested = false;
	/**
	 * Set when the user confirms the exit dialog. It blocks the finish-time code 97 and is passed
	 * to the result log as its stopped flag.
	 */
	public boolean scanStopped = false;
	/**
	 * Rooting gate read by the scan thread: 0 means waiting for an answer, 1 means go on with the
	 * scan, 2 means stop. Dialog buttons on the main thread set 1 or 2 while scan() sleeps until
	 * the value leaves 0.
	 */
	public int rootState = 0;
	/**
	 * Set while the exit dialog is open. In advanced scans with waitResume, the polling loop in
	 * scan() does not resume the scanner while this is true.
	 */
	public boolean paused = false;
	public String scanInfo = "";
	public String scanDetail = "";
	public String scanSummary = "";
	public String rootDetail = "";
	public String resultDetail = "";
	public boolean timeoutShown = false;
	public Dialog timeoutDialog = null;
	public TextView timeoutText = null;
	/**
	 * Counts code-100 messages after the slow-scan dialog appears. It is compared with 3 to decide
	 * when the activity ends.
	 */
	public int timeoutTicks = 0;
	public boolean timeoutDismissed = false;
	public Button timeoutButton = null;
	public boolean timeoutCheck = false;
	public boolean waitResume = false;
	public boolean hideCancelButton = false;
	public boolean sendReport = false;
	public String reportTarget = "";
	public boolean resultOption = false;
	public String extraValue = "";
	public boolean checkIntegrity = true;
	public boolean licenseCheck = false;

	/**
	 * Handler created during field initialisation on the main thread, so the scan thread can post
	 * numbered codes here and have views and dialogs changed on the main thread. A message that
	 * carries a Bundle is always treated as a progress update, whatever its what value.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String boolean_value = "";

			// Progress messages carry a Bundle in obj and return here. Every other code arrives
			// through sendEmptyMessage, so its obj is null.
			Bundle init_bytes = (Bundle) msg.obj;
			if(init_bytes != null)
			{
				if(init_bytes.containsKey(StringLookupPrimary.decodeString(""))) {

					int progress = init_bytes.getInt(ConstantStrings.decodeString(""));

					// The progress dialog exists only after code 10 or 12, so a progress Bundle
					// that arrives earlier is dropped. Checking isFinishing keeps show() from
					// being called on a window that is closing.
					if(!ScanActivity.this.isFinishing() && ScanActivity.this.progressDialog != null) {
						if(!ScanActivity.this.progressDialog.isShowing()) ScanActivity.this.progressDialog.show();
						ScanActivity.this.progressDialog.setProgress(progress);
					}
				}
				return;
			}

			// Code 0 comes from onThreatFound and from one branch of onScanStarted. It refreshes
			// every label and also runs the slow-scan check, which code 1 skips.
			if(msg.what == 0)
			{
				// The cancel button starts disabled in onCreate and onConfigurationChanged. The
				// first progress message enables it unless the Intent asked for it to be hidden.
				if(!ScanActivity.this.hideCancelButton) {
					ScanActivity.this.cancelButton.setEnabled(true);
					ScanActivity.this.cancelButton.setFocusable(true);
					ScanActivity.this.cancelButton.setClickable(true);
					ScanActivity.this.cancelButton.setSoundEffectsEnabled(true);
				}

				ScanActivity.this.updateProgress();

				// Long paths are shortened for display. A 40-character path becomes its first 10
				// characters, a separator, and its last 15 characters. A path of 28 characters or
				// fewer is shown in full.
				if(ScanActivity.this.currentFile != null) {
					if(ScanActivity.this.currentFile.length() > 28 && ScanActivity.this.currentFile.length() >= 15)
						boolean_value = new StringBuilder().insert(0, ScanActivity.this.currentFile.substring(0, 10)).append(StringLookupPrimary.decodeString("")).append(ScanActivity.this.currentFile.substring(ScanActivity.this.currentFile.length() - 15)).toString();
					else
						boolean_value = ScanActivity.this.currentFile;
				}

				ScanActivity.this.fileText.setText(ScanActivity.this.getString(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString(""))) + boolean_value);
				ScanActivity.this.countText.setText(ScanActivity.this.getString(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString(""))) + ScanActivity.this.scannedCount);

				ScanActivity.this.infoText.setText(ScanActivity.this.getString(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString(""))) + ScanActivity.this.session.getScanInfo());

				if(!ScanActivity.this.advancedScan)
					ScanActivity.this.threatText.setText(ScanActivity.this.getString(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString(""))) + ScanActivity.this.threatCount);
				else
					ScanActivity.this.threatText.setText(ScanActivity.this.getString(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString(""))) + ScanActivity.this.threatCount + ConstantStrings.decodeString("") + ScanActivity.this.subThreatCount + StringLookupPrimary.decodeString(""));

				// These fill only while the field is still empty, so the first non-empty session
				// value is kept. A null field is never filled.
				if((ScanActivity.this.scanInfo != null) && (ScanActivity.this.scanInfo.length() == 0)) ScanActivity.this.scanInfo = ScanActivity.this.session.getScanInfo();
				if((ScanActivity.this.scanDetail != null) && (ScanActivity.this.scanDetail.length() == 0)) ScanActivity.this.scanDetail = ScanActivity.this.session.getScanDetail();
				if(ScanActivity.this.advancedScan && (ScanActivity.this.scanSummary != null) && (ScanActivity.this.scanSummary.length() == 0)) ScanActivity.this.scanSummary = ScanActivity.this.session.getScanSummary();

				// Integer seconds, truncated. For example, 3999 ms gives 3, which does not pass
				// the greater-than-3 test below.
				int time_lapse = (int)((System.currentTimeMillis() - ScanActivity.this.startTime) / 1000L);

				// Percentage done. For example, 150 of 200 files gives 75, which is under 90 and
				// counts as slow. With no total known yet it counts as 100, so the dialog is not
				// offered.
				int rate = ScanActivity.this.totalCount > 0 ? ScanActivity.this.scannedCount * 100 / ScanActivity.this.totalCount : 100;

				// slow scan: offer the timeout dialog once
				if(ScanActivity.this.timeoutCheck && !ScanActivity.this.timeoutShown && time_lapse > 3 && rate < 90) {

					// When the dialog is turned off by the Intent, the code only marks it
					// dismissed. timeoutShown stays false, so each later code 0 takes this branch
					// again and sets the flag again.
					if(ScanActivity.this.showTimeoutDialog) {

						ScanActivity.this.timeoutDialog = new Dialog(ScanActivity.this);
						ScanActivity.this.timeoutDialog.setContentView(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString("")));

						// The dialog does not dim the scan screen, and with FLAG_NOT_TOUCH_MODAL,
						// touches outside it still reach the activity behind it.
						ScanActivity.this.timeoutDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
						ScanActivity.this.timeoutDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
						ScanActivity.this.timeoutShown = true;

						if(!ScanActivity.this.isFinishing()) ScanActivity.this.timeoutDialog.show();

						ScanActivity.this.timeoutText = (TextView) ScanActivity.this.timeoutDialog.findViewById(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString("")));

						// Starts the countdown. Each code-100 message increments timeoutTicks and
						// ends the activity once the count passes 3, unless the user has dismissed
						// the dialog.
						ScanActivity.this.handler.sendEmptyMessageDelayed(100, 1000L);

						ScanActivity.this.timeoutButton = (Button) ScanActivity.this.timeoutDialog.findViewById(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString("")));

						ScanActivity.this.timeoutButton.setEnabled(true);
						ScanActivity.this.timeoutButton.setFocusable(true);
						ScanActivity.this.timeoutButton.setClickable(true);
						ScanActivity.this.timeoutButton.setSoundEffectsEnabled(true);

						ScanActivity.this.timeoutButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View response) {

								// Setting this first makes any code-100 message that is still
								// pending return early instead of finishing the activity.
								ScanActivity.this.timeoutDismissed = true;

								ScanActivity.this.timeoutDialog.dismiss();
								ScanActivity.this.timeoutDialog = null;
							}
						});
						return;
					}
					ScanActivity.this.timeoutDismissed = true;
					return;
				}
			}
			else if(msg.what == 1) {

				// Code 1 comes from onFileScanned and from the other branch of onScanStarted. It
				// enables the cancel button even when hideCancelButton is set, and it skips the
				// slow-scan check.
				ScanActivity.this.cancelButton.setEnabled(true);
				ScanActivity.this.cancelButton.setFocusable(true);
				ScanActivity.this.cancelButton.setClickable(true);
				ScanActivity.this.cancelButton.setSoundEffectsEnabled(true);

				ScanActivity.this.updateProgress();

				if(ScanActivity.this.currentFile != null) {
					if(ScanActivity.this.currentFile.length() > 28 && ScanActivity.this.currentFile.length() >= 15)
						boolean_value = new StringBuilder().insert(0, ScanActivity.this.currentFile.substring(0, 10)).append(ConstantStrings.decodeString("")).append(ScanActivity.this.currentFile.substring(ScanActivity.this.currentFile.length() - 15)).toString();
					else
						boolean_value = ScanActivity.this.currentFile;
				}

				// Unlike code 0, these labels use fixed decoded prefixes instead of string
				// resources looked up by name.
				ScanActivity.this.fileText.setText(new StringBuilder().insert(0, StringLookupPrimary.decodeString("")).append(boolean_value).toString());
				ScanActivity.this.countText.setText(new StringBuilder().insert(0, ConstantStrings.decodeString("")).append(ScanActivity.this.scannedCount).toString());

				if(!ScanActivity.this.advancedScan)
					ScanActivity.this.threatText.setText(new StringBuilder().insert(0, StringLookupPrimary.decodeString("")).append(ScanActivity.this.threatCount).toString());
				else
					ScanActivity.this.threatText.setText(new StringBuilder().insert(0, ConstantStrings.decodeString("")).append(ScanActivity.this.threatCount).append(StringLookupPrimary.decodeString("")).append(ScanActivity.this.subThreatCount).append(ConstantStrings.decodeString("")).toString());

				ScanActivity.this.infoText.setText(new StringBuilder().insert(0, StringLookupPrimary.decodeString("")).append(ScanActivity.this.session.getScanInfo()).toString());

				return;
			}
			else if(msg.what == 2) {
				return;
			}

			else if(msg.what == 3) {

				ScanActivity.this.cancelButton.setEnabled(true);

				return;
			}

			else if(msg.what == 4) {

				// The positive button only sets scanApps. It does not restart a scan that has
				// already passed the scanApps check.
				Dialog dialog = new AlertDialog.Builder(ScanActivity.this)
					.setTitle(ConstantStrings.decodeString(""))
					.setMessage(StringLookupPrimary.decodeString(""))
					.setCancelable(false)
					.setPositiveButton(ConstantStrings.decodeString(""), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ScanActivity.this.scanApps = true;
						}
					}).create();

				if(!ScanActivity.this.isFinishing())
				if(dialog!=null)
					dialog.show();

			}
			else if(msg.what == 5) {

				ToastHelper.notifyIO(ScanActivity.this.getBaseContext(), 5);
				ScanNotifier.finishWithResult(ScanActivity.this, 1000);

				ScanActivity.this.finish();
				return;
			}
			else if(msg.what == 9) {
				ToastHelper.notifyIO(ScanActivity.this.getBaseContext(), 9);
				return;
			}
			else if(msg.what == 10) {

				ScanActivity.this.progressDialog = new ProgressDialog(ScanActivity.this);
				ScanActivity.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				ScanActivity.this.progressDialog.setMessage(ScanActivity.this.getString(ScanActivity.this.getResourceId(StringLookupPrimary.decodeString(""), ConstantStrings.decodeString(""))));

			}
			else if(msg.what == 11) {

				if((ScanActivity.this.progressDialog != null) && (!ScanActivity.this.isFinishing())) {
					ScanActivity.this.progressDialog.dismiss();
				}

			}
			else if(msg.what == 12) {

				ScanActivity.this.progressDialog = new ProgressDialog(ScanActivity.this);
				ScanActivity.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				ScanActivity.this.progressDialog.setMessage(ScanActivity.this.getString(ScanActivity.this.getResourceId(StringLookupPrimary.decodeString(""), ConstantStrings.decodeString(""))));

				if(!ScanActivity.this.isFinishing())
					if(ScanActivity.this.progressDialog!=null)
						ScanActivity.this.progressDialog.show();
			}
			else if(msg.what == 13) {

				ToastHelper.notifyIO(ScanActivity.this.getBaseContext(), 13);
				return;
			}
			else if(msg.what == 14) {

				ToastHelper.notifyIO(ScanActivity.this.getBaseContext(), 14);
				return;
			}
			else if(msg.what == 15) {

				ToastHelper.notifyIO(ScanActivity.this.getBaseContext(), 15);
				return;
			}

			else if(msg.what == 16) {

				PackageManager manager = ScanActivity.this.getApplicationContext().getPackageManager();

				// When reporting is on and a target is set, the scanned list, minus apps no longer
				// installed, goes to a PackageScanThread. This runs whether or not any result is
				// shown.
				if(ScanActivity.this.sendReport)
				{
					if(ScanActivity.this.reportTarget != null && (!ScanActivity.this.reportTarget.equalsIgnoreCase("")))
					{
						ArrayList list = ScanActivity.database.removeUninstalled(ScanActivity.this.getPackageManager(), ScanActivity.database.getScannedList());
						if((list != null) && (list.size() > 0))
						{
							PackageScanThread pstHub = new PackageScanThread(ScanActivity.this.getApplicationContext(), ScanActivity.this.reportTarget, list);
							pstHub.start();
						}
					}
				}

				// useScannedList picks the full scanned list or only the threat list. Either way,
				// removeUninstalled drops packages the PackageManager no longer knows.
				if(ScanActivity.this.useScannedList)
				{
					ScanActivity.this.results = ScanActivity.database.removeUninstalled(manager, ScanActivity.database.getScannedList());
				}
				else
				{
					ScanActivity.this.results = ScanActivity.database.removeUninstalled(manager, ScanActivity.database.getThreatList());
				}

				if(ScanActivity.this.results == null || ScanActivity.this.results.size() < 1)
				{
					ScanNotifier.finishWithResult(ScanActivity.this, 1230);
					ScanActivity.this.finish();
				}
				else
				{
					// The returned value is not used. The call always returns null.
					getDefaultGroup();
					ScanActivity.this.startResultLog(ScanActivity.this.scanStopped);
				}
				return;
			}

			else if(msg.what == 92) {
				boolean_value = ScanActivity.this.getString(ScanActivity.this.getResourceId(StringLookupPrimary.decodeString(""), ConstantStrings.decodeString("")));

				Dialog dialog = new AlertDialog.Builder(ScanActivity.this)
					.setTitle(ScanActivity.this.getString(ScanActivity.this.getResourceId(StringLookupPrimary.decodeString(""), ConstantStrings.decodeString(""))))
					.setMessage(boolean_value)
					.setCancelable(false)
					.setPositiveButton(ScanActivity.this.getString(ScanActivity.this.getResourceId(StringLookupPrimary.decodeString(""), ConstantStrings.decodeString(""))), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ScanNotifier.finishWithResult(ScanActivity.this, 1240);
							ScanActivity.this.finish();
						}
					}).create();

				if(!ScanActivity.this.isFinishing())
				if(dialog!=null)
					dialog.show();

			}
			else if(msg.what == 93) {

				if(ScanActivity.this.showRootDetail)
					boolean_value = ScanActivity.this.rootDetail + StringLookupPrimary.decodeString("") + ScanActivity.this.getString(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString("")));
				else
					boolean_value = ScanActivity.this.getString(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString("")));

				Dialog dialog = new AlertDialog.Builder(ScanActivity.this)
					.setTitle(ScanActivity.this.getString(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString(""))))
					.setMessage(boolean_value)
					.setCancelable(false)
					.setPositiveButton(ScanActivity.this.getString(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString(""))), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ScanNotifier.finishWithResult(ScanActivity.this, 1200, ScanActivity.this.resultDetail);
							ScanActivity.this.finish();
						}
					}).create();

				if(!ScanActivity.this.isFinishing())
				if(dialog!=null)
					dialog.show();
			}
			else if(msg.what == 94) {
				boolean_value = ScanActivity.this.getString(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString("")));

				Dialog dialog = new AlertDialog.Builder(ScanActivity.this)
					.setTitle(ScanActivity.this.getString(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString(""))))
					.setMessage(boolean_value)
					.setCancelable(false)
					.setPositiveButton(ScanActivity.this.getString(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString(""))), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ScanNotifier.finishWithResult(ScanActivity.this, 1200, ScanActivity.this.resultDetail);
							ScanActivity.this.finish();
						}
					}).create();

				if(!ScanActivity.this.isFinishing())
				if(dialog!=null)
					dialog.show();
			}

			else if(msg.what == 95) {

				Dialog dialog = new AlertDialog.Builder(ScanActivity.this)
					.setTitle(ScanActivity.this.getString(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString(""))))
					.setMessage(ScanActivity.this.getString(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString(""))))
					.setCancelable(false)
					.setPositiveButton(ScanActivity.this.getString(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString(""))), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ScanNotifier.finishWithResult(ScanActivity.this, 1220, ScanActivity.this.resultDetail);
							ScanActivity.this.rootState = 1;
						}
					}).create();

				if(!ScanActivity.this.isFinishing())
				if(dialog!=null)
					dialog.show();
			}

			else if(msg.what == 96) {

				Dialog dialog = new AlertDialog.Builder(ScanActivity.this)
					.setTitle(ScanActivity.this.getString(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString(""))))
					.setMessage(ScanActivity.this.getString(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString(""))))
					.setCancelable(false)
					.setPositiveButton(ScanActivity.this.getString(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString(""))), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ScanNotifier.finishWithResult(ScanActivity.this, 1210, ScanActivity.this.resultDetail);
							ScanActivity.this.finish();
							ScanActivity.this.rootState = 2;
						}
					})
					.setNegativeButton(ScanActivity.this.getString(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString(""))), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ScanNotifier.finishWithResult(ScanActivity.this, 1210, ScanActivity.this.resultDetail);
							ScanActivity.this.rootState = 1;
						}
					}).create();

				if(!ScanActivity.this.isFinishing())
				if(dialog!=null)
					dialog.show();
			}
			else if(msg.what == 97) {

				PackageManager manager = ScanActivity.this.getApplicationContext().getPackageManager();
				Logger.log(ScanActivity.TAG, new StringBuilder().insert(0, ConstantStrings.decodeString("")).append(ScanActivity.this.results != null ? ScanActivity.this.results.size() : 0).toString());

				if(ScanActivity.this.sendReport)
				{
					if(ScanActivity.this.reportTarget != null && (!ScanActivity.this.reportTarget.equalsIgnoreCase("")))
					{
						ArrayList list = ScanActivity.database.removeUninstalled(ScanActivity.this.getPackageManager(), ScanActivity.database.getScannedList());
						if((list != null) && (list.size() > 0))
						{
							PackageScanThread pstHub = new PackageScanThread(ScanActivity.this.getApplicationContext(), ScanActivity.this.reportTarget, list);
							pstHub.start();
						}
					}
				}

				if(ScanActivity.this.useScannedList)
				{
					ScanActivity.this.results = ScanActivity.database.removeUninstalled(manager, ScanActivity.database.getScannedList());
				}
				else
				{
					ScanActivity.this.results = ScanActivity.database.removeUninstalled(manager, ScanActivity.database.getThreatList());
				}

				if(ScanActivity.this.results == null || ScanActivity.this.results.size() < 1)
				{
					ScanNotifier.finishWithResult(ScanActivity.this, 1000);
					ScanActivity.this.finish();
				}
				else
				{
					getDefaultGroup();
					ScanActivity.this.startResultLog(ScanActivity.this.scanStopped);
				}
				return;
			}

			else if(msg.what == 98) {

				boolean_value = ScanActivity.this.getString(ScanActivity.this.getResourceId(StringLookupPrimary.decodeString(""), ConstantStrings.decodeString("")));

				Dialog dialog = new AlertDialog.Builder(ScanActivity.this)
					.setTitle(ScanActivity.this.getString(ScanActivity.this.getResourceId(StringLookupPrimary.decodeString(""), ConstantStrings.decodeString(""))))
					.setMessage(boolean_value)
					.setCancelable(false)
					.setPositiveButton(StringLookupPrimary.decodeString(""), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ScanNotifier.finishWithResult(ScanActivity.this, 1200, ScanActivity.this.resultDetail);
							ScanActivity.this.finish();
						}
					}).create();

				if(!ScanActivity.this.isFinishing())
				if(dialog!=null)
					dialog.show();
			}
			else if(msg.what == 99) {

				ScanNotifier.finishWithResult(ScanActivity.this, 1100);

				ScanActivity.this.finish();
			}
			else if(msg.what == 100) {

				int ticks = ++ScanActivity.this.timeoutTicks;

				if(ScanActivity.this.timeoutDismissed)
					return;

				if(ticks > 3) {
					ScanNotifier.finishWithResult(ScanActivity.this, 1000);

					ScanActivity.this.finish();
				}
			}
			else if(msg.what == 200) {

				boolean_value = ScanActivity.this.getString(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString("")));

				Dialog dialog = new AlertDialog.Builder(ScanActivity.this)
					.setTitle(ScanActivity.this.getString(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString(""))))
					.setMessage(boolean_value)
					.setCancelable(false)
					.setPositiveButton(ScanActivity.this.getString(ScanActivity.this.getResourceId(ConstantStrings.decodeString(""), StringLookupPrimary.decodeString(""))), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ScanNotifier.finishWithResult(ScanActivity.this, 1250, ScanActivity.this.resultDetail);
							ScanActivity.this.finish();
						}
					}).create();

				if(!ScanActivity.this.isFinishing())
				if(dialog!=null)
					dialog.show();
			}
		}
	};

	/**
	 * Connection to the remote AntivirusService bound in onCreate. serviceBound guards the remote
	 * query in scan() and the unbind call in onDestroy.
	 */
	public ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName response, IBinder componentName) {
			// Converts the raw IBinder into the AIDL interface, using the standard generated
			// Stub.asInterface.
			ScanActivity.this.service = AntivirusService.Stub.asInterface(componentName);
			ScanActivity.this.serviceBound = true;
			Logger.log(ScanActivity.TAG, ConstantStrings.decodeString(""));
		}

		@Override
		public void onServiceDisconnected(ComponentName response) {
			ScanActivity.this.serviceBound = false;
			Logger.log(ScanActivity.TAG, StringLookupPrimary.decodeString(""));
		}

	};

	/**
	 * Looks up a resource id by name, passing item as the name and type as the resource type.
	 * getIdentifier returns 0 when no match exists.
	 */
	public int getResourceId(String type, String item) {

		return getResources().getIdentifier(item, type, getPackageName());
	}

	/**
	 * Always returns null.
	 */
	public static LogGroup getDefaultGroup()
	{
		return null;
	}

	/**
	 * Static bridges that let other classes run the private scan, updateEngine and checkLicense
	 * methods on a given activity.
	 */
	public static void runScan(ScanActivity activity) {
		activity.scan();
	}

	public static void runEngineUpdate(ScanActivity activity) {
		activity.updateEngine();
	}

	public static void runLicenseCheck(ScanActivity activity) {
		activity.checkLicense();
	}

	// Accessors of ScanThread and ScanCleanupThread.
	public static DefaultScanSession getScanner(ScanActivity activity) { return activity.session; }
	/**
	 * Plain reads and writes of activity fields. Several accessor names differ from the field they
	 * touch; for example, isStopRequested reads needUpdate. Callers get the field shown in each
	 * body.
	 */
	public static DatabaseHelper getSharedScanner() { return database; }
	public static MalwareScanner getScanEngine(ScanActivity activity) { return activity.scanner; }
	public static String getLogTag() { return TAG; }
	public static boolean isReScan(ScanActivity activity) { return activity.updating; }
	public static void setReScan(ScanActivity activity, boolean value) { activity.updating = value; }
	public static boolean isStopRequested(ScanActivity activity) { return activity.needUpdate; }
	public static void setStopRequested(ScanActivity activity, boolean value) { activity.needUpdate = value; }
	public static boolean isDbReady(ScanActivity activity) { return activity.needRefresh; }
	public static void setDbReady(ScanActivity activity, boolean value) { activity.needRefresh = value; }
	public static boolean isCheckUpdate(ScanActivity activity) { return activity.notifyUpdate; }
	public static boolean isAllowMalware(ScanActivity activity) { return activity.notifyScan; }
	public static String getExtraData(ScanActivity activity) { return activity.extraValue; }
	public static int getPollingMode(ScanActivity activity) { return activity.retryCount; }
	public static boolean isSystemApp(ScanActivity activity) { return activity.sendReport; }
	public static String getPolicyKey(ScanActivity activity) { return activity.reportTarget; }
	public static boolean isAutoStart(ScanActivity activity) { return activity.autoStart; }

	/**
	 * Sets the initial text of the three labels from string resources before any progress message
	 * arrives.
	 */
	private void updateLabels() {
		this.fileText.setText(this.getString(this.getResourceId(XorDecoder.decodeString(""), XorDecoder2.decodeString(""))));
		this.countText.setText(this.getString(this.getResourceId(XorDecoder.decodeString(""), XorDecoder2.decodeString(""))));
		this.threatText.setText(this.getString(this.getResourceId(XorDecoder.decodeString(""), XorDecoder2.decodeString(""))));
	}

	/**
	 * Engine and database preparation. It posts codes 10 and 11 around each step so the main
	 * thread shows and hides the horizontal progress dialog. The session is given this handler
	 * first, so progress it reports can arrive as Bundle messages.
	 */
	private void updateEngine() {
		Logger.log(TAG, XorDecoder.decodeString(""));

		if(this.notifyEnabled && this.updating) {
			this.handler.sendEmptyMessage(10);
		}

		this.session.setHandler(this.handler);

		if(this.advancedScan) {
			this.handler.sendEmptyMessage(10);
			this.session.prepare();
			this.handler.sendEmptyMessage(11);
		}

		// Failures from update or refresh are printed and ignored, and code 11 is still sent so
		// the dialog is dismissed either way.
		if(this.needUpdate) {
			try {
				this.session.update();
			} catch(ScanException e) {
				e.printStackTrace();
			}
			this.handler.sendEmptyMessage(11);
		}

		if(this.needRefresh) {
			try {
				this.session.refresh();
			} catch(ScanException e) {
				e.printStackTrace();
			}
			this.handler.sendEmptyMessage(11);
		}

		if(this.notifyEnabled && this.updating) {
			this.handler.sendEmptyMessage(11);
		}

		// After a normal run with notifications on, a response code other than the expected
		// constant triggers toast code 13 or 9. Any exception from these checks is printed and
		// ignored.
		try {
			if(!this.updating && this.notifyEnabled && this.notifyUpdate && !SdkConfigUtils.getLastResponseCode().equals(XorDecoder2.decodeString(""))) {
				this.handler.sendEmptyMessage(13);
			}
			if(!this.updating && this.notifyEnabled && this.notifyScan && !SdkConfigUtils.getLastResponseCode().equals(XorDecoder.decodeString(""))) {
				this.handler.sendEmptyMessage(9);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		Logger.log(TAG, XorDecoder2.decodeString(""));
	}

	/**
	 * Reports code 1001 to the caller, then opens ResultLogActivity with request code 777.
	 * onActivityResult finishes this activity with whatever result that screen returns.
	 */
	private void startResultLog(boolean stopped)
	{
		if(ToastHelper.debug)
			Log.d(TAG, XorDecoder2.decodeString(""));

		ScanNotifier.finishWithResult(this, 1001);

		Intent logsIntent = new Intent(this, ResultLogActivity.class);

		logsIntent.putExtra(XorDecoder.decodeString(""), stopped);
		logsIntent.putExtra(XorDecoder2.decodeString(""), this.sessionId);
		logsIntent.putExtra(XorDecoder.decodeString(""), this.showDetail);
		logsIntent.putExtra(XorDecoder2.decodeString(""), this.useScannedList);

		startActivityForResult(logsIntent, 777);
	}

	/**
	 * Blocking scan pipeline. Because it sleeps until a dialog button on the main thread changes
	 * rootState, it must run on a worker thread, or the dialog could never be answered.
	 */
	private void scan() {
		this.scanner = new MalwareScanner(this);

		Set set;
		// When package checking is on and any display names are collected, the scan stops here and
		// code 200 reports the set.
		if(this.checkPackages && (set = DisplayHelper.collectDisplayNames(this.getApplicationContext())).size() > 0) {
			Logger.log(TAG, new StringBuilder().insert(0, XorDecoder.decodeString("")).append(set.toString()).toString());
			this.resultDetail = set.toString();
			this.handler.sendEmptyMessage(200);
			return;
		}

		this.scanner.setListener(new ScanListener() {

			// Type of the scan currently running, saved by onScanStarted and compared in
			// onScanFinished.
			public String scanType;

			@Override
			public void onScanFinished(String path) {
				if(ToastHelper.debug)
					Log.d(ScanActivity.TAG, new StringBuilder().insert(0, ConstantStrings.decodeString("")).append(path).toString());
				if(ToastHelper.debug)
					Log.d(ScanActivity.TAG, new StringBuilder().insert(0, StringLookupSecondary.decodeString("")).append(System.currentTimeMillis()).toString());

				ScanActivity.this.scanning = false;

				Logger.log(ScanActivity.TAG, new StringBuilder().insert(0, ConstantStrings.decodeString("")).append(ScanActivity.this.scanStopped).append(StringLookupSecondary.decodeString("")).append(this.scanType).toString());

				// Posts the result code 97 only when the user did not stop the scan and the
				// finished type fits the configured mix. With the file scan enabled, the app-scan
				// finish does not open the results, and the later file-scan finish does.
				if(!ScanActivity.this.scanStopped && (this.scanType.equals("") ? !ScanActivity.this.scanFiles : this.scanType.equals(""))) {
					ScanActivity.this.handler.sendEmptyMessage(97);
				}

				// Called after every finish, so the scanner is left paused rather than running.
				ScanActivity.this.scanner.pauseScan();
			}

			@Override
			public void onScanStopped(boolean stopped) {
				ScanActivity.this.handler.sendEmptyMessage(2);
			}

			@Override
			public void onFileScanned(String path, float fileSize) {
				ScanActivity.this.currentFile = path;
				// Every reported file counts as scanned, even when it does not reach the threat
				// threshold.
				ScanActivity.this.scannedCount++;

				// Only values above 41.0 are recorded as threats in this callback.
				if(fileSize > 41.0F) {
					ScanActivity.this.threatCount++;

					if(ScanActivity.this.threatMap == null || !ScanActivity.this.threatMap.containsKey(path)) {

						// Builds a result row, adds package details through fillAppInfo, then
						// writes the whole list to storage for this session after each addition.
						// It relies on results having been created by onScanStarted.
						Map item = new HashMap<>();
						item.put(StringLookupSecondary.decodeString(""), "");
						item.put(ConstantStrings.decodeString(""), path);
						item.put(StringLookupSecondary.decodeString(""), String.valueOf(fileSize));
						item.put(ConstantStrings.decodeString(""), StringLookupSecondary.decodeString(""));

						ScanActivity.this.fillAppInfo(item);
						ScanActivity.this.results.add(item);
						AppUtils.saveAppList(ScanActivity.this.getApplicationContext(), ScanActivity.this.results, ScanActivity.this.sessionId, false);
					}
				}

				ScanActivity.this.handler.sendEmptyMessage(1);
			}

			@Override
			public void onScanStarted(String type, int total) {
				if(ToastHelper.debug)
					Log.d(ScanActivity.TAG, new StringBuilder().insert(0, StringLookupSecondary.decodeString("")).append(type).append(ConstantStrings.decodeString("")).append(total).append(StringLookupSecondary.decodeString("")).toString());

				// Resets every counter per scan type, so the progress shown restarts for the file
				// scan after the app scan.
				ScanActivity.this.scanning = true;
				ScanActivity.this.scanStopped = false;
				this.scanType = type;
				ScanActivity.this.totalCount = total;
				ScanActivity.this.scannedCount = 0;
				ScanActivity.this.threatCount = 0;
				ScanActivity.this.subThreatCount = 0;
				ScanActivity.this.currentFile = null;

				// One type starts fresh result and threat collections. The other keeps any earlier
				// results and only creates a list when none exists.
				if(type.equals("")) {
					ScanActivity.this.results = new ArrayList<>();
					ScanActivity.this.threatMap = new HashMap<>();
					ScanActivity.this.handler.sendEmptyMessage(0);
					return;
				}

				if(type.equals("")) {
					if(ScanActivity.this.results == null)
						ScanActivity.this.results = new ArrayList<>();

					ScanActivity.this.handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onThreatFound(String path, String threatName) {
				ScanActivity.this.currentFile = path;
				// Counts the item before the system-app check, so system apps advance progress but
				// never count as threats.
				ScanActivity.this.scannedCount++;

				if(AppUtils.isSystemApp(ScanActivity.this.getApplicationContext().getPackageManager(), path)) return;

				if(path == null && threatName == null) return;

				Logger.log(ScanActivity.TAG, new StringBuilder().insert(0, ConstantStrings.decodeString("")).append(path).append(StringLookupSecondary.decodeString("")).append(threatName).append(ConstantStrings.decodeString("")).toString());

				// A non-empty threat name increments the threat count, increments the sub-count
				// too when it contains a marker, and stores the path in the database once. Adding
				// the path to threatMap keeps onFileScanned from reporting it again.
				if(threatName.length() > 0) {
					ScanActivity.this.threatCount++;
					if(threatName.contains(StringLookupSecondary.decodeString(""))) ScanActivity.this.subThreatCount++;
					if(!ScanActivity.database.contains(path)) {
						ScanActivity.database.insertRecord("", path, threatName, ConstantStrings.decodeString(""));
					}

					if(ScanActivity.this.threatMap == null)
						ScanActivity.this.threatMap = new HashMap<>();
					ScanActivity.this.threatMap.put(path, path);
				}

				ScanActivity.this.handler.sendEmptyMessage(0);
			}
		});

		this.scanner.setScanScope(this.scanScope);
		Logger.log(TAG, XorDecoder2.decodeString(""));

		// The native library must verify, with repair allowed, before any rooting check or scan
		// runs. Otherwise code 92 ends the flow.
		if(!NativeLoader.verifyWithRepair(this.getApplicationContext(), true)) {
			this.handler.sendEmptyMessage(92);
			return;
		}

		// Resets the gate to waiting before the rooting decision.
		this.rootState = 0;

		// onCreate turns on rootAsk when root checking is enabled and no mode was chosen, so this
		// branch runs whenever rootCheckEnabled is true.
		if(this.rootCheckEnabled && (this.rootBlock || this.rootAsk || this.rootWarn)) {

			if(this.notifyRooting) {
				this.handler.sendEmptyMessage(15);
			}

			String[] details = new String[2];
			// Copies the Intent's flags and delay onto static fields of the native bridge before
			// checkRooting reads them.
			SmartMedicJni.checkSUFile = this.rootCheckFlags;
			SmartMedicJni.rooting_DelayExit = this.rootingDelayExit;

			String result = this.scanner.checkRooting(this.deepRootCheck, details);

			// A negative native result can still be overridden by the remote service. This happens
			// only when the service is bound and bit 2 of the flags is set; for example, flags 3
			// give 3 & 2 = 2.
			if(Integer.parseInt(result) < 1 && this.serviceBound && (this.rootCheckFlags & 2) == 2 && AppUtils.queryRemoteFlag(this.service)) {
				result = XorDecoder.decodeString("");
			}

			if(!ToastHelper.strictRoot && XorDecoder2.decodeString("").equals(result)) {
				result = XorDecoder.decodeString("");
			}

			// The native call fills details[0]. A non-empty value replaces rootDetail, which
			// starts empty.
			if(!details[0].isEmpty() && !details[0].equals("")) {
				this.rootDetail = details[0];
				if(ToastHelper.debug)
					Log.d(TAG, new StringBuilder().insert(0, XorDecoder2.decodeString("")).append(this.rootDetail).toString());
			}

			if(XorDecoder.decodeString("").equals(result) && (this.rootDetail = AppInfo.resolveAppName(this.getApplicationContext(), this.rootDetail)) == null) {
				result = XorDecoder2.decodeString("");
			}

			// The combined code and detail text go back to the caller through the 12xx result
			// codes.
			this.resultDetail = new StringBuilder().insert(0, result).append(XorDecoder.decodeString("")).append(this.rootDetail).toString();

			// Codes 3 and 4 have their own dialogs. Other positive codes follow the configured
			// mode, with rootBlock checked first, then rootAsk, then rootWarn. Zero or a negative
			// code lets the scan continue at once.
			if(Integer.parseInt(result) > 0) {
				if(Integer.parseInt(result) == 3) {
					this.handler.sendEmptyMessage(94);
					return;
				}
				if(Integer.parseInt(result) == 4) {
					this.handler.sendEmptyMessage(93);
					return;
				}
				if(this.rootBlock) {
					this.handler.sendEmptyMessage(98);
					return;
				}
				if(this.rootAsk) {
					this.handler.sendEmptyMessage(96);
				}
				else if(this.rootWarn) {
					this.handler.sendEmptyMessage(95);
				}
			}
			else {
				this.rootState = 1;
			}
		}
		else {
			this.rootState = 1;
		}

		// wait until the rooting dialog is answered
		while(this.rootState == 0) {
			try {
				Thread.sleep(1000L);
			} catch(Exception e) {}
		}

		Logger.log(TAG, XorDecoder2.decodeString(""));

		if(this.rootState == 2) {
			return;
		}

		// With both scan kinds off, code 5 closes the activity on the main thread while this
		// method goes on.
		if(!this.scanApps && !this.scanFiles) {
			this.handler.sendEmptyMessage(5);
		}

		this.startTime = System.currentTimeMillis();
		if(ToastHelper.debug)
			Log.d(XorDecoder.decodeString(""), new StringBuilder().insert(0, XorDecoder2.decodeString("")).append(this.startTime).toString());

		if(this.scanApps) {
			if(!this.advancedScan) {
				this.scanner.startQuickScan();
			}
			else {
				this.scanner.setScanMode(this.scanMode);
				// With waitResume set, this thread polls every 500 ms and resumes the scanner
				// whenever it is scanning and the exit dialog is not open. The loop also keeps
				// waiting while paused, even if the scanner has stopped.
				if(this.waitResume) {
					this.scanner.startScan();
					while(this.scanner.isScanning() || this.paused) {
						try {
							Thread.sleep(500L);
						} catch(InterruptedException e) {
							e.printStackTrace();
						}
						if(this.scanner.isScanning() && !this.paused) {
							this.scanner.resumeScan();
						}
					}
					System.currentTimeMillis();
				}
				else {
					this.scanner.startScan();
				}
			}
		}

		// Waits for any app scan to end, so the file scan never overlaps it.
		while(this.scanner.isScanning()) {
			try {
				Thread.sleep(500L);
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
		}

		if(this.scanFiles) {
			this.scanner.startFileScan();
		}
	}

	/**
	 * Only runs when licenseCheck is set. Its only possible effect is turning off the rooting
	 * check.
	 */
	private void checkLicense() {
		if(!this.licenseCheck) {
			return;
		}

		Logger.log(TAG, XorDecoder2.decodeString(""));

		try {
			// Path of the stored license file: the files directory, the stored name from
			// SdkConfigUtils, and a fixed suffix. A missing file leaves the settings unchanged.
			String DBPath = new StringBuilder().insert(0, this.getFilesDir().getAbsolutePath()).append("").append(SdkConfigUtils.getStoredFileName()).append(XorDecoder.decodeString("")).toString();

			File verifyDB = new File(DBPath);

			if(verifyDB.exists())
			{
				LicenseChecker checker = LicenseChecker.getInstance(this.getApplicationContext());

				if(checker.load(AppUtils.readFileText(verifyDB)) < 0) {
					return;
				}

				if(!checker.isValid()) {
					return;
				}

				String licenseType = checker.getLicenseType();

				Logger.log(TAG, new StringBuilder().insert(0, XorDecoder2.decodeString("")).append(licenseType).toString());

				// A non-empty license type that, in upper case, lacks the required marker turns
				// off the rooting check. Load failures, invalid licenses and exceptions leave it
				// on.
				if(licenseType != null && licenseType.length() > 0 && this.rootCheckEnabled
						&& !licenseType.toUpperCase().contains(XorDecoder.decodeString(""))) {
					this.rootCheckEnabled = false;
					return;
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opened by the cancel button. It pauses the running scan while the user decides; paused also
	 * stops the wait loop in scan() from resuming it.
	 */
	private void showExitDialog() {
		this.exitRequested = true;
		this.paused = true;

		if(ToastHelper.debug)
			Log.d(TAG, XorDecoder.decodeString(""));

		if(this.scanner != null && this.scanning) {
			if(ToastHelper.debug)
				Log.d(TAG, new StringBuilder().insert(0, XorDecoder2.decodeString("")).append(this.scanner).toString());
			if(ToastHelper.debug)
				Log.d(TAG, new StringBuilder().insert(0, XorDecoder.decodeString("")).append(this.scanning).toString());
			this.scanner.pauseScan();
		}

		this.exitDialog = new AlertDialog.Builder(this)
			.setTitle(this.getString(this.getResourceId(XorDecoder2.decodeString(""), XorDecoder.decodeString(""))))
			.setMessage(this.getString(this.getResourceId(XorDecoder2.decodeString(""), XorDecoder.decodeString(""))))
			.setCancelable(false)
			.setPositiveButton(this.getString(this.getResourceId(XorDecoder2.decodeString(""), XorDecoder.decodeString(""))), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Confirming stops the scan and marks it stopped, so onScanFinished skips code
					// 97. Code 16 then builds the result list instead.
					ScanActivity.this.exitDialog.dismiss();

					if(ScanActivity.this.scanner != null)
					{
						ScanActivity.this.scanner.stopScan();
					}

					ScanActivity.this.scanStopped = true;

					ScanActivity.this.handler.sendEmptyMessage(16);
				}
			})
			.setNegativeButton(this.getString(this.getResourceId(XorDecoder2.decodeString(""), XorDecoder.decodeString(""))), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					ScanActivity.this.exitDialog.dismiss();

					// Declining clears both flags, so the cancel button works again and the wait
					// loop can resume the scanner. A ScanCleanupThread is started with this
					// activity.
					ScanActivity.this.exitRequested = false;

					ScanActivity.this.paused = false;

					new ScanCleanupThread(ScanActivity.this).start();
				}
			})
			.create();

		if(!this.isFinishing())
			if(this.exitDialog != null)
				this.exitDialog.show();
	}

	/**
	 * Adds the APK path, its size in bytes and its label to the given row, looking up the package
	 * name stored in it, then returns the same map. Any lookup failure is printed and the row is
	 * returned only partly filled.
	 */
	public Map fillAppInfo(Map Map) {

		String targetPackage = (String) Map.get(XorDecoder.decodeString(""));

		try {
			ApplicationInfo targetAppInfo = getPackageManager().getPackageInfo(targetPackage, 0).applicationInfo;

			Map.put(XorDecoder2.decodeString(""), targetAppInfo.sourceDir);
			Map.put(XorDecoder.decodeString(""), String.valueOf(new FileInputStream(targetAppInfo.sourceDir).getChannel().size()));

			Map.put(XorDecoder2.decodeString(""), targetAppInfo.loadLabel(getPackageManager()).toString());
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		return Map;
	}

	/**
	 * Looks up the wheel each call, so it still works after onConfigurationChanged inflates a new
	 * layout. For example, 50 of 200 gives 0.25, a 90-degree arc and a label of 25.
	 */
	public void updateProgress() {

		progressWheel = (ProgressWheel) findViewById(getResourceId(XorDecoder2.decodeString(""), XorDecoder.decodeString("")));

		float val = (float) scannedCount / totalCount;
		float progress = 360.0F * val;
		int fwMessage = (int) (val * 100.0F);

		if(ToastHelper.debug) {
			Log.d(TAG, fwMessage + XorDecoder2.decodeString(""));
			Log.d(TAG, (float) scannedCount + XorDecoder.decodeString(""));
			Log.d(TAG, (float) totalCount + XorDecoder2.decodeString(""));
		}

		progressWheel.setProgress(progress);
		progressWheel.setText(fwMessage + XorDecoder.decodeString(""));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(ToastHelper.debug) Log.d(TAG, new StringBuilder().insert(0, XorDecoder2.decodeString("")).append(resultCode).toString());
		if(ToastHelper.debug) Log.d(TAG, new StringBuilder().insert(0, XorDecoder.decodeString("")).append(requestCode).toString());

		// Only the result log request is handled. Its result code becomes this activity's result
		// before finishing.
		if(requestCode == 777)
		{
			this.setResult(resultCode);
			this.finish();
		}
	}

	/**
	 * Does not call super, so the back key never closes this screen. Leaving mid-scan goes through
	 * the cancel button and the exit dialog.
	 */
	@Override
	public void onBackPressed() {

		if(ToastHelper.debug) Log.d(TAG, XorDecoder2.decodeString(""));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int orientation = newConfig.orientation;
		// Value 1 is portrait and 2 is landscape in Configuration. Each has its own layout, so
		// every view reference must be looked up again below.
		if(orientation == 1) {
			this.setContentView(this.getResourceId(XorDecoder.decodeString(""), XorDecoder2.decodeString("")));
		}
		else if(orientation == 2) {
			this.setContentView(this.getResourceId(XorDecoder.decodeString(""), XorDecoder2.decodeString("")));
		}

		if(ToastHelper.debug) Log.d(TAG, new StringBuilder().insert(0, XorDecoder.decodeString("")).append(this.hideCancelButton).toString());

		this.fileText = (TextView) this.findViewById(this.getResourceId(XorDecoder2.decodeString(""), XorDecoder.decodeString("")));
		this.countText = (TextView) this.findViewById(this.getResourceId(XorDecoder2.decodeString(""), XorDecoder.decodeString("")));
		this.threatText = (TextView) this.findViewById(this.getResourceId(XorDecoder2.decodeString(""), XorDecoder.decodeString("")));
		this.infoText = (TextView) this.findViewById(this.getResourceId(XorDecoder2.decodeString(""), XorDecoder.decodeString("")));

		this.cancelButton = (Button) this.findViewById(this.getResourceId(XorDecoder2.decodeString(""), XorDecoder.decodeString("")));

		// The new button starts disabled, like the one in onCreate, until the next code 0 or 1
		// message turns it on again.
		this.cancelButton.setEnabled(false);
		this.cancelButton.setFocusable(false);
		this.cancelButton.setClickable(false);
		this.cancelButton.setSoundEffectsEnabled(false);

		this.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View response) {
				if(ScanActivity.this.scanning && !ScanActivity.this.exitRequested) {
					ScanActivity.this.showExitDialog();
				}
			}
		});

		if(this.hideCancelButton) {
			this.cancelButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Orientation comes from the system configuration so the matching layout is inflated
		// before any findViewById call.
		int orientation = Resources.getSystem().getConfiguration().orientation;
		if(orientation == 1) {
			this.setContentView(this.getResourceId(XorDecoder2.decodeString(""), XorDecoder.decodeString("")));
		}
		else if(orientation == 2) {
			this.setContentView(this.getResourceId(XorDecoder2.decodeString(""), XorDecoder.decodeString("")));
		}

		if(database == null) {
			database = DatabaseHelper.getInstance(this.getApplicationContext(), XorDecoder2.decodeString(""), null, 2);
		}

		database.clearAll();

		AppInfo.launched = true;

		Intent targetSapsid = this.getIntent();

		// The integrity flag is stored on this activity and on NativeLoader before initialize
		// runs.
		NativeLoader.verifyEnabled = this.checkIntegrity = targetSapsid.getBooleanExtra(XorDecoder.decodeString(""), true);

		NativeLoader.ready = this.licenseCheck;

		try {
			NativeLoader.initialize(this);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		Logger.log(TAG, XorDecoder2.decodeString(""));

		// Without the native library there is nothing to scan, so the activity closes with code
		// 1000.
		if(!SmartMedicJni.loaded) {
			ScanNotifier.finishWithResult(this, 1000);
			this.finish();
			return;
		}

		// The handler reads the session on every progress message, so it must exist before the
		// scan thread starts.
		this.session = new DefaultScanSession(this);

		this.cancelButton = (Button) this.findViewById(this.getResourceId(XorDecoder.decodeString(""), XorDecoder2.decodeString("")));

		this.cancelButton.setEnabled(false);
		this.cancelButton.setFocusable(false);
		this.cancelButton.setClickable(false);
		this.cancelButton.setSoundEffectsEnabled(false);

		this.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View response) {
				if(ScanActivity.this.scanning && !ScanActivity.this.exitRequested) {
					ScanActivity.this.showExitDialog();
				}
			}
		});

		this.fileText = (TextView) this.findViewById(this.getResourceId(XorDecoder.decodeString(""), XorDecoder2.decodeString("")));
		this.countText = (TextView) this.findViewById(this.getResourceId(XorDecoder.decodeString(""), XorDecoder2.decodeString("")));
		this.threatText = (TextView) this.findViewById(this.getResourceId(XorDecoder.decodeString(""), XorDecoder2.decodeString("")));
		this.infoText = (TextView) this.findViewById(this.getResourceId(XorDecoder.decodeString(""), XorDecoder2.decodeString("")));

		this.silentMode = targetSapsid.getBooleanExtra(XorDecoder.decodeString(""), false);
		this.notifyEnabled = targetSapsid.getBooleanExtra(XorDecoder2.decodeString(""), true);
		this.notifyUpdate = targetSapsid.getBooleanExtra(XorDecoder.decodeString(""), true);
		this.notifyScan = targetSapsid.getBooleanExtra(XorDecoder2.decodeString(""), true);
		this.rootCheckEnabled = targetSapsid.getBooleanExtra(XorDecoder.decodeString(""), true);
		this.useScannedList = targetSapsid.getBooleanExtra(XorDecoder2.decodeString(""), true);
		this.rootCheckFlags = targetSapsid.getIntExtra(XorDecoder.decodeString(""), 0);
		this.scanApps = targetSapsid.getBooleanExtra(XorDecoder2.decodeString(""), true);
		this.scanFiles = targetSapsid.getBooleanExtra(XorDecoder.decodeString(""), false);
		this.useAltScope = targetSapsid.getBooleanExtra(XorDecoder2.decodeString(""), false);
		this.autoStart = targetSapsid.getBooleanExtra(XorDecoder.decodeString(""), true);
		this.notifyRooting = targetSapsid.getBooleanExtra(XorDecoder2.decodeString(""), false);
		this.rootBlock = targetSapsid.getBooleanExtra(XorDecoder.decodeString(""), false);
		this.rootAsk = targetSapsid.getBooleanExtra(XorDecoder2.decodeString(""), false);
		this.rootWarn = targetSapsid.getBooleanExtra(XorDecoder.decodeString(""), false);
		this.sessionId = targetSapsid.getStringExtra(XorDecoder2.decodeString(""));
		this.showDetail = targetSapsid.getBooleanExtra(XorDecoder.decodeString(""), true);
		this.deepRootCheck = targetSapsid.getBooleanExtra(XorDecoder2.decodeString(""), true);
		this.showRootDetail = targetSapsid.getBooleanExtra(XorDecoder.decodeString(""), true);
		this.showToast = targetSapsid.getBooleanExtra(XorDecoder2.decodeString(""), true);
		this.showErrors = targetSapsid.getBooleanExtra(XorDecoder.decodeString(""), true);
		this.advancedScan = targetSapsid.getBooleanExtra(XorDecoder2.decodeString(""), false);
		this.timeoutCheck = targetSapsid.getBooleanExtra(XorDecoder.decodeString(""), false);
		this.showTimeoutDialog = targetSapsid.getBooleanExtra(XorDecoder2.decodeString(""), true);
		this.sendReport = targetSapsid.getBooleanExtra(XorDecoder.decodeString(""), false);
		this.reportTarget = targetSapsid.getStringExtra(XorDecoder2.decodeString(""));
		this.resultOption = targetSapsid.getBooleanExtra(XorDecoder.decodeString(""), false);
		this.extraValue = targetSapsid.getStringExtra(XorDecoder2.decodeString(""));
		this.waitResume = targetSapsid.getBooleanExtra(XorDecoder.decodeString(""), true);
		this.extraLabel = targetSapsid.getStringExtra(XorDecoder2.decodeString(""));
		this.retryCount = targetSapsid.getIntExtra(XorDecoder.decodeString(""), 1);
		this.scanMode = targetSapsid.getIntExtra(XorDecoder2.decodeString(""), 1);
		this.rootingDelayExit = targetSapsid.getIntExtra(XorDecoder.decodeString(""), 0);
		this.checkPackages = targetSapsid.getBooleanExtra(XorDecoder2.decodeString(""), false);

		String target = targetSapsid.getStringExtra(XorDecoder.decodeString(""));
		this.scanTarget = target;
		if(target != null)
			this.session.setTarget(target);

		Context context_4 = this.getApplicationContext();

		// On some devices, or when a marker file is present in storage, advanced scanning is
		// turned off before any of the settings below depend on it.
		if(!NativeLoader.hasPackageFlag(this.getApplicationContext())
				? NativeLoader.isX86Device(this.getApplicationContext())
				: new File(new StringBuilder().insert(0, AppUtils.getStorageDir(context_4)).append(XorDecoder2.decodeString("")).toString()).exists()) {
			this.advancedScan = false;
			Logger.log(TAG, XorDecoder.decodeString(""));
		}

		boolean advanced = this.advancedScan;

		// In advanced mode, waiting for resume takes priority over the slow-scan timeout, so the
		// timeout check is turned off.
		if(advanced && this.timeoutCheck && this.waitResume)
		{
			this.waitResume = true;
			this.timeoutCheck = false;
		}

		if(advanced)
			ToastHelper.muted = true;

		this.hideCancelButton = targetSapsid.getBooleanExtra(XorDecoder2.decodeString(""), false);

		ToastHelper.showToast = this.showToast;
		ToastHelper.showErrors = this.showErrors;

		// Binds the remote service only when bit 2 of the flags is set, which matches the test in
		// scan() before the remote query.
		if(this.rootCheckEnabled && (this.rootCheckFlags & 2) == 2)
			AppUtils.bindIsolService(this.getApplicationContext(), this.connection);

		Logger.log(TAG, new StringBuilder().insert(0, XorDecoder.decodeString("")).append(this.notifyEnabled).toString());
		Logger.log(TAG, new StringBuilder().insert(0, XorDecoder2.decodeString("")).append(this.notifyUpdate).toString());
		Logger.log(TAG, new StringBuilder().insert(0, XorDecoder.decodeString("")).append(this.notifyScan).toString());
		Logger.log(TAG, new StringBuilder().insert(0, XorDecoder2.decodeString("")).append(this.rootCheckEnabled).toString());
		Logger.log(TAG, new StringBuilder().insert(0, XorDecoder.decodeString("")).append(this.rootCheckFlags).toString());
		Logger.log(TAG, new StringBuilder().insert(0, XorDecoder2.decodeString("")).append(this.scanApps).toString());
		Logger.log(TAG, new StringBuilder().insert(0, XorDecoder.decodeString("")).append(this.scanFiles).toString());
		Logger.log(TAG, new StringBuilder().insert(0, XorDecoder2.decodeString("")).append(this.useAltScope).toString());
		Logger.log(TAG, new StringBuilder().insert(0, XorDecoder.decodeString("")).append(this.autoStart).toString());
		Logger.log(TAG, new StringBuilder().insert(0, XorDecoder2.decodeString("")).append(this.notifyRooting).toString());
		Logger.log(TAG, new StringBuilder().insert(0, XorDecoder.decodeString("")).append(this.showDetail).toString());
		Logger.log(TAG, new StringBuilder().insert(0, XorDecoder2.decodeString("")).append(this.deepRootCheck).toString());
		Logger.log(TAG, new StringBuilder().insert(0, XorDecoder.decodeString("")).append(this.showRootDetail).toString());
		Logger.log(TAG, new StringBuilder().insert(0, XorDecoder2.decodeString("")).append(this.showToast).toString());
		Logger.log(TAG, new StringBuilder().insert(0, XorDecoder.decodeString("")).append(this.showErrors).toString());
		Logger.log(TAG, new StringBuilder().insert(0, XorDecoder2.decodeString("")).append(this.sendReport).toString());
		Logger.log(TAG, new StringBuilder().insert(0, XorDecoder.decodeString("")).append(this.reportTarget).toString());
		Logger.log(TAG, new StringBuilder().insert(0, XorDecoder2.decodeString("")).append(this.advancedScan).toString());
		Logger.log(TAG, new StringBuilder().insert(0, XorDecoder.decodeString("")).append(this.timeoutCheck).toString());
		Logger.log(TAG, new StringBuilder().insert(0, XorDecoder2.decodeString("")).append(this.waitResume).toString());
		Logger.log(TAG, new StringBuilder().insert(0, XorDecoder.decodeString("")).append(this.checkIntegrity).toString());

		// Normalises a missing or empty session id before it is used to save results and is passed
		// to the result log.
		if(this.sessionId == null || this.sessionId.equals(""))
			this.sessionId = "";

		if(this.hideCancelButton) {
			this.cancelButton.setVisibility(View.GONE);
		}

		// Makes asking the user the default rooting mode when no mode is set.
		if(this.rootCheckEnabled && !this.rootBlock && !this.rootAsk && !this.rootWarn)
			this.rootAsk = true;

		this.updateLabels();

		this.scanScope = this.useAltScope ? "" : "";

		this.targetPackage = targetSapsid.getStringExtra(XorDecoder2.decodeString(""));
		String threat = targetSapsid.getStringExtra(XorDecoder.decodeString(""));
		this.targetThreat = threat;

		// A threat passed in the Intent is stored for the target package, and code 97 shows the
		// results at once, with no scan.
		if(threat != null && !"".equals(threat))
		{
			if(!database.contains(this.targetPackage))
				database.insertRecord("", this.targetPackage, this.targetThreat, XorDecoder2.decodeString(""));

			this.handler.sendEmptyMessage(97);
			return;
		}

		progressWheel = (ProgressWheel) this.findViewById(this.getResourceId(XorDecoder.decodeString(""), XorDecoder2.decodeString("")));
		progressWheel.setText(XorDecoder.decodeString(""));

		// Starts the background scan unless AppInfo reports an earlier error or abort. In that
		// case a toast appears and the activity closes with code 1000.
		if(!AppInfo.hasError && !AppInfo.isAborted)
		{
			new ScanThread(this).start();
			return;
		}

		Toast toast = Toast.makeText(this, this.getString(this.getResourceId(XorDecoder2.decodeString(""), XorDecoder.decodeString(""))), Toast.LENGTH_SHORT);
		toast.show();

		ScanNotifier.finishWithResult(this, 1000);
		this.finish();
	}

	@Override
	public void onDestroy() {

		// Dismisses open dialogs before the window is torn down, so none is left attached to a
		// destroyed activity.
		if(this.exitDialog != null) {
			this.exitDialog.dismiss();
		}

		if(this.progressDialog != null) {
			this.progressDialog.dismiss();
		}

		if(this.timeoutDialog != null) {
			this.timeoutDialog.dismiss();
		}

		if(database != null) {
			database.release();
		}

		// Unbinds only after onServiceConnected has run, through the application context, the same
		// kind of context used for the bind in onCreate.
		if(this.connection != null && this.serviceBound)
			getApplicationContext().unbindService(this.connection);

		super.onDestroy();
	}

	@Override
	public void onPause() {
		if(ToastHelper.debug) Log.d("", XorDecoder.decodeString(""));
		super.onPause();

		// Passing 0 for both animations turns off the transition shown when the activity pauses.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onRestart() {
		if(ToastHelper.debug) Log.d("", XorDecoder.decodeString(""));

		super.onRestart();
	}

	@Override
	public void onResume() {
		if(ToastHelper.debug) Log.d("", XorDecoder2.decodeString(""));

		super.onResume();
	}

	@Override
	public void onStart() {
		if(ToastHelper.debug) Log.d("", XorDecoder2.decodeString(""));

		super.onStart();
	}

	@Override
	public void onStop() {
		if(ToastHelper.debug) Log.d(TAG, XorDecoder.decodeString(""));

		super.onStop();
	}
}
