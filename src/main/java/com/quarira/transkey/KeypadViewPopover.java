/*
 * Builds a randomized on-screen keypad as a RelativeLayout. initKeypad fills keyChars from the
 * static row table for keyboardType and inserts blank keys at SecureRandom positions, or copies
 * the blank positions from a caller's buffer. It then inflates a layout resource, scales key
 * images to the screen in computeLayoutMetrics, and creates the buttons in setupKeys: one per
 * buffer character in up to four rows, then a row of function keys. onClick passes keys to the
 * IKeypadActionListener, while onInterceptTouchEvent hit-tests the bounds recorded by layoutKey to
 * move the pressed highlight and to send a key when a finger slides onto it.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.option.ITransKeyOption;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * The keypad registers itself as touch listener on the whole view, on blank keys and on character
 * keys, and as click listener on character and function keys. Its onTouch never consumes events,
 * so clicks and highlight tracking both come from onClick and onInterceptTouchEvent.
 */
public class KeypadViewPopover extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, ITransKeyOption {

    /** Keyboard View */
    View keypadView;
    /** Context */
    Context context;
    /** resources */
    Resources resources;
    /** Package Name */
    String packageName;
    /** key map */
    Map<Integer, Object> keyMap = new HashMap<Integer, Object>();
    /** default key width */
    int keyWidth = 0;
    /** default key height */
    int keyHeight = 0;
    /** key cell width */
    int keyCellWidth =  0;
    /** touch event x */
    int touchX = 0;    
    /** touch event y */
    int touchY = 0;
    /** id of the key under the touch */
    int repeatCount = 0;
    /** id of the highlighted key */
    int pressedRepeat = 0;
    /** keyboard enabled */
    private boolean keypadEnabled = true;
    /** characters whose keys are shown blank */
    private String keyboardCharset = "";
    /** keyboard type */
    public int keyboardType;    
    /** key characters of the layout */
    StringBuffer keyChars;
    /** blanked key count per row */
    private int[] keyCountsByRow = { 0, 0, 0, 0 };
    int startIndex = 0;
    /** listener */
    IKeypadActionListener actionListener;
    /** number of blank keys to insert */
    int keyPitch = 4;
    /** screen width from display metrics */
    int baseKeyHeight = 0;    
    /** screen height from display metrics */
    int spacingCount = 0;
    /**
     * Scaled density from DisplayMetricsHelper, stored by computeLayoutMetrics; no layout value in
     * this class is derived from it.
     */
    float minSpacing = 0;
    /**
     * Slot count per row for every keyboard type except 4; it is also the number of cumulative
     * widths put into keyWidthMap for those types.
     */
    private final int maxKeysPerRow = 11;
    /**
     * Slot count per row for keyboardType 4, which also has only three character rows. It sets
     * both the scale divisor and the keyWidthMap size for that type.
     */
    private final int keysPerRowA = 4;
    private final int keysPerRowB = 4;
    private final int keysPerRowC = 4;
    private final int keysPerRowD = 10;
    
    /**
     * Extra space below the bottom character row. setKeyMargins applies it as a bottom margin only
     * when the display metrics were read and the value is at least 1, and it caps the value at 50
     * by writing back to this field.
     */
    int extraPadding;
    /** resolution scaling factor */
    float density = 1.0f;
    /** key scaling factor */
    float keyScale = 0.0f;
    /** layout scaling factor */    
    private float layoutScale = 0.0f;
    /** reference screen size in pixels */
    private final float referenceWidth = 480.0f;
    /**
     * Reference sizes for layoutScale: screen width is divided by 480 in portrait and by 800
     * otherwise, so a portrait width of 720 gives 1.5 and a landscape width of 1280 gives 1.6.
     */
    private final float referenceHeight = 800.0f;
    
    /** key indent margin */
    int keyMarginLeft = 0;    
    /**
     * keyMarginTop is set equal to the scaled key gap by computeLayoutMetrics and used as each
     * row's top margin; keyMarginLeft stays 0 but is still added to every y in layoutKey.
     */
    int keyMarginTop = 0;
    /**
     * Fixed 4-pixel left margin of the first key in a row; it is also the x origin used by
     * layoutKey for hit testing.
     */
    int keyMarginEdge = 0;
    /**
     * Horizontal gap between keys in pixels, recomputed in computeLayoutMetrics as round(4 *
     * keyScale), e.g. 4 for a scale of 0.96.
     */
    int keyGapX = 0;
    /**
     * Both hold the same scaled gap as keyGapX; keyGapXOther is used for keyboardType 4 and
     * keyGapXSecond as the left margin of key views after the first column.
     */
    int keyGapXOther = 0;
    int keyGapXSecond = 0;
    
    /**
     * With value 1, touch interception is left to the superclass and character keys get a
     * state-list background so the framework draws the press; any other value keeps a fixed
     * background and lets onInterceptTouchEvent swap it by hand.
     */
    int touchMode = 0;
    boolean shiftEnabled = false;
    /**
     * When true, every key created here has its sound effects switched off.
     */
    boolean soundEffectsDisabled;
    /**
     * Key found under the finger on ACTION_DOWN; ACTION_UP compares it with the key under the
     * release point.
     */
    protected KeyButton touchDownKey;
    /**
     * Key currently shown with the pressed background; it is reset to the normal background
     * whenever the highlight moves elsewhere or a key is delivered.
     */
    private KeyButton pressedKey = null;
    /**
     * Becomes true once a DOWN or MOVE event finds a different key than the one under ACTION_DOWN,
     * and forces ACTION_UP to deliver the key under the release point.
     */
    protected boolean dragging;

    /**
     * Maps n from 1 to the row's key count to the width of n scaled keys plus n - 1 gaps;
     * findNearestKeyPosition snaps function and blank key widths to these values.
     */
    Map<Integer, Integer> keyWidthMap;
    DisplayMetricsHelper layoutHelper;
    LayoutInflater layoutInflater;

    /**
     * Drawable ids resolved by name in loadDrawableIds; applyKeyBackground and setKeyPressedState
     * choose among them by keyboard type, key code and pressed state.
     */
    private int normalKeyRes;
    private int specialBackgroundRes;
    private int normalBackgroundRes;
    private int specialKeyRes;
    private int specialKeyPressedRes;
    
    /**
     * Initial value of spacerLabel.
     */
    private final static String defaultLabel = "";

    /**
     * Character tables for keyboard types 4 to 9, in that order (A for 4 through F for 9).
     * initKeypad copies one into keyChars, and setupKeys uses the same table's length as the
     * maximum number of character keys.
     */
    private static int[] rowKeysA = { };
    private static int[] rowKeysB = { };
    private static int[] rowKeysC = { };
    private static int[] rowKeysD = { };
    private static int[] rowKeysE = { };
    private static int[] rowKeysF = { };
    /**
     * Initial value of spacerAltLabel.
     */
    private static final String defaultPackageLabel = "";
    
    /**
     * Function keys use negative codes, while character keys get their index among the character
     * keys (0 and up); several methods branch on keyCode >= 0 to tell the two apart.
     */
    public static final int KEY_CODE_SHIFT = -1;
    public final static int KEY_CODE_DONE = -2;
    public static final int KEY_CODE_CLEAR = -3;
    public static final int KEY_CODE_SPECIAL = -4;
    public static final int KEY_CODE_DELETE = -5;
    public static final int KEY_CODE_LETTER_MODE = -6;
    public final static int KEY_CODE_SYMBOL_MODE = -7;
    public static final int KEY_CODE_CANCEL = -8;
    public static final int KEY_CODE_SPACE = -9;
    public static final int KEY_CODE_ENTER = -10;


    /**
     * Layout id names of the key rows: entries 0 to 3 are the four character rows filled by
     * setupKeys, and entry 4 is the function-key row used by setupKeys and findSpecialKey.
     */
    final static String [] keyResourceNames = 
    {
		com.quarira.transkey.util.KeyboardProvider.decode(""),
        AlgorithmStrings.decode(""),
        com.quarira.transkey.util.KeyboardProvider.decode(""),
        AlgorithmStrings.decode(""),
        com.quarira.transkey.util.KeyboardProvider.decode("")
    };
    
