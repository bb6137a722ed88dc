/*
 * Lazily created singleton holding an enabled flag that starts as true. Its accessors are all
 * private, so only this class can reach the instance or the flag.
 */
package com.priretec.onepass.common.lifecycle;

import androidx.lifecycle.LifecycleObserver;

public class OPLifeCycleManager implements LifecycleObserver {

    private static OPLifeCycleManager instance;

    private final String tag = OPLifeCycleManager.class.getSimpleName();

    private boolean enabled = true;

    /**
     * Creation happens under the class lock, so threads that race here still share one instance.
     */
    private static OPLifeCycleManager getInstance(){
        synchronized (OPLifeCycleManager.class) {
            if(instance == null){
                instance = new OPLifeCycleManager();
            }
        }
        return instance;
    }

    /**
     * The next getInstance call builds a fresh instance, with enabled back at true.
     */
    private void clearInstance(){
        instance = null;
    }

    private void setEnabled(boolean active){
        enabled = active;
    }

    private boolean isEnabled(){
        return enabled;
    }
}
