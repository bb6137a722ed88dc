/*
 * Holds one process-wide set of screen settings and behavior limits for pattern registration and
 * authentication, created lazily as a singleton. The first getInstance call runs the private
 * constructor. That constructor fills a default pattern list with decoded strings, then init
 * resolves drawable and layout resource IDs by name against the app's resources. Callers then
 * adjust colors, sizes, typefaces, texts, hide flags, limits, custom views and a finish listener
 * through setters, and other code reads them back through getters. initInstance drops the shared
 * instance, so the next getInstance rebuilds every setting from its initial value.
 */
package com.priretec.onepass.pattern.api;

import android.content.Context;
import android.graphics.Typeface;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pattern.core.FilePropertyStore;
import com.priretec.onepass.pattern.core.PatternFinishListener;
import com.priretec.onepass.pattern.core.PatternSvrResultCode;
import com.priretec.onepass.pattern.view.PatternAuthCustomView;
import com.priretec.onepass.pattern.view.PatternRegCustomView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PatternDesign {

	private final String CLASS_NAME = "";

	/**
	 * Callback run by patternFinish; while it is null, patternFinish does nothing.
	 */
	private PatternFinishListener iAuthenPatternFinish = null;

	/**
	 * Layout IDs supplied by the caller through setRegistPatternView and setAuthPatternView; they
	 * stay 0 until set and are separate from the regLayout and authLayout IDs resolved in init.
	 */
	private int regLayoutResId = 0;
	private int authLayoutResId = 0;
	private int initCustomViewLayoutResId = 0;

	/**
	 * Returned as stored by their getters, null until set; the enableCustomView flag is kept in a
	 * separate field and these getters don't consult it.
	 */
	private PatternAuthCustomView mAuthCustomView;
	private PatternRegCustomView mRegCustomView;

	/**
	 * Starts at TYPE_DEFAULT (0); the setter accepts any int, including TYPE_GETLAYOUT (-1),
	 * without checking it against the constants.
	 */
	private int patternType = TYPE_DEFAULT;
	public static final int TYPE_GETLAYOUT = -1;
	public static final int TYPE_DEFAULT = 0;
	/**
	 * Position constants 0 to 4, offered to callers; nothing in this class reads them.
	 */
	public static final int BOTTOM = 0;
	public static final int TOP = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;
	public static final int NONE = 4;

	/**
	 * Colors are kept as strings exactly as given; this class never parses or validates them.
	 */
	private String bgColor = "";
	private String bgTitleColor = "";
	private String bgPatternColor = "";
	private String pointColor = "";
	private String selectedColor = "";
	private String lineColor = "";
	private String errorColor = "";
	/**
	 * Both alphas start at 0xff, which is 255, fully opaque on the usual 0 to 255 scale; the
	 * setters store any int without clamping.
	 */
	private int lineAlpha = 0xff;
	private int dotAlpha = 0xff;
	private String titleColor = "";
	private String contentColor = "";
	private String descColor = "";

	/**
	 * Default text sizes; the setters store any float unchanged.
	 */
	private float titleSize = 15.0f;
	private float contentSize = 18.0f;
	private float descSize = 15.0f;
	private float contentAuthSize = 18.0f;
	private float contentRegistSize = 18.0f;
	/**
	 * Typefaces default to the platform bold face for titles and the plain face for content and
	 * descriptions.
	 */
	private Typeface titleStyle = Typeface.DEFAULT_BOLD;
	private Typeface contentStyle = Typeface.DEFAULT;
	private Typeface descStyle = Typeface.DEFAULT;

	/**
	 * Every hide flag starts false, so each element starts visible until a setter turns it off.
	 */
	private boolean bHideRegistTitle = false;
	private boolean bHideAuthTitle = false;
	private boolean bHideContent = false;
	private boolean bHideDesc = false;
	private boolean bHideRegistLogo = false;
	private boolean bHideAuthLogo = false;
	private boolean bHideClose = false;


	/**
	 * Both layout sizes start at 100 and are stored unchanged by setRegistLayoutSize and
	 * setAuthLayoutSize.
	 */
	private int registLayoutSize = 100;
	private int authLayoutSize = 100;

	private String imageLogoFile = "";

	/**
	 * Default limits of 5 wrong attempts and a 3-point minimum pattern; the setters accept any
	 * int, including zero or negatives.
	 */
	private int nMaxWrongCnt = 5;
	private int nMinPatternLength = 3;

	/**
	 * Starts empty and receives 24 entries in the constructor; it is a mutable list shared by
	 * reference with every caller of getPatternList.
	 */
	private List<String> patternList = new ArrayList<String>();

	/**
	 * Dialog hiding is on by default, unlike the element hide flags above.
	 */
	private boolean bHideDialog = true;

	private int dialogAnimationStyle = 4;
	/**
	 * MODE_DB and MODE_FILE are static but not final; dataMode copies MODE_DB's value when an
	 * instance is built, so later changes to MODE_DB don't reach an existing instance.
	 */
	public static int MODE_DB = 1;
	public static int MODE_FILE = 2;
	private int dataMode = MODE_DB; //db : 1, file : 2
	/**
	 * Seconds, per the setter's parameter; stays 0 until setStandbyTimer is called.
	 */
	private int standbyTimer = 0;

	/**
	 * Set only as a pair through setBgTopBlankColor and read back through two separate getters.
	 */
	private String bgTopBlankColor = "";
	private float bgTopBlankAlpha = 0;

	/**
	 * Values for statusbarTextColor: WHITE is 0 and BLACK is 1.
	 */
	public static final int WHITE = 0, BLACK = 1;
	/**
	 * Screen texts keep their initial values until a caller sets them; no setter checks for null.
	 */
	private String titleRegist = "";

	private String titleReregist = "";

	private String titleAuth = "";

	private String titleChange = "";

	private String titleReChange = "";

	private String contentRegist = "";

	private String contentReregist = "";

	private String contentAuth = "";

	private String contentChange = "";

	private String contentReChange = "";

	private String descFailRegist = "";

	private String descFailAuth = "";

	private String descRegistIncorrect  = "";

	private String descFailLack = "";

	private String descAuthIncorrect = "";

	private String descFailMax = "";

	private String descNotRegist = "";
	private String descSimple = "";

	private String descSameNewPattern = "";
	private int statusbarTextColor = WHITE;

	//닫기버튼 리소스
	private String mResId = null;

	//메세지 폰트
	private String textFont = "";

	private boolean bHideLine = false;

	private boolean isAllowSameNewPattern = true; //기존 패턴과 같은 패턴을 등록할때 허용할지 말지 여부

	/////////////////
	private boolean mEnableCustomView = false;

	/**
	 * Reachable only through the private get and set pair below; starts at 4.
	 */
	private int mCustomViewInitMode = 4;

	//[s]ResourceId
	private int shinhanLogoRes;
	/**
	 * Resource IDs resolved once in init through getIdentifier, which returns 0 for a name it
	 * cannot find, so any of them may be 0.
	 */
	private int defaultLogoRes;
	private int imageLogoRes;
	private int shinhanImgClose;
	private int defaultImgClose;
	private int imageClose;
	private int shinhanRegLayout;
	private int defaultRegLayout;
	private int regLayout;
	private int shinhanAuthLayout;
	private int defaultAuthLayout;
	private int authLayout;
	//[e]ResourceId

	//[s]Custom View default Grid Info
	private int mDotSize = -1;
	/**
	 * Each is -1 until setDotSize or setLineWidth stores a value.
	 */
	private int mDotSizeActivated = -1;
	private int mPathWidth = -1;

	//[s]에러 아이콘
	private boolean mIsShowErrorIcon = false;
	/**
	 * Stays 0 until setErrorIconImage is called.
	 */
	private int mShowErrorIconResId;
	//[e]에러 아이콘

	private static PatternDesign mInstance = null;

	/**
	 * Returns the live list rather than a copy, so caller edits change the shared instance's list
	 * directly.
	 */
	public List<String> getPatternList() {
		return patternList;
	}

	/**
	 * Private, so instances come only from getInstance. It builds 24 strings by alternating
	 * unmaskString and decode calls and appends them in array order. Only then does init resolve
	 * the resource IDs.
	 */
	private PatternDesign(Context context) {
		String[] ptList = { PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode(""), PatternSvrResultCode.unmaskString(""),
				FilePropertyStore.decode(""), PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode(""),
				PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode(""), PatternSvrResultCode.unmaskString(""),
				FilePropertyStore.decode(""), PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode(""),
				PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode(""), PatternSvrResultCode.unmaskString(""),
				FilePropertyStore.decode(""), PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode(""),
				PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode(""), PatternSvrResultCode.unmaskString(""),
				FilePropertyStore.decode(""), PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode("")};
		// Appends after anything already in the list, keeping array order and any duplicates.
		Collections.addAll(patternList, ptList);
		init(context);
	}

	/**
	 * 사용자 정의 레이아웃의 점 크기(비활성화, 활성화)를 설정한다.
	 * @param dotSize
	 * @param dotSizeActivated
	 */
	public void setDotSize(int dotSize, int dotSizeActivated) {
		// Stores both sizes without checks, so the activated size may be smaller than the normal
		// one.
		mDotSize = dotSize;
		mDotSizeActivated = dotSizeActivated;
	}

	public int getDotSize() {
		return mDotSize;
	}

	public int getDotSizeActivated() {
		return mDotSizeActivated;
	}

	/**
	 * 사용자 정의 레이아웃 설정시 두께를 설정한다.
	 * @param pathWidth
	 */
	public void setLineWidth(int pathWidth) {
		mPathWidth = pathWidth;
	}

	public int getLineWidth() {
		return mPathWidth;
	}

	/**
	 * getIdentifier takes the name before the type, while this helper takes the type first, so
	 * callers must pass the type, then the name. The lookup runs against the app's own package
	 * name and yields 0 when nothing matches.
	 */
	private int getResourceId(String defType, String name, Context context) {
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}

	/**
	 * Resolves four pairs of resource IDs. In each pair, the second lookup also seeds the active
	 * field that the getters return. For example, if the second logo lookup yields 0, imageLogoRes
	 * starts at 0 until setImageLogoRes replaces it.
	 */
	private void init(Context context) {
		shinhanLogoRes = getResourceId(PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode(""), context);
		defaultLogoRes = getResourceId(PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode(""), context);
		// The logo and close IDs can later be overridden by setImageLogoRes and setImageClose.
		imageLogoRes = defaultLogoRes;

		shinhanImgClose = getResourceId(PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode(""), context);
		defaultImgClose = getResourceId(PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode(""), context);
		imageClose = defaultImgClose;

		shinhanRegLayout = getResourceId(PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode(""), context);
		defaultRegLayout = getResourceId(PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode(""), context);
		// regLayout and authLayout are assigned only here, so getRegLayout and getAuthLayout
		// return the IDs of the second lookup in their pairs.
		regLayout = defaultRegLayout;
		shinhanAuthLayout = getResourceId(PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode(""), context);
		defaultAuthLayout = getResourceId(PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode(""), context);
		authLayout = defaultAuthLayout;
	}

	/**
	 * Only clears the static reference; objects already handed out keep their settings, and the
	 * next getInstance builds a fresh instance with all defaults.
	 */
	public static void initInstance() {
		mInstance = null;
	}

	/**
	 * Creation is locked on the class object, so concurrent first calls build one instance. Only
	 * the first caller's Context is used; later Context arguments are ignored until initInstance
	 * clears the instance.
	 */
	public static PatternDesign getInstance(Context context) {
		synchronized (PatternDesign.class) {
			if (mInstance == null) {
				mInstance = new PatternDesign(context);
			}
		}
		return mInstance;
	}

	////////////////// -- GET&SET

	public void setMaxWrongCnt(int wrongCnt) {
		this.nMaxWrongCnt = wrongCnt;
	}

	public int getMaxWrongCnt() {
		return nMaxWrongCnt;
	}

	public void setMinPatternLength(int minPatternLength) {
		this.nMinPatternLength = minPatternLength;
	}

	public int getMinPatternLength() {
		return nMinPatternLength;
	}

	/**
	 * Stores the caller's list itself, not a copy. Later add and clear calls therefore act on that
	 * list, and they throw if it is null or cannot be changed.
	 */
	public void setPatternList(List<String> patternList) {
		this.patternList = patternList;
	}

	/**
	 * Appends in the given list's order and does not remove duplicates.
	 */
	public void addPatternListArray(List<String> arrayList) {
		patternList.addAll(arrayList);
	}

	public void addPatternListString(String string) {
		patternList.add(string);
	}

	/**
	 * Also removes the 24 entries added by the constructor; the list object itself stays the same.
	 */
	public void clearPatternList() {
		patternList.clear();
	}

	public int getPatternType() {
		return patternType;
	}

	public void setPatternType(int patternType) {
		this.patternType = patternType;
	}

	public void setRegistLayoutSize(int naviSize) {
		this.registLayoutSize = naviSize;
	}

	public int getRegistLayoutSize() {
		return registLayoutSize;
	}

	public void setAuthLayoutSize(int naviSize) {
		this.authLayoutSize = naviSize;
	}

	public int getAuthLayoutSize() {
		return authLayoutSize;
	}

	public void setImageLogoFile(String imageLogoFile) {
		this.imageLogoFile = imageLogoFile;
	}

	public String getImageLogoFile() {
		return imageLogoFile;
	}

	/**
	 * Color and alpha are replaced together, so setting one alone means passing the current value
	 * of the other.
	 */
	public void setBgTopBlankColor(String topBlankColor, float topBlankAlpha) {
		this.bgTopBlankColor = topBlankColor;
		this.bgTopBlankAlpha = topBlankAlpha;
	}

	public void setContentStyle(Typeface contentStyle) {
		this.contentStyle = contentStyle;
	}

	public Typeface getContentStyle() {
		return contentStyle;
	}

	public void setDescStyle(Typeface descStyle) {
		this.descStyle = descStyle;
	}

	public Typeface getDescStyle() {
		return descStyle;
	}

	public void setDataMode(int dataMode) {
		this.dataMode = dataMode;
	}

	public int getDataMode() {
		return dataMode;
	}

	/**
	 * The value is stored as given; negative or zero values are not rejected here.
	 */
	public void setStandbyTimer(int seconds) {
		this.standbyTimer = seconds;
	}

	public int getStandbyTimer() {
		return standbyTimer;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgTitleColor(String bgTitleColor) {
		this.bgTitleColor = bgTitleColor;
	}

	public String getBgTitleColor() {
		return bgTitleColor;
	}

	public void setBgPatternColor(String bgPatternColor) {
		this.bgPatternColor = bgPatternColor;
	}

	public String getBgPatternColor() {
		return bgPatternColor;
	}

	public void setLineColor(String lineColor) {
		this.lineColor = lineColor;
	}

	public String getLineColor() {
		return lineColor;
	}

	public void setPointColor(String pointColor) {
		this.pointColor = pointColor;
	}

	public String getPointColor() {
		return pointColor;
	}

	public void setErrorColor(String errorColor) {
		this.errorColor = errorColor;
	}

	public String getErrorColor() {
		return errorColor;
	}

	public void setLineAlpha(int lineAlpha) {
		this.lineAlpha = lineAlpha;
	}

	public int getLineAlpha() {
		return lineAlpha;
	}

	public void setDotAlpha(int dotAlpha) {
		this.dotAlpha = dotAlpha;
	}

	public int getDotAlpha() {
		return dotAlpha;
	}

	public void setTitleColor(String titleColor) {
		this.titleColor = titleColor;
	}

	public String getTitleColor() {
		return titleColor;
	}

	public void setContentColor(String contentColor) {
		this.contentColor = contentColor;
	}

	public String getContentColor() {
		return contentColor;
	}

	public void setDescColor(String descColor) {
		this.descColor = descColor;
	}

	public String getDescColor() {
		return descColor;
	}

	public void setTitleSize(float titleSize) {
		this.titleSize = titleSize;
	}

	public float getTitleSize() {
		return titleSize;
	}

	public void setContentAuthSize(float contentAuthSize) {
		this.contentAuthSize = contentAuthSize;
	}

	public float getContentAuthSize() {
		return contentAuthSize;
	}

	public void setContentRegistSize(float contentRegistSize) {
		this.contentRegistSize = contentRegistSize;
	}

	public float getContentRegistSize() {
		return contentRegistSize;
	}

	public void setDescSize(float descSize) {
		this.descSize = descSize;
	}

	public float getDescSize() {
		return descSize;
	}

	public void setTitleStyle(Typeface titleStyle) {
		this.titleStyle = titleStyle;
	}

	public Typeface getTitleStyle() {
		return titleStyle;
	}



	public void setSelPointColor(String selectedColor) {
		this.selectedColor = selectedColor;
	}

	public String getSelPointColor() {
		return selectedColor;
	}

	public void setRegistPatternView(int regDoResID) {
		regLayoutResId = regDoResID;
	}

	public int getRegistPatternView() {
		return regLayoutResId;
	}

	public void setAuthPatternView(int authDoResID) {
		authLayoutResId = authDoResID;
	}

	public int getAuthPatternView() {
		return authLayoutResId;
	}

	public void setHideRegistTitle(boolean bHideTitle) {
		this.bHideRegistTitle = bHideTitle;
	}

	public boolean isHideRegistTitle() {
		return bHideRegistTitle;
	}

	public void setHideAuthTitle(boolean bHideTitle) {
		this.bHideAuthTitle = bHideTitle;
	}

	public boolean isHideAuthTitle() {
		return bHideAuthTitle;
	}

	public void setHideContent(boolean bHideContent) {
		this.bHideContent = bHideContent;
	}

	public boolean isHideContent() {
		return bHideContent;
	}

	public void setHideDesc(boolean bHideDesc) {
		this.bHideDesc = bHideDesc;
	}

	public boolean isHideDesc() {
		return bHideDesc;
	}

	public void setHideRegistLogo(boolean bHideLogo) {
		this.bHideRegistLogo = bHideLogo;
	}

	public boolean isHideRegistLogo() {
		return bHideRegistLogo;
	}

	public void setHideAuthLogo(boolean bHideLogo) {
		this.bHideAuthLogo = bHideLogo;
	}

	public boolean isHideAuthLogo() {
		return bHideAuthLogo;
	}

	public void setHideClose(boolean bHideClose) {
		this.bHideClose = bHideClose;
	}

	public boolean isHideClose() {
		return bHideClose;
	}



	public void setHideLine(boolean isLine) {
		this.bHideLine = isLine;
	}

	public boolean isHideLine() {
		return bHideLine;
	}

	public void setStatusbarTextColor(int textColor) {
		this.statusbarTextColor = textColor;
	}

	public int getStatusbarTextColor() {
		// Both branches yield the stored value. For example, BLACK (1) returns 1, WHITE (0)
		// returns 0 and an unlisted 7 returns 7, so no value is clamped.
		return this.statusbarTextColor != WHITE ? this.statusbarTextColor : WHITE;
	}

	public int getImageLogoRes () {
		return this.imageLogoRes;
	}

	public int getImageClose () {
		return this.imageClose;
	}

	public int getRegLayout () {
		return this.regLayout;
	}

	public int getAuthLayout () {
		return this.authLayout;
	}

	/**
	 * Replaces the logo ID that init resolved; getImageLogoRes returns this value afterwards.
	 */
	public void setImageLogoRes(int logoRes) {
		this.imageLogoRes = logoRes;
	}

	/**
	 * Replaces the close image ID that init resolved.
	 */
	public void setImageClose(int closeImg) {
		this.imageClose = closeImg;
	}



	public void setCloseResId(final String resId) {
		this.mResId = resId;
	}

	public String getCloseResId() {
		// Returns the stored string, or null when setCloseResId has not been called or was given
		// null.
		return (this.mResId != null) ? this.mResId : null;
	}

	public void setTextFont(String file) {
		this.textFont = file;
	}

	public String getTextFont() {
		return this.textFont;
	}

	/**
	 * Forwards to the registered listener when one is set; otherwise the call does nothing.
	 */
	public void patternFinish() {
		if(getiAuthenPatternFinish() != null) {
			getiAuthenPatternFinish().patternFinish();
		}
	}

	/**
	 * Passing null removes the listener, which turns patternFinish into a no-op.
	 */
	public void setiAuthenPatternFinish(PatternFinishListener iAuthenPatternFinish) {
		this.iAuthenPatternFinish = iAuthenPatternFinish;
	}

	public PatternFinishListener getiAuthenPatternFinish() {
		return iAuthenPatternFinish;
	}

	public String getBgTopBlankColor () {
		return this.bgTopBlankColor;
	}

	public float getBgTopBlankAlpha () {
		return this.bgTopBlankAlpha;
	}

	public void setTitleRegist(String titleRegist) {
		this.titleRegist = titleRegist;
	}

	public String getTitleRegist () {
		return this.titleRegist;
	}

	public void setTitleReregist(String titleReregist) {
		this.titleReregist = titleReregist;
	}

	public String getTitleReregist () {
		return this.titleReregist;
	}

	public void setTitleAuth(String titleAuth) {
		this.titleAuth = titleAuth;
	}

	public String getTitleAuth () {
		return this.titleAuth;
	}

	public void setTitleChange(String titleChange) {
		this.titleChange = titleChange;
	}

	public String getTitleChange () {
		return this.titleChange;
	}

	public void setTitleReChange(String titleReChange) {
		this.titleReChange = titleReChange;
	}

	public String getTitleReChange () {
		return this.titleReChange;
	}

	public void setContentRegist(String contentRegist) {
		this.contentRegist = contentRegist;
	}

	public String getContentRegist () {
		return this.contentRegist;
	}

	public void setContentReregist(String contentReregist) {
		this.contentReregist = contentReregist;
	}

	public String getContentReregist () {
		return this.contentReregist;
	}

	public void setContentAuth(String contentAuth) {
		this.contentAuth = contentAuth;
	}

	public String getContentAuth () {
		return this.contentAuth;
	}

	public void setContentChange(String contentChange) {
		this.contentChange = contentChange;
	}

	public String getContentChange () {
		return this.contentChange;
	}

	public void setContentReChange(String contentReChange) {
		this.contentReChange = contentReChange;
	}

	public String getContentReChange () {
		return this.contentReChange;
	}

	public void setDescFailRegist(String descFailRegist) {
		this.descFailRegist = descFailRegist;
	}

	public String getDescFailRegist () {
		return this.descFailRegist;
	}

	public void setDescFailAuth(String descFailAuth) {
		this.descFailAuth = descFailAuth;
	}

	public String getDescFailAuth () {
		return this.descFailAuth;
	}

	public void setDescRegistIncorrect(String descRegistIncorrect) {
		this.descRegistIncorrect = descRegistIncorrect;
	}

	public String getDescRegistIncorrect () {
		return this.descRegistIncorrect;
	}


	public void setDescFailLack(String descFailLack) {
		this.descFailLack = descFailLack;
	}

	public String getDescFailLack () {
		return this.descFailLack;
	}


	public void setDescAuthIncorrect(String descAuthIncorrect) {
		this.descAuthIncorrect = descAuthIncorrect;
	}

	public String getDescAuthIncorrect () {
		return this.descAuthIncorrect;
	}

	public void setDescFailMax(String descFailMax) {
		this.descFailMax = descFailMax;
	}

	public String getDescFailMax () {
		return this.descFailMax;
	}

	public void setDescNotRegist(String descNotRegist) {
		this.descNotRegist = descNotRegist;
	}

	public String getDescNotRegist () {
		return this.descNotRegist;
	}

	public void setDescSimple(String descSimple) {
		this.descSimple = descSimple;
	}

	public String getDescSimple () {
		return this.descSimple;
	}

	public void setDescSameNewPattern(String descSameNewPattern) {
		this.descSameNewPattern = descSameNewPattern;
	}

	public String getDescSameNewPattern () {
		return this.descSameNewPattern;
	}

	/**
	 * Stored as given; the initial value is 4.
	 */
	public void setDialogAnimationStyle(int dialogAnimationStyle) {
		this.dialogAnimationStyle = dialogAnimationStyle;
	}

	public int getDialogAnimationStyle() {
		return dialogAnimationStyle;
	}

	public void setHideDialog(boolean hide) {
		this.bHideDialog = hide;
	}

	public boolean isHideDialog() {
		return bHideDialog;
	}

	/**
	 * Gets the custom RegCustomView.
	 * 
	 * @return the custom RegCustomView
	 */
	public PatternRegCustomView getRegCustomView() {
		return mRegCustomView;
	}

	/**
	 * Sets the RegCustomView.
	 * 
	 * @param RegCustomView the new RegCustomView
	 * 등록패턴용 RegCustomView를 설정하며 getRegCustomView()로 얻을 수 있다.
	 */
	public void setRegCustomView(PatternRegCustomView RegCustomView) {
		mRegCustomView = RegCustomView;
	}

	/**
	 * Gets the custom AuthCustomView.
	 * 
	 * @return the custom AuthCustomView
	 */
	public PatternAuthCustomView getAuthCustomView() {
		return mAuthCustomView;
	}

	/**
	 * Sets the AuthCustomView.
	 * 
	 * @param authCustomView the new AuthCustomView
	 * 인증 패턴용 AuthCustomView를 설정하며 getAuthCustomView()로 얻을 수 있다.
	 */
	public void setAuthCustomView(PatternAuthCustomView authCustomView) {
		mAuthCustomView = authCustomView;
	}

	/**
	 * Sets the enable custom view.
	 * 
	 * @param isEnable the isEnable
	 * 등록패턴용 RegCustomView, 인증 패턴용 AuthCustomView 사용 여부를 설정 할 수 있다.
	 */
	public void enableCustomView(boolean isEnable) {
		OnePassLogger.i(CLASS_NAME, PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode("") + isEnable);
		mEnableCustomView = isEnable;
	}

	/**
	 * Checks if is enable custom view.
	 * 
	 * 등록패턴용 RegCustomView, 인증 패턴용 AuthCustomView 사용 여부를 리턴 한다.
	 * 
	 * @return true, if is enable custom view
	 */
	public boolean isEnableCustomView() {
		OnePassLogger.i(CLASS_NAME, PatternSvrResultCode.unmaskString(""), FilePropertyStore.decode("") + mEnableCustomView);
		return mEnableCustomView;
	}

	/**
	 * Private, and nothing in this class calls it.
	 */
	private void setInitCustomViewLayoutResId(int _initCustomViewLayoutResId) {
		initCustomViewLayoutResId = _initCustomViewLayoutResId;

	}

	private int getInitCustomViewLayoutResId() {
		return initCustomViewLayoutResId;
	}

	private void setCustomViewInitMode(int initMode) {
		mCustomViewInitMode = initMode;
	}

	private int getCustomViewInitMode() {
		return mCustomViewInitMode;

	}

	// ERROR ICON SET

	/**
	 * 에러 아이콘을 설정 할 수 있다.
	 * @param isShow true : 에러 아이콘을 보여줌. false : 기본(Red)
	 */
	public void setShowErrorIcon (boolean isShow) {
		this.mIsShowErrorIcon = isShow;
	}

	/**
	 * {@link #setShowErrorIcon(boolean)}로 설정 후 Icon을 변경할때 사용한다.
	 * @param resID
	 */
	public void setErrorIconImage (int resID) {
		this.mShowErrorIconResId = resID;
	}

	/**
	 * ERROR ICON GET
	 */
	public boolean isShowErrorIcon () {
		return this.mIsShowErrorIcon;
	}

	/**
	 * ERROR ICON GET
	 */
	public int getErrorIconImage() {
		return this.mShowErrorIconResId;
	}
	// ERROR ICON END

	/**
	 * 패턴 재입력을 허용할지 말지 설정하는 함수
	 * @param isAllowSameNewPattern true : 허용, false : 허용 안함, default 는 true
	 */
	public void setAllowSameNewPattern (boolean isAllowSameNewPattern) {
		this.isAllowSameNewPattern = isAllowSameNewPattern;
	}

	/**
	 * 기존 패턴과 같은 패턴의 등록 허용 여부를 리턴 한다.
	 * @return true (기본값) : 허용, false : 허용 안함
	 */
	public boolean getAllowSameNewPattern () {
		return this.isAllowSameNewPattern;
	}

}
