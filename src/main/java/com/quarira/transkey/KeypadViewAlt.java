package com.quarira.transkey;

import android.content.Context;

/** Keypad of layout type 1 (TransKeyUtils.getKeypadView). */
public class KeypadViewAlt extends KeypadView {

    public KeypadViewAlt(Context context, TransKeyViewData viewData, boolean reArrange, StringBuffer keyBuffer) {
        super(context, viewData, reArrange, keyBuffer);
    }

    @Override
    public void createKeyboardLayout() {
        // Passes layout type 1 to KeypadView; the constructor hands every argument on to
        // KeypadView unchanged.
        createKeyboardLayout(1);
    }
}
