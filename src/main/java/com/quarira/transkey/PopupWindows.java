/*
 * Wraps an Android PopupWindow for subclasses. A caller sets content by view or layout id and
 * optionally a background; showWindow then checks content exists, runs the prepareWindow hook, and
 * applies background, size and touch settings before attaching the content. Showing the window on
 * screen is left to subclasses through the protected popupWindow field.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.quarira.transkey.crypto.TransKeyProvider;
import com.quarira.transkey.util.TransKeyHttpConnection;

public class PopupWindows {
    protected Context context;
    protected PopupWindow popupWindow;
    protected WindowManager windowManager;
    protected View contentView;
    protected Drawable background = null;

    /**
     * Constructor.
     *
     * @param context Context
     */
    public PopupWindows(Context context) {
        this.context = context;

        // The PopupWindow is created once here and reused for the object's whole life.
        popupWindow = new PopupWindow(context);
 
        windowManager = (WindowManager) context
                .getSystemService(TransKeyHttpConnection.xorDecode(""));

    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Empty hook that subclasses override; showWindow calls it before applying its own settings,
     * so those settings win.
     */
    protected void prepareWindow() {
    }

    protected void onWindowReady() {
    }

    /**
     * Configures rather than displays; a dx of zero or less means the width wraps the content.
     */
    protected void showWindow(int dx) {
        if (contentView == null) {
            throw new IllegalStateException(
                    TransKeyProvider.decodeString(""));
        }
        prepareWindow();;
        // Without a stored background an empty BitmapDrawable is applied, so the window always has
        // some background set.
        if (background == null) {
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            popupWindow.setBackgroundDrawable(background);
        }
        if(dx>0){
            popupWindow.setWidth(dx);
        }else{
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);            
        }
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        // Not focusable and not dismissed by outside touches, so key input stays with the keypad
        // beneath.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setContentView(contentView);

    }

    /**
     * Only stored; it takes effect on the next showWindow call.
     */
    public void setBackgroundDrawable(Drawable background) {
        this.background = background;
    }

    public void setContentView(int id) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(TransKeyHttpConnection.xorDecode(""));
        // Inflated with no parent, so layout parameters in the root of the layout file are not
        // applied.
        setContentView(inflater.inflate(id, null));

    }

    public void setContentView(View root) {
        contentView = root;
        popupWindow.setContentView(contentView);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

}
