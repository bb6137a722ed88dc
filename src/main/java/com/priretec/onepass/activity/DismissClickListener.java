/*
 * Negative-button listener for the exit dialog built in OPBaseActivity.onBackPressed; it only
 * closes the dialog, so the user stays on the current screen.
 */
package com.priretec.onepass.activity;

import android.content.DialogInterface;

   class DismissClickListener implements DialogInterface.OnClickListener {
        final OPBaseActivity activity;

        DismissClickListener(OPBaseActivity fromBasePanel) {
            this.activity = fromBasePanel;
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
