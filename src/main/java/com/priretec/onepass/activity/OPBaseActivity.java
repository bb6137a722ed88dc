/*
 * Base activity for the screens. onCreate removes the title bar, colours the status and navigation
 * bars from the OPUIDesign singleton, and resets isProcessing. The back key never uses the system
 * default. ServerConfig decides whether it does nothing, asks for confirmation, or finishes at
 * once. finishActivity calls the onBeforeFinish hook before finish(). Transition animations are
 * suppressed on pause and on every startActivityForResult.
 */
package com.priretec.onepass.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.priretec.onepass.common.OnePassAlertDialog;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;
import com.priretec.onepass.config.ServerConfig;
import com.priretec.onepass.config.SessionState;
import com.priretec.onepass.fido.uaf.protocol.AAIDList;
import com.priretec.onepass.fido.uaf.protocol.DisplayPNGCharacteristicsDescriptors;

public class OPBaseActivity extends Activity {
    private static final String CLASS_NAME = "";

    public boolean isProcessing;

    private void applySystemBarStyle()
    {
        OPUIDesign instance = OPUIDesign.getInstance();
        instance.changeStatusBarColor(this);

        int currentApiVersion = Build.VERSION.SDK_INT;

        // Navigation bar colour: a positive value is used as a colour resource id directly, -1
        // selects a colour looked up by name, and 0 or any other negative value keeps the window
        // default.
        if (instance.getNavigationBarColor() > 0) {
            getWindow().setNavigationBarColor(getResources().getColor(instance.getNavigationBarColor()));

        } else if (instance.getNavigationBarColor() == -1) {

            getWindow().setNavigationBarColor(this.getResources().getColor(this.getResourceId(DisplayPNGCharacteristicsDescriptors.decodeString(""), AAIDList.decodeString(""))));
        }

        if (instance.isLightNavigationBar() ) {
            if (currentApiVersion >= 27) {

                // The two masks differ only by the 0x2000 bit,
                // View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which is added when the design also wants
                // a light status bar.
                if (instance.getLightStatusBar()) {
                    getWindow().getDecorView().setSystemUiVisibility(0x80002010);
                } else {
                    getWindow().getDecorView().setSystemUiVisibility(0x80000010);
                }

            }
        }

        OnePassLogger.i("", DisplayPNGCharacteristicsDescriptors.decodeString(""),  new StringBuilder().insert(0, AAIDList.decodeString("")).append(instance.getLightStatusBar()).toString());
        // setSystemUiVisibility replaces the whole flag set, so this runs only when the light
        // navigation bar branch was not taken; otherwise it would overwrite that branch's flags.
        if (instance.getLightStatusBar() && !instance.isLightNavigationBar()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

    }

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        String CLASS_TAG = DisplayPNGCharacteristicsDescriptors.decodeString("");
        String methodName = AAIDList.decodeString("");
        OnePassLogger.d("", CLASS_TAG, methodName);
        // requestWindowFeature must be called before any content is added, so it comes right after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        applySystemBarStyle();

        isProcessing = false;

        OnePassLogger.d("", CLASS_TAG, methodName);
    }

    /**
     * Hook for subclasses that finishActivity calls just before finish(); empty here.
     */
    public void onBeforeFinish() {}

    /**
     * The parameter order is the reverse of getIdentifier's: resource type first, then name,
     * looked up in this app's package; 0 means not found.
     */
    public int getResourceId(String paramString1, String paramString2) {
        return getResources().getIdentifier(paramString2, paramString1, getPackageName());
    }

    /**
     * Every call runs onBeforeFinish and then finish(), whatever isForce holds.
     */
    public void finishActivity(boolean isForce) {
        String CLASS_TAG = DisplayPNGCharacteristicsDescriptors.decodeString("");
        String methodName = AAIDList.decodeString("");
        OnePassLogger.d("", CLASS_TAG, methodName);

        onBeforeFinish();
        finish();

        OnePassLogger.d("", CLASS_TAG, methodName);
    }

    /**
     * super.onBackPressed is never called. With the cert check disabled the key does nothing. With
     * it enabled and debug mode on, a confirm dialog appears. In every other case the activity
     * finishes at once.
     */
    public void onBackPressed() {
        String CLASS_TAG = DisplayPNGCharacteristicsDescriptors.decodeString("");
        String methodName = AAIDList.decodeString("");
        OnePassLogger.d("", CLASS_TAG, methodName);

        if (!ServerConfig.isCertCheckEnabled()) {

        }
        else if (ServerConfig.isDebugMode()) {
            AlertDialog.Builder builder = new OnePassAlertDialog(this);

            String msg = getString(RaonUtil.getResourceId(DisplayPNGCharacteristicsDescriptors.decodeString(""), AAIDList.decodeString(""), this));
            String title = SessionState.getDisplayName(this);
            // Not cancelable, so the dialog closes only through its two buttons: the negative
            // button just dismisses it, and the positive button finishes the activity.
            builder.setCancelable(false)
                    .setTitle(title)
                    .setMessage(msg)
                    .setNegativeButton(RaonUtil.getResourceId(DisplayPNGCharacteristicsDescriptors.decodeString(""), AAIDList.decodeString(""), this), new DismissClickListener(this))
                    .setPositiveButton(RaonUtil.getResourceId(DisplayPNGCharacteristicsDescriptors.decodeString(""), AAIDList.decodeString(""), this), new ConfirmExitClickListener(this));
            builder.show();

        } else {
            finishActivity(true);
        }

        OnePassLogger.d("", DisplayPNGCharacteristicsDescriptors.decodeString(""), AAIDList.decodeString(""));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Activity's two-argument startActivityForResult delegates to this three-argument form, so the
     * animation is suppressed for both.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }
}
