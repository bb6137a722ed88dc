/*
 * A layout that shows a waiting indicator. Both constructors call init, which inflates the waiting
 * layout into this view and starts the animation drawn as an image's background. At runtime,
 * resources are found by name through RaonUtil, while the layout editor preview inflates
 * R.layout.op_waiting directly. findStyleableIds separately fetches an int[] field by reflection,
 * and start and stop drive the animation that init found.
 */
package com.priretec.onepass;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.StringDecoder;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.metadata.PatternAccuracyDescriptor;
import com.priretec.onepass.sdk.R;

import java.lang.reflect.Field;

public class OPWaiting extends LinearLayout {
    private static final String TAG = "";

    /**
     * Null until init finds the image view; it stays null in edit mode.
     */
    private AnimationDrawable animation;
    private View rootView;

    public OPWaiting(Context context) {
        super(context);
        animation = null;

        init(context, null);
    }

    public OPWaiting(Context context, AttributeSet attrs) {
        super(context, attrs);
        animation = null;

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        OnePassLogger.d("", PatternAccuracyDescriptor.decodeString(""), StringDecoder.decode(""));

        // The service name comes from a decoded string, and the result is cast to LayoutInflater.
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(PatternAccuracyDescriptor.decodeString(""));

        // In the editor preview, lookup by name is skipped and the compiled layout id is used
        // instead.
        if (isInEditMode()) {
            inflater.inflate(R.layout.op_waiting, this, true);
        } else {
            // Inflating with attachToRoot true makes the layout's views children of this
            // LinearLayout, so the returned rootView is this view itself.
            rootView = inflater.inflate(
                    RaonUtil.getResourceId(StringDecoder.decode(""),
                            PatternAccuracyDescriptor.decodeString(""), context), this, true);
            ImageView animImg = (ImageView) rootView
                    .findViewById(RaonUtil
                            .getResourceId(StringDecoder.decode(""),
                                    PatternAccuracyDescriptor.decodeString(""), context));

            // The image's background must be an AnimationDrawable, or the cast throws
            // ClassCastException.
            if (animImg != null)
                animation = (AnimationDrawable) animImg.getBackground();

            // The typeface is applied only for instances inflated from XML, which receive a
            // non-null AttributeSet.
            if (attrs != null) {
                TextView tv = (TextView) rootView
                        .findViewById(RaonUtil.getResourceId(StringDecoder.decode(""),
                                PatternAccuracyDescriptor.decodeString(""), context));

                if (tv != null)
                    RaonUtil.setTextViewTypeface(context, tv, true);
            }

            if (animation != null)
                animation.start();
        }

        OnePassLogger.d("", StringDecoder.decode(""), PatternAccuracyDescriptor.decodeString(""));
    }

    public static final int[] findStyleableIds(Context context, String name) {
        try {
            OnePassLogger.i("", StringDecoder.decode(""),
                    context.getPackageName() + PatternAccuracyDescriptor.decodeString(""));

            // Looks up a public int[] field with the given name in a class of the app package
            for (Field field : Class.forName(context.getPackageName() + StringDecoder.decode("")).getFields()) {
                if (field.getName().equals(name)) {
                    // get(null) reads a static field, and the first field whose name matches is
                    // the one returned.
                    int[] intArr = (int[]) field.get(null);

                    OnePassLogger.d("", PatternAccuracyDescriptor.decodeString(""), StringDecoder.decode(""));

                    return intArr;
                }
            }
        } catch (Throwable t) {
            OnePassLogger.e("", PatternAccuracyDescriptor.decodeString(""), StringDecoder.decode("") +
                    t.getMessage());
        }

        OnePassLogger.d("", PatternAccuracyDescriptor.decodeString(""), StringDecoder.decode(""));

        return null;
    }

    public void start() {
        animation.start();
    }

    public void stop() {
        animation.stop();
    }

}
