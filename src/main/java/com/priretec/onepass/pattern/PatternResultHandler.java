package com.priretec.onepass.pattern;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.pattern.core.LockManager;
import com.priretec.onepass.pattern.core.PatternSvrResultCode;

/**
 * Server results for PatternDlgHelper: the lock status checked before a pattern change, and the
 * deregistration of a server-kept pattern.
 */
class PatternResultHandler extends OPHandler {
    final PatternDlgHelper helper;

    PatternResultHandler(PatternDlgHelper helper) {
        this.helper = helper;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle b = msg.getData();

        switch (msg.what) {
            case LockManager.STATUS_LOCK: {
                String resultCode = b.getString("resultCode");
                // A null resultCode fails this check and takes the failure path.
                if (PatternSvrResultCode.SUCCESS.equals(resultCode)) {
                    helper.startAuthWithLockStatus(b);
                } else {
                    // A missing or non-numeric resultCode makes parseInt throw, so
                    // PATTERNHELPER_FAIL is kept.
                    int code = PatternDlgHelper.PATTERNHELPER_FAIL;
                    try {
                        code = Integer.parseInt(resultCode);
                    } catch (NumberFormatException e) {
                        // no code from the server: a plain failure
                    }
                    helper.patternResult(99, null, code, b);
                }
                break;
            }
            // A missing key reads as false from getBoolean, so it reports PATTERNHELPER_FAIL.
            case LockManager.STATUS_DEREG:
                // LockMessageHandler marks success under its own key
                helper.sendResult(b.getBoolean("") ? PatternDlgHelper.PATTERNHELPER_SUCCESS : PatternDlgHelper.PATTERNHELPER_FAIL);
                break;
            default:
                break;
        }
    }
}
