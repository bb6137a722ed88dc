/*
 * Builds an on-screen keypad as a RelativeLayout of KeyButton views. initKeys fills keyText from
 * the character table for the keypad type and inserts blank keys, either at random or at the
 * positions of a given key order. It then inflates the keypad layout and runs computeLayout to
 * derive a scale factor and margins from the screen width. Next, buildKeyboard turns characters of
 * keyText into keys in rows 0 to 3 and adds a function-key row. layoutKey registers character keys
 * in keyButtons with computed positions, and onInterceptTouchEvent hit-tests touches against them
 * to highlight the key under the finger and to deliver a key on release after a slide, while plain
 * taps reach the listener through onClick. computeLayout must run before buildKeyboard, and no
 * keys are built unless KeypadState.status is 2.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.pbkdf.PbkdfStringDecoder;
import com.quarira.transkey.sha.ShaStringDecoder;
import com.quarira.transkey.util.LogUtil;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * The view registers itself as both the click listener and the touch listener of its own key
 * buttons, so presses pass through onClick, onTouch and onInterceptTouchEvent below.
 */
public class KeypadViewDialog extends RelativeLayout implements View.OnClickListener,
        View.OnTouchListener {
    /**
     * Negative key codes mark function, blank and disabled keys, while character keys get codes
     * from zero upward; setKeyBackground and setKeyPressedState act only on codes of zero or more.
     */
    public static final int KEY_SPECIAL_5 = -5;
    public static final int KEY_SPECIAL_3 = -3;
    public static final int KEY_SPECIAL_8 = -8;
    public static final int KEY_SPECIAL_1 = -1;
    public static final int KEY_SPECIAL_2 = -2;
    private static final String TAG = "";
    public static final int KEY_SPECIAL_7 = -7;
    /**
     * When the function-row loop in buildKeyboard meets an entry with this code, it steps over
     * that entry and builds the next one in its place.
     */
    public static final int KEY_SPECIAL_10 = -10;
    public static final int KEY_SPECIAL_6 = -6;
    private static final String NO_LABEL = "";
    public static final int KEY_SPECIAL_4 = -4;
    /**
     * Code given to blank keys and to keys whose character is disabled; onInterceptTouchEvent
     * stops highlighting when the finger is over such a key.
     */
    public static final int KEY_SPECIAL_9 = -9;

    /**
     * Five row container resource names: indexes 0 to 3 are the character rows that buildKeyboard
     * fills in order, and index 4 is the function-key row, which findClearKey also searches.
     */
    static final String[] rowLayoutNames = { ShaStringDecoder.decode(""),
            PbkdfStringDecoder.decode(""),
            ShaStringDecoder.decode(""),
            PbkdfStringDecoder.decode(""),
            ShaStringDecoder.decode("") };
    /**
     * Character code tables for keypad types 4 to 9. initKeys appends each code as a char to
     * keyText, and buildKeyboard uses the length of the current type's table as the cap on
     * character keys.
     */
    private static int[] keyCodesSet4 = {};
    private static int[] keyCodesSet5 = {};
    private static int[] keyCodesSet6 = {};
    private static int[] keyCodesSet7 = {};
    private static int[] keyCodesSet8 = {};
    private static int[] keyCodesSet9 = {};
    /**
     * Drawable names for blank keys, one for type 4 and one for all other types;
     * applyKeyBackground treats a name equal to spaceLabelOther as a blank and uses it for both
     * the pressed and unpressed state.
     */
    static String spaceLabelType4 = "";
    static String spaceLabelOther = "";
    // indexes into labelPrefixes
    static int prefixLower = 0;
    static int prefixUpper = 1;
    static int prefixDigit = 2;
    static int prefixSymbol = 3;
    static int prefixDigitType4 = 4;
    static int prefixFunction = 5;
    static int prefixFunctionType4 = 6;
    /**
     * Drawable name prefixes. A key's drawable name is a prefix from this array followed by a
     * number, such as a letter's offset from 'a' or the key's running position; the prefix fields
     * above give the index.
     */
    static String[] labelPrefixes = { PbkdfStringDecoder.decode(""),
            ShaStringDecoder.decode(""),
            PbkdfStringDecoder.decode(""),
            ShaStringDecoder.decode(""),
            PbkdfStringDecoder.decode(""),
            ShaStringDecoder.decode(""),
            PbkdfStringDecoder.decode("") };
    /**
     * Static initializers run in source order, so this array must stay below the keyCodesSet
     * fields it reads; moved above them, it would read null arrays while the class loads and
     * throw.
     */
    static int[] keyCodeCounts = { KeypadViewDialog.keyCodesSet5.length, KeypadViewDialog.keyCodesSet6.length,
            KeypadViewDialog.keyCodesSet7.length, KeypadViewDialog.keyCodesSet8.length,
            KeypadViewDialog.keyCodesSet9.length };
    /**
     * Function-key layouts stored as rows of {name suffix, key code}. Column 0 is appended to a
     * label prefix to form the drawable name, and column 1 becomes the KeyButton code. Row 3 takes
     * entries 0 and 1 of defaultKeyLayout, and the function row continues from the next unused
     * index.
     */
    static final int[][] defaultKeyLayout = {};
    static final int[][] type9KeyLayout = {};
    static final int[][] type4KeyLayout = {};

    private int type4KeyBgId;
    public int keypadType;
    String packageName;
    View keypadView;
    protected KeyButton shiftKey;
    Resources resources;
    DisplayMetricsHelper displayMetrics;
    protected boolean touchMoved;
    private int pressedBgId;
    LayoutInflater inflater;
    IKeypadActionListener actionListener;
    /**
     * Key order for the character rows: each character becomes one key and each space one blank
     * key, read left to right by buildKeyboard across all rows.
     */
    StringBuffer keyText;
    Context context;
    private int keySizeSmall;
    private int keySizeLarge;
    private int keySizeSpecial;
    /**
     * Maps a span of n columns (n from 1) to the scaled width of n keys plus the n-1 gaps between
     * them; snapToKeyPosition rounds key widths to these values. It stays null until computeLayout
     * runs.
     */
    Map<Integer, Integer> snapPoints;
    /**
     * Hit-test table filled by layoutKey, keyed by each key's decoded character; findKeyAt scans
     * it.
     */
    Map<Integer, Object> keyButtons = new HashMap<>();
    int keyWidthPx = 0;
    int keyHeightPx = 0;
    int row3FirstKeyWidthPx = 0;
    int touchX = 0;
    int touchY = 0;
    /**
     * Tag of the key highlighted during the last touch event. A highlight is redrawn only when the
     * tag under the finger differs from this value, and zero means no key is highlighted.
     */
    int previousKeyCode = 0;
    int currentKeyCode = 0;
    /**
     * Set to false by buildKeyboard when KeypadState.status is not 2, in which case no keys are
     * built; callers read it through isAvailable.
     */
    private boolean keyboardEnabled = true;
    /**
     * Characters that buildKeyboard turns into blank, disabled keys; containsChar consults this
     * set only for keypad type 9.
     */
    private String keyCharset = "";
    /**
     * Per-row counts of disabled characters, bucketed by key code: codes up to 8 go to row 0, 9 to
     * 18 to row 1, 19 to 27 to row 2, and 28 to 31 to row 3.
     */
    private int[] keyCountsByRow = new int[4];
    /**
     * Number of blank keys scatterSpaces inserts for keypad types other than 5 and 6.
     */
    int variantSetting = 4;
    int displayWidthPx = 0;
    int availableHeightPx = 0;
    float rawDensity = 0.0F;
    float dpScale = 1.0F;
    /**
     * Ratio from drawable pixels to on-screen pixels. computeLayout sets it, and every key width
     * and height is multiplied by it.
     */
    float scaleFactor = 0.0F;
    private float heightRatio = 0.0F;
    private float keyboardWidth = 0.0F;
    int leftPadPx = 0;
    int keyMarginPx = 0;
    int edgePaddingPx = 0;
    int keyGapPx = 0;
    int keyMarginType4Px = 0;
    int innerMarginPx = 0;
    int spacingSetting = 0;
    boolean lockedFlag = false;
    boolean soundDisabled = false;
    int styleModeValue = 0;
    private final int maxKeysPerRow = 11;
    private final int defaultRowCount = 4;
    private final int minRowCount = 4;
    private final int fallbackRowCount = 4;
    private final int specialKeyThreshold = 10;
    private final float referenceWidth = 480.0F;
    private final float referenceHeight = 800.0F;
    private KeyButton pressedKey = null;
    /**
     * Bottom margin for row 3. setKeyMargins clamps it to 50 and writes the clamped value back
     * here, so later reads in layoutKey see the clamped value.
     */
    int bottomMarginPx;
    boolean pressedStateFlag;
    private int verticalGapPx;
    private int topOffsetPx;
    private boolean accessibleLabels;
    private boolean secondaryFlag;
    int labelStyle;
    boolean uppercaseLabels;
    int maxKeyboardWidthPx;
    private boolean customLayout;

    /**
     * Each constructor assigns every layout field that initKeys reads before calling it, because
     * initKeys builds the whole keyboard at once; a field assigned after the call would not affect
     * any key.
     */
    public KeypadViewDialog(Context context, int keyType, int spaceCount,
            int spacing, boolean keyboardLocked, int bottomMargin,
            int verticalGap, int topOffset,
            boolean pressedState, int maxKeyboardWidth,
            boolean soundDisabled, int styleMode, boolean accessibleLabels,
            boolean secondaryFlag, boolean uppercaseLabels, int labelStyle,
            boolean customLayout) {
        super(context);
        this.bottomMarginPx = bottomMargin;
        this.pressedStateFlag = pressedState;
        this.verticalGapPx = verticalGap;
        this.topOffsetPx = topOffset;
        this.accessibleLabels = accessibleLabels;
        this.secondaryFlag = secondaryFlag;
        this.labelStyle = labelStyle;
        this.uppercaseLabels = uppercaseLabels;
        this.maxKeyboardWidthPx = maxKeyboardWidth;
        this.customLayout = customLayout;
        initKeys(keyType, spaceCount, null, spacing, keyboardLocked,
                soundDisabled, styleMode);
    }

    /**
     * Builds the same keypad with no bottom margin, pressed-state flag, uppercase labels or custom
     * layout; blank positions are chosen at random.
     */
    public KeypadViewDialog(Context context, int keyType, int spaceCount,
            int spacing, boolean keyboardLocked, int maxKeyboardWidth,
            boolean soundDisabled, int styleMode, int verticalGap,
            int topOffset, boolean accessibleLabels, boolean secondaryFlag,
            int labelStyle) {
        super(context);
        bottomMarginPx = 0;
        pressedStateFlag = false;
        uppercaseLabels = false;
        customLayout = false;
        this.maxKeyboardWidthPx = maxKeyboardWidth;
        this.verticalGapPx = verticalGap;
        this.topOffsetPx = topOffset;
        this.accessibleLabels = accessibleLabels;
        this.secondaryFlag = secondaryFlag;
        this.labelStyle = labelStyle;
        initKeys(keyType, spaceCount, null, spacing, keyboardLocked,
                soundDisabled, styleMode);
    }

    /**
     * Takes a keyOrder whose space positions are copied into the key text instead of being chosen
     * at random, so a caller can rebuild a keypad with the same blank layout.
     */
    public KeypadViewDialog(Context context, int keyType, int spaceCount,
            StringBuffer keyOrder, int spacing, boolean keyboardLocked,
            int bottomMargin, int verticalGap, boolean pressedState,
            int maxKeyboardWidth, boolean soundDisabled, int styleMode,
            boolean customLayout) {
        super(context);
        topOffsetPx = 0;
        accessibleLabels = false;
        secondaryFlag = false;
        uppercaseLabels = false;
        labelStyle = 0;
        this.bottomMarginPx = bottomMargin;
        this.pressedStateFlag = pressedState;
        this.verticalGapPx = verticalGap;
        this.maxKeyboardWidthPx = maxKeyboardWidth;
        this.customLayout = customLayout;
        initKeys(keyType, spaceCount, keyOrder, spacing, keyboardLocked,
                soundDisabled, styleMode);
    }

    /**
     * Same as the previous constructor, with every margin, offset and label option left at zero or
     * false.
     */
    public KeypadViewDialog(Context context, int keyType, int spaceCount,
            StringBuffer keyOrder, int spacing, boolean keyboardLocked,
            int maxKeyboardWidth, boolean soundDisabled, int styleMode,
            boolean customLayout) {
        super(context);
        bottomMarginPx = 0;
        verticalGapPx = 0;
        topOffsetPx = 0;
        accessibleLabels = false;
        secondaryFlag = false;
        pressedStateFlag = false;
        uppercaseLabels = false;
        labelStyle = 0;
        this.maxKeyboardWidthPx = maxKeyboardWidth;
        this.customLayout = customLayout;
        initKeys(keyType, spaceCount, keyOrder, spacing, keyboardLocked,
                soundDisabled, styleMode);
    }

    /**
     * Inserts blank keys at random positions of the key text.
     */
    private void scatterSpaces() {
        int start = keyText.length();
        // start is the length before any insertion and end is the length after variantSetting
        // blanks; each insertion grows keyText by one, so the loops below count insertions by
        // comparing the new length with end.
        int end = variantSetting + start;

        try
        {
            // Positions come from a SecureRandom instance. If the algorithm named by the decoded
            // string is unavailable, the catch below logs the error and no blanks are inserted.
            Random random = SecureRandom
                    .getInstance(PbkdfStringDecoder.decode(""));
            // Types 5 and 6 get a fixed set of five blanks, types 7 and 8 get one blank in the
            // first 11 positions and the rest after them, and every other type can get blanks
            // anywhere.
            int type = keypadType;
            if (type != 5 && type != 6)
            {
                if (type != 7 && type != 8)
                {
                    // Each pass inserts at an index below the current length and then sets start
                    // to the new length, so the loop inserts exactly variantSetting blanks.
                    // Example: a length of 10 and variantSetting 4 give end 14, with bounds 10,
                    // 11, 12 and 13 for the four inserts. nextInt needs a positive bound, so
                    // keyText must not be empty here.
                    while (start < end) {
                        int indexPos = random.nextInt(start);
                        keyText.insert(indexPos, ' ');
                        int newLength = keyText.length();
                        if (start < newLength)
                            start = newLength;
                    }
                }
                else
                {
                    // One blank lands in the first 11 positions, then the loop places the others
                    // at 11 plus a random index below range, which stays at the original length
                    // minus 11. start is not updated after the first insert, so for variantSetting
                    // of 2 or more the total is variantSetting, and for 1 it is two. Example:
                    // length 40 and variantSetting 3 give one blank in 0..10 and two in 11..39.
                    int indexPos = random.nextInt(11);
                    keyText.insert(indexPos + 0, ' ');
                    int range = start - 11;
                    while (start < end) {
                        int pos = random.nextInt(range);
                        keyText.insert(pos + 11, ' ');
                        int newLength = keyText.length();
                        if (start < newLength)
                            start = newLength;
                    }
                }
            }
            else
            {
                // Types 5 and 6 get five blanks whatever variantSetting holds, at offsets 0-10,
                // 11-21, 22-31, 22-32 and 33-40. Each offset is measured in the text as it grows,
                // so it counts the blanks already inserted before it.
                int indexPos = random.nextInt(11);
                keyText.insert(indexPos + 0, ' ');
                indexPos = random.nextInt(11);
                keyText.insert(indexPos + 11, ' ');
                indexPos = random.nextInt(10);
                keyText.insert(indexPos + 22, ' ');
                indexPos = random.nextInt(11);
                keyText.insert(indexPos + 22, ' ');
                indexPos = random.nextInt(8);
                keyText.insert(indexPos + 33, ' ');
            }
        } catch (NoSuchAlgorithmException e) {
            LogUtil.debug(ShaStringDecoder.decode(""),
                    e.getStackTrace().toString());
        }

        // Type 9 gets a fixed suffix appended after the blanks are placed, so no scattered blank
        // can land inside the suffix.
        if (keypadType == 9)
            keyText.append(PbkdfStringDecoder.decode(""));
    }

    /**
     * Rounds a scaled key width to the nearest multi-key span in snapPoints, and returns the width
     * unchanged if computeLayout has not run. Example: with a key width of 40 and a gap of 4
     * (points 40, 84, 128), a width of 70 is 14 from 84 and 30 from 40, so it becomes 84, while 55
     * becomes 40.
     */
    private int snapToKeyPosition(int touchX) {
        if (snapPoints == null)
            return touchX;

        // Points 1 through size-1 are checked in order. The first point at or above the width is
        // compared with the point before it, and a tie goes to the smaller span. When i is 1 there
        // is no point before it, so a width at or below the first point snaps up to that point.
        for (int i = 1; i < snapPoints.size(); i++)
        {
            if (snapPoints.get(i) == null)
                continue;
            if (snapPoints.get(i).intValue() >= touchX)
            {
                int snap = i;
                if (i != 1)
                {
                    if (snapPoints.get(i).intValue() - touchX < touchX
                            - snapPoints.get(i - 1).intValue())
                    {
                        snap = i;
                    } else
                    {
                        snap = i - 1;
                    }
                }
                return snapPoints.get(snap).intValue();
            }
        }
        // A width above every checked point is returned unchanged.
        return touchX;

    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size, transparent outside a rounded rectangle of
     * radius roundPx; the input bitmap is not recycled here, so the caller must do it.
     */
    public static Bitmap roundCorners(Bitmap bitmap, float roundPx)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Create a new output bitmap
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // The fill colour only serves as a mask: with the SRC_IN mode below, only its full alpha
        // matters, not its RGB value.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new canvas to transparent so that pixels outside the rounded rectangle stay
        // transparent after the SRC_IN draw.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // Draw the bitmap
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps source pixels only where the destination already has alpha, so the bitmap
        // shows through the rounded rectangle and nowhere else.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Loads the drawable resource named 'drawableRsrcId' into button.
     * 
     * @param button Key to set the drawable on
     * @param drawableRsrcId Name of drawable resource to load
     * @param pressedDrawableRsrcId Name of drawable resource for the pressed state
     * @return Rect Containing width and height of drawable
     */
    private Rect applyKeyBackground(KeyButton button, String drawableRsrcId, String pressedDrawableRsrcId) {
        // blank keys use the same drawable for both states
        if (drawableRsrcId.equals(spaceLabelOther))
            pressedDrawableRsrcId = drawableRsrcId;

        try
        {
            // getIdentifier returns 0 for an unknown name and getDrawable then throws; the catch
            // below turns that into an empty Rect, so the caller lays out a zero-size key.
            int rsrId = resources.getIdentifier(drawableRsrcId,
                    ShaStringDecoder.decode(""), packageName);
            Drawable keyUp = resources.getDrawable(rsrId);
            if (keyUp == null)
                return null;
            // An enabled character key keeps its glyph as the image and gets a separate
            // background. In style mode 1 setKeyBackground gives it a state list; otherwise
            // setKeyPressedState sets a fixed resource, which onInterceptTouchEvent later swaps by
            // hand.
            if (button.keyCode >= 0 && !drawableRsrcId.equals(spaceLabelOther)) {
                if (styleModeValue == 1)
                {
                    setKeyBackground(button);
                } else
                {
                    setKeyPressedState(button, false);
                }
                button.setImageDrawable(keyUp);
            } else {
                // Function and blank keys carry the drawable as a state-list background. The first
                // entry matches only while the key is not pressed, so the pressed entry added
                // below takes over during a press.
                StateListDrawable keybg = new StateListDrawable();
                int pressedRsrId = resources.getIdentifier(
                        pressedDrawableRsrcId, PbkdfStringDecoder.decode(""), packageName);
                Drawable keyDn = resources.getDrawable(pressedRsrId);
                keybg.addState(new int[] { -android.R.attr.state_pressed }, keyUp);
                // The pressed image is left out for KEY_SPECIAL_2 when pressedStateFlag is set,
                // and whenever the pressed drawable is null; such keys show the same image in both
                // states.
                if ((!pressedStateFlag || button.keyCode != KEY_SPECIAL_2)
                        && keyDn != null)
                {
                    keybg.addState(new int[] { android.R.attr.state_pressed },
                            keyDn);
                }
                button.setBackgroundDrawable(keybg);
            }

            // The size returned is the unscaled intrinsic size; callers multiply it by
            // scaleFactor.
            return new Rect(0, 0, keyUp.getIntrinsicWidth(),
                    keyUp.getIntrinsicHeight());
        } catch (Exception e) {
            LogUtil.error(TAG, ShaStringDecoder.decode("")
                    + e.toString());
            return new Rect(0, 0, 0, 0);
        }
    }

    /**
     * Loads a resource bitmap and returns it with 12-pixel rounded corners. The decoded source can
     * be recycled here because roundCorners drew into a separate bitmap.
     */
    public static Drawable createRoundedDrawable(Resources res, int drawableRsrcId)
    {
        Bitmap bitmap = BitmapFactory.decodeResource(res, drawableRsrcId);
        Bitmap rounded = roundCorners(bitmap, 12.0F);
        BitmapDrawable newDr = new BitmapDrawable(res, rounded);
        bitmap.recycle();

        return newDr;
    }

    /**
     * Reports whether ch is in the disabled character set. For any keypad type other than 9, or
     * when the set is null, every character counts as enabled.
     */
    private Boolean containsChar(char ch) {
        String charset = keyCharset;
        if (charset == null)
            return Boolean.FALSE;
        if (keypadType != 9)
            return Boolean.FALSE;
        if (charset.contains(Character.toString(ch)))
            return Boolean.TRUE;
        return Boolean.FALSE;
    }

    /**
     * Maps a single-character key to an alias used as its spoken description. Each matched string
     * yields a decoded alias, and a key that matches none is returned unchanged without decoding.
     */
    private String mapKeyLabel(String key) {
        String alias;

        if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else if (key.equals(ShaStringDecoder.decode("")))
        {
            alias = "";
        } else
        {
            return key;
        }
        return PbkdfStringDecoder.decode(alias);
    }

    private void initKeys(int keyType, int spaceCount, StringBuffer keyOrder,
            int spacing, boolean keyboardLocked, boolean soundDisabled, int styleMode) {

        // These fields are stored first because scatterSpaces, computeLayout and buildKeyboard all
        // read them later in this call.
        keypadType = keyType;
        this.variantSetting = spaceCount;
        keyText = new StringBuffer(50);
        this.spacingSetting = spacing;
        this.lockedFlag = keyboardLocked;
        this.soundDisabled = soundDisabled;
        this.styleModeValue = styleMode;

        // Seeds the key text with the type's character codes in table order; an unknown type
        // leaves it empty.
        switch (keyType)
        {
            case 4:
                for (int i = 0; i < keyCodesSet4.length; i++)
                {
                    keyText.append((char) keyCodesSet4[i]);
                }
                break;
            case 5:
                for (int i = 0; i < keyCodesSet5.length; i++)
                {
                    keyText.append((char) keyCodesSet5[i]);
                }
                break;
            case 6:
                for (int i = 0; i < keyCodesSet6.length; i++)
                {
                    keyText.append((char) keyCodesSet6[i]);
                }
                break;
            case 7:
                for (int i = 0; i < keyCodesSet7.length; i++)
                {
                    keyText.append((char) keyCodesSet7[i]);
                }
                break;
            case 8:
                for (int i = 0; i < keyCodesSet8.length; i++)
                {
                    keyText.append((char) keyCodesSet8[i]);
                }
                break;
            case 9:
                for (int i = 0; i < keyCodesSet9.length; i++)
                {
                    keyText.append((char) keyCodesSet9[i]);
                }
                break;
            default:
                break;
        }

        // Context, resources and package name must be set before the inflate and every
        // getIdentifier call that follows.
        this.context = getContext();
        this.resources = getResources();
        this.packageName = this.context.getPackageName();

        // A supplied keyOrder fixes the blank positions; without one, the positions are random.
        if (keyOrder == null)
        {
            scatterSpaces();
        }
        else
        {
            copySpaces(keyOrder, keyText);
        }

        // -2 is WRAP_CONTENT for both dimensions, here and for the inflated child below.
        setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));

        // Inflate the keypad layout
        int rsrId = resources.getIdentifier(ShaStringDecoder.decode(""),
                PbkdfStringDecoder.decode(""), packageName);
        inflater = (LayoutInflater) context
                .getSystemService(ShaStringDecoder.decode(""));
        keypadView = inflater.inflate(rsrId, null);
        addView(keypadView, new FrameLayout.LayoutParams(-2, -2));

        // computeLayout must run first, because it sets scaleFactor, the margins and snapPoints
        // that buildKeyboard uses for every key.
        computeLayout();
        buildKeyboard();
        setOnTouchListener(this);
    }

    /**
     * Fills the margins for a key at column x of row y: layout serves the row-3 function keys and
     * spaceLayout serves the character and blank keys. Both get keyMarginPx plus verticalGapPx on
     * top, and only spaceLayout gets the extra topOffsetPx on row 0.
     */
    private void setKeyMargins(LinearLayout.LayoutParams layout, LinearLayout.LayoutParams spaceLayout,
            int x, int y) {
        int marginAdj = keyMarginPx;
        int gapAdj = verticalGapPx;

        spaceLayout.topMargin = marginAdj + gapAdj;
        spaceLayout.bottomMargin = 0;
        layout.topMargin = marginAdj + gapAdj;
        layout.bottomMargin = 0;

        if (y == 0) {
            spaceLayout.topMargin += topOffsetPx;
        }

        // The first column starts at edgePaddingPx. The exception is character keys in row 3 on
        // keypads other than type 4, which follow the function key at column 0 and so use
        // keyGapPx.
        if (x == 0) {
            layout.leftMargin = edgePaddingPx;
            layout.rightMargin = 0;
            spaceLayout.leftMargin = (y == 3 && keypadType != 4) ? keyGapPx
                    : edgePaddingPx;
            spaceLayout.rightMargin = 0;
        } else {
            spaceLayout.leftMargin = (keypadType == 4) ? keyMarginType4Px
                    : keyGapPx;
            spaceLayout.rightMargin = 0;
            layout.leftMargin = innerMarginPx;
            layout.rightMargin = 0;
        }

        // Row 3 gets a bottom margin only once the display size is known and bottomMarginPx is at
        // least 1. Values of 50 or more are cut to 50, so 80 becomes 50, while 30 is used as it
        // is.
        if (y == 3)
        {
            LogUtil.debug(TAG, ShaStringDecoder.decode("") + displayWidthPx
                    + PbkdfStringDecoder.decode("") + availableHeightPx
                    + ShaStringDecoder.decode("") + bottomMarginPx);
            if (availableHeightPx != 0
                    && displayWidthPx != 0
                    && bottomMarginPx >= 1)
            {
                if (bottomMarginPx >= 50)
                {
                    bottomMarginPx = 50;
                    LogUtil.debug(TAG,
                            PbkdfStringDecoder.decode("") + bottomMarginPx);
                    layout.bottomMargin = spaceLayout.bottomMargin = bottomMarginPx;
                    return;
                }
                LogUtil.debug(TAG,
                        ShaStringDecoder.decode("") + bottomMarginPx);
                layout.bottomMargin = spaceLayout.bottomMargin = bottomMarginPx;
            }
        }
    }

    /**
     * Gives an enabled character key a state-list background and ignores null keys and negative
     * codes. Type 4 uses its own pair of drawables. Other types use the small background for codes
     * under 10 (except on type 9) and the large one otherwise, with pressedBgId for the pressed
     * state.
     */
    private void setKeyBackground(KeyButton key) {
        if (key == null)
            return;

        int code = key.keyCode;
        if (code >= 0)
        {
            if (keypadType == 4)
            {
                Drawable keybg = resources.getDrawable(type4KeyBgId);
                Drawable keypd = resources.getDrawable(keySizeSpecial);
                StateListDrawable kbd = new StateListDrawable();
                kbd.addState(new int[] { -android.R.attr.state_pressed }, keybg);
                kbd.addState(new int[] { android.R.attr.state_pressed }, keypd);
                key.setBackgroundDrawable(kbd);
                return;
            }
            int id = keypadType != 9 && code < 10 ? keySizeSmall
                    : keySizeLarge;
            Drawable keybg = resources.getDrawable(id);
            Drawable keypd = resources.getDrawable(pressedBgId);

            StateListDrawable kbd = new StateListDrawable();
            kbd.addState(new int[] { -android.R.attr.state_pressed }, keybg);
            kbd.addState(new int[] { android.R.attr.state_pressed }, keypd);
            key.setBackgroundDrawable(kbd);
        }
    }

    /**
     * Sets one fixed background for the pressed or released look, chosen from the same resources
     * as setKeyBackground. Null keys and negative codes are skipped, so callers may pass
     * pressedKey even when nothing is highlighted.
     */
    private void setKeyPressedState(KeyButton key, boolean pressed) {
        if (key == null)
            return;

        int code = key.keyCode;
        if (code >= 0)
        {
            int id;
            if (pressed)
            {
                id = keypadType == 4 ? keySizeSpecial : pressedBgId;
            }
            else if (keypadType == 4)
            {
                id = type4KeyBgId;
            }
            else if (keypadType == 9 || code >= 10)
            {
                key.setBackgroundResource(keySizeLarge);
                return;
            } else
            {
                id = keySizeSmall;
            }

            key.setBackgroundResource(id);
        }
    }

    /**
     * Inserts a space into dest at every index where src holds one, working left to right, so each
     * insert shifts dest in step with src. Example: src "a b" and dest "xy" give "x y". Each index
     * must be within dest's current length, or insert throws.
     */
    private void copySpaces(StringBuffer src, StringBuffer dest) {
        int count = src.length();
        for (int i = 0; i < count; i++)
        {
            if (src.charAt(i) == ' ')
                dest.insert(i, ' ');
        }
    }

    /**
     * Looks up five background drawable ids by name, and an unknown name yields 0. buildKeyboard
     * calls this before creating any key because the background methods read these ids.
     */
    private void loadResourceIds() {
        keySizeSmall = resources.getIdentifier(ShaStringDecoder.decode(""),
                PbkdfStringDecoder.decode(""), packageName);
        keySizeLarge = resources.getIdentifier(ShaStringDecoder.decode(""),
                PbkdfStringDecoder.decode(""), packageName);
        pressedBgId = resources.getIdentifier(ShaStringDecoder.decode(""),
                PbkdfStringDecoder.decode(""), packageName);
        type4KeyBgId = resources.getIdentifier(ShaStringDecoder.decode(""),
                PbkdfStringDecoder.decode(""), packageName);
        keySizeSpecial = resources.getIdentifier(ShaStringDecoder.decode(""),
                PbkdfStringDecoder.decode(""), packageName);
    }

    /**
     * Returns zero until computeLayout has run.
     */
    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Display width divided by 480 in portrait or by 800 in landscape, as set by computeLayout.
     */
    public float getHeightRatio() {
        return heightRatio;
    }

    public int getKeypadType() {
        return keypadType;
    }

    /**
     * Get Drawable details on specified resource name
     * 
     * @param rsrcName
     * @return Rect Containing width and height of drawable (left, top = 0)
     */
    public Rect measureDrawable(String rsrcName) {
        int rsrId = resources.getIdentifier(rsrcName,
                PbkdfStringDecoder.decode(""), getContext().getPackageName());
        // An unknown name gives id 0, which getDrawable rejects by throwing; that case returns an
        // empty Rect instead of null.
        try {
            Drawable keyUp = resources.getDrawable(rsrId);
            if (keyUp == null)
                return null;
            Rect bounds = new Rect();
            bounds.left = 0;
            bounds.right = keyUp.getIntrinsicWidth();
            bounds.top = 0;
            bounds.bottom = keyUp.getIntrinsicHeight();

            return bounds;
        } catch (Exception e) {
            return new Rect(0, 0, 0, 0);
        }
    }

    /**
     * Scans the function row for the KEY_SPECIAL_4 key and returns null if it is absent; every
     * child of that row is cast to KeyButton.
     */
    protected KeyButton findClearKey() {
        ViewGroup rowGroup = (LinearLayout) findViewById(resources.getIdentifier(
                rowLayoutNames[4], PbkdfStringDecoder.decode(""), packageName));
        int count = rowGroup.getChildCount();
        for (int i = 0; i < count; i++)
        {
            KeyButton key = (KeyButton) rowGroup.getChildAt(i);
            if (key.keyCode == KEY_SPECIAL_4)
            {
                return key;
            }
        }
        return null;
    }

    /**
     * Returns the first registered key whose area contains the point, with edges inclusive. Only
     * keys passed through layoutKey can be found: character and disabled keys, not blanks or
     * function keys. HashMap iteration order decides between overlapping areas.
     */
    public KeyButton findKeyAt(int x, int y) {
        for (Map.Entry<Integer, Object> entry : keyButtons.entrySet())
        {
            KeyButton searchKey = (KeyButton) entry.getValue();

            if (x < searchKey.areaLeft
                    || x > searchKey.areaRight
                    || y < searchKey.areaTop
                    || y > searchKey.areaBottom)
            {
                continue;
            }
            return searchKey;
        }
        return null;
    }

    /**
     * Creates every key view. It builds nothing unless KeypadState.status is 2. Otherwise it picks
     * a function-key layout, fills rows 0 to 3 from keyText and finishes with the function row.
     * specialEntries carries the number of layout entries used in row 3 over to the function-row
     * loop.
     */
    protected void buildKeyboard() {
        if (KeypadState.status != 2)
        {
            Toast.makeText(context, PbkdfStringDecoder.decode(""),
                    Toast.LENGTH_LONG).show();
            keyboardEnabled = false;
            return;
        }
        // The disabled set is read once, at build time, so later changes to it do not affect keys
        // already built.
        keyCharset = TransKeyDialog.disabledKeyChars;
        int[][] keypadLayout;
        // With customLayout, the map keeps its insertion order when passed to
        // Utils.convertMapToArray; each key is a drawable name suffix and each value a key code.
        if (customLayout)
        {
            LinkedHashMap<Integer, Integer> mp = new LinkedHashMap<>();

            mp.put(1, KEY_SPECIAL_6);
            mp.put(0, KEY_SPECIAL_8);
            mp.put(2, KEY_SPECIAL_2);
            mp.put(3, KEY_SPECIAL_1);
            mp.put(4, KEY_SPECIAL_4);
            mp.put(9, KEY_SPECIAL_10);
            mp.put(5, KEY_SPECIAL_5);

            keypadLayout = Utils.convertMapToArray(mp);
        } else {
            keypadLayout = defaultKeyLayout;
        }

        int rownum;
        // Type 4 uses its own layout and 4 columns per row whatever customLayout says. Other types
        // use 11 columns, and type 9's custom map uses KEY_SPECIAL_3 where the default map has
        // KEY_SPECIAL_2.
        if (keypadType == 4)
        {
            keypadLayout = type4KeyLayout;
            resources.getIdentifier(spaceLabelType4,
                    ShaStringDecoder.decode(""), packageName);
            rownum = 4;
        }
        else
        {
            if (keypadType == 9)
            {
                if (customLayout)
                {
                    LinkedHashMap<Integer, Integer> mp = new LinkedHashMap<>();

                    mp.put(1, KEY_SPECIAL_6);
                    mp.put(0, KEY_SPECIAL_8);
                    mp.put(2, KEY_SPECIAL_3);
                    mp.put(3, KEY_SPECIAL_1);
                    mp.put(4, KEY_SPECIAL_4);
                    mp.put(9, KEY_SPECIAL_10);
                    mp.put(5, KEY_SPECIAL_5);

                    keypadLayout = Utils.convertMapToArray(mp);
                } else {
                    keypadLayout = type9KeyLayout;
                }
            }
            resources.getIdentifier(spaceLabelOther,
                    PbkdfStringDecoder.decode(""), packageName);
            rownum = 11;
        }

        // maxRange caps how many character keys are built; an unknown type gets 0, so no character
        // keys are made.
        int maxRange;
        switch (keypadType)
        {
            case 4:
                maxRange = keyCodesSet4.length;
                break;
            case 5:
                maxRange = keyCodesSet5.length;
                break;
            case 6:
                maxRange = keyCodesSet6.length;
                break;
            case 7:
                maxRange = keyCodesSet7.length;
                break;
            case 8:
                maxRange = keyCodesSet8.length;
                break;
            case 9:
                maxRange = keyCodesSet9.length;
                break;
            default:
                maxRange = 0;
                break;
        }

        loadResourceIds();

        String keyLabel = null;
        int specialEntries = 0;
        int ctr = 0;
        int alphaCharCt = 0;
        // add key buttons to each row
        for (int r = 0; r < 4 && (keypadType != 4 || r != 3); r++)
        {
            ViewGroup rowGroup = (LinearLayout) findViewById(resources.getIdentifier(
                    rowLayoutNames[r], ShaStringDecoder.decode(""), packageName));

            for (int k = 0; k < rownum; k++)
            {
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(-2, -2);
                LinearLayout.LayoutParams spaceLayout = new LinearLayout.LayoutParams(-2, -2);

                // Both layout objects are new for each column, so margin changes never carry over
                // to the next key.
                setKeyMargins(layout, spaceLayout, k, r);

                // Row 3 opens with a function key at column 0, built in addition to that column's
                // character key, and closes with a second function key at column 8.
                if (r == 3)
                {
                    if (k == 0)
                    {
                        if (keypadType != 6 && keypadType != 8)
                        {
                            keyLabel = labelPrefixes[prefixFunction]
                                    + PbkdfStringDecoder.decode("");
                        }
                        else if (uppercaseLabels)
                        {
                            keyLabel = labelPrefixes[prefixFunction]
                                    + PbkdfStringDecoder.decode("");
                        }
                        else
                        {
                            keyLabel = labelPrefixes[prefixFunction]
                                    + ShaStringDecoder.decode("");
                        }

                        KeyButton key = new KeyButton(context, defaultKeyLayout[0][1]);
                        Rect bounds = applyKeyBackground(key, keyLabel,
                                keyLabel + ShaStringDecoder.decode(""));
                        key.setOnClickListener(this);
                        // The width is snapped so the function key spans whole key columns.
                        layout.width = snapToKeyPosition(Math.round(bounds.right
                                * scaleFactor));
                        layout.height = Math.round(bounds.bottom * scaleFactor);
                        key.setLayoutParams(layout);
                        key.setFocusable(false);
                        key.setContentDescription(keypadType != 6 && keypadType != 8
                                ? ShaStringDecoder.decode("")
                                : PbkdfStringDecoder.decode(""));
                        rowGroup.addView(key);
                        if (soundDisabled)
                            key.setSoundEffectsEnabled(false);

                        specialEntries++;

                        // Stored so layoutKey can shift row-3 character positions right by one or
                        // two columns.
                        row3FirstKeyWidthPx = Math.round((bounds.right - bounds.left)
                                * scaleFactor);
                    }

                    if (k == 8)
                    {
                        keyLabel = labelPrefixes[prefixFunction]
                                + defaultKeyLayout[1][0];

                        KeyButton key = new KeyButton(context, defaultKeyLayout[1][1]);
                        Rect bounds = applyKeyBackground(key, keyLabel,
                                keyLabel + PbkdfStringDecoder.decode(""));
                        key.setOnClickListener(this);
                        layout.width = snapToKeyPosition(Math.round(bounds.right
                                * scaleFactor));
                        layout.height = Math.round(bounds.bottom * scaleFactor);
                        key.setLayoutParams(layout);
                        key.setFocusable(false);
                        key.setContentDescription(accessibleLabels
                                ? ShaStringDecoder.decode("")
                                : PbkdfStringDecoder.decode(""));
                        rowGroup.addView(key);

                        if (soundDisabled)
                            key.setSoundEffectsEnabled(false);

                        specialEntries++;
                        // This break ends row 3 after the closing function key; specialEntries now
                        // counts both row-3 function keys, so the function row skips those layout
                        // entries.
                        break;
                    }
                }
                // Ends this row once every character of keyText has been used; any remaining rows
                // then also end straight away.
                if (ctr >= keyText.length())
                {
                    break;
                }
                char ch = keyText.charAt(ctr);
                ctr++;

                // A space becomes a blank key with code KEY_SPECIAL_9 and an empty description. It
                // gets the touch listener but no click listener, and it is not registered through
                // layoutKey, so hit-testing passes over it.
                if (ch == ' ')
                {
                    KeyButton spaceKey = new KeyButton(context, KEY_SPECIAL_9);
                    keyLabel = (keypadType == 4) ? spaceLabelType4
                            : spaceLabelOther;
                    Rect bounds = applyKeyBackground(spaceKey, keyLabel, keyLabel);
                    spaceKey.setOnTouchListener(this);
                    spaceLayout.width = snapToKeyPosition(Math.round(bounds.right
                            * scaleFactor));
                    spaceLayout.height = Math.round(bounds.bottom * scaleFactor);
                    spaceKey.setLayoutParams(spaceLayout);
                    boolean labelsEnabled = accessibleLabels;
                    spaceKey.setContentDescription(NO_LABEL);
                    rowGroup.addView(spaceKey);
                }
                else
                {
                    // At most maxRange character keys are created across all rows; any extra
                    // character ends the current row.
                    if (maxRange <= alphaCharCt)
                        break;

                    // The stored character is decoded through HexUtils.DEC_WORD before use, and
                    // the label, description and hit-test tag all use the decoded value.
                    char chCode = (char) HexUtils.DEC_WORD(ch);

                    // A letter uses its alphabet offset, so 'c' gives the lower prefix plus 2.
                    // Digits and symbols use the running position alphaCharCt. Symbols at
                    // positions 0-9 and 21 upward use the symbol prefix, with 11 subtracted from
                    // 21 upward, so position 25 gives 14; positions 10-20 use the digit prefix.
                    if (Character.isLowerCase(chCode))
                    {
                        keyLabel = labelPrefixes[prefixLower]
                                + (chCode - 'a');
                    }
                    else if (Character.isUpperCase(chCode))
                    {
                        keyLabel = labelPrefixes[prefixUpper]
                                + (chCode - 'A');
                    }
                    else if (Character.isDigit(chCode))
                    {
                        keyLabel = (keypadType == 4) ? labelPrefixes[prefixDigitType4]
                                + alphaCharCt : labelPrefixes[prefixDigit]
                                + alphaCharCt;
                    }
                    else if (!Character.isSpace(chCode))
                    {
                        if (alphaCharCt < 10 || alphaCharCt >= 21)
                        {
                            int acctr = alphaCharCt >= 21 ? alphaCharCt - 11
                                    : alphaCharCt;
                            keyLabel = labelPrefixes[prefixSymbol]
                                    + acctr;
                        }
                        else
                        {
                            keyLabel = labelPrefixes[prefixDigit]
                                    + alphaCharCt;
                        }
                    }

                    // The key code is the running position among character keys, which
                    // setKeyBackground compares with 10 to choose between the small and large
                    // backgrounds.
                    KeyButton key = new KeyButton(context, alphaCharCt);
                    key.setContentDescription(accessibleLabels ? mapKeyLabel(String
                            .valueOf(chCode)) : ShaStringDecoder.decode(""));
                    // An enabled key takes both listeners, so a tap reaches onTouch and then
                    // onClick.
                    if (!containsChar(chCode))
                    {
                        key.setClickable(true);
                        key.setOnTouchListener(this);
                        key.setOnClickListener(this);
                    }
                    else
                    {
                        // disabled character: counted per row and shown as a blank key
                        keyLabel = spaceLabelOther;
                        // Example: a code of 12 counts on row 1 and a code of 30 on row 3. The
                        // code then becomes KEY_SPECIAL_9, so the background methods skip the key
                        // and onInterceptTouchEvent treats it as a blank.
                        int code = key.keyCode;
                        if (code <= 8)
                        {
                            keyCountsByRow[0]++;
                        } else if (code <= 18)
                        {
                            keyCountsByRow[1]++;
                        } else if (code <= 27)
                        {
                            keyCountsByRow[2]++;
                        } else if (code <= 31)
                        {
                            keyCountsByRow[3]++;
                        }
                        key.keyCode = KEY_SPECIAL_9;
                    }
                    Rect bounds = applyKeyBackground(key, keyLabel,
                            keyLabel + PbkdfStringDecoder.decode(""));
                    // Character key widths are scaled but not snapped, unlike blank and function
                    // keys.
                    spaceLayout.width = Math.round(bounds.right * scaleFactor);
                    spaceLayout.height = Math.round(bounds.bottom * scaleFactor);
                    key.setLayoutParams(spaceLayout);
                    key.setFocusable(false);
                    rowGroup.addView(key);

                    // The code passed to the KeyButton was taken before this increment, so the
                    // next character key gets the next position.
                    alphaCharCt++;
                    // Registers the key for hit-testing under its decoded character; a repeated
                    // character replaces the earlier entry, leaving only the later key findable.
                    layoutKey(key, chCode, keyLabel, r, k);

                    if (soundDisabled)
                        key.setSoundEffectsEnabled(false);
                }
            }
        }

        // add the function key row
        ViewGroup rowGroup = (LinearLayout) findViewById(resources.getIdentifier(
                rowLayoutNames[4], ShaStringDecoder.decode(""), packageName));
        int leftRight = 0;
        // Builds the remaining layout entries in order. leftRight marks the first key, which gets
        // edgePaddingPx on its left, and the last entry gets edgePaddingPx on its right.
        for (; specialEntries < keypadLayout.length; specialEntries++)
        {
            // Steps over a KEY_SPECIAL_10 entry, so the entry after it is built in this iteration;
            // the loop increment then moves on as usual.
            if (keypadLayout[specialEntries][1] == KEY_SPECIAL_10)
            {
                specialEntries++;
            }

            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(-2, -2);

            layout.bottomMargin = layout.topMargin = keyMarginPx;

            if (leftRight == 0)
            {
                leftRight++;
                layout.leftMargin = edgePaddingPx;
                layout.rightMargin = 0;
            } else
            {
                layout.leftMargin = (keypadType == 4) ? keyMarginType4Px
                        : innerMarginPx;
                layout.rightMargin = 0;
                leftRight++;
            }
            String label = (keypadType == 4) ? labelPrefixes[prefixFunctionType4]
                    + keypadLayout[specialEntries][0] : labelPrefixes[prefixFunction]
                    + keypadLayout[specialEntries][0];

            KeyButton key = new KeyButton(context, keypadLayout[specialEntries][1]);

            String keyName;
            // For the listed labels, a suffix chosen by labelStyle 1 to 14 is tried; any other
            // style, or any other label, keeps the plain name.
            if (label.equals(PbkdfStringDecoder.decode(""))
                    || label.equals(ShaStringDecoder.decode(""))
                    || label.equals(PbkdfStringDecoder.decode(""))
                    || label.equals(ShaStringDecoder.decode(""))
                    || label.equals(PbkdfStringDecoder.decode(""))
                    || label.equals(ShaStringDecoder.decode(""))
                    || label.equals(PbkdfStringDecoder.decode(""))
                    || label.equals(ShaStringDecoder.decode(""))
                    || label.equals(PbkdfStringDecoder.decode(""))
                    || label.equals(ShaStringDecoder.decode("")))
            {
                switch (labelStyle)
                {
                    case 1:
                        keyName = label + PbkdfStringDecoder.decode("");
                        break;
                    case 2:
                        keyName = label + ShaStringDecoder.decode("");
                        break;
                    case 3:
                        keyName = label + PbkdfStringDecoder.decode("");
                        break;
                    case 4:
                        keyName = label + PbkdfStringDecoder.decode("");
                        break;
                    case 5:
                        keyName = label + PbkdfStringDecoder.decode("");
                        break;
                    case 6:
                        keyName = label + ShaStringDecoder.decode("");
                        break;
                    case 7:
                        keyName = label + ShaStringDecoder.decode("");
                        break;
                    case 8:
                        keyName = label + ShaStringDecoder.decode("");
                        break;
                    case 9:
                        keyName = label + PbkdfStringDecoder.decode("");
                        break;
                    case 10:
                        keyName = label + ShaStringDecoder.decode("");
                        break;
                    case 11:
                        keyName = label + PbkdfStringDecoder.decode("");
                        break;
                    case 12:
                        keyName = label + ShaStringDecoder.decode("");
                        break;
                    case 13:
                        keyName = label + PbkdfStringDecoder.decode("");
                        break;
                    case 14:
                        keyName = label + ShaStringDecoder.decode("");
                        break;
                    default:
                        keyName = label;
                        break;
                }
            }
            else
            {
                keyName = label;
            }

            // use the style-specific drawable when it exists
            if (resources.getIdentifier(keyName,
                    PbkdfStringDecoder.decode(""), packageName) != 0)
            {
                label = keyName;
            }
            // The pressed-state drawable name is the chosen label with a fixed suffix; if that
            // name is missing, applyKeyBackground adds no pressed state.
            Rect bounds = applyKeyBackground(key, label,
                    label + ShaStringDecoder.decode(""));
            key.setOnClickListener(this);
            // Only the last layout entry gets edge padding on its right, which closes the row
            // symmetrically with the first key.
            if (specialEntries == (keypadLayout.length - 1))
                layout.rightMargin = edgePaddingPx;
            layout.width = snapToKeyPosition(Math.round(bounds.right
                    * scaleFactor));
            layout.height = Math.round(bounds.bottom * scaleFactor);
            key.setLayoutParams(layout);
            key.setFocusable(false);
            // set content description
            switch (key.keyCode)
            {
                case KEY_SPECIAL_1:
                    key.setContentDescription(PbkdfStringDecoder.decode(""));
                    break;
                case KEY_SPECIAL_2:
                    key.setContentDescription(ShaStringDecoder.decode(""));
                    break;
                case KEY_SPECIAL_3:
                    key.setContentDescription(PbkdfStringDecoder.decode(""));
                    break;
                case KEY_SPECIAL_5:
                    key.setContentDescription(ShaStringDecoder.decode(""));
                    break;
                case KEY_SPECIAL_10:
                    key.setContentDescription(PbkdfStringDecoder.decode(""));
                    break;
                case KEY_SPECIAL_8:
                    key.setContentDescription(ShaStringDecoder.decode(""));
                    break;
                default:
                    break;
            }

            // With accessibleLabels set, only KEY_SPECIAL_4 gets an extra description here.
            // Without it, every key outside the six codes handled by the switch above gets a
            // common default description.
            if (accessibleLabels)
            {
                if (key.keyCode == KEY_SPECIAL_4)
                {
                    key.setContentDescription(PbkdfStringDecoder.decode(""));
                }
            }
            else
            {
                switch (key.keyCode)
                {
                    case KEY_SPECIAL_1:
                    case KEY_SPECIAL_2:
                    case KEY_SPECIAL_3:
                    case KEY_SPECIAL_5:
                    case KEY_SPECIAL_10:
                    case KEY_SPECIAL_8:
                        break;
                    default:
                        key.setContentDescription(PbkdfStringDecoder.decode(""));
                        break;
                }
            }
            rowGroup.addView(key);
            // Only KEY_SPECIAL_8 is made long-clickable; no long-click listener is set in this
            // class.
            if (keypadLayout[specialEntries][1] == KEY_SPECIAL_8)
                key.setLongClickable(true);

            if (soundDisabled)
                key.setSoundEffectsEnabled(false);
        }
    }

    /**
     * The listener receives keys from onClick and from onInterceptTouchEvent; while it is null,
     * onClick ignores taps.
     */
    public void setKeypadActionListener(IKeypadActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Stores the position and size of a character key and registers it under tag. The size is
     * measured once, from the first key's drawable and scaled by scaleFactor, and reused for every
     * later key.
     */
    public void layoutKey(KeyButton key, int tag, String tkDrawable,
            int row, int col) {
        if (keyWidthPx == 0 || keyHeightPx == 0)
        {
            Rect bounds = measureDrawable(tkDrawable);
            int width = keyWidthPx = bounds.right - bounds.left;
            keyHeightPx = bounds.bottom - bounds.top;
            keyWidthPx = Math.round(width * scaleFactor);
            keyHeightPx = Math.round(keyHeightPx * scaleFactor);
        }

        // Row-3 characters start after the function key at column 0: one column over, or two when
        // that key is wider than 1.5 key widths. Example: a key width of 40 and a function key of
        // 70 give a shift of 2.
        if (row == 3)
        {
            col += 1;
            if (row3FirstKeyWidthPx > keyWidthPx * 1.5F)
                col += 1;
        }

        int left;
        int gap;
        if (keypadType == 4)
        {
            left = edgePaddingPx + keyWidthPx * col;
            gap = keyMarginType4Px;
        }
        else
        {
            left = edgePaddingPx + keyWidthPx * col;
            gap = keyGapPx;
        }
        // left is edgePaddingPx plus col times (keyWidthPx + gap). With edge padding 4, width 40,
        // gap 4 and col 2, that is 92.
        left += gap * col;
        // top adds one key height and one margin for each row above, a vertical gap for each row
        // including this one, leftPadPx and one keyMarginPx. Rows above 3 also add bottomMarginPx,
        // and topOffsetPx applies to all rows. Example: leftPad 0, margin 4, height 50, gap 0 and
        // row 2 give 4 + 100 + 8 = 112.
        int top = leftPadPx + keyMarginPx + keyHeightPx * row
                + keyMarginPx * row + verticalGapPx * (row + 1);

        key.setKeyInfo(tag, left, (row > 3 ? top + bottomMarginPx : top) + topOffsetPx,
                keyWidthPx, keyHeightPx, row, col, tkDrawable);
        keyButtons.put(new Integer(tag), key);
    }

    /**
     * Returns false once buildKeyboard has refused to build because KeypadState.status was not 2.
     */
    public boolean isAvailable() {
        return keyboardEnabled;
    }

    public float getKeyboardWidth() {
        return keyboardWidth;
    }

    /**
     * Reads the screen size and density, then derives scaleFactor so that keyCount reference keys
     * and their gaps fill the allowed width. It must run before buildKeyboard and returns the
     * display width.
     */
    protected int computeLayout() {
        displayMetrics = new DisplayMetricsHelper();
        displayMetrics.init(context);
        displayMetrics.load();
        availableHeightPx = displayMetrics.getScreenHeight();
        displayWidthPx = displayMetrics.getScreenWidth();
        rawDensity = displayMetrics.getRawDensity();
        dpScale = displayMetrics.getDpScale();
        heightRatio = displayWidthPx
                / (displayMetrics.isPortrait() ? 480.0F : 800.0F);
        int extraPixels = displayMetrics.extraPixels;

        int type = keypadType;
        int keyCount;
        if (type == 4)
        {
            keyCount = 4;
        }
        else
        {
            keyCount = 11;
        }

        float gap = 4;
        keyGapPx = (int) (dpScale * gap / 1.5F);
        edgePaddingPx = 4;

        int maxWidth = maxKeyboardWidthPx;
        // A maximum width of 0, or one wider than the display, is replaced by the display width,
        // and the field is overwritten with the result.
        maxKeyboardWidthPx = maxWidth == 0 || maxWidth > displayWidthPx ? displayWidthPx
                : maxWidth;
        // The gap is fixed at 4 here, replacing the density-based value computed above, before it
        // enters the scale formula.
        keyGapPx = 4;

        String s;
        if (type == 4)
        {
            s = labelPrefixes[prefixDigitType4]
                    + ShaStringDecoder.decode("");
        }
        else
        {
            s = labelPrefixes[prefixDigit]
                    + ShaStringDecoder.decode("");
        }
        // The digit key drawable for the type sets the unscaled reference key width.
        int identifierId = resources.getIdentifier(s,
                PbkdfStringDecoder.decode(""), packageName);
        int keyWidth = resources.getDrawable(identifierId).getIntrinsicWidth();

        float sideMargin = dpScale * 10.0F;
        float availableWidth = maxKeyboardWidthPx - sideMargin * 2.0F - edgePaddingPx * 2;
        int gapCount = keyCount - 1;
        // Example: a width of 1080, dpScale 3 and edge padding 4 leave 1080 - 60 - 8 = 1012; with
        // 11 keys 80 wide, the factor is 1012 / (880 + 40) = 1.1.
        scaleFactor = availableWidth / (keyWidth * keyCount + keyGapPx * gapCount);

        // Every margin becomes the scaled gap; with a scale of 1.1, 4 rounds to 4.
        int scaledGap = Math.round(gap * scaleFactor);
        keyGapPx = scaledGap;
        keyMarginPx = scaledGap;
        innerMarginPx = scaledGap;
        keyMarginType4Px = scaledGap;

        int keyPos = Math.round(keyWidth * scaleFactor);
        snapPoints = new HashMap<>();
        for (int kn = 0; kn < keyCount; kn++)
        {
            // Snap point n is n scaled keys plus n-1 gaps, so with keys 88 wide and a gap of 4 the
            // points are 88, 180, 272 and so on.
            snapPoints.put(kn + 1, Math.round(keyPos * (kn + 1) + keyGapPx * kn));
        }

        // With the same numbers, the width is 88 * 11 + 4 * 10 + 8 = 1016.
        keyboardWidth = keyPos * keyCount + keyGapPx * gapCount + edgePaddingPx * 2;
        return displayWidthPx;
    }

    /**
     * Delivers a tapped key to the listener after restoring its released look and clearing the
     * highlight state, so the next touch starts with no key highlighted.
     */
    @Override
    public void onClick(View v) {
        if (actionListener != null && v instanceof KeyButton)
        {
            KeyButton key = (KeyButton) v;
            setKeyPressedState(key, false);

            pressedKey = null;
            previousKeyCode = 0;
            currentKeyCode = 0;
            actionListener.onKey(key);
        }
    }

    /**
     * Tracks the finger over the keypad before child views get the event. It highlights the key
     * under the finger by hand, and a release on a different key, or after the finger moved,
     * delivers the key under the finger directly. None of this runs in style mode 1.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        LogUtil.verbose(TAG, ShaStringDecoder.decode("") + event);

        if (styleModeValue == 1)
            return super.onInterceptTouchEvent(event);

        touchX = (int) event.getX();
        touchY = (int) event.getY();
        KeyButton key = findKeyAt(touchX, touchY);

        switch (event.getAction())
        {
            // DOWN records the key under the finger and resets the moved flag; both DOWN and MOVE
            // then continue to the highlight code after the switch.
            case MotionEvent.ACTION_DOWN:
                shiftKey = key;
                touchMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            {
                // A release on the key pressed at DOWN with no movement returns false, leaving the
                // tap to the child's own click handling and so to onClick.
                if (key == shiftKey && !touchMoved)
                {
                    return false;
                }

                touchX = (int) event.getX();
                touchY = (int) event.getY();
                KeyButton upKey = findKeyAt(touchX, touchY);
                // Otherwise the key under the finger is delivered directly; if there is none, only
                // the last highlight is cleared.
                if (upKey != null)
                {
                    actionListener.onKey(upKey);
                }
                else
                {
                    upKey = pressedKey;
                }
                setKeyPressedState(upKey, false);
                pressedKey = null;
                previousKeyCode = 0;
                currentKeyCode = 0;
                return super.onInterceptTouchEvent(event);
            }
            default:
                return super.onInterceptTouchEvent(event);
        }

        // detect touch moving from one key to another and set key highlights
        if (shiftKey != key)
        {
            // Any event over a different key than at DOWN, including no key at all, marks the
            // touch as moved.
            touchMoved = true;
        }

        // Over a blank or disabled key, the current highlight is cleared and false is returned;
        // pressedKey keeps its reference, so a later key change clears it again harmlessly.
        if (key != null && key.keyCode == KEY_SPECIAL_9)
        {
            setKeyPressedState(pressedKey, false);
            return false;
        }
        else if (key != null)
        {
            // The highlight changes only when the tag under the finger differs from the last one,
            // so holding still on a key does not redraw it on every move.
            currentKeyCode = key.keyTag;

            if (previousKeyCode != currentKeyCode)
            {
                previousKeyCode = currentKeyCode;
                setKeyPressedState(pressedKey, false);
                setKeyPressedState(key, true);
                pressedKey = key;
            }
        } else
        {
            // Off every key, the tracked tags and the highlight are reset.
            previousKeyCode = 0;
            currentKeyCode = 0;
            setKeyPressedState(pressedKey, false);
            pressedKey = null;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Returning false lets each key view run its own touch handling, which produces the click that
     * reaches onClick.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
