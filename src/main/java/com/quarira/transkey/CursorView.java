package com.quarira.transkey;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The blinking cursor of TransKeyView's input field: a thin line, or the custom cursor image
 * set as its background (customCursor).
 */
public class CursorView extends View {

    /**
     * Half a second shown, then half a second hidden.
     */
    private static final long BLINK_MILLIS = 500;

    public boolean customCursor;
    private boolean visible = true;
    private final Paint paint = new Paint();
    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            visible = !visible;
            invalidate();
            // It reposts itself, so blinking goes on until the view is detached.
            postDelayed(this, BLINK_MILLIS);
        }
    };

    public CursorView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Blinking starts only once the view has a window to post to.
        postDelayed(blink, BLINK_MILLIS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed on detach, so the runnable stops reposting for a view that is off screen.
        removeCallbacks(blink);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (customCursor) {
            // A custom cursor is its background image, so it is faded through alpha instead of
            // drawn.
            setAlpha(visible ? 1.0f : 0.0f);
        } else if (visible) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }
}
