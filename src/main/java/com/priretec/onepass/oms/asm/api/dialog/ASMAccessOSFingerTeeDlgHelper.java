/*
 * Runs operating-system fingerprint verification for registration and authentication and reports
 * the outcome to a Handler. isEnrollment and isEvaluate read an on-screen string list from the
 * request bundle into mOnScreenList and answer whether FingerprintManager has any enrolled
 * fingerprint; both use m_context, so setContext must run first. Each input-dialog method takes
 * one of two paths chosen by its response bundle. With no resultCode it launches a fingerprint
 * activity carrying the key id, the AAID and the activity's result receiver; with a resultCode it
 * translates that code into a flag Bundle on a Message (what 8, or 4 for authentication errors)
 * and sends it to m_handler. mOnScreenList is passed on only when the non-biometric activity is
 * launched.
 */
package com.priretec.onepass.oms.asm.api.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.tlv.SignResponse;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.BiometricPromptMainActivityKeyChainSign;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.FingerMainActivityKeyChainSign;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.priretec.onepass.oms.asm.command.RegisterOut;
import com.priretec.onepass.oms.asm.storage.AsmDbHelper;
import com.priretec.onepass.oms.authdb.AuthDBHelper;
import com.priretec.onepass.oms.auth.AuthVerifier;

@SuppressLint("NewApi")
public class ASMAccessOSFingerTeeDlgHelper extends ASMAccessDlgHelper {

	private static final String CLASS_NAME = "ASMAccessOSFingerTeeDlgHelper";
	/**
	 * Of these request codes, only RequestUserFingerForAuth (2) is put into an intent here, and
	 * both dialog methods use it.
	 */
	public static final int RequestUserFingerForInit = 1;
	public static final int RequestUserFingerForAuth = 2;

	/**
	 * Filled by isEnrollment or isEvaluate from the request bundle and forwarded to the
	 * fingerprint activity. Since it starts unset, it stays null if neither method ran before a
	 * dialog opens.
	 */
	private String[] mOnScreenList;
	private OMSFingerPrintDesign mFingerPrintDesign = null;
	public static final int RequestIsEnroll = 3;

	FingerprintManager mFingerprintManager;

	public ASMAccessOSFingerTeeDlgHelper(ASMProcessorActivity processorActivity, AsmDbHelper dbHelper,
										 AuthDBHelper authDBHelper, Handler handler) {
		super(processorActivity, dbHelper, authDBHelper, handler);
		// On SDK 28 and later, this design singleton decides between the biometric prompt activity
		// and the fingerprint activity.
		mFingerPrintDesign = OMSFingerPrintDesign.getInstance();
	}

	@Override
	public boolean isEnrollment(Bundle regiInfo) {
		OnePassLogger.d(CLASS_NAME, SignResponse.xorDecode(""),
				RegisterOut.decryptString(""));
		OnePassLogger.i(CLASS_NAME, SignResponse.xorDecode(""),
				RegisterOut.decryptString("") + regiInfo);
		mOnScreenList = regiInfo.getStringArray(SignResponse.xorDecode(""));

		// The manager is fetched again on every call. m_context must already be set through
		// setContext, or this line throws NullPointerException.
		mFingerprintManager = (FingerprintManager) m_context
				.getSystemService(FingerprintManager.class);

		// Returns false when the system has no enrolled fingerprint and true otherwise; this check
		// alone decides the answer, not the bundle.
		if (!mFingerprintManager.hasEnrolledFingerprints()) {
			OnePassLogger.i(CLASS_NAME,
					RegisterOut.decryptString(""),
					SignResponse.xorDecode(""));
			OnePassLogger.d(CLASS_NAME,
					RegisterOut.decryptString(""),
					SignResponse.xorDecode(""));
			return false;
		}
		OnePassLogger.d(CLASS_NAME,
				RegisterOut.decryptString(""),
				SignResponse.xorDecode(""));
		return true;
	}

