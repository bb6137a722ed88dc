package com.quarira.transkey.option;

// ********************************************************************************************
//	모듈 선택
// ********************************************************************************************
public interface ITransKeyOption {
	/**
	 * The module selectors are plain int codes, 0 and 1, so callers compare by value and these
	 * numbers must stay fixed.
	 */
	public static final int mTK_DEFAULT_MODULE = 0;
	public static final int mTK_CMVP_MODULE = 1;

	// 라이선스 파일명
	public static final String mTK_PARAM_LICENSE_FILE_NAME = "mTK_license_file_name";

	// 키패드 타입
	public static final String mTK_PARAM_KEYPAD_TYPE = "mTK_keypadType";

	// 입력 필드 타입
	public static final String mTK_PARAM_INPUT_TYPE = "mTK_inputType";

	// timestamp 사용
	// 서버는 timestamp 값의 유효시간을 체크하기 위해 현재 시간과 timestamp 값의 차이를 계산해야 한다.
	// 클라이언트 단말기의 시간이 정확하지 않다면 timestamp 기능은 올바르게 동작하지 않을 수 있다
	public static final String mTK_PARAM_RSA_DATA_WITH_TIMESTAMP = "mTK_rsa_data_format_with_timestamp";

	/**
	 * The string value, not the constant name, is the option key, so renaming the constant is
	 * harmless but changing the literal breaks every caller that stores or reads the option under
	 * the old text.
	 */
	public static final String mTK_PARAM_RSA_DATA = "mTK_rsa_data_format";

	/**
	 * This sits beside the RSA format key as a separate option key. Only the literal text tells
	 * the two apart, so the two strings must stay distinct.
	 */
	public static final String mTK_PARAM_ECC_DATA = "mTK_ecc_data_format";

	// timestamp 사용
	// 서버는 timestamp 값의 유효시간을 체크하기 위해 현재 시간과 timestamp 값의 차이를 계산해야 한다.
	// 클라이언트 단말기의 시간이 정확하지 않다면 timestamp 기능은 올바르게 동작하지 않을 수 있다
	public static final String mTK_PARAM_SECURE_DATA_WITH_TIMESTAMP = "mTK_secureDataWithTimestamp";

	/**
	 * This is the plain counterpart of the timestamp key above. The two are separate keys, so
	 * setting one does not set the other.
	 */
	public static final String mTK_PARAM_SECURE_DATA = "mTK_secureData";

	// 최대 입력 가능 길이
	public static final String mTK_PARAM_INPUT_MAXLENGTH = "mTK_maxLength";

	// 최소 입력 길이
	public static final String mTK_PARAM_INPUT_MINLENGTH = "mTK_minLength";

	// 최소 입력 길이 Alert 메시지
	public static final String mTK_PARAM_MIN_LENGTH_MESSAGE = "mTK_minLengthMessage";

	// 최소 입력 길이 Toast 알림 사용
	public static final String mTK_PARAM_USE_TOAST_MIN_ALERT = "mTK_toastMinAlert";

	// 최소 입력 길이 사용자 정의 Alert 사용
	public static final String mTK_PARAM_USE_CUSTOM_MIN_ALERT = "mTK_use_custom_min_alert";

	// 최대 입력 길이 Toast 알림 사용
	public static final String mTK_PARAM_USE_TOAST_MAX_ALERT = "mTK_toastMaxAlert";

	// 최대길이 메시지 변경
	public static final String mTK_PARAM_USE_CUSTOM_MAX_ALERT = "mTK_use_custom_max_alert";

	// 최대 입력 길이 Alert 메시지
	public static final String mTK_PARAM_MAX_LENGTH_MESSAGE = "mTK_maxLengthMessage";

	// 보안키패드 구분자
	public static final String mTK_PARAM_SECURE_KEY = "mTK_secureKey";

	// 더미 데이터
	public static final String mTK_PARAM_DUMMY_DATA = "mTK_dummyData";

	// EDIT의 hint명
	public static final String mTK_PARAM_SET_HINT = "mTK_setHint";

	// 암호화 데이터
	public static final String mTK_PARAM_CIPHER_DATA = "mTK_cipherData";

