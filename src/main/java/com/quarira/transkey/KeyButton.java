package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/**
 * One key of a keypad: its key code (an index into the keypad's key table, or a function key
 * below 0: -1 symbol toggle, -2 / -3 special keypad, -4 space, -5 done, -6 shift, -8 backspace,
 * -9 none, -10 cancel) and where it lies on the keypad. It is also the key event the keypads hand
 * to their IKeypadActionListener (once named TransKeyKeyEvent).
 */
public class KeyButton extends ImageView {

    public int keyCode;
    /** the key's column on its keypad row: 0 for the left edge, 10 for the right edge (category too) */
    public int column;
    public int category;
    public int leftX;
    public int rightX;
    public int centerX;
    public int centerY;

    /**
     * Only keyCode is set here; KeypadBase sets column and category when it adds the key.
     */
    public KeyButton(Context context, int keyCode) {
        super(context);
        this.keyCode = keyCode;
    }
}
