/*
 * Runs the device threat checks and decides how to guard an activity's screen. A single shared
 * instance keeps a context. For each check it writes the detected status into SecurityPrefs and
 * reports a result code to an ICallbackListener. allowScreenCapture(activity, false) runs all
 * checks and starts display monitoring. It then combines the stored statuses with the per-threat
 * block settings from SecurityPrefs to choose a transparent or black overlay.
 * allowScreenCapture(activity, true) stops monitoring and hides the overlay. The getters and
 * setters read and write those block settings.
 */
package com.dalleria.wellavik_anticapture.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dalleria.wellavik_anticapture.a.ScreenCaptureGuard;
import com.dalleria.wellavik_anticapture.constants.AntiCaptureResultCode;
import com.dalleria.wellavik_anticapture.constants.SecurityPrefs;
import com.dalleria.wellavik_anticapture.overlay.ScreenCaptureOverlay;

public class AntiCaptureManager {
    private static AntiCaptureManager instance;
    static final String logTag;
    Context context;
    /**
     * Set by antiCaptureStop and cleared when the next allow call removes the secure flag, so
     * pausing the activity alone does not clear the flag.
     */
    private boolean restorePending;

    static {
        logTag = "AntiCaptureManager";
    }

    public AntiCaptureManager(Context context) {
        super();
        this.restorePending = false;
        // The callers in this document pass the application context, so the shared instance does
        // not hold an activity.
        this.context = context;
    }

    private void applyCaptureFlag(Activity activity, boolean allow) {
        ScreenCaptureGuard.setSecureFlag(activity, allow);
    }

    /**
     * Returns the shared instance, creating it from the given context on first use; later calls
     * ignore their context argument.
     */
    public static AntiCaptureManager getInstance(Context context) {
        if (AntiCaptureManager.instance == null) {
            synchronized (AntiCaptureManager.class) {
                AntiCaptureManager.instance = new AntiCaptureManager(context);
            }
        }

        return AntiCaptureManager.instance;
    }

    /**
     * Starts the emulator check, whose result reaches the caller through EmulatorCallbackListener
     * after the status is stored. An exception while starting reports -15 with an empty message
     * and stores nothing.
     */
    public void CheckEmulatorDevice(ICallbackListener listener) {
        try {
            ScreenCaptureGuard.startSensorCheck(this.context, new EmulatorCallbackListener(this, listener));
        }
        catch(Exception e) {
            listener.onCompleted(-15, "");
        }
    }

    /**
     * Reports -40 when a secondary display is connected, -45 when none is, and -15 with the
     * exception message on failure. The stored mirroring status is true only for -40, and it is
     * written before the listener runs.
     */
    public void CheckMirroringConnection(ICallbackListener listener) {
        String message = "";
        boolean connected = false;
        int resultCode;
        try {
            if(ScreenCaptureGuard.isSecondaryDisplayConnected(this.context)) {
                connected = true;
                resultCode = -40;
            }
            else {
                resultCode = -45;
            }
        }
        catch(Exception e) {
            message = e.getMessage().toString();
            connected = false;
            resultCode = -15;
        }

        SecurityPrefs.setMirroringStatus(this.context, connected);
        listener.onCompleted(resultCode, message);
    }

    /**
     * Same pattern for a presentation display: -50 stores true, -55 stores false, and an exception
     * gives -15 with false stored, always before the listener is called.
     */
    public void CheckRemoteControlConnection(ICallbackListener listener) {
        String message = "";
        boolean connected = false;
        int resultCode;
        try {
            if(ScreenCaptureGuard.hasPresentationDisplay(this.context)) {
                connected = true;
                resultCode = -50;
            }
            else {
                resultCode = -55;
            }
        }
        catch(Exception e) {
            message = e.getMessage().toString();
            connected = false;
            resultCode = -15;
        }

        SecurityPrefs.setRemoteControlStatus(this.context, connected);
        listener.onCompleted(resultCode, message);
    }

