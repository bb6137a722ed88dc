package com.quarira.transkey.cmvp;

/** Work run in the background (doWork) and its result shown on the main thread (updateGUI). */
public interface WorkCallback {
	/**
	 * Runs on a background thread, so it must not touch views.
	 */
	void doWork();

	void updateGUI();
}
