/*
 * Serves as a base Activity for the processor screens. onCreate removes the title, styles the
 * status and navigation bars from the shared OPUIDesign settings, and resets isProcessing.
 * isAppIsInBackground scans the running processes to decide whether this package is in the
 * foreground. doFinish logs and then closes the activity. Most methods bracket their work with
 * entry and exit log lines.
 */
package com.priretec.onepass.fido.sw.asm.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;
import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.oms.asm.command.RegisterIn;

import java.util.Iterator;

public class ASMSuperProcessorActivity extends Activity {
    private static final String CLASS_NAME = "ASMSuperProcessorActivity";
    private static final int REQUEST_PERMISSIONS = 1;
    /**
     * Public so that subclasses and callers can mark an operation as running. It is cleared on
     * every onCreate.
     */
    public boolean isProcessing;
    private boolean mIsBackground = false;
    private int mPermissionRequestCode = 0;

    private boolean isAppIsInBackground(Context context) {
        String msg = DisplayPNGCharacteristicsDescriptor.xorDecode("");
        OnePassLogger.d("ASMSuperProcessorActivity", msg, RegisterIn.decryptString(""));
        // The app counts as in the background unless some foreground process lists this package.
        boolean isInBackground = true;
        Iterator<ActivityManager.RunningAppProcessInfo> it = ((ActivityManager) context.getSystemService(DisplayPNGCharacteristicsDescriptor.xorDecode(""))).getRunningAppProcesses().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ActivityManager.RunningAppProcessInfo processInfo = it.next();
            // 100 is ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND, so only
            // foreground processes are checked.
            if (processInfo.importance == 100) {
                int length = processInfo.pkgList.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        break;
                    } else if (processInfo.pkgList[i].equals(context.getPackageName())) {
                        isInBackground = false;
                        // This break leaves only the package scan. The outer loop keeps going, but
                        // the result cannot turn back to true.
                        break;
                    } else {
                        i++;
                    }
                }
            }
        }
        OnePassLogger.d("ASMSuperProcessorActivity", RegisterIn.decryptString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
        return isInBackground;
    }

    @Override // android.app.Activity
    public void startActivityForResult(Intent intent, int requestCode) {
        OnePassLogger.d("ASMSuperProcessorActivity", DisplayPNGCharacteristicsDescriptor.xorDecode(""), RegisterIn.decryptString(""));
        OnePassLogger.i("ASMSuperProcessorActivity", DisplayPNGCharacteristicsDescriptor.xorDecode(""), new StringBuilder().insert(0, RegisterIn.decryptString("")).append(requestCode).toString());
        OnePassLogger.d("ASMSuperProcessorActivity", DisplayPNGCharacteristicsDescriptor.xorDecode(""), RegisterIn.decryptString(""));
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setLightNavigationBar() {
        View decor = getWindow().getDecorView();
        getWindow();
        // On SDK 26 and lower nothing is set, even when a light navigation bar is requested.
        if (Build.VERSION.SDK_INT >= 27) {
            boolean lightStatusbar = OPUIDesign.getInstance().getLightStatusBar();
            if (lightStatusbar) {
                decor.setSystemUiVisibility(-2147475440);
            } else {
                decor.setSystemUiVisibility(-2147483632);
            }
        }
    }

    /**
     * The arguments are swapped into getIdentifier's (name, type, package) order. Android returns
     * 0 when no such resource exists in this app's package.
     */
    public int getResourceId(String type, String name) {
        return getResources().getIdentifier(name, type, getPackageName());
    }

    @SuppressLint({"ResourceAsColor"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String msg = RegisterIn.decryptString("");
        OnePassLogger.d("ASMSuperProcessorActivity", msg, DisplayPNGCharacteristicsDescriptor.xorDecode(""));
        this.isProcessing = false;
        // Window feature 1 is Window.FEATURE_NO_TITLE. It has to be requested before any content
        // view is set, which is why it comes right after super.onCreate.
        requestWindowFeature(1);
        OPUIDesign uiDesign = OPUIDesign.getInstance();
        uiDesign.changeStatusBarColor(this);
        // A positive value is taken as a colour resource id. -1 means look up a named colour
        // resource instead. Zero or any other negative value leaves the navigation bar colour as
        // it is.
        if (uiDesign.getNavigationBarColor() > 0) {
            getWindow().setNavigationBarColor(getResources().getColor(uiDesign.getNavigationBarColor()));
        } else if (uiDesign.getNavigationBarColor() == -1) {
            Window window = getWindow();
            Resources resources = getResources();
            int colorId = getResourceId(RegisterIn.decryptString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
            window.setNavigationBarColor(resources.getColor(colorId));
        }
        if (uiDesign.isLightNavigationBar()) {
            setLightNavigationBar();
        }
        OnePassLogger.i("ASMSuperProcessorActivity", RegisterIn.decryptString(""), new StringBuilder().insert(0, DisplayPNGCharacteristicsDescriptor.xorDecode("")).append(uiDesign.getLightStatusBar()).toString());
        // setSystemUiVisibility replaces the whole flag set rather than adding to it. Setting 8192
        // after setLightNavigationBar would drop the navigation flag, so the light navigation path
        // handles the status bar itself.
        if (uiDesign.getLightStatusBar() && !uiDesign.isLightNavigationBar()) {
            getWindow().getDecorView().setSystemUiVisibility(8192);
        }
        OnePassLogger.d("ASMSuperProcessorActivity", RegisterIn.decryptString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
    }

    /**
     * Has an empty body, and doFinish does not call it.
     */
    public void onFinish() {
    }

    /**
     * isDone is only written to the log. finish() runs whatever value is passed.
     */
    public void doFinish(boolean isDone) {
        String msg = RegisterIn.decryptString("");
        OnePassLogger.d("ASMSuperProcessorActivity", msg, DisplayPNGCharacteristicsDescriptor.xorDecode(""));
        OnePassLogger.i("ASMSuperProcessorActivity", RegisterIn.decryptString(""), new StringBuilder().insert(0, DisplayPNGCharacteristicsDescriptor.xorDecode("")).append(isDone).toString());
        finish();
        OnePassLogger.d("ASMSuperProcessorActivity", RegisterIn.decryptString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
    }
}