    /**
     * Same pattern for root files: -20 stores rooted as true, -25 stores false, and an exception
     * gives -15 with false stored before the listener runs.
     */
    public void CheckRootingDevice(ICallbackListener listener) {
        String message = "";
        boolean rooted = false;
        int resultCode;
        try {
            if(ScreenCaptureGuard.hasRootFiles()) {
                rooted = true;
                resultCode = -20;
            }
            else {
                resultCode = -25;
            }
        }
        catch(Exception e) {
            message = e.getMessage().toString();
            rooted = false;
            resultCode = -15;
        }

        SecurityPrefs.setRootingStatus(this.context, rooted);
        listener.onCompleted(resultCode, message);
    }

    /**
     * Turns display monitoring in ScreenCaptureGuard on or off as enable says.
     * RemoteControlMonitorListener stores each -50 or -55 result before passing it on, and an
     * exception reports -15.
     */
    public void MonitoringRemoteControl(boolean enable, ICallbackListener listener) {
        boolean monitor = true;
        try {
            if(!enable) {
                monitor = false;
            }

            ScreenCaptureGuard.monitorDisplays(this.context, monitor, new RemoteControlMonitorListener(this, listener));
        }
        catch(Exception e) {
            listener.onCompleted(-15, "");
        }
    }

    /**
     * Example with allow false, basic block off, a rooted device and rooting block on: overlayMode
     * ends as BLACK and blocked is true, so the overlay is shown but the secure flag is not set.
     * With basic block on and no blocked threat, the mode is TRANSPARENT and the secure flag is
     * applied.
     */
    public void allowScreenCapture(Activity activity, boolean allow) {
        String overlayMode = "";
        boolean blocked = false;
        if(!allow) {
            // The rooting, mirroring and remote control checks store their status before
            // returning, so the reads below see fresh values. The emulator read sees whatever
            // EmulatorCallbackListener last stored, and EmulatorActivityListener also shows a
            // black overlay itself on -30.
            this.CheckRootingDevice(new RootingCallbackListener(this));
            this.CheckEmulatorDevice(new EmulatorActivityListener(this, activity));
            this.CheckMirroringConnection(new MirroringCheckListener(this));
            this.CheckRemoteControlConnection(new RemoteControlCheckListener(this));
            // !allow is always true in this branch, so monitoring is turned on.
            this.MonitoringRemoteControl(!allow, new ActivityRestoreListener(this, activity));
            // The basic block uses a transparent overlay; any detected threat that is blocked switches it to black.
            if(SecurityPrefs.isBasicBlocked(this.context)) {
                blocked = true;
                overlayMode = "TRANSPARENT";
                this.applyCaptureFlag(activity, allow);
                Log.d(AntiCaptureManager.logTag, new StringBuilder().insert(0, AntiCaptureResultCode.decodeString("")).append(true).append(AntiCaptureResultCode.decodeString("")).append("TRANSPARENT").toString());
            }

            // Each threat switches the mode to BLACK only when it was detected and its block
            // setting is on. Later matches write the same value, so the order of these four checks
            // does not change the result.
            if((SecurityPrefs.getRootingStatus(this.context)) && (SecurityPrefs.isRootingBlocked(this.context))) {
                overlayMode = "BLACK";
                blocked = true;
                Log.d(AntiCaptureManager.logTag, new StringBuilder().insert(0, AntiCaptureResultCode.decodeString("")).append(true).append(AntiCaptureResultCode.decodeString("")).append("BLACK").toString());
            }

            if((SecurityPrefs.getEmulatorStatus(this.context)) && (SecurityPrefs.isEmulatorBlocked(this.context))) {
                overlayMode = "BLACK";
                blocked = true;
                Log.d(AntiCaptureManager.logTag, new StringBuilder().insert(0, AntiCaptureResultCode.decodeString("")).append(true).append(AntiCaptureResultCode.decodeString("")).append("BLACK").toString());
            }

            if((SecurityPrefs.getMirroringStatus(this.context)) && (SecurityPrefs.isMirroringBlocked(this.context))) {
                overlayMode = "BLACK";
                blocked = true;
                Log.d(AntiCaptureManager.logTag, new StringBuilder().insert(0, AntiCaptureResultCode.decodeString("")).append(true).append(AntiCaptureResultCode.decodeString("")).append("BLACK").toString());
            }

            if((SecurityPrefs.getRemoteControlStatus(this.context)) && (SecurityPrefs.isRemoteControlBlocked(this.context))) {
                overlayMode = "BLACK";
                blocked = true;
                Log.d(AntiCaptureManager.logTag, new StringBuilder().insert(0, AntiCaptureResultCode.decodeString("")).append(true).append(AntiCaptureResultCode.decodeString("")).append("BLACK").toString());
            }

            // Any old overlay is hidden before a new one is shown. Without overlay permission
            // nothing is shown, and only the secure flag remains, if the basic block set it.
            if(blocked) {
                ScreenCaptureOverlay.hideOverlay();
                if(ScreenCaptureGuard.canDrawOverlay(this.context)) {
                    ScreenCaptureOverlay.showOverlay(this.context, activity, overlayMode);
                }
            }
        }
        else {
            // !allow is false in this branch, so monitoring is turned off.
            this.MonitoringRemoteControl(!allow, new ScreenRestoreListener(this));
            if(this.restorePending) {
                this.applyCaptureFlag(activity, allow);
                this.restorePending = false;
            }

            ScreenCaptureOverlay.hideOverlay();
        }
    }

