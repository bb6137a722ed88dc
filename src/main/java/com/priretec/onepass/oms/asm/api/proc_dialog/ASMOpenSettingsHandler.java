/*
 * Runs one open-settings request as a chain of Handler messages. The request string is parsed, and
 * a command is built from its authenticator index and encoded to TLV bytes. Those bytes go to
 * AuthOpenSettings with the context, the returned TLV is parsed, and a JSON reply is passed to the
 * owning activity. Each stage posts the next stage's number to this same handler, so the steps run
 * one per message on its looper. A parse or encode failure jumps straight to the final stage,
 * which always replies.
 */
package com.priretec.onepass.oms.asm.api.proc_dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.tlv.SignResponse;
import com.priretec.onepass.oms.asm.command.OpenSettingsRequest;
import com.priretec.onepass.oms.asm.command.OpenSettingsResponse;
import com.priretec.onepass.oms.asm.storage.AsmDbHelper;
import com.priretec.onepass.oms.auth.AuthDeregister;
import com.priretec.onepass.oms.auth.AuthOpenSettings;
import com.priretec.onepass.oms.deregister.OpenSettingsCommand;
import com.priretec.onepass.oms.deregister.OpenSettingsResponse2;

/**
 * A message whose what is not one of the five stage constants is only logged.
 */
public class ASMOpenSettingsHandler extends Handler
{
	private static final String ASMOpenSettingsHandler_Class = "ASMOpenSettingsHandler";
	private String m_strRequest;
	private ASMProcessorActivity m_activity;
	private Context m_context;

	AsmDbHelper m_asmDbHelper;

	OpenSettingsRequest m_request;

	/**
	 * Records the stage the most recently handled message ran.
	 */
	int m_currentStage;
	/**
	 * The flow starts when a message with what equal to Stage1_Start arrives; every later stage is
	 * posted by the handler itself.
	 */
	public static final int Stage1_Start = 1;
	public static final int Stage2_GenerateOpenSettingsCmd = 2;
	public static final int Stage3_CallOpenSettings = 3;
	public static final int Stage4_CheckOpenSettingsCmdResp = 4;
	public static final int Stage5_ReturnOpenSettingsResponse = 5;

	/**
	 * Status put into the final reply; each path that posts Stage5_ReturnOpenSettingsResponse sets
	 * it first.
	 */
	private short m_statusCode;
	/**
	 * Command bytes sent in stage 3, and the raw bytes that call returns, which stage 4 parses.
	 */
	byte[] m_openSettingsCmdTLV;
	byte[] m_openSettingsRespTLV;
	OpenSettingsResponse2 m_openSettingsResp;



	/**
	 * Uses Handler's no-argument constructor, so it binds to the looper of the creating thread,
	 * which must have one. The context is not set here; setContext supplies it.
	 */
	public ASMOpenSettingsHandler(ASMProcessorActivity activity, String strRequest, AsmDbHelper asmDbHelper) {
		final String ASMOpenSettingsHandler_Method = "ASMOpenSettingsHandler";
		OnePassLogger.d(ASMOpenSettingsHandler_Class, ASMOpenSettingsHandler_Method, AuthDeregister.decodeString(""));

		m_activity = activity;
		m_strRequest = strRequest;
		m_asmDbHelper = asmDbHelper;

		OnePassLogger.d(ASMOpenSettingsHandler_Class, ASMOpenSettingsHandler_Method, SignResponse.xorDecode(""));
	}


	/**
	 * Supplies the context that stage 3 passes to AuthOpenSettings; call it before that stage
	 * runs, or the call receives null.
	 */
	public void setContext(Context context) {
		m_context = context;
	}


