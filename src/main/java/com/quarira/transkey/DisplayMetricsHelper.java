package com.quarira.transkey;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/** Screen size and density as the keypads lay themselves out. */
public class DisplayMetricsHelper {

    private Context context;
    private DisplayMetrics metrics;
    private boolean portrait;
    /** the screen diagonal in inches */
    public double screenSize;
    /** pixels the screen height leaves over a whole number of dp */
    public int extraPixels;

    public void init(Context context) {
        this.context = context;
    }

    public void load(Context context) {
        init(context);
        load();
    }

    public void update() {
        load();
    }

    public void load() {
        metrics = context.getResources().getDisplayMetrics();
        portrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        double widthInches = metrics.widthPixels / (double) metrics.xdpi;
        double heightInches = metrics.heightPixels / (double) metrics.ydpi;
        screenSize = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        extraPixels = (int) (metrics.heightPixels % metrics.density);
    }

    public boolean isLargeScreen() {
        int layout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return layout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isPortrait() {
        return portrait;
    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        return metrics.heightPixels;
    }

    public float getDensity() {
        return metrics.density;
    }

    public float getScaledDensity() {
        return metrics.scaledDensity;
    }

    public int getRawDensity() {
        return metrics.densityDpi;
    }

    public float getDpScale() {
        return metrics.densityDpi / 160.0f;
    }
}
