/*
 * Ties screen-capture blocking to this activity's visibility. On resume it asks the shared
 * AntiCaptureManager to block capture, and on pause it asks it to allow capture again. It can also
 * send the user to a system screen to grant overlay permission, and it asks again whenever that
 * screen returns without success.
 */
package com.dalleria.wellavik_anticapture.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.dalleria.wellavik_anticapture.constants.AntiCaptureResultCode;
import com.dalleria.wellavik_anticapture.constants.SecurityPrefs;

public class AntiCaptureActivity extends Activity {
    private static final int OVERLAY_PERMISSION_REQUEST_CODE = 0;

    public void requestOverlayPermission() {
        if (!Settings.canDrawOverlays(this)) {
            // This is launched only while overlay drawing is not yet granted. Request code 0 is
            // what onActivityResult matches to ask again. The URI is a decoded prefix followed by
            // this app's package name.
            this.startActivityForResult(new Intent(SecurityPrefs.decodeString(""), Uri.parse(new StringBuilder().insert(0, AntiCaptureResultCode.decodeString("")).append(this.getPackageName()).toString())), OVERLAY_PERMISSION_REQUEST_CODE);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ask again until the overlay permission request comes back with RESULT_OK.
        if (requestCode == OVERLAY_PERMISSION_REQUEST_CODE && resultCode != -1) {
            this.requestOverlayPermission();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void onPause() {
        super.onPause();
        // Leaving the foreground stops display monitoring and hides the overlay. It clears the
        // secure flag only if antiCaptureStop has set restorePending.
        AntiCaptureManager.getInstance(this.getApplicationContext()).allowScreenCapture(this, true);
    }

    protected void onResume() {
        super.onResume();
        // Coming to the foreground runs every check again, so blocking reflects the device's
        // current state.
        AntiCaptureManager.getInstance(this.getApplicationContext()).allowScreenCapture(this, false);
    }
}
