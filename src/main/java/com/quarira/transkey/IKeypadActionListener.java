/*
 * Callback for keypad key presses and for drawing a key's popup.
 */
package com.quarira.transkey;

public interface IKeypadActionListener {
    void onKey(KeyButton key);

    void onDrawPopup(KeyButton key);
}
