package com.quarira.transkey;

import android.os.Bundle;

import com.quarira.transkey.option.ITransKeyOption;

import java.io.Serializable;

/**
 * The state of a keypad (TransKeyView, TransKeyWebCtrl, KeypadBase) or a pattern input: the
 * options read from the mTK_* extras and the encrypted input so far. Each keypad form reads the
 * fields under its own names, so some values stand under two names (inputType and
 * inputDisplayType, encryptedInput and cipherData, ...); the Bundle constructor fills both.
 */
public class TransKeyViewData implements Serializable {

	/**
	 * A fixed UID keeps serialized copies readable while the fields stay compatible. listener is
	 * not transient, so serializing needs it null or Serializable, or NotSerializableException is
	 * thrown.
	 */
	private static final long serialVersionUID = 1L;

	// listeners
	public ITransKeyActionListener listener;

	// keypad
	public int keypadType = 5;
	public int keypadMode = 5;
	public int currentKeypadType = 5;
	public int previousKeypadType;
	public int lastKeypadType;
	public int keypadLayoutType;
	public int inputType;
	public int inputDisplayType;
	public int outputMode;
	public int maxLength = 16;
	public int minLength;
	public String label = "";
	public String title;
	public String hint;
	public String hintTextSize;
	public String textSize;
	public String infoMessage;
	public String maxLengthMessage;
	public String minLengthMessage;
	public boolean maxMessageAsToast;
	public boolean minMessageAsToast;
	public String specialKeypadMessage;
	public String popupTitle;
	public String alertTitle;
	public String messageText;
	public String titleText;
	public boolean disableSymbol;
	public String disableSymbolMessage;
	public boolean disableSpace;
	public boolean disableHwrKey;
	public boolean disableSpecialKeypad;
	public boolean toggleSymbolKeypad;
	public boolean sequentialKey;
	public boolean randomNumpad;
	public boolean autoComplete;
	public boolean showCursor;
	public boolean useCursor;
	public boolean useCustomCursor;
	public boolean useAutoFocusing;
	public boolean useClearButton = true;
	public boolean useNumpadCancelButton;
	public boolean numpadUseCancelBtn;
	public boolean useShiftOption;
	public boolean releaseShiftAfterInput;
	public boolean upperFixMode;
	public boolean shiftOn;
	public boolean maskImmediately;
	public int maskThreshold;
	public int plainCharCount;
	public int inputImageShrink;
	public int editCharReduceRate = 40;
	public int hideTimerDelay = 2;
	public int language;
	public int uaMode;
	public int uiMode;
	public int buttonEventListenerType;
	public boolean disableButtonEffect;
	public boolean disableDragEffect;
	public boolean playButtonSound;
	public boolean useSound;
	public boolean useTalkBack;
	public boolean talkBack;
	public boolean supportSpeakPassword;
	public boolean preventCapture;
	public boolean useKeypadAnimation;
	public boolean fullScreen;
	public boolean hasBottomBar;
	public boolean screenBalloon;
	public boolean scaleLandscapeKeypad;
	public float portraitScaleX = 1.0f;
	public float popupHeightRatio;
	public int line3Padding;
	public int topPadding;
	public int highestTopPadding;
	public int keypadMargin;
	public int keypadTopMargin;
	public int keypadHighestTopMargin;
	public int leftRightMargin;
	public float qwertyButtonMargin = 1.0f;
	public float numberButtonMargin = 1.0f;
	public float qwertyHeight;
	public float numberHeight;
	public float qwertyHorizontalHeight;
	public float numberHorizontalHeight;
	public boolean extraFlag;
	public boolean useCustomDummy;
	public String dummyString;
	public boolean useVibrate;
	public boolean useVibration;
	public int vibrateDuration = 50;
	public int vibrateAmplitude = -1;
	public int vibrationMillis = 50;
	public int vibrationAmplitude = -1;

	// encryption
	public boolean sameKeyEncrypt = true;
	public String rsaPublicKey;
	public String eccPublicKey;
	public String rsaKey;
	public String rsaData;
	public String keyboardId;
	public String keyInfo;
	public String validationKey;

	// input so far
	public StringBuffer[] keyBuffers = new StringBuffer[5];
	public byte[] encryptedInput;
	public byte[] cipherData;
	public int inputLength;
	public int blockCount;
	public String dummyText = "";
	public String inputText = "";

