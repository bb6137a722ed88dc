/*
 * Hosts a PatternView in a LinearLayout and runs three pattern flows on it, chosen by
 * nPatternMode: 4 registers a new pattern that is entered twice, 5 authenticates one entry, and 7
 * changes a pattern through a current entry, a new entry and a confirming entry. Each finished
 * entry reaches setPatternDetected. That method encodes the selected cells as a bracketed char
 * array, checks the length, easy-pattern and repeat rules, and schedules the next step on an
 * AuthSession timeout tagged with a PATTERN_* code. The LockManager singleton does the hashing and
 * the registration, authentication and change requests. Outcomes come back through
 * resultAuthentication, resultChange, resultRegistration, reInputPattern and patternError, which
 * update nWrongCnt, lock the view at the design's maximum and push text to AuthenCallback slots.
 * Call setAuthenViewResult and setAddInfo before any input arrives, because the authentication and
 * result paths read both.
 */
package com.priretec.onepass.pattern.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.oms.asm.context.LocalFailCountContext;
import com.priretec.onepass.pattern.DialogTagDecoder;
import com.priretec.onepass.pattern.R;
import com.priretec.onepass.pattern.api.PatternDesign;
import com.priretec.onepass.pattern.api.PatternManager;
import com.priretec.onepass.pattern.core.AuthenCallback;
import com.priretec.onepass.pattern.core.CryptoByteUtils;
import com.priretec.onepass.pattern.core.LockManager;
import com.priretec.onepass.pattern.core.PatternProcessor;
import com.priretec.onepass.pattern.patternlock.PatternCell;
import com.priretec.onepass.pattern.patternlock.PatternDisplayMode;
import com.priretec.onepass.pattern.patternlock.PatternView;

import java.util.Arrays;
import java.util.List;

/**
 * Owns the per-view flow state: the step counter, wrong count, entry hashes and clear timer. The
 * inner PatternView, the design and the LockManager come from initView.
 */
public class PatternAuthView extends LinearLayout {

	private static final String CLASS_NAME = "";

	private static final String TAG = "";

	/**
	 * Static and package-visible, so every instance shares it. The authentication and change flows
	 * in setPatternDetected reassign it, which replaces any session started earlier.
	 */
	static AuthSession timer;

	/**
	 * Static standby session that initView creates when the design's standby time is nonzero and
	 * that setTimer restarts. A view created later replaces the reference held for an earlier one.
	 */
	private static AuthSession standbytimer;

	private static final short ASMHELPER_SUCCESS = 0x0;

	private static final short ASMHELPER_CANCEL = 0x1;

	private static final short ASMHELPER_FAILED = 0x2;

	private static final short ASMHELPER_NOTRID = 0x66;

	private static final short ASMHELPER_LICENSEERROR = 0xfc;

	private static final short ASMHELPER_TIMEOVER = 0xfd;

	private static final short ASMHELPER_TRYCOUNTOVER = 0xfe;

	private static final short ASMHELPER_UNKNOWN = 0xff;

	public static final String BIO_PATTERN_AAID = "";

	/**
	 * Step codes passed to AuthSession to tag what each timeout is for. RESET, REGIST, AUTH_LOCAL,
	 * AUTH_REMOTE, TRYCOUNT_OVER, FINISH, CHANGE and CHANGE_VERIFY are passed by the methods
	 * below, and patternError passes -1 instead.
	 */
	private static final int PATTERN_RESET = 0;

	private static final int PATTERN_CHANGE = 7;

	private static final int PATTERN_CHANGE_VERIFY = 8;

	private static final int PATTERN_AUTH_LOCAL = 2;

	private static final int PATTERN_AUTH_REMOTE = 3;

	private static final int PATTERN_REGIST = 1;

	private static final int PATTERN_NOTICE = 5;

	private static final int PATTERN_TRYCOUNT_OVER = 4;

	private static final int PATTERN_FINISH = 6;

	/**
	 * Message slot numbers. The literal first arguments of the AuthenMessage calls below match
	 * these values: 0 title, 1 subtitle, 2 description or hint, 3 spoken text (through setTTS),
	 * and 6 registration text.
	 */
	public static final int MODE_TITLE = 0;

	public static final int MODE_CONTENT = 1;

	public static final int MODE_DESC = 2;

	public static final int MODE_TTS = 3;

	public static final int MODE_CANCEL_TTS = 4;

	public static final int MODE_AUTH_TEXT = 5;

	public static final int MODE_REG_TEXT = 6;

	public static final int MODE_REMOVE_DESC = 7;

	/**
	 * Selects the flow in setPatternDetected: 4 is registration, 5 is authentication and 7 is
	 * change. Any other value only gets the length check and the common exit. setMode changes it,
	 * and it defaults to 5.
	 */
	int nPatternMode;

	PatternDesign patternDesign;

	/**
	 * Supplies the title, subtitle, hint, footer and error strings shown in each state.
	 */
	DialogTagDecoder patternUiHelper;

	/**
	 * Singleton that hashes entries, holds the wrong count and result listener, and performs the
	 * register, authenticate and change requests.
	 */
	LockManager lockManager;

	PatternView patternView;

	AuthenCallback iAuthenViewResult;

	/**
	 * SHA-256 hash of the change flow's step-0 entry. The step-1 entry is compared against it when
	 * the design forbids reusing the same pattern.
	 */
	private String strFristPatternHash;

	/**
	 * Value that loadBioAuthHash returns for the step-0 entry. The final CHANGE session carries it
	 * as its pending message.
	 */
	private String strFristPatternAuthBioHash;

	/**
	 * Hash of the change flow's step-1 entry. The step-2 entry must match it before the change is
	 * sent.
	 */
	private String strSecondPatternHash;

	/**
	 * Hash of the first registration entry. The second entry must hash to the same value before
	 * REGIST is scheduled.
	 */
	private String strPrevPatternHash;

	/**
	 * Bundle supplied by setAddInfo. The string it returns is compared with a fixed literal to
	 * choose between the bio and non-bio paths, and it is also attached to change sessions.
	 */
	private Bundle mAddInfo;

	/**
	 * Count of wrong attempts. It is either taken from the callers' counts or incremented here,
	 * compared against patternDesign.getMaxWrongCnt(), and mirrored into lockManager.
	 */
	int nWrongCnt;

	/**
	 * Step within a multi-entry flow. Registration uses 0 for the first entry and 1 for the
	 * confirmation. In the change flow, case 1 moves it to 2, and both outcomes of case 2 return
	 * it to 1.
	 */
	int nPatternCnt;

	boolean isTimerStarted;

	/**
	 * True while an entry is being processed or the view is locked, and false when the view is
	 * ready for a new entry. isPatternInputed() reports it.
	 */
	boolean isPatternInputed;

