package com.quarira.transkey;

import android.content.Context;

/** Keypad of layout type 2 (TransKeyUtils.getKeypadView). */
public class KeypadViewCompact extends KeypadView {

    public KeypadViewCompact(Context context, TransKeyViewData viewData, boolean reArrange, StringBuffer keyBuffer) {
        super(context, viewData, reArrange, keyBuffer);
    }

    @Override
    public void createKeyboardLayout() {
        // Passes layout type 2 to KeypadView; the constructor hands every argument on to
        // KeypadView unchanged.
        createKeyboardLayout(2);
    }
}
