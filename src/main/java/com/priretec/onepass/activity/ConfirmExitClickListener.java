/*
 * Positive-button listener for the exit dialog built in OPBaseActivity.onBackPressed: it closes
 * the dialog and goes through finishActivity, so the onBeforeFinish hook runs before finishing.
 */
package com.priretec.onepass.activity;

import android.content.DialogInterface;

   class ConfirmExitClickListener implements DialogInterface.OnClickListener {
        final OPBaseActivity activity;

        ConfirmExitClickListener(OPBaseActivity fromBasePanel) {
            this.activity = fromBasePanel;
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            activity.finishActivity(true);
        }
    }
