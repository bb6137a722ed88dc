/*
 * Runs an on-screen secure keypad inside a FrameLayout and a RelativeLayout supplied by the
 * caller, and reports each entry to listeners only as ciphertext. init reads the options from an
 * Intent into a TransKeyViewData and builds the TransKeyCipher. showKeypad builds a KeypadView for
 * a keypad type, and the KeypadView calls back into onKey for presses and onDrawPopup for press
 * previews. Each accepted key becomes one encrypted 16-byte block appended to viewData.cipherData,
 * and a random printable character is appended to viewData.inputText, so blockCount and the text
 * length move in step. On done or cancel, putResultExtras fills an Intent with hex, HMAC-prefixed,
 * padded and optional RSA forms for the action listener. init must run before any other call,
 * because viewData and cipher are created there.
 */
package com.quarira.transkey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.crypto.TransKeyProvider;
import com.quarira.transkey.pbkdf.KeyStrings;
import com.quarira.transkey.sha.HmacHasher;
import com.quarira.transkey.ui.TransKeyAlertDialog;
import com.quarira.transkey.util.KeyboardProvider;
import com.quarira.transkey.util.LogUtil;
import com.quarira.transkey.util.SecureRandomSource;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

@Deprecated
public class TransKeyWebCtrl implements IKeypadActionListener {
    /**
     * Holds the last key description or resource name computed by onDrawPopup, selectKeyType or
     * loadInputDrawables; onDrawPopup uses it straight away to look up the popup icon drawable by
     * name.
     */
    String keyDescription = "";
    /**
     * Static, so it is shared by every instance. When true, the done key clears the input instead
     * of finishing, and onKey finishes the session on its own once blockCount reaches maxLength.
     */
    protected static boolean sDebugMode = false;
    private static final String TAG = "TransKeyCtrl";
    /**
     * When non-empty, alerts show this as the title and the message in the body; when empty, the
     * message itself becomes the dialog title.
     */
    String dialogTitle = "";

    String customNaviImagePrefix = "";
    /**
     * Set to true only by the -1 key, so that the next showButtonsForType rearranges the existing
     * KeypadView instead of building a new one; showButtonsForType resets it to false after every
     * show.
     */
    boolean keypadCreated = false;
    boolean inputLocked = false;
    /**
     * The type passed most recently to showKeypad or showButtonsForType;
     * showKeypad_changeOrientation rebuilds the keypad from it.
     */
    int currentKeypadType;
    int keypadCounter = 0;

    ITransKeyCallbackListener callbackListener;
    ITransKeyActionListener actionListener;
    ITransKeyActionListenerEx actionListenerEx;
    ITransKeyLengthListener lengthListener;

    private FrameLayout keypadFrame;
    /**
     * Container for the press-preview buttons. Its children are tagged 0 for the key background
     * and 1 for the icon, and drawKeyButton reuses them on later presses instead of adding new
     * ones.
     */
    RelativeLayout keypadContainer = null;
    private LinearLayout.LayoutParams keypadLayoutParams;
    private Context context;
    private Handler handler = new Handler();

    Resources resources;

    /**
     * These four backgrounds are reloaded by loadKeypadImages on every keypad show. drawKeyButton
     * chooses among them by keypad type and key category, and compares them by identity to choose
     * the icon offsets.
     */
    private Drawable keyDrawable;
    private Drawable altKeyDrawable;
    private Drawable specialKeyDrawable;
    private Drawable numpadKeyDrawable;

    private KeypadView keypadView;
    private TransKeyViewData viewData;
    private TransKeyCipher cipher;

    private SoundPool soundPool;
    private int soundId;
    private final String logTag = getClass().getSimpleName();

    boolean sequentialEnabled = true;
    /**
     * Input position reported alongside actionListenerEx: it goes up on each stored key, down on
     * BackSpace, and showKeypad(int, int) sets its starting value.
     */
    private int currentIdx = 0;

    private final String blankText = "";
    private float keypadRate = 0;

    /**
     * Vertical offset set through setHeightOnKeypress. It is read back through getKeypadIndex and
     * added to the popup y position.
     */
    private int keypadHeight = 0;
    private int keypadOffsetX = 0;

    /**
     * Turns the margin extras into pixels in readIntentExtras.
     */
    private float scaledDensity;
    /**
     * Top edge of the window's visible frame. It is subtracted from key coordinates so that popups
     * land in the container's coordinate space, and windowTopMeasured makes the measurement happen
     * only once.
     */
    int windowTop = 0;
    boolean windowTopMeasured = false;

    static String cursorResName = "transkey_cursor";
    /**
     * Resource name of the masked-character image that loadInputDrawables uses for entries it does
     * not decode.
     */
    static String inputPasswordResName = "transkey_input_password";

    // Prefixes of resource names that are completed with a key index
    static String[] charPrefixes = {
        KeyStrings.decode(""),
        TransKeyProvider.decodeString(""),
        KeyStrings.decode(""),
        TransKeyProvider.decodeString(""),
        KeyStrings.decode("")
    };

    /**
     * Read from the mTK_Hide_Timer_Delay extra, with 2 used when it is absent.
     */
    int hideTimerDelay = 2;

    /**
     * Sizes both keypadViews and keypadFlags; setAllKeypadFlags loops up to this bound to set
     * every flag.
     */
    private static final int MAX_KEYPADS = 5;
    private KeypadView[] keypadViews = new KeypadView[MAX_KEYPADS];
    private boolean[] keypadFlags = new boolean[MAX_KEYPADS];
    private boolean animationEnabled = true;
    private boolean dismissing = false;

    Window window = null;
    /**
     * Kept between presses so that repeated attempts past the maximum length update one toast's
     * text instead of queueing new toasts.
     */
    Toast toast = null;

    /**
     * Used only with useShiftOption. False means the shifted keypad (type 6 or 8) falls back to 5
     * or 7 after one key; true means shift is locked. finishTransKey resets it.
     */
    boolean shiftToggled = false;
    /**
     * Taken from KeypadView.getScaleRate each time a keypad is shown, and multiplied into every
     * popup width, height and icon size.
     */
    float keypadScale = 0f;

    /**
     * Checked by init; when true, FLAG_SECURE is set on the activity window so its content is kept
     * out of screenshots and non-secure displays.
     */
    boolean preventScreenCapture = false;
    /**
     * Enables the 300 ms slideUp and slideDown translations; both are skipped in landscape mode
     * whatever this value is.
     */
    boolean animateKeypad = false;
    boolean reArrangeKeypad = true;

    /**
     * In landscape mode the slide animations are skipped, and the keypad frame is not set to GONE
     * when input finishes or is cancelled.
     */
    boolean isLandscapeMode = false;

    boolean keypadVisibleFlag = false;

    /**
     * These two flags replace the built-in maximum-length toast and minimum-length dialog with
     * calls to maxTextSizeCallback and minTextSizeCallback on callbackListener.
     */
    boolean useCustomMaxAlert = false;
    boolean useCustomMinAlert = false;

