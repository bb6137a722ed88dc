package com.quarira.transkey;

import android.content.Context;
import android.content.res.Configuration;

/** Screen size as the keypads lay themselves out. */
public class DisplayMetricsHelper {

    private Context context;

    /**
     * Must be called before isLargeScreen, which otherwise fails on the null context.
     */
    public void load(Context context) {
        this.context = context;
    }

    public boolean isLargeScreen() {
        int layout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and xlarge screens both count as large.
        return layout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