	/**
	 * The extended cipher output and its padding variant are separate keys from mTK_cipherData.
	 * Each must keep its own distinct literal.
	 */
	public static final String mTK_PARAM_CIPHER_DATA_EX = "mTK_cipherDataEx";
	public static final String mTK_PARAM_CIPHER_DATA_EX_PADDING = "mTK_cipherDataExPadding";

	// PBKDF2 파라미터
	public static final String mTK_PARAM_PBKDF2_SALT = "mTK_Pbkdf_salt";
	/**
	 * The key text differs from the constant name. Lookups match on the literal, so keep it
	 * exactly as written, spelling included.
	 */
	public static final String mTK_PARAM_PBKDF2_IT = "mTK_Pbkdf_initalVector";
	public static final String mTK_PARAM_PBKDF2_RANDKEY = "mTK_Pbkdf_randkey";


	public static final String mTK_PARAM_SHOW_COMPLETE = "mTK_showComplete";
	/**
	 * The literal is spelled differently from the constant name. Callers that use the raw string
	 * must match this spelling, not the name.
	 */
	public static final String mTK_PARAM_SEQUENTIALKEY = "mTK_sequencialkey";

	/** 터치/클릭 리스너 구분 */
	public static final String mTK_PARAM_BUTTON_EVENT_LISTENER_TYPE = "mTK_ButtonEventListenerType";

	// CUSTOM TITLE TEXT
	public static final String mTK_PARAM_ALERTDIALOG_TITLE = "mTK_alertdialog_title";

	/** TalkBack 사용 */
	public static final String mTK_PARAM_USE_TALKBACK = "mTK_UseTalkBack";

	/** 접근성 비밀번호 읽기 지원 */
	public static final String mTK_PARAM_SUPPORT_ACCESSIBILITY_SPEAK_PASSWORD = "mTK_SupportSpeakPassword";

	/** 공지사항 다이얼로그 출력 */
	public static final String mTK_PARAM_NOTICE_MESSAGE = "mTK_Notice_Message";

	/** 안내 메시지 */
	public static final String mTK_PARAM_INFO_MESSAGE = "mTK_InfoMessage";

	/** 컴포넌트별 라벨 */
	public static final String mTK_PARAM_NAME_LABEL = "mTK_label";
	/**
	 * The title label and the component label are distinct keys that share the "mTK_" prefix and
	 * differ only in their suffix.
	 */
	public static final String mTK_PARAM_TITLE_LABEL = "mTK_title_label";
	public static final String mTK_PARAM_CUSTOM_DUMMY_STRING = "mTK_use_dummy_string";


	/** normal/new/random 키패드 리소스 구분 */
	public static final String mTK_PARAM_TYPE_KEYBOARD_RESOURCE = "mTK_new_type_keyboard";

	// 연산 타입
	public static final String mTK_PARAM_CRYPT_TYPE = "mTK_cryptType";

	// 암복호화 알고리즘
	public static final String mTK_PARAM_CRYPT_ALGORITHM = "mTK_cryptAlgorithm";

	// 동일 키 암호화 사용
	public static final String mTK_PARAM_SAMEKEY_ENCRYPT_ENABLE = "mTK_SameKeyEncrypt";

	// 특수키 지원
	public static final String mTK_PARAM_UNIQUEID = "mTK_uniqueId";

	// 특수키 지원
	public static final String mTK_PARAM_UNIQUEID_EX = "mTK_uniqueIdEx";

	/**
	 * Hint text size is its own key, separate from mTK_setHint, which carries the hint text
	 * itself.
	 */
	public static final String mTK_PARAM_SET_HINT_TEXT_SIZE = "mTK_setHintTextSize";

	public static final String mTK_PARAM_DISABLE_BUTTON_EFFECT = "mTK_DisableButtonEffect";

	/**
	 * This literal differs from mTK_PARAM_SECURE_DATA ("mTK_secureData") only in letter case. Any
	 * lookup must be case-sensitive, or the two keys collide.
	 */
	public static final String mTK_PARAM_RS_SECUREDATA = "mTK_securedata";

	/**
	 * The data length, error and error message keys are read together as result fields.
	 */
	public static final String mTK_PARAM_DATA_LENGTH = "mTK_dataLength";

