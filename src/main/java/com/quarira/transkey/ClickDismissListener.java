package com.quarira.transkey;

import android.content.DialogInterface;

/** OK of TransKeyView's maximum-length message: closes the dialog. */
public class ClickDismissListener implements DialogInterface.OnClickListener {

    /**
     * The owner is not kept; the listener only closes the dialog it is attached to.
     */
    public ClickDismissListener(TransKeyView owner) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
