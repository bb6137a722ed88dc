/*
 * Marker interface over the AndroidX LifecycleObserver, so lifecycle observers can be held under
 * this one type.
 */
package com.priretec.onepass.common.lifecycle;

import androidx.lifecycle.LifecycleObserver;

public interface IOPLifeCycleObserver extends LifecycleObserver {}
