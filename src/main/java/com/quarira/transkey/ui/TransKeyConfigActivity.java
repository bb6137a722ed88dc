/*
 * Holds only shared constants: string keys that each begin with mTK_, numbered int constants and
 * six int arrays. Every member is static, so other code reads them without creating an instance.
 * Java string equality is case-sensitive, so each key matches only its exact spelling. The class
 * extends Activity but overrides nothing, so starting it as an activity gives a bare Activity.
 */
package com.quarira.transkey.ui;

import android.app.Activity;

public class TransKeyConfigActivity extends Activity {

    /**
     * Static final fields set from literals are compile-time constants, so javac copies their
     * values into the classes that use them; a change here reaches those classes only after they
     * are recompiled.
     */
    public final static String SUPPORT_ORIENTATION_KEY = "mTK_support_orientation";
    /**
     * The INT_ names say nothing about their use, and values repeat across them (INT_01, INT_07
     * and INT_16 are all 0), so a value read back can't tell which constant produced it.
     */
    public final static int INT_01 = 0;

    public final static String NUMBER_BUTTON_MARGIN_KEY = "mTK_number_button_margin";
    public final static int INT_02 = 3;

    /**
     * After the mTK_ prefix, keys mix camel case and underscores, so refer to the constant instead
     * of retyping the string.
     */
    public final static String NUMPAD_USE_CANCEL_BTN_KEY = "mTK_NumpadUseCancelBtn";

    public final static String SHOW_COMPLETE_KEY = "mTK_showComplete";
    public final static int INT_03 = 2;

    public final static String DIALOG_KEYPAD_WIDTH_KEY = "mTK_Dialog_Keypad_Width";

    public final static String INFO_MESSAGE_KEY = "mTK_InfoMessage";
    public final static int INT_04 = 7;

    public final static String DISABLE_SYMBOL_MESSAGE_KEY = "mTK_disableSymbolMessage";

    public final static String SHOW_CURSOR_KEY = "mTK_showCursor";
    public final static int INT_05 = 1;

    public final static String SUPPORT_SPEAK_PASSWORD_KEY = "mTK_SupportSpeakPassword";

    public final static String PREVENT_CAPTURE_KEY = "mTK_Prevent_Capture";

    public final static String USE_CUSTOM_CURSOR_KEY = "mTK_use_custom_cursor";

    public final static String CUSTOM_NAVI_IMAGE_PREFIX_KEY = "mTK_Custom_NaviImage_Prefix";

    public final static String NUMBER_HEIGHT_KEY = "mTK_number_height";

    public final static String MIN_LENGTH_KEY = "mTK_minLength";
    public final static String MAX_LENGTH_KEY = "mTK_maxLength";

    public final static String ERROR_MESSAGE_KEY = "mTK_errorMessage";

    public final static String DISABLE_BUTTON_EFFECT_KEY = "mTK_DisableButtonEffect";
    public final static String USE_KEYPAD_ANIMATION_KEY = "mTK_Use_Keypad_Animation";

    public final static String QWERTY_BUTTON_MARGIN_KEY = "mTK_qwerty_button_margin";
        public final static String LANGUAGE_KEY = "mTK_Language";
        public final static String USE_NAVIBAR_KEY = "mTK_Use_Navibar";

    public final static String NUMBER_SWAP_BACKSPACE_COMPLETE_KEY = "mTK_number_swap_backspace_complete";
    public static final String POPOVER_INPUT_LABEL_HIDE_KEY = "mTK_popover_inputLabel_hide";
    public static final String DISABLE_DRAG_EFFECT_KEY = "mTK_disable_drag_effect";

    public static final String USE_SHIFT_OPTION_KEY = "mTK_UseShiftOption";

    public static final String BUTTON_EVENT_LISTENER_TYPE_KEY = "mTK_ButtonEventListenerType";
	public static final String USE_CLEAR_BUTTON_KEY = "mTK_Use_ClearButton";

	public static final String USE_AUTO_FOCUSING_KEY = "mTK_use_auto_focusing";

