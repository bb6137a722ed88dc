package com.quarira.transkey;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/** Frees a keypad view tree (drawables and listeners) when the keypad goes away. */
public class RecycleUtils {

    /**
     * Depth first: each child is cleared before its parent drops it. A null root, or a null child,
     * ends that branch quietly.
     */
    public static void recursiveRecycle(View root) {
        if (root == null) {
            return;
        }
        Drawable background = root.getBackground();
        if (background != null) {
            // Unhooking the callback keeps the drawable from holding a reference back to this
            // view.
            background.setCallback(null);
        }
        root.setBackground(null);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                recursiveRecycle(group.getChildAt(i));
            }
            // AdapterView throws UnsupportedOperationException from removeAllViews, so its
            // children stay attached after being cleared.
            if (!(root instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
        if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        }
    }
}
