/*
 * Shows a warning overlay window above other apps and removes it again. showOverlay builds a
 * vertical layout whose contents and size depend on the mode, then adds it as a secure window.
 * hideOverlay removes that same layout through the static windowManager and overlayLayout fields,
 * so it only works after showOverlay has stored them. A second showOverlay call replaces
 * overlayLayout, leaving only the newest window removable here.
 */
package com.dalleria.wellavik_anticapture.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalleria.wellavik_anticapture.build.BuildInfo;
import com.dalleria.wellavik_anticapture.constants.AntiCaptureResultCode;
import com.dalleria.wellavik_anticapture.constants.SecurityPrefs;

public class ScreenCaptureOverlay {
    private final static String LOG_TAG = "";
    /**
     * Both fields are set by showOverlay and read by hideOverlay, so every caller shares one
     * overlay.
     */
    public static WindowManager windowManager;
    public static LinearLayout overlayLayout;
    public final static String MODE_TRANSPARENT = "TRANSPARENT";
    public final static String MODE_BLACK = "BLACK";
    public static View contentView;

    /**
     * Does nothing when no overlay is stored; if removeView throws, the exception is swallowed and
     * overlayLayout stays set.
     */
    public static void hideOverlay() {
        try {
            if (overlayLayout != null) {
                Log.d(LOG_TAG, AntiCaptureResultCode.decodeString( ""));
                windowManager.removeView(overlayLayout);
                overlayLayout = null;
            }
        } catch(java.lang.Exception e) {

        }
    }

    public static void showOverlay( Context ctx, Activity activity,String mode) {
        Log.d(LOG_TAG, AntiCaptureResultCode.decodeString( ""));

        overlayLayout = new LinearLayout(ctx);
        overlayLayout.setOrientation( LinearLayout.VERTICAL);
        overlayLayout.setGravity( Gravity.CENTER);

        LinearLayout contentLayout = new LinearLayout(ctx);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(contentLayoutParams);
        contentView = contentLayout;

        TextView text1 = new TextView(ctx);
        text1.setText(BuildInfo.ANTICAPTURE_TITLE != null && !BuildInfo.ANTICAPTURE_TITLE.equals("") ? BuildInfo.ANTICAPTURE_TITLE : "WellaVik AntiCapture");
        text1.setTextColor(Color.GREEN);
        text1.setGravity(Gravity.CENTER);
        text1.setTextSize( 30);

        TextView text2 = new TextView(ctx);
        text2.setText(BuildInfo.ANTICAPTURE_CONTENTS != null && !BuildInfo.ANTICAPTURE_CONTENTS.equals("") ? BuildInfo.ANTICAPTURE_CONTENTS : "Screen Capture is not alowed");
        text2.setTextColor(Color.RED);
        text2.setGravity(Gravity.CENTER);
        text2.setTextSize( 20);


        // -2 is the WRAP_CONTENT value, but both branches below always overwrite it.
        int layoutWitdh = -2;
        int layoutHeight = -2;
        int pixelFormat;
        // A null mode throws NullPointerException here.
        if(mode.equals( MODE_BLACK)) {
            overlayLayout.addView( text1);
            overlayLayout.addView( text2);
            layoutWitdh = WindowManager.LayoutParams.MATCH_PARENT;
            layoutHeight = WindowManager.LayoutParams.MATCH_PARENT;
            // RGBX_8888 has no alpha channel, so the full-screen window is drawn opaque.
            pixelFormat = PixelFormat.RGBX_8888;
        }else {
            // any other mode is shown as the transparent overlay
            overlayLayout.addView( contentView);
            // The window wraps contentView, an empty layout, so it covers as little as its content
            // needs.
            layoutWitdh = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutHeight = WindowManager.LayoutParams.WRAP_CONTENT;
            pixelFormat = PixelFormat.TRANSPARENT;
        }


        // Below API 26 (O) the system overlay type is used; from API 26 on, the application
        // overlay type.
        int windowType = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        // NOT_TOUCH_MODAL and NOT_FOCUSABLE let touches outside the window and key input reach
        // windows behind; FLAG_SECURE blocks the window's content from screenshots and non-secure
        // displays.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                layoutWitdh, layoutHeight,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_SECURE,
                pixelFormat);

        windowManager = (WindowManager)ctx.getSystemService(SecurityPrefs.decodeString( "" ));

        windowManager.addView( overlayLayout, params);
    }
}