	public static final String mTK_PARAM_ERROR = "mTK_error";

	/**
	 * This is kept apart from mTK_PARAM_ERROR, which holds the state code that is compared with
	 * mTK_ERROR_NONE and mTK_ERROR below.
	 */
	public static final String mTK_PARAM_ERROR_MESSAGE = "mTK_errorMessage";

	// ════════════════════════════════════════════════════════════════
	// 비대칭키 암호화 optioin
	// ════════════════════════════════════════════════════════════════
	public static final String mTK_PARAM_RSA_PUBLICK_KEY = "mTK_rsa_public_key";

	/**
	 * The ECC public key is a separate key from the RSA one and pairs with mTK_ecc_data_format
	 * above.
	 */
	public static final String mTK_PARAM_ECC_PUBLICK_KEY = "mTK_ecc_public_key";

	// ════════════════════════════════════════════════════════════════
	// Paramter class
	// ════════════════════════════════════════════════════════════════
	public static final String mTK_PARAM_PARAMS_ARRAY = "mTK_ParamsArray";
	/**
	 * The params array key and the results array key must differ, so input and output bundles
	 * never overwrite each other.
	 */
	public static final String mTK_PARAM_RESULTS_ARRAY = "mTK_ResultsArray";

	// 평문으로 보여줄 입력 길이
	public static final String mTK_PARAM_INPUT_PLAIN_VISIBLE_LENGTH = "mTK_input_plain_visible_length";

	/** 팝오버 스타일이 적용된 레이아웃에서 인풋 라벨 숨기기 */
	public static final String mTK_PARAM_POPOVER_INPUTLABEL_HIDE = "mTK_popover_inputLabel_hide";

	// ════════════════════════════════════════════════════════════════
	// 오류 상태
	// ════════════════════════════════════════════════════════════════
	public static final int mTK_ERROR_NONE = 1;
	/**
	 * The error states are inverted from the usual convention. 1 means no error and 0 means error,
	 * so a check such as "result == 0 means success" reads the state backwards.
	 */
	public static final int mTK_ERROR = 0;

	/**
	 * Finish is 0 and continue is 1. These share values with the error codes above, so a stored
	 * int alone does not show which set it belongs to.
	 */
	public static final int mTK_TYPE_FINISH = 0;
	public static final int mTK_TYPE_CONTINUE = 1;

	// ════════════════════════════════════════════════════════════════
	// 사용 리소스
	// ════════════════════════════════════════════════════════════════
	/** 일반 리소스사용 */
	public static final int mTK_TYPE_RESOURSE_NORMAL = 0;
	/** 신규 리소스 사용 */
	public static final int mTK_TYPE_RESOURSE_NEW = 1;
	/** 난수 리소스사용 */
	public static final int mTK_TYPE_RESOURSE_RANDOM = 2;

	// ════════════════════════════════════════════════════════════════
	// 사용자 키패드 타입
	// ════════════════════════════════════════════════════════════════
	/** 영어(소문자) 키패드 */
	public static final int mTK_TYPE_KEYPAD_QWERTY_LOWER = 5;
	/** 영어(대문자) 키패드 */
	public static final int mTK_TYPE_KEYPAD_QWERTY_UPPER = 6;
	/** 숫자패드 */
	public static final int mTK_TYPE_KEYPAD_NUMBER = 4;
	/** ABCD_LOWER 키패드 **/
	public static final int mTK_TYPE_KEYPAD_ABCD_LOWER = 7;
	/** ABCD_UPPER 키패드 **/
	public static final int mTK_TYPE_KEYPAD_ABCD_UPPER = 8;
	/** SYMBOL 키패드 **/
	public static final int mTK_TYPE_KEYPAD_SYMBOL = 9;
	/** PATTERN 키패드 **/
	public static final int mTK_TYPE_KEYPAD_PATTERN = 10;
	/** 이전버전 OLD KEYBOARD **/
	public static final int mTK_OLD_TYPE_ABCD_LOWER = 0;
	/**
	 * The old keyboard codes 0 to 3 share values with the resource types and the input types. Only
	 * the option key they are stored under shows which meaning applies.
	 */
	public static final int mTK_OLD_TYPE_ABCD_UPPER = 1;
	/**
	 * The old symbol pages come as two codes, 2 and 3, while the current set has a single SYMBOL
	 * code, 9.
	 */
	public static final int mTK_OLD_TYPE_SYMBOL1 = 2;
	/**
	 * The current keypad types start at 4 (NUMBER = 4, QWERTY_LOWER = 5 ... PATTERN = 10), so they
	 * never overlap these old codes 0 to 3.
	 */
	public static final int mTK_OLD_TYPE_SYMBOL2 = 3;

