/*
 * Shows one non-cancelable alert built from launch intent extras and turns the user's button
 * choice into a result code passed to ScanNotifier.finishWithResult. With the show-dialog extra
 * set, errorCode picks the title, the buttons and the follow-up steps. Some of those paths also
 * set BackgroundScanActivity.scanOutcome, cancel notification 12345 or close the whole task
 * through abortScan. Without that extra, a two-button prompt either ends with code 1100 or opens
 * ResultLogActivity for request 777, whose outcome onActivityResult forwards. Button listeners and
 * the static helpers read the fields that onCreate fills.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import app.display.Logger;

import app.apps.NotificationHelper;
import app.apps.ScanNotifier;
import app.apps.StringDecoder;
import f1.ExtraNames;

public final class BackgroundScan extends Activity {

	public static final String logTag = "";
	/**
	 * Kept as a field so onDestroy can dismiss it if it is still showing.
	 */
	public AlertDialog dialog;
	public String message;
	/**
	 * Sent back with codes 1200, 1210, 1220 and 1250; getReportData reads this same field.
	 */
	public String reportData;
	public boolean dismissOnExit = false;
	public boolean showProgress = false;
	public boolean restartScan = false;
	public boolean autoFinish;


	public int errorCode;

    public int getResourceId(String pVariableName, String pResourcename)
    {
        // pVariableName is passed as the resource type and pResourcename as the name; 0 comes back
        // when nothing matches, and getString(0) then throws Resources.NotFoundException.
        int id = getResources().getIdentifier(pResourcename, pVariableName, getPackageName());
        return id;
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 777 is the request code openResultLogFor uses, so ResultLogActivity's resultCode is
        // forwarded unchanged before closing; results for other request codes are ignored.
        if (requestCode == 777) {
            ScanNotifier.finishWithResult(BackgroundScan.this,resultCode);
            finish();
        }
    }

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before any content is set, since requestWindowFeature fails afterwards; the
		// zero transition that follows removes the entry animation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(0, 0);

		Intent intent = getIntent();
		message = intent.getStringExtra(StringDecoder.decode(""));
		dismissOnExit = intent.getBooleanExtra(ExtraNames.decode(""), false);
		restartScan = intent.getBooleanExtra(StringDecoder.decode(""), false);
		showProgress = intent.getBooleanExtra(ExtraNames.decode(""), false);
		// Defaults to true when absent, unlike the other flags here, which default to false.
		autoFinish = intent.getBooleanExtra(StringDecoder.decode(""), true);
		final boolean showDialog = intent.getBooleanExtra(ExtraNames.decode(""), false);
		Logger.log(logTag, StringDecoder.decode("") + showDialog);
		reportData = intent.getStringExtra(ExtraNames.decode(""));

		// For an error code outside the six cases below, including the default 0, the builder
		// holds only the message: no title and no button, and setCancelable(false) stays in force.
		if (showDialog) {
			String alertMessage = intent.getStringExtra(StringDecoder.decode(""));
			errorCode = intent.getIntExtra(ExtraNames.decode(""), 0);
			// Builder 생산
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// 알림 메시지 설정
			builder.setMessage(alertMessage);
			builder.setCancelable(false);

			// The 1200 button, the 1210 positive button and the 1240 button call abortScan, which
			// sets RESULT_CANCELED and finishes the task's affine activities; the others close
			// only this activity.
			switch (errorCode) {
				case 1200:
					builder.setTitle(this.getString(getResourceId(StringDecoder.decode(""), ExtraNames.decode(""))));
					builder.setPositiveButton(this.getString(getResourceId(StringDecoder.decode(""), ExtraNames.decode(""))), new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Report data goes out before dismiss and finish; notification 12345
							// is cancelled last, after abortScan.
							ScanNotifier.finishWithResult(BackgroundScan.this,1200,reportData);
							dialog.dismiss();
							BackgroundScan.this.finish();
							BackgroundScan.abortScan(BackgroundScan.this);
							NotificationHelper.cancelNotification(getApplicationContext(), 12345);
						}
					});
					break;

				case 1210:
					builder.setTitle(this.getString(getResourceId(StringDecoder.decode(""), ExtraNames.decode(""))));

					builder.setPositiveButton(this.getString(getResourceId(StringDecoder.decode(""), ExtraNames.decode(""))), new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ScanNotifier.finishWithResult(BackgroundScan.this,1210,reportData);
							BackgroundScan.this.finish();
							BackgroundScan.abortScan(BackgroundScan.this);
							// The positive choice records 2; the 1210 negative button and case
							// 1220 record 1.
							BackgroundScanActivity.scanOutcome = 2;
                            NotificationHelper.cancelNotification(getApplicationContext(), 12345);


						}
					}).setNegativeButton(this.getString(getResourceId(StringDecoder.decode(""), ExtraNames.decode(""))), new android.content.DialogInterface.OnClickListener() {
						// Finishes this activity only, without abortScan or cancelling
						// notification 12345, and passes code 1210 after finish() has been
						// requested.
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							BackgroundScan.this.finish();
							ScanNotifier.finishWithResult(BackgroundScan.this,1210,getReportData(BackgroundScan.this));
							BackgroundScanActivity.scanOutcome = 1;
						}
					});

					break;
				case 1220:
					builder.setTitle(this.getString(getResourceId(StringDecoder.decode(""), ExtraNames.decode(""))));
					builder.setPositiveButton(this.getString(getResourceId(StringDecoder.decode(""), ExtraNames.decode(""))), new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
							ScanNotifier.finishWithResult(BackgroundScan.this,1220,getReportData(BackgroundScan.this));
							BackgroundScan.this.finish();
							BackgroundScanActivity.scanOutcome = 1;
						}
					});
					break;
				case 1240:
					builder.setTitle(this.getString(getResourceId(StringDecoder.decode(""), ExtraNames.decode(""))));
					builder.setPositiveButton(this.getString(getResourceId(StringDecoder.decode(""), ExtraNames.decode(""))), new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
                            // Unlike 1200, abortScan runs before the dialog is dismissed, and the
                            // code is sent without report data.
                            BackgroundScan.abortScan(BackgroundScan.this);
							dialog.dismiss();
                            ScanNotifier.finishWithResult(BackgroundScan.this,1240);
                            BackgroundScan.this.finish();
						}
					});
					break;
				case 1250:
					builder.setTitle(this.getString(getResourceId(StringDecoder.decode(""), ExtraNames.decode(""))));
					builder.setPositiveButton(this.getString(getResourceId(StringDecoder.decode(""), ExtraNames.decode(""))), new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
							ScanNotifier.finishWithResult(BackgroundScan.this,1250,getReportData(BackgroundScan.this));
                            BackgroundScan.this.finish();
						}
					});
					break;

				case 1260:
					builder.setTitle(this.getString(getResourceId(StringDecoder.decode(""), ExtraNames.decode(""))));
					builder.setPositiveButton(this.getString(getResourceId(StringDecoder.decode(""), ExtraNames.decode(""))), new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
                            // Like 1240 this sends no report data, but it neither aborts the task
                            // nor cancels a notification.
                            ScanNotifier.finishWithResult(BackgroundScan.this,1260);
                            BackgroundScan.this.finish();
						}
					});
					break;
			}
			dialog = builder.create();
		} else {
			// The positive button hands the current flags to ResultLogActivity and leaves this
			// activity open until onActivityResult; the negative button ends with code 1100.
			dialog = new AlertDialog.Builder(this)
					.setTitle(this.getString(getResourceId(StringDecoder.decode(""), ExtraNames.decode(""))))
					.setMessage(this.getString(getResourceId(StringDecoder.decode(""), ExtraNames.decode(""))))
					.setCancelable(false)
					.setPositiveButton(this.getString(getResourceId(StringDecoder.decode(""), ExtraNames.decode(""))), new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// No dismiss or finish here; this activity closes when request 777
							// returns.
							openResultLogFor(BackgroundScan.this);
						}
					}).setNegativeButton(this.getString(getResourceId(StringDecoder.decode(""), ExtraNames.decode(""))), new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ScanNotifier.finishWithResult(BackgroundScan.this,1100);
							finish();
						}
					}).create();
		}

		if (dialog != null)
			dialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing a dialog that is still showing before the activity goes away avoids Android's
		// leaked-window error.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Suppresses the exit animation, matching the zero transition set in onCreate.
		overridePendingTransition(0, 0);
	}

	/**
	 * Copies the fields read in onCreate into the new intent, plus one extra that is always false;
	 * request code 777 routes the result back to onActivityResult.
	 */
	public static void openResultLogFor(BackgroundScan activity) {
		Intent intent = new Intent(activity, ResultLogActivity.class);
		intent.putExtra(StringDecoder.decode(""), activity.message);
		intent.putExtra(ExtraNames.decode(""), false);
		intent.putExtra(StringDecoder.decode(""), activity.dismissOnExit);
		intent.putExtra(ExtraNames.decode(""), activity.showProgress);
		intent.putExtra(StringDecoder.decode(""), activity.restartScan);

		intent.putExtra(ExtraNames.decode(""), activity.autoFinish);

		activity.startActivityForResult(intent, 777);
	}

	public static void abortScan(BackgroundScan activity) {
		activity.finishAllCancelled();
	}

	private void finishAllCancelled() {

		// The result has to be set before finishAffinity, which finishes this activity and those
		// below it in the task that share its affinity.
		BackgroundScan.this.setResult(RESULT_CANCELED);
		finishAffinity();
	}
	/**
	 * The 1210 negative, 1220 and 1250 buttons read reportData through this, while the other paths
	 * read the field directly.
	 */
	public static String getReportData(BackgroundScan activity){
		return activity.reportData;
	}
}
