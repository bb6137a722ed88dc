package com.quarira.transkey;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Arrays;

/**
 * The keypad embedded in a layout with its own input field: TransKeyWebCtrl's keypad, plus the
 * edit field that shows one mask character a key, its clear button and a switch that stops
 * key input.
 */
public class TransKeyCtrl extends TransKeyWebCtrl {

    private EditText editText;
    private HorizontalScrollView scrollView;
    private LinearLayout inputLayout;
    private boolean touchEnabled = true;

    public TransKeyCtrl(Context context) {
        super(context);
    }

    /**
     * editText, scrollView, inputLayout and clearButton may each be null. showInput then skips
     * that part, and no clear listener is set.
     */
    public void init(Intent params, FrameLayout keypadContainer, EditText editText, HorizontalScrollView scrollView,
            LinearLayout inputLayout, ImageButton clearButton, RelativeLayout buttonsContainer) {
        this.editText = editText;
        this.scrollView = scrollView;
        this.inputLayout = inputLayout;
        init(params, keypadContainer, buttonsContainer);
        if (clearButton != null) {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClearAllData();
                }
            });
        }
        showInput();
    }

    /**
     * While false, key presses and their popups are dropped, and the input already held stays as
     * it is.
     */
    public void setOnTouchEnable(boolean enable) {
        touchEnabled = enable;
    }

    @Override
    public void onDrawPopup(KeyButton key) {
        if (touchEnabled) {
            super.onDrawPopup(key);
        }
    }

    @Override
    public void onKey(KeyButton key) {
        if (!touchEnabled) {
            return;
        }
        super.onKey(key);
        // The mask is rebuilt from getInputLength after every key, so deletions show as well as
        // additions.
        showInput();
    }

    @Override
    public void ClearAllData() {
        super.ClearAllData();
        showInput();
    }

    /** One mask character a key in the edit field, scrolled to its end. */
    private void showInput() {
        if (editText == null) {
            return;
        }
        // Length 0 gives empty text and hides the input layout. INVISIBLE still keeps its space in
        // the layout.
        char[] mask = new char[getInputLength()];
        Arrays.fill(mask, '*');
        editText.setText(new String(mask));
        if (inputLayout != null) {
            inputLayout.setVisibility(mask.length > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        if (scrollView != null) {
            // Scrolls right so the newest mask character stays in view.
            scrollView.fullScroll(View.FOCUS_RIGHT);
        }
    }
}