	// ════════════════════════════════════════════════════════════════
	// 연산 방법 타입
	// ════════════════════════════════════════════════════════════════
	/** <jp>서버로 보내서 복호화</jp> */
	public static final int mTK_TYPE_CRYPT_SERVER = 1;
	/** <jp>플러그인 로컬에서 복호화</jp> */
	public static final int mTK_TYPE_CRYPT_LOCAL = 0;

	// ════════════════════════════════════════════════════════════════
	// 입력 방법 타입
	// ════════════════════════════════════════════════════════════════
	/** <jp>이미지 입력</jp> */
	public static final int mTK_TYPE_TEXT_IMAGE = 0;
	/** <jp>텍스트 입력</jp> */
	public static final int mTK_TYPE_TEXT_PASSWORD = 1;
	/** <jp>비밀번호방식(마지막글자 출력) 입력</jp> */
	public static final int mTK_TYPE_TEXT_PASSWORD_LAST_IMAGE = 4;
	/** <jp>비밀번호방식(중간중간 이미지 추가) 입력</jp> */
	public static final int mTK_TYPE_TEXT_PASSWORD_IMAGE = 3;
	/** <jp>비밀번호방식 입력 확장</jp> */
	public static final int mTK_TYPE_TEXT_PASSWORD_EX = 2;

	// ────────────────────────────────────────────────────────────────
	// ● 특수키 옵션 타입
	// ────────────────────────────────────────────────────────────────
	/** <jp>특수키 사용 안함</jp> */
	public static final int mTK_TYPE_UNIQUEID_NOTUSE = 0;
	/** <jp>특수키 사용</jp> */
	public static final int mTK_TYPE_UNIQUEID_USE = 1;

	/** <jp>특수문자 비활성화</jp> */
	public static final String mTK_PARAM_DISABLE_SYMBOL = "mTK_disableSymbol";

	/** <jp>스페이스 버튼 비활성화</jp> */
	public static final String mTK_PARAM_DISABLE_SPACE = "mTK_disableSpace";

	/** <jp>특수문자 비활성화 시 메시지</jp> */
	public static final String mTK_PARAM_DISABLE_SYMBOL_MESSAGE = "mTK_disableSymbolMessage";

	/** <jp>취소 버튼 사용 여부</jp> */
	public static final String mTK_PARAM_NUMPAD_USE_CANCEL_BUTTON = "mTK_NumpadUseCancelBtn";
	/**
	 * The numpad and the QWERTY pad each take their own cancel button key, so enabling one does
	 * not enable the other.
	 */
	public static final String mTK_PARAM_QWERTY_USE_CANCEL_BUTTON = "mTK_QwertyUseCancelBtn";

	/**
	 * This key holds the rate applied to the characters of the edit field.
	 */
	public static final String mTK_PARAM_EDIT_CHAR_REDUCE_RATE = "mTK_SetEditCharReduceRate";

	/** 완료 시 닫기 비활성화 */
	public static final String mTK_PARAM_DISABLE_COMPLETE_CLOSE = "mTK_disable_complete_close";

	/** Shift 옵션 사용 */
	public static final String mTK_PARAM_USE_SHIFT_OPTION = "mTK_UseShiftOption";

