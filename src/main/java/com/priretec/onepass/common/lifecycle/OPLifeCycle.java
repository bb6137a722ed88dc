/*
 * Wraps one lifecycle observer built around the caller's listener and attaches it to, or detaches
 * it from, ProcessLifecycleOwner, the app-wide lifecycle. The observer is made once in the
 * constructor, so addObserver and removeObserver always act on the same object. Call addObserver
 * before expecting stop callbacks, and removeObserver to end them.
 */
package com.priretec.onepass.common.lifecycle;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.priretec.onepass.common.error.OPResultCode;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;

public class OPLifeCycle {
    private static final String TAG = OPLifeCycle.class.getSimpleName();
    /**
     * Kept in a field so that removal targets the exact object that was added.
     */
    private IOPLifeCycleObserver observer = null;

    public OPLifeCycle(IOPLifeCycleListener listener){
        observer = new OPLifeCycleObsever(listener);
    }

    public void addObserver(){
        OnePassLogger.d(TAG, OPLifeCycle.class.getSimpleName(), OPUIDesign.xorDecode(""));
        OnePassLogger.d(TAG, OPLifeCycle.class.getSimpleName(), OPResultCode.decryptString(""));
        ProcessLifecycleOwner.get().getLifecycle().addObserver(observer);
        OnePassLogger.d(TAG, OPLifeCycle.class.getSimpleName(), OPUIDesign.xorDecode(""));
    }

    public void removeObserver(){
        OnePassLogger.d(TAG, OPResultCode.decryptString(""), OPUIDesign.xorDecode(""));
        OnePassLogger.d(TAG, OPResultCode.decryptString(""), OPUIDesign.xorDecode(""));
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(observer);
        OnePassLogger.d(TAG, OPResultCode.decryptString(""), OPUIDesign.xorDecode(""));
    }
}
