/*
 * Abstract base for pattern entry screens. onCreate inflates a layout found by resource name,
 * binds the views and hides the title view. updateStage maps a PatternErrorType to the screen's
 * text, input state and pattern display mode. Subclasses supply stealth mode, pattern validation,
 * cancellation and result submission through the four abstract methods. Wrong and custom-error
 * stages keep the pattern visible and post a delayed clear on the pattern view, while draw and
 * confirm clear it at once. onCreate must run before updateStage, scheduleClear or cancelClear,
 * since all of them use patternView.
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

import com.quarira.transkey.HttpStrings;
import com.quarira.transkey.pattern.TransKeyPatternView2;
import com.quarira.transkey.pbkdf.KeyStrings;

public abstract class BasePatternActivity2 extends Activity {
    protected TextView titleView;
    protected TextView messageView;
    public TransKeyPatternView2 patternView;
    protected LinearLayout container;
    protected Button confirmButton;
    public ImageView iconView;

    public Context appContext;

    public int statusId;
    public int headerId;
    public int titleId;

    public String titleText;
    public String messageText;
    public int textColor;

    /**
     * The amount of time (in ms) to wait before the clear runnable runs.
     */
    public static int clearDelayMs = 700;

    private PatternErrorType stage;

    protected abstract boolean isStealthMode();

    /**
     * Receives the drawn cells as a list, and the rule for accepting them lives entirely in the
     * subclass.
     */
    protected abstract boolean isPatternValid(java.util.List<PatternCell> pattern);

    protected abstract void cancelAndFinish();

    protected abstract void submitResult();

    /**
     * A single instance lets cancelClear remove exactly the post that scheduleClear made.
     */
    private final Runnable clearRunnable = new PatternClearRunnable2(this);

    /**
     * Cancelling first keeps at most one clear pending, so repeated errors within 700 ms restart
     * the wait instead of stacking clears.
     */
    protected void scheduleClear() {
        cancelClear();
        patternView.postDelayed(clearRunnable, clearDelayMs);
    }

    protected void cancelClear() {
        patternView.removeCallbacks(clearRunnable);
    }

    /**
     * A null stage throws NullPointerException at the first read of its fields, after it has
     * already been stored.
     */
    protected void updateStage(PatternErrorType newStage) {
        stage = newStage;

        // A custom error writes messageText into the title view in textColor and makes that view
        // visible, because onCreate leaves it invisible.
        if (stage == PatternErrorType.CUSTOM_ERROR) {
            // Show the custom message in the configured color
            titleView.setText(messageText);
            titleView.setTextColor(textColor);
            titleView.setVisibility(View.VISIBLE);
        } else {
            // Other stages write their message into the message view, and the title view keeps
            // whatever text and visibility it had.
            messageView.setText(newStage.message);
        }

        // Input state is applied for every stage, including stages the switch below does not
        // handle.
        patternView.setInputEnabled(stage.inputEnabled);

        // different states
        switch (stage) {
            // Both error stages fall through to the same handling: wrong display plus a restarted
            // delayed clear.
            case CUSTOM_ERROR:
            case WRONG_PATTERN:
                patternView.setDisplayMode(PatternDisplayMode.WRONG);
                // schedule clearing the pattern for unsuccessful unlock
                scheduleClear();
                break;
            case CONFIRM:
                // Start over with an empty pattern
                patternView.clearPattern();
                break;
            // Same immediate clear as CONFIRM; stages not listed keep the current display mode and
            // drawn pattern.
            case DRAW:
                patternView.clearPattern();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        appContext = getApplicationContext();
        // The layout identifier is resolved by name in the application's package, and
        // setContentView must precede the findViewById calls that search it.
        int resourceId = this.appContext.getResources().getIdentifier(KeyStrings.decode(""), HttpStrings.decode(""), this.appContext.getPackageName());
        setContentView(resourceId);

        Resources resources = getResources();
        String packageName = getPackageName();
        messageView = (TextView) findViewById(resources.getIdentifier(KeyStrings.decode(""), HttpStrings.decode(""), packageName));
        titleView = (TextView) findViewById(resources.getIdentifier(KeyStrings.decode(""), HttpStrings.decode(""), packageName));
        // The cast requires a TransKeyPatternView2 in the layout, otherwise ClassCastException is
        // thrown here.
        patternView = (TransKeyPatternView2) findViewById(resources.getIdentifier(KeyStrings.decode(""), HttpStrings.decode(""), packageName));
        container = (LinearLayout) findViewById(resources.getIdentifier(KeyStrings.decode(""), HttpStrings.decode(""), packageName));
        confirmButton = (Button) findViewById(resources.getIdentifier(KeyStrings.decode(""), HttpStrings.decode(""), packageName));
        iconView = (ImageView) findViewById(resources.getIdentifier(KeyStrings.decode(""), HttpStrings.decode(""), packageName));
        // Only the identifier is stored for the header; no view is bound to it.
        headerId = resources.getIdentifier(KeyStrings.decode(""), HttpStrings.decode(""), packageName);

        // The message view gets its first text, and the title view stays hidden until a custom
        // error reveals it.
        messageView.setText(KeyStrings.decode(""));

        // Configure UI
        titleView.setVisibility(View.INVISIBLE);
    }
}