	/** 클리어 버튼 사용 */
	public static final String mTK_PARAM_USE_CLEAR_BUTTON = "mTK_Use_ClearButton";
	/**
	 * The clear, ATM mode, navigation bar, navigation image prefix and animation keys are
	 * independent switches, each under its own literal.
	 */
	public static final String mTK_PARAM_USE_ATM_MODE = "mTK_Use_ATM_Mode";
	public static final String mTK_PARAM_USE_NAVIBAR = "mTK_Use_Navibar";
	/**
	 * The navigation image prefix is a string option, unlike the boolean-style keys around it.
	 */
	public static final String mTK_PARAM_CUSTOM_NAVIIMAGE_PREFIX = "mTK_Custom_NaviImage_Prefix";
	/**
	 * Keypad animation has its own key, separate from mTK_use_animation_water_effect further down.
	 */
	public static final String mTK_PARAM_USE_KEYPAD_ANIMATION = "mTK_Use_Keypad_Animation";

	/**
	 * Capture prevention is a single key. Its literal is the only link to whatever reads it.
	 */
	public static final String mTK_PARAM_PREVENT_CAPTURE = "mTK_Prevent_Capture";

	public static final String mTK_PARAM_SET_BUSAN_BANK = "mTK_set_busan_bank";

	/** 키패드 숨김 타이머 지연 시간 */
	public static final String mTK_PARAM_HIDE_TIMER_DELAY = "mTK_Hide_Timer_Delay";

	/** 커서 표시 */
	public static final String mTK_PARAM_SHOW_CURSOR = "mTK_showCursor";

	/** 키패드 여백 */
	public static final String mTK_PARAM_KEYPAD_MARGIN = "mTK_SetKeypadMargin";
	/**
	 * The margin family uses four distinct keys: the general margin, the top margin, the left and
	 * right margins, and the highest top margin.
	 */
	public static final String mTK_PARAM_KEYPAD_TOP_MARGIN = "mTK_SetKeypadTopMargin";
	/**
	 * Unlike its siblings, this literal drops the "SetKeypad" part. Match it exactly when reading
	 * the option.
	 */
	public static final String mTK_PARAM_KEYPAD_LEFT_RIGHT_MARGIN = "mTK_LeftRightMargin";
	/**
	 * The highest top margin is its own key, apart from the plain top margin.
	 */
	public static final String mTK_PARAM_KEYPAD_HIGHEST_TOP_MARGIN = "mTK_SetKeypadHighestTopMargin";

	/**
	 * 특정 Key 클릭 시, 전체적으로 입혀질 filter의 color를 설정하기 위한 변수입니다. ARGB
	 * format을 따릅니다.
	 */
	public static final String mTK_PARAM_KEY_DOWN_FILTER_COLOR = "mTK_key_down_filter_color";

	/**
	 * 개별 키마다 하이라이트 컬러를 적용하지 않도록 합니다.
	 */
	public static final String mTK_PARAM_USE_LEGACY_EFFECT_LAYOUT = "mTK_use_legacy_effect_layout";

	/** 키패드 배경색 */
	public static final String mTK_PARAM_KEYPAD_BG_COLOR = "mTK_keypad_bg_color";

	/** 키패드 진동 설정 */
	public static final String mTK_PARAM_KEYPAD_USE_VIBRATION = "mTK_keypad_use_vibration";
	/**
	 * The keypad vibration duration and amplitude keys mirror the pattern vibration keys further
	 * down, but under different literals.
	 */
	public static final String mTK_PARAM_KEYPAD_VIBRATION_MILLISECONDS = "mTK_keypad_vibration_milliseconds";
	/**
	 * Amplitude is kept apart from duration, so each can be set alone.
	 */
	public static final String mTK_PARAM_KEYPAD_VIBRATION_AMPLITUDE = "mTK_keypad_vibration_amplitude";

	/**
	 * The fullscreen theme, the forced landscape image and the forced orientation are three
	 * separate switches.
	 */
	public static final String mTK_PARAM_USE_FULLSCREEN_THEME = "mTK_use_fullscreen_theme";
	public static final String mTK_PARAM_USE_FORCE_LANDSCAPE_IMAGE = "mTK_use_force_landscape_image";
	/**
	 * The literal here repeats the constant name in full capitals, unlike the lower-case style of
	 * its neighbours. Callers must use this exact text.
	 */
	public static final String mTK_PARAM_USE_FORCE_ORIENTATION_ON_DEVICE_TYPE = "mTK_PARAM_USE_FORCE_ORIENTATION_ON_DEVICE_TYPE";

