/*
 * Base screen for pattern entry. onCreate inflates a layout found by resource name, binds the
 * title, message, pattern view, container, button and icon, and hides the message view.
 * updateStage then drives the screen from a PatternStage, setting the text, whether input is
 * accepted and the pattern's display mode. Wrong-pattern and custom-error stages leave the drawn
 * pattern visible and post a delayed clear on the pattern view, while draw and confirm clear it at
 * once. onCreate must run before updateStage or scheduleClear, because both use patternView.
 */
package com.quarira.transkey.pattern.zhanghai;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarira.transkey.pattern.TransKeyPatternView;
import com.quarira.transkey.util.Dlog;
import com.quarira.transkey.util.KeyboardProvider;

public class BasePatternActivity extends Activity {
    protected TextView titleView;
    protected TextView messageView;
    public TransKeyPatternView patternView;
    protected LinearLayout container;
    protected Button confirmButton;
    public ImageView iconView;

    public Context appContext;

    public int resourceId;
    public int headerId;
    public int titleId;

    public String messageText;
    public String hintText;

    public int textColor;

    /**
     * The amount of time (in ms) to wait before the clear runnable runs.
     */
    public static int clearDelayMs = 700;

    private PatternStage stage;

    /**
     * One runnable instance is reused so that removeCallbacks in cancelClear can find and drop a
     * pending post of it.
     */
    private final Runnable clearRunnable = new PatternClearRunnable(this);

    /**
     * Cancelling first keeps at most one clear pending, so a second error within the delay
     * restarts the wait instead of queuing another clear.
     */
    protected void scheduleClear() {
        cancelClear();
        patternView.postDelayed(clearRunnable, clearDelayMs);
    }

    protected void cancelClear() {
        patternView.removeCallbacks(clearRunnable);
    }

    /**
     * The stage is stored before any view changes; a null stage throws NullPointerException when
     * its message is read.
     */
    protected void updateStage(PatternStage newStage) {
        stage = newStage;

        if (stage == PatternStage.CUSTOM_ERROR) {
            // Show the custom message in the configured color
            messageView.setText(messageText);
            messageView.setTextColor(textColor);
            messageView.setVisibility(View.VISIBLE);
        } else {

            // Every other stage shows its own message in the title view, and the message view
            // keeps its previous text and visibility.
            titleView.setText(stage.message);
        }

        // Input acceptance comes from the stage itself, so it is set for every stage, including
        // those the switch below ignores.
        patternView.setInputEnabled(stage.inputEnabled);

        // different states
        switch (this.stage) {
            // Stages not named in this switch keep the current display mode and drawn pattern.
            case WRONG_PATTERN:
                patternView.setDisplayMode(DisplayMode.WRONG);
                // schedule clearing the pattern for unsuccessful pattern
                scheduleClear();

                break;
            // Uses the same wrong display as WRONG_PATTERN and also restarts the delayed clear.
            case CUSTOM_ERROR: // redraw pattern view to wrong style and display message
                patternView.setDisplayMode(DisplayMode.WRONG);
                scheduleClear();
                break;
            // Drawing starts from an empty grid, cleared immediately rather than after
            // clearDelayMs.
            case DRAW:
                patternView.clearPattern();
                break;
            case CONFIRM:
                // Start over with an empty pattern
                patternView.clearPattern();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        appContext = getApplicationContext();
        // The layout is looked up by name in the application's package, and setContentView must
        // come before the findViewById calls below, which search this layout.
        int layoutId = this.appContext.getResources().getIdentifier(KeyboardProvider.decode(""), Dlog.xorDecode(""), this.appContext.getPackageName());
        setContentView(layoutId);

        Resources resources = getResources();
        String packageName = getPackageName();
        titleView = (TextView) findViewById(resources.getIdentifier(KeyboardProvider.decode(""), Dlog.xorDecode(""), packageName));
        messageView = (TextView) findViewById(resources.getIdentifier(KeyboardProvider.decode(""), Dlog.xorDecode(""), packageName));
        // The cast requires the layout's view to be a TransKeyPatternView; any other type throws
        // ClassCastException here.
        patternView = (TransKeyPatternView) findViewById(resources.getIdentifier(KeyboardProvider.decode(""), Dlog.xorDecode(""), packageName));
        container = (LinearLayout) findViewById(resources.getIdentifier(KeyboardProvider.decode(""), Dlog.xorDecode(""), packageName));
        confirmButton = (Button) findViewById(resources.getIdentifier(KeyboardProvider.decode(""), Dlog.xorDecode(""), packageName));
        iconView = (ImageView) findViewById(resources.getIdentifier(KeyboardProvider.decode(""), Dlog.xorDecode(""), packageName));
        // Only the resource identifier is kept for the header; no view is looked up for it.
        headerId = resources.getIdentifier(KeyboardProvider.decode(""), Dlog.xorDecode(""), packageName);

        // The title gets its first text here, and the message view stays invisible until
        // updateStage shows it for a custom error.
        titleView.setText(KeyboardProvider.decode(""));
        // Configure UI
        messageView.setVisibility(View.INVISIBLE);
    }
}
