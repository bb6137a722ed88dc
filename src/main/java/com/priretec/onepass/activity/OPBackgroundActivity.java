/*
 * Hosts one MainProcessor run in its own activity. onCreate picks a layout, registers a lifecycle
 * observer, creates the processor with a BackgroundActivityHandler and starts it with the launch
 * intent, then publishes itself through a static weak reference. Three paths end it: a message
 * reaching that handler, the onStopBackground lifecycle callback, or the static finishBackground.
 * lifeCycle and authProcessor are package-private so the handler can clean them up, and
 * activityRef is read by BackgroundFinishHandler.
 */
package com.priretec.onepass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.priretec.onepass.MainProcessor;
import com.priretec.onepass.common.CustomDataBuilder;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.lifecycle.IOPLifeCycleListener;
import com.priretec.onepass.common.lifecycle.OPLifeCycle;
import com.priretec.onepass.common.logger.OPLoggerManager;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.metadata.StatusReport;

import java.lang.ref.WeakReference;

public class OPBackgroundActivity extends OPBaseActivity implements IOPLifeCycleListener {
    private static final String CLASS_TAG = "";
    public static final String PACKAGE_TAG = "";


    MainProcessor authProcessor = null;
    private ResultReceiver resultReceiver = null;

    OPLifeCycle lifeCycle = null;
    private OPHandler handler = new BackgroundActivityHandler(this);


    /**
     * Held weakly so this static field does not keep a finished activity in memory; set at the end
     * of onCreate and cleared by BackgroundFinishHandler.
     */
    static WeakReference<OPBackgroundActivity> activityRef = null;

    /**
     * Needs no instance: it sends an empty message to a new BackgroundFinishHandler, and the
     * finishing happens when that message is handled.
     */
    public static void finishBackground() {
        OPHandler backgroundHandler = new BackgroundFinishHandler();
        backgroundHandler.sendEmptyMessage(0);
    }

    private void applySystemBarStyle() {
        OnePassLogger.d("", CustomDataBuilder.decodeString(""), StatusReport.decodeXor(""));

        int layoutId = RaonUtil.getResourceId(CustomDataBuilder.decodeString(""), StatusReport.decodeXor(""), this);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(CustomDataBuilder.decodeString(""))) {

            int customLayoutId = intent.getIntExtra(StatusReport.decodeXor(""), 0);
            // Together the two comparisons accept any nonzero value; 0 is getIntExtra's fallback,
            // so a missing int keeps the looked-up default.
            if (customLayoutId > 0 || customLayoutId < 0) {
                layoutId = customLayoutId;
            }
        }

        // Non-negative ids are shown directly, -2 switches to a second looked-up layout, and any
        // other negative value sets no content view. For example, an extra of -2 gives the second
        // layout, while -5 leaves the activity without content.
        if (layoutId >= 0) {
            setContentView(layoutId);

        } else if (layoutId == -2) {

            setContentView(RaonUtil.getResourceId(CustomDataBuilder.decodeString(""), StatusReport.decodeXor(""), this));
        }

        OnePassLogger.d("", CustomDataBuilder.decodeString(""), StatusReport.decodeXor(""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnePassLogger.d("", CustomDataBuilder.decodeString(""), StatusReport.decodeXor(""));

        applySystemBarStyle();
        // The observer is given this activity as its IOPLifeCycleListener. Each teardown path
        // calls removeObserver again.
        lifeCycle = new OPLifeCycle(this);
        lifeCycle.addObserver();

        authProcessor = new MainProcessor();
        // The handler is attached before start, so it is already in place when the processor
        // begins running.
        authProcessor.setHandler(handler);
        authProcessor.start(getIntent(), this);

        // This is published only after the processor has started; finishBackground called earlier
        // finds null or an older instance.
        activityRef = new WeakReference<OPBackgroundActivity>(this);
        OnePassLogger.d("", CustomDataBuilder.decodeString(""), StatusReport.decodeXor(""));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only while a processor is still held: stop lifecycle observation, and close the logger
        // manager's dialog if it reports one in progress.
        if (authProcessor != null) {

            OPLoggerManager instance = OPLoggerManager.getInstance(StatusReport.decodeXor(""));
            if (lifeCycle != null) {
                lifeCycle.removeObserver();
            }

            if (instance.isProcessing()) {
                instance.dismissDialog();
            }
        }
    }

    @Override
    public void onStopBackground(boolean isMove) {
        // The observer is removed first, then the processor is told through onLogSendFailed, and
        // only after that does the activity finish.
        OnePassLogger.i("", CustomDataBuilder.decodeString(""), StatusReport.decodeXor(""));

        if (lifeCycle != null) {
            lifeCycle.removeObserver();
        }
        if (authProcessor != null) {
            authProcessor.onLogSendFailed();
        }

        finish();
        OnePassLogger.i("", CustomDataBuilder.decodeString(""), StatusReport.decodeXor(""));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(0, 0);
    }


}