    /**
     * spacerLabel names the blank-key image for keyboardType 4 and spacerAltLabel the one for
     * other types and for disabled characters; applyKeyImage gives spacerAltLabel keys no separate
     * pressed image.
     */
    static String
    spacerLabel = defaultLabel,
    spacerAltLabel = defaultPackageLabel;
    
    /**
     * Indexes into labelPrefixes; an image name is a prefix plus a number or suffix, such as
     * lowerCasePrefixIndex plus a letter's offset from 'a'.
     */
    static int
    lowerCasePrefixIndex = 0,
    digitPrefixIndex =  1,
    symbolPrefixIndex =  2,
    letterPrefixIndex =  3,
    upperPrefixIndex =  4,
    shiftPrefixIndex =  5,
    spacePrefixIndex =  6;
    
    /**
     * Image name prefixes selected by the index fields above, one per kind of key image.
     */
    static String [] labelPrefixes = {
        AlgorithmStrings.decode(""),
        com.quarira.transkey.util.KeyboardProvider.decode(""),
        AlgorithmStrings.decode(""),
        com.quarira.transkey.util.KeyboardProvider.decode(""),
        AlgorithmStrings.decode(""),
        com.quarira.transkey.util.KeyboardProvider.decode(""),
        AlgorithmStrings.decode("")
    };

    /**
     * Lengths of the row tables for types 5 to 9, taken once when the class loads.
     */
    static int rowKeyCounts [] = {  rowKeysB.length,
                                    rowKeysC.length,
                                    rowKeysD.length,
                                    rowKeysE.length,
                                    rowKeysF.length };
        

	/**
	 * Rows of {image suffix, key code} for function keys. setupKeys takes entries 0 and 1 for the
	 * two function keys inside the last character row and walks the rest of the chosen table for
	 * the function row.
	 */
	final static int defaultKeyLayout[][] =
	{
      
	};

	/**
	 * Function-key table used for keyboardType 9 when no mapping table is requested.
	 */
	final static int numericKeyLayout[][] =
	{

	};
		
	/**
	 * Function-key table used for keyboardType 4, even when useMappingTable is set.
	 */
	final static int alphaKeyLayout[][] =
	{

	};
    
    /**
     * When true, the DONE key gets no pressed-state image in applyKeyImage.
     */
    boolean isPressedPreview;
    /**
     * marginTop is added to every row's top margin and once per row to each key's y; marginBottom
     * is added to the top margin of row 0 and to every key's y.
     */
    private int marginTop;
    private int marginBottom;
    /**
     * When true, character keys get content descriptions from translateLabel and the SPECIAL key
     * gets its own description.
     */
    boolean altLabelMode;
    boolean hasSpacer;
    /**
     * Chooses between two images for the first function key of the last character row on keyboard
     * types 6 and 8.
     */
    boolean showSpecialKey;
    /**
     * Values 1 to 14 add a suffix to the image name of certain function keys; the suffixed image
     * is used only if its resource exists.
     */
    int labelMode;
    /**
     * Target keypad width in pixels; computeLayoutMetrics replaces 0 or any value wider than the
     * screen with the screen width.
     */
    int keyLayoutType;
    /**
     * When true, setupKeys builds the function-key table from a LinkedHashMap of index to key code
     * instead of the static tables.
     */
    boolean useMappingTable;
    
    /**
     * Constructor with every option; keyChars is null, so initKeypad places the blank keys at
     * random.
     */
    public KeypadViewPopover(Context context, int keyboardType, int keyPitch, int startIndex, boolean shiftEnabled, int extraPadding, int marginTop, int marginBottom, boolean isPressedPreview, int keyLayoutType, boolean soundEffectsDisabled, int touchMode, boolean altLabelMode, boolean hasSpacer, boolean showSpecialKey, int labelMode, boolean useMappingTable) {
        super(context);
        this.extraPadding = extraPadding;
        this.isPressedPreview = isPressedPreview;
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
        this.altLabelMode = altLabelMode;
        this.hasSpacer = hasSpacer;
        this.showSpecialKey = showSpecialKey;
        this.labelMode = labelMode;
        this.keyLayoutType = keyLayoutType;
        this.useMappingTable = useMappingTable;
        
        // initKeypad builds and lays out the keys from the option fields, so it must run after
        // they are all assigned.
        initKeypad(keyboardType, keyPitch, null, startIndex, shiftEnabled, soundEffectsDisabled, touchMode);
    }

    /**
     * Constructor that takes keyChars, so the blank keys land where that buffer has blanks instead
     * of at random positions; margins, padding and label options are zeroed.
     */
    public KeypadViewPopover(Context context, int keyboardType, int keyPitch, StringBuffer keyChars, int startIndex, boolean shiftEnabled, int keyLayoutType, boolean soundEffectsDisabled, int touchMode, boolean useMappingTable) {
        super(context);
        extraPadding = 0;
        marginTop = 0;
        marginBottom = 0;
        isPressedPreview = false;
        altLabelMode = false;
        hasSpacer = false;
        showSpecialKey = false;
        labelMode = 0;

        this.keyLayoutType = keyLayoutType;
        this.useMappingTable = useMappingTable;
        
        initKeypad(keyboardType, keyPitch, keyChars, startIndex, shiftEnabled, soundEffectsDisabled, touchMode);
    }
    
    /**
     * Constructor with a caller's buffer plus padding, top margin and pressed-preview options; the
     * remaining label options are reset to defaults.
     */
    public KeypadViewPopover(Context context, int keyboardType, int keyPitch, StringBuffer keyChars, int startIndex, boolean shiftEnabled, int extraPadding, int marginTop, boolean isPressedPreview, int keyLayoutType, boolean soundEffectsDisabled, int touchMode) {
        super(context);
        marginBottom = 0;
        altLabelMode = false;
        hasSpacer = false;
        showSpecialKey = false;
        labelMode = 0;
        
        this.extraPadding = extraPadding;
        this.isPressedPreview = isPressedPreview;
        this.marginTop = marginTop;
        
        this.keyLayoutType = keyLayoutType;
        this.useMappingTable = useMappingTable;
        
        initKeypad(keyboardType, keyPitch, keyChars, startIndex, shiftEnabled, soundEffectsDisabled, touchMode);
    }


    /**
     * Constructor with random blank placement that takes margins and label options but no padding
     * or pressed preview.
     */
    public KeypadViewPopover(Context context, int keyboardType, int keyPitch, int startIndex, boolean shiftEnabled, int keyLayoutType, boolean soundEffectsDisabled, int touchMode, int marginTop, int marginBottom, boolean altLabelMode, boolean hasSpacer, int labelMode) {
        super(context);
        extraPadding = 0;
        isPressedPreview = false;
        showSpecialKey = false;
        this.keyLayoutType = keyLayoutType;
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
        this.altLabelMode = altLabelMode;
        this.hasSpacer = hasSpacer;
        this.labelMode = labelMode;
        
        initKeypad(keyboardType, keyPitch, null, startIndex, shiftEnabled, soundEffectsDisabled, touchMode);
    }
                                                                 	
