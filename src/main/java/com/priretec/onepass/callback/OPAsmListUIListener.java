/*
 * Serializable listener that shows a list of items, then reports back through a callback.
 */
package com.priretec.onepass.callback;

import android.os.Bundle;

import java.io.Serializable;

public interface OPAsmListUIListener extends Serializable {
  void onUIHelper(String[] items, Bundle data, OPAsmListUICallback callback);
}