	// pattern input
	public byte[] encryptedData;
	public byte[] cipherBytes;
	public int dataLength;
	public int paddedLength = 16;
	public boolean dummyEnabled = true;
	public boolean randomPadding = true;
	public int minPatternLength = 4;
	public int clearDelay = 700;
	public int clearDelayMs = 700;
	public int statusId = 4;
	public int titleId;
	public int textColor;
	public boolean hasBackgroundAnimation;
	public boolean stealthMode;
	public boolean inStealthMode;
	public boolean colorOverride;
	public boolean useCustomColor;
	public float dotSizeRatio;
	public float lineSizeRatio;
	public float hitFactor;
	public int patternColor;
	public int highlightColor;
	public int errorColor;
	public int fillColor;
	public int outlineColor;
	public int patternColor1;
	public int patternColor2;
	public int patternColor3;
	public int patternColor4;
	public int patternColor5;
	public boolean vibrateEnabled;
	public int vibrateMillis = 50;
	public int vibrateStrength = -1;
	public int vibrateIntensity = -1;

	/**
	 * Leaves the field defaults: keypad type 5, maximum length 16, clear button on, 50 ms
	 * vibration, pattern minimum 4 and clear delay 700.
	 */
	public TransKeyViewData() {
	}

	/** The options of a keypad or pattern intent (its extras). */
	public TransKeyViewData(Bundle b) {
		keypadType = b.getInt(ITransKeyOption.mTK_PARAM_KEYPAD_TYPE, 5);
		// keypadMode and currentKeypadType start equal to the requested type, while
		// previousKeypadType stays 0.
		keypadMode = currentKeypadType = keypadType;
		inputType = b.getInt(ITransKeyOption.mTK_PARAM_INPUT_TYPE, 0);
		// A type outside 0..4 becomes 0, so 7 or -1 both give 0.
		if (inputType < 0 || inputType > 4) {
			inputType = 0;
		}
		inputDisplayType = inputType;
		maxLength = b.getInt(ITransKeyOption.mTK_PARAM_INPUT_MAXLENGTH, 16);
		// Zero or negative becomes 16. The minimum below is raised to 0 when negative.
		if (maxLength <= 0) {
			maxLength = 16;
		}
		minLength = Math.max(0, b.getInt(ITransKeyOption.mTK_PARAM_INPUT_MINLENGTH, 0));
		label = b.getString(ITransKeyOption.mTK_PARAM_NAME_LABEL, "");
		title = b.getString(ITransKeyOption.mTK_PARAM_TITLE_LABEL);
		hint = b.getString(ITransKeyOption.mTK_PARAM_SET_HINT);
		// The hint size extra may be stored as any type; toStringSize turns it into a string.
		hintTextSize = TransKeyUtils.toStringSize(b.get(ITransKeyOption.mTK_PARAM_SET_HINT_TEXT_SIZE));
		infoMessage = b.getString(ITransKeyOption.mTK_PARAM_INFO_MESSAGE);
		maxLengthMessage = b.getString(ITransKeyOption.mTK_PARAM_MAX_LENGTH_MESSAGE);
		minLengthMessage = b.getString(ITransKeyOption.mTK_PARAM_MIN_LENGTH_MESSAGE);
		maxMessageAsToast = b.getBoolean(ITransKeyOption.mTK_PARAM_USE_TOAST_MAX_ALERT, false);
		minMessageAsToast = b.getBoolean(ITransKeyOption.mTK_PARAM_USE_TOAST_MIN_ALERT, false);
		// Each chained assignment gives both names the same value, so the two names read the same
		// option.
		popupTitle = alertTitle = b.getString(ITransKeyOption.mTK_PARAM_ALERTDIALOG_TITLE);
		disableSymbol = disableSpecialKeypad = b.getBoolean(ITransKeyOption.mTK_PARAM_DISABLE_SYMBOL, false);
		disableSymbolMessage = specialKeypadMessage = b.getString(ITransKeyOption.mTK_PARAM_DISABLE_SYMBOL_MESSAGE);
		disableSpace = disableHwrKey = b.getBoolean(ITransKeyOption.mTK_PARAM_DISABLE_SPACE, false);
		sequentialKey = b.getBoolean(ITransKeyOption.mTK_PARAM_SEQUENTIALKEY, false);
		randomNumpad = b.getBoolean(ITransKeyOption.mTK_PARAM_RANDOM_NUMPAD, false);
		showCursor = useCursor = b.getBoolean(ITransKeyOption.mTK_PARAM_SHOW_CURSOR, false);
		useCustomCursor = b.getBoolean(ITransKeyOption.mTK_PARAM_USE_CUSTOM_CURSOR, false);
		useAutoFocusing = b.getBoolean(ITransKeyOption.mTK_PARAM_USE_AUTO_FOCUSING, false);
		useClearButton = b.getBoolean(ITransKeyOption.mTK_PARAM_USE_CLEAR_BUTTON, true);
		useNumpadCancelButton = numpadUseCancelBtn = b.getBoolean(ITransKeyOption.mTK_PARAM_NUMPAD_USE_CANCEL_BUTTON, false);
		useShiftOption = releaseShiftAfterInput = b.getBoolean(ITransKeyOption.mTK_PARAM_USE_SHIFT_OPTION, false);
		editCharReduceRate = inputImageShrink = b.getInt(ITransKeyOption.mTK_PARAM_EDIT_CHAR_REDUCE_RATE, 40);
		hideTimerDelay = b.getInt(ITransKeyOption.mTK_PARAM_HIDE_TIMER_DELAY, 2);
		language = b.getInt(ITransKeyOption.mTK_PARAM_LANGUAGE, 0);
		buttonEventListenerType = b.getInt(ITransKeyOption.mTK_PARAM_BUTTON_EVENT_LISTENER_TYPE, 0);
		disableButtonEffect = b.getBoolean(ITransKeyOption.mTK_PARAM_DISABLE_BUTTON_EFFECT, false);
		disableDragEffect = b.getBoolean(ITransKeyOption.mTK_PARAM_DISABLE_DRAG_EVENT, false);
		playButtonSound = useSound = b.getBoolean(ITransKeyOption.mTK_PARAM_PLAY_RES_BUTTON_SOUND, false);
		useTalkBack = talkBack = b.getBoolean(ITransKeyOption.mTK_PARAM_USE_TALKBACK, false);
		supportSpeakPassword = b.getBoolean(ITransKeyOption.mTK_PARAM_SUPPORT_ACCESSIBILITY_SPEAK_PASSWORD, false);
		preventCapture = b.getBoolean(ITransKeyOption.mTK_PARAM_PREVENT_CAPTURE, false);
		useKeypadAnimation = b.getBoolean(ITransKeyOption.mTK_PARAM_USE_KEYPAD_ANIMATION, false);
		keypadMargin = b.getInt(ITransKeyOption.mTK_PARAM_KEYPAD_MARGIN, 0);
		keypadTopMargin = topPadding = b.getInt(ITransKeyOption.mTK_PARAM_KEYPAD_TOP_MARGIN, 0);
		keypadHighestTopMargin = highestTopPadding = b.getInt(ITransKeyOption.mTK_PARAM_KEYPAD_HIGHEST_TOP_MARGIN, 0);
		leftRightMargin = b.getInt(ITransKeyOption.mTK_PARAM_KEYPAD_LEFT_RIGHT_MARGIN, 0);
		qwertyButtonMargin = b.getFloat(ITransKeyOption.mTK_PARAM_QWERTY_BUTTON_MARGIN, 1.0f);
		numberButtonMargin = b.getFloat(ITransKeyOption.mTK_PARAM_NUMBER_BUTTON_MARGIN, 1.0f);
		qwertyHeight = b.getFloat(ITransKeyOption.mTK_PARAM_QWERTY_HEIGHT, 0.0f);
		numberHeight = b.getFloat(ITransKeyOption.mTK_PARAM_NUMBER_HEIGHT, 0.0f);
		qwertyHorizontalHeight = b.getFloat(ITransKeyOption.mTK_PARAM_QWERTY_HORIZONTAL_HEIGHT, 0.0f);
		numberHorizontalHeight = b.getFloat(ITransKeyOption.mTK_PARAM_NUMBER_HORIZONTAL_HEIGHT, 0.0f);
		useCustomDummy = b.getBoolean(ITransKeyOption.mTK_PARAM_USE_CUSTOM_DUMMY, false);
		dummyString = b.getString(ITransKeyOption.mTK_PARAM_CUSTOM_DUMMY_STRING);
		useVibrate = useVibration = b.getBoolean(ITransKeyOption.mTK_PARAM_KEYPAD_USE_VIBRATION, false);
		vibrateDuration = vibrationMillis = b.getInt(ITransKeyOption.mTK_PARAM_KEYPAD_VIBRATION_MILLISECONDS, 50);
		vibrateAmplitude = vibrationAmplitude = b.getInt(ITransKeyOption.mTK_PARAM_KEYPAD_VIBRATION_AMPLITUDE, -1);
		sameKeyEncrypt = b.getBoolean(ITransKeyOption.mTK_PARAM_SAMEKEY_ENCRYPT_ENABLE, true);
		rsaPublicKey = rsaKey = rsaData = b.getString(ITransKeyOption.mTK_PARAM_RSA_PUBLICK_KEY);
		eccPublicKey = b.getString(ITransKeyOption.mTK_PARAM_ECC_PUBLICK_KEY);
		// The licence file name is stored under three names.
		keyboardId = keyInfo = validationKey = b.getString(ITransKeyOption.mTK_PARAM_LICENSE_FILE_NAME);

		// pattern
		minPatternLength = statusId = b.getInt(ITransKeyOption.mTK_PARAM_PATTERN_MIN_LENGTH, 4);
		clearDelay = clearDelayMs = b.getInt(ITransKeyOption.mTK_PARAM_PATTERN_CLEAR_DELAY_MILLIS, 700);
		titleText = messageText = b.getString(ITransKeyOption.mTK_PARAM_PATTERN_TITLE_DEFAULT_TEXT);
		titleId = textColor = b.getInt(ITransKeyOption.mTK_PARAM_PATTERN_TITLE_DEFAULT_COLOR, 0);
		hasBackgroundAnimation = b.getBoolean(ITransKeyOption.mTK_PARAM_PATTERN_USE_LOGO_ANIMATION, false);
		stealthMode = inStealthMode = b.getBoolean(ITransKeyOption.mTK_PARAM_PATTERN_USE_STEALTH_MODE, false);
		colorOverride = useCustomColor = b.getBoolean(ITransKeyOption.mTK_PARAM_PATTERN_USE_DARKMODE, false);
		dotSizeRatio = b.getFloat(ITransKeyOption.mTK_PARAM_PATTERN_DOT_SIZE_RATIO, 0.0f);
		lineSizeRatio = b.getFloat(ITransKeyOption.mTK_PARAM_PATTERN_LINE_SIZE_RATIO, 0.0f);
		hitFactor = b.getFloat(ITransKeyOption.mTK_PARAM_PATTERN_HIT_FACTOR, 0.0f);
		patternColor = patternColor1 = b.getInt(ITransKeyOption.mTK_PARAM_PATTERN_LINE_COLOR, 0);
		// Highlight and outline colours copy the line colour; they have no extras of their own.
		highlightColor = patternColor2 = patternColor;
		errorColor = patternColor3 = b.getInt(ITransKeyOption.mTK_PARAM_PATTERN_WRONG_COLOR, 0);
		fillColor = patternColor4 = b.getInt(ITransKeyOption.mTK_PARAM_PATTERN_DEFAULT_COLOR, 0);
		outlineColor = patternColor5 = patternColor;
		vibrateEnabled = b.getBoolean(ITransKeyOption.mTK_PARAM_PATTERN_USE_VIBRATION, false);
		// The pattern extra overrides vibrateDuration only when present, and vibrationMillis keeps
		// the keypad value. With a keypad value of 50 and a pattern value of 80, vibrateDuration
		// and vibrateMillis become 80 while vibrationMillis stays 50.
		if (b.containsKey(ITransKeyOption.mTK_PARAM_PATTERN_VIBRATION_MILLISECONDS)) {
			vibrateDuration = b.getInt(ITransKeyOption.mTK_PARAM_PATTERN_VIBRATION_MILLISECONDS);
		}
		vibrateMillis = vibrateDuration;
		vibrateStrength = vibrateIntensity = b.getInt(ITransKeyOption.mTK_PARAM_PATTERN_VIBRATION_AMPLITUDE, -1);
		Object callback = b.get(ITransKeyOption.mTK_PARAM_PATTERN_CALLBACK_LISTENER);
		// Taken only when the stored object implements the listener interface; otherwise listener
		// stays null.
		if (callback instanceof ITransKeyActionListener) {
			listener = (ITransKeyActionListener) callback;
		}
	}

	/** The pattern is drawn: its blocks become the result and the next pattern starts empty. */
	public void finishPattern() {
		cipherBytes = encryptedData;
		dataLength = inputLength;
		encryptedData = null;
		inputLength = 0;
	}
}
