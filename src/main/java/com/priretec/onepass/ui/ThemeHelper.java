package com.priretec.onepass.ui;

import android.content.Context;

/**
 * Theme of the SDK's alert dialogs.
 */
public class ThemeHelper {

    /**
     * The context is not used; every dialog gets the device default light alert theme.
     */
    public static int getAlertTheme(Context context) {
        return android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
    }
}
