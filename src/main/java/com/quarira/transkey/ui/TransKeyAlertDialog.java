package com.quarira.transkey.ui;

import android.app.AlertDialog;
import android.content.Context;

/** The keypad's message dialogs (maximum / minimum length, disabled keys). */
public class TransKeyAlertDialog extends AlertDialog.Builder {

    public TransKeyAlertDialog(Context context) {
        super(context);
        // The back key and outside touches do not close the dialog; only a button does.
        setCancelable(false);
    }
}