	/** 가로 화면 비율 사용 */
	public static final String mTK_PARAM_USE_LANDSCAPE_SCALE = "mTK_use_landscape_scale";


	/** 세로 화면 가로 비율 **/
	public static final String mTK_PARAM_WIDTH_SCALE_PORTRAIT = "mTK_width_scale_portrait";

	/**
	 * Each orientation has its own maximum width key and a matching alignment key. The alignment
	 * takes mTK_ALIGN_LEFT, mTK_ALIGN_CENTER or mTK_ALIGN_RIGHT.
	 */
	public static final String mTK_PARAM_KEYPAD_MAX_WIDTH_PIXEL_PORTRAIT = "mTK_keypad_max_width_pixel_portrait";
	/**
	 * The alignment values are -1, 0 and 1, so 0 means center here, not left.
	 */
	public static final String mTK_PARAM_KEYPAD_MAX_WIDTH_PIXEL_PORTRAIT_ALIGNMENT = "mTK_keypad_max_width_pixel_portrait_alignment";

	/**
	 * This is the landscape counterpart of the portrait maximum width and is set independently.
	 */
	public static final String mTK_PARAM_KEYPAD_MAX_WIDTH_PIXEL_LANDSCAPE = "mTK_keypad_max_width_pixel_landscape";
	/**
	 * Landscape alignment uses the same -1, 0 and 1 codes as portrait.
	 */
	public static final String mTK_PARAM_KEYPAD_MAX_WIDTH_PIXEL_LANDSCAPE_ALIGNMENT = "mTK_keypad_max_width_pixel_landscape_alignment";

	/**
	 * This key holds the button sound option.
	 */
	public static final String mTK_PARAM_PLAY_RES_BUTTON_SOUND = "mTK_PlayResButtonSound";

	/**
	 * The random numpad options use separate keys for the complete button, for swapping it with
	 * backspace, and for the random layout itself.
	 */
	public static final String mTK_PARAM_USE_RANDOM_NUMPAD_COMPLETE_BUTTON = "mTK_use_random_numpad_complete_button";
	// 숫자패드 백스페이스와 완료 버튼 위치 교체
	public static final String mTK_PARAM_RANDOM_NUMPAD_SWAP_BACKSPACE_COMPLETE = "mTK_number_swap_backspace_complete";
	/**
	 * This is the random layout switch itself. The keys above and below only adjust it.
	 */
	public static final String mTK_PARAM_RANDOM_NUMPAD = "mTK_random_numpad";

	/**
	 * This key holds the TalkBack auto focus option. It is separate from mTK_UseTalkBack.
	 */
	public static final String mTK_PARAM_DISABLE_TALKBACK_AUTO_FOCUS = "mTK_disable_talkback_auto_focus";

	/**
	 * <jp>랜덤 숫자패드 완료 버튼을 재배열 버튼으로 변경</jp>
	 */
	public static final String mTK_PARAM_RANDOM_NUMPAD_CHANGE_COMPLETE_TO_REARRANGE = "mTK_random_number_change_complete_to_rearrange";


	/**
	 * The water effect animation is a separate key from mTK_Use_Keypad_Animation.
	 */
	public static final String mTK_PARAM_USE_ANIMATION_WATER_EFFECT = "mTK_use_animation_water_effect";


	// ════════════════════════════════════════════════════════════════
	// 언어 타입
	// ════════════════════════════════════════════════════════════════
	public static final String mTK_PARAM_LANGUAGE = "mTK_Language";

	/**
	 * The language codes run from 0 to 14 with no gaps and are stored under mTK_Language. Adding a
	 * language means taking the next free number, 15, so the existing codes do not shift.
	 */
	public final static int				mTK_Language_Korean 		= 0;
	/**
	 * English is 1 and Korean is 0, so an unset int that defaults to zero selects Korean.
	 */
	public final static int				mTK_Language_English 		= 1;
	/** 중국어 */
	public final static int				mTK_Language_Chinese 		= 2;
	/** 일본어 **/
	public final static int				mTK_Language_Japanese 		= 3;
	/**
	 * The constant names are used as they stand. Only the int value is stored.
	 */
	public final static int				mTK_Language_Vietnames 		= 4;
	public final static int				mTK_Language_Mongolian 		= 5;
	public final static int				mTK_Language_Thai 			= 6;
	public final static int				mTK_Language_Indonesian 	= 7;
	public final static int				mTK_Language_Uzbek 			= 8;
	public final static int				mTK_Language_Philippines	= 9;
	public final static int				mTK_Language_Cambodian		= 10;
	public final static int				mTK_Language_Russian		= 11;
	public final static int				mTK_Language_Nepalese		= 12;
	public final static int				mTK_Language_Srilankan		= 13;
	public final static int				mTK_Language_Myanmar		= 14;

