/*
 * Abstract unit of background work pairing a doWork step with an updateGUI step.
 */
package com.quarira.transkey.cmvp;

public abstract class BackWork_Type implements WorkCallback {
	abstract  public void doWork();
	abstract  public void updateGUI();
}
