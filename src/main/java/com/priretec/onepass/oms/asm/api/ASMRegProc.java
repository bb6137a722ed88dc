/*
 * Holds the state of one registration request on an Android Handler: the constructor stores the
 * calling activity, the raw request string and the two database helpers, and createRegisterRequest
 * turns that string into a RegisterRequest. Numbered stage constants sit beside fields for the
 * selected authenticator, the response code and message, the current stage and the parsed request,
 * but nothing in this class reads or writes those fields.
 */
package com.priretec.onepass.oms.asm.api;

import android.os.Handler;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.asm.command.GetRegistrationsOut;
import com.priretec.onepass.oms.asm.command.RegisterRequest;
import com.priretec.onepass.oms.asm.storage.AuthenticatorRecord;
import com.priretec.onepass.oms.asm.storage.AsmDbHelper;
import com.priretec.onepass.oms.asm.storage.TokenInfoReader;
import com.priretec.onepass.oms.authdb.AuthDBHelper;

public class ASMRegProc extends Handler {
	private static final String CLASS_NAME = "ASMRegProc";

	/**
	 * Stage numbers run from 0 to 12 with no gaps, and each constant equals the number in its
	 * name.
	 */
	public static final int Stage00_Ready = 0;
	public static final int Stage01_Start = 1;
	public static final int Stage02_Enrollment = 2;
	public static final int Stage03_EnrollmentUVTokenWrapKey = 3;
	public static final int Stage04_Verification = 4;
	public static final int Stage05_VerificationUVTokenWrapKey = 5;
	public static final int Stage06_GenerateRegisterCmd = 6;
	public static final int Stage07_CallAuthRegister = 7;
	public static final int Stage08_CheckRegisterCmdResp = 8;
	public static final int Stage09_GenerateRegisterOut = 9;
	public static final int Stage10_ReturnRegisterResponse = 10;
	public static final int Stage11_ResetEnrollment = 11;
	public static final int Stage12_IssuePrivateCert = 12;

	protected AuthenticatorRecord mSelectedAuthenticator;
	protected int mASMResponseCode;
	protected String mASMResponseMessage;

	protected AuthDBHelper mAuthDbHelper;

	protected int mCurrentStage;
	protected RegisterRequest mASMRequest;

	/**
	 * Leaves every field null or zero, so createRegisterRequest would then pass a null string to
	 * parseRequest.
	 */
	public ASMRegProc() {
	}

	protected ASMProcessorActivity mActivity;
	protected String mASMRequestString;
	protected AsmDbHelper mASMDbHelper;

	public ASMRegProc(ASMProcessorActivity processorActivity, String asmRequest, AsmDbHelper dbHelper,
			AuthDBHelper authDBHelper) {
		OnePassLogger.d(CLASS_NAME, CLASS_NAME,
				TokenInfoReader.xorDecode(""));
		mActivity = processorActivity;
		mASMRequestString = asmRequest;
		mASMDbHelper = dbHelper;
		mAuthDbHelper = authDBHelper;
		OnePassLogger.d(CLASS_NAME, CLASS_NAME,
				GetRegistrationsOut.decodeString(""));
	}

	/**
	 * Parses the string stored by the constructor through RegisterRequest.parseRequest. Any
	 * exception is logged with its message and turned into a null return, so callers must check
	 * for null instead of catching.
	 */
	public RegisterRequest createRegisterRequest() {
		OnePassLogger.d(CLASS_NAME,
				TokenInfoReader.xorDecode(""),
				GetRegistrationsOut.decodeString(""));
		RegisterRequest requestObj;
		try {
			requestObj = RegisterRequest.parseRequest(mASMRequestString);
		} catch (Exception e) {

			OnePassLogger.e(
					CLASS_NAME,
					TokenInfoReader.xorDecode(""),
					GetRegistrationsOut.decodeString("") + e.getMessage());
			OnePassLogger.d(CLASS_NAME,
					TokenInfoReader.xorDecode(""),
					GetRegistrationsOut.decodeString(""));
			return null;
		}
		OnePassLogger.d(CLASS_NAME,
				TokenInfoReader.xorDecode(""),
				GetRegistrationsOut.decodeString(""));
		return requestObj;
	}
}