	/**
	 * The single cancellable reset session. Every place that replaces it cancels the previous one
	 * first, so only one reset through this field is pending at a time.
	 */
	AuthSession mClearTimer;

	private boolean mEnableTouch = true;

	/**
	 * Passed to LocalFailCountContext when a failed local authentication is reported to the
	 * server.
	 */
	private OPHandler failAuthHandler;

	/**
	 * Registered on lockManager before each asynchronous bio, change or verify request, so the
	 * result can come back to this view.
	 */
	private OPHandler mAuthenPatternHandler;

	private Context mContext;

	/**
	 * Cells of the entry being processed. setPatternDetected reads its size and content, so it
	 * must be non-null there.
	 */
	List<PatternCell> pattern;

	/**
	 * Unlike the other constructors, this one does not call initView. The layout is not inflated
	 * here, and patternDesign, lockManager and patternView stay null.
	 */
	public PatternAuthView(Context context) {
		super(context);

		OnePassLogger.d("", "", PatternProcessor.decode(""));

		failAuthHandler = new AuthResultHandler(this);
		mAuthenPatternHandler = new PatternAuthHandler(this);
		patternDesign = null;
		patternUiHelper = null;
		lockManager = null;
		iAuthenViewResult = null;
		nPatternMode = MODE_AUTH_TEXT;
		isTimerStarted = false;
		isPatternInputed = false;
		mClearTimer = null;
		mContext = context;

		OnePassLogger.d("", "", DialogTagDecoder.decode(""));
	}

	/**
	 * Inflates and configures the view through initView, but does not read styled attributes.
	 */
	public PatternAuthView(Context context, AttributeSet attrs) {
		super(context, attrs);

		OnePassLogger.d("", "", PatternProcessor.decode(""));

		failAuthHandler = new AuthResultHandler(this);
		mAuthenPatternHandler = new PatternAuthHandler(this);
		patternDesign = null;
		patternUiHelper = null;
		lockManager = null;
		iAuthenViewResult = null;
		nPatternMode = MODE_AUTH_TEXT;
		isTimerStarted = false;
		isPatternInputed = false;
		mClearTimer = null;
		mContext = context;
		initView();

		OnePassLogger.d("", "", DialogTagDecoder.decode(""));
	}

	/**
	 * Also resolves the PatternView styleable attributes after initView.
	 */
	public PatternAuthView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		OnePassLogger.d("", "", PatternProcessor.decode(""));

		failAuthHandler = new AuthResultHandler(this);
		mAuthenPatternHandler = new PatternAuthHandler(this);
		patternDesign = null;
		patternUiHelper = null;
		lockManager = null;
		iAuthenViewResult = null;
		nPatternMode = MODE_AUTH_TEXT;
		isTimerStarted = false;
		isPatternInputed = false;
		mClearTimer = null;

		mContext = context;
		initView();
		getAttrs(attrs);