	/** 자동 포커싱 사용 */
	public static final String mTK_PARAM_USE_AUTO_FOCUSING = "mTK_use_auto_focusing";

	/**
	 * <jp>사용자 지정 커서 사용</jp>
	 */
	public static final String mTK_PARAM_USE_CUSTOM_CURSOR = "mTK_use_custom_cursor";

	/** 사용자 정의 더미 설정 */
	public static final String mTK_PARAM_CUSTOM_DUMMY_COMPLETE_LABEL = "mTK_custom_dummy_complete_label";
	/**
	 * The custom dummy switch, its complete variant and the complete label are three separate
	 * keys.
	 */
	public static final String mTK_PARAM_USE_CUSTOM_DUMMY = "mTK_use_custom_dummy";
	/**
	 * The complete variant is set apart from the plain custom dummy switch.
	 */
	public static final String mTK_PARAM_USE_CUSTOM_DUMMY_COMPLETE = "mTK_use_custom_dummy_complete";

	/** 드래그 이벤트 비활성화 **/
	public static final String mTK_PARAM_DISABLE_DRAG_EVENT = "mTK_disable_drag_effect";

	/** 숫자패드 , 쿼티패드 높이 지정 **/
	public static final String mTK_PARAM_NUMBER_HEIGHT = "mTK_number_height";
	/**
	 * Each pad has a portrait height, a horizontal height and a button margin, and the number pad
	 * and QWERTY pad keep separate sets.
	 */
	public static final String mTK_PARAM_NUMBER_HORIZONTAL_HEIGHT = "mTK_number_horizontal_height";

	/**
	 * The number pad button margin is separate from the QWERTY one below.
	 */
	public static final String mTK_PARAM_NUMBER_BUTTON_MARGIN = "mTK_number_button_margin";

	/**
	 * The QWERTY keys mirror the number pad set above.
	 */
	public static final String mTK_PARAM_QWERTY_HEIGHT = "mTK_qwerty_height";
	/**
	 * This is the horizontal height counterpart for the QWERTY pad.
	 */
	public static final String mTK_PARAM_QWERTY_HORIZONTAL_HEIGHT = "mTK_qwerty_horizontal_height";
	/**
	 * This is the QWERTY button margin, set apart from the number pad margin.
	 */
	public static final String mTK_PARAM_QWERTY_BUTTON_MARGIN = "mTK_qwerty_button_margin";

	/**
	 * The literal spells "querty" and "rearrage" as written. Lookups must use it unchanged.
	 */
	public static final String mTK_PARAM_QWERTY_SWAP_SYMBOL_REARRANGE = "mTK_querty_swap_symbol_rearrage";

	/**
	 * The alignment codes are signed, left -1, center 0 and right 1, so they can be used as a
	 * direction sign.
	 */
	public static final int mTK_ALIGN_LEFT = -1;
	public static final int mTK_ALIGN_CENTER = 0;
	public static final int mTK_ALIGN_RIGHT = 1;

	/**
	 * These listener types are the values for mTK_ButtonEventListenerType: 0 is touch and 1 is
	 * click.
	 */
	public static final int mTK_ONTOUCH_LISTENER = 0;
	public static final int mTK_ONCLICK_LISTENER = 1;

	/**
	 * The orientation codes go under mTK_support_orientation. 0 allows both orientations, 1 is
	 * portrait only and 2 is landscape only.
	 */
	public final static int mTK_Orientation_PortraitAndLandscape = 0;
	public final static int mTK_Orientation_Portrait = 1;
	public final static int mTK_Orientation_Landscape = 2;
	public static final String mTK_PARAM_SUPPORT_ORIENTATION = "mTK_support_orientation";