	public static final String USE_RANDOM_NUMPAD_COMPLETE_BUTTON_KEY = "mTK_use_random_numpad_complete_button";

    public final static String QWERTY_HEIGHT_KEY = "mTK_qwerty_height";

    /**
     * The string's spelling differs from the constant's name; anything that stores or reads under
     * this key depends on these exact characters, so changing them breaks the match.
     */
    public final static String QWERTY_SWAP_SYMBOL_REARRANGE_KEY = "mTK_querty_swap_symbol_rearrage";

	public static final String USE_TALKBACK_KEY = "mTK_UseTalkBack";
	public static final String PLAY_RES_BUTTON_SOUND_KEY = "mTK_PlayResButtonSound";
	public static final String NOTICE_MESSAGE_KEY = "mTK_Notice_Message";

	public static final String SET_KEYPAD_HIGHEST_TOP_MARGIN_KEY = "mTK_SetKeypadHighestTopMargin";

	public static final String DISABLE_SPACE_KEY = "mTK_disableSpace";

	public static final String SAME_KEY_ENCRYPT_KEY = "mTK_SameKeyEncrypt";

	public static final String SET_EDIT_CHAR_REDUCE_RATE_KEY = "mTK_SetEditCharReduceRate";

	public static final String DISABLE_SYMBOL_KEY = "mTK_disableSymbol";

	public static final String USE_DUMMY_STRING_KEY = "mTK_use_dummy_string";
	public static final String USE_CUSTOM_DUMMY_KEY = "mTK_use_custom_dummy";

	//hide timer 딜레이 조절
	public static final String HIDE_TIMER_DELAY_KEY = "mTK_Hide_Timer_Delay";

	public static final String TOAST_MAX_ALERT_KEY = "mTK_toastMaxAlert";
	public static final String TOAST_MIN_ALERT_KEY = "mTK_toastMinAlert";

	public static final String LEFT_RIGHT_MARGIN_KEY = "mTK_LeftRightMargin";

	public static final String USE_CUSTOM_MAX_ALERT_KEY = "mTK_use_custom_max_alert";
	public static final String USE_CUSTOM_MIN_ALERT_KEY= "mTK_use_custom_min_alert";
	//최저 길이 제한 메시지
	public static final String MIN_LENGTH_MESSAGE_KEY = "mTK_minLengthMessage";
	//최고 길이 제한 메시지
	public static final String MAX_LENGTH_MESSAGE_KEY = "mTK_maxLengthMessage";
	
	//QWERTY키패드 Margin조절
	public static final String SET_KEYPAD_MARGIN_KEY = "mTK_SetKeypadMargin";
	public static final String SET_HINT_TEXT_SIZE_KEY = "mTK_setHintTextSize";
	public static final String MIN_LENGTH_MESSAGE_DEFAULT = "";
	public static final String MAX_LENGTH_MESSAGE_DEFAULT = "";
	
	public final static String ERROR_DEFAULT = "";
	public final static String EMPTY_STRING = "";
	public final static String BLANK_STRING = "";
	/**
	 * ERROR_KEY and ERROR_MESSAGE_KEY are different strings, so each names its own entry.
	 */
	public final static String ERROR_KEY = "mTK_error";
	/**
	 * SECUREDATA_KEY and SECURE_DATA_KEY differ only in the case of one letter, so String.equals
	 * treats them as two distinct keys.
	 */
	public final static String SECUREDATA_KEY = "mTK_securedata";
	
	public final static String SECURE_KEY_KEY = "mTK_secureKey";
	public final static String SECURE_DATA_KEY = "mTK_secureData";
	
	/**
	 * CIPHER_DATA_EX_PADDING_KEY begins with the text of CIPHER_DATA_EX_KEY, which in turn begins
	 * with CIPHER_DATA_KEY, so prefix matching would mix them up while exact equality keeps all
	 * three apart.
	 */
	public final static String CIPHER_DATA_EX_KEY = "mTK_cipherDataEx";
	public final static String CIPHER_DATA_KEY = "mTK_cipherData";
	public final static String CIPHER_DATA_EX_PADDING_KEY = "mTK_cipherDataExPadding";
	
