/*
 * Forwards the ON_STOP event of the lifecycle it is attached to on to the stored listener as
 * onStopBackground(true). OPLifeCycle creates it and registers it with the process lifecycle. The
 * listener is fixed at construction, and a null listener turns the stop event into logging only.
 */
package com.priretec.onepass.common.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;

public class OPLifeCycleObsever implements IOPLifeCycleObserver {

    private static final String TAG = OPLifeCycleObsever.class.getSimpleName();
    private IOPLifeCycleListener listener;

    public OPLifeCycleObsever(IOPLifeCycleListener listener){
        OnePassLogger.d(TAG, OPLifeCycleObsever.class.getSimpleName(), OPByteUtils.xorDecode(""));
        this.listener = listener;
        OnePassLogger.d(TAG, OPLifeCycleObsever.class.getSimpleName(), OPByteUtils.xorDecode(""));
    }

    /**
     * The lifecycle finds and calls this method through the annotation, so it runs each time the
     * observed lifecycle reaches ON_STOP.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackground(){
        OnePassLogger.d(TAG, OPByteUtils.xorDecode(""), OPByteUtils.xorDecode(""));
        // The null check keeps a missing listener from throwing, and success is always reported as
        // true.
        if(listener != null){
            listener.onStopBackground(true);
        }
        OnePassLogger.d(TAG, OPByteUtils.xorDecode(""),  OPByteUtils.xorDecode(""));
    }
}
