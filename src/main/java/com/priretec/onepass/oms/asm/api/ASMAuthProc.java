/*
 * Declares an Android Handler subclass that adds nothing to Handler's own behaviour.
 */
package com.priretec.onepass.oms.asm.api;

import android.os.Handler;

public class ASMAuthProc extends Handler {

}
