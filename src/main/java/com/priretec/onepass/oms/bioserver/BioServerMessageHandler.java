/*
 * Turns a reply Message into a result Bundle for the BioServerManager. handleMessage reads a
 * success flag, a numeric code, a text code and a transaction id from the message data and logs
 * them. On success it copies resultCode, resultMsg and resultData out of a JSON string carried in
 * the message. On failure it fills resultCode from the number and resultMsg from the transaction
 * id. On every path the Bundle is passed to the manager's sendResult.
 */
package com.priretec.onepass.oms.bioserver;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.oms.asm.command.DeregisterIn;
import com.priretec.onepass.oms.asm.command.Extension;

import org.json.JSONObject;

class BioServerMessageHandler extends OPHandler {
	/**
	 * Receives every result Bundle this handler builds; it is set once in the constructor.
	 */
	final BioServerManager manager;

	BioServerMessageHandler(BioServerManager manager) {
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		OnePassLogger.d("BioServerManager", DeregisterIn.decodeString(""), Extension.decodeString(""));
		String code = msg.getData().getString(DeregisterIn.decodeString(""));
		// Bundle.getBoolean and getInt return false and 0 for absent keys, so a message without
		// these entries takes the failure branch with code 0.
		Boolean result = msg.getData().getBoolean(Extension.decodeString(""));
		int resultCode = msg.getData().getInt(DeregisterIn.decodeString(""));
		String trId = msg.getData().getString(Extension.decodeString(""));

		OnePassLogger.i("BioServerManager", DeregisterIn.decodeString(""), new StringBuilder().insert(0, Extension.decodeString("")).append(code).toString());
		OnePassLogger.i("BioServerManager", DeregisterIn.decodeString(""), new StringBuilder().insert(0, Extension.decodeString("")).append(result).toString());
		OnePassLogger.i("BioServerManager", DeregisterIn.decodeString(""), new StringBuilder().insert(0, Extension.decodeString("")).append(resultCode).toString());
		OnePassLogger.i("BioServerManager", DeregisterIn.decodeString(""), new StringBuilder().insert(0, Extension.decodeString("")).append(trId).toString());

		String resultMsg = String.valueOf(resultCode);

		Bundle bundle = new Bundle();

		if (result) {
			try {
				String resultData = msg.getData().getString(DeregisterIn.decodeString(""));

				OnePassLogger.i("BioServerManager", Extension.decodeString(""), new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(resultData).toString());

				// A null or malformed payload throws here, and the catch only logs it. The manager
				// then gets whatever keys were copied before the failure, possibly none.
				JSONObject jsonData = new JSONObject(resultData);
				if (jsonData.has("resultCode")) {
					bundle.putString("resultCode", jsonData.getString("resultCode"));
				}

				if (jsonData.has("resultMsg")) {
					bundle.putString("resultMsg", jsonData.getString("resultMsg"));
				}

				if (jsonData.has("resultData")) {
					bundle.putString("resultData", jsonData.getString("resultData"));
				}
			} catch (Exception e) {
				OnePassLogger.e("BioServerManager", Extension.decodeString(""), new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(e.getMessage()).toString());
			}
		} else {
			// Example: resultCode 403 with trId "T1" gives resultCode "403" and resultMsg "T1".
			bundle.putString("resultCode", resultMsg);
			bundle.putString("resultMsg", trId);
		}

		this.manager.sendResult(bundle);

		OnePassLogger.d("BioServerManager", Extension.decodeString(""), DeregisterIn.decodeString(""));
	}
}