    public void antiCaptureStart(Activity activity) {
        // Same as resuming an AntiCaptureActivity: runs all checks and applies blocking.
        this.allowScreenCapture(activity, false);
    }

    public void antiCaptureStop(Activity activity) {
        // Setting the flag first makes the allow call also clear the secure flag.
        this.restorePending = true;
        this.allowScreenCapture(activity, true);
    }

    public boolean getBlockBasic() {
        return SecurityPrefs.isBasicBlocked(this.context);
    }

    public boolean getBlockEmulatorDevice() {
        return SecurityPrefs.isEmulatorBlocked(this.context);
    }

    public boolean getBlockMirroring() {
        return SecurityPrefs.isMirroringBlocked(this.context);
    }

    public boolean getBlockRemoteControl() {
        return SecurityPrefs.isRemoteControlBlocked(this.context);
    }

    public boolean getBlockRootingDevice() {
        return SecurityPrefs.isRootingBlocked(this.context);
    }

    public void setBlockBasic(boolean block) {
        // Writes only when the stored value differs. Stored true with block false gives !true ==
        // false, which is true, so false is written; stored true with block true gives false, and
        // nothing is written.
        if(!SecurityPrefs.isBasicBlocked(this.context) == block) {
            SecurityPrefs.setBasicBlock(this.context, block);
        }
    }

    public void setBlockEmulatorDevice(boolean block) {
        if(!SecurityPrefs.isEmulatorBlocked(this.context) == block) {
            SecurityPrefs.setEmulatorBlock(this.context, block);
        }
    }

    public void setBlockMirroringConnection(boolean block) {
        if(!SecurityPrefs.isMirroringBlocked(this.context) == block) {
            SecurityPrefs.setMirroringBlock(this.context, block);
        }
    }

    public void setBlockRemoteControlConnection(boolean block) {
        if(!SecurityPrefs.isRemoteControlBlocked(this.context) == block) {
            SecurityPrefs.setRemoteControlBlock(this.context, block);
        }
    }

    public void setBlockRootingDevice(boolean block) {
        if(!SecurityPrefs.isRootingBlocked(this.context) == block) {
            SecurityPrefs.setRootingBlock(this.context, block);
        }
    }
}
