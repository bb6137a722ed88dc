/*
 * Callback that receives a result string and accompanying Bundle data.
 */
package com.priretec.onepass.callback;

import android.os.Bundle;

public interface OPAsmListUICallback {
  void onResult(String result, Bundle data);
}
