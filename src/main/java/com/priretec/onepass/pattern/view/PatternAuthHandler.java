/*
 * Dispatches result messages for the pattern authentication screen, routing each message code to
 * updates of a PatternAuthView's fields and callbacks. Every message carries a Bundle with a
 * server result code string, an optional password byte array and a success flag, all read once
 * before the switch. Codes 1000, 1001, 1003 and 1004 report to the lock manager's pattern-result
 * callback, falling back to error 2 when the server code is missing. Code 1006 updates the
 * on-screen messages and builds an AuthSession, which is started at the end so that its tick later
 * clears the screen or reports a lock.
 */
package com.priretec.onepass.pattern.view;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.oms.asm.context.LockStatusContext;
import com.priretec.onepass.pattern.PatternResultStrings;
import com.priretec.onepass.pattern.core.PatternErrorMessages;
import com.priretec.onepass.pattern.patternlock.PatternDisplayMode;

/**
 * 패턴 인증 화면 핸들러
 */
class PatternAuthHandler extends OPHandler {
	final PatternAuthView view;

	PatternAuthHandler(PatternAuthView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		OnePassLogger.d("", PatternResultStrings.decode(""), PatternErrorMessages.decode(""));

		Bundle b = msg.getData();
		short nResult;
		String sServerResult = b.getString("");
		byte[] bPassword = b.getByteArray("");
		OnePassLogger.i("", PatternResultStrings.decode(""), PatternErrorMessages.decode("") + msg.what);
		OnePassLogger.i("", PatternResultStrings.decode(""), PatternErrorMessages.decode("") + sServerResult);
		boolean bSuccess = b.getBoolean("");
		OnePassLogger.i("", PatternResultStrings.decode(""), PatternErrorMessages.decode("") + bSuccess);

		switch (msg.what) {
		// 패턴 등록 결과
		case 1000: {
			view.isPatternInputed = true;
			view.resultRegistration(bSuccess);

			if (bSuccess) {
				view.lockManager.getiAuthenPatternResult().patternResult(4, bPassword, -1, null);
			} else {
				// A failed registration notifies the view result callback and then the lock
				// manager, forwarding the server code as the error if present and 2 otherwise.
				view.iAuthenViewResult.AuthenResult(true, 4, 0, null);
				if (sServerResult != null && !sServerResult.isEmpty()) {
					// Short.valueOf throws NumberFormatException for a code that is not a number
					// within the short range; "0000" parses to 0, but "70000" fails.
					nResult = Short.valueOf(sServerResult);
					view.lockManager.getiAuthenPatternResult().patternResult(99, null, nResult, null);
				} else {
					view.lockManager.getiAuthenPatternResult().patternResult(99, null, 2, null);
				}
			}
			break;
		}

		// 패턴 인증 결과
		case 1001: {
			view.isPatternInputed = true;

			// 서버 결과 코드가 비정상적인 경우
			if (sServerResult == null || sServerResult.isEmpty()) {
				OnePassLogger.w("", PatternErrorMessages.decode(""), PatternResultStrings.decode(""));
				view.lockManager.getiAuthenPatternResult().patternResult(99, null, 2, null);
				break;
			}

			// Any code other than "0000" takes the else branch, where it is forwarded as the error
			// code along with a type 2 message that shows the current wrong count.
			if (sServerResult.equals("") || sServerResult.equals("0000")) { // 정상 응답
				Bundle bundle = null;
				int nTryCnt = 0;
				if (!bSuccess) {
					// On a failed match, the optional result JSON carries the lock state; the
					// allowed failures plus one becomes the maximum wrong count, so 4 allowed
					// failures give a maximum of 5.
					String sResultData = b.getString("");
					if (sResultData != null) {
						LockStatusContext lockContext = LockStatusContext.fromJSON(sResultData);
						int nMaxCnt = lockContext.getAuthFailAllowCnt() + 1;
						nTryCnt = lockContext.getAuthFailCnt();
						int nFailType = lockContext.getAuthFailType();
						// 세션 정보.
						bundle = new Bundle();
						bundle.putString("", lockContext.toJSON());
						// Fail type 0 asks the view to re-enter the pattern and leaves the switch
						// without reporting an authentication result; other types store the fail
						// count and the maximum on the view.
						if (nFailType == 0) {
							view.reInputPattern(nFailType);
							break;
						} else {
							view.nWrongCnt = nTryCnt;
							view.patternDesign.setMaxWrongCnt(nMaxCnt);
						}
					}
				}

				// The bundle stays null and the try count stays 0 on success, or when no result
				// JSON is present.
				view.resultAuthentication(bSuccess, view.pattern.toString().toCharArray(), nTryCnt, bPassword, bundle);
			} else {
				nResult = Short.valueOf(sServerResult);
				view.lockManager.getiAuthenPatternResult().patternResult(99, null, nResult, null);

				view.iAuthenViewResult.AuthenMessage(2, PatternResultStrings.decode(""), view.nWrongCnt);
			}
			break;
		}

		// 패턴 변경 결과
		case 1003: {
			if (sServerResult != null && !sServerResult.isEmpty()) {
				if (sServerResult.equals("") || sServerResult.equals("0000")) {
					// A success response supplies the maximum count, fail count and result as ints
					// in the bundle; the pattern count is reset after the change is reported.
					int maxCnt = b.getInt(PatternErrorMessages.decode(""));
					int failCnt = b.getInt(PatternResultStrings.decode(""));
					int result = b.getInt(PatternErrorMessages.decode(""));
					view.patternDesign.setMaxWrongCnt(maxCnt);
					view.resultChange(result, view.pattern.toString().toCharArray(), failCnt);
					view.nPatternCnt = 0;
				}
			} else {
				view.lockManager.getiAuthenPatternResult().patternResult(99, null, 2, null);
			}
			break;
		}

		case 1004: {
			view.isPatternInputed = true;
			// Disables pattern input and reports result type 7 before forwarding the server code,
			// or error 2 when it is missing.
			view.patternView.setInputEnabled(false);
			view.iAuthenViewResult.AuthenResult(true, 7, 0, null);

			if (sServerResult != null && !sServerResult.isEmpty()) {
				nResult = Short.valueOf(sServerResult);
				view.lockManager.getiAuthenPatternResult().patternResult(99, null, nResult, null);
			} else {
				OnePassLogger.w("", PatternResultStrings.decode(""), PatternErrorMessages.decode(""));
				view.lockManager.getiAuthenPatternResult().patternResult(99, null, 2, null);
			}
			break;
		}

		// 인증 성공/실패 결과 처리
		case 1006: {

			// 인증 성공 시
			if (bSuccess) {
				OnePassLogger.i("", PatternResultStrings.decode(""), PatternErrorMessages.decode(""));

				// Success posts messages of types 1, 0, 2 and 3, the last built from three string
				// resources, then counts the entry.
				view.iAuthenViewResult.AuthenMessage(1, view.patternUiHelper.getSuccessMessage(), view.nWrongCnt);
				view.iAuthenViewResult.AuthenMessage(0, view.patternUiHelper.getGuideMessage(), view.nWrongCnt);
				view.iAuthenViewResult.AuthenMessage(2, "", view.nWrongCnt);
				view.iAuthenViewResult.AuthenMessage(
						3,
						view.getResources().getString(view.getResourceId(PatternResultStrings.decode(""), PatternErrorMessages.decode(""))) + view.getResources().getString(view.getResourceId(PatternResultStrings.decode(""), PatternErrorMessages.decode(""))) + view.getResources().getString(view.getResourceId(PatternResultStrings.decode(""), PatternErrorMessages.decode(""))),
						view.nWrongCnt);
				view.nPatternCnt++;
				// Zero-delay session; isTimerStarted must be true, because the timer's case 0
				// clears the screen only when that flag is set.
				view.mClearTimer = new AuthSession(view, 0L, 0L,
													0, null);
				view.isTimerStarted = true;
			} else {
				String sResultData = b.getString("");
				LockStatusContext lockContext = null;
				if (sResultData != null) {
					lockContext = LockStatusContext.fromJSON(sResultData);
				}

				// The fail count from the bundle is compared with the view's maximum; with a
				// maximum of 5, a count of 5 locks, while a count of 4 shows the retry messages.
				int failCnt = b.getInt(PatternResultStrings.decode(""));
				int maxCnt = view.patternDesign.getMaxWrongCnt();
				// 실패 횟수가 최대 시도 횟수를 넘은 경우(Lock인 경우)
				if (failCnt >= maxCnt) {
					if (lockContext != null) {
						// The wrong count from the lock JSON, when present, replaces the view's
						// count before it is stored on the lock manager.
						view.nWrongCnt = lockContext.getAuthFailCnt();
					}
					view.lockManager.setWrongCount(view.nWrongCnt);

					view.lockManager.setSendResult(false);

					view.isPatternInputed = true;
					view.patternView.setEnabled(false);
					// WrongCnt를 넘어서 Lock걸린 경우이므로 7을 MSG와 함께 넘긴다.
					view.mClearTimer = new AuthSession(view, 800L, 800L,
													4, view.pattern.toString().toCharArray());

					view.iAuthenViewResult.AuthenMessage(2, view.patternUiHelper.getLockMessage(), failCnt);
					// Without lock JSON an empty bundle is used, so the extras still carry the
					// value 7.
					Bundle bundle = lockContext != null ? lockContext.toBundle(null) : new Bundle();
					bundle.putInt(PatternErrorMessages.decode(""), 7);
					view.mClearTimer.setExtras(bundle);

					OnePassLogger.i("", PatternResultStrings.decode(""), PatternErrorMessages.decode(""));
				} else {
					view.iAuthenViewResult.AuthenMessage(0, view.patternUiHelper.getGuideMessage(), view.nWrongCnt);
					view.iAuthenViewResult.AuthenMessage(1, view.patternUiHelper.getFailMessage(), view.nWrongCnt);
					view.iAuthenViewResult.AuthenMessage(2, view.patternUiHelper.getRetryMessage(), failCnt);

					view.iAuthenViewResult.AuthenMessage(
							3,
							view.getResources().getString(view.getResourceId(PatternResultStrings.decode(""), PatternErrorMessages.decode(""))) + view.getResources().getString(view.getResourceId(PatternResultStrings.decode(""), PatternErrorMessages.decode(""))) + view.patternUiHelper.getFailDetailText()
									+ view.getResources().getString(view.getResourceId(PatternResultStrings.decode(""), PatternErrorMessages.decode(""))) + view.patternUiHelper.getFailSuffixText(), view.nWrongCnt);

					view.patternView.setDisplayMode(PatternDisplayMode.WRONG);
					// Cancels any pending session before replacing it, so the earlier timeout is
					// not left running alongside the new 1200 ms one.
					if (view.mClearTimer != null) {
						view.mClearTimer.cancelTimeout();
					}
					view.mClearTimer = new AuthSession(view, 1200L, 1200L, 0, null);
					view.isTimerStarted = true;
				}
			}
			// Every branch of this case assigns mClearTimer above, so the session just created is
			// the one started here.
			view.mClearTimer.startTimeout();
			break;
		}

		default:
			break;
		}
		OnePassLogger.d("", PatternResultStrings.decode(""), PatternErrorMessages.decode(""));
	}
}