    @Deprecated
    public TransKeyWebCtrl(Context context) {
        this.context = context;

        resources = context.getResources();

        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here, before the object is usable.
        window = ((Activity) this.context).getWindow();

        this.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Check if keypad UI is visible
     */
    public boolean isShown() {
        // Returns false until a KeypadView has been built by showButtonsForType.
        return keypadView != null ? keypadView.isShown() : false;
    }

    /**
     * Reload the drawables of the entered keys from the encrypted input blocks
     */
    private void loadInputDrawables() {
        // Each entry occupies one 16-byte block of cipherData. Block i is decrypted on its own,
        // and its first two bytes, written by handleInput as keypad type plus one and key code
        // plus one, are mapped back through TransKeyActivity's key code tables to a character.
        // That character chooses an image resource name.
        byte[] block = new byte[16];
        if (viewData.blockCount > 0) {
            for (int i = 0; i < viewData.blockCount; i++) {
                int inputType = viewData.inputType;
                int resId;
                // For input types 1 to 4 only the last block is decrypted, and earlier entries use
                // the masked image; for other types every block is decrypted. For example, with
                // inputType 2 and blockCount 3, blocks 0 and 1 are masked and block 2 is decoded.
                if ((inputType != 2 && inputType != 3 && inputType != 4 && inputType != 1) || i == viewData.blockCount - 1) {
                    System.arraycopy(viewData.cipherData, i * 16, block, 0, 16);
                    byte[] plain = cipher.decryptData(block, 16);
                    // Subtracting one undoes the offsets that handleInput adds. A space, stored as
                    // 0x06 and 0x25, comes back as keypad type 5 and key index 36.
                    int keypadType = plain[0] - 1;
                    int keyIndex = plain[1] - 1;
                    int encoded;
                    // Only keypad types 4 to 9 have tables; any other type yields code 0.
                    switch (keypadType) {
                        case 4:
                            encoded = TransKeyActivity.keyCodesType4[keyIndex];
                            break;
                        case 5:
                            encoded = TransKeyActivity.keyCodesType5[keyIndex];
                            break;
                        case 6:
                            encoded = TransKeyActivity.keyCodesType6[keyIndex];
                            break;
                        case 7:
                            encoded = TransKeyActivity.keyCodesType7[keyIndex];
                            break;
                        case 8:
                            encoded = TransKeyActivity.keyCodesType8[keyIndex];
                            break;
                        case 9:
                            encoded = TransKeyActivity.keyCodesType9[keyIndex];
                            break;
                        default:
                            encoded = 0;
                            break;
                    }
                    int ch = (char) CipherStrings.DEC_WORD(encoded);
                    String resName;
                    // Letters are turned into a 0-based alphabet index appended to a prefix, so
                    // 'c' gives prefix 0 followed by 2 and 'C' gives prefix 1 followed by 2.
                    // Digits use the key index instead of the character.
                    if (Character.isLowerCase((char) ch)) {
                        ch -= 97;
                        resName = charPrefixes[0] + ch;
                    }
                    else if (Character.isUpperCase((char) ch)) {
                        ch -= 65;
                        resName = charPrefixes[1] + ch;
                    }
                    else if (Character.isDigit((char) ch)) {
                        resName = charPrefixes[2] + keyIndex;
                    }
                    else if (Character.isWhitespace((char) ch)) {
                        resName = KeyStrings.decode("");
                    }
                    else {
                        // Symbols whose key index is 10 to 20 share the digit prefix. From 21
                        // upward the index is shifted down by 11 before the symbol prefix is
                        // applied, so index 23 becomes 12.
                        if (keyIndex >= 10 && keyIndex < 21) {
                            resName = charPrefixes[2] + keyIndex;
                        }
                        else {
                            if (keyIndex >= 21) {
                                keyIndex -= 11;
                            }
                            resName = charPrefixes[3] + keyIndex;
                        }
                    }
                    keyDescription = resName;
                    resId = context.getResources().getIdentifier(resName, TransKeyProvider.decodeString(""), context.getPackageName());
                }
                else {
                    resId = context.getResources().getIdentifier(inputPasswordResName, TransKeyProvider.decodeString(""), context.getPackageName());
                }
                context.getResources().getDrawable(resId);
            }
        }
    }

    /**
     * Place the key popup button and its icon over the pressed key
     */
    private void drawKeyButton(int iconResourceId, KeyButton key) {
        // When a nonzero offset has been set through setHeightOnKeypress, the number keypad (type
        // 4) shows no popup at all.
        if (getKeypadIndex() != 0) {
            if (keypadView.keyPadType == 4)
                return;
        }

        int centerX = key.centerX;
        int centerY = key.centerY;
        int keyCategory = key.category;
        Drawable background = null;

        // The number keypad always uses the numpad background. Otherwise category 0 uses
        // keyDrawable, category 10 uses specialKeyDrawable, and every other category uses
        // altKeyDrawable.
        if (keypadView.keyPadType == 4)
            background = numpadKeyDrawable;
        else {
            switch (keyCategory) {
                case 0:
                    background = keyDrawable;
                    break;
                case 10:
                    background = specialKeyDrawable;
                    break;
                default:
                    background = altKeyDrawable;
                    break;
            }
        }

        Button keypad = null;

        // Looks for a previously added background button (tag 0) to reuse. children is counted
        // before anything is added, so addView below runs only when the container was empty.
        int children = keypadContainer.getChildCount();
        if (children > 0) {
            for (int i = 0; i < children; i++) {
                View v = keypadContainer.getChildAt(i);
                Object vObj = v.getTag();
                if (vObj != null) {
                    int type = (Integer) vObj;
                    if (type == 0) {
                        keypad = (Button) v;
                        keypad.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        if (null == keypad) {
            keypad = new Button(context);
            keypad.setTag(0);
        }

        // When the chosen drawable is missing, no popup is shown, and a button created just above
        // is never attached.
        if (background == null)
            return;

        keypad.setBackgroundDrawable(background);

        RelativeLayout.LayoutParams keypadParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        float scaleRate = keypadScale;

        // Popup size is the drawable's intrinsic size times keypadScale. For example, 100 by 120
        // at scale 1.5 gives 150 by 180.
        int width = (int) (background.getIntrinsicWidth() * scaleRate);
        int height = (int) (background.getIntrinsicHeight() * scaleRate);
        // Raises the popup so that 80% of its height sits above the key centre. With centerY 500
        // and height 180, y is 500 minus 144, or 356, then windowTop is subtracted and the offset
        // from setHeightOnKeypress is added.
        int y = centerY - (int) (height * 0.8) - windowTop + getKeypadIndex();

        // Category 0 keys are left-aligned to the key, category 10 keys are right-aligned to its
        // right edge, and all others are centred. With centerX 300 and width 150, a centred popup
        // starts at 225.
        int x = 0;
        if (keyCategory == 0) {
            x = key.leftX;
        } else if (keyCategory == 10) {
            x = key.rightX - width;
        } else {
            x = centerX - width / 2;
        }

        // On the number keypad the popup covers the key from its left edge and centre line, and no
        // icon is drawn, so the method returns here.
        if (keypadView.keyPadType == 4) {
            x = key.leftX;
            y = centerY - windowTop;

            keypadParams.width = width;
            keypadParams.height = height;
            keypadParams.setMargins(x, y, 0, 0);

            if (children == 0)
                keypadContainer.addView(keypad, keypadParams);
            else
                keypad.setLayoutParams(keypadParams);

            return;
        }

        // Moves x from screen coordinates into the container by removing the left edge of the
        // visible window frame.
        x = x - getScreenLeft();

        keypadParams.width = width;
        keypadParams.height = height;
        keypadParams.setMargins(x, y, 0, 0);

        if (children == 0)
            keypadContainer.addView(keypad, keypadParams);
        else
            keypad.setLayoutParams(keypadParams);

        // Counted again after the background button may have been added, so a value of 1 below
        // means that only the background is present.
        int children2 = keypadContainer.getChildCount();

        Button icon = null;
        if (children2 > 0) {
            for (int i = 0; i < children2; i++) {
                View v = keypadContainer.getChildAt(i);
                Object vObj = v.getTag();
                if (vObj != null) {
                    int type = (Integer) vObj;
                    if (type == 1) {
                        icon = (Button) v;
                        icon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        if (null == icon) {
            icon = new Button(context);
            icon.setTag(1);
        }

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Drawable iconDrawable = resources.getDrawable(iconResourceId);
        icon.setBackgroundDrawable(iconDrawable);

        // The icon is made 1.5 times wider and 1.5 times taller than its intrinsic size, then
        // scaled by keypadScale like the background.
        width = (int) (iconDrawable.getIntrinsicWidth() * 1.5);
        height = iconDrawable.getIntrinsicHeight();

        iconParams.width = (int) (width * scaleRate);
        iconParams.height = (int) ((int) (height * 1.5) * scaleRate);

        // Fractions used to place the icon inside the popup: portrait uses 0.65, 1.5 and 0.38, and
        // landscape uses 0.7, 1.1 and 0.3.
        double x_d = 0.65;
        double y_d = 1.5;
        double x_s = 0.38;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            x_d = 0.7;
            y_d = 1.1;
            x_s = 0.3;
        }

        // For plain and special keys the icon is centred within x_d of the popup width. With width
        // 150, icon width 60 and x_d 0.65, (int)(97.5 − 60) is 37, and 37/2 adds 18.
        if (background == keyDrawable || background == specialKeyDrawable) {
            x += (int) (keypadParams.width * x_d - iconParams.width) / 2;

        } else {
            x += (keypadParams.width - iconParams.width) / 2;
        }

        // The vertical shift reuses the width difference: (150 − 60)/2 is 45, and 45 × 1.5
        // truncates to 67 in portrait.
        y += (int) ((keypadParams.width - iconParams.width) / 2 * y_d);

        // Special keys move the icon a further x_s of the popup width to the right, for example
        // 150 × 0.38, or 57 pixels.
        if (background == specialKeyDrawable) {
            x += (int) (keypadParams.width * x_s);
        }

        iconParams.setMargins(x, y, 0, 0);

        // The icon is added only when the container holds just the background button; otherwise
        // the existing icon's layout params are replaced.
        if (children2 == 1)
            keypadContainer.addView(icon, iconParams);
        else
            icon.setLayoutParams(iconParams);
    }

    /**
     * Draw key button popup for key press visualization
     */
    @Override
    public void onDrawPopup(KeyButton key) {
        // Hides every earlier popup first, so a null key or a full input leaves nothing visible.
        // windowTop is measured on the first call only.
        measureWindowTop();
        hideAllButtons();
        if (key == null)
            return;

        if (viewData.maxLength <= viewData.blockCount)
            return;

        int keyCode = key.keyCode;
        // The description doubles as an image resource name, which is resolved to an id and handed
        // to drawKeyButton.
        keyDescription = ITranskeyCommon.describeKey(keypadView.keyPadType, keyCode);

        int drawableEffect = resources.getIdentifier(this.keyDescription, TransKeyProvider.decodeString(""), context.getPackageName());

        drawKeyButton(drawableEffect, key);
    }

    /**
     * Handle key input and update cipher/state accordingly:
     * - Length checking
     * - Cipher encryption of input
     * - Popup handling
     * - Auto-shift functionality
     */
    private boolean handleInput(KeyButton key) {
        // Stores one key and returns whether the caller should report an input. Negative codes
        // other than the space key return true without storing anything, so onKey still notifies
        // its listeners for them. A full input returns false after showing the maximum-length
        // message, and a cipher failure returns false after finishing the session with an error.
        LogUtil.log(logTag, TransKeyProvider.decodeString("") + key.keyCode);
        LogUtil.log(logTag, KeyStrings.decode("") + viewData.maxLength + TransKeyProvider.decodeString("") + viewData.blockCount);

        // negative key codes other than -4 (space) carry no input
        if (key.keyCode < 0 && key.keyCode != -4)
            return true;

        hideAllButtons();

        // Once blockCount has reached maxLength, nothing is stored. When no message is configured,
        // the key is rejected without any feedback.
        if (viewData.maxLength <= viewData.blockCount) {
            if (null == viewData.maxLengthMessage)
                return false;

            if (0 == viewData.maxLengthMessage.length())
                return false;

            if (!useCustomMaxAlert) {
                if (null != toast) {
                    toast.setText(viewData.maxLengthMessage);
                }
                else {
                    toast = Toast.makeText(context, viewData.maxLengthMessage, Toast.LENGTH_LONG);
                }

                // Shifts the toast upward by a tenth of keypadMargin; a margin of 300 pixels gives
                // a y offset of −30.
                int keypadDisplayY = 0 - (keypadView.viewData.keypadMargin / 10);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, keypadDisplayY);
                toast.show();
            }
            else {
                if (null != callbackListener)
                    callbackListener.maxTextSizeCallback();
            }
            return false;
        }

        // Block layout: byte 0 is the keypad type plus one, byte 1 is the key code plus one, and
        // bytes 2 to 15 stay zero unless sameKeyEncrypt fills them. For example, key 12 on keypad
        // 5 gives 0x06 and 0x0D. The random tail keeps two presses of the same key from producing
        // identical plaintext blocks.
        byte[] data = new byte[16];

        data[0] = (byte) (keypadView.keyPadType + 1);
        data[1] = (byte) (key.keyCode + 1);

        // same key encrypt: fill the remaining slots with random data
        if (viewData.sameKeyEncrypt) {
            SecureRandomSource secureRandomSource = SecureRandomSource.getInstance();
            byte[] tmpArray = new byte[14];
            secureRandomSource.nextBytes(tmpArray);
            System.arraycopy(tmpArray, 0, data, 2, 14);
        }

        // Space is stored under a fixed header, keypad type 5 and index 36, whichever keypad it
        // was pressed on.
        if (key.keyCode == -4) {
            data[0] = 0x06;
            data[1] = 0x25;
        }

        // data encryption
        try {
            // The new buffer is sized for exactly blockCount + 1 blocks, so the copy fits only
            // when encryptData returns 16 bytes.
            byte[] encryptedData = cipher.encryptData(data, 16);
            if (viewData.blockCount > 0) {
                byte[] concatData = new byte[(viewData.blockCount + 1) * 16];
                System.arraycopy(viewData.cipherData, 0, concatData, 0, viewData.cipherData.length);
                System.arraycopy(encryptedData, 0, concatData, viewData.cipherData.length, encryptedData.length);
                viewData.cipherData = concatData;
            }
            else {
                viewData.cipherData = encryptedData;
            }

            // blockCount is incremented only after the ciphertext has been appended, so a failed
            // encryption leaves both the count and cipherData unchanged.
            viewData.blockCount++;

        } catch (Exception e) {
            // Any encryption failure ends the session through finishWithDone, with the exception
            // message carried in the mTK_errorMessage extra.
            finishWithDone(e.getMessage());
            LogUtil.log(KeyStrings.decode(""), e.getStackTrace().toString());
            return false;
        }

        logButtonEvent(key);

        // a random character stands for the entered key
        char VKData = (char) randomChar(key.keyCode);

        // One placeholder character is appended per stored block, which keeps inputText's length
        // equal to blockCount; getCipherData and putResultExtras test that length to decide
        // whether input exists.
        viewData.inputText += VKData;

        // Input types 0, 2, 3 and 4 record the key description; type 1 only hides the popups.
        if (viewData.inputType == 0 || viewData.inputType == 2 || viewData.inputType == 4 || viewData.inputType == 3) {

            selectKeyType(key);
        }
        else
            logAndHideButtons(key);

        // One-shot shift: after a key on shifted keypad 6 or 8 without shift lock, the keypad
        // returns to its unshifted type, 5 or 7.
        if (viewData.useShiftOption) {
            if (!shiftToggled) {
                if (keypadView.keyPadType == 6) {
                    showButtonsForType(5);
                }
                else if (keypadView.keyPadType == 8) {
                    showButtonsForType(7);
                }
            }
        }
        return true;
    }

    /**
     * Toggle the shifted variant of the current keypad
     */
    private void toggleShift() {
        // Types 5 and 6 are one shift pair, and 7 and 8 are the other. With useShiftOption, shift
        // from 5 shows 6 for one key, shift again on 6 locks it, and a third press returns to 5;
        // the 7 and 8 pair works the same way.
        switch (keypadView.keyPadType) {
            case 5:
                showButtonsForType(6);
                break;
            case 6:
                if (viewData.useShiftOption) {
                    if (!shiftToggled) {
                        shiftToggled = true;
                        viewData.shiftOn = true;
                        showButtonsForType(6);
                    }
                    else {
                        shiftToggled = false;
                        viewData.shiftOn = false;
                        showButtonsForType(5);
                    }
                }
                else {
                    showButtonsForType(5);
                }
                break;
            case 7:
                showButtonsForType(8);
                break;
            case 8:
                if (viewData.useShiftOption) {
                    if (!shiftToggled) {
                        shiftToggled = true;
                        showButtonsForType(8);
                    }
                    else {
                        shiftToggled = false;
                        showButtonsForType(7);
                    }
                }
                else {
                    showButtonsForType(7);
                }
                break;
            default:
                break;
        }
    }

    private int getKeypadIndex() {
        return keypadHeight;
    }

    /**
     * Show the keypad of the given type
     */
    private void showButtonsForType(int keypadType) {
        // A negative status from KeyboardProvider shows a toast with the status code and returns,
        // without changing the current type or view.
        KeyboardProvider kProvider = new KeyboardProvider(context.getApplicationContext(), viewData.keyboardId);

        int nStatus = kProvider.getStatus();
        if (nStatus < 0) {
            Toast.makeText(context, TransKeyProvider.decodeString("") + nStatus, Toast.LENGTH_LONG).show();
            return;
        }

        // The type is stored before loadKeypadImages runs, and the new KeypadView reads viewData
        // when it is constructed.
        currentKeypadType = keypadType;
        viewData.keypadType = keypadType;
        loadKeypadImages();

        if (keypadView != null)
            keypadView.setVisibility(View.INVISIBLE);

        TransKeyUtils.setReArrangeKeypad(context, reArrangeKeypad);

        // Unless the -1 key requested a rearrangement, the old view is recycled and a fresh
        // KeypadView is built and wired to this listener.
        if (!keypadCreated) {
            recycleView(keypadView);
            keypadView = new KeypadView(context, viewData, keypadCreated, null);
            keypadView.setKeypadActionListener(this);
        }
        else {
            if (keypadView != null)
                keypadView.reArrangeKey();
        }

        // The scale is read from the view just shown, and the frame is emptied so that it only
        // ever holds the current KeypadView.
        keypadScale = keypadView.getScaleRate();
        keypadFrame.removeAllViews();
        keypadFrame.addView(keypadView);
        keypadCreated = false;
        keypadView.setVisibility(View.VISIBLE);

        LogUtil.log(TAG, KeyStrings.decode("") + keypadType + TransKeyProvider.decodeString("") + keypadView);
    }

    /**
     * Hide the keypad and report the result to the done listener
     */
    private void finishWithDone(String errorMsg) {

        // Does nothing, and the listener is not called, when no keypad was ever shown.
        if (keypadView == null) {
            return;
        }
        LogUtil.log(TAG, KeyStrings.decode("") + keypadView.keyPadType + TransKeyProvider.decodeString("") + keypadView);

        slideDown(keypadFrame);

        // In landscape the frame stays visible; in portrait it is set to GONE after the slide-down
        // starts.
        if (!isLandscapeMode) {
            keypadFrame.setVisibility(View.GONE);
        }

        if (actionListener != null) {
            Intent intent = new Intent();
            // The error extras are added only for a non-empty message; the result extras are
            // always added on top.
            if (errorMsg != null && errorMsg.length() > 0) {
                intent.putExtra("mTK_error", 0);
                intent.putExtra("mTK_errorMessage", errorMsg);
            }
            putResultExtras(intent);
            actionListener.done(intent);
        }
    }

    /**
     * Returns a random printable placeholder character; the key code is not used.
     */
    private char randomChar(int nKeyCode) {

        int idx = 0;

        try {
            SecureRandom random = SecureRandom.getInstance(TransKeyProvider.decodeString(""));
            // nextInt(93) gives 0 to 92, so the result lies between 33 and 125. When the algorithm
            // is unavailable, the character 0 is returned and is still appended to inputText.
            idx = random.nextInt(93) + 33;

        } catch (NoSuchAlgorithmException e) {
            LogUtil.log(KeyStrings.decode(""), e.getStackTrace().toString());
            return 0x00;
        }

        return (char) (idx);
    }

    private void vibrateIfEnabled() {
        // Vibrates with the amplitude and duration read from extras, which default to the
        // platform's default amplitude and 50 ms.
        if (viewData.useVibration) {
            Utils.vibrate(context, viewData.vibrationAmplitude, viewData.vibrationMillis);
        }
    }

    /**
     * Handle backspace/delete operation
     * Removes the last character from cipher data and input text
     */
    private void deleteLastChar() {
        // Does nothing on empty input. Otherwise it drops the last 16-byte block: with blockCount
        // 3, the first 32 bytes are copied into a new array. With one block, cipherData becomes
        // null.
        if (viewData.inputText.length() > 0) {
            try {
                if (viewData.blockCount > 1) {
                    byte[] truncated = new byte[(viewData.blockCount - 1) * 16];
                    System.arraycopy(viewData.cipherData, 0, truncated, 0, (viewData.blockCount - 1) * 16);
                    viewData.cipherData = truncated;
                    viewData.blockCount--;
                }
                else {
                    viewData.cipherData = null;
                    viewData.blockCount = 0;
                }
            } catch (Exception e) {
                finishWithDone(e.getMessage());
                LogUtil.log(KeyStrings.decode(""), e.getStackTrace().toString());
                return;
            }

            // The last placeholder character is removed together with the block, keeping the text
            // length equal to blockCount.
            viewData.inputText = viewData.inputText.substring(0, viewData.inputText.length() - 1);

        }
    }

    // Backspace button pressed
    public void BackSpace() {
        // Unlike the −8 key in onKey, this public entry point also moves currentIdx back before
        // notifying actionListenerEx.
        deleteLastChar();

        if (actionListenerEx != null) {
            currentIdx--;
            actionListenerEx.input(1);
        }

        if (lengthListener != null) {
            lengthListener.onLengthChanged(viewData.blockCount);
        }
    }

    // Clear button pressed
    public void ClearAllData() {
        // Resets the ciphertext, the count and the placeholder text together; the done button
        // state is then refreshed.
        viewData.cipherData = null;
        viewData.blockCount = 0;
        viewData.inputText = blankText;

        updateConfirmState();
    }

    // Cancel button pressed
    public void cancel() {
        finishWithCancel(null);
    }

    // Recycle the keypad view
    public void clearKeypad() {
        // Recycles the current view's resources but keeps the reference, so showButtonsForType
        // recycles and replaces it on the next show.
        recycleView(keypadView);

    }

    /**
     * Refresh the done button state while the input is below the maximum length
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    private void updateConfirmState() {
        // At full length the done button's clickable state is left as it is.
        if (viewData.maxLength <= viewData.blockCount) {
            return;
        }

        setConfirmClickable();
    }

    // Complete button is pressed
    public void done() {

        // Below minLength (when minLength is above zero) the session stays open and either the
        // dialog or the callback is used; otherwise the keypad slides down and done is reported.
        if ((viewData.minLength > 0) && (viewData.blockCount < viewData.minLength)) {
            if (!useCustomMinAlert) {
                showMinLengthAlert();
            }
            else {
                if (null != callbackListener)
                    callbackListener.minTextSizeCallback();
            }
        }
        else {
            slideDown(keypadFrame);
            finishWithDone(null);
        }

        // A key with code −5 is built only so that the click sound runs through the same path as a
        // pressed done key.
        playClickSound(new KeyButton(context, -5));
    }

    /**
     * Finish input, reporting it as done or as canceled
     */
    public void finishTransKey(boolean isDone) {

        // Shift lock is cleared so that a later session starts unshifted.
        shiftToggled = false;

        updateConfirmState();

        if (isDone) {
            finishWithDone(null);
        }
        else {
            finishWithCancel(null);
        }

        // Restores keypad rearrangement to true in TransKeyUtils for the next session, whatever
        // setReArrangeKeypad chose before.
        TransKeyUtils.setReArrangeKeypad(context, true);
    }

    /**
     * Return the recent encrypted data
     */
    public String getCipherData() {
        // Returns null, not an empty string, when nothing was entered; otherwise 32 hex characters
        // per stored key.
        return (viewData.inputText.length() > 0) ? CipherStrings.asHexString(viewData.cipherData) : null;
    }

    /**
     * Return the recent encrypted data plus HMAC data
     */
    public String getCipherDataEx() {
        StringBuffer result = null;

        if (viewData.inputText.length() > 0) {
            String encryptedData = CipherStrings.asHexString(viewData.cipherData);
            byte[] hmacKey = cipher.getSecureKey();
            // The HMAC is computed over the lowercased hex ciphertext, keyed with the cipher's
            // secure key, and its hex form is placed before the ciphertext.
            byte[] hmacResult = HmacHasher.hmac(encryptedData.toLowerCase(), hmacKey, 16);
            result = new StringBuffer();
            result.append(CipherStrings.asHexString(hmacResult));
            result.append(encryptedData);
        }
        return (null != result) ? result.toString() : null;
    }

    /**
     * Return the recent encrypted data plus HMAC data with padding
     */
    public String getCipherDataExWithPadding() {
        // Returns an empty string, not null, when nothing was entered.
        StringBuffer result = new StringBuffer();

        if (viewData.inputText.length() > 0) {
            StringBuffer sbTemp = new StringBuffer();
            sbTemp.append(CipherStrings.asHexString(viewData.cipherData));

            byte[] hmacKey = cipher.getSecureKey();
            // Pads with encrypted blocks up to maxLength, for example 2 pad blocks for 4 entries
            // when maxLength is 6. Pad blocks have a zero header and a random tail here whatever
            // sameKeyEncrypt says, and the HMAC covers the padded text.
            if (viewData.blockCount > 0 && viewData.blockCount < viewData.maxLength) {
                int padCount = viewData.maxLength - viewData.blockCount;
                byte[] padData;
                for (int i = 0; i < padCount; i++) {
                    padData = new byte[16];
                    padData[0] = 0;
                    padData[1] = 0;
                    SecureRandomSource source = SecureRandomSource.getInstance();
                    byte[] tmpBytes = new byte[14];
                    source.nextBytes(tmpBytes);
                    System.arraycopy(tmpBytes, 0, padData, 2, 14);

                    byte[] tempCipher = cipher.encryptData(padData, 16);
                    String padCipher = Utils.byteArrayToHex(tempCipher);
                    sbTemp.append(padCipher);
                }
            }

            byte[] obj = HmacHasher.hmac(sbTemp.toString().toLowerCase(), hmacKey, 16);
            result.append(CipherStrings.asHexString(obj));
            result.append(sbTemp);
        }
        return result.toString();
    }

    // Return current position of input data
    public int getCurrentIdx() {
        return currentIdx;
    }

    public int getCurrentKeypadHeight() {
        // Measuring with spec 0, which is UNSPECIFIED with size 0, yields the layout's natural
        // height. A keypad must already have been shown.
        keypadView.measure(0, 0);
        return keypadView.keypadLayout.getMeasuredHeight();
    }

    // Return input data lengths
    public int getInputLength() {
        return viewData.blockCount;
    }

    // Return Secure key byte array
    public byte[] getSecureKey() {
        return cipher.getSecureKey();
    }

    /**
     * Converts pairs of hex digits into bytes, so "0aff" gives 0x0A and 0xFF. An odd length throws
     * at the last pair, and a non-hex character makes Character.digit return −1, which produces a
     * wrong byte without any error.
     */
    public byte[] toByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Initialize TransKey view with parameters from intent
     */
    @Deprecated
    @SuppressLint("ObsoleteSdkInt")
    public void init(Intent params, FrameLayout keypadContainer, RelativeLayout buttonsContainer) {
        // The containers are stored before readIntentExtras, which creates viewData and cipher and
        // hides the frame until showKeypad.
        keypadFrame = keypadContainer;
        this.keypadContainer = buttonsContainer;
        readIntentExtras(params);

        String msg;
        if (preventScreenCapture) {
            ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            msg = TransKeyProvider.decodeString("");
        }
        else {
            msg = KeyStrings.decode("");
        }
        LogUtil.logInfo(TAG, msg);
    }

    /**
     * Read the keypad options from the intent extras
     */
    private void readIntentExtras(Intent extras) {
        // The key, salt, vector and iteration count all come from the intent;
        // setSecureKeyWithPBKDF derives the working key from them.
        String cryptAlgorithm = extras.getStringExtra("mTK_cryptAlgorithm");
        byte[] s_key = extras.getByteArrayExtra("mTK_secureKey");
        byte[] s_salt = extras.getByteArrayExtra("");

        viewData = new TransKeyViewData();

        if (null != keypadContainer) {
            keypadContainer.setBackground(null);
        }

        cipher = new TransKeyCipher(cryptAlgorithm);
        byte[] pbkdfInitVector = extras.getByteArrayExtra("");
        // The iteration count is read from the mTK_Pbkdf_initalVector extra, and 0 is used when it
        // is absent.
        int iterationCount = extras.getIntExtra("mTK_Pbkdf_initalVector", 0);
        cipher.setSecureKeyWithPBKDF(s_key, s_salt, pbkdfInitVector, iterationCount);

        // Defaults when an extra is absent: keypad type 5, input type 0, maximum length 16 and
        // minimum length 0.
        viewData.keypadType = extras.getIntExtra("mTK_keypadType", 5);
        viewData.inputType = extras.getIntExtra("mTK_inputType", 0);
        viewData.maxLength = extras.getIntExtra("mTK_maxLength", 16);
        viewData.minLength = extras.getIntExtra("mTK_minLength", 0);
        viewData.label = extras.getStringExtra("mTK_label");
        viewData.disableSymbol = extras.getBooleanExtra("mTK_disableSymbol", false);
        viewData.disableSymbolMessage = extras.getStringExtra("mTK_disableSymbolMessage");
        viewData.disableSpace = extras.getBooleanExtra("mTK_disableSpace", false);
        viewData.sequentialKey = extras.getBooleanExtra("mTK_sequencialkey", false);
        viewData.showCursor = extras.getBooleanExtra("mTK_showCursor", false);
        viewData.useAutoFocusing = extras.getBooleanExtra("mTK_use_auto_focusing", false);
        viewData.useCustomCursor = extras.getBooleanExtra("mTK_use_custom_cursor", false);
        viewData.qwertyButtonMargin = extras.getFloatExtra("mTK_qwerty_button_margin", 1.0f);
        viewData.numberButtonMargin = extras.getFloatExtra("mTK_number_button_margin", 1.0f);
        viewData.randomNumpad = extras.getBooleanExtra("mTK_random_numpad", false);
        hideTimerDelay = extras.getIntExtra("mTK_Hide_Timer_Delay", 2);
        useCustomMaxAlert = extras.getBooleanExtra("mTK_use_custom_max_alert", false);
        useCustomMinAlert = extras.getBooleanExtra("mTK_use_custom_min_alert", false);

        setAllKeypadFlags(true);

        // Normalises the values: a maximum of zero or less becomes 16, a negative minimum becomes
        // 0, an input type outside 0 to 4 becomes 0, and a missing label becomes empty.
        if (viewData.maxLength <= 0)
            viewData.maxLength = 16;
        if (viewData.minLength < 0)
            viewData.minLength = 0;
        if (viewData.inputType != 0 && viewData.inputType != 1 && viewData.inputType != 2 && viewData.inputType != 3 && viewData.inputType != 4)
            viewData.inputType = 0;
        if (viewData.label == null)
            viewData.label = blankText;

        viewData.outputMode = extras.getIntExtra(blankText, 0);
        // Any output mode other than 1 is treated as 0; putResultExtras adds the device-seed
        // extras only in mode 1.
        if (viewData.outputMode != 1) {
            viewData.outputMode = 0;
        }

        viewData.hint = extras.getStringExtra("mTK_setHint");
        viewData.hintTextSize = TransKeyUtils.toStringSize(extras.getExtras().get("mTK_setHintTextSize"));
        viewData.maxLengthMessage = extras.getStringExtra("mTK_maxLengthMessage");
        viewData.minLengthMessage = extras.getStringExtra("mTK_minLengthMessage");
        viewData.keypadMargin = extras.getIntExtra("mTK_SetKeypadMargin", 0);
        viewData.keypadTopMargin = extras.getIntExtra("mTK_SetKeypadTopMargin", 0);
        viewData.keypadHighestTopMargin = extras.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);
        // The three margins are scaled into pixels by scaledDensity; 20 at a density of 3.0
        // becomes 60.
        viewData.keypadMargin = (int) (viewData.keypadMargin * scaledDensity);
        viewData.keypadTopMargin = (int) (viewData.keypadTopMargin * scaledDensity);
        viewData.keypadHighestTopMargin = (int) (viewData.keypadHighestTopMargin * scaledDensity);
        viewData.editCharReduceRate = extras.getIntExtra("mTK_SetEditCharReduceRate", 40);

        // Values outside 30 to 100 are replaced with 30 rather than clamped, so 120 also becomes
        // 30.
        if (viewData.editCharReduceRate < 30 || viewData.editCharReduceRate > 100) {
            viewData.editCharReduceRate = 30;
        }
        viewData.playButtonSound = extras.getBooleanExtra("mTK_PlayResButtonSound", false);
        viewData.leftRightMargin = extras.getIntExtra("mTK_LeftRightMargin", 0);
        viewData.useTalkBack = extras.getBooleanExtra("mTK_UseTalkBack", false);
        viewData.buttonEventListenerType = extras.getIntExtra("mTK_ButtonEventListenerType", 0);
        viewData.supportSpeakPassword = extras.getBooleanExtra("mTK_SupportSpeakPassword", false);
        viewData.extraFlag = extras.getBooleanExtra(blankText, false);
        viewData.language = extras.getIntExtra("mTK_Language", 0);
        viewData.useClearButton = extras.getBooleanExtra("mTK_Use_ClearButton", true);
        viewData.preventCapture = extras.getBooleanExtra("mTK_Prevent_Capture", false);
        viewData.useKeypadAnimation = extras.getBooleanExtra("mTK_Use_Keypad_Animation", false);
        viewData.sameKeyEncrypt = extras.getBooleanExtra("mTK_SameKeyEncrypt", true);
        viewData.numpadUseCancelBtn = extras.getBooleanExtra("mTK_NumpadUseCancelBtn", false);
        viewData.alertTitle = extras.getStringExtra("mTK_alertdialog_title");
        viewData.disableButtonEffect = extras.getBooleanExtra("mTK_DisableButtonEffect", false);

        viewData.rsaPublicKey = extras.getStringExtra("mTK_rsa_public_key");
        viewData.qwertyHeight = extras.getFloatExtra("mTK_qwerty_height", 0.0f);
        viewData.numberHeight = extras.getFloatExtra("mTK_number_height", 0.0f);
        viewData.qwertyHorizontalHeight = extras.getFloatExtra("mTK_qwerty_horizontal_height", 0.0f);
        viewData.numberHorizontalHeight = extras.getFloatExtra("mTK_number_horizontal_height", 0.0f);
        viewData.useCustomDummy = extras.getBooleanExtra("mTK_use_custom_dummy", false);
        viewData.disableDragEffect = extras.getBooleanExtra("mTK_disable_drag_effect", false);
        viewData.useShiftOption = extras.getBooleanExtra("mTK_UseShiftOption", false);
        viewData.dummyString = extras.getStringExtra("mTK_use_dummy_string");
        viewData.useVibration = extras.getBooleanExtra("mTK_keypad_use_vibration", false);
        viewData.vibrationAmplitude = extras.getIntExtra("mTK_keypad_vibration_amplitude",
                android.os.VibrationEffect.DEFAULT_AMPLITUDE);
        viewData.vibrationMillis = extras.getIntExtra("mTK_keypad_vibration_milliseconds", 50);

        // The keypad stays hidden until showKeypad makes the frame and view visible.
        if(keypadView != null){
            keypadView.setVisibility(View.INVISIBLE);
        }

       if(keypadFrame != null){keypadFrame.setVisibility(View.INVISIBLE);}

        // The sound pool exists only when button sounds are enabled; playClickSound checks the
        // same flag before using it.
        if (viewData.playButtonSound) {
            loadSounds(context);
        }
    }

    /**
     * Load keypad images based on device configuration
     */
    private void loadKeypadImages() {

        String packageName = context.getPackageName();

        // Resolves each background by resource name; getIdentifier returns 0 for a name that does
        // not exist.
        int nResId = resources.getIdentifier(KeyStrings.decode(""), TransKeyProvider.decodeString(""), packageName);

        numpadKeyDrawable = resources.getDrawable(nResId);

        // The number keypad background is stretched by numberHeight only in portrait and only when
        // that height was given.
        if (resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (viewData.numberHeight != 0.0f)
                numpadKeyDrawable = scaleDrawable(numpadKeyDrawable);
        }
        nResId = resources.getIdentifier(KeyStrings.decode(""), TransKeyProvider.decodeString(""), packageName);

        keyDrawable = resources.getDrawable(nResId);

        nResId = resources.getIdentifier(KeyStrings.decode(""), TransKeyProvider.decodeString(""), packageName);
        // The alternate key background falls back to a second resource name when the first one is
        // not found.
        if (nResId == 0) {
            nResId = resources.getIdentifier(KeyStrings.decode(""), TransKeyProvider.decodeString(""), packageName);
        }
        altKeyDrawable = resources.getDrawable(nResId);
        nResId = resources.getIdentifier(KeyStrings.decode(""), TransKeyProvider.decodeString(""), packageName);
        specialKeyDrawable = resources.getDrawable(nResId);
    }

    /**
     * Scale a drawable's height by the number keypad height rate
     */
    private Drawable scaleDrawable(Drawable drawable) {
        // Expects a BitmapDrawable. The width is kept and the height is multiplied, so a
        // 200-pixel-high bitmap with numberHeight 1.2 becomes 240 pixels high.
        Bitmap b = ((BitmapDrawable) drawable).getBitmap();
        Bitmap sizedBitmap = Bitmap.createScaledBitmap(b, b.getWidth(), Math.round(b.getHeight() * viewData.numberHeight), false);

        return new BitmapDrawable(resources, sizedBitmap);
    }

    /**
     * Load button click sounds from resources
     */
    private void loadSounds(Context context) {

        // Allows up to 5 simultaneous streams on the music stream. soundId stays 0 when the sound
        // resource is missing, and playClickSound then plays nothing.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

        int resID = this.context.getResources().getIdentifier(KeyStrings.decode(""), TransKeyProvider.decodeString(""), context.getPackageName());

        if (resID != 0) {
            soundId = soundPool.load(context, resID, 1);
        }
    }

    /**
     * Play sound effect when button is clicked
     */
    private void playClickSound(KeyButton key) {
        AudioManager audioManager = (AudioManager) context.getSystemService(KeyStrings.decode(""));
        // Plays only in normal ringer mode, so silent and vibrate modes stay quiet even with
        // button sounds enabled.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            if (viewData.playButtonSound) {
                LogUtil.log(TransKeyProvider.decodeString(""), KeyStrings.decode(""));
                if (soundId != 0)
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
            }
        }

    }

    /**
     * Show minimum length alert dialog
     */
    private void showMinLengthAlert() {
        // The default message is minLength followed by a fixed suffix; a non-empty
        // minLengthMessage replaces it.
        String msg = viewData.minLength + KeyStrings.decode("");
        if (viewData.minLengthMessage != null && viewData.minLengthMessage.length() > 0) {
            msg = viewData.minLengthMessage;
        }

        String ok = TransKeyProvider.decodeString("");
        // The button label is chosen by language, with explicit cases for 0 and 2; any other
        // language keeps the first label.
        switch (viewData.language) {
            case 0:
                ok = TransKeyProvider.decodeString("");
                break;
            case 2:
                ok = KeyStrings.decode("");
                break;
            default:
                break;
        }

        // With a title set, the message goes in the dialog body; without one, the message is shown
        // as the title.
        if (dialogTitle != null && dialogTitle.length() > 0) {
            new TransKeyAlertDialog(context).setTitle(dialogTitle).setMessage(msg).setPositiveButton(ok, (dialog, which) -> dismissMessage(dialog, which)).show();
        }
        else {
            new TransKeyAlertDialog(context).setTitle(msg).setPositiveButton(ok, (dialog, which) -> dismissDialog(dialog, which)).show();
        }
    }

    private static void dismissMessage(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    // The done button is not clickable while the input is full, except on keypad type 4
    private void setConfirmClickable() {
        // Returns quietly when the keypad or the options are not set up yet.
        if (keypadView == null) {
            return;
        }

        if (viewData == null) {
            return;
        }

        // At full length the done button stops accepting clicks, except on the number keypad (type
        // 4), which always keeps it clickable.
        if (keypadView.keyPadType != 4 && viewData.maxLength == viewData.blockCount) {
            View doneButton = keypadView.getDoneButton();
            if (doneButton != null) {
                doneButton.setClickable(false);
            }
        }
        else {
            View doneButton = keypadView.getDoneButton();
            if (doneButton != null) {
                doneButton.setClickable(true);
            }
        }
    }

    // Log and hide key buttons
    private void logAndHideButtons(KeyButton key) {
        LogUtil.log(logTag, TransKeyProvider.decodeString(""));
        hideAllButtons();
    }

    // Log a key button click event
    private void logButtonEvent(KeyButton key) {
        // Logs the click only when button sounds are off.
        if (!viewData.playButtonSound)
            LogUtil.log(KeyStrings.decode(""), TransKeyProvider.decodeString(""));
    }

    // recycle a view
    private void recycleView(View v) {
        // Recursively releases the view tree's resources and then asks the runtime to collect
        // garbage.
        RecycleUtils.recursiveRecycle(v);
        System.gc();
    }

    /**
     * Animate keypad sliding up from bottom
     */
    @SuppressLint("NewApi")
    private void slideUp(ViewGroup layout) {
        // Slides the layout up from one own height below to its resting place over 300 ms, with no
        // effect in landscape or when animateKeypad is false.
        if (animateKeypad && !isLandscapeMode) {

            AnimationSet set = new AnimationSet(true);

            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(300);
            set.addAnimation(animation);

            layout.startAnimation(set);
        }
    }

    /**
     * Same sequence as finishWithDone, except that the result Intent goes to the listener's cancel
     * method.
     */
    private void finishWithCancel(String errorMsg) {

        if (keypadView == null) {
            return;
        }
        LogUtil.log(TAG, KeyStrings.decode("") + keypadView.keyPadType + TransKeyProvider.decodeString("") + keypadView);

        slideDown(keypadFrame);

        if (!isLandscapeMode) {
            keypadFrame.setVisibility(View.GONE);
        }

        if (actionListener != null) {
            Intent intent = new Intent();
            if (errorMsg != null && errorMsg.length() > 0) {
                intent.putExtra("mTK_error", 0);
                intent.putExtra("mTK_errorMessage", errorMsg);
            }
            putResultExtras(intent);
            actionListener.cancel(intent);
        }
    }

    /**
     * Add TransKey result data to intent extras
     * Includes cipher data, HMAC data and the secure key
     */
    private void putResultExtras(Intent extras) {

        // With input present, every output is built from the same hex ciphertext and the same
        // secure key; with no input, only empty or zero values are written.
        if (viewData.inputText.length() > 0) {
            String encryptedData = CipherStrings.asHexString(viewData.cipherData);
            extras.putExtra("mTK_cipherData", encryptedData);

            byte[] hmacKey = cipher.getSecureKey();
            // mTK_cipherDataEx is the hex HMAC of the lowercased ciphertext followed by the
            // ciphertext itself.
            byte[] hmacResult = HmacHasher.hmac(encryptedData.toLowerCase(), hmacKey, 16);
            String hmacData = CipherStrings.asHexString(hmacResult);
            String encryptedDataEx = hmacData + encryptedData;
            extras.putExtra("mTK_cipherDataEx", encryptedDataEx);

            // The RSA payload is added only when a non-empty public key was configured; the
            // timestamped variant puts a prefix and the cipher's hex timestamp in front.
            if (viewData.rsaPublicKey != null && !viewData.rsaPublicKey.equals("")) {
                String rsaFormat = buildRsaPayload(encryptedDataEx, hmacKey);
                extras.putExtra("mTK_rsa_data_format", rsaFormat);

                String rsaFormatWithTimestamp = KeyStrings.decode("") + cipher.getEncHexTimestamp() + rsaFormat;
                extras.putExtra("mTK_rsa_data_format_with_timestamp", rsaFormatWithTimestamp);
            }

            // Pads the ciphertext up to maxLength with zero-header blocks. For example, maxLength
            // 16 with 5 entries adds 11 blocks, giving 16 × 32 hex characters. mTK_cipherDataEx
            // was built before this step, so it stays unpadded.
            if (viewData.blockCount > 0 && viewData.blockCount < viewData.maxLength) {
                int padCount = viewData.maxLength - viewData.blockCount;
                byte[] padData;
                for (int i = 0; i < padCount; i++) {
                    padData = new byte[16];
                    padData[0] = 0;
                    padData[1] = 0;

                    // The pad tail is random when sameKeyEncrypt is set and zero otherwise,
                    // matching how the key blocks were filled.
                    if (viewData.sameKeyEncrypt) {
                        SecureRandomSource source = SecureRandomSource.getInstance();
                        byte[] tmpBytes = new byte[14];
                        source.nextBytes(tmpBytes);
                        System.arraycopy(tmpBytes, 0, padData, 2, 14);
                    }
                    else {
                        System.arraycopy(new byte[14], 0, padData, 2, 14);
                    }

                    byte[] tempCipher = cipher.encryptData(padData, 16);
                    String padCipher = Utils.byteArrayToHex(tempCipher);
                    encryptedData += padCipher;
                }
            }

            hmacResult = HmacHasher.hmac(encryptedData.toLowerCase(), hmacKey, 16);
            String hmacDataPadding = CipherStrings.asHexString(hmacResult);
            extras.putExtra("mTK_cipherDataExPadding", hmacDataPadding + encryptedData);

            // The placeholder text is returned in place of the real input, together with the
            // secure key and the entry count.
            extras.putExtra("mTK_dummyData", viewData.inputText);
            extras.putExtra("mTK_secureKey", cipher.getSecureKey());
            extras.putExtra("mTK_dataLength", viewData.blockCount);

            // prefix + hex(key) + hex(cipher)
            String secureKey = CipherStrings.asHexString(cipher.getSecureKey());
            String cipherData = CipherStrings.asHexString(viewData.cipherData);

            String secureData = TransKeyProvider.decodeString("") + secureKey + cipherData;
            extras.putExtra("mTK_secureData", secureData);

            String secureDataWithTimestamp = KeyStrings.decode("") + cipher.getEncHexTimestamp() + secureData;
            extras.putExtra("mTK_secureDataWithTimestamp", secureDataWithTimestamp);

            // In output mode 1, the device seed and an HMAC-prefixed copy of it are added as well.
            if (viewData.outputMode == 1) {
                String deviceSecure = getDeviceSeed();
                hmacResult = HmacHasher.hmac(deviceSecure.toLowerCase(), hmacKey, 16);
                hmacData = CipherStrings.asHexString(hmacResult);
                String deviceSecureEx = hmacData + deviceSecure;
                extras.putExtra("", deviceSecure);
                extras.putExtra("", deviceSecureEx);
            }
        }
        else {
            // The empty-input result still carries the secure key. The padded, RSA and
            // timestamp-free forms other than those listed are left out.
            extras.putExtra("mTK_cipherData", "");
            extras.putExtra("mTK_secureKey", cipher.getSecureKey());
            extras.putExtra("mTK_dummyData", "");
            extras.putExtra("mTK_dataLength", 0);
            extras.putExtra("mTK_secureData", "");
            extras.putExtra("mTK_secureDataWithTimestamp", "");
            extras.putExtra("mTK_cipherDataEx", "");

            if (viewData.outputMode == 1) {
                byte[] hmacKey = cipher.getSecureKey();
                String deviceSecure = getDeviceSeed();
                byte[] hmacResult = HmacHasher.hmac(deviceSecure.toLowerCase(), hmacKey, 16);
                String hmacData = CipherStrings.asHexString(hmacResult);
                String deviceSecureEx = hmacData + deviceSecure;
                extras.putExtra("", deviceSecure);
                extras.putExtra("", deviceSecureEx);
            }
        }
    }

    /**
     * Encrypt the secure key with the RSA public key and build the
     * length-prefixed payload around it and the original data
     */
    private String buildRsaPayload(String originalData, byte[] encryptionKey) {
        try {
            // Encrypts the secure key with the Base64 X.509 public key, Base64-encodes the result
            // and removes a fixed substring from the formatted text.
            KeyFactory keyFactory = KeyFactory.getInstance(TransKeyProvider.decodeString(""));
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(viewData.rsaPublicKey, Base64.DEFAULT)));
            Cipher rsaCipher = Cipher.getInstance(KeyStrings.decode(""));
            rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encryptedKey = rsaCipher.doFinal(encryptionKey);
            String rsaEncrypted = String.format(TransKeyProvider.decodeString(""), Base64.encodeToString(encryptedKey, Base64.DEFAULT));
            rsaEncrypted = rsaEncrypted.replace(KeyStrings.decode(""), "");

            // Fills the RSA section up to 256 characters with random letters and digits; 172
            // characters of RSA text get 84 characters of padding. A longer RSA text gets none,
            // because the loop in randomString does not run for a negative length.
            String paddingData = randomString(256 - rsaEncrypted.length());
            String lengthInfo = String.valueOf(rsaEncrypted.length());
            String keyLengthInfo = String.valueOf(originalData.length());

            int lengthInfoSize = lengthInfo.length();
            int keyLengthInfoSize = keyLengthInfo.length();

            // Each length field is widened to 4 characters by adding one fixed prefix per missing
            // digit, so "172" gets one and "96" gets two.
            int preLoopCount = 4 - lengthInfoSize;
            int postLoopCount = 4 - keyLengthInfoSize;

            for (int i = 0; i < preLoopCount; i++) {
                lengthInfo = new StringBuilder().insert(0, TransKeyProvider.decodeString("")).append(lengthInfo).toString();
            }

            for (int i = 0; i < postLoopCount; i++) {
                keyLengthInfo = new StringBuilder().insert(0, KeyStrings.decode("")).append(keyLengthInfo).toString();
            }

            // Layout: 4-character RSA length, RSA text, padding, 4-character data length, then the
            // HMAC-prefixed data.
            StringBuilder sb = new StringBuilder();
            sb.insert(0, lengthInfo);
            sb.append(rsaEncrypted);
            sb.append(paddingData);
            sb.append(keyLengthInfo);
            sb.append(originalData);
            return sb.toString();

        } catch (Exception ex) {
            // On failure the exception message is returned as the payload, and putResultExtras
            // stores it unchanged.
            ex.printStackTrace();
            return ex.getMessage();
        }
    }

    /**
     * Generate random string
     */
    private String randomString(int length) {
        SecureRandomSource source = SecureRandomSource.getInstance();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // Each character is, with equal chance, a lowercase letter a to z or a digit 0 to 9.
            boolean ret = source.nextBoolean();
            if (ret) {
                char c = (char) (source.nextInt(26) + 97);
                sb.append(c);
            }
            else {
                int n = source.nextInt(10);
                sb.append(n);
            }
        }
        return sb.toString();
    }

    /**
     * Return the device seed
     */
    private String getDeviceSeed() {
        return ITranskeyCommon.getDeviceSeed(context);

    }

    @SuppressLint("NewApi")
    private void slideDown(ViewGroup layout) {
        // Mirrors slideUp: moves the layout from its place down by its own height over 300 ms.
        if (animateKeypad && !isLandscapeMode) {
            AnimationSet set = new AnimationSet(true);

            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            animation.setDuration(300);
            set.addAnimation(animation);

            layout.startAnimation(set);
        }
    }

    /**
     * Key press handler: input, deletion, done, cancel and keypad switching
     */
    @Override
    public void onKey(KeyButton key) {
        // Special codes are negative. −9 is ignored entirely, and −5 and −10 return early, so they
        // skip the vibration and done-button refresh at the end; every other case falls through to
        // the shared tail.
        switch (key.keyCode) {
            case -9:
                return;

            case -8:
                // delete the last character
                deleteLastChar();
                // Unlike BackSpace, this path leaves currentIdx unchanged.
                if (null != actionListenerEx)
                    actionListenerEx.input(1);

                if (null != lengthListener)
                    lengthListener.onLengthChanged(viewData.blockCount);
                break;

            case -6:
                toggleShift();
                break;

            case -5:
                // done
                if (sDebugMode) {
                    // In debug mode, done clears the input and reports input type 2 instead of
                    // finishing.
                    if (toast != null) {
                        toast.cancel();
                    }
                    ClearAllData();
                    updateConfirmState();

                    if (actionListenerEx != null) {
                        currentIdx++;
                        actionListenerEx.input(2);
                    }

                    if (lengthListener != null) {
                        lengthListener.onLengthChanged(viewData.blockCount);
                    }
                }
                else {
                    if (viewData.minLength > 0 && (viewData.blockCount < viewData.minLength)) {
                        if (!useCustomMinAlert) {
                            showMinLengthAlert();
                        }
                        else {
                            if (null != callbackListener)
                                callbackListener.minTextSizeCallback();
                        }
                    }
                    else {
                        slideDown(keypadFrame);
                        finishWithDone(null);
                    }
                }
                playClickSound(key);
                return;

            case -10:
                // cancel
                finishWithCancel(null);
                return;

            case -1:
                // Marks the keypad as already built, so showButtonsForType rearranges the current
                // view. With sequentialKey, the key alternates between the 5/6 and 7/8 families;
                // otherwise the same type is shown again.
                keypadCreated = true;
                if (viewData.sequentialKey) {

                    if (keypadView.keyPadType == 5 || keypadView.keyPadType == 6)
                        showButtonsForType(7);
                    else if (keypadView.keyPadType == 7 || keypadView.keyPadType == 8)
                        showButtonsForType(5);
                }
                else {
                    showButtonsForType(keypadView.keyPadType);
                }
                break;

            case -2:
                // switch to keypad type 9, unless symbols are disabled
                if (viewData.disableSymbol == true) {
                    String message = KeyStrings.decode("");
                    if (viewData.disableSymbolMessage != null && viewData.disableSymbolMessage.length() > 0) {
                        message = viewData.disableSymbolMessage;
                    }

                    String ok = TransKeyProvider.decodeString("");
                    switch (viewData.language) {
                        case 0:
                            ok = TransKeyProvider.decodeString("");
                            break;
                        case 2:
                            ok = KeyStrings.decode("");
                            break;
                        default:
                            break;
                    }

                    // Symbols are disabled: an alert explains this, with a custom message when one
                    // is configured, and the keypad is not switched.
                    if (dialogTitle.length() > 0) {
                        new TransKeyAlertDialog(context).setTitle(dialogTitle).setMessage(message).setPositiveButton(ok, (dialog, which) -> dismissAlert(dialog, which)).show();
                    }
                    else {
                        new TransKeyAlertDialog(context).setTitle(message).setPositiveButton(ok, (dialog, which) -> dismissPrompt(dialog, which)).show();
                    }
                }
                else if (keypadView.keyPadType != 9) {
                    // Remembers the current type so that −3 can return to it after the symbol
                    // keypad.
                    viewData.lastKeypadType = keypadView.keyPadType;

                    showButtonsForType(9);
                }
                break;

            case -3:
                // back to the keypad shown before
                if (viewData.lastKeypadType == 0) {
                    // Without a remembered type, −3 goes to keypad type 5.
                    viewData.lastKeypadType = 5;
                }
                showButtonsForType(viewData.lastKeypadType);
                break;

            default:
                // -4 is the space key
                if (viewData.disableSpace && key.keyCode == -4)
                    return;

                // Listeners are notified and currentIdx advances only when handleInput reports
                // that the key should count.
                if (handleInput(key)) {
                    if (actionListenerEx != null) {
                        currentIdx++;
                        actionListenerEx.input(0);
                    }

                    if (null != lengthListener)
                        lengthListener.onLengthChanged(viewData.blockCount);
                }
                break;
        }

        // Shared tail for keys that did not return: sound, vibration, then a done-button refresh.
        playClickSound(key);
        vibrateIfEnabled();
        updateConfirmState();

        if (sDebugMode) {
            // In debug mode, reaching maxLength finishes the session as done without waiting for
            // the done key.
            if (viewData.maxLength == viewData.blockCount) {
                slideDown(keypadFrame);
                finishWithDone(null);
            }
        }
    }

    private static void dismissAlert(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissPrompt(DialogInterface dialog, int which) {
        dialog.dismiss();
    }


    // Hide all popup buttons in the container
    private void hideAllButtons() {


        // Sets every child of the popup container to GONE; drawKeyButton makes the reused ones
        // VISIBLE again.
        int childCount = keypadContainer.getChildCount();
        LogUtil.log(logTag, KeyStrings.decode("") + childCount);

        for (int i = 0; i < childCount; i++) {
            LogUtil.log(logTag, TransKeyProvider.decodeString(""));
            View v = keypadContainer.getChildAt(i);
            v.setVisibility(View.GONE);
        }

    }

    private void selectKeyType(KeyButton key) {
        int keyCode = key.keyCode;

        // Records the description of the pressed key for input types 0, 2, 3 and 4.
        keyDescription = ITranskeyCommon.describeKey(keypadView.keyPadType, keyCode);
    }

    private int getScreenLeft() {
        Rect rect = new Rect();
        View view = window.getDecorView();

        // Left edge of the window's visible display frame, used to move popup x positions into
        // container coordinates.
        view.getWindowVisibleDisplayFrame(rect);
        return rect.left;
    }

    public void setTransKeyListener(ITransKeyActionListener listener) {
        this.actionListener = listener;
    }

    public void setTransKeyListenerEx(ITransKeyActionListenerEx listenerEx) {
        this.actionListenerEx = listenerEx;
    }

    public void setTransKeyListenerCallback(ITransKeyCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    public void setTransKeyListenerLength(ITransKeyLengthListener lengthListener) {
        this.lengthListener = lengthListener;
    }

    /**
     * Show the keypad with specified type
     */
    @SuppressLint("NewApi")
    public void showKeypad(int keypadType) {

        currentKeypadType = keypadType;

        // Generates a secure key when none was derived or set, so that encryption has a key before
        // the first press.
        byte[] secureKey = cipher.getSecureKey();
        if (null == secureKey || secureKey.length == 0) {

            cipher.generateSecureKey();
        }

        slideUp(this.keypadFrame);

        if (this.keypadFrame != null) {
            this.keypadFrame.setVisibility(View.VISIBLE);
        }
        if(keypadView != null){
            this.keypadView.setVisibility(View.VISIBLE);
        }


        // Any earlier input is discarded before the keypad for the requested type is built.
        ClearAllData();

        showButtonsForType(keypadType);

        updateConfirmState();
    }

    /**
     * Show the keypad with specified type and start index
     */
    @SuppressLint("NewApi")
    public void showKeypad(int keypadType, int startIdx) {
        // Same as showKeypad(int), and also sets the starting value of currentIdx reported to
        // actionListenerEx.
        String msg = (keypadView != null && keypadView.keyPadType == 4) ? TransKeyProvider.decodeString("") : KeyStrings.decode("");
        LogUtil.log(TAG, msg + keypadView);
        currentKeypadType = keypadType;
        this.currentIdx = startIdx;

        byte[] secureKey = cipher.getSecureKey();
        if (null == secureKey || secureKey.length == 0) {
            cipher.generateSecureKey();
        }

        slideUp(this.keypadFrame);

        if (this.keypadFrame != null) {
            this.keypadFrame.setVisibility(View.VISIBLE);
        }
        if(keypadView != null){
            this.keypadView.setVisibility(View.VISIBLE);
        }


        ClearAllData();

        showButtonsForType(keypadType);

        updateConfirmState();
    }

    /**
     * Set complete button visibility
     */
    public void setCompleteBtnHide(boolean hidden) {
        // Requires a keypad to have been shown already, since it calls straight into keypadView.
        keypadView.setDoneButtonHidden(hidden);
    }

    /**
     * Measure window top offset for keypad positioning
     */
    private void measureWindowTop() {
        // Measured once per instance; every later call returns immediately and keeps the first
        // value.
        if (windowTopMeasured) {
            return;
        }

        windowTopMeasured = true;
        Rect rect = new Rect();
        View view = window.getDecorView();
        view.getWindowVisibleDisplayFrame(rect);

        windowTop = rect.top;
    }

    /**
     * Set custom navigation image prefix
     */
    public void setCustomNaviImagePrefix(String prefix) {
        // A null or empty prefix clears the setting; otherwise a fixed suffix is appended to the
        // prefix.
        customNaviImagePrefix = (prefix == null || prefix.length() == 0) ?  blankText : ( prefix + KeyStrings.decode(""));
    }

    /**
     * Alternate spelling that forwards to setCustomNaviImagePrefix.
     */
    public void setCustumNaviImagePrefix(String prefix) {
        setCustomNaviImagePrefix(prefix);
    }

    /**
     * Set the vertical offset used when placing key popups
     */
    public void setHeightOnKeypress(int height) {
        
        LogUtil.log(TransKeyProvider.decodeString(""), KeyStrings.decode("") + height + TransKeyProvider.decodeString("") + this);
        // The value is added to popup y positions through getKeypadIndex, and any nonzero value
        // also suppresses popups on the number keypad.
        keypadHeight = height;
    }

    /**
     * Set options dynamically (hint and max length message)
     */
    public void setOption(String hint, String maxLengthMessage) {
        // Replaces the hint and the maximum-length message for later presses; an empty or null
        // message makes full-length presses silent.
        viewData.hint = hint;
        viewData.maxLengthMessage = maxLengthMessage;
        updateConfirmState();
    }

    /**
     * Enable or disable keypad rearrangement
     */
    public void setReArrangeKeapad(boolean value) {
        // Alternate spelling that forwards to setReArrangeKeypad.
        setReArrangeKeypad(value);
    }

    public void setReArrangeKeypad(boolean value) {
        reArrangeKeypad = value;
        // Stored for later keypad builds and also pushed to TransKeyUtils right away.
        TransKeyUtils.setReArrangeKeypad(context, value);
    }

    /**
     * Set secure key data for encryption
     */
    public void setSecureKey(byte[] key) {
        // A key set here keeps showKeypad from generating a new one.
        cipher.setSecureKey(key);
    }

    private void setAllKeypadFlags(boolean value) {
        for (int i = 0; i < MAX_KEYPADS; i++) {
            keypadFlags[i] = value;
        }
    }


    /**
     * Rebuilds the current keypad type after a rotation, but only while the keypad is visible.
     * Unlike showKeypad, it keeps the existing input, because ClearAllData is not called.
     */
    @SuppressLint("NewApi")
    public void showKeypad_changeOrientation() {

    	setAllKeypadFlags(true);
        if (isShown()) {
            byte[] secureKey = cipher.getSecureKey();
            if (null == secureKey || secureKey.length == 0) {
                cipher.generateSecureKey();
            }

            if (this.keypadFrame != null) {
                this.keypadFrame.setVisibility(View.VISIBLE);
            }

            showButtonsForType(this.currentKeypadType);

            updateConfirmState();
        }
    }
}
