/*
 * Runs one authentication request as a staged state machine driven by messages. Each StageNN
 * constant is a Message.what value: handleMessage switches on it, and each stage moves on by
 * posting the next stage through sendEmptyMessage. The raw request string is parsed first and the
 * authenticator record is looked up. The user is verified through either a dialog helper or an SDK
 * helper. A sign command TLV is then built from the hashed final challenge, the key handles and an
 * access token, and signed by AsmResponseBuilder. The parsed result is wrapped into an
 * AuthenticateOut, and Stage13 returns it to the activity. Stages share state through fields such
 * as m_statusCode, m_signCmd and m_keyHandles. setContext and setAdditionalInfo must be called
 * before startStage, because Stage01 reads both without a null check on the job-type path.
 */
package com.priretec.onepass.oms.asm.api.proc_dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.biocertmanager.OPPrivateCertManager;
import com.priretec.onepass.biocertmanager.callback.OPBioCertResultCallback;
import com.priretec.onepass.biocertmanager.util.OPCertManagerUtil;
import com.priretec.onepass.common.context.data.AdditionalCertInfoContext;
import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.context.data.AdditionalIssueInfoContext;
import com.priretec.onepass.common.context.data.ResponseDataFromASMContext;
import com.priretec.onepass.common.context.data.ResponseMultiSignDataContext;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.tlv.SignResponse;
import com.priretec.onepass.fido.crypto.CryptoUtils;
import com.priretec.onepass.fido.encoding.Base64Codec;
import com.priretec.onepass.oms.asm.ASMConst;
import com.priretec.onepass.oms.asm.api.ASMAuthProc;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessOSFingerDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessOSFingerTeeDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessPinDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessSPassDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessSilentDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SPassActivity;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChain;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChainRSA;
import com.priretec.onepass.oms.asm.command.AuthenticateIn;
import com.priretec.onepass.oms.asm.command.AuthenticateOut;
import com.priretec.onepass.oms.asm.command.AuthenticateRequest;
import com.priretec.onepass.oms.asm.command.AuthenticateResponse;
import com.priretec.onepass.oms.asm.command.Transaction;
import com.priretec.onepass.oms.asm.context.CustomChallengeContext;
import com.priretec.onepass.oms.asm.context.CustomCmdsContext;
import com.priretec.onepass.oms.asm.context.ExtensionContext;
import com.priretec.onepass.oms.asm.utility.ASMUtility;
import com.priretec.onepass.oms.asm.storage.AuthenticatorRecord;
import com.priretec.onepass.oms.asm.storage.AsmDbHelper;
import com.priretec.onepass.oms.deregister.DeregisterResponse2;
import com.priretec.onepass.oms.deregister.SignCmdResp;
import com.priretec.onepass.oms.deregister.SignCmd;
import com.priretec.onepass.oms.authdb.RegistrationDataHolder;
import com.priretec.onepass.oms.authdb.AuthDBHelper;
import com.priretec.onepass.oms.auth.AuthVerifier;
import com.priretec.onepass.oms.auth.AsmResponseBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each failure stage sets m_statusCode, and m_statusMessage where it has one, then posts
 * Stage13_ReturnAuthenticateResponse. That means the caller gets exactly one reply per request
 * unless closing the databases fails in Stage13.
 */
public class ASMAuthenticateHandler extends ASMAuthProc {
	private final static String CLASS_NAME = "ASMAuthenticateHandler";

	/**
	 * Stage codes start at 1 because handleMessage treats a what of 0 as "re-run the stage
	 * recorded in m_currentStage".
	 */
	public final static int Stage01_Start = 1;
	public final static int Stage02_VerifyUVToken = 2;
	public final static int Stage03_VerifyUser = 3;
	public final static int Stage04_CheckUserVerification = 4;
	public final static int Stage05_CheckTransactionContent = 5;
	public final static int Stage06_CheckUserConfirmTC = 6;
	public final static int Stage07_GenerateSignCmd = 7;
	public final static int Stage08_CallAuthSign = 8;
	public final static int Stage09_CheckSignCmdResp = 9;
	public final static int Stage10_SelectOneKeyHandle = 10;
	public final static int Stage11_CheckKeyHandleSelection = 11;
	public final static int Stage12_GenerateAuthenticateOut = 12;
	public final static int Stage13_ReturnAuthenticateResponse = 13;
	public final static int Stage14_ResetEnrollment = 14;
	public final static int Stage15_UpdatePrivateCert = 15;

	/**
	 * Only one of these two helpers is used per request: m_isDlgHelper decides which one Stage01
	 * creates and which one later stages call.
	 */
	ASMAccessDlgHelper m_dlgHelper;
	ASMAccessDlgSDKHelper m_dlgSDKHelper;

	private Context m_context;
	private ASMProcessorActivity m_activity;

	private String m_strRequest;
	AuthenticateRequest m_request;
	AsmDbHelper m_asmDbHelper;
	AuthDBHelper m_authDbHelper;
	SignCmd m_signCmd;
	SignCmdResp m_signResp;
	private AuthenticateOut m_authenticateOut;
	AuthenticatorRecord m_authenticator;

	AuthenticateIn m_authenticateIn;
	Transaction m_transaction;

	private int m_statusCode;
	private String m_statusMessage;

	/**
	 * Set at the top of most cases so that a message arriving with what 0 resumes the stage that
	 * is waiting on a dialog or callback. Stage14 does not set it.
	 */
	int m_currentStage;

	/**
	 * Loaded from the database in Stage01, replaced with the token from the verification bundle in
	 * Stage04, and placed into the sign command as its extra field.
	 */
	byte [] m_uvToken;
	byte [] m_signCmdTLV;
	byte [] m_signRespTLV;
	/**
	 * Filled in Stage07 from getKeyHandles and narrowed to a single entry in Stage11 when the user
	 * picks an account; release wipes each entry.
	 */
	byte[][] m_keyHandles;
	/**
	 * Both challenge fields are set only on the custom-challenge path of Stage07 and are returned
	 * unchanged in the response data; otherwise they stay null.
	 */
	String m_newCustomChallenge;
	String m_finalChallenge;
	/**
	 * Stays 0 unless createDlgHelper picks the Tee dialog helper and sets it to 1. Stage01,
	 * Stage08 and Stage09 compare it with ASMConst.TEE_HANDLER to choose the TEE flow.
	 */
	int handlerType = 0;
	boolean m_isDlgHelper;
	/**
	 * The aaid of the authenticator chosen in Stage01. Later branches compare it to select the key
	 * chain and how signed data is returned.
	 */
	String mSelectedAaid;
	private Bundle mAddInfo;
	/**
	 * Taken from whichever incoming message bundle last carried it. It is put into the response
	 * data only when the ASMUtility load check in getRespAdditionanData passes.
	 */
	private String AUTH_TOKEN;

	/**
	 * A one-slot out parameter for processRequestWithTee. The TEE branch clears slot 0 before a
	 * call and reads whatever the builder left there.
	 */
	byte[][] m_keyId = new byte[1][0];
	/**
	 * Set from the Stage04 bundle and passed to the builder in Stage08. The finally block there
	 * zero-fills it after every signing attempt, whether it succeeds or throws.
	 */
	byte[] m_tmpWrapKey;
	byte[] m_tmpWrapKey2;
	private ResponseMultiSignDataContext[] mResponseMultiSignedData; // get response MultiSignData
	/**
	 * Set by checkPrivateCertStatus. When true, Stage12 routes to Stage15 so the private
	 * certificate update runs before the reply.
	 */
	private boolean mCanUpdatePrivateCert = false;
	/**
	 * Private-certificate material. The public key and both signatures come from the builder in
	 * Stage08, and the certificate comes from the update callback. initData and release reset all
	 * four through OPByteUtils.initByteArray.
	 */
	private byte[] mPrivCertificate = null;
	private byte[] mPrivPublicKey = null;
	private byte[] mPrivPopSign = null;
	private byte[] mPrivProtectionSign = null;
	AdditionalInfoContext m_additionalInfoContext;


