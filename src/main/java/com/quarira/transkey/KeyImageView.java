package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** a typed character in TransKeyView's input field; once laid out it scrolls the input to its end. */
public class KeyImageView extends ImageView {

    private final TransKeyView owner;

    public KeyImageView(TransKeyView owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a layout that changes the bounds moves the input to its end.
        if (changed) {
            owner.setScroll();
        }
    }
}
