/*
 * Callback that receives the outcome of a PIN entry as a Bundle.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.pin;

import android.os.Bundle;

public interface INewPinResult {
	public void onResult(Bundle callBackData) ;
}
