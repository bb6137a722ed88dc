/*
 * Hosts the pattern lock dialog in a themed activity whose window is marked FLAG_SECURE, and
 * reports aborts back through LockManager. onCreate registers the activity with the PatternDesign
 * singleton as the finish callback, styles the window, reads the auth mode from the launching
 * intent and builds a PatternDialog with the matching dismiss listener. When the pattern flow
 * completes, patternFinish dismisses the dialog, and the listener then finishes this activity.
 * Cancel and pause both send a cancel unless LockManager already sent a result, then dismiss the
 * dialog and clear the finish callback.
 */
package com.priretec.onepass.pattern;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;
import com.priretec.onepass.pattern.api.PatternDesign;
import com.priretec.onepass.pattern.core.LockManager;
import com.priretec.onepass.pattern.core.PatternFinishListener;
import com.priretec.onepass.pattern.core.PatternDbManager;
import com.priretec.onepass.pattern.m.PatternInfo;

public class PatternAuthActivity extends Activity implements PatternFinishListener {

	// 0. constant, variable, interface
	private static final String emptyValue = "";
	/**
	 * Package-private so the dismiss listeners can read the dialog animation style when they
	 * finish the activity.
	 */
	PatternDesign patternDesign;
	private LockManager lockManager;
	private PatternDialog patternDialog;

	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		OnePassLogger.d(emptyValue, PatternInfo.decode(""), PatternDbManager.decodeString(""));

		patternDesign = PatternDesign.getInstance(this);
		// Registering here, before the dialog is shown, matters because patternFinish only
		// dismisses while this callback is non-null.
		patternDesign.setiAuthenPatternFinish(this);

		Bundle patternParameterBundle = this.getIntent().getBundleExtra(PatternInfo.decode(""));

		// theme passed on to the pattern dialog
		int themeId = getResourceId(PatternDbManager.decodeString(""), PatternInfo.decode(""));
		// themeId from the line above is handed to PatternDialog, while setTheme runs before
		// setContentView so the activity layout inflates with it.
		setTheme(getResourceId(PatternDbManager.decodeString(""), PatternInfo.decode("")));

		OPUIDesign OPUIDesign = com.priretec.onepass.common.ui.OPUIDesign.getInstance();
		OPUIDesign.changeStatusBarColor(this);

		// A positive value is used as a color resource id, -1 selects a color resource looked up
		// by name, and any other value such as 0 leaves the navigation bar color untouched.
		if(OPUIDesign.getNavigationBarColor() > 0){
			getWindow().setNavigationBarColor(getResources().getColor(OPUIDesign.getNavigationBarColor()));
		}else if(OPUIDesign.getNavigationBarColor() == -1){
			getWindow().setNavigationBarColor(getResources().getColor(getResourceId(PatternDbManager.decodeString(""),PatternInfo.decode(""))));
		}

		if(OPUIDesign.isLightNavigationBar()){
			updateSystemUiFlags();
		}