	/**
	 * Works the same way as isEnrollment: it reads the list, and the answer depends only on
	 * whether a fingerprint is enrolled.
	 */
	@Override
	public boolean isEvaluate(Bundle regiInfo) {
		OnePassLogger.d(CLASS_NAME,
				RegisterOut.decryptString(""),
				SignResponse.xorDecode(""));
		OnePassLogger.i(CLASS_NAME,
				RegisterOut.decryptString(""),
				SignResponse.xorDecode("") + regiInfo);
		mOnScreenList = regiInfo
				.getStringArray(RegisterOut.decryptString(""));

		mFingerprintManager = (FingerprintManager) m_context
				.getSystemService(FingerprintManager.class);

		if (!mFingerprintManager.hasEnrolledFingerprints()) {
			OnePassLogger.i(CLASS_NAME,
					SignResponse.xorDecode(""),
					RegisterOut.decryptString(""));
			OnePassLogger.d(CLASS_NAME,
					SignResponse.xorDecode(""),
					RegisterOut.decryptString(""));
			return false;
		}
		OnePassLogger.d(CLASS_NAME,
				SignResponse.xorDecode(""),
				RegisterOut.decryptString(""));
		return true;
	}

	@Override
	public void openAuthenticateInputDialog(byte[] aaid,
			Bundle response, Bundle mReceiver) {
		OnePassLogger.d(CLASS_NAME,
				SignResponse.xorDecode(""),
				RegisterOut.decryptString(""));
		OnePassLogger.i(CLASS_NAME,
				SignResponse.xorDecode(""),
				RegisterOut.decryptString("") + response);
		OnePassLogger.i(CLASS_NAME,
				SignResponse.xorDecode(""),
				RegisterOut.decryptString("") + mReceiver);

		// A missing resultCode reads as -2 and selects the launch path, while any other value
		// selects the reporting path. A bundle that explicitly stores -2 is treated the same as a
		// missing one.
		int subStatusCode = response.getInt("resultCode", -2);
		String subStatusMessage = response.getString("resultMsg");

		if (subStatusCode == -2) {
			Intent nextProgress = null;
			// On SDK 28 and later the design setting can pick
			// BiometricPromptMainActivityKeyChainSign. Below 28, or when that setting is off,
			// FingerMainActivityKeyChainSign is launched with mOnScreenList.
			if (Build.VERSION.SDK_INT >= 28) {
				if (mFingerPrintDesign.isUseBiometric()) {
					nextProgress = new Intent(m_context, BiometricPromptMainActivityKeyChainSign.class);
				} else
				{
					nextProgress = new Intent(m_context,
							FingerMainActivityKeyChainSign.class);
					nextProgress.putExtra(SignResponse.xorDecode(""),
							mOnScreenList);

				}
			}
			else {
				// 기본 로직
				nextProgress = new Intent(m_context, FingerMainActivityKeyChainSign.class);
				nextProgress.putExtra(RegisterOut.decryptString(""),
						mOnScreenList);
			}

			nextProgress.putExtra("req", RequestUserFingerForAuth);
            nextProgress.putExtra("title", SignResponse.xorDecode(""));
			nextProgress.putExtra("keyId", response.getByteArray("keyId"));
			nextProgress.putExtra("aaid", new String(aaid));
			// Passes the processor activity's result receiver under the receiver key. The raw aaid
			// bytes are turned into a String with the platform default charset.
			nextProgress.putExtra("receiver", m_activity.getResultReceiver());
			m_context.startActivity(nextProgress);
		} else {
			// Reads the same value as subStatusCode, which is already known not to be -2.
			int resultStatus = response.getInt("resultCode");
			OnePassLogger.i(CLASS_NAME,
					RegisterOut.decryptString(""),
					SignResponse.xorDecode("") + resultStatus);
			switch (resultStatus) {
			case -1: // ----------- User Failed
			{
				// Every branch here casts m_handler to ASMAuthenticateHandler, so any other
				// Handler makes the cast throw ClassCastException. All branches except the default
				// post what 8 and set final_result to true.
				Message resultMsg = m_handler.obtainMessage();
				resultMsg.what = 8;

				Bundle resultBundle = new Bundle();
				resultBundle.putBoolean("verifyfail", true);
				resultBundle.putBoolean("final_result", true);
				resultMsg.setData(resultBundle);

				((ASMAuthenticateHandler) m_handler).sendMessage(resultMsg);
			}
				break;
			case 0: // ----------- User Success
			{
                AuthVerifier authVerifier = new AuthVerifier();
				// A success clears the wrong-passcode counter kept by the base class.
				m_wrongPasscodeCnt = 0;

				Message resultMsg = m_handler.obtainMessage();
				resultMsg.what = 8;

				Bundle resultBundle = new Bundle();
				resultBundle.putBoolean("usercancel",
						false);
				resultBundle.putBoolean(
						"internalerror", false);
				resultBundle.putBoolean("final_result", true);

				resultMsg.setData(resultBundle);

				((ASMAuthenticateHandler) m_handler)
						.sendMessage(resultMsg);
			}
				break;
			case 1: // + userCanceled
			{
				Message resultMsg = m_handler.obtainMessage();
				resultMsg.what = 8;

				Bundle resultBundle = new Bundle();
				resultBundle.putBoolean("usercancel", true);
				resultBundle.putBoolean("final_result", true);
				resultMsg.setData(resultBundle);
				((ASMAuthenticateHandler) m_handler).sendMessage(resultMsg);
			}
				break;
			// Code 4 has its own wrapfail flag and forwards the resultMsg text; the registration
			// flow has no such case.
			case 4:
			{
				Message resultMsg = m_handler.obtainMessage();
				resultMsg.what = 8;

				Bundle resultBundle = new Bundle();
				resultBundle.putBoolean("wrapfail", true);
				resultBundle.putBoolean("final_result", true);
				resultBundle.putString("internalerrormessage",
						subStatusMessage);
				resultMsg.setData(resultBundle);
				((ASMAuthenticateHandler) m_handler).sendMessage(resultMsg);
			}
				break;

			default:
				// Error
				Bundle resultBundle = new Bundle();
				resultBundle.putBoolean("internalerror", true);
				// Codes other than -1, 0, 1 and 4 are negated into internalerrorcode, so -7
				// becomes 7 and 5 becomes -5. Only this branch posts what 4, and it leaves out
				// final_result.
				resultBundle.putInt("internalerrorcode", resultStatus * -1);
				resultBundle.putString("internalerrormessage",
						subStatusMessage);
				Message resultMsg = m_handler.obtainMessage();
				resultMsg.what = 4;
				resultMsg.setData(resultBundle);

				((ASMAuthenticateHandler) m_handler).sendMessage(resultMsg);
				break;

			}
		}

		OnePassLogger.d(CLASS_NAME,
				RegisterOut.decryptString(""),
				SignResponse.xorDecode(""));
	}