	@Override
	public void handleMessage(Message msg) {
		OnePassLogger.d(ASMOpenSettingsHandler_Class, AuthDeregister.decodeString(""), SignResponse.xorDecode(""));

		OnePassLogger.i(ASMOpenSettingsHandler_Class, AuthDeregister.decodeString(""), SignResponse.xorDecode("") + msg.what);

		switch (msg.what) {

			// A request that cannot be parsed yields null and goes straight to the reply stage.
			case Stage1_Start : {
				m_currentStage = Stage1_Start;
				m_request = createOpenSettingsRequest();
				if (m_request == null) {
					m_statusCode = 0;
					sendEmptyMessage(Stage5_ReturnOpenSettingsResponse);
					return;
				}
				sendEmptyMessage(Stage2_GenerateOpenSettingsCmd);

				break;
			}

			// Reads m_request from stage 1, so this stage must not be posted first.
			case Stage2_GenerateOpenSettingsCmd : {
				m_currentStage = Stage2_GenerateOpenSettingsCmd;
				m_openSettingsCmdTLV = createOpenSettingsCmdTLV();
				if (m_openSettingsCmdTLV == null) {
					m_statusCode = 0;
					sendEmptyMessage(Stage5_ReturnOpenSettingsResponse);
					return;
				}
				this.sendEmptyMessage(Stage3_CallOpenSettings);

				break;
			}

			case Stage3_CallOpenSettings : {
				m_currentStage = Stage3_CallOpenSettings;
				// Runs synchronously on the handler's thread; the result is stored without a null
				// check and left for stage 4 to parse.
				m_openSettingsRespTLV = new AuthOpenSettings().fetchAuthSettings(m_context, m_openSettingsCmdTLV);
				this.sendEmptyMessage(Stage4_CheckOpenSettingsCmdResp);
				break;
			}

			case Stage4_CheckOpenSettingsCmdResp : {
				m_currentStage = Stage4_CheckOpenSettingsCmdResp;
				// A CodedException from parsing is logged and still ends in the reply stage, so
				// the client always gets an answer.
				try {
					m_openSettingsResp = OpenSettingsResponse2.parse(m_openSettingsRespTLV);
				} catch (CodedException e) {
					OnePassLogger.e(ASMOpenSettingsHandler_Class, AuthDeregister.decodeString(""),
							SignResponse.xorDecode("") + e.getMessage());
					m_statusCode = 0;
					sendEmptyMessage(Stage5_ReturnOpenSettingsResponse);
					return;
				}
				m_statusCode = 0;
				sendEmptyMessage(Stage5_ReturnOpenSettingsResponse);
				break;
			}

			case Stage5_ReturnOpenSettingsResponse : {
				m_currentStage = Stage5_ReturnOpenSettingsResponse;
				// The JSON reply carries only the status code and goes to the activity in a Bundle
				// under the key message, with RESULT_OK.
				OpenSettingsResponse ret = new OpenSettingsResponse();
				ret.setStatusCode(m_statusCode);

				String jsonResp = ret.toJson18();
				OnePassLogger.i(ASMOpenSettingsHandler_Class, AuthDeregister.decodeString(""),
						SignResponse.xorDecode("") + jsonResp);

				Intent resultIntent = new Intent();
				resultIntent.putExtra("message", jsonResp);

				Bundle resBundle = new Bundle();
				resBundle.putString("message", jsonResp);

				m_activity.responseToFidoClient(resBundle, Activity.RESULT_OK);
				break;
			}
		}
		OnePassLogger.d(ASMOpenSettingsHandler_Class, AuthDeregister.decodeString(""), SignResponse.xorDecode(""));
	}


	/**
	 * Returns null instead of throwing, so handleMessage can branch on the result; any Exception
	 * from parsing, not only syntax errors, lands here.
	 */
	private OpenSettingsRequest createOpenSettingsRequest() {
		OnePassLogger.d(ASMOpenSettingsHandler_Class, AuthDeregister.decodeString(""), SignResponse.xorDecode(""));

		OpenSettingsRequest request = null;
		try {
			request = OpenSettingsRequest.parseRequest(m_strRequest);
		} catch (Exception e) {
			OnePassLogger.e(ASMOpenSettingsHandler_Class, AuthDeregister.decodeString(""), 
					SignResponse.xorDecode("") + e.getMessage());
			OnePassLogger.d(ASMOpenSettingsHandler_Class, AuthDeregister.decodeString(""), SignResponse.xorDecode(""));
			return null;
		}

		OnePassLogger.d(ASMOpenSettingsHandler_Class, AuthDeregister.decodeString(""), SignResponse.xorDecode(""));
		return request;
	}


	private byte[] createOpenSettingsCmdTLV() {
		OnePassLogger.d(ASMOpenSettingsHandler_Class, AuthDeregister.decodeString(""), SignResponse.xorDecode(""));

		// The authenticator index is narrowed to a byte and stored as the command's status, so
		// values outside -128 to 127 wrap; for example, 300 becomes 44.
		OpenSettingsCommand cmd = new OpenSettingsCommand();
		int aidx = m_request.getAuthenticatorIndex();
		cmd.setStatus(Byte.valueOf((byte) aidx));

		byte[] bytes;
		try {
			// An encoding failure returns null, which stage 2 turns into an early reply.
			bytes = cmd.toBytes();
		} catch (CodedException e) {
			OnePassLogger.e(ASMOpenSettingsHandler_Class, AuthDeregister.decodeString(""), SignResponse.xorDecode("") + e.getMessage());
			OnePassLogger.d(ASMOpenSettingsHandler_Class, AuthDeregister.decodeString(""), SignResponse.xorDecode(""));
			return null;
		}

		OnePassLogger.d(ASMOpenSettingsHandler_Class, AuthDeregister.decodeString(""), SignResponse.xorDecode(""));
		return bytes;
	}

}