		OnePassLogger.d("", "", DialogTagDecoder.decode(""));
	}

	/**
	 * API 21 constructor. It passes defStyleRes as the default style resource when the attributes
	 * are resolved.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PatternAuthView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		OnePassLogger.d("", "", PatternProcessor.decode(""));

		failAuthHandler = new AuthResultHandler(this);
		mAuthenPatternHandler = new PatternAuthHandler(this);
		patternDesign = null;
		patternUiHelper = null;
		lockManager = null;
		iAuthenViewResult = null;
		nPatternMode = MODE_AUTH_TEXT;
		isTimerStarted = false;
		isPatternInputed = false;
		mClearTimer = null;

		mContext = context;
		initView();
		getAttrs(attrs, defStyleRes);

		OnePassLogger.d("", "", DialogTagDecoder.decode(""));
	}

	/**
	 * local & bio auth method
	 *
	 * @param pattern method input
	 * @param inputAuthPattern the form to send inputs
	 */
	final void authentication(char[] pattern, char[] inputAuthPattern) {
		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));

		// A null or empty entry only logs a warning, and no result reaches the callback.
		if (pattern != null && pattern.length > 0) {
			try
			{
				String certificateAaId = mAddInfo.getString("");
				// When the string from mAddInfo equals the compared literal, the request is
				// asynchronous: the bio path registers the handler, and its result arrives later
				// through the handler rather than from this call.
				if ("".equals(certificateAaId))
				{
					OnePassLogger.i("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
					lockManager.setAuthenPatternHandler(mAuthenPatternHandler);
					lockManager.reqLocalBioRemoteAuth(pattern, false);
				}else{
					// The other path is synchronous and returns whether the entry matched.
					boolean resultAuth = lockManager.reqLocalRemoteAuth(pattern, false);

					// A failure is reported to the server instead of being shown here when
					// PatternManager enables that. In that case resultAuthentication is not called
					// from this method.
					if (resultAuth == false && PatternManager.isSendFailAuthToServer()) {
						OnePassLogger.i("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));

						LocalFailCountContext lf = new LocalFailCountContext();
						lf.sendToServerFailAuth(mContext,mAddInfo,failAuthHandler);
					}else{
						// -1 is only a placeholder count. On this path resultAuthentication
						// increments nWrongCnt itself instead of adopting the passed count.
						resultAuthentication(resultAuth, inputAuthPattern, -1, null);
					}

				}
			} catch (Exception e) {
				// Any exception, including one from a null mAddInfo, is logged and swallowed, so
				// no result reaches the callback.
				OnePassLogger.e("", PatternProcessor.decode(""), new StringBuilder().insert(0, DialogTagDecoder.decode("")).append(e.getMessage()).toString());
			}

		} else {
			OnePassLogger.w("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
		}

		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
	}

	/**
	 * Change-flow response to a new pattern found in the design's easy list. It shows the
	 * first-entry or second-entry hint when nPatternCnt is 1 or 2, and only the title and subtitle
	 * for any other value. It then restarts the 3-second reset and returns the flow to the
	 * new-pattern entry (count 1).
	 */
	private void bioEasyPatternCompare() {
		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
		isPatternInputed = false;

		iAuthenViewResult.AuthenMessage(0, patternUiHelper.getTitleInit(), nWrongCnt);
		iAuthenViewResult.AuthenMessage(1, patternUiHelper.getSubtitleInit(), nWrongCnt);

		if (nPatternCnt == 1) {
			OnePassLogger.i("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
			iAuthenViewResult.AuthenMessage(2, patternUiHelper.getHintFirst(), nWrongCnt);
			iAuthenViewResult.AuthenMessage(3, new StringBuilder().insert(0, getResources().getString(getResourceId(PatternProcessor.decode(""), DialogTagDecoder.decode("")))).append(getResources().getString(getResourceId(PatternProcessor.decode(""), DialogTagDecoder.decode("")))).append(patternUiHelper.getHintFirst()).append(patternUiHelper.getFooter()).toString(), nWrongCnt);
		} else if (nPatternCnt == 2) {
			OnePassLogger.i("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
			iAuthenViewResult.AuthenMessage(2, patternUiHelper.getHintSecond(), nWrongCnt);
			iAuthenViewResult.AuthenMessage(3, new StringBuilder().insert(0, getResources().getString(getResourceId(PatternProcessor.decode(""), DialogTagDecoder.decode("")))).append(getResources().getString(getResourceId(PatternProcessor.decode(""), DialogTagDecoder.decode("")))).append(patternUiHelper.getHintSecond()).append(getResources().getString(getResourceId(PatternProcessor.decode(""), DialogTagDecoder.decode("")))).append(patternUiHelper.getFooter()).toString(), nWrongCnt);
		}

		patternView.setDisplayMode(PatternDisplayMode.DEFAULT);
		if (mClearTimer != null) {
			mClearTimer.cancelTimeout();
		}

		mClearTimer = new AuthSession(this, 3000L, 3000L, PATTERN_RESET, null);
		isTimerStarted = true;
		mClearTimer.startTimeout();
		nPatternCnt = 1;

		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
	}

	final void change(char[] oldPattern, String oldToken, char[] newPattern, Bundle bundle) {
		OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));

		// A token equal to the compared literal only logs a warning. oldToken and bundle must be
		// non-null, because equals and getString are called on them.
		if (!(oldToken.equals("")))
		{
			if (!(newPattern.equals("")))
			{
				// The handler is registered before the request so that the asynchronous change
				// result is routed back to this view.
				lockManager.setAuthenPatternHandler(mAuthenPatternHandler);
				lockManager.reqChange(oldPattern, oldToken, newPattern, bundle.getString(""));

			}else {
				OnePassLogger.w("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
			}

		}else {
			OnePassLogger.w("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
		}

		OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
	}

	final void changeVerify(char[] inputAuthPattern, Bundle bundle) {
		OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));

		// Registers the handler first, then asks lockManager to verify the entry, passing the
		// string read from the bundle, which must be non-null.
		lockManager.setAuthenPatternHandler(mAuthenPatternHandler);

		lockManager.reqChangeVerify(inputAuthPattern, bundle.getString(""));

		OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
	}

	/**
	 * Locks the view after the maximum number of wrong attempts. Result sending is turned off, the
	 * view is marked busy and disabled, and a TRYCOUNT_OVER step carrying the entry and bundle
	 * runs after 1.5 seconds.
	 */
	final void doOverMaxWrongCnt(char[] inputAuthPattern, Bundle bundle) {
		OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));

		lockManager.setSendResult(false);

		isPatternInputed = true;

		patternView.setEnabled(false);

		AuthSession authSession = new AuthSession(this, 1500L, 1500L, PATTERN_TRYCOUNT_OVER, inputAuthPattern);

		authSession.setExtras(bundle);

		authSession.startTimeout();

		// Spoken text ends with the locked hint and the count against the maximum, for example 5
		// of 5 when getMaxWrongCnt() is 5.
		setTTS(new StringBuilder().insert(0, getResources().getString(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode("")))).append(getResources().getString(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode("")))).append(patternUiHelper.getLockedHint()).append(DialogTagDecoder.decode("")).append(this.nWrongCnt).append(PatternProcessor.decode("")).append(patternDesign.getMaxWrongCnt()).append(DialogTagDecoder.decode("")).toString());

		iAuthenViewResult.AuthenMessage(2, patternUiHelper.getLockedHint(), this.nWrongCnt);

		OnePassLogger.w("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
		// Keeps lockManager's wrong count in step with this view's count.
		lockManager.setWrongCount(this.nWrongCnt);

		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));

	}

	/**
	 * Registration-flow response to a pattern found in the design's easy list. Count 0 shows the
	 * first-entry hint and any other count shows the second-entry hint. Either way, the 3-second
	 * reset restarts and nPatternCnt returns to 0, so registration starts over from the first
	 * entry.
	 */
	private void easyPatternCompare() {
		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
		isPatternInputed = false;

		iAuthenViewResult.AuthenMessage(0, patternUiHelper.getTitleEasy(), nWrongCnt);
		iAuthenViewResult.AuthenMessage(1, patternUiHelper.getFooter(), nWrongCnt);

		if (nPatternCnt == 0) {
			iAuthenViewResult.AuthenMessage(2, patternUiHelper.getHintFirst(), nWrongCnt);
			iAuthenViewResult.AuthenMessage(3, new StringBuilder().insert(0, getResources().getString(getResourceId(PatternProcessor.decode(""), DialogTagDecoder.decode("")))).append(getResources().getString(getResourceId(PatternProcessor.decode(""), DialogTagDecoder.decode("")))).append(patternUiHelper.getHintFirst()).append(patternUiHelper.getFooter()).toString(), nWrongCnt);
			OnePassLogger.i("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
		} else {
			iAuthenViewResult.AuthenMessage(2, patternUiHelper.getHintSecond(), nWrongCnt);
			OnePassLogger.i("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
			iAuthenViewResult.AuthenMessage(3, new StringBuilder().insert(0, getResources().getString(getResourceId(PatternProcessor.decode(""), DialogTagDecoder.decode("")))).append(getResources().getString(getResourceId(PatternProcessor.decode(""), DialogTagDecoder.decode("")))).append(patternUiHelper.getHintSecond()).append(getResources().getString(getResourceId(PatternProcessor.decode(""), DialogTagDecoder.decode("")))).append(patternUiHelper.getFooter()).toString(), nWrongCnt);
		}

		patternView.setDisplayMode(PatternDisplayMode.DEFAULT);
		if (mClearTimer != null) {
			mClearTimer.cancelTimeout();
		}

		mClearTimer = new AuthSession(this, 3000L, 3000L, PATTERN_RESET, null);
		isTimerStarted = true;
		mClearTimer.startTimeout();
		nPatternCnt = 0;

		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));

	}

	/**
	 * Resolves the PatternView styleable attributes from the XML set and hands the TypedArray to
	 * setTypeArray.
	 */
	private void getAttrs(AttributeSet paramAttributeSet) {
		OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));

		TypedArray localTypedArray = getContext().obtainStyledAttributes(paramAttributeSet, R.styleable.PatternView);

		setTypeArray(localTypedArray);

		OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
	}

	/**
	 * Same as the single-argument form, but uses defStyleRes as the default style resource and no
	 * default style attribute.
	 */
	private void getAttrs(AttributeSet paramAttributeSet, int defStyleRes) {
		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));

		TypedArray paramAttrs = getContext().obtainStyledAttributes(paramAttributeSet, R.styleable.PatternView, defStyleRes, 0);

		setTypeArray(paramAttrs);

		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
	}

	// Maps each selected cell to its digit '1'..'9'.
	private char[] getInputString(List<PatternCell> pattern) {
		char[] _01 = {};
		char[] _02 = {};
		char[] _03 = {};
		char[] _04 = {};
		char[] _05 = {};
		char[] _06 = {};
		char[] _07 = {};
		char[] _08 = {};
		char[] _09 = {};
		char[] inputString = new char[pattern.size()];
		for (int i = 0; i < pattern.size(); i++) {
			char[] input = pattern.get(i).getChars();

			if (Arrays.equals(_01, input)) {
				inputString[i] = '1';
			} else if (Arrays.equals(_02, input)) {
				inputString[i] = '2';
			} else if (Arrays.equals(_03, input)) {
				inputString[i] = '3';
			} else if (Arrays.equals(_04, input)) {
				inputString[i] = '4';
			} else if (Arrays.equals(_05, input)) {
				inputString[i] = '5';
			} else if (Arrays.equals(_06, input)) {
				inputString[i] = '6';
			} else if (Arrays.equals(_07, input)) {
				inputString[i] = '7';
			} else if(Arrays.equals(_08, input)) {
				inputString[i] = '8';
			} else if(Arrays.equals(_09, input)) {
				inputString[i] = '9';
			}

			// Each cell's char copy is wiped right after it is compared, so entry data does not
			// stay in these arrays.
			CryptoByteUtils.clearChars(input);
		}
		// The reference arrays are wiped as well before the digit array is returned.
		CryptoByteUtils.clearChars(_01);
		CryptoByteUtils.clearChars(_02);
		CryptoByteUtils.clearChars(_03);
		CryptoByteUtils.clearChars(_04);
		CryptoByteUtils.clearChars(_05);
		CryptoByteUtils.clearChars(_06);
		CryptoByteUtils.clearChars(_07);
		CryptoByteUtils.clearChars(_08);
		CryptoByteUtils.clearChars(_09);

		return inputString;
	}

	// Builds the bracketed, comma-separated list of the selected cells.
	private char[] getPatternCharArray() {
		// Length is n*14 + (n-1) + (n-1) + 2, which is 16n. For 4 cells that gives 64: one '[',
		// four 14-char cells, three ", " separators and one ']'. This exactly fits cells whose
		// getChars returns 14 chars.
		char[] inputAuthPattern = new char[pattern.size() * 14 + pattern.size() - 1 + pattern.size() - 1 + 2];
		int inputAuthPatternIndex = 0;
		int patternIndex = 0;
		// 91 is '[' in ASCII and opens the list.
		inputAuthPattern[(patternIndex++)] = 91;
		for (PatternCell cell : pattern) {
			char[] buffer = cell.getChars();
			System.arraycopy(buffer, 0, inputAuthPattern, patternIndex, buffer.length);
			patternIndex += buffer.length;
			// inputAuthPatternIndex counts the cells written so far, so ", " (44 and 32) follows
			// every cell except the last.
			if (inputAuthPatternIndex++ < pattern.size() - 1) {
				inputAuthPattern[(patternIndex++)] = 44;
				inputAuthPattern[(patternIndex++)] = 32;
			}

			// The cell's temporary copy is wiped once it has been copied into the result.
			CryptoByteUtils.clearChars(buffer);
		}
		// 93 is ']' and closes the list. The caller owns the returned array and is responsible for
		// wiping it.
		inputAuthPattern[(patternIndex++)] = 93;

		return inputAuthPattern;
	}

	/**
	 * Looks up a resource ID by name and type in the app's own package. Android's getIdentifier
	 * returns 0 when no match exists. Note that the arguments are reordered into getIdentifier's
	 * (name, type, package) order.
	 */
	final int getResourceId(String defType, String name) {
		return mContext.getResources().getIdentifier(name, defType, mContext.getPackageName());
	}

	private void initView() {
		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
		((LayoutInflater) getContext().getSystemService(PatternProcessor.decode(""))).inflate(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode("")), this, true);

		// The design, the UI string helper and the lock manager are fetched before the inner view
		// is found, because its dot and line sizes come from the design.
		patternDesign = PatternDesign.getInstance(getContext());
		patternUiHelper = new DialogTagDecoder(patternDesign, getContext());
		lockManager = LockManager.getInstance(getContext());
		patternView = ((PatternView) findViewById(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode(""))));
		patternView.setDotSize(patternDesign.getDotSize());
		patternView.setDotSizeActivated(patternDesign.getDotSizeActivated());
		patternView.setPathWidth(patternDesign.getLineWidth());
		patternView.initPattern();
		// Registers this view with the inner PatternView as its timer owner.
		patternView.setPatternTimer(this);

		nWrongCnt = 0;

		// The standby time is configured in seconds and converted to milliseconds, so 30 becomes
		// 30000. A value of 0 creates no standby session.
		int value = patternDesign.getStandbyTimer() * 1000;
		if (value != 0) {
			standbytimer = new AuthSession(this, value, value, PATTERN_FINISH, "".toCharArray());
			standbytimer.startTimeout();
		}

		// Click and pattern listeners are attached last, after the view is fully configured.
		patternView.setOnClickListener(new AuthTimerClickListener(this));

		patternView.setOnPatternListener(new PatternAuthListener(this));

		OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
	}

	/**
	 * True when the digit form of the entry equals any string in the design's easy-pattern list.
	 * The search stops at the first match. The argument is wiped before returning, so callers must
	 * pass a fresh array, as setPatternDetected does.
	 */
	private boolean isContainPattern(char[] pattern) {
		boolean checkResult = false;

		for (String sPattern : patternDesign.getPatternList()) {
			if (Arrays.equals(sPattern.toCharArray(), pattern)) {
				checkResult = true;
				break;
			}
		}
		CryptoByteUtils.clearChars(pattern);
		return checkResult;
	}

	/**
	 * Aborts the current input on an error code. It stops result sending, marks the view busy and
	 * disabled, and starts a 400 ms session with step -1 and no extras.
	 */
	final void patternError(short errCode) {
		OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
		OnePassLogger.i("", DialogTagDecoder.decode(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(errCode).toString());

		lockManager.setSendResult(false);
		isPatternInputed = true;
		patternView.setEnabled(false);

		AuthSession sessionCall = new AuthSession(this, 400L, 400L, -1, null);
		sessionCall.setExtras(null);
		sessionCall.startTimeout();
		// The error goes to lockManager's result listener with code 99 and the given error code.
		lockManager.getiAuthenPatternResult().patternResult(99, null, errCode, null);

		OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
	}

	/**
	 * Prepares for another entry after a rejected one. A reState of 0 resets the wrong count to 0
	 * and speaks a shorter message. Any other value keeps the count and also speaks it against the
	 * maximum.
	 */
	final void reInputPattern(int reState) {
		OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
		OnePassLogger.i("", DialogTagDecoder.decode(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(reState).toString());

		isPatternInputed = false;
		patternView.setDisplayMode(PatternDisplayMode.DEFAULT);

		OnePassLogger.i("", DialogTagDecoder.decode(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(this.nWrongCnt).append(DialogTagDecoder.decode("")).append(patternDesign.getMaxWrongCnt()).append(PatternProcessor.decode("")).toString());

		if (mClearTimer != null) {
			mClearTimer.cancelTimeout();
		}

		// A 2-second reset replaces any pending one.
		mClearTimer = new AuthSession(this, 2000L, 2000L, PATTERN_RESET, null);
		mClearTimer.startTimeout();

		if (reState == 0) {
			this.nWrongCnt = 0;

			iAuthenViewResult.AuthenMessage(2, lockManager.getMessage(), this.nWrongCnt);
			setTTS(new StringBuilder().insert(0, getResources().getString(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode("")))).append(getResources().getString(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode("")))).toString());

			setTTS(getResources().getString(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode(""))));
		} else {
			iAuthenViewResult.AuthenMessage(2, lockManager.getMessage(), this.nWrongCnt);
			setTTS(new StringBuilder().insert(0, getResources().getString(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode("")))).append(getResources().getString(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode("")))).toString());
			setTTS(new StringBuilder().insert(0, lockManager.getMessage()).append(DialogTagDecoder.decode("")).append(this.nWrongCnt).append(PatternProcessor.decode("")).append(patternDesign.getMaxWrongCnt()).append(DialogTagDecoder.decode("")).toString());

			setTTS(getResources().getString(getResourceId(PatternProcessor.decode(""), DialogTagDecoder.decode(""))));
		}

		// The failure and the current count go to the callback, and the count is then stored in
		// lockManager.
		iAuthenViewResult.AuthenResult(false, nPatternMode, this.nWrongCnt, null);

		lockManager.setWrongCount(this.nWrongCnt);

		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
	}

	final void regist(char[] pattern) {
		OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));

		// A null or empty entry only logs a warning. A missing mAddInfo reports a failed
		// registration immediately.
		if (pattern != null && pattern.length > 0) {
			if (mAddInfo == null) {
				resultRegistration(false);
			} else {
				String strBioAAID = mAddInfo.getString("");

				// When the string equals the compared literal, bio registration is asynchronous
				// and its result comes back through the registered handler. Otherwise, reqRegister
				// answers synchronously and its boolean goes straight to resultRegistration.
				if ("".equals(strBioAAID))
				{
					OnePassLogger.i("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
					lockManager.setAuthenPatternHandler(mAuthenPatternHandler);
					lockManager.reqBioRegister(pattern);
				}else {
					boolean resultAuth = lockManager.reqRegister(pattern);
					resultRegistration(resultAuth);

				}
			}
		} else {
			OnePassLogger.w("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
		}

		OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
	}

	/**
	 * Handles a change or verify result. The wrong count is taken from nCurrentWrongCount, not
	 * incremented here.
	 */
	final void resultChange(int nResultCode, char[] pattern, int nCurrentWrongCount) {
		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
		OnePassLogger.i("", PatternProcessor.decode(""), new StringBuilder().insert(0, DialogTagDecoder.decode("")).append(nResultCode).toString());
		OnePassLogger.i("", PatternProcessor.decode(""), new StringBuilder().insert(0, DialogTagDecoder.decode("")).append(nCurrentWrongCount).toString());

		isPatternInputed = false;
		this.nWrongCnt = nCurrentWrongCount;

		patternView.setDisplayMode(PatternDisplayMode.DEFAULT);
		// Only result code 0 under the maximum allows a retry. With a maximum of 5, a count of 3
		// with code 0 retries; a count of 5, or a count of 1 with any nonzero code, locks the
		// view.
		if ((this.nWrongCnt < patternDesign.getMaxWrongCnt()) && (nResultCode == 0)) {
			OnePassLogger.w("", DialogTagDecoder.decode(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(this.nWrongCnt).append(DialogTagDecoder.decode("")).append(patternDesign.getMaxWrongCnt()).append(PatternProcessor.decode("")).toString());

			if (mClearTimer != null) {
				mClearTimer.cancelTimeout();
			}

			// A 3-second reset is set up, and then the wrong-pattern title, subtitle, message and
			// spoken count are shown before the failure is reported.
			mClearTimer = new AuthSession(this, 3000L, 3000L, PATTERN_RESET, null);
			isTimerStarted = true;
			mClearTimer.startTimeout();

			iAuthenViewResult.AuthenMessage(1, patternUiHelper.getWrongSubtitle(), this.nWrongCnt);
			iAuthenViewResult.AuthenMessage(0, patternUiHelper.getWrongTitle(), this.nWrongCnt);
			iAuthenViewResult.AuthenMessage(2, lockManager.getMessage(), this.nWrongCnt);
			

			setTTS(new StringBuilder().insert(0, getResources().getString(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode("")))).append(getResources().getString(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode("")))).toString());
			setTTS(new StringBuilder().insert(0, lockManager.getMessage()).append(DialogTagDecoder.decode("")).append(this.nWrongCnt).append(PatternProcessor.decode("")).append(patternDesign.getMaxWrongCnt()).append(DialogTagDecoder.decode("")).toString());
			setTTS(getResources().getString(getResourceId(PatternProcessor.decode(""), DialogTagDecoder.decode(""))));

			iAuthenViewResult.AuthenResult(false, nPatternMode, this.nWrongCnt, null);
		} else {
			OnePassLogger.w("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
			// The lock path disables input and schedules TRYCOUNT_OVER with the entry after 800
			// ms. This is a shorter delay than the 1.5 seconds used by doOverMaxWrongCnt.
			lockManager.setSendResult(false);

			isPatternInputed = true;
			patternView.setEnabled(false);

			AuthSession obj = new AuthSession(this, 800L, 800L, PATTERN_TRYCOUNT_OVER, pattern);
			obj.startTimeout();

			setTTS(new StringBuilder().insert(0, getResources().getString(getResourceId(PatternProcessor.decode(""), DialogTagDecoder.decode("")))).append(getResources().getString(getResourceId(PatternProcessor.decode(""), DialogTagDecoder.decode("")))).append(patternUiHelper.getLockedHint()).append(PatternProcessor.decode("")).append(this.nWrongCnt).append(DialogTagDecoder.decode("")).append(patternDesign.getMaxWrongCnt()).append(PatternProcessor.decode("")).toString());

			iAuthenViewResult.AuthenMessage(2, patternUiHelper.getLockedHint(), this.nWrongCnt);
		}

		// Both paths store the adopted count in lockManager.
		lockManager.setWrongCount(this.nWrongCnt);

		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
	}

	/**
	 * On success, the view and its input are disabled, the registration text goes to slot 6, and
	 * success is reported with a count of 0. On failure, the register error is shown and spoken,
	 * and input stays enabled for another try.
	 */
	final void resultRegistration(boolean isSuccess) {
		OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
		OnePassLogger.d("", DialogTagDecoder.decode(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(isSuccess).toString());

		if (isSuccess) {
			patternView.setEnabled(false);
			patternView.setInputEnabled(false);
			iAuthenViewResult.AuthenMessage(6, new StringBuilder().insert(0, getResources().getString(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode("")))).append(getResources().getString(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode("")))).toString(), 0);
			iAuthenViewResult.AuthenResult(isSuccess, nPatternMode, 0, null);

		} else {
			iAuthenViewResult.AuthenMessage(2, patternUiHelper.getRegisterError(), nWrongCnt);
			iAuthenViewResult.AuthenMessage(3, new StringBuilder().insert(0, getResources().getString(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode("")))).append(getResources().getString(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode("")))).append(patternUiHelper.getRegisterError()).append(getResources().getString(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode("")))).append(patternUiHelper.getFooter()).toString(), nWrongCnt);
		}

		OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
	}

	final void setPatternDetected() {
		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));

		// An entry shorter than the design's minimum is rejected before any hashing. A hint is
		// shown, and the mode decides the spoken text: mode 4 adds the footer, mode 5 adds an
		// extra line, and any other mode speaks nothing.
		if (pattern.size() < patternDesign.getMinPatternLength()) {
			OnePassLogger.w("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));

			isPatternInputed = false;
			iAuthenViewResult.AuthenMessage(2, patternUiHelper.getTooShortHint(), nWrongCnt);

			if (nPatternMode == 4) {
				setTTS(new StringBuilder().insert(0, getResources().getString(getResourceId(PatternProcessor.decode(""), DialogTagDecoder.decode("")))).append(getResources().getString(getResourceId(PatternProcessor.decode(""), DialogTagDecoder.decode("")))).append(PatternProcessor.decode("")).append(patternUiHelper.getTooShortHint()).append(DialogTagDecoder.decode("")).append(patternUiHelper.getFooter()).toString());
			} else if (nPatternMode == 5) {
				setTTS(new StringBuilder().insert(0, getResources().getString(getResourceId(PatternProcessor.decode(""), DialogTagDecoder.decode("")))).append(getResources().getString(getResourceId(PatternProcessor.decode(""), DialogTagDecoder.decode("")))).append(PatternProcessor.decode("")).append(patternUiHelper.getTooShortHint()).toString());

				setTTS(getResources().getString(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode(""))));
			}

			patternView.setDisplayMode(PatternDisplayMode.DEFAULT);

			if (mClearTimer != null) {
				mClearTimer.cancelTimeout();
			}

			// A 3-second reset replaces any pending one, and the method returns without building
			// the encoded array.
			mClearTimer = new AuthSession(this, 3000L, 3000L, PATTERN_RESET, null);
			isTimerStarted = true;
			mClearTimer.startTimeout();

			OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
			return;
		}

		// The encoded "[cell, cell, ...]" array is built once here. Every path below either hands
		// it to a session or wipes it.
		char[] inputAuthPattern = getPatternCharArray();
		OnePassLogger.i("", DialogTagDecoder.decode(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(nPatternMode).toString());

		switch (nPatternMode) {
			case 4: {
				OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));

				// Registration rejects patterns from the easy list before comparing the two
				// entries.
				if (isContainPattern(getInputString(pattern))) {
					OnePassLogger.w("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
					easyPatternCompare();

					OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
					return;
				}

				// First registration entry: its hash is kept, the count advances to 1, the prompts
				// switch to the confirmation state, and the raw array is wiped.
				if (nPatternCnt == 0) {
					strPrevPatternHash = lockManager.getSHA256Hash(inputAuthPattern);
					nPatternCnt += 1;

					iAuthenViewResult.AuthenMessage(1, patternUiHelper.getSubtitleFirst(), nWrongCnt);
					iAuthenViewResult.AuthenMessage(0, patternUiHelper.getTitleFirst(), nWrongCnt);
					iAuthenViewResult.AuthenMessage(2, "", nWrongCnt);
					iAuthenViewResult.AuthenMessage(3, new StringBuilder().insert(0, getResources().getString(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode("")))).append(getResources().getString(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode("")))).append(getResources().getString(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode("")))).toString(), nWrongCnt);

					CryptoByteUtils.clearChars(inputAuthPattern);
					OnePassLogger.i("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
					// This 500 ms reset is kept only in a local variable, so mClearTimer cannot
					// cancel it.
					AuthSession confirmTimer = new AuthSession(this, 500L, 500L, PATTERN_RESET, null);
					isTimerStarted = true;
					confirmTimer.startTimeout();
				} else {
					if (nPatternCnt > 0) {
						OnePassLogger.i("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));

						// Confirmation matches the first entry: REGIST runs after 100 ms with the
						// encoded entry, and the step counter returns to 0.
						if (strPrevPatternHash.equals(lockManager.getSHA256Hash(inputAuthPattern))) {
							OnePassLogger.i("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
							isPatternInputed = true;

							AuthSession timer2 = new AuthSession(this, 100L, 100L, PATTERN_REGIST, inputAuthPattern);
							timer2.startTimeout();

							nPatternCnt = 0;
						} else {
							OnePassLogger.i("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
							// Confirmation mismatch: the second-entry hint is shown, a 3-second
							// reset starts, and registration restarts from the first entry.
							isPatternInputed = false;
							iAuthenViewResult.AuthenMessage(0, patternUiHelper.getTitleEasy(), nWrongCnt);
							iAuthenViewResult.AuthenMessage(1, patternUiHelper.getFooter(), nWrongCnt);
							iAuthenViewResult.AuthenMessage(2, patternUiHelper.getHintSecond(), nWrongCnt);
							iAuthenViewResult.AuthenMessage(3, new StringBuilder().insert(0, getResources().getString(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode("")))).append(getResources().getString(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode("")))).append(patternUiHelper.getHintSecond()).append(getResources().getString(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode("")))).append(patternUiHelper.getFooter()).toString(), nWrongCnt);

							patternView.setDisplayMode(PatternDisplayMode.DEFAULT);
							if (mClearTimer != null) {
								mClearTimer.cancelTimeout();
							}

							mClearTimer = new AuthSession(this, 3000L, 3000L, PATTERN_RESET, null);
							isTimerStarted = true;
							mClearTimer.startTimeout();
							nPatternCnt = 0;

							CryptoByteUtils.clearChars(inputAuthPattern);
							OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
							return;
						}
					}
				}
				break;
			}
			case 5: {
				OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));

				try {
					// Authentication mode hands the entry to the shared static timer, which runs
					// the AUTH_LOCAL step after 100 ms. Any exception while scheduling is only
					// logged.
					timer = new AuthSession(this, 100L, 100L, PATTERN_AUTH_LOCAL, inputAuthPattern);
					isTimerStarted = true;
					timer.startTimeout();
				} catch (Exception e) {
					OnePassLogger.e("", DialogTagDecoder.decode(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(e.getMessage()).toString());
				}

				break;
			}
			case 7: {
				OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));

				// The easy-list check is skipped at step 0, because that entry is the existing
				// pattern being verified rather than a new one.
				if (nPatternCnt != 0 && isContainPattern(getInputString(pattern))) {
					OnePassLogger.w("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
					bioEasyPatternCompare();

					OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
					return;
				}
				OnePassLogger.i("", DialogTagDecoder.decode(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(nPatternCnt).toString());

				switch (nPatternCnt) {
					case 0: {
						// Step 0: the hash and the bio-auth value of the current pattern are
						// saved, and CHANGE_VERIFY runs after 500 ms with mAddInfo attached.
						strFristPatternHash = lockManager.getSHA256Hash(inputAuthPattern);
						strFristPatternAuthBioHash =lockManager.loadBioAuthHash(inputAuthPattern);

						timer = new AuthSession(this, 500L, 500L, PATTERN_CHANGE_VERIFY, inputAuthPattern);
						timer.setSavedState(mAddInfo);
						isTimerStarted = true;
						timer.startTimeout();

						break;
					}
					case 1: {
						// Step 1 is the new pattern. When the design forbids reuse and its hash
						// equals the step-0 hash, the duplicate hint is shown, a 2-second reset
						// runs on the shared timer, and the step stays at 1.
						strSecondPatternHash = lockManager.getSHA256Hash(inputAuthPattern);
						if ((!(patternDesign.getAllowSameNewPattern())) && (strFristPatternHash.equals(strSecondPatternHash))) {
							OnePassLogger.w("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));

							iAuthenViewResult.AuthenMessage(1, patternUiHelper.getSubtitleInit(), nWrongCnt);
							iAuthenViewResult.AuthenMessage(0, patternUiHelper.getTitleInit(), nWrongCnt);
							iAuthenViewResult.AuthenMessage(2, patternUiHelper.getDuplicateHint(), nWrongCnt);

							patternView.setDisplayMode(PatternDisplayMode.DEFAULT);

							timer = new AuthSession(this, 2000L, 2000L, PATTERN_RESET, null);
							isTimerStarted = true;
							timer.startTimeout();

							CryptoByteUtils.clearChars(inputAuthPattern);
							OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
							return;
						}

						iAuthenViewResult.AuthenMessage(1, patternUiHelper.getSubtitleNext(), nWrongCnt);
						iAuthenViewResult.AuthenMessage(0, patternUiHelper.getTitleNext(), nWrongCnt);
						iAuthenViewResult.AuthenMessage(2, "", nWrongCnt);

						OnePassLogger.i("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));

						// An accepted new pattern advances to step 2, the confirmation, after a
						// 500 ms reset.
						nPatternCnt += 1;
						AuthSession nextTimer = new AuthSession(this, 500L, 500L, PATTERN_RESET, null);
						isTimerStarted = true;
						nextTimer.startTimeout();

						break;
					}
					case 2: {
						// Step 2: a confirmation equal to the step-1 hash schedules CHANGE after
						// 100 ms. That session carries the step-0 bio value and mAddInfo, and both
						// saved hashes are cleared.
						if (strSecondPatternHash.equals(lockManager.getSHA256Hash(inputAuthPattern))) {
							isPatternInputed = true;

							AuthSession changeTimer = new AuthSession(this, 100L, 100L, PATTERN_CHANGE, inputAuthPattern);
							changeTimer.setPendingMessage(strFristPatternAuthBioHash);
							changeTimer.setSavedState(mAddInfo);
							changeTimer.startTimeout();

							strFristPatternHash = null;

							strSecondPatternHash = null;
							nPatternCnt = 1;
						} else {
							OnePassLogger.i("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
							// A mismatched confirmation returns the flow to step 1, so the new
							// pattern must be entered twice again.
							isPatternInputed = false;

							iAuthenViewResult.AuthenMessage(0, patternUiHelper.getTitleInit(), nWrongCnt);
							iAuthenViewResult.AuthenMessage(1, patternUiHelper.getSubtitleInit(), nWrongCnt);
							iAuthenViewResult.AuthenMessage(2, patternUiHelper.getHintSecond(), nWrongCnt);

							patternView.setDisplayMode(PatternDisplayMode.DEFAULT);

							if (mClearTimer != null) {
								mClearTimer.cancelTimeout();
							}

							mClearTimer = new AuthSession(this, 2000L, 2000L, PATTERN_RESET, null);
							isTimerStarted = true;
							mClearTimer.startTimeout();
							nPatternCnt = 1;

							CryptoByteUtils.clearChars(inputAuthPattern);
							return;
						}
						break;
					}
				}

				break;
			}
		}

		// Paths that break out of the switch finish here, wiping the encoded array and marking the
		// view ready for input.
		CryptoByteUtils.clearChars(inputAuthPattern);
		isPatternInputed = false;
		OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
	}

	/**
	 * Spoken text goes to message slot 3 together with the current wrong count.
	 */
	final void setTTS(String hint) {
		iAuthenViewResult.AuthenMessage(3, hint, nWrongCnt);
	}

	private void setTypeArray(TypedArray paramTypedArray) {
	}

	/**
	 * Removes the drawn pattern from the inner view and leaves all flow state as it is.
	 */
	public void clear() {
		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
		patternView.clearPattern();
		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
	}

	public int getMode() {
		OnePassLogger.i("", PatternProcessor.decode(""), new StringBuilder().insert(0, DialogTagDecoder.decode("")).append(nPatternMode).toString());
		return nPatternMode;
	}

	public boolean isPatternInputed() {
		OnePassLogger.i("", DialogTagDecoder.decode(""), new StringBuilder().insert(0, PatternProcessor.decode("")).append(isPatternInputed).toString());
		return isPatternInputed;
	}

	/**
	 * Same as the five-argument form, with no extras bundle.
	 */
	public void resultAuthentication(boolean bResult, char[] inputAuthPattern, int nCurrentWrongCount, byte[] keyHash) {
		resultAuthentication(bResult,inputAuthPattern,nCurrentWrongCount,keyHash,null);
	}

	public void resultAuthentication(boolean bResult, char[] inputAuthPattern, int nCurrentWrongCount, byte[] keyHash,
									 Bundle bundle) {
		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));

		OnePassLogger.i("", PatternProcessor.decode(""), new StringBuilder().insert(0, DialogTagDecoder.decode("")).append(bResult).append(PatternProcessor.decode("")).append(nCurrentWrongCount).append(DialogTagDecoder.decode("")).append(nWrongCnt).toString());

		if (bResult) {
			// On success, further input is blocked. When the string from mAddInfo equals the
			// compared literal, success is final here: keyHash goes to lockManager's listener with
			// code 5, and the callback receives a count of 0.
			isPatternInputed = true;

			patternView.setInputEnabled(false);
			String certificateAaId = mAddInfo.getString("");
			if ("".equals(certificateAaId))
			{
				lockManager.getiAuthenPatternResult().patternResult(5,keyHash,-1,null);
				iAuthenViewResult.AuthenResult(bResult, nPatternMode, 0, null);
			}else {
				// Otherwise, the remote step (AUTH_REMOTE) runs after 100 ms with the same entry.
				AuthSession sessionCall = new AuthSession(this, 100L, 100L, PATTERN_AUTH_REMOTE, inputAuthPattern);
				sessionCall.startTimeout();
			}

			OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
		}

		else {
			isPatternInputed = false;
			String certificateAaId = mAddInfo.getString("");

			// The bio path adopts the caller's count, while the other path adds one. With a
			// maximum of 5, a count of 4 becomes 5 and locks the view.
			if ("".equals(certificateAaId))
				this.nWrongCnt = nCurrentWrongCount;
			else {
				this.nWrongCnt += 1;
			}

			patternView.setDisplayMode(PatternDisplayMode.DEFAULT);

			// Reaching the maximum hands the entry and bundle to doOverMaxWrongCnt. Below the
			// maximum, a 2-second reset starts, the message and the spoken count are shown, and
			// the failure is reported.
			if (this.nWrongCnt >= patternDesign.getMaxWrongCnt()) {
				OnePassLogger.i("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));

				doOverMaxWrongCnt(inputAuthPattern,bundle);

				OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
			} else {
				OnePassLogger.i("", PatternProcessor.decode(""), new StringBuilder().insert(0, DialogTagDecoder.decode("")).append(this.nWrongCnt).append(PatternProcessor.decode("")).append(patternDesign.getMaxWrongCnt()).append(DialogTagDecoder.decode("")).toString());

				if (mClearTimer != null) {
					mClearTimer.cancelTimeout();
				}

				mClearTimer = new AuthSession(this, 2000L, 2000L, PATTERN_RESET, null);
				mClearTimer.startTimeout();

				iAuthenViewResult.AuthenMessage(2, lockManager.getMessage(), this.nWrongCnt);
				setTTS(new StringBuilder().insert(0, getResources().getString(getResourceId(PatternProcessor.decode(""), DialogTagDecoder.decode("")))).append(getResources().getString(getResourceId(PatternProcessor.decode(""), DialogTagDecoder.decode("")))).toString());

				setTTS(new StringBuilder().insert(0, lockManager.getMessage()).append(PatternProcessor.decode("")).append(this.nWrongCnt).append(DialogTagDecoder.decode("")).append(patternDesign.getMaxWrongCnt()).append(PatternProcessor.decode("")).toString());

				setTTS(getResources().getString(getResourceId(DialogTagDecoder.decode(""), PatternProcessor.decode(""))));

				iAuthenViewResult.AuthenResult(false, nPatternMode, this.nWrongCnt, null);

				lockManager.setWrongCount(this.nWrongCnt);

				OnePassLogger.d("", DialogTagDecoder.decode(""), PatternProcessor.decode(""));
			}
		}
	}

	/**
	 * Must be called before authentication or registration, because those paths choose between the
	 * bio and non-bio branches from this bundle.
	 */
	public void setAddInfo(Bundle addInfo) {
		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
		this.mAddInfo = addInfo;
		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));

	}

	/**
	 * Receiver for all titles, hints, spoken text and final results. Every message path calls it
	 * without a null check.
	 */
	public void setAuthenViewResult(AuthenCallback paramIAuthenViewResult) {
		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
		this.iAuthenViewResult = paramIAuthenViewResult;
		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
	}

	/**
	 * This and the following appearance setters pass their values straight to the inner
	 * PatternView, so they need initView to have run.
	 */
	public void setDefaultColor(int color) {
		patternView.setDotColor(color);
	}

	public void setDotAlpha(int alpha) {
		patternView.setDotAplha(alpha);
	}

	public void setEnableTouch(boolean enableTouch) {
		this.mEnableTouch = enableTouch;
	}

	public void setErrorColor(int errorColor) {
		patternView.setErrorColor(errorColor);
	}

	/**
	 * Switches input on the inner view only. isPatternInputed and the flow state are not touched.
	 */
	public void setInputEnable(boolean enable) {
		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
		OnePassLogger.i("", PatternProcessor.decode(""), new StringBuilder().insert(0, DialogTagDecoder.decode("")).append(enable).toString());

		patternView.setInputEnabled(enable);

		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
	}

	public void setLineAlpha(int alpha) {
		patternView.setLineAlpha(alpha);
	}

	public void setLineColor(int color) {
		patternView.setPathColor(color);
	}

	/**
	 * Negative modes are only logged and the previous mode stays in place. Any other value is
	 * accepted, but setPatternDetected acts only on 4, 5 and 7.
	 */
	public void setMode(int mode) {
		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
		OnePassLogger.i("", PatternProcessor.decode(""), new StringBuilder().insert(0, DialogTagDecoder.decode("")).append(mode).toString());

		if (mode < 0) {
			OnePassLogger.w("", PatternProcessor.decode(""), new StringBuilder().insert(0, DialogTagDecoder.decode("")).append(mode).toString());

		} else {
			nPatternMode = mode;
		}

		OnePassLogger.d("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
	}

	public void setSelectedColor(int color) {
		patternView.setCircleColor(color);
	}

	/**
	 * Restarts the standby session: cancelTimeout and then startTimeout. The seconds value is
	 * tested against 0, matching initView, which creates the session only when the time is
	 * nonzero.
	 */
	public void setTimer() {
		int value = patternDesign.getStandbyTimer();

		if (value != 0) {
			OnePassLogger.i("", PatternProcessor.decode(""), DialogTagDecoder.decode(""));
			standbytimer.cancelTimeout();
			standbytimer.startTimeout();
		}
	}
}