	@Override
	public void openRegisterInputDialog(byte[] aaid, Bundle response,
			Bundle mReceiver) {
		OnePassLogger.d(CLASS_NAME,
				SignResponse.xorDecode(""),
				RegisterOut.decryptString(""));
		OnePassLogger.i(CLASS_NAME,
				SignResponse.xorDecode(""),
				RegisterOut.decryptString("") + response);
		OnePassLogger.i(CLASS_NAME,
				SignResponse.xorDecode(""),
				RegisterOut.decryptString("") + mReceiver);

		response.size();

		// Uses the same two-path split as authentication: -2 for a missing resultCode launches the
		// activity, and any other value is reported to the handler.
		int subStatusCode = response.getInt("resultCode", -2);
		String subStatusMessage = response.getString("resultMsg");

		if (subStatusCode == -2) {
			OnePassLogger.i(
					CLASS_NAME,
					SignResponse.xorDecode(""),
					RegisterOut.decryptString(""));
			Intent nextProgress = null;

			if (Build.VERSION.SDK_INT >= 28) {
				if (mFingerPrintDesign.isUseBiometric()) {
					nextProgress = new Intent(m_context, BiometricPromptMainActivityKeyChainSign.class);
				} else
				{
					nextProgress = new Intent(m_context,
							FingerMainActivityKeyChainSign.class);
					nextProgress.putExtra(SignResponse.xorDecode(""),
							mOnScreenList);

				}
			}
			else {
				nextProgress = new Intent(m_context, FingerMainActivityKeyChainSign.class);
				nextProgress.putExtra(RegisterOut.decryptString(""),
						mOnScreenList);
			}

			// As in authentication, req carries RequestUserFingerForAuth; title is the literal reg
			// rather than a decoded string.
			nextProgress.putExtra("req", RequestUserFingerForAuth);
			nextProgress.putExtra("title", "reg");
			nextProgress.putExtra("keyId", response.getByteArray("keyId"));
			nextProgress.putExtra("aaid", new String(aaid));
			nextProgress.putExtra("receiver", m_activity.getResultReceiver());

			m_context.startActivity(nextProgress);
		} else {
			int resultStatus = response.getInt("resultCode");
			OnePassLogger.i(CLASS_NAME,
					SignResponse.xorDecode(""),
					RegisterOut.decryptString("") + resultStatus);
			// Every register outcome posts what 8 to an ASMRegisterHandler, and none sets
			// final_result. Code 4 has no case here, so it falls into default and becomes
			// internalerrorcode -4.
			switch (resultStatus) {
			case -1: {
				// ----------- User Failed
				Message resultMsg = m_handler.obtainMessage();
				resultMsg.what = 8;
				Bundle resultBundle = new Bundle();
				resultBundle.putBoolean("verifyfail", true);
				resultMsg.setData(resultBundle);
				((ASMRegisterHandler) m_handler).sendMessage(resultMsg);
			}
				break;
			case 0: {
				// ----------- User Success
                AuthVerifier authVerifier = new AuthVerifier();
				// Builds the UV token through AuthVerifier.generateChallenge with the context, a
				// null second argument and the aaid bytes, then sends it under uvtoken to the
				// register handler.
				byte[] uvToken = authVerifier.generateChallenge(m_context,
						null, aaid);
				m_wrongPasscodeCnt = 0;

				Message resultMsg = m_handler.obtainMessage();
				resultMsg.what = 8;
				Bundle resultBundle = new Bundle();
				resultBundle.putBoolean("usercancel",
						false);
				resultBundle.putBoolean("verifyfail", false);
				resultBundle.putBoolean("internalerror", false);
				resultBundle.putByteArray("uvtoken", uvToken);
				resultMsg.setData(resultBundle);
				((ASMRegisterHandler) m_handler).sendMessage(resultMsg);
			}
				break;
			case 1: {
				Message resultMsg = m_handler.obtainMessage();
				resultMsg.what = 8;
				Bundle resultBundle = new Bundle();
				resultBundle.putBoolean("usercancel", true);
				resultMsg.setData(resultBundle);
				((ASMRegisterHandler) m_handler).sendMessage(resultMsg);
			}
				break;
			default:
				// Error
				Bundle resultBundle = new Bundle();
				resultBundle.putBoolean("internalerror", true);
				resultBundle.putInt("internalerrorcode", resultStatus * -1);
				resultBundle.putString("internalerrormessage",
						subStatusMessage);
				Message resultMsg = m_handler.obtainMessage();
				resultMsg.what = 8;
				resultMsg.setData(resultBundle);
				((ASMRegisterHandler) m_handler).sendMessage(resultMsg);
				break;

			}
		}

		OnePassLogger.d(CLASS_NAME,
				SignResponse.xorDecode(""),
				RegisterOut.decryptString(""));
	}

	/**
	 * Shows nothing and posts no message.
	 */
	@Override
	public void openSetupDialog(byte[] aaid, Bundle response, Bundle mReceiver) {
	}

	/**
	 * Returns true without reading the aaid, the flag or the bundle, and without changing any
	 * stored enrollment.
	 */
	@Override
	public boolean resetEnrollment(String aaid, boolean authOrSetup,
			Bundle response) {
		return true;
	}
}