		OnePassLogger.i(emptyValue, PatternDbManager.decodeString(""), PatternInfo.decode("")+OPUIDesign.getLightStatusBar());
		// The light status bar flag is set on its own only when the navigation bar is not light,
		// because updateSystemUiFlags already sets combined flags in that case.
		if (OPUIDesign.getLightStatusBar() && !OPUIDesign.isLightNavigationBar()) {
			getWindow().getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); // 6.0이상(marshmallow; SDK 23보다 크거나 같음)
		}

		setContentView(getResourceId(PatternDbManager.decodeString(""),PatternInfo.decode("")));

		// FLAG_SECURE blocks screenshots and blanks the window in the recent apps view while the
		// pattern is on screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		lockManager = LockManager.getInstance(this);
		
		// Modes 4, 5 and 7 each get a dialog built with the same mode number; any other mode
		// creates no dialog and leaves patternDialog null.
		int authMode = getIntent().getExtras().getInt(PatternDbManager.decodeString(""));
		if (authMode == 4) {

			OnePassLogger.d(emptyValue, PatternInfo.decode(""), PatternDbManager.decodeString(""));

			patternDialog = new PatternDialog(this, themeId, 4, patternParameterBundle);

            patternDialog.show();
			patternDialog.setOnDismissListener(new DialogDismissListener(this));

		} else if (authMode == 5) {

			OnePassLogger.d(emptyValue, PatternInfo.decode(""), PatternDbManager.decodeString(""));

			patternDialog = new PatternDialog(this, themeId, 5, patternParameterBundle);
            patternDialog.show();
            patternDialog.setOnDismissListener(new ResultDismissListener(this));

		} else if (authMode == 7) {

			OnePassLogger.d(emptyValue, PatternInfo.decode(""), PatternDbManager.decodeString(""));

			patternDialog = new PatternDialog(this, themeId, 7, patternParameterBundle);
            patternDialog.show();
            patternDialog.setOnDismissListener(new DismissTransitionListener(this));
		}

		OnePassLogger.d(emptyValue, PatternInfo.decode(""), PatternDbManager.decodeString(""));
	}
	
	public void onClickCancel(View v) {
		OnePassLogger.d(emptyValue, PatternInfo.decode(""), PatternDbManager.decodeString(""));

		// isSendResult keeps a cancel from being sent after a result has already gone out.
		if (!lockManager.isSendResult()) // 패턴 인증 취소 시 결과 전송
			lockManager.sendCancel();
		
		patternDialog.dismiss();
		// Clearing the callback makes any later patternFinish skip its dismiss.
		patternDesign.setiAuthenPatternFinish(null); // 종료
		
		OnePassLogger.d(emptyValue, PatternInfo.decode(""), PatternDbManager.decodeString(""));
	}

	/**
	 * Resolves a resource id by type and name inside this app's package; Resources.getIdentifier
	 * returns 0 when no such resource exists.
	 */
	final int getResourceId(String strDefType, String strName) {
		return // android.content.res.Resources
						getResources().getIdentifier(strName, strDefType, // android.content.Context
										getPackageName());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		OnePassLogger.d(emptyValue, PatternInfo.decode(""), PatternDbManager.decodeString(""));

		OnePassLogger.d(emptyValue, PatternInfo.decode(""), PatternDbManager.decodeString(""));
	}

	@Override
    protected void onPause() {
        super.onPause();
        
        OnePassLogger.d(emptyValue, PatternInfo.decode(""), PatternDbManager.decodeString(""));

		boolean bSendResult = lockManager.isSendResult();
		OnePassLogger.d(emptyValue, PatternInfo.decode(""), PatternDbManager.decodeString("")+bSendResult);
		// Pausing, for example when the user leaves the app, counts as a cancel unless a result
		// was already sent.
		if (!bSendResult) // 패턴 인증 취소 시 결과 전송
            lockManager.sendCancel();

        patternDialog.dismiss();
        patternDesign.setiAuthenPatternFinish(null); // 종료
        
        OnePassLogger.d(emptyValue, PatternInfo.decode(""), PatternDbManager.decodeString(""));
    }

	@Override
	public void patternFinish() { 
		OnePassLogger.d(emptyValue, PatternInfo.decode(""), PatternDbManager.decodeString(""));
		
		// 패턴 설정, 인증, 검증 완료 시
		if (patternDesign.getiAuthenPatternFinish() != null){
			patternDialog.dismiss();
		}
		OnePassLogger.d(emptyValue, PatternInfo.decode(""), PatternDbManager.decodeString(""));
	}

	private void updateSystemUiFlags() {
		View decorView = getWindow().getDecorView();
		// The flags are applied only on API 27 (O_MR1) and later; older versions keep their
		// current system UI flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			if (OPUIDesign.getInstance().getLightStatusBar()) {
				// light navigation bar together with light status bar
				decorView.setSystemUiVisibility(-2147475440);
			} else {
				// light navigation bar only
				decorView.setSystemUiVisibility(-2147483632);
			}
		}
	}
}
