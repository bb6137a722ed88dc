/*
 * Callback the lifecycle observer invokes, passing true, when the process stops.
 */
package com.priretec.onepass.common.lifecycle;

public interface IOPLifeCycleListener{
    void onStopBackground(boolean success);
}