	/**
	 * Stores the activity, the raw request and both database helpers. The context is not set here,
	 * so setContext must follow before startStage.
	 */
	public ASMAuthenticateHandler(ASMProcessorActivity activity, String strRequest, AsmDbHelper asmHelper, AuthDBHelper authHelper) {
		OnePassLogger.d(CLASS_NAME , "ASMAuthenticateHandler", SignResponse.xorDecode(""));

		m_activity = activity;
		m_strRequest = strRequest;
		m_asmDbHelper = asmHelper;
		m_authDbHelper = authHelper;

		initData();

		OnePassLogger.d(CLASS_NAME , "ASMAuthenticateHandler", DeregisterResponse2.decodeText(""));
	}

	private byte[][] base64urlDecoder(String[] base64url) {
		// Decodes each Base64 entry in order, so two strings give a two-row array. An empty input
		// array returns null rather than an empty array, which Stage07 then reports as no key
		// found (200239).
		OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));

		byte[][] list = null;
		int cnt = base64url.length;
		if (cnt == 0) {
			OnePassLogger.w(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
		} else {
			list = new byte[cnt][];
			for (int u = 0 ; u < cnt; u++) {
				byte [] key = Base64Codec.decode(base64url[u]);
				list[u] = key;
			}
		}

		OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
		return list;
	}

	/**
	 * Always takes index 0, so the caller must pass an array with at least one transaction.
	 */
	private Transaction selectTransaction(Transaction[] a_list) {
		// uses the first transaction
		return a_list[0];
	}

	private int getASMErrorCode(Short statusCode) {
		// Maps a sign response status to the ASM code sent back. Status 5 becomes 3, the same code
		// used for a user cancel. Status 2 and 200240 pass through unchanged. Any other value is
		// negated and cast to short, so a status of 7 returns -7.
		OnePassLogger.d(CLASS_NAME , DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
		OnePassLogger.i(CLASS_NAME , DeregisterResponse2.decodeText(""), SignResponse.xorDecode("") + statusCode);

		int result;
		if(statusCode == 5) {
			OnePassLogger.d(CLASS_NAME , DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
			return 3;
		}
		else if(statusCode == 2) {
			result = 2;
		}
		else if(statusCode == 200240) {
			result = 200240;
		}
		else {
			OnePassLogger.d(CLASS_NAME , DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
			return (short) (statusCode * -1);
		}

		OnePassLogger.d(CLASS_NAME , DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
		return result;
	}

	/**
	 * get key handle list
	 * @param authenticatorParams aaid of the authenticator
	 */
	private byte[][] getKeyHandles(String authenticatorParams) {
		// Finds the stored key handles for this aaid, scoped by app ID, caller ID and persona ID,
		// and returns them as raw bytes. It returns null if the caller or persona ID is
		// unavailable or if nothing matches. Only the branch without key IDs also writes
		// m_keyHandles itself; Stage07 assigns the return value in every case.
		OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
		OnePassLogger.i(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText("") + authenticatorParams);


		byte[][] list = null;
		int rCnt = 0;
		String appID = m_authenticateIn.getAppID();
		String [] keyIds = m_authenticateIn.getKeyIDs();

		// The caller and persona IDs are Base64-encoded before lookup so they match the string
		// form the database query takes.
		byte [] bCallerID = ASMUtility.getCallerID(m_context);
		String callerID;
		if (bCallerID == null) {
			OnePassLogger.w(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
		} else {
			callerID = Base64Codec.encode(bCallerID);

			OnePassLogger.i(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText("") + callerID);

			byte [] bPersonaID = ASMUtility.getPersonaId(m_context);
			String personaID;
			if (bPersonaID == null) {
				OnePassLogger.w(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
			} else {
				personaID = Base64Codec.encode(bPersonaID);

				OnePassLogger.i(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText("") + personaID);

				// When the request names key IDs, each one is looked up on its own and missing IDs
				// are skipped. For example, three IDs with one missing give a two-entry result.
				if(keyIds != null) {

					ArrayList<byte[]> listKH = new ArrayList<byte[]>();
					for(int k = 0; k < keyIds.length; k++) {
						String keyHandleStr = m_asmDbHelper.getKeyHandle(authenticatorParams, appID, callerID, personaID, keyIds[k]);
						if (keyHandleStr == null) {
							OnePassLogger.w(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
							OnePassLogger.w(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText("") + authenticatorParams);
							OnePassLogger.w(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText("") + keyIds[k]);
						} else {
							byte [] khBin = Base64Codec.decode(keyHandleStr);
							rCnt++;
							listKH.add(khBin);
						}
					}

					// real key count array
					list = new byte[rCnt][];
					// rCnt goes up only when an entry is added, so it always equals listKH.size()
					// and the array is filled exactly.
					listKH.toArray(list);
					OnePassLogger.i(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText("") + rCnt);

					// A request whose key IDs all miss yields null, not an empty array, so Stage07
					// reports 200239.
					if(rCnt == 0) {
						OnePassLogger.w(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
						list = null;
					}

				} else {
					// With no key IDs, every handle stored for this aaid and scope is used.
					// Stage10 later lets the user pick one if the authenticator returns several
					// accounts.
					String[] keyHandleList = m_asmDbHelper.getKeyHandles(authenticatorParams, appID, callerID, personaID);

					if (keyHandleList != null) {
						//convert base64url to bin format
						list = base64urlDecoder(keyHandleList);
						m_keyHandles = list;
					} else {
						OnePassLogger.w(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
						OnePassLogger.w(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
						OnePassLogger.i(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText("") + appID);

						list = null;
					}
				}
			}
		}

		OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
		return list;
	}

	private byte[] createSignCmdTLV(byte[] finalChallenge, byte[] accessToken) {
		// Builds the sign command and keeps it in m_signCmd so Stage11 can re-encode it after
		// narrowing the key handles. It returns null when TLV encoding fails, and Stage07 turns
		// that into status 1.
		OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));

		m_signCmd = new SignCmd();

		// The authenticator index is a short, but the command stores it as a byte, so an index of
		// 300 would be written as 44.
		short type = m_request.getAuthenticatorIndex();
		m_signCmd.setType((byte)type);

		m_signCmd.setKeyHandle(m_authenticateIn.getAppID().getBytes());

		m_signCmd.setFinalChallenge(finalChallenge);

		// Must run after Stage07 has refreshed m_keyHandles, because the certificate list is read
		// from that field and not from a parameter.
		m_signCmd.setCertificates(m_keyHandles);

		m_signCmd.setSignature(accessToken);

		// m_transaction is set only when Stage05 found transactions. Its Base64 content is decoded
		// and attached as raw bytes.
		if(m_transaction != null) {
			byte[] tranB64 = Base64Codec.decode(m_transaction.getContent());
			m_signCmd.setAppInfo(tranB64);
		}

		m_signCmd.setExtra(m_uvToken);

		byte[] cmdTLV = null;
		try {
			cmdTLV = m_signCmd.toTLV();
		} catch (CodedException e) {
			OnePassLogger.e(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText("") + e.getMessage());
			OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
			return null;
		}

		OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
		return cmdTLV;
	}

	private void initData() {
		// Clears the SDK helper reference and the multi-sign data, and resets the temporary wrap
		// keys and private-certificate buffers through OPByteUtils.initByteArray.
		m_dlgSDKHelper = null;

		OPByteUtils.initByteArray(m_tmpWrapKey);
		OPByteUtils.initByteArray(m_tmpWrapKey2);
		mResponseMultiSignedData = null;

		OPByteUtils.initByteArray(mPrivCertificate);
		OPByteUtils.initByteArray(mPrivPublicKey);
		OPByteUtils.initByteArray(mPrivPopSign);
		OPByteUtils.initByteArray(mPrivProtectionSign);
	}

	/**
	 * Required before startStage: the caller ID, persona ID, AuthVerifier, access token and
	 * certificate manager all read this context.
	 */
	public void setContext(Context ctx) {
		m_context = ctx;
	}

	public void startStage() {
		// Runs Stage01 directly on the caller's thread by calling handleMessage, not by posting.
		// Every later stage goes through sendEmptyMessage or sendMessage.
		OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
		Message msg = new Message();
		msg.what = Stage01_Start;
		handleMessage(msg);
		OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
	}

	public void startStageTest() {
		// Does the same as startStage: runs Stage01 synchronously.
		OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
		Message msg = new Message();
		msg.what = Stage01_Start;
		handleMessage(msg);
		OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
	}

	public int getCurrentStage() {
		return m_currentStage;
	}

	private AuthenticateRequest createAuthenticateRequest() {
		// Any exception from parsing the request string is logged and becomes null, which Stage01
		// reports as status 1.
		OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));

		AuthenticateRequest req = null;

		try {
			req = AuthenticateRequest.parseRequest(m_strRequest);
		} catch (Exception e) {
			OnePassLogger.e(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText("") + e.getMessage());
			OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
			return null;
		}

		OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
		return req;
	}

	/**
	 * get dialog helper
	 * 
	 * @param aaid aaid of the authenticator
	 */
	private ASMAccessDlgHelper createDlgHelper(String aaid) {
		// Picks a dialog helper by testing substrings of the aaid in a fixed order, so the first
		// matching branch wins. It returns null when m_dlgHelper already exists or when no branch
		// matches, and Stage01 treats null as status 1.
		OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
		OnePassLogger.i(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText("") + aaid);

		if (m_dlgHelper == null) {
			OnePassLogger.i(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));

			if (aaid.contains("") || aaid.contains("")) {
				return new ASMAccessOSFingerDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this);
			}
			else if (aaid.contains("")) {
				// This is the only place handlerType becomes non-zero, which switches Stage01,
				// Stage08 and Stage09 to the TEE flow.
				handlerType = 1;
				return new ASMAccessOSFingerTeeDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this);
			}
			else if (aaid.contains("") || aaid.contains("")) {
				return new ASMAccessPinDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this);


			} else if (aaid.contains("")) {
				// The two SPass helpers differ only in the mode argument, 1 or 2. Both also
				// receive the additional info context and the app ID.
				return new ASMAccessSPassDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this, 1, m_additionalInfoContext, m_authenticateIn.getAppID());
			} else if (aaid.contains("")) {
				return new ASMAccessSPassDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this, 2, m_additionalInfoContext, m_authenticateIn.getAppID());

			} else if(aaid.contains("")) {
				return new ASMAccessSilentDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this);
			}
		}

		OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
		return null;
	}

	/**
	 * get SDK dialog helper
	 * 
	 * @param aaid aaid of the authenticator
	 */
	private ASMAccessDlgSDKHelper createDlgSDKHelper(String aaid) {
		// Asks the shared SDK helper factory for an instance only while m_dlgSDKHelper is unset.
		// Otherwise it returns null, which Stage01 reports as status 1.
		OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
		OnePassLogger.i(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText("") + aaid);

		if (m_dlgSDKHelper == null) {
			OnePassLogger.i(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
			OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
			return ASMAccessDlgSDKHelper.getInstance(m_context, m_asmDbHelper, m_authDbHelper, this, aaid, m_activity);

		} else {
			OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
			return null;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		OnePassLogger.d(CLASS_NAME , DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));

		// Any stage's message may carry the auth token. A later message that carries one
		// overwrites the earlier value.
		Bundle data = msg.getData();
		if (data != null && data.getString(DeregisterResponse2.decodeText("")) != null) {
			//set for set_auth_status
			AUTH_TOKEN = data.getString(SignResponse.xorDecode(""));
		}

		// A message with what 0 is re-dispatched to the stage in m_currentStage. This is how a
		// bundle sent back without a stage code reaches the waiting stage; for example, what 0
		// while parked in Stage14 runs Stage14.
		if (msg.what == 0) {
			msg.what = m_currentStage;
		}

		OnePassLogger.i(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode("") + msg.what);

		switch (msg.what) {
		case Stage01_Start:

		{
			// Temporary records from the database helpers are cleared before the request is
			// parsed, so a failed earlier run cannot feed data into this one.
			m_currentStage = Stage01_Start;

			//clear temporary RegistrationDataHolder
			m_authDbHelper.clearTempData();

			//clear temporary RegistrationRecord
			m_asmDbHelper.clearTempRecords();

			m_request = createAuthenticateRequest();

			if (m_request == null) {
				OnePassLogger.e(CLASS_NAME , DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
				m_statusCode = 1;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
				return;
			}

			m_authenticateIn = m_request.getAuthenticateIn();

			short authenticatorIndex = m_request.getAuthenticatorIndex();

			// The request's authenticator index selects the stored authenticator record. An
			// unknown index ends the flow with status 1.
			m_authenticator = m_asmDbHelper.getAuthenticator(authenticatorIndex);
			if (m_authenticator == null) {
				//error
				m_statusCode = 1;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				break;
			}

			// The aaid decides whether the dialog helper or the SDK helper runs verification. The
			// chosen helper is created right away, and creation failure returns status 1.
			m_isDlgHelper = ASMAccessDlgHelper.isPreDlgHelper(m_authenticator.getAaid());
			mSelectedAaid = m_authenticator.getAaid();

			if(m_isDlgHelper) {
				m_dlgHelper = createDlgHelper(m_authenticator.getAaid());
				if (m_dlgHelper == null) {
					OnePassLogger.e(CLASS_NAME , DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
					m_statusCode = 1;
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
					return;
				}

				// Only the dialog helper needs the context set here; the SDK helper received it
				// through getInstance.
				m_dlgHelper.setContext(m_context);
			} else {
				m_dlgSDKHelper = createDlgSDKHelper(m_authenticator.getAaid());
				if (m_dlgSDKHelper == null) {
					OnePassLogger.e(CLASS_NAME , DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
					m_statusCode = 1;
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
					return;
				}
			}

			String [] keyIds = m_authenticateIn.getKeyIDs();

			// mAddInfo is created once and reused, so keys written by an earlier run stay unless
			// they are overwritten here. Only the first key ID is passed on.
			if (mAddInfo == null){
				mAddInfo = new Bundle();
			}
			mAddInfo.putString("aaid", m_authenticator.getAaid());
			if (keyIds != null) {
				mAddInfo.putString("key_id", keyIds[0]);
				OnePassLogger.i(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode("") + keyIds[0]);
			}

			// get wrap key from database.
			RegistrationDataHolder record = m_authDbHelper.getRecord(m_authenticator.getAaid().getBytes());
			mAddInfo.putByteArray("wrap_key", record.getWrapKey());
			// These extra fields are copied only when additional info was set. The job-type read
			// just below has no such guard.
			if(m_additionalInfoContext != null) {
				mAddInfo.putString("transaction_id", m_additionalInfoContext.getTrId());
				mAddInfo.putString("device_id", m_additionalInfoContext.getDeviceId());
				mAddInfo.putString(DeregisterResponse2.decodeText(""), m_additionalInfoContext.getPackageNm());
				mAddInfo.putString("aaid", m_authenticator.getAaid());
				mAddInfo.putString(SignResponse.xorDecode(""), m_additionalInfoContext.getServiceURL());
				mAddInfo.putString("job", m_additionalInfoContext.getJob());
				mAddInfo.putStringArray(DeregisterResponse2.decodeText(""), m_additionalInfoContext.getOnScreen());
			}

			// check private certificate status
			String jobType  = m_additionalInfoContext.getJobType();
			OnePassLogger.i(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText("") + jobType);
			// The private-certificate status check runs only for two job types and only when the
			// record's aaid is a private-certificate authenticator. A failure returns the
			// CodedException's code and message.
			if ( (SignResponse.xorDecode("").equals(jobType) 
					|| DeregisterResponse2.decodeText("").equals(jobType)) 
					&& ASMUtility.isPrivateCertAuthnr(new String(record.getAaid()))){
				try {
					checkPrivateCertStatus(record.getAaid());
				} catch (CodedException e) {
					OnePassLogger.e(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText("") + e.toString());
					m_statusCode = e.getCode();
					m_statusMessage = e.getMessage();
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
					return;
				}
			}

			// Stays false here and is passed as is to resetEnrollment.
			boolean riskLicenseCheckResult = false;
			
			if(m_isDlgHelper) {
				// A failed evaluation and a missing enrollment both end with 200239. In the
				// enrollment case, resetEnrollment runs first.
				if(!m_dlgHelper.isEvaluate(mAddInfo)) {
					m_statusCode = 200239;
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
					return;
				}

				// check enrollment
				if(!m_dlgHelper.isEnrollment(mAddInfo)) {
					m_dlgHelper.resetEnrollment(m_authenticator.getAaid(), riskLicenseCheckResult, mAddInfo);
					m_statusCode = 200239;
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
					return;
				}
			} else {
				// On the SDK path, a missing enrollment starts the reset and parks the flow in
				// Stage14 without posting anything. Stage14 reports 200239 when a message for it,
				// or a what-0 message, arrives.
				if(!m_dlgSDKHelper.isEnrollment(mAddInfo)) {
					m_dlgSDKHelper.resetEnrollment(msg.getData(), mAddInfo);
					m_currentStage = Stage14_ResetEnrollment;
					OnePassLogger.d(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
					return;
				}
			}

			// The stored user verification token is read whichever branch follows; Stage02 checks
			// it and the sign command carries it.
			m_uvToken = m_asmDbHelper.getUVToken(m_authenticator.getAaid());
			
			// The TEE flow skips Stage02 to Stage04 and goes straight to transaction content. Its
			// verification happens in the dialogs opened from Stage08.
			if(handlerType == ASMConst.TEE_HANDLER) {
				sendEmptyMessage(Stage05_CheckTransactionContent);
				OnePassLogger.d(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
				return;
			} else {
				// When verifyAuthenticator returns true, or no stored token exists, the user is
				// prompted in Stage03. Only a stored token goes to Stage02 to be checked without a
				// prompt.
				boolean bSilent = new AuthVerifier().verifyAuthenticator(m_context, m_authenticator.getAaid().getBytes());

				if(bSilent) {
					sendEmptyMessage(Stage03_VerifyUser);
					OnePassLogger.d(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
					return;
				}

				if (m_uvToken == null) {
					OnePassLogger.w(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
					sendEmptyMessage(Stage03_VerifyUser);
					OnePassLogger.d(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
					return;
				}
				
				sendEmptyMessage(Stage02_VerifyUVToken);
			}
			break;
		}

		case Stage02_VerifyUVToken:
			m_currentStage = Stage02_VerifyUVToken;

			// A stored token that still verifies skips the prompt and goes to Stage05. A token
			// that fails sends the user to Stage03.
			boolean result = new AuthVerifier().verifyAuthentication(m_context, m_uvToken, m_authenticator.getAaid().getBytes());

			if(!result) {
				//Authentication fail
				sendEmptyMessage(Stage03_VerifyUser);
			} else {
				sendEmptyMessage(Stage05_CheckTransactionContent);
			}
			break;

		case Stage03_VerifyUser:
			// Only opens the prompt and posts nothing. The SDK helper is told that Stage05
			// follows, and the flow resumes when a helper posts the next stage.
			m_currentStage = Stage03_VerifyUser;
			if(m_isDlgHelper) {
				m_dlgHelper.openAuthenticateInputDialog(m_authenticator.getAaid().getBytes(), msg.getData(), mAddInfo);
				break;
			} else {
				m_dlgSDKHelper.openAuthDlg(msg.getData(), Stage05_CheckTransactionContent, mAddInfo);
				break;
			}

		case Stage04_CheckUserVerification:
			// Reads the verification result bundle. Flags are checked in a fixed order, and the
			// first one set decides the status code, so a bundle with both cancel and verify-fail
			// reports 3.
			m_currentStage = Stage04_CheckUserVerification;
			Bundle bundle = msg.getData();

			// The wrap key is captured before the error checks; it is used and then wiped in
			// Stage08.
			byte [] wrapKey = bundle.getByteArray(SignResponse.xorDecode(""));
			if (wrapKey != null) {
				m_tmpWrapKey = wrapKey;
			}

			boolean bCancel = bundle.getBoolean("usercancel");

			if(bCancel) {
				m_statusCode = 3;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				OnePassLogger.d(CLASS_NAME , DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
				return;
			}

			boolean samsungFailResult = bundle.getBoolean("samsungfail");
			if(samsungFailResult) {
				// The bundle's fail code is offset by 10000 and cast to short. A code of 5 gives
				// 10005, and a code of 30000 gives 40000, which wraps to -25536.
				m_statusCode = (short) (10000 + bundle.getInt("samsungfailcode"));
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				OnePassLogger.d(CLASS_NAME , DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
				return;
			}

			boolean errResult = bundle.getBoolean("verifyfail");
			if(errResult) {
				// Verify-fail sends the lock status through the message data, because Stage13
				// reads lockstatusinfo only from the data of the message that reaches it.
				m_statusCode = 200241;

				Message msg2 = new Message();
				Bundle bundle1 = new Bundle();

				bundle1.putString("lockstatusinfo", bundle.getString("lockstatusinfo"));
				msg2.setData(bundle1);
				msg2.what = Stage13_ReturnAuthenticateResponse;
				sendMessage(msg2);
				OnePassLogger.d(CLASS_NAME , DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
				return;
			}

			boolean licenseResult = bundle.getBoolean("licensefail");
			if(licenseResult) {
				m_statusCode = 200242;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				OnePassLogger.d(CLASS_NAME , DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
				return;
			}

			boolean customKeyResult = bundle.getBoolean("customkeyfail");
			if(customKeyResult) {
				m_statusCode = 200239;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				OnePassLogger.d(CLASS_NAME , DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
				return;
			}

			boolean wrapResult = bundle.getBoolean("wrapfail");
			if(wrapResult) {
				m_statusCode = 200240;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				OnePassLogger.d(CLASS_NAME , DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
				return;
			}

			boolean netResult = bundle.getBoolean("networkerror");
			if(netResult) {
				// Network errors take the code from the bundle, defaulting to -1, cast to short.
				m_statusCode = (short) bundle.getInt(DeregisterResponse2.decodeText(""), -1);
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
				return;
			}

			boolean otherResult = bundle.getBoolean("internalerror");
			if(otherResult) {
				// An internal error with no code, or a code of 0, is reported as 1 so that it
				// cannot look like success.
				m_statusCode = bundle.getInt("internalerrorcode", 0);
				if (m_statusCode == 0) {
					m_statusCode = 1;
				}

				m_statusMessage = bundle.getString("internalerrormessage");
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
				return;
			}

			// The fresh token replaces the stored one. If the database update fails the flow ends
			// with status 1 rather than signing.
			m_uvToken = bundle.getByteArray("uvtoken");
			boolean bReg = m_asmDbHelper.updateUVToken(m_authenticator.getAaid(), m_uvToken);
			if(!bReg) {
				m_statusCode = 1;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
				return;
			}

			sendEmptyMessage(Stage05_CheckTransactionContent);
			break;

		case Stage05_CheckTransactionContent:
			// Without transactions the flow goes straight to building the sign command. Otherwise
			// the first transaction is shown for confirmation and Stage06 reads the answer.
			m_currentStage = Stage05_CheckTransactionContent;

			Transaction[] tran = m_authenticateIn.getTransactions();

			if (tran == null) {
				sendEmptyMessage(Stage07_GenerateSignCmd);
				OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
				return;
			}

			m_transaction = selectTransaction(tran);

			if ("text/plain".equalsIgnoreCase(m_transaction.getContentType())) {
				//text
				String txt = new String(Base64Codec.decode(m_transaction.getContent()));
				m_activity.openTransactionContentConfirmDialog(txt);

			} else if ("image/png".equalsIgnoreCase(m_transaction.getContentType())) {
				//image
				byte [] txtBinary = Base64Codec.decode(m_transaction.getContent());
				m_activity.openTransactionImageConfirmDialog(txtBinary);

			} else {
				//error
				m_statusCode = 1;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
			}

			break;

		case Stage06_CheckUserConfirmTC:
			m_currentStage = Stage06_CheckUserConfirmTC;
			bundle = msg.getData();
			// The variable is reused but holds the confirm flag here: false means the user did not
			// confirm, which is reported as 3, the cancel code.
			bCancel = bundle.getBoolean("userconfirm");

			if(!bCancel) {
				m_statusCode = 3;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
				return;
			}

			sendEmptyMessage(Stage07_GenerateSignCmd);
			break;

		case Stage07_GenerateSignCmd: {
			// The order is fixed: access token, then final challenge hash, then key handles, then
			// TLV. createSignCmdTLV reads m_keyHandles, so the lookup must come before it.
			m_currentStage = Stage07_GenerateSignCmd;

			byte[] accessToken;
			try {
				accessToken = createKHAccessToken(m_authenticator.getAaid());
			} catch (CodedException e) {
				OnePassLogger.e(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText("") + e.toString());
				m_statusCode = e.getCode();
				m_statusMessage = e.getMessage();
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				OnePassLogger.e(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
				return;
			}

			if (accessToken == null) {
				m_statusCode = 1;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				OnePassLogger.d(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
				return;
			}

			String finalChallengeData;
			String customChallengeConv = null;
			// The custom-challenge path is taken only when the additional info supplies a custom
			// challenge and the selected authenticator is not a private-certificate one. It embeds
			// an extension command into the custom challenge and derives a new final challenge.
			if (m_additionalInfoContext != null) {
				customChallengeConv = m_additionalInfoContext.getCustomChallenge();
			}
			
			if (customChallengeConv != null && !ASMUtility.isPrivateCertAuthnr(mSelectedAaid)) {
				String customChallenge = m_authenticateIn.getFinalChallenge();
				CustomChallengeContext cusChallengeContext = CustomChallengeContext.fromJSON(customChallengeConv);
				ExtensionContext extContext = new ExtensionContext();
				
				//====================================================
				// compose extension
				//====================================================
				String jobType = m_additionalInfoContext.getJobType();
				OnePassLogger.i(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText("") + jobType);
				// The extension depends on the job type. One type carries the certificate; another
				// carries the single, list and multi signed data from SPassActivity. Any type
				// other than a third sets only a command. The third type carries the certificate
				// again.
				if(SignResponse.xorDecode("").equalsIgnoreCase(jobType)) {
					extContext.setCommand(DeregisterResponse2.decodeText(""));
					extContext.setCertificate(SPassActivity.CERTIFICATE);
					
				} else if(SignResponse.xorDecode("").equalsIgnoreCase(jobType)) {
					extContext.setCommand(DeregisterResponse2.decodeText(""));
					extContext.setSignedData(SPassActivity.SIGN_DATA);
					extContext.setSignedDataList(SPassActivity.SIGN_DATA_LIST);
					extContext.setMultiSignedData(SPassActivity.SIGN_DATA_MULTI);
	
				} else if(!SignResponse.xorDecode("").equalsIgnoreCase(jobType)) {
					extContext.setCommand(SignResponse.xorDecode(""));
					
				} else {
					extContext.setCommand(DeregisterResponse2.decodeText(""));
					extContext.setCertificate(SPassActivity.CERTIFICATE);
				}
				
				// The extension is wrapped in a command list, encoded as Base64 JSON, and stored
				// in the custom challenge before the final challenge is rebuilt from it.
				CustomCmdsContext cmdsContext = new CustomCmdsContext();
				cmdsContext.addCommand(extContext.getObject());
				cusChallengeContext.setExtension(cmdsContext.toJSONB64());
				
				// The new final challenge and the updated custom challenge JSON are both kept for
				// getRespAdditionanData. The new final challenge is also what gets hashed.
				String finalChallenge = ASMUtility.getNewFinalChallengeParmas(customChallenge, cusChallengeContext.getCustomChallenge());
				m_finalChallenge = finalChallenge;
				m_newCustomChallenge = cusChallengeContext.toJSON();
				finalChallengeData = finalChallenge;
			} else {
				finalChallengeData = m_authenticateIn.getFinalChallenge();
			}
			// The sign command carries the SHA-256 digest of the chosen challenge string, not the
			// string itself. A failure in encoding or hashing gives status 1.
			byte[] finalChallenge = hashFinalChallenge(finalChallengeData);

			if (finalChallenge == null) {
				m_statusCode = 1;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				return;
			}

			// A request whose key handles cannot be resolved ends with 200239, the same code
			// Stage01 uses for enrollment problems.
			m_keyHandles = getKeyHandles(m_authenticator.getAaid());
			if (m_keyHandles == null) {
				OnePassLogger.w(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
				m_statusCode = 200239;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
				return;
			}

			m_signCmdTLV = createSignCmdTLV(finalChallenge, accessToken);
			if (m_signCmdTLV == null) {
				m_statusCode = 1;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				return;
			}

			OnePassLogger.i(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
			sendEmptyMessage(Stage08_CallAuthSign);
			break;
		}

		case Stage08_CallAuthSign: {
			// Signs the command TLV. The non-TEE path does it in one call with the wrap key. The
			// TEE path may go through several rounds of dialog before signing.
			m_currentStage = Stage08_CallAuthSign;

			AsmResponseBuilder responseBuilder = new AsmResponseBuilder();
			responseBuilder.setAdditionalInfo(m_additionalInfoContext);
			if(handlerType != ASMConst.TEE_HANDLER) {
				try {
					// Besides the signed TLV, the builder's multi-sign responses, public key,
					// chain signature and signature are kept for the response data and for
					// Stage15.
					m_signRespTLV = responseBuilder.processRequest(m_context, m_signCmdTLV, m_tmpWrapKey);
					mResponseMultiSignedData = responseBuilder.getResponses(); // to get multi signed data
					mPrivPublicKey = responseBuilder.getPublicKey();
					mPrivProtectionSign = responseBuilder.getChainSignature();
					mPrivPopSign = responseBuilder.getSignature();

					OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode("") + m_isDlgHelper);
					// On the SDK helper path the response is parsed here. A non-zero status causes
					// one more signing attempt with m_tmpWrapKey2, and the result of that attempt
					// replaces m_signRespTLV.
					if(!m_isDlgHelper){
						SignCmdResp response = null;
						try {
							response = m_signResp = SignCmdResp.parse(m_signRespTLV);
						} catch (CodedException e) {
							m_statusCode = e.getCode();
							m_statusMessage = e.getMessage();
							sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
							OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
							return;
						}

						short status = response.getStatus();
						OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode("") + status);
						if(status != 0) {
							m_signRespTLV = responseBuilder.processRequest(m_context, m_signCmdTLV, m_tmpWrapKey2);
						}
					}

				} catch (CodedException e) {
					OnePassLogger.e(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode("") + e.toString());
					m_statusCode = e.getCode();
					m_statusMessage = e.getMessage();
					sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
					OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
					return;

				} finally {
					// Both wrap keys are zero-filled after every attempt, including when a
					// CodedException returns early.
					if (m_tmpWrapKey != null) {
						Arrays.fill(m_tmpWrapKey, (byte)0x00);
					}
					if (m_tmpWrapKey2 != null) {
						Arrays.fill(m_tmpWrapKey2, (byte)0x00);
					}
				}

			} else {
				// TEE handler
				bundle = msg.getData();

				// A bundle carrying resultCode goes back to the dialog helper and stays in this
				// stage until the helper reports again.
				if(bundle.containsKey("resultCode")) {
					m_dlgHelper.openAuthenticateInputDialog(m_authenticator.getAaid().getBytes(), bundle, null);
					break;
				}

				// With a final result, any error flag ends the flow through isErrorBundle.
				// Otherwise the TEE key chain signs, and the selected aaid picks which of the two
				// chains is used.
				boolean bResult = bundle.getBoolean("final_result");
				if(bResult) {
					if(isErrorBundle(msg)) {
						break;
					}

					try {
						if ("".equals(mSelectedAaid)) {
							m_signRespTLV = responseBuilder.processRequestWithTee(m_context, m_signCmdTLV, FingerKeyChainRSA.getInstance(), m_keyId);
							mResponseMultiSignedData = responseBuilder.getResponses(); // to get multi signed data
						} else {
							m_signRespTLV = responseBuilder.processRequestWithTee(m_context, m_signCmdTLV, FingerKeyChain.getInstance(), m_keyId);
						}
					} catch (CodedException e) {
						OnePassLogger.e(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode("") + e.toString());
						m_statusCode = e.getCode();
						m_statusMessage = e.getMessage();
						sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
						OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
						return;
					}
				} else {
					// Without a final result, the slot is cleared and the builder is run to get a
					// key ID. If one comes back, it is handed to the dialog and the flow waits; if
					// none does, it falls through to Stage09.
					m_keyId[0] = null;
					try {
						if ("".equals(mSelectedAaid)) {
							responseBuilder.processRequestWithTee(m_context, m_signCmdTLV, FingerKeyChainRSA.getInstance(), m_keyId);
						} else {
							responseBuilder.processRequestWithTee(m_context, m_signCmdTLV, FingerKeyChain.getInstance(), m_keyId);
						}
					} catch (CodedException e) {
						OnePassLogger.e(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode("") + e.toString());
						m_statusCode = e.getCode();
						m_statusMessage = e.getMessage();
						sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
						OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
						return;
					}

					if (m_keyId[0] != null) {
						bundle.putByteArray("keyId", m_keyId[0]);
						m_dlgHelper.openAuthenticateInputDialog(m_authenticator.getAaid().getBytes(), bundle, null);
						break;
					}
				}
			}
			sendEmptyMessage(Stage09_CheckSignCmdResp);
			break;
		}

		case Stage09_CheckSignCmdResp: {

			m_currentStage = Stage09_CheckSignCmdResp;

			// On the TEE path the error flags of the incoming bundle are checked again.
			// isErrorBundle has already posted Stage13 when it returns true.
			if(handlerType == ASMConst.TEE_HANDLER && isErrorBundle(msg)) {
				OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
				return;
			}

			try {
				// Reparses the signed TLV even when Stage08 already parsed it, so both paths read
				// the same m_signResp.
				m_signResp = SignCmdResp.parse(m_signRespTLV);
			} catch (CodedException e) {
				m_statusCode = 1;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
				return;
			}

			// A non-zero authenticator status is converted by getASMErrorCode before it is
			// returned.
			if (m_signResp.getStatus() != 0) {
				m_statusCode = getASMErrorCode(m_signResp.getStatus());
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
				return;
			}

			// Items in the response mean several accounts matched, so the user must choose one in
			// Stage10. Without items, the assertion is built directly.
			if (m_signResp.getItems() != null) {
				sendEmptyMessage(Stage10_SelectOneKeyHandle);
				OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
				return;
			}
			sendEmptyMessage(Stage12_GenerateAuthenticateOut);

			break;
		}

		case Stage10_SelectOneKeyHandle:
			m_currentStage = Stage10_SelectOneKeyHandle;
			// Shows the account list and waits; Stage11 receives the choice.
			m_activity.openSelectUserNameDialog(m_signResp.getItems());
			break;

		case Stage11_CheckKeyHandleSelection: {
			m_currentStage = Stage11_CheckKeyHandleSelection;
			bundle = msg.getData();
			bCancel = bundle.getBoolean("usercancel");

			if(bCancel) {
				m_statusCode = 3;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				OnePassLogger.d(CLASS_NAME , DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
				return;
			}

			// The chosen index selects from m_keyHandles, so the item list must follow the same
			// order. For example, with three handles and index 1, only handle 1 is kept and
			// signing runs again through Stage08.
			int index = bundle.getInt("usernameindex");
			byte[][] a_key = new byte[1][];
			a_key[0] = m_keyHandles[index];
			m_keyHandles = a_key;
			m_signCmd.setCertificates(m_keyHandles);
			try {
				m_signCmdTLV = m_signCmd.toTLV();
			} catch (CodedException e) {
				OnePassLogger.e(CLASS_NAME , DeregisterResponse2.decodeText(""), SignResponse.xorDecode("") + e.getMessage());
				m_statusCode = 1;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				OnePassLogger.d(CLASS_NAME , DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
				return;
			}

			sendEmptyMessage(Stage08_CallAuthSign);
			break;
		}

		case Stage12_GenerateAuthenticateOut:
			m_currentStage = Stage12_GenerateAuthenticateOut;
			m_authenticateOut = new AuthenticateOut();
			// The assertion is the raw sign response encoded as Base64, tagged with the
			// authenticator's assertion scheme. The status is set to 0 here because earlier stages
			// may have left another value.
			m_authenticateOut.setAssertionScheme(m_authenticator.getAssertionScheme());
			byte[] rawResp = m_signResp.getRaw();
			m_authenticateOut.setAssertion(Base64Codec.encode(rawResp));
			m_statusCode = 0;
			if(mCanUpdatePrivateCert) {
				sendEmptyMessage(Stage15_UpdatePrivateCert);
			} else {
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
			}
			break;

		case Stage13_ReturnAuthenticateResponse: {
			// Sends the single reply. Only a status of 0 attaches the AuthenticateOut and clears
			// both session IDs. The databases are closed for every status, and if closing throws,
			// no reply is sent.
			m_currentStage = Stage13_ReturnAuthenticateResponse;
			AuthenticateResponse response = new AuthenticateResponse();
			response.setStatusCode(m_statusCode);
			if(m_statusCode == 0) {
				response.setResponseData(m_authenticateOut);

				//clear authenticated SessionID
				m_authDbHelper.clearSessionId();

				m_asmDbHelper.clearSession();
			}

			try {
				m_authDbHelper.close();
				m_asmDbHelper.close();
			} catch (Exception e1) {
				OnePassLogger.e(CLASS_NAME , DeregisterResponse2.decodeText(""), SignResponse.xorDecode("") + e1.getMessage());
				OnePassLogger.d(CLASS_NAME , DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
				return;
			}

			// The status code travels inside the JSON message. The activity always receives
			// RESULT_OK, even when the status reports a failure.
			String asmMsg = response.toJson18();
			OnePassLogger.i(CLASS_NAME , DeregisterResponse2.decodeText(""), SignResponse.xorDecode("") + asmMsg);

			Intent intent = new Intent();
			Bundle extras = new Bundle();
			extras.putString("message", asmMsg);
			// Extra response data is built on every reply. This also hands over and clears the
			// SPassActivity signed-data fields on the matching job path.
			extras.putString(DeregisterResponse2.decodeText(""), getRespAdditionanData().toJSON());

			if(m_statusMessage != null && !m_statusMessage.isEmpty()) {
				extras.putString("resultMsg", m_statusMessage);
			}

			// data is this message's bundle, so lock status is present only when Stage04's
			// verify-fail path posted it.
			String strLockInfo = data.getString("lockstatusinfo");
			if (strLockInfo != null && !strLockInfo.isEmpty()) {
				extras.putString("lockstatusinfo", strLockInfo);
			}

			intent.putExtras(extras);
			if(m_activity != null) {
				//set to result.
				m_activity.responseToFidoClient(extras, Activity.RESULT_OK);
			} else {
				OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
			}

			break;
		}

		case Stage14_ResetEnrollment: {
			// Entered after the SDK enrollment reset. It always reports 200239 and does not update
			// m_currentStage.
			m_statusCode = 200239;
			sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
			OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
			break;
		}
		case Stage15_UpdatePrivateCert:
			// Runs the private certificate update after a successful assertion. A CodedException
			// keeps its own code, and any other exception becomes 206039. On success no message is
			// posted here; the update callback posts Stage13.
			m_currentStage = Stage15_UpdatePrivateCert;

			try {
				requestUpdate(mPrivPublicKey, mPrivPopSign, mPrivProtectionSign, m_authenticator.getAaid().getBytes());
			} catch (CodedException e) {
				OnePassLogger.e(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText("") + e.toString());
				m_statusCode = e.getCode();
				m_statusMessage = e.getMessage();
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
			} catch (Exception e) {
				OnePassLogger.e(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText("") + e.toString());
				m_statusCode = 206039;
				m_statusMessage = e.getMessage();
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
			}
			break;
		}

		OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
	}

	private byte[] createKHAccessToken(String aaid) throws CodedException {
		// Derives the key handle access token from the app ID bytes, the access token seed stored
		// for this aaid, the persona ID and the caller ID. A failure is thrown to Stage07, which
		// reports the exception's code.
		OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
		byte[] result = ASMUtility.generateKHAccessToken(m_authenticateIn.getAppID().getBytes(), m_asmDbHelper.getAccessTokenSeed(aaid), ASMUtility.getPersonaId(m_context), ASMUtility.getCallerID(m_context));

		OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
		return result;
	}

	private byte[] hashFinalChallenge(String finalChallengeData) {
		// Encodes the challenge string with the charset returned by decodeText and hashes it with
		// SHA-256, which gives a 32-byte digest. An encoding or hashing failure returns null.
		OnePassLogger.d(CLASS_NAME , DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
		OnePassLogger.i(CLASS_NAME , DeregisterResponse2.decodeText(""), SignResponse.xorDecode("") + finalChallengeData);

		byte[] byteFinalChallenge;
		byte[] byteFinalChallengeHash = null;

		try {
			byteFinalChallenge = finalChallengeData.getBytes(DeregisterResponse2.decodeText(""));

		} catch (UnsupportedEncodingException e) {
			OnePassLogger.e(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText("") + e.getMessage());
			OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
			return null;
		}

		try {
			byteFinalChallengeHash = CryptoUtils.hashSha256(byteFinalChallenge);

		} catch (CodedException e) {
			OnePassLogger.e(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText("") + e.getMessage());
			OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
			return null;
		}
		
		OnePassLogger.d(CLASS_NAME , SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
		return byteFinalChallengeHash;
	}
	
	boolean isErrorBundle(Message msg) {
		// Checks the TEE result flags in a fixed order and stops at the first one set: cancel,
		// verify-fail, wrap-fail, network error, internal error. For that flag it sets the status,
		// posts Stage13 and returns true, and the caller must then stop. A bundle with none of
		// these flags returns false.
		OnePassLogger.d(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
		OnePassLogger.i(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText("") + msg);
		boolean ret = false;
		Bundle bb = msg.getData();

		if ( bb != null) {
			if(bb.getBoolean("usercancel")) {
				m_statusCode = 3;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				OnePassLogger.d(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
				return true;
			}

			//authentication fail
			if(bb.getBoolean("verifyfail")) {
				m_statusCode = 200241;
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				OnePassLogger.d(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
				return true;
			}

			if(bb.getBoolean("wrapfail")) {
				m_statusCode = 200240;
				m_statusMessage = bb.getString("internalerrormessage");
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				OnePassLogger.d(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
				return true;
			}

			//error Network Error
			if(bb.getBoolean("networkerror")) {
				// As in Stage04, the network code defaults to -1 and is cast to short.
				m_statusCode = (short) bb.getInt(SignResponse.xorDecode(""), -1);
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
				return true;
			}
			// get internal error.
			if (bb.getBoolean("internalerror")) {
				m_statusCode = bb.getInt("internalerrorcode", 0);
				if (m_statusCode == 0) {
					m_statusCode = 1;
				}

				m_statusMessage = bb.getString("internalerrormessage");
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
				OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
				return true;
			}

			OnePassLogger.i(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
			OnePassLogger.d(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
			return ret;

		} else {
			OnePassLogger.w(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
		}

		OnePassLogger.d(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
		return ret;
	}

	public void release() {
		// Drops the activity and context, wipes the key handles and the TEE key ID slot, releases
		// the SDK helper and resets the private-certificate buffers. It nulls m_keyId, so it
		// belongs after the flow has finished.
		m_activity = null;
		m_context = null;
		if (m_keyHandles != null) {
			for (byte[] bytes : m_keyHandles) {
				OPByteUtils.initByteArray(bytes);
			}
			m_keyHandles = null;
		}

		if (m_keyId != null) {
			for (byte[] bytes : m_keyId) {
				OPByteUtils.initByteArray(bytes);
			}
			m_keyId = null;
		}

		if(m_dlgSDKHelper != null) {
			m_dlgSDKHelper.release();
		}

		OPByteUtils.initByteArray(mPrivPopSign);
		OPByteUtils.initByteArray(mPrivProtectionSign);
		OPByteUtils.initByteArray(mPrivCertificate);
		OPByteUtils.initByteArray(mPrivPublicKey);
	}

	public void setAdditionalInfo(AdditionalInfoContext additionalInfo) {
		m_additionalInfoContext = additionalInfo;
	}
	
	private ResponseDataFromASMContext getRespAdditionanData() {
		// Collects the extra response payload: the auth token, the final challenge and the custom
		// challenge, plus data that depends on the job type and the selected aaid.
		ResponseDataFromASMContext respData = new ResponseDataFromASMContext();
		if(ASMUtility.isLoadedSamsungPass()) {
			respData.setAuthToken(AUTH_TOKEN);
		}
		respData.setFinalchallenge(m_finalChallenge);
		respData.setNewcustomchallenge(m_newCustomChallenge);
		if(m_additionalInfoContext != null) {
			String jobType = m_additionalInfoContext.getJobType();
			if(SignResponse.xorDecode("").equalsIgnoreCase(jobType)) {
				// For the matching aaids, the SPassActivity static signed-data fields are copied
				// and then set to null, so one request's signatures are not returned with the
				// next. Other aaids use the builder's multi-sign data, also cleared after use.
				if("".equals(mSelectedAaid) || "".equals(mSelectedAaid)) {
					respData.setP7SignedData(SPassActivity.SIGN_DATA);
					SPassActivity.SIGN_DATA = null;
					respData.setP7SignedDataList(SPassActivity.SIGN_DATA_LIST);
					SPassActivity.SIGN_DATA_LIST = null;
					respData.setMultiSignedData(SPassActivity.SIGN_DATA_MULTI);
					SPassActivity.SIGN_DATA_MULTI = null;

				} else if(mResponseMultiSignedData != null) {
					respData.setMultiSignedData(mResponseMultiSignedData);
					mResponseMultiSignedData = null; // free response data
				}

			} else if(DeregisterResponse2.decodeText("").equalsIgnoreCase(jobType)) {
				if(mPrivCertificate != null) {
					respData.setPrivateCertificate(mPrivCertificate);
				}
				// The sequence public-key info is computed first. If it throws, neither it nor the
				// raw public key is set, and the error is only logged.
				if(mPrivPublicKey != null) {
					try {
						respData.setPrivateSequencePubkeyInfo(OPCertManagerUtil.getSequencePubkeyInfo(mPrivPublicKey));
						respData.setPrivatePublickey(mPrivPublicKey);
					} catch (Exception e) {
						OnePassLogger.e(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText("") + e.toString());
					}
				}
			}
		}
		return respData;
	}


	private void checkPrivateCertStatus(byte[] aaid) throws CodedException{
		// Requires the additional info to list certificate info; otherwise it throws 206099. The
		// entry whose aaid bytes match is used; none gives 206067. A status code other than the
		// expected one is thrown with that status parsed as an integer for the error code.
		OnePassLogger.i(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
		if(m_additionalInfoContext == null || m_additionalInfoContext.getCertInfoContext() == null) {
			OnePassLogger.i(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
			throw new CodedException(206099, SignResponse.xorDecode(""));
		}
		AdditionalCertInfoContext[] certInfos = m_additionalInfoContext.getCertInfoContext();
		AdditionalCertInfoContext foundCertInfo = null;
		for(AdditionalCertInfoContext certInfo : certInfos) {
			if(Arrays.equals(certInfo.getAaid().getBytes(), aaid)) {
				foundCertInfo = certInfo;
				break;
			}
		}
		if(foundCertInfo == null) {
			OnePassLogger.e(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
			throw new CodedException(206067, DeregisterResponse2.decodeText(""));
		} else {
			String status = foundCertInfo.getStatusCode();
			if(status.isEmpty() || !status.equals("")) {
				OnePassLogger.e(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText("") + status);
				throw new CodedException(Integer.valueOf(status), SignResponse.xorDecode(""));
			}
		}
		
		// job type
		String jobType  = m_additionalInfoContext.getJobType();
		// Only one job type enables the certificate update, which Stage12 then runs through
		// Stage15.
		if (DeregisterResponse2.decodeText("").equalsIgnoreCase(jobType)) {
			mCanUpdatePrivateCert = true;
		} else {
			mCanUpdatePrivateCert = false;
		}
		OnePassLogger.i(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
	}

	private void requestUpdate(byte[] publicKey, byte[] popSignature, byte[] protectionSignature, byte[] aaid) throws CodedException {
		
		OnePassLogger.i(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
		if(publicKey == null || publicKey.length <=0) {
			OnePassLogger.e(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
			throw new CodedException(206089, SignResponse.xorDecode(""));
		}
		
		//Check additional info (Job.type, issue, status code)
		AdditionalCertInfoContext[] certInfos = m_additionalInfoContext.getCertInfoContext();
		AdditionalCertInfoContext foundCertInfo = null;
		for(AdditionalCertInfoContext certInfo : certInfos) {
			if(Arrays.equals(certInfo.getAaid().getBytes(), aaid)) {
				foundCertInfo = certInfo;
				break;
			}
		}
		if(foundCertInfo == null) {
			OnePassLogger.e(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
			throw new CodedException(206067, DeregisterResponse2.decodeText(""));
		} else {
			String status = foundCertInfo.getStatusCode();
			if(status.isEmpty() || !status.equals("")) {
				OnePassLogger.e(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText("") + status);
				throw new CodedException(Integer.valueOf(status), SignResponse.xorDecode(""));
			}
		}
		
		AdditionalIssueInfoContext issueInfo = m_additionalInfoContext.getIssueInfoContext();
		if(issueInfo == null) {
			OnePassLogger.e(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
			throw new CodedException(206090, DeregisterResponse2.decodeText(""));
		} else {
			String issueType = issueInfo.getIssueType();
			if(!SignResponse.xorDecode("").equals(issueType)) {
				OnePassLogger.e(CLASS_NAME, DeregisterResponse2.decodeText(""), SignResponse.xorDecode(""));
				throw new CodedException(206091, DeregisterResponse2.decodeText(""));
			}
		}
		
		// The certificate manager uses the handler's context, so release must not run before the
		// callback has fired.
		OPPrivateCertManager certManager = new OPPrivateCertManager(m_context);
		
		AdditionalIssueInfoContext additionalIssueInfo = m_additionalInfoContext.getIssueInfoContext();
		if(additionalIssueInfo == null) {
			OnePassLogger.e(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
			throw new CodedException(206090, SignResponse.xorDecode(""));
		}
		
		if(!DeregisterResponse2.decodeText("").equals(additionalIssueInfo.getIssueType())){
			OnePassLogger.e(CLASS_NAME, SignResponse.xorDecode(""), DeregisterResponse2.decodeText(""));
			throw new CodedException(206091, SignResponse.xorDecode(""));
		}

		// The update sends the signing key material from Stage08, together with the certificate
		// entry's serial number and the issue info's code and address.
		certManager.update(publicKey, popSignature, protectionSignature, foundCertInfo.getSerialNumber(), additionalIssueInfo.getRlCode(), additionalIssueInfo.getRlAddress(),
				new OPBioCertResultCallback(){
			// Every callback result posts Stage13. On success m_statusCode is still 0 from
			// Stage12, so the assertion is returned together with the new certificate.
			@Override
			public void onResult(int resultCode, String resultMsg, Bundle certInfo) {
				OnePassLogger.d(CLASS_NAME, ASMAccessDlgHelper.decodeString(""), ASMAccessDlgSDKHelper.xorString(""));
				// 101200 is treated as success; an empty or missing certificate still turns the
				// reply into 206092. Any other result code and message are returned as the status.
				if(resultCode == 101200) {
					OnePassLogger.i(CLASS_NAME, ASMAccessDlgHelper.decodeString(""), ASMAccessDlgSDKHelper.xorString("") + certInfo.toString());
					//set certificate
					mPrivCertificate = certInfo.getByteArray("certificate");

					if(mPrivCertificate == null || mPrivCertificate.length <=0) {
						OnePassLogger.e(CLASS_NAME, ASMAccessDlgHelper.decodeString(""), ASMAccessDlgSDKHelper.xorString(""));
						m_statusCode = 206092;
						m_statusMessage = ASMAccessDlgHelper.decodeString("");
					}
				} else {
					m_statusCode = resultCode;
					m_statusMessage = resultMsg;
				}

				//For return to process stage
				sendEmptyMessage(Stage13_ReturnAuthenticateResponse);
			}
		});
	}
}
