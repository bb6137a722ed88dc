package com.priretec.onepass.pattern.view;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.http.RaonHttpRequest;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.oms.asm.context.LockStatusContext;
import com.priretec.onepass.pattern.PatternDlgHelper;

import org.json.JSONObject;

/**
 * Server's reply to a reported local pattern failure (LocalFailCountContext): the lock status it
 * returns sets the wrong count shown by the pattern view, as for a server-checked pattern.
 */
class AuthResultHandler extends OPHandler {
	final PatternAuthView view;

	AuthResultHandler(PatternAuthView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		// The base handler runs first; this one only reads the reply bundle.
		super.handleMessage(msg);
		Bundle b = msg.getData();

		// A transport failure reports 99 with the HTTP error code and skips all parsing.
		if (!b.getBoolean(RaonHttpRequest.RESULT)) {
			// network error
			view.lockManager.getiAuthenPatternResult().patternResult(99, null, b.getInt(RaonHttpRequest.ERRORCODE), null);
			return;
		}

		try {
			// the result code and the lock status sit under the reply's hidden key names
			JSONObject json = new JSONObject(b.getString(RaonHttpRequest.DATA));
			String errCode = json.getString("");
			// A failing result code ends the attempt with 99 and that code as an int; a code that
			// is not numeric throws into the catch below.
			if (!"".equals(errCode)) {
				view.lockManager.getiAuthenPatternResult().patternResult(99, null, Integer.parseInt(errCode), null);
				return;
			}

			LockStatusContext lockContext = LockStatusContext.fromJSON(json.getString(""));
			Bundle bundle = new Bundle();
			bundle.putString(PatternDlgHelper.PATTERNHELPER_LOCKSTATUSINFO, lockContext.toJSON());
			// Fail type 0 only asks for the pattern again and leaves the wrong count as it is.
			if (lockContext.getAuthFailType() == 0) {
				view.reInputPattern(0);
				return;
			}
			// The wrong count comes from the server, not from a local increment.
			view.nWrongCnt = lockContext.getAuthFailCnt();
			// The allowed count plus one is the maximum, e.g. 4 allowed failures give a maximum of
			// 5.
			view.patternDesign.setMaxWrongCnt(lockContext.getAuthFailAllowCnt() + 1);
			view.resultAuthentication(false, view.pattern.toString().toCharArray(), lockContext.getAuthFailCnt(), null, bundle);
		} catch (Exception e) {
			OnePassLogger.e("PatternAuthView", "AuthResultHandler", String.valueOf(e.getMessage()));
			view.lockManager.getiAuthenPatternResult().patternResult(99, null, PatternDlgHelper.PATTERNHELPER_FAIL, null);
		}
	}
}