	public final static String DATA_LENGTH_KEY = "mTK_dataLength";
	
	public final static String CRYPT_ALGORITHM_KEY = "mTK_cryptAlgorithm";
	
	public static final String CRYPT_TYPE_KEY = "mTK_cryptType";
	public static final String RSA_DATA_FORMAT_KEY = "mTK_rsa_data_format";
	public static final String RSA_PUBLIC_KEY_KEY = "mTK_rsa_public_key";
	/**
	 * RSA_DATA_FORMAT_KEY_2 holds the same string as RSA_DATA_FORMAT_KEY, so both names reach one
	 * entry and a write through either replaces the value seen through the other.
	 */
	public static final String RSA_DATA_FORMAT_KEY_2 = "mTK_rsa_data_format";
	public static final String PBKDF_INITIAL_VECTOR_KEY = "mTK_Pbkdf_initalVector";
	
	/**
	 * The key keeps the spelling sequencial, as PBKDF_INITIAL_VECTOR_KEY keeps initalVector; both
	 * must stay character for character as written.
	 */
	public final static String SEQUENCIAL_KEY_KEY = "mTK_sequencialkey";
	
	public static final String DUMMY_DATA_KEY = "mTK_dummyData";
	
	public static final String INPUT_TYPE_KEY = "mTK_inputType";
	
	public static final String LABEL_KEY = "mTK_label";
	
	public final static String RESULTS_ARRAY_KEY = "mTK_ResultsArray";
	public final static String PARAMS_ARRAY_KEY = "mTK_ParamsArray";
	
	public static final String ALERTDIALOG_TITLE_KEY = "mTK_alertdialog_title";
	public static final String TITLE_LABEL_KEY = "mTK_title_label";

	public static final String SET_KEYPAD_TOP_MARGIN_KEY = "mTK_SetKeypadTopMargin";

	public static final String SET_HINT_KEY = "mTK_setHint";

	// integer option values
	public final static int INT_06 = 3;
	/**
	 * Several of these share a value (0 for INT_07, INT_16, INT_23 and others, 1 for INT_08,
	 * INT_10, INT_17 and others), so a switch using two equal ones as case labels fails to
	 * compile.
	 */
	public final static int INT_07 = 0;
	public final static int INT_08 = 1;
	public final static int INT_09 = 6;
	public final static int INT_10 = 1;
	public final static int INT_11 = 5;
	public final static int INT_12 = 6;
	public final static int INT_13 = 3;
	public final static int INT_14 = 2;
	public final static int INT_15 = 4;
	public final static int INT_16 = 0;
	public final static int INT_17 = 1;
	public final static int INT_18 = 1;
	public final static int INT_19 = 8;
	public final static int INT_20 = 5;
	public final static int INT_21 = 1;
	public final static int INT_22 = 1;
	public final static int INT_23 = 0;
	public final static int INT_24 = 1;
	public final static int INT_25 = 2;
	public final static int INT_26 = 0;
	public final static int INT_27 = 0;
	public final static int INT_28 = 0;
	public final static int INT_29 = 7;
	public final static int INT_30 = 0;
	public final static int INT_31 = 2;
	public final static int INT_32 = 1;
	public final static int INT_33 = 9;
	public final static int INT_34 = 4;
	public final static int INT_35 = 1;
	public final static int INT_36 = 0;
	public final static int INT_37 = 4;
	public final static int INT_38 = 0;
	
	/**
	 * These arrays are public, static and not final, so any code may replace them; until then each
	 * has zero elements, and indexing one throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] KEY_INDEX_ARRAY_A = {};
	public static int[] KEY_INDEX_ARRAY_B = {};
	public static int[] KEY_INDEX_ARRAY_C = {};
	public static int[] KEY_INDEX_ARRAY_D = {};
	public static int[] KEY_INDEX_ARRAY_E = {};
	public static int[] KEY_INDEX_ARRAY_F = {};
	
	//키보드 타입를 받기위한 키값
	public static final String KEYPAD_TYPE_KEY = "mTK_keypadType" ;

}
