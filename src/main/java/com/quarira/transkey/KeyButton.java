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
    /** index of the key on its keypad (keyTag and keyId name the same index) */
    public int keyTag;
    public int keyId;
    public int row;
    public int column;
    /** the column again: 0 for the left edge, 10 for the right edge */
    public int category;
    public int leftX;
    public int rightX;
    public int centerX;
    public int centerY;
    public int keyLeft;
    public int keyTop;
    public int keyRight;
    public int keyBottom;
    public int areaLeft;
    public int areaTop;
    public int areaRight;
    public int areaBottom;
    public String imageName;

    public KeyButton(Context context, int keyCode) {
        super(context);
        this.keyCode = keyCode;
    }

    /** Places the key: index, top-left corner, size, row and column, and its image name. */
    public void setKeyInfo(int tag, int left, int top, int width, int height, int row, int col, String image) {
        keyTag = keyId = tag;
        this.row = row;
        column = category = col;
        keyLeft = areaLeft = leftX = left;
        keyTop = areaTop = top;
        keyRight = areaRight = rightX = left + width;
        keyBottom = areaBottom = top + height;
        centerX = left + width / 2;
        centerY = top + height / 2;
        imageName = image;
    }
}
