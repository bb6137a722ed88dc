/*
 * A concrete keypad built on KeypadBase that mostly defers to it: it passes construction straight
 * through, builds the layout for the type stored in KeypadBase.layoutType, clears the shared input
 * text before each key is buffered, and resolves five resource ids by name from the app package.
 */
package com.quarira.transkey;

import android.content.Context;

import com.quarira.transkey.crypto.TransKeyProvider;
import com.quarira.transkey.util.LogUtil;

public class KeypadView extends KeypadBase {
    private static final String logTag = "";

    /**
     * All arguments go unchanged to KeypadBase; the only extra work is a log line.
     */
    public KeypadView(Context rContext, TransKeyViewData keypadC, boolean randomH, StringBuffer ss) {
        super(rContext, keypadC, randomH, ss);
        LogUtil.log(TAG, HexUtils.decode((Object) ""));
    }

    @Override
    public void createKeyboardLayout() {
        LogUtil.log(TAG, TransKeyProvider.decodeString(""));
        // Uses the static layoutType, so the layout follows whatever type was last set on
        // KeypadBase.
        super.createKeyboardLayout(KeypadBase.layoutType);
    }

    @Override
    protected void addKeyToBuffer(int row, StringBuffer iParam2,
                                  int keyCode, boolean isShiftKey, boolean b1, int keyAscii) {

        // inputText is static and shared by all keypads, so clearing it here affects every
        // instance before the base class adds the key.
        KeypadBase.inputText = "";
        super.addKeyToBuffer(row, iParam2, keyCode, isShiftKey, b1, keyAscii);
    }

    @Override
    protected void loadResourceIds() {
        // getIdentifier returns 0 when no resource matches, so any missing name leaves its field
        // at 0 rather than failing here.
        firstResId = resources.getIdentifier(HexUtils.decode((Object) ""),
                TransKeyProvider.decodeString(""), packageName);

        secondResId = resources.getIdentifier(HexUtils.decode((Object) ""),
                TransKeyProvider.decodeString(""), packageName);

        thirdResId = resources.getIdentifier(HexUtils.decode((Object) ""),
                TransKeyProvider.decodeString(""), packageName);

        fourthResId = resources.getIdentifier(HexUtils.decode((Object) ""),
                TransKeyProvider.decodeString(""), packageName);

        fifthResId = resources.getIdentifier(HexUtils.decode((Object) ""),
                TransKeyProvider.decodeString(""), packageName);
    }

}