    /** 
     * loadDrawableIds 
     */
    private void loadDrawableIds() {
        // getIdentifier returns 0 when a name is not found. setupKeys calls this before creating
        // any key, because applyKeyImage and the background methods read these ids.
        normalKeyRes =  resources.getIdentifier(
        		                                AlgorithmStrings.decode(""),
        		                                com.quarira.transkey.util.KeyboardProvider.decode(""),
        		                                packageName);
        specialBackgroundRes =  resources.getIdentifier(
        		                                AlgorithmStrings.decode(""),
        		                                com.quarira.transkey.util.KeyboardProvider.decode(""),
        		                                packageName);	
        normalBackgroundRes =  resources.getIdentifier(
        		                                AlgorithmStrings.decode(""),
        		                                com.quarira.transkey.util.KeyboardProvider.decode(""),
        		                                packageName);	
        specialKeyRes =  resources.getIdentifier(
        		                                AlgorithmStrings.decode(""),
        		                                com.quarira.transkey.util.KeyboardProvider.decode(""),
        		                                packageName);
        specialKeyPressedRes =  resources.getIdentifier(
        		                                AlgorithmStrings.decode(""),
        		                                com.quarira.transkey.util.KeyboardProvider.decode(""),
        		                                packageName);
	}
	
    /**
     * findNearestKeyPosition
     */
    private int findNearestKeyPosition(int k) {
        // Before computeLayoutMetrics has run there is no table, so the requested width is used
        // unchanged.
        if (keyWidthMap == null) {
            return k;
        }
        
        int d = 0;
        // Finds the first cumulative width at or above k and returns whichever of it and the
        // previous width is closer. With entries 1→58, 2→120: k = 100 gives 120 - 100 = 20 < 100 -
        // 58 = 42, so 120; k = 70 gives 50 vs 12, so 58.
        for (int id = 1; id < keyWidthMap.size(); id++) {
            if (keyWidthMap.get(id) != null) {
                if (keyWidthMap.get(id).intValue() >= k ) {
                    // A width at or below the single-key width snaps to one key.
                    if (id == 1) {
                        d = id;
                    } else {
                        if (keyWidthMap.get(id).intValue() - k < k - keyWidthMap.get(id - 1).intValue()) {
                            d = id;
                        } else {
                            d = id - 1;
                        }
                    }
                    return keyWidthMap.get(d).intValue();
                }
            }
        }
        
        // The loop visits ids 1 to size - 1; when none of those widths reaches k, k is returned as
        // it was.
        return k;
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size with corners of the given radius made
     * transparent. An opaque rounded rectangle is drawn as a mask, then SRC_IN draws the source
     * only where the mask has coverage.
     */
    public static Bitmap roundCorners(Bitmap source, float radius) {
        int w = source.getWidth(), h = source.getHeight();
        Bitmap target = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();     
        Rect r = new Rect(0, 0, w, h);
        RectF rF = new RectF(r);      
        paint.setAntiAlias(true);
        // Clears the target to fully transparent, so pixels outside the rounded rectangle stay at
        // alpha 0.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the alpha of this colour matters: SRC_IN keeps the source pixels wherever the mask
        // is opaque.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rF, radius, radius, paint);      
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, r, r, paint);      
        return target;
    }    

    /**
     * applyKeyImage
     */
    private Rect applyKeyImage(KeyButton k, String keyNormal, String keyPressed ) {
        
        // Returns the unscaled intrinsic size of the normal image, null when getDrawable yields
        // null, or an empty rect when lookup or loading throws. Unblanked character keys get the
        // image as content plus a separate background, while function and blank keys get a
        // normal/pressed StateListDrawable as their background.
        Rect src = null;
        
        // Blank images have no pressed variant, so the same image is used for both states.
        if (keyNormal.equals(spacerAltLabel)) {
            keyPressed = keyNormal;
        }

        try {
            int resId = resources.getIdentifier(
                                        keyNormal,
                                        AlgorithmStrings.decode(""),
                                        packageName);

            Drawable dKey = resources.getDrawable(resId);
            
            if (dKey == null) {
                return null;
            }

            if (k.keyCode >= 0 && !keyNormal.equals(spacerAltLabel)) {
                // In touch mode 1 the framework shows presses through a state-list background;
                // otherwise a fixed normal background is set and onInterceptTouchEvent swaps it
                // while the finger moves.
                if (touchMode == 1) {
                    applyKeyBackground(k);
                } else {
                    setKeyPressedState(k, false);
                }

                k.setImageDrawable(dKey);
            } else {
                StateListDrawable states = new StateListDrawable();

                int resIdPressed = resources.getIdentifier(
                                                keyPressed,
                                                com.quarira.transkey.util.KeyboardProvider.decode(""),
                                                packageName);

                Drawable dpKey = resources.getDrawable(resIdPressed);
                // The negated attribute matches the not-pressed state, so the first state holds
                // the normal image and the second the pressed one.
                states.addState(new int[] { -android.R.attr.state_pressed }, dKey); 
                // With pressed preview on, the DONE key keeps its normal image while pressed; a
                // missing pressed drawable is also left out.
                if (!isPressedPreview || k.keyCode != KEY_CODE_DONE) {
                    if (dpKey != null) {
                        states.addState(new int[] { android.R.attr.state_pressed }, dpKey);
                    }
                }

                k.setBackgroundDrawable(states);

            }

            // The size is in image pixels; callers multiply it by keyScale to get layout width and
            // height.
            src = new Rect(0, 0, dKey.getIntrinsicWidth(), 
            		               dKey.getIntrinsicHeight());
        } catch (Exception e) {
            com.quarira.transkey.util.LogUtil.error(
            		"",
            		AlgorithmStrings.decode("") + e.toString());
            
            // An empty rect yields zero-sized layout values in the callers instead of an
            // exception.
            src = new Rect(0, 0, 0, 0);
        }
        return src;
    }
    
    
    public static Drawable loadRoundedDrawable(Resources res, int resId) {

        // roundCorners draws into a new bitmap, so the decoded source can be recycled once the
        // rounded copy exists; the corner radius is 12 pixels.
        Bitmap bsrc = BitmapFactory.decodeResource(res, resId);
        Bitmap bitmapRounded = roundCorners(bsrc, 12.0f);
        Drawable dKey = new BitmapDrawable(res, bitmapRounded);
        bsrc.recycle();
        return dKey;
    }


    /**
     * True only on keyboardType 9 for a character contained in keyboardCharset; setupKeys then
     * shows that key blank and disables it. A null set yields false.
     */
    private Boolean isCharInSet(char c) {
        if (keyboardCharset == null) {
            return false;
        }
        
        if (keyboardType != 9) {
            return false;
        }
        
        return keyboardCharset.contains(Character.toString(c)) ? true : false;
    }

    
    /**
     * Maps a one-character key string to the text used as its content description through a chain
     * of exact matches; any string without a match is returned unchanged.
     */
    private String translateLabel(String key) {

        String ret = key;

        if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        } else if (key.equals(com.quarira.transkey.util.KeyboardProvider.decode(""))) {
            ret = AlgorithmStrings.decode("");
        }

