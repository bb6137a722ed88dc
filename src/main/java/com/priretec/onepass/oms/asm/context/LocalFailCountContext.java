/*
 * Turns a Bundle describing a failed local authentication into a FailAuthContext JSON body. That
 * body goes to RaonHttpRequest.response with the "reportLocalAuthFail" command and the caller's
 * Handler. Entry and exit are logged. A null Bundle is logged as a warning and nothing is sent.
 */
package com.priretec.onepass.oms.asm.context;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.priretec.onepass.common.http.RaonHttpRequest;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.oms.asm.command.Extension;
import com.priretec.onepass.common.StringDecoder;

/**
 * 인증 실패 횟수 전송 클래스
 */
public class LocalFailCountContext {
	private static final String CLASS_NAME = "LocalFailCount";

	public void sendToServerFailAuth(Context context, Bundle data, Handler handler) {
		OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), Extension.xorTransform(""));
		if (data != null) {
			FailAuthContext localFailAuthJson = new FailAuthContext();
			// A key missing from the Bundle gives null, which leaves the matching field null.
			localFailAuthJson.setTrId(data.getString("transaction_id"));
			localFailAuthJson.setJob(data.getString("job"));
			localFailAuthJson.setDeviceId(data.getString("device_id"));
			localFailAuthJson.setAaid(data.getString("aaid"));
			// Every report carries result code 200241, and authType keeps FailAuthContext's FIDO1
			// default.
			localFailAuthJson.setResultCode(200241);
			localFailAuthJson.setReflectFlag(StringDecoder.decode(""));
			String json = localFailAuthJson.toJSON();
			// The first argument is a Bundle value read under a key from Extension.xorTransform.
			// handler is passed through as given, and this method returns nothing about the
			// outcome.
			RaonHttpRequest.response(data.getString(Extension.xorTransform("")), "reportLocalAuthFail", json, handler);
		} else {
			OnePassLogger.w(CLASS_NAME, StringDecoder.decode(""), Extension.xorTransform(""));
		}
		OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), Extension.xorTransform(""));
	}
}
