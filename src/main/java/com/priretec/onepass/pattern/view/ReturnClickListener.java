/*
 * Dialog listener that finishes authentication on the owning PatternCustomView, whichever button
 * was pressed.
 */
package com.priretec.onepass.pattern.view;

import android.content.DialogInterface;

class ReturnClickListener implements DialogInterface.OnClickListener {
    final PatternCustomView view;

    ReturnClickListener(PatternCustomView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.view.finishAuth();
    }
}
