/*
 * Draws a circular progress indicator that can show either a fixed progress arc or a spinning bar
 * of fixed length, with centred text. Styled attributes are read once in the constructor, using an
 * index array that is found by reflection or rebuilt from resource names. onSizeChanged centres a
 * square inside the view, computes the bar and contour rectangles and copies the colour and width
 * fields into the paints. onDraw draws the fill, rim, contours, bar and text lines. While
 * spinning, onDraw advances the angle and schedules the next frame, so the animation keeps itself
 * going.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import h1.StringLookupPrimary;

import java.lang.reflect.Field;

import app.apps.XorDecoder2;

public final class ProgressWheel extends View {

    /**
     * These static indices start at -1 and get positions 0 to 13 only from the fallback branch of
     * loadAttrIndices. They are shared by every instance and read by lookupAttrIndex when no
     * generated field is found.
     */
    public static int twelfthAttrIndex = -1;
    public static int tenthAttrIndex = -1;
    public static int sixthAttrIndex = -1;
    public static int ninthAttrIndex = -1;
    public static int thirteenthAttrIndex = -1;
    public static int fourthAttrIndex = -1;
    public static int eleventhAttrIndex = -1;
    public static int eighthAttrIndex = -1;
    public static int fifthAttrIndex = -1;
    public static int firstAttrIndex = -1;
    public static int thirdAttrIndex = -1;
    public static int seventhAttrIndex = -1;
    public static int fourteenthAttrIndex = -1;
    public static int secondAttrIndex = -1;
    /**
     * layoutBounds recomputes this from centerOffset on each size change, which replaces any value
     * set earlier.
     */
    public int myCircleRadius = 80;

    /**
     * onSizeChanged fills these in just before calling layoutBounds, which uses them to find the
     * larger side to trim.
     */
    public int viewHeight = 0;
    public int viewWidth = 0;
    public int centerOffset = 100;
    public int myBarWidth = 20;
    public int myBarLength = 60;
    public int myRimWidth = 20;
    public int textSize = 20;
    /**
     * layoutBounds overwrites these with centring margins. The getPadding overrides below return
     * these fields rather than the View's own padding.
     */
    public int paddingTop = 5;
    public int paddingBottom = 5;
    public int paddingLeft = 5;
    public int paddingRight = 5;
    /**
     * The colours are ARGB ints. The default fill has alpha 0, so the circle fill draws nothing
     * until a colour is set.
     */
    public int myCircleColor = 0x00000000;
    public int myBarColor = 0xAA000000;
    public int myRimColor = 0xAADDDDDD;
    public int textColor = 0xFF000000;
    public int myContourColor = 0xAA000000;

    public Paint barPaint = new Paint();
    public Paint circlePaint = new Paint();
    public Paint rimPaint = new Paint();
    public Paint textPaint = new Paint();
    public Paint contourPaint = new Paint();

    public RectF circleBounds = new RectF();
    public RectF barBounds = new RectF();
    public RectF outerContourBounds = new RectF();
    public RectF innerContourBounds = new RectF();

    /**
     * spinSpeed is the number of degrees added per spin frame, and delayMillis is the wait before
     * the next frame is drawn.
     */
    public int spinSpeed = 2;
    public int delayMillis = 0;
    public Context context;

    /**
     * The angle is in degrees. When not spinning it is the sweep of the bar; when spinning it is
     * the offset of the bar's start from the top.
     */
    public float progressAngle = 0;
    /**
     * This value is both the stroke width of contourPaint and the amount by which layoutBounds
     * pushes the contour rectangles away from the rim.
     */
    public float myContourSize = 0.0f;

    public boolean isSpinning = false;

    public String text = "";
    /**
     * setText fills this array, and onDraw draws each entry centred.
     */
    public String[] textLines = new String[0];

    /**
     * loadAttrIndices must run before readAttributes, because its fallback branch sets the static
     * indices that lookupAttrIndex relies on; readAttributes recycles the TypedArray.
     */
    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(context.obtainStyledAttributes(attrs, loadAttrIndices(context, StringLookupPrimary.decodeString(""))));
    }

    /**
     * Centres a square inside the view by splitting the difference between width and height into
     * extra padding. For example, at 300x200 with the default field paddings of 5, the square side
     * is 200, so 50 is added on the left and right. That gives circleBounds of 55,5,245,195 and,
     * with a bar width of 20, barBounds of 75,25,225,175.
     */
    private void layoutBounds() {
        int minWidth = Math.min(viewWidth, viewHeight);
        int horizontalWidth = viewWidth - minWidth;
        int verticalWidth = viewHeight - minWidth;
        paddingTop = getPaddingTop() + (verticalWidth / 2);
        paddingBottom = getPaddingBottom() + (verticalWidth / 2);
        paddingLeft = getPaddingLeft() + (horizontalWidth / 2);
        paddingRight = getPaddingRight() + (horizontalWidth / 2);

        int width = getWidth();
        int height = getHeight();

        circleBounds = new RectF(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom);
        barBounds = new RectF(paddingLeft + myBarWidth, paddingTop + myBarWidth, width - paddingRight - myBarWidth,
                height - paddingBottom - myBarWidth);

        // The contours are inset and outset from the bar rectangle by half the rim width plus half
        // the contour size, so their strokes sit just inside and just outside the rim. With a rim
        // of 20 and a contour of 0, that distance is 10.
        innerContourBounds = new RectF(barBounds.left + (myRimWidth / 2.0f) + (myContourSize / 2.0f),
                barBounds.top + (myRimWidth / 2.0f) + (myContourSize / 2.0f), barBounds.right - (myRimWidth / 2.0f)
                - (myContourSize / 2.0f), barBounds.bottom - (myRimWidth / 2.0f) - (myContourSize / 2.0f));

        outerContourBounds = new RectF(barBounds.left - (myRimWidth / 2.0f) - (myContourSize / 2.0f), barBounds.top
                - (myRimWidth / 2.0f) - (myContourSize / 2.0f), barBounds.right + (myRimWidth / 2.0f)
                + (myContourSize / 2.0f), barBounds.bottom + (myRimWidth / 2.0f) + (myContourSize / 2.0f));

        // Integer arithmetic: with width 300, a right padding of 55 and a bar of 20, centerOffset
        // is 225/2 = 112 and the radius is 112 - 20 + 1 = 93.
        centerOffset = ((width - paddingRight) - myBarWidth) / 2;
        myCircleRadius = centerOffset - myBarWidth + 1;
    }

    /**
     * Resources.getIdentifier returns 0 when no resource matches the name and type.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * A public static int field on a class named from the package name plus a suffix takes
     * priority. If that class or field is missing, the name is matched against fourteen known
     * names and the cached static index is returned. A name that matches none of them yields 0.
     */
    private int lookupAttrIndex(String field) {
        Field attrField = null;
        int result = 0;
        try {
            attrField = Class.forName(context.getPackageName() + StringLookupPrimary.decodeString("")).getField(field);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without the generated field, use the indices cached by loadAttrIndices
        if (attrField == null) {
            if (field.equals(XorDecoder2.decodeString(""))) {
                result = firstAttrIndex;
            } else if (field.equals(StringLookupPrimary.decodeString(""))) {
                result = secondAttrIndex;
            } else if (field.equals(XorDecoder2.decodeString(""))) {
                result = thirdAttrIndex;
            } else if (field.equals(StringLookupPrimary.decodeString(""))) {
                result = fourthAttrIndex;
            } else if (field.equals(XorDecoder2.decodeString(""))) {
                result = fifthAttrIndex;
            } else if (field.equals(StringLookupPrimary.decodeString(""))) {
                result = sixthAttrIndex;
            } else if (field.equals(XorDecoder2.decodeString(""))) {
                result = seventhAttrIndex;
            } else if (field.equals(StringLookupPrimary.decodeString(""))) {
                result = eighthAttrIndex;
            } else if (field.equals(XorDecoder2.decodeString(""))) {
                result = ninthAttrIndex;
            } else if (field.equals(StringLookupPrimary.decodeString(""))) {
                result = tenthAttrIndex;
            } else if (field.equals(XorDecoder2.decodeString(""))) {
                result = eleventhAttrIndex;
            } else if (field.equals(StringLookupPrimary.decodeString(""))) {
                result = twelfthAttrIndex;
            } else if (field.equals(XorDecoder2.decodeString(""))) {
                result = thirteenthAttrIndex;
            } else if (field.equals(StringLookupPrimary.decodeString(""))) {
                result = fourteenthAttrIndex;
            }
        }
        // getInt(null) reads a static field. If the read fails here, the result stays 0, because
        // the fallback block was skipped when the field was found.
        try {
            if (attrField != null) {
                result = attrField.getInt(null);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The angle resets once it passes 360. With a speed of 2 it goes 358, 360, 362 and then 0.
     * postInvalidateDelayed queues the next onDraw, which calls this method again.
     */
    private void advanceSpin() {
        progressAngle += spinSpeed;
        if (progressAngle > 360) {
            progressAngle = 0;
        }
        postInvalidateDelayed(delayMillis);
    }

    /**
     * Each read falls back to the field's current value when the attribute is absent. Dimensions
     * are truncated to int, spinSpeed is also read as a dimension, and a negative delay is clamped
     * to 0.
     */
    private void readAttributes(TypedArray attributes) {
        myBarWidth = (int) attributes.getDimension(lookupAttrIndex(XorDecoder2.decodeString("")),
                myBarWidth);
        myRimWidth = (int) attributes.getDimension(lookupAttrIndex(StringLookupPrimary.decodeString("")), myRimWidth);
        spinSpeed = (int) attributes.getDimension(lookupAttrIndex(XorDecoder2.decodeString("")), spinSpeed);
        delayMillis = attributes.getInteger(lookupAttrIndex(StringLookupPrimary.decodeString("")), delayMillis);
        if (delayMillis < 0) {
            delayMillis = 0;
        }
        myBarColor = attributes.getColor(lookupAttrIndex(XorDecoder2.decodeString("")), myBarColor);
        myBarLength = (int) attributes.getDimension(lookupAttrIndex(StringLookupPrimary.decodeString("")), myBarLength);
        textSize = (int) attributes.getDimension(lookupAttrIndex(XorDecoder2.decodeString("")), textSize);
        textColor = attributes.getColor(lookupAttrIndex(StringLookupPrimary.decodeString("")), textColor);
        // The text is replaced only when its attribute is present, so the empty default stays
        // otherwise.
        if (attributes.hasValue(lookupAttrIndex(XorDecoder2.decodeString("")))) {
            setText(attributes.getString(0));
        }
        myRimColor = attributes.getColor(lookupAttrIndex(StringLookupPrimary.decodeString("")), myRimColor);
        myCircleColor = attributes.getColor(lookupAttrIndex(XorDecoder2.decodeString("")),
                myCircleColor);
        myContourColor = attributes.getColor(lookupAttrIndex(StringLookupPrimary.decodeString("")),
                myContourColor);
        myContourSize = attributes.getDimension(lookupAttrIndex(XorDecoder2.decodeString("")),
                myContourSize);
        // The TypedArray goes back to the framework here and must not be read after this call.
        attributes.recycle();
    }

    /**
     * Reflectively loads the generated styleable class and returns the int array field whose name
     * matches. If that class cannot be loaded, it builds the fourteen attribute ids from resource
     * names and sets the static indices to the array positions, so the two stay in step. It
     * returns null when no field matches or when anything throws.
     */
    public static final int[] loadAttrIndices(Context context, String name) {
        try {
            Field[] fields = null;
            try {
                fields = Class.forName(context.getPackageName() + XorDecoder2.decodeString("")).getFields();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Fallback when the styleable class cannot be loaded: resolve each attribute id by name
            if (fields == null) {
                int[] attrIds = new int[14];
                attrIds[0] = getResourceId(context, StringLookupPrimary.decodeString(""), XorDecoder2.decodeString(""));
                attrIds[1] = getResourceId(context, StringLookupPrimary.decodeString(""), XorDecoder2.decodeString(""));
                attrIds[2] = getResourceId(context, StringLookupPrimary.decodeString(""), XorDecoder2.decodeString(""));
                attrIds[3] = getResourceId(context, StringLookupPrimary.decodeString(""), XorDecoder2.decodeString(""));
                attrIds[4] = getResourceId(context, StringLookupPrimary.decodeString(""), XorDecoder2.decodeString(""));
                attrIds[5] = getResourceId(context, StringLookupPrimary.decodeString(""), XorDecoder2.decodeString(""));
                attrIds[6] = getResourceId(context, StringLookupPrimary.decodeString(""), XorDecoder2.decodeString(""));
                attrIds[7] = getResourceId(context, StringLookupPrimary.decodeString(""), XorDecoder2.decodeString(""));
                attrIds[8] = getResourceId(context, StringLookupPrimary.decodeString(""),
                        XorDecoder2.decodeString(""));
                attrIds[9] = getResourceId(context, StringLookupPrimary.decodeString(""), XorDecoder2.decodeString(""));
                attrIds[10] = getResourceId(context, StringLookupPrimary.decodeString(""), XorDecoder2.decodeString(""));
                attrIds[11] = getResourceId(context, StringLookupPrimary.decodeString(""), XorDecoder2.decodeString(""));
                attrIds[12] = getResourceId(context, StringLookupPrimary.decodeString(""), XorDecoder2.decodeString(""));
                attrIds[13] = getResourceId(context, StringLookupPrimary.decodeString(""), XorDecoder2.decodeString(""));
                firstAttrIndex = 0;
                secondAttrIndex = 1;
                thirdAttrIndex = 2;
                fourthAttrIndex = 3;
                fifthAttrIndex = 4;
                sixthAttrIndex = 5;
                seventhAttrIndex = 6;
                eighthAttrIndex = 7;
                ninthAttrIndex = 8;
                tenthAttrIndex = 9;
                eleventhAttrIndex = 10;
                twelfthAttrIndex = 11;
                thirteenthAttrIndex = 12;
                fourteenthAttrIndex = 13;
                return attrIds;
            }
            for (Field field : fields) {
                if (field.getName().equals(name)) {
                    return (int[]) field.get(null);
                }
            }
            return null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The fields are copied into the paints only from onSizeChanged, so values read from
     * attributes take effect at the first layout. The setters below update the paints directly.
     */
    private void applyPaintSettings() {
        barPaint.setColor(myBarColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(myBarWidth);
        rimPaint.setColor(myRimColor);
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(myRimWidth);
        circlePaint.setColor(myCircleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        contourPaint.setColor(myContourColor);
        contourPaint.setAntiAlias(true);
        contourPaint.setStyle(Paint.Style.STROKE);
        contourPaint.setStrokeWidth(myContourSize);
    }

    public int getDelayMillis() {
        return delayMillis;
    }

    public int getMyBarColor() {
        return myBarColor;
    }

    public int getMyBarLength() {
        return myBarLength;
    }

    public int getMyBarWidth() {
        return myBarWidth;
    }

    public int getMyCircleColor() {
        return myCircleColor;
    }

    public int getMyCircleRadius() {
        return myCircleRadius;
    }

    public int getMyContourColor() {
        return myContourColor;
    }

    public float getMyContourSize() {
        return myContourSize;
    }

    public int getMyRimColor() {
        return myRimColor;
    }

    public int getMyRimWidth() {
        return myRimWidth;
    }

    @Override
    public int getPaddingBottom() {
        return paddingBottom;
    }

    @Override
    public int getPaddingLeft() {
        return paddingLeft;
    }

    @Override
    public int getPaddingRight() {
        return paddingRight;
    }

    @Override
    public int getPaddingTop() {
        return paddingTop;
    }

    public Shader getRimShader() {
        return rimPaint.getShader();
    }

    public int getSpinSpeed() {
        return spinSpeed;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A start and sweep of 360 draw a full circle. The fill, rim and contours are drawn first,
        // so the bar is painted on top of them.
        canvas.drawArc(barBounds, 360, 360, false, circlePaint);
        canvas.drawArc(barBounds, 360, 360, false, rimPaint);
        canvas.drawArc(outerContourBounds, 360, 360, false, contourPaint);
        canvas.drawArc(innerContourBounds, 360, 360, false, contourPaint);
        // Canvas angles run clockwise from 3 o'clock, so -90 is 12 o'clock. A spinning bar of
        // length myBarLength rotates with the angle; otherwise the bar sweeps progressAngle from
        // the top, and a progress of 90 gives a quarter arc from 12 to 3 o'clock.
        if (isSpinning) {
            canvas.drawArc(barBounds, progressAngle - 90, myBarLength, false, barPaint);
        } else {
            canvas.drawArc(barBounds, -90, progressAngle, false, barPaint);
        }
        // The offset places the baseline so that the text's ascent-to-descent box is centred
        // vertically. Each line is centred horizontally on its own width and drawn at that same
        // baseline.
        float textHeight = textPaint.descent() - textPaint.ascent();
        float verticalTextOffset = (textHeight / 2) - textPaint.descent();
        for (String line : textLines) {
            float horizontalTextOffset = textPaint.measureText(line) / 2;
            canvas.drawText(line, getWidth() / 2 - horizontalTextOffset, getHeight() / 2 + verticalTextOffset, textPaint);
        }
        // Advancing after drawing keeps frames coming for as long as isSpinning stays true.
        if (isSpinning) {
            advanceSpin();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredWidth = (int) (getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int desiredHeight = (int) (getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        int size = 0;
        if (desiredWidth > desiredHeight) {
            size = desiredHeight;
        } else {
            size = desiredWidth;
        }
        setMeasuredDimension(size + getPaddingLeft() + getPaddingRight(), size + getPaddingTop() + getPaddingBottom());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        layoutBounds();
        applyPaintSettings();
        invalidate();
    }

    /**
     * Unlike readAttributes, this setter stores a negative value as given.
     */
    public void setDelayMillis(int millis) {
        delayMillis = millis;
    }

    public void setMyBarColor(int barColor) {
        myBarColor = barColor;
        if (barPaint != null) {
            barPaint.setColor(barColor);
        }
    }

    /**
     * onDraw reads the length directly, so the change shows on the next frame.
     */
    public void setMyBarLength(int barLength) {
        myBarLength = barLength;
    }

    /**
     * Only the stroke changes here; the bar and contour rectangles use the new width only after
     * the next layoutBounds.
     */
    public void setMyBarWidth(int barWidth) {
        myBarWidth = barWidth;
        if (barPaint != null) {
            barPaint.setStrokeWidth(barWidth);
        }
    }

    public void setMyCircleColor(int myCircleColor) {
        this.myCircleColor = myCircleColor;
        if (circlePaint != null) {
            circlePaint.setColor(myCircleColor);
        }
    }

    /**
     * The next size change recomputes the radius in layoutBounds and replaces this value.
     */
    public void setMyCircleRadius(int myCircleRadius) {
        this.myCircleRadius = myCircleRadius;
    }

    public void setMyContourColor(int myContourColor) {
        this.myContourColor = myContourColor;
        if (contourPaint != null) {
            contourPaint.setColor(myContourColor);
        }
    }

    /**
     * The stroke updates at once, but the contour rectangles move only at the next layout.
     */
    public void setMyContourSize(float myContourSize) {
        this.myContourSize = myContourSize;
        if (contourPaint != null) {
            contourPaint.setStrokeWidth(myContourSize);
        }
    }

    public void setMyRimColor(int rimColor) {
        myRimColor = rimColor;
        if (rimPaint != null) {
            rimPaint.setColor(rimColor);
        }
    }

    public void setMyRimWidth(int rimWidth) {
        myRimWidth = rimWidth;
        if (rimPaint != null) {
            rimPaint.setStrokeWidth(rimWidth);
        }
    }

    /**
     * layoutBounds replaces these values with centring margins on the next size change, starting
     * from the values set here.
     */
    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    /**
     * Stops spinning and sets a sweep in degrees. postInvalidate may be called from a non-UI
     * thread.
     */
    public void setProgress(float progress) {
        isSpinning = false;
        progressAngle = progress;
        this.postInvalidate();
    }

    /**
     * The shader lives only on rimPaint, and applyPaintSettings leaves it untouched.
     */
    public void setRimShader(Shader shader) {
        rimPaint.setShader(shader);
    }

    public void setSpinSpeed(int spinSpeed) {
        this.spinSpeed = spinSpeed;
    }

    /**
     * The text must be non-null. It is split into lines on a fixed separator, and each line is
     * drawn separately.
     */
    public void setText(String text) {
        this.text = text;
        textLines = text.split(XorDecoder2.decodeString(""));
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (textPaint != null) {
            textPaint.setColor(textColor);
        }
    }

    /**
     * The size is passed to Paint.setTextSize in pixels and takes effect on the next draw.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        if (textPaint != null) {
            textPaint.setTextSize(textSize);
        }
    }
}
