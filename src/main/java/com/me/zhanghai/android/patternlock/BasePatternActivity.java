/*
 * Base screen for pattern entry. onCreate sets the layout and binds its views by resource lookups,
 * and subclasses drive the screen through updateStage. Each stage sets the message or error text,
 * enables or disables input, and clears the pattern or shows it and schedules the reset task F. F
 * restores the default message text h in color l and hides the error view. Subclasses are expected
 * to set h, l, D and A before the stages that read them.
 */
package com.me.zhanghai.android.patternlock;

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
import com.quarira.transkey.util.StringDecoder;

public class BasePatternActivity extends Activity {
    /**
     * Posted on the pattern view, so it runs on the UI thread E ms after being scheduled.
     */
    private final Runnable F = new Runnable() {
        public void run() {
            BasePatternActivity.this.C.clearPattern();
            BasePatternActivity.this.I.setText(BasePatternActivity.this.h);
            BasePatternActivity.this.I.setTextColor(BasePatternActivity.this.l);

            BasePatternActivity.this.a_5.setVisibility(4);
        }
    };
    /**
     * Static and public, so changing it alters the reset delay for every instance.
     */
    public static int E = 700;

    protected TextView I;
    protected TextView a_5;
    public TransKeyPatternView C;
    protected LinearLayout f;
    protected Button j;
    public ImageView M;
    /**
     * Holds a resource id found by getIdentifier, not a view.
     */
    public int b;
    private h_2 m;
    public int l;
    public int A;
    public String D;
    public String h;
    public int e;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context = getApplicationContext();
        final Resources appResource = getResources();
        final String packageName  = getPackageName();

        // Has to run before setContentView; Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(context.getResources().getIdentifier(
                StringDecoder.decode(""),
                d_2.d(""), context.getPackageName()));

        // getIdentifier returns 0 when no resource matches, findViewById(0) yields null, and the
        // first use such as I.setText then throws.
        I = (TextView)findViewById(appResource.getIdentifier(
                StringDecoder.decode(""),
                d_2.d(""), packageName));

        a_5 = (TextView)findViewById(appResource.getIdentifier(
                StringDecoder.decode(""),
                d_2.d(""), packageName));

        C = findViewById(appResource.getIdentifier(
                StringDecoder.decode(""),
                d_2.d(""), packageName));


        f = (LinearLayout) findViewById(appResource.getIdentifier(
                StringDecoder.decode(""),
                d_2.d(""), packageName));

        j = (Button) findViewById(appResource.getIdentifier(
                StringDecoder.decode(""),
                d_2.d(""), packageName));

        M = (ImageView) findViewById(appResource.getIdentifier(
                StringDecoder.decode(""),
                d_2.d(""), packageName));


        b = appResource.getIdentifier(
                StringDecoder.decode(""),
                d_2.d(""), packageName);

        I.setText(StringDecoder.decode(""));
        a_5.setVisibility(View.INVISIBLE);
    }

    protected void postClearPatternRunnable() {
        // Removing first keeps at most one reset pending and restarts the delay. With E = 700 and
        // calls at 0 and 300 ms, the pattern clears at 1000 ms.
        removeClearPatternRunnable();
        C.postDelayed(F, (long)E);
    }

    protected void removeClearPatternRunnable() {
        C.removeCallbacks(F);
    }

    protected void updateStage(h_2 stage) {
        h_2 previousStage = this.m;
        this.m = stage;
        if(this.m == h_2.h) {
            a_5.setText(D);
            a_5.setTextColor(A);
            a_5.setVisibility(View.VISIBLE);
        } else {
            I.setText(stage.a);
        }

        // Input is enabled or disabled according to the stage's c flag on every call, even when
        // the stage is unchanged.
        C.setInputEnabled(this.m.c);

        // Stages k and i clear the pattern at once. Stages h and g switch the display mode and
        // clear later through F. Other stages leave the drawn pattern as it is.
        switch(this.m) {
            case k:
            case i:
                C.clearPattern();
                break;
            case h:
            case g:
                C.setDisplayMode(j_2.a);
                postClearPatternRunnable();
                break;
        }

        // Report the stage text when the stage has changed.
        if (previousStage != this.m) {
            b_2.a(I, I.getText());
        }
    }
}
