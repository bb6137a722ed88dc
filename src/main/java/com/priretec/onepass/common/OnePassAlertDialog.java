/*
 * Builds AlertDialogs using the library's alert theme and also applies a theme resource, found by
 * name through RaonUtil, to the supplied context.
 */
package com.priretec.onepass.common;

import android.app.AlertDialog;
import android.content.Context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.metadata.MetadataStatement;
import com.priretec.onepass.fido.uaf.metadata.StatusReport;
import com.priretec.onepass.ui.ThemeHelper;

public class OnePassAlertDialog extends AlertDialog.Builder {
  private static final String TAG = "OnePassAlert";

  public OnePassAlertDialog(Context contextptr) {
    // The theme id from ThemeHelper is passed to AlertDialog.Builder, so dialogs made by create()
    // or show() use that alert theme.
    super(contextptr, ThemeHelper.getAlertTheme(contextptr));
    OnePassLogger.d(TAG, TAG, StatusReport.xorDecode(""));
    // Context.setTheme changes the caller's context object itself, so the theme stays in effect on
    // that context after the builder is gone.
    contextptr.setTheme(RaonUtil.getResourceId(MetadataStatement.decodeXor(""), StatusReport.xorDecode(""), contextptr));
    OnePassLogger.d(TAG, TAG, MetadataStatement.decodeXor(""));
  }
}