        return ret;

    }



    /**
     * insertRandomPadding
     */
	private void insertRandomPadding() {
        // max is the buffer length after keyPitch blanks; the loops below stop once the length
        // reaches it.
        int len = keyChars.length();
        int max = len + keyPitch;
        
        try {
            
            String rng = com.quarira.transkey.util.KeyboardProvider.decode("");
            // SecureRandom with a named algorithm picks the blank positions; if the algorithm is
            // unavailable the exception is logged and no blanks are inserted.
            Random g = SecureRandom.getInstance(rng);

            // scatter blank keys over the layout
            switch (keyboardType) {
                // Types 5 and 6 always insert five blanks, whatever keyPitch is. The offsets 0,
                // 11, 22, 22 and 33 aim each blank at a slot range of the 11-wide rows: 0–10,
                // 11–21, 22–31, 22–32 and 33–40.
                case 5:
                case 6:
                    int pos = g.nextInt(11);
                    keyChars.insert((0 + pos), ' ');
                    
                    pos = g.nextInt(11);
                    keyChars.insert(pos + 11, ' ');
                    
                    pos = g.nextInt(10);
                    keyChars.insert(pos + 22, ' ');
                    
                    pos = g.nextInt(11);
                    keyChars.insert(pos + 22, ' ');
                    
                    pos = g.nextInt(8);
                    keyChars.insert(pos + 33, ' ');
                    break;

                case 7:
                case 8:
                    pos = g.nextInt(11);
                    keyChars.insert((0 + pos), ' ');
                    
                    // keep the remaining blanks off the first row
                    int gaps = len - 11;
                    while (len < max) {
                        pos = g.nextInt(gaps);
                        keyChars.insert((pos + 11), ' ');
                        int newlen = keyChars.length();
                        if (len < newlen) {
                            len = newlen;
                        }
                    }
                    break;
                    
                default:
                    // Each pass inserts one blank anywhere in the current buffer and refreshes
                    // len, so keyPitch blanks are added for any keyPitch of 1 or more.
                    while (len < max) {
                        pos = g.nextInt(len);
                        keyChars.insert(pos, ' ');
                        int newlen = keyChars.length();
                        if (len < newlen) {
                            len = newlen;
                        }
                    }
                    break;
            }
        } catch (NoSuchAlgorithmException e) {
            com.quarira.transkey.util.LogUtil.debug(
                AlgorithmStrings.decode(""), 
                e.getStackTrace().toString()
            );
        }
        
        // Type 9 gets a fixed string appended after the blanks, so those characters always come
        // last.
        if (keyboardType == 9) {
            keyChars.append(com.quarira.transkey.util.KeyboardProvider.decode(""));
        }
    }


    /**
     * initKeypad
     */
    private void initKeypad(int keyboardType, int keyPitch, StringBuffer keyChars, int startIndex,
                                boolean shiftEnabled, boolean soundEffectsDisabled, int touchMode) {

        this.keyboardType = keyboardType;
        this.keyPitch = keyPitch;
        // The keyChars argument is not kept; the buffer is always rebuilt from the row table for
        // the type, and the argument only supplies blank positions.
        this.keyChars = new StringBuffer(50);
        this.startIndex = startIndex;
        this.shiftEnabled = shiftEnabled;
        this.soundEffectsDisabled = soundEffectsDisabled;
        this.touchMode = touchMode;

        // Types 4 to 9 each copy their table as chars; any other type leaves the buffer empty, so
        // setupKeys places no character keys.
        switch (keyboardType) {
            case 4:
                for (int i = 0; i < rowKeysA.length; i++) {
                    this.keyChars.append((char) rowKeysA[i]);
                }
                break;
            case 5:
                for (int i = 0; i < rowKeysB.length; i++) {
                    this.keyChars.append((char) rowKeysB[i]);
                }
                break;                
            case 6:
                for (int i = 0; i < rowKeysC.length; i++) {
                    this.keyChars.append((char) rowKeysC[i]);
                }
                break;
            case 7:
                for (int i = 0; i < rowKeysD.length; i++) {
                    this.keyChars.append((char) rowKeysD[i]);
                }
                break;
            case 8:
                for (int i = 0; i < rowKeysE.length; i++) {
                    this.keyChars.append((char) rowKeysE[i]);
                }
                break;
            case 9:
                for (int i = 0; i < rowKeysF.length; i++) {
                    this.keyChars.append((char) rowKeysF[i]);
                }
                break;
            default:
                break;
        }
        
        this.context = getContext();
        
        resources = getResources();
        packageName = context.getPackageName();
        
        // A null buffer means blanks are placed at random; otherwise they follow the caller's
        // buffer.
        if (keyChars == null) {
            insertRandomPadding();
        } else {
            copySpaces(keyChars, this.keyChars);
        }

	    int layoutId =  resources.getIdentifier(
	                        	                AlgorithmStrings.decode(""),
	                        	                com.quarira.transkey.util.KeyboardProvider.decode(""),
	                        	                packageName);        
        
        layoutInflater = (LayoutInflater)context.getSystemService(AlgorithmStrings.decode(""));
        // The layout is inflated without a parent and attached through addView, so setupKeys can
        // find the row layouts with findViewById.
        keypadView = layoutInflater.inflate(layoutId, null);
        
        addView(keypadView);
        // Scaling must be known before setupKeys sizes and positions the keys, and the touch
        // listener is attached last.
        computeLayoutMetrics();
        setupKeys();
        setOnTouchListener(this);
    }	 


    /**
     * setKeyMargins
     */
    private void setKeyMargins(LinearLayout.LayoutParams oKeyLayout, LinearLayout.LayoutParams oSpacerLayout, int col,
                                int row) {
        
        // oSpacerLayout is used for every character and blank key, oKeyLayout for the two function
        // keys placed inside row 3. Both get the same top margin, and only row 0's key views get
        // marginBottom added on top.
        oSpacerLayout.topMargin = keyMarginTop + marginTop;
        oSpacerLayout.bottomMargin = 0;
        
        oKeyLayout.topMargin = keyMarginTop + marginTop;
        oKeyLayout.bottomMargin = 0;
        
        if (row == 0) {
            oSpacerLayout.topMargin += marginBottom;
        }

        if (col == 0 ) {

            oKeyLayout.leftMargin = keyMarginEdge;
            oKeyLayout.rightMargin = 0;
                
            // On row 3 of types other than 4, slot 0 first places a function key using oKeyLayout,
            // so the character key after it takes a normal gap instead of the edge margin.
            if (row != 3 || keyboardType == 4) {
                oSpacerLayout.leftMargin = keyMarginEdge;
            } else {
                oSpacerLayout.leftMargin = keyGapX;
            }
            
            oSpacerLayout.rightMargin = 0;
            
        } else {
        	
            if (keyboardType == 4) {
                oSpacerLayout.leftMargin = keyGapXOther; 
            } else {
                oSpacerLayout.leftMargin = keyGapX;
            }
            
            oSpacerLayout.rightMargin = 0;
            oKeyLayout.leftMargin = keyGapXSecond;
            oKeyLayout.rightMargin = 0;
        }
        
        // bottom row
        if (row == 3) {
            com.quarira.transkey.util.LogUtil.debug(
                    "", 
                    AlgorithmStrings.decode("") + baseKeyHeight + com.quarira.transkey.util.KeyboardProvider.decode("") + spacingCount 
                    + AlgorithmStrings.decode("") + extraPadding);
            
            // The bottom margin is applied only after display metrics were read and with padding
            // of at least 1; a padding of 80, for example, is cut to 50 and also saved back into
            // extraPadding.
            if (spacingCount != 0 && baseKeyHeight != 0 && extraPadding >= 1) {
                
                if (extraPadding >= 50) {
                    extraPadding = 50;
                    com.quarira.transkey.util.LogUtil.debug(
                            "", 
                            com.quarira.transkey.util.KeyboardProvider.decode("") + extraPadding);
                    oSpacerLayout.bottomMargin = extraPadding;
                    oKeyLayout.bottomMargin = oSpacerLayout.bottomMargin;
                } else {
                    com.quarira.transkey.util.LogUtil.debug(
                            "", 
                            AlgorithmStrings.decode("") + extraPadding);
                    oSpacerLayout.bottomMargin = extraPadding;
                    oKeyLayout.bottomMargin = oSpacerLayout.bottomMargin;
                }
            }
        }
    }


    /**
     * applyKeyBackground
     */
    private void applyKeyBackground(KeyButton keyBtn) {
        
        // Sets a normal/pressed state-list background for character keys; null keys and function
        // keys are ignored.
        if (keyBtn == null) {
            return;
        }
        
        if (keyBtn.keyCode >= 0) {
            // Keyboard type 4 uses its own normal and pressed pair for every character key.
            if ( keyboardType == 4) {
                Drawable d1 = resources.getDrawable(specialKeyRes);
                Drawable d2 = resources.getDrawable(specialKeyPressedRes);
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[] { -android.R.attr.state_pressed }, d1);
                states.addState(new int[] { android.R.attr.state_pressed }, d2);

                keyBtn.setBackgroundDrawable(states);
                return;
            }

            // Key codes 0 to 9 use normalKeyRes and higher codes specialBackgroundRes, so code 3
            // on type 5 gets the first and code 12 the second; type 9 always uses
            // specialBackgroundRes. The pressed image is normalBackgroundRes.
            int special = keyBtn.keyCode < 10 ? normalKeyRes : specialBackgroundRes;
            if (keyboardType == 9) {
                special = specialBackgroundRes;
            }
            
            Drawable d1 = resources.getDrawable(special);
            Drawable d2 = resources.getDrawable(normalBackgroundRes);

            StateListDrawable states = new StateListDrawable();
            states.addState(new int[] { -android.R.attr.state_pressed }, d1);
            states.addState(new int[] { android.R.attr.state_pressed }, d2);

            keyBtn.setBackgroundDrawable(states);
        }
    }

    
    /**
     * setKeyPressedState
     */
    private void setKeyPressedState(KeyButton keyBtn, boolean pressed) {
        
        // Null and function keys are ignored, so callers can pass pressedKey without checking it.
        if (keyBtn == null) {
            return;
        }
        
        if (keyBtn.keyCode >= 0) {
            int id;
            
            // Pressed uses the same images as the pressed state in applyKeyBackground, and not
            // pressed the same as its normal state, so both touch modes look alike.
            if (pressed) {
                id = keyboardType == 4 ? specialKeyPressedRes : normalBackgroundRes;
            } else {
                if (keyboardType == 4) {
                    id = specialKeyRes;
                } else {
                    if (keyboardType == 9 || keyBtn.keyCode >= 10) {
                        keyBtn.setBackgroundResource(specialBackgroundRes);
                        return;
                    }
                    
                    id = normalKeyRes;
                }
            }
            
            keyBtn.setBackgroundResource(id);
        }
    }
    
    
    /**
     * copySpaces()
     */
    private void copySpaces(StringBuffer s_in, StringBuffer tgt) {
        // Copies only the blank positions: each blank at index i of s_in is inserted at index i of
        // tgt. Going left to right keeps earlier inserts aligned, so s_in "a b" and tgt "xy" give
        // "x y"; other characters of s_in are ignored.
        int len = s_in.length();
        for (int i = 0; i < len; i++) {
            char ch = s_in.charAt(i);

            if (ch == ' ') {
                tgt.insert(i, ch);
            }
        }
    }


    /**
     * computeLayoutMetrics
    */
    protected int computeLayoutMetrics() {

        // Despite their names, spacingCount gets the screen height and baseKeyHeight the screen
        // width; setKeyMargins only checks that both are non-zero.
        layoutHelper = new DisplayMetricsHelper();
        layoutHelper.init(context);
        layoutHelper.update();
        spacingCount = layoutHelper.getScreenHeight();
        baseKeyHeight = layoutHelper.getScreenWidth();
        minSpacing =  layoutHelper.getScaledDensity();
        density = layoutHelper.getDensity();
        
        float ref = layoutHelper.isPortrait() ? referenceWidth : referenceHeight;
        layoutScale = baseKeyHeight / ref;
        
        // A screenSize above 6 fixes the layout scale at 1.
        if (layoutHelper.screenSize > 6) {
            layoutScale =  1.0f;
        }
        
        // The row key count sets both the scale divisor and how many cumulative widths are stored.
        int keyCount = keyboardType == 4 ? keysPerRowA : maxKeysPerRow;
        
        keyGapX = (int)((4 * density) / 1.5f);
        keyMarginEdge = 4;
        // A target width of 0, or one wider than the screen, becomes the screen width.
        keyLayoutType = keyLayoutType == 0 || keyLayoutType > baseKeyHeight ? baseKeyHeight : keyLayoutType;

        keyGapX = 4;

        // The intrinsic width of a type-specific reference image serves as the unscaled width of
        // one key.
        int labelres = keyboardType == 4 ? resources.getIdentifier(
                                labelPrefixes[upperPrefixIndex] + AlgorithmStrings.decode(""),
                                com.quarira.transkey.util.KeyboardProvider.decode(""),
                                packageName)
        : resources.getIdentifier(
                labelPrefixes[symbolPrefixIndex] + AlgorithmStrings.decode(""),
                com.quarira.transkey.util.KeyboardProvider.decode(""),
                packageName);
        
        Drawable dKey =  resources.getDrawable(labelres);
        int width = dKey.getIntrinsicWidth();
        // 10 dp of padding per side, in pixels.
        float keypadPadding = density * 10;

        // subtract gap count & margins on edges of row
        keyScale = (keyLayoutType - keypadPadding * 2 - keyMarginEdge * 2) / (width * keyCount + keyGapX * (keyCount - 1));
        
        // Example: target 720, density 2 (padding 20), width 60, 11 keys, gap 4 gives (720 - 40 -
        // 8) / (660 + 40) = 0.96. The scaled gap is then round(3.84) = 4 and feeds the top margin
        // and every gap field.
        keyGapX = Math.round(4 * keyScale);
        keyMarginTop = keyGapX;
        keyGapXSecond = keyGapX;
        keyGapXOther = keyGapX;

        // With x1 = round(60 * 0.96) = 58 and gap 4, the table holds 1→58, 2→120, 3→182 and so on,
        // each rounded.
        int x1 = Math.round(width * keyScale);
        
        keyWidthMap = new HashMap<Integer, Integer>();
        
        for (int k = 0; k < keyCount; k++) {
            keyWidthMap.put(k + 1, Math.round((x1 * (k + 1) + (keyGapX * k))));
        }
        
        return baseKeyHeight;
    }
        
    
    /**
     * getDrawableRect
     */
    
    public Rect getDrawableRect(String imageName) {
        // Returns the intrinsic size of the named drawable, null when getDrawable yields null, or
        // an empty rect when loading throws, for example when the name resolves to no resource.
        int resId = resources.getIdentifier(
        							        imageName,
        							        AlgorithmStrings.decode(""),
        							        getContext().getPackageName());
        Rect src = null;
        
        try {
            Drawable dKey = resources.getDrawable(resId);

            if (dKey == null) {
                return null;
            }

            src = new Rect();
            src.left = 0;
            src.right = dKey.getIntrinsicWidth();
            src.top = 0;
            src.bottom = dKey.getIntrinsicHeight();
        } catch (Exception e) {
            src = new Rect(0, 0, 0, 0);
        }
        return src;
    }


    protected KeyButton findSpecialKey() {
        // Scans the function-key row for the SPECIAL key and returns null if there is none; every
        // child of that row is cast to KeyButton.
        LinearLayout iRow = (LinearLayout)findViewById( resources.getIdentifier(
            	    							            keyResourceNames[4],
            	    							            com.quarira.transkey.util.KeyboardProvider.decode(""),
            	    							            packageName) );
        int ct = iRow.getChildCount();
        for (int i = 0; i < ct; i++) {
            KeyButton btn = (KeyButton)iRow.getChildAt(i);
            if (btn.keyCode == KEY_CODE_SPECIAL) {
                return btn;
            }
        }

        return null;
    }


    /**
     * keyAt()
     */
    public KeyButton keyAt(int x, int y) {

        // Linear scan over keyMap with inclusive bounds; only character keys registered by
        // layoutKey are in the map, so blank and function keys are never returned.
        for (Map.Entry<Integer, Object> pairs : keyMap.entrySet()) {
            KeyButton k = (KeyButton)pairs.getValue();
            if (x >= k.keyLeft && x <= k.keyRight) {
                if (y >= k.keyTop && y <= k.keyBottom) {
                    return k;
                }
            }
        }			

        return null;
    }

    /**
     * setActionListener()
     */
    public void setActionListener(IKeypadActionListener x) {
        actionListener = x;
    }


    /**
     * layoutKey()
     */
    public void layoutKey(KeyButton key, int i, String normalImage, int row, int col) {
        // The size of the first key's image, scaled by keyScale, is computed once and reused for
        // every key's hit-test bounds.
        if (keyWidth == 0 || keyHeight == 0) {
            Rect src = getDrawableRect(normalImage);
            keyWidth = (src.right - src.left);
            keyHeight = (src.bottom - src.top);
            keyWidth = Math.round(keyWidth * keyScale);
            keyHeight = Math.round(keyHeight * keyScale);
        }

        // Row 3 starts with a function key, so character columns shift right by one, or by two
        // when that key is wider than 1.5 key widths.
        if (row == 3) {
            // if cell size is large, then skip first cell
            if (keyCellWidth > keyWidth * 1.5f) {
                col++;
            }

            col++;
        }


        // Example: col 2, key width 58 and gap 4 give x = 4 + 116 + 8 = 128.
        int x = (keyboardType == 4) ? 
                keyMarginEdge + (col * keyWidth) + (col * keyGapXOther) 
                        : keyMarginEdge + (col * keyWidth) + (col * keyGapX);
        
        // Example: row 2, key height 80, keyMarginTop 4, marginTop 0, marginBottom 0 gives y = 0 +
        // 4 + 160 + 8 = 172.
        int y =  keyMarginLeft + keyMarginTop + row * keyHeight + keyMarginTop * row 
                        + marginTop * (row + 1);
        if (row > 3) {
            y += extraPadding;
        }
        y += marginBottom;
        
        key.setKeyInfo(i, x, y, keyWidth, keyHeight, row, col, normalImage);

        // Keys are stored by the id argument, which setupKeys passes as the character value, so a
        // repeated character replaces the earlier entry.
        keyMap.put(new Integer(i), key);					
    }

    
    public boolean isKeypadEnabled() {
        return keypadEnabled;
    }

    /**
     * getLayoutScale
     */
    public float getLayoutScale() {
        return layoutScale;
    }


    public float getKeyScale() {
        return keyScale;
    }
    

    public int getKeyboardType() {
        return keyboardType;
    }


    /**
     * setupKeys
     */
	protected void setupKeys() {
 
        // When TransKeyState.status is not 2, a message is shown, the keypad is marked disabled
        // and no keys are created.
        if (TransKeyState.status != 2) {
            Toast.makeText(context, com.quarira.transkey.util.KeyboardProvider.decode(""), Toast.LENGTH_LONG).show();
            keypadEnabled =  false;
            return;
        }

        keyboardCharset = TransKeyPopOver.disabledKeyChars;

        int[][] k = defaultKeyLayout;
        int keyCount = maxKeysPerRow;
        if (useMappingTable) {
            // LinkedHashMap keeps insertion order, and Utils.convertMapToArray turns the
            // index-to-code pairs into the function table.
            LinkedHashMap<Integer, Integer> m = new LinkedHashMap<Integer, Integer>();
            m.put(1, KEY_CODE_LETTER_MODE);
            m.put(0, KEY_CODE_CANCEL);
            m.put(2, KEY_CODE_DONE);
            m.put(3, KEY_CODE_SHIFT);
            m.put(4, KEY_CODE_SPECIAL);
            m.put(9, KEY_CODE_ENTER);
            m.put(5, KEY_CODE_DELETE);

            k = Utils.convertMapToArray(m);
        }

        // Type 4 always uses alphaKeyLayout and four slots per row, replacing any mapping table
        // built above.
        if (keyboardType == 4) {
            k = alphaKeyLayout;
            resources.getIdentifier(spacerLabel, AlgorithmStrings.decode(""), packageName);
            keyCount = keysPerRowA;	
        } else {
            // For type 9 the mapping table has CLEAR where the general table has DONE.
            if (keyboardType == 9) {
                if (useMappingTable) {
                    LinkedHashMap<Integer, Integer> m = new LinkedHashMap<Integer, Integer>();
                    m.put(1, KEY_CODE_LETTER_MODE);
                    m.put(0, KEY_CODE_CANCEL);
                    m.put(2, KEY_CODE_CLEAR);
                    m.put(3, KEY_CODE_SHIFT);
                    m.put(4, KEY_CODE_SPECIAL);
                    m.put(9, KEY_CODE_ENTER);
                    m.put(5, KEY_CODE_DELETE);
                    
                    k = Utils.convertMapToArray(m);
                } else {
                    k = numericKeyLayout;
                }
            }

            resources.getIdentifier(spacerAltLabel, com.quarira.transkey.util.KeyboardProvider.decode(""), packageName);
            keyCount = maxKeysPerRow;
        }

        // rowKeysLen caps the number of character keys placed, whatever the length of the buffer
        // with its blanks.
        int rowKeysLen = 0;
        switch(keyboardType)
        {
	        case 4:
	        	rowKeysLen = rowKeysA.length;
	        	break;
	            
	        case 5:
	        	rowKeysLen = rowKeysB.length;
	        	break;
	        	
	        case 6:
	        	rowKeysLen = rowKeysC.length;
	        	break;
	            
	        case 7:
	        	rowKeysLen = rowKeysD.length;
	        	break;
	
	        case 8:
	        	rowKeysLen = rowKeysE.length;
	        	break;
	                
	        case 9:
	        	rowKeysLen = rowKeysF.length;
	        	break;
	        default:
	        	break;
        }
        

        // 97 is 'a', so a lowercase 'c' gives image index 2.
        int firstLetter = 97;

        loadDrawableIds();

        String specialImage = null;
        // number of last-row function keys already placed
        int layoutIndex = 0;
        // keyIter walks the buffer including blanks, while keyIndex counts only character keys and
        // becomes their key code.
        int keyIter = 0;
        int keyIndex = 0;
        // Rows 0 to 3 are filled; type 4 stops after row 2.
        for (int row = 0; row < 4; row++) {
            if (keyboardType == 4 && row == 3) {
                break;
            }

            LinearLayout iRow = (LinearLayout)findViewById(resources
                    .getIdentifier(keyResourceNames[row], AlgorithmStrings.decode(""), packageName));
            
            // Each slot uses one buffer character. In row 3, slot 0 first adds a function key
            // before its character, and slot 8 adds a second function key and ends the row, so row
            // 3 holds at most eight characters.
            for (int i = 0; i < keyCount; i++) {
                LinearLayout.LayoutParams oKeyLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams oSpacerLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                
                setKeyMargins(oKeyLayout, oSpacerLayout, i, row);

                Rect src = null;
                
                // first column on last row
                if (row == 3 && i == 0) {
                    if (keyboardType == 6 || 
                        keyboardType == 8) {
                        specialImage = showSpecialKey 
                                ? 	labelPrefixes[shiftPrefixIndex] + com.quarira.transkey.util.KeyboardProvider.decode("") 
                                :	labelPrefixes[shiftPrefixIndex] + AlgorithmStrings.decode("");
                    } else {
                        specialImage = labelPrefixes[shiftPrefixIndex] + com.quarira.transkey.util.KeyboardProvider.decode("");
                    }

                    // The first function key's code always comes from entry 0 of defaultKeyLayout,
                    // even when another function table was chosen.
                    KeyButton iKey = new KeyButton(context, defaultKeyLayout[0][1]);
                    
                    src = applyKeyImage(iKey, specialImage, specialImage + AlgorithmStrings.decode(""));
                    
                    iKey.setOnClickListener(this);

                    // Function key widths snap to the nearest whole number of key cells from
                    // keyWidthMap.
                    oKeyLayout.width = 
                        findNearestKeyPosition(Math.round(src.right * keyScale));
                    oKeyLayout.height = Math.round(src.bottom * keyScale);

                    iKey.setLayoutParams(oKeyLayout);
                    iKey.setFocusable(false);

                    iKey.setContentDescription(
                            keyboardType == 6 
                                    || keyboardType == 8 ? 
                                            com.quarira.transkey.util.KeyboardProvider.decode("")
                                            :  AlgorithmStrings.decode(""));

                    iRow.addView(iKey);

                    if (soundEffectsDisabled) {
                        iKey.setSoundEffectsEnabled(false);
                    }

                    layoutIndex++;
                    // layoutKey compares this width with 1.5 key widths to decide how far row 3
                    // characters shift.
                    keyCellWidth = Math.round((src.right - src.left) * keyScale);
                }

                // ninth column on last row
                if (row == 3 && i == 8) {
                    specialImage = labelPrefixes[shiftPrefixIndex]
                            + defaultKeyLayout[1][0];

                    // Code and image suffix of the second row-3 function key come from entry 1 of
                    // defaultKeyLayout.
                    KeyButton iKey = new KeyButton(context, defaultKeyLayout[1][1]);
                    
                    src = applyKeyImage(iKey, specialImage, specialImage + com.quarira.transkey.util.KeyboardProvider.decode(""));

                    iKey.setOnClickListener(this);

                    oKeyLayout.width = 
                        findNearestKeyPosition(Math.round(src.right * keyScale));
                    
                    oKeyLayout.height = Math.round(src.bottom * keyScale);

                    iKey.setLayoutParams(oKeyLayout);
                    iKey.setFocusable(false);
                    iKey.setContentDescription(	altLabelMode 
                            ? AlgorithmStrings.decode("")
                            : com.quarira.transkey.util.KeyboardProvider.decode(""));
                    iRow.addView(iKey);

                    if (soundEffectsDisabled) {
                        iKey.setSoundEffectsEnabled(false);
                    }

                    // layoutIndex ends at 2 here, and the function row loop starts from that index
                    // of the function table.
                    layoutIndex++;
                    break;
                }
                
                // An exhausted buffer ends the row early.
                if (keyIter >= keyChars.length()) {
                    break;
                }

                char ch = keyChars.charAt(keyIter++);
                // A blank becomes a spacer key with code SPACE: it gets a touch listener but no
                // click listener and is not registered in keyMap.
                if (ch == ' ') {
                    KeyButton iKey = new KeyButton(context, KEY_CODE_SPACE);
                   
                    specialImage = keyboardType == 4 ? spacerLabel : spacerAltLabel;
                    src = applyKeyImage(iKey, specialImage, specialImage);
                    
                    iKey.setOnTouchListener(this);

                    oSpacerLayout.width =  findNearestKeyPosition( Math.round(src.right * keyScale));
                    oSpacerLayout.height =  Math.round(src.bottom * keyScale);

                    iKey.setLayoutParams(oSpacerLayout);
                    iKey.setContentDescription("");
                    iRow.addView(iKey);

                } else {

                    // Once every table character is placed, the rest of the row is skipped.
                    if (rowKeysLen <= keyIndex) {
                        break;
                    }

                    // Each buffer value is passed through CipherStrings.DEC_WORD, and the result c
                    // chooses the image and content description.
                    char c = (char)CipherStrings.DEC_WORD(ch);

                    int delta = 0;

                    // Lowercase and uppercase use their offset from 'a' or 'A'. Digits use
                    // keyIndex with a type-dependent prefix. Other characters use letterPrefix for
                    // keyIndex below 10 or from 21 (with 11 subtracted from 21 on, so 23 gives
                    // 12), and symbolPrefix plus keyIndex otherwise.
                    if (Character.isLowerCase(c)) {
                        delta = (int)(c - firstLetter);
                        specialImage = labelPrefixes[lowerCasePrefixIndex] + delta;
                    } else if (Character.isUpperCase(c)) {

                        delta = (int)(c - 65);
                        specialImage = labelPrefixes[digitPrefixIndex] + delta;

                    } else if (Character.isDigit(c)) {
                        if (keyboardType == 4) {
                            specialImage = labelPrefixes[upperPrefixIndex]
                                            + keyIndex;
                        } else {
                            specialImage = labelPrefixes[symbolPrefixIndex]
                                            + keyIndex;
                        }

                    } else if (!Character.isSpace(c)) {
                        if (keyIndex < 10 || keyIndex >= 21) {
                            delta = keyIndex >= 21 ? keyIndex - 11 : keyIndex;
                            specialImage = labelPrefixes[letterPrefixIndex] + delta;
                        } else {
                            specialImage = labelPrefixes[symbolPrefixIndex]
                                            + keyIndex;
                        }
                    }
                    
                    KeyButton iKey = new KeyButton(context, keyIndex);
                    
                    iKey.setContentDescription(altLabelMode
                            ? translateLabel(String.valueOf(c))
                            : AlgorithmStrings.decode(""));

                    // A disabled character gets the blank image and code SPACE and no listeners.
                    // Its old code is counted per row at thresholds 8, 18, 27 and 31, so code 15
                    // counts in row 1.
                    if (isCharInSet(c)) {
                        specialImage = spacerAltLabel;
                        
                        if (iKey.keyCode <= 8) {
                            keyCountsByRow[0]++;	
                        } else if (iKey.keyCode <= 18) {
                            keyCountsByRow[1]++;	
                        } else if (iKey.keyCode <= 27) {
                            keyCountsByRow[2]++;	
                        } else if (iKey.keyCode <= 31) {
                            keyCountsByRow[3]++;	
                        }
                        
                        iKey.keyCode = KEY_CODE_SPACE; // special case
                    } else {
                        iKey.setClickable(true);
                        iKey.setOnTouchListener(this);
                        iKey.setOnClickListener(this);
                    }

                    // Because a disabled key now carries the blank image name, applyKeyImage gives
                    // it the blank state list instead of a character background.
                    src = applyKeyImage(iKey, specialImage, specialImage + com.quarira.transkey.util.KeyboardProvider.decode(""));

                    // Character key sizes are the scaled image size, not snapped to keyWidthMap.
                    oSpacerLayout.width = Math.round(src.right * keyScale);
                    oSpacerLayout.height = Math.round(src.bottom * keyScale);

                    iKey.setLayoutParams(oSpacerLayout);
                    iKey.setFocusable(false);

                    iRow.addView(iKey);

                    keyIndex++;

                    // The character value, not keyIndex, is passed as the map key and id.
                    layoutKey(iKey, c, specialImage, row, i);

                    if (soundEffectsDisabled) {
                        iKey.setSoundEffectsEnabled(false);
                    }
                }
            }
        }

        LinearLayout iRow = (LinearLayout)findViewById(resources
                .getIdentifier(keyResourceNames[4], AlgorithmStrings.decode(""),
                        packageName));
        
        int iCol = 0;

        // Starts after the entries already used inside row 3, which is 2 except for type 4, where
        // row 3 is skipped and it stays 0.
        for (int i = layoutIndex; i < k.length; i++) {
            // An ENTER entry is skipped by moving i to the next entry, so no ENTER key is built in
            // this row.
            if (k[i][1] == KEY_CODE_ENTER) {
                i++;
            }

            LinearLayout.LayoutParams oKeyLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            oKeyLayout.topMargin = keyMarginTop;
            oKeyLayout.bottomMargin = keyMarginTop;

            // The first key gets the edge margin, and the last table entry also gets the edge
            // margin on its right.
            if (iCol == 0) {
                oKeyLayout.leftMargin = keyMarginEdge;
                oKeyLayout.rightMargin = 0;
            } else {
                oKeyLayout.leftMargin = keyboardType == 4 ? keyGapXOther : keyGapXSecond;
                oKeyLayout.rightMargin = 0;
            }
            
            iCol++;

            // The image name is a prefix plus the entry's suffix; type 4 uses its own prefix.
            String keyLabel =
                    keyboardType == 4
                            ? labelPrefixes[spacePrefixIndex] + k[i][0]
                            : labelPrefixes[shiftPrefixIndex] + k[i][0];

            // some labels have a variant image per label mode
            String imageName = keyLabel;
            if (keyLabel.equals(com.quarira.transkey.util.KeyboardProvider.decode("")) || 
            	keyLabel.equals(AlgorithmStrings.decode("")) ||
            	keyLabel.equals(com.quarira.transkey.util.KeyboardProvider.decode("")) ||
            	keyLabel.equals(AlgorithmStrings.decode("")) ||
            	keyLabel.equals(com.quarira.transkey.util.KeyboardProvider.decode("")) ||
            	keyLabel.equals(AlgorithmStrings.decode("")) ||
            	keyLabel.equals(com.quarira.transkey.util.KeyboardProvider.decode("")) || 
            	keyLabel.equals(AlgorithmStrings.decode("")) || 
            	keyLabel.equals(com.quarira.transkey.util.KeyboardProvider.decode("")) ||
            	keyLabel.equals(AlgorithmStrings.decode(""))
            ) {
                // Chooses the image-name suffix for label modes 1 to 14; any other mode keeps the
                // base name.
                switch (labelMode) {
                    case 14:
                    	imageName += AlgorithmStrings.decode("");
                        break;
                    case 13:
                    	imageName += com.quarira.transkey.util.KeyboardProvider.decode("");
                        break;
                    case 12:
                    	imageName += AlgorithmStrings.decode("");
                        break;
                    case 11:
                    	imageName += com.quarira.transkey.util.KeyboardProvider.decode("");
                        break;
                    case 10:
                    	imageName += AlgorithmStrings.decode("");
                        break;
                    case 9:
                    	imageName += com.quarira.transkey.util.KeyboardProvider.decode("");
                        break;
                    case 8:
                    	imageName += AlgorithmStrings.decode("");
                        break;
                    case 7:
                    	imageName += AlgorithmStrings.decode("");
                        break;
                    case 6:
                    	imageName += AlgorithmStrings.decode("");
                        break;
                    case 5:
                    	imageName += com.quarira.transkey.util.KeyboardProvider.decode("");
                        break;
                    case 4:
                    	imageName += com.quarira.transkey.util.KeyboardProvider.decode("");
                        break;
                    case 3:
                    	imageName += com.quarira.transkey.util.KeyboardProvider.decode("");
                        break;
                    case 2:
                    	imageName += AlgorithmStrings.decode("");
                        break;
                    case 1:
                    	imageName += com.quarira.transkey.util.KeyboardProvider.decode("");
                        break;
                    default:
                        break;
                }
            }


            KeyButton iKey = new KeyButton(context, k[i][1]);
            
            int id = resources.getIdentifier(
										    imageName,
										    com.quarira.transkey.util.KeyboardProvider.decode(""),
										    packageName);
            
            // use the variant only when its resource exists
            if (id != 0) {
                keyLabel = imageName;
            }

            // The pressed image name is the chosen label plus a fixed suffix.
            Rect src = applyKeyImage(iKey, keyLabel, keyLabel + AlgorithmStrings.decode(""));


            iKey.setOnClickListener(this);
            if (i == k.length - 1) {
                oKeyLayout.rightMargin = keyMarginEdge;
            }

            // Function keys also snap their width to whole key cells.
            oKeyLayout.width = findNearestKeyPosition(Math.round(src.right * keyScale));
            oKeyLayout.height = Math.round(src.bottom * keyScale);

            iKey.setLayoutParams(oKeyLayout);
            iKey.setFocusable(false);

            // Fixed descriptions for SHIFT, DONE, CLEAR, CANCEL, DELETE and ENTER. Without
            // altLabelMode every other function key, such as SPECIAL, gets one shared description;
            // with it only SPECIAL is changed.
            switch (iKey.keyCode) {
                case KEY_CODE_SHIFT:
                    iKey.setContentDescription(com.quarira.transkey.util.KeyboardProvider.decode(""));
                    break;
                case KEY_CODE_DONE:
                    iKey.setContentDescription(
                    AlgorithmStrings.decode(""));
                    break;
                case KEY_CODE_CLEAR:
                    iKey.setContentDescription(
                    com.quarira.transkey.util.KeyboardProvider.decode(""));
                    break;
                case KEY_CODE_CANCEL:
                    iKey.setContentDescription(
                    AlgorithmStrings.decode(""));
                    break;
                case KEY_CODE_DELETE:
                    iKey.setContentDescription(AlgorithmStrings.decode(""));
                    break;
                case KEY_CODE_ENTER:
                    iKey.setContentDescription(
                            com.quarira.transkey.util.KeyboardProvider.decode(""));
                    break;
            }

            if (altLabelMode) {
                if (iKey.keyCode == KEY_CODE_SPECIAL) {
                    iKey.setContentDescription(com.quarira.transkey.util.KeyboardProvider.decode(""));
                }
            } else {
                if (iKey.keyCode != KEY_CODE_SHIFT
                        && iKey.keyCode != KEY_CODE_DONE
                        && iKey.keyCode != KEY_CODE_CLEAR
                        && iKey.keyCode != KEY_CODE_DELETE
                        && iKey.keyCode != KEY_CODE_ENTER
                        && iKey.keyCode != KEY_CODE_CANCEL) {

                    iKey.setContentDescription(com.quarira.transkey.util.KeyboardProvider.decode(""));
                }
            }

            iRow.addView(iKey);

            // CANCEL is marked long-clickable; no long-click listener is attached here.
            if (k[i][1] == KEY_CODE_CANCEL) {
                iKey.setLongClickable(true);
            }

            if (soundEffectsDisabled) {
                iKey.setSoundEffectsEnabled(false);
            }
        }
    }

    
    @Override
    public void onClick(View v) {
        KeyButton key;
        
        // With no listener set, a click does nothing, not even resetting the highlight.
        if (actionListener != null && v instanceof KeyButton) {
            key = (KeyButton)v;
            // The clicked key's highlight and the tracking ids are cleared before the listener
            // runs.
            setKeyPressedState(key, false);
            pressedKey = null;
            repeatCount = 0;
            pressedRepeat = 0;
            actionListener.onKey(key);
        }
    }
    

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        
        // Touch mode 1 relies on the framework's pressed states, so nothing is tracked here.
        if (touchMode == 1) {
            return super.onInterceptTouchEvent(motionEvent);
        } else {
            touchX = (int)motionEvent.getX();
            touchY = (int)motionEvent.getY();
        }

        KeyButton key = keyAt(touchX, touchY);
        KeyButton press;

        switch (motionEvent.getAction()) {

        case MotionEvent.ACTION_DOWN:
            touchDownKey = key;
            dragging = false;
            break;

        case MotionEvent.ACTION_MOVE:
            break;

        // If the finger comes up on its down key without crossing others, false is returned and
        // the key's own click reaches onClick. Otherwise the key under the release point is sent
        // directly to actionListener; if none is there, only the highlight is cleared.
        case MotionEvent.ACTION_UP:
            if (key != touchDownKey || dragging) {
                touchX = (int)motionEvent.getX();
                touchY = (int)motionEvent.getY();
                press = keyAt(touchX, touchY);

                if (press != null) {
                    actionListener.onKey(press);
                } else {
                    press = pressedKey;
                }

                setKeyPressedState(press, false);
                pressedKey = null;
                repeatCount = 0;
                pressedRepeat = 0;
                return super.onInterceptTouchEvent(motionEvent);
            }
            return false;

        default:
            return super.onInterceptTouchEvent(motionEvent);
        }

        // Reached only for DOWN and MOVE events.
        if (touchDownKey != key) {
            dragging = true;
        }

        // A blank key under the finger clears the highlight but leaves pressedKey set.
        if (key != null && key.keyCode == KEY_CODE_SPACE) {
            setKeyPressedState(pressedKey, false);
            return false;
        }

        // The highlight moves only when keyId changes, so MOVE events within one key do not redraw
        // backgrounds.
        if (key != null) {
            repeatCount = key.keyId;
            if (pressedRepeat != repeatCount) {
                pressedRepeat = key.keyId;
                setKeyPressedState(pressedKey, false);
                setKeyPressedState(key, true);
                pressedKey = key;
            }
        } else {
            pressedRepeat = 0;
            repeatCount = 0;
        
            setKeyPressedState(pressedKey, false);
            pressedKey = null;
        }

        return super.onInterceptTouchEvent(motionEvent);

    }


    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        return false;
    }
}