	// 다이얼로그 키패드 너비
	public static final String mTK_PARAM_DIALOG_KEYPAD_WIDTH = "mTK_Dialog_Keypad_Width";

	/**
	 * <jp>패턴 키패드 색상</jp>
	 **/
	public final static String mTK_PARAM_PATTERN_LINE_COLOR = "mTK_pattern_line_color";
	/**
	 * Each pattern color key takes its own color and is set independently of the line color.
	 */
	public final static String mTK_PARAM_PATTERN_DEFAULT_COLOR = "mTK_pattern_default_color";
	/**
	 * The wrong color is kept apart from the default color.
	 */
	public final static String mTK_PARAM_PATTERN_WRONG_COLOR = "mTK_pattern_wrong_color";

	/**
	 * <jp>Pattern 타이틀 텍스트</jp>
	 **/
	public static final String mTK_PARAM_PATTERN_TITLE_DEFAULT_TEXT = "mTK_pattern_default_label";
	/**
	 * The wrong-state title text and colors parallel the default-state ones.
	 */
	public static final String mTK_PARAM_PATTERN_TITLE_WRONG_TEXT = "mTK_pattern_wrong_label";
	/**
	 * This is the title color in the default state.
	 */
	public final static String mTK_PARAM_PATTERN_TITLE_DEFAULT_COLOR = "mTK_pattern_title_default_color";
	/**
	 * This is the title color in the wrong state.
	 */
	public final static String mTK_PARAM_PATTERN_TITLE_WRONG_COLOR = "mTK_pattern_title_wrong_color";

	/**
	 * <jp>Pattern 크기 비율</jp>
	 **/
	public static final String mTK_PARAM_PATTERN_LINE_SIZE_RATIO = "mTK_pattern_line_size_ratio";
	/**
	 * The dot size and the hit factor are separate keys from the line size ratio.
	 */
	public static final String mTK_PARAM_PATTERN_DOT_SIZE_RATIO = "mTK_pattern_dot_size_ratio";
	/**
	 * The hit factor is its own key, apart from the two size ratios.
	 */
	public static final String mTK_PARAM_PATTERN_HIT_FACTOR = "mTK_pattern_hit_factor";

	/**
	 * <jp>Pattern 전용 다크모드</jp>
	 **/
	public final static String mTK_PARAM_PATTERN_USE_DARKMODE = "mTK_pattern_use_darkmode";
	/**
	 * <jp>Pattern 전용 스텔스 모드</jp>
	 **/
	public final static String mTK_PARAM_PATTERN_USE_STEALTH_MODE = "mTK_pattern_use_stealth_mode";

	/**
	 * <jp>패턴키패드 진동 설정</jp>
	 **/
	public static final String mTK_PARAM_PATTERN_USE_VIBRATION = "mTK_pattern_use_vibration";
	/**
	 * The pattern vibration keys are separate from the keypad vibration keys above, so the pattern
	 * keypad can vibrate differently.
	 */
	public static final String mTK_PARAM_PATTERN_VIBRATION_MILLISECONDS = "mTK_pattern_vibration_milliseconds";
	/**
	 * Pattern vibration amplitude is set on its own, apart from the duration.
	 */
	public static final String mTK_PARAM_PATTERN_VIBRATION_AMPLITUDE = "mTK_pattern_vibration_amplitude";

	/**
	 * <jp>패턴키패드 최소길이</jp>
	 **/
	public static final String mTK_PARAM_PATTERN_MIN_LENGTH = "mTK_pattern_min_length";
	/** 패턴 로고 애니메이션 사용 **/
	public static final String mTK_PARAM_PATTERN_USE_LOGO_ANIMATION = "mTK_pattern_use_logo_animation";
	/**
	 * <jp>패턴키패드 콜백 리스너</jp>
	 **/
	public static final String mTK_PARAM_PATTERN_CALLBACK_LISTENER = "mTK_pattern_callback_listener";

	/**
	 * <jp>Pattern 지우기 지연 시간</jp>
	 **/
	public static final String mTK_PARAM_PATTERN_CLEAR_DELAY_MILLIS = "mTK_pattern_clear_delay_millis";


}
