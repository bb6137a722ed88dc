/*
 * Single callback that an implementer uses to react when a timeout elapses.
 */
package com.priretec.onepass.pattern.view;

public interface PatternCallback {
	void onTimeout();
}
