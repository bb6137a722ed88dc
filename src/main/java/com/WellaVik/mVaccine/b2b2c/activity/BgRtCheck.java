/*
 * Shows one non-cancelable alert picked by the intent's int extra errorCode, which defaults to 0.
 * Codes 93, 0, 1 and 2 use the shared title field and messages from extras, while 94 uses resource
 * strings only. Each button sets an activity result before finishing, and most also pass the same
 * code to ScanNotifier.finishWithResult and cancel notifications 12345 and 123456. Any other code
 * shows nothing and does not finish the activity.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import apps.MessageDecoder;
import app.apps.NotificationHelper;
import app.apps.ScanNotifier;
import h1.KeyTable;

public final class BgRtCheck extends Activity {

	public String title="";

    public void cancelNotifications()
    {
        // 12345 is also the id BackgroundScan cancels; this clears it together with 123456.
        NotificationHelper.cancelNotification(getApplicationContext(), 12345);
        NotificationHelper.cancelNotification(getApplicationContext(), 123456);
    }

    public int getResourceId(String pVariableName, String pResourcename)
    {
        // pVariableName is the resource type and pResourcename the name; 0 comes back when nothing
        // matches, and getString(0) then throws Resources.NotFoundException.
        int id = getResources().getIdentifier(pResourcename, pVariableName, getPackageName());
        return id;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result for request code 777 only finishes this activity; resultCode and data are
		// dropped.
		if (requestCode == 777) {
			finish();

		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must run before any content exists, as requestWindowFeature fails afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();


		// Shared title for codes 93, 0, 1 and 2; code 94 looks up its own.
		title = this.getString(getResourceId(MessageDecoder.decode(""), KeyTable.decode("")));
	    int errorCode=intent.getIntExtra(MessageDecoder.decode(""), 0);
        // All three messages are read up front, but each is shown by only one branch (codes 0, 1
        // and 2 in that order), and an absent extra is null.
        String alertMessage1 = intent.getStringExtra(KeyTable.decode(""));
        String alertMessage2 = intent.getStringExtra(MessageDecoder.decode(""));
        String alertMessage3 = intent.getStringExtra(KeyTable.decode(""));

		if(errorCode==93){
            String alertDetail = intent.getStringExtra(MessageDecoder.decode(""));
            // The message joins the detail extra, a KeyTable-decoded string and a resource string;
            // a missing detail extra appears as the text null.
            Dialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(alertDetail + KeyTable.decode("") + getString(getResourceId(MessageDecoder.decode(""), KeyTable.decode(""))))
                    .setCancelable(false)
                    .setPositiveButton(getString(getResourceId(MessageDecoder.decode(""), KeyTable.decode(""))),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    cancelNotifications();
                                    dialog.dismiss();
                                    // The result is set before finish() so it can reach the
                                    // caller; killProcess then ends the app's whole process, so
                                    // nothing after it runs and ScanNotifier is never called on
                                    // this path.
                                    setResult(1200);
                                    finish();
                                    moveTaskToBack(true);
                                    finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }).create();
            // Skips show() once the activity is finishing, when adding a window can fail.
            if(!isFinishing() && alertDialog != null)
                alertDialog.show();

        }
        else if(errorCode==0){
            Dialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(alertMessage1).setCancelable(false)
                    .setPositiveButton(getString(getResourceId(MessageDecoder.decode(""), KeyTable.decode(""))),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    cancelNotifications();
                                    dialog.dismiss();
                                    // Same steps as code 93 up to moveTaskToBack, but instead of
                                    // killing the process it passes 1200 to
                                    // ScanNotifier.finishWithResult.
                                    setResult(1200);
                                    finish();
                                    moveTaskToBack(true);
                                    ScanNotifier.finishWithResult(BgRtCheck.this,1200);
                                    finish();
                                }
                            }).create();
            if(!isFinishing() && alertDialog != null)
                alertDialog.show();

        }
        else if(errorCode==1){
            Dialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(alertMessage2).setCancelable(false)
                    .setPositiveButton(getString(getResourceId(MessageDecoder.decode(""), KeyTable.decode(""))),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    cancelNotifications();
                                    dialog.dismiss();
                                    BgRtCheck.this.setResult(1210);
                                    finish();
                                    moveTaskToBack(true);
                                    ScanNotifier.finishWithResult(BgRtCheck.this,1210);
                                    finish();

                                }
                            }).setNegativeButton(this.getString(getResourceId(MessageDecoder.decode(""), KeyTable.decode(""))),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Only sets 1210 and finishes: both notifications stay and
                                    // ScanNotifier is not told.
                                    dialog.dismiss();
                                    setResult(1210);
                                    finish();
                                }
                            }).create();
            if(!isFinishing() && alertDialog != null)
                alertDialog.show();

        }else if(errorCode==2){
            Dialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(alertMessage3).setCancelable(false)
                    .setPositiveButton(getString(getResourceId(MessageDecoder.decode(""), KeyTable.decode(""))),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // No notification is cancelled for code 2; both the activity
                                    // result and ScanNotifier get 1220.
                                    dialog.dismiss();
                                    setResult(1220);ScanNotifier.finishWithResult(BgRtCheck.this,1220);
                                    finish();

                                }
                            }).create();
            if(!isFinishing() && alertDialog != null)
                alertDialog.show();

        }else if(errorCode == 94){
            // Title and message both come from resources, not from the title field or extras.
            String details = getString(getResourceId(MessageDecoder.decode(""), KeyTable.decode("")));
            Dialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(getResourceId(MessageDecoder.decode(""), KeyTable.decode(""))))
                    .setMessage(details).setCancelable(false)
                    .setPositiveButton(this.getString(getResourceId(MessageDecoder.decode(""), KeyTable.decode(""))),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Result 1200, without ScanNotifier or cancelling
                                    // notifications.
                                    BgRtCheck.this.setResult(1200);
                                    BgRtCheck.this.finish();
                                }
                            }).create();
            if(!isFinishing() && alertDialog != null)
                alertDialog.show();


        }

	}
}
