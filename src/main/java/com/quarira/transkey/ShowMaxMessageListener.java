package com.quarira.transkey;

import android.content.DialogInterface;

/** OK of TransKeyView's maximum-length message: closes the dialog. */
public class ShowMaxMessageListener implements DialogInterface.OnClickListener {

    public ShowMaxMessageListener(TransKeyView owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // OK only closes the dialog. Nothing else in the keypad changes here, and the owner passed
        // in is not read.
        dialog.dismiss();
    }
}
