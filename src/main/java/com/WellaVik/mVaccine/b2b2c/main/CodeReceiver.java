/*
 * Receives a broadcast and logs the integer result code it carries, read from an extra that
 * defaults to 0 when absent. The code is always logged first. Then each of four specific codes
 * (1000, 1010, 1100, 1300) logs its own fixed message, and any other value, including the default
 * 0, logs nothing more.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import p1.ReceiverStrings;
import p1.DisplayMode;

public final class CodeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getData();
        intent.getStringExtra(DisplayMode.decode(""));
        // A missing extra yields 0, which matches none of the four branches below.
        int codeResult = intent.getIntExtra(ReceiverStrings.decode(""), 0);
        Log.e(DisplayMode.decode(""), new StringBuilder().insert(0, ReceiverStrings.decode("")).append(codeResult).toString());
        // The nested inequality checks act as a switch on codeResult, each code reaching exactly
        // one branch.
        if (codeResult != 1000) {
            if (codeResult != 1010) {
                if (codeResult != 1100) {
                    if (codeResult == 1300) {
                        Log.e(DisplayMode.decode(""), ReceiverStrings.decode(""));
                    }
                } else {
                    Log.e(DisplayMode.decode(""), ReceiverStrings.decode(""));
                }
            } else {
                Log.e(DisplayMode.decode(""), ReceiverStrings.decode(""));
            }
        } else {
            Log.e(DisplayMode.decode(""), ReceiverStrings.decode(""));
        }
    }
}
