/*
 * Answers an ASM GetInfo request. The JSON request string given at construction is parsed, a
 * GetInfo command is built as TLV bytes and passed to AuthInfoProvider, and the TLV reply is
 * parsed and checked for a zero status. On success, the stored authenticator records are filtered
 * by what the device can currently use and mapped into a GetInfoOut. That is wrapped in a
 * GetInfoResponse and returned as JSON in an Intent extra. Intermediate results, the status code
 * and capability flags live in fields, so callers construct the handler, call getInfo, then
 * release.
 */
package com.priretec.onepass.oms.asm.api.proc_dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.fido.common.FidoConstants;
import com.priretec.onepass.fido.common2.CodedException;
import com.google.gson.Gson;
import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SPassActivity;
import com.priretec.onepass.oms.asm.command.AuthenticatorInfo;
import com.priretec.onepass.oms.asm.command.GetInfoOut;
import com.priretec.onepass.oms.asm.command.GetInfoRequest;
import com.priretec.onepass.oms.asm.command.GetInfoResponse;
import com.priretec.onepass.oms.asm.command.Version;
import com.priretec.onepass.oms.asm.utility.ASMUtility;
import com.priretec.onepass.oms.asm.utility.RandomKeyGenerator;
import com.priretec.onepass.oms.asm.storage.AuthenticatorRecord;
import com.priretec.onepass.oms.asm.storage.AsmDbHelper;
import com.priretec.onepass.oms.deregister.GetInfoResponse2;
import com.priretec.onepass.oms.deregister.GetInfoCommand;
import com.priretec.onepass.oms.auth.AuthInfoProvider;

import java.util.ArrayList;

/**
 * Extends Handler, but handleMessage only logs the message code, so all real work runs
 * synchronously inside getInfo on the caller's thread.
 */
public class ASMGetInfoHandler extends Handler {
	private final static String CLASS_NAME = "ASMGetInfoHandler";
	
	public static final int Stage1_Start = 1;
	public static final int Stage2_GetInfoCmd = 2;
	public static final int Stage3_CheckGetInfoCmdResp = 3;
	public static final int Stage4_GenerateGetInfoOut = 4;
	public static final int Stage5_ReturnGetInfoResponse = 5;
	
	private Context m_context = null;
	AsmDbHelper m_asmDbHelper = null;
	private String m_strRequest = null;
	
	GetInfoRequest m_request = null;
	private GetInfoOut m_getInfoOut = null;
	GetInfoResponse2 m_getInfoResp = null;
	byte[] m_getInfoCmdTLV = null;
	byte[] m_getInfoRespTLV = null;
	/**
	 * Outcome code of the last getInfo call: 1 for an unparsable request or reply, the negated
	 * reply status on an authenticator error, 5 when no authenticator is usable and 0 on success.
	 */
	private short m_statusCode;
	int m_currentStage;
	
	/**
	 * These flags are filled in as a side effect of getAuthenticatorInfos, so they hold meaningful
	 * values only after getInfo has reached the authenticator-mapping step; before that they keep
	 * their false defaults.
	 */
	public boolean enableOSFinger = false;
	public boolean mIsEnableSPassFinger = false;
	public boolean mIsEnableSPassIris = false;
	
	/**
	 * Only stores its arguments; parsing and all authenticator work wait until getInfo, so a bad
	 * request string surfaces there rather than here.
	 */
	public ASMGetInfoHandler(Context context, String strRequest, AsmDbHelper asmDbHelper) {
		String FUNC_NAME = "ASMGetInfoHandler";
		OnePassLogger.d(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars(""));
		OnePassLogger.i(CLASS_NAME, FUNC_NAME, FidoConstants.xorChars("") + strRequest);
		
		m_context = context;
		m_strRequest = strRequest;
		m_asmDbHelper = asmDbHelper;
		
		OnePassLogger.d(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars(""));
	}

	/**
	 * Any exception thrown while parsing, not just one specific kind, becomes a null return, which
	 * getInfo turns into status 1.
	 */
	private GetInfoRequest createGetInfoRequest()
	{
		String FUNC_NAME = FidoConstants.xorChars("");
		OnePassLogger.d(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars(""));
		
		GetInfoRequest request = null;
		try {
			request = GetInfoRequest.parseRequest(m_strRequest);
		} catch(Exception e) {
			OnePassLogger.e(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars("") + e.getMessage());
			OnePassLogger.d(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars(""));
			return null;	
		}
		
		OnePassLogger.d(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars(""));
		return request;
	}

	/**
	 * Flips the sign of the reply status, so -2 becomes 2 and 3 becomes -3. A null Short throws on
	 * unboxing; inside getInfo that lands in the general catch and yields a null Intent.
	 */
	private short getASMErrorCode(Short errorCode)
	{
		String FUNC_NAME = FidoConstants.xorChars("");
		OnePassLogger.i(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars("") + errorCode);
		return (short) (errorCode.shortValue() * (-1));
	}

	/**
	 * Works in three passes: read every stored record, refresh the capability flags, then keep
	 * only records whose AAID passes isSupported and copy each into an AuthenticatorInfo. Several
	 * record fields hold JSON text and are decoded into arrays with Gson. Returns null only when
	 * the database gives no record array; if no record is supported, it returns a zero-length
	 * array instead.
	 */
	private AuthenticatorInfo[] getAuthenticatorInfos()
	{
		String FUNC_NAME = FidoConstants.xorChars("");
		OnePassLogger.d(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars(""));

		AuthenticatorRecord[] authenticatorRecords = m_asmDbHelper.getAuthenticatorRecords();
		if (authenticatorRecords == null)	{
			OnePassLogger.d(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars(""));
			return null;
		}

		ArrayList<AuthenticatorRecord> supportedAuthenticators = new ArrayList<AuthenticatorRecord>();
		// The SPassActivity probes run only when both device checks pass; otherwise the two flags
		// keep whatever value they already had.
		if (ASMUtility.isSamsungDevice() && ASMUtility.isLoadedSamsungPass()) {
			SPassActivity spass = new SPassActivity();
			mIsEnableSPassFinger = spass.isSupportedSPassFingerprint(m_context);
			mIsEnableSPassIris = spass.isSupportedSPassIrisprint(m_context);
		}

		OnePassLogger.i(CLASS_NAME,  FidoConstants.xorChars(""), RandomKeyGenerator.xorChars("") + mIsEnableSPassFinger + FidoConstants.xorChars("") + mIsEnableSPassIris);
		enableOSFinger = isEnableOSFinger();

		// Filtering keeps database order, so output entries follow the surviving records in their
		// stored sequence.
		for (int i=0; i<authenticatorRecords.length; i++)
		{
			if (isSupported(authenticatorRecords[i].getAaid()) == true) {
				supportedAuthenticators.add(authenticatorRecords[i]);
			}
		}

		int authenticatorCnt = supportedAuthenticators.size();
		AuthenticatorInfo[] authenticatorInfos = new AuthenticatorInfo[authenticatorCnt];
		Gson gson = new Gson();
		for (int i=0; i<authenticatorCnt; i++)
		{
			AuthenticatorRecord authenticatorRecord = supportedAuthenticators.get(i);
			authenticatorInfos[i] = new AuthenticatorInfo();
			authenticatorInfos[i].setAaid(authenticatorRecord.getAaid());
			// Gson throws on malformed JSON. That exception escapes to the general catch in
			// getInfo, so one bad record makes the whole call return null.
			Version[] asmVersions = gson.fromJson(authenticatorRecord.getAuthenticatorType(), Version[].class);
			authenticatorInfos[i].setAsmVersions(asmVersions);
			authenticatorInfos[i].setAssertionScheme(authenticatorRecord.getAssertionScheme());
			authenticatorInfos[i].setAttachmentHint(authenticatorRecord.getAttachmentHint());
			Short[] attestTypes = gson.fromJson(authenticatorRecord.getAttestationTypes(), Short[].class);
			authenticatorInfos[i].setAttestationTypes(attestTypes);
			authenticatorInfos[i].setAuthenticationAlgorithm(authenticatorRecord.getAuthenticationAlg());
			authenticatorInfos[i].setAuthenticatorIndex(authenticatorRecord.getAuthenticatorIndex());
			authenticatorInfos[i].setDescription(authenticatorRecord.getDescription());
			authenticatorInfos[i].setHasSettings(authenticatorRecord.hasSettings());
			authenticatorInfos[i].setIcon(authenticatorRecord.getIcon());
			authenticatorInfos[i].setKeyProtection((short) authenticatorRecord.getCounter());
			authenticatorInfos[i].setMatcherProtection(authenticatorRecord.getMatcherProtection());
			authenticatorInfos[i].setRoamingAuthenticator(authenticatorRecord.isRoamingAuthenticator());
			authenticatorInfos[i].setSecondFactorOnly(authenticatorRecord.isSecondFactorOnly());
			String[] supportedExtensionIds = gson.fromJson(authenticatorRecord.getSupportedExtensionIds(), String[].class);
			authenticatorInfos[i].setSupportedExtensionIDs(supportedExtensionIds);
			authenticatorInfos[i].setTcDisplay(authenticatorRecord.getTcDisplay());
			authenticatorInfos[i].setTcDisplayContentType(authenticatorRecord.getTcContentType());
			DisplayPNGCharacteristicsDescriptor[] characteristicsDescriptors = gson.fromJson(authenticatorRecord.getAsmVersions(), DisplayPNGCharacteristicsDescriptor[].class);
			authenticatorInfos[i].setTcDisplayPNGCharacteristics(characteristicsDescriptors);
			authenticatorInfos[i].setTitle(authenticatorRecord.getTitle());
			authenticatorInfos[i].setUserEnrolled(authenticatorRecord.isUserEnrolled());
			authenticatorInfos[i].setUserVerification(authenticatorRecord.getUserVerification());
		}

		OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.xorChars(""), FidoConstants.xorChars(""));
		return authenticatorInfos;
	}

	/**
	 * Returns true only when the platform fingerprint service exists and reports hardware present;
	 * the SDK level is logged but never compared. The class-based getSystemService call needs API
	 * 23, which the annotation declares for lint.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private boolean isEnableOSFinger() {
		String FUNC_NAME = RandomKeyGenerator.xorChars("");
		OnePassLogger.d(CLASS_NAME, FUNC_NAME, FidoConstants.xorChars(""));

		int sdk = Build.VERSION.SDK_INT;
		OnePassLogger.i(CLASS_NAME, FUNC_NAME, FidoConstants.xorChars("") + sdk);

		// 지문 하드웨어가 있으면 OS 지문 사용 가능
		FingerprintManager fm = m_context.getSystemService(FingerprintManager.class);
		// The lookup yields null when the device offers no fingerprint service, and that case
		// falls through to false.
		if (fm != null)
		{
			OnePassLogger.i(CLASS_NAME, FUNC_NAME, FidoConstants.xorChars("") + fm.isHardwareDetected());
			if (fm.isHardwareDetected())
			{
				OnePassLogger.d(CLASS_NAME, FUNC_NAME, FidoConstants.xorChars(""));
				return true;
			}
		}

		OnePassLogger.i(CLASS_NAME, FUNC_NAME, FidoConstants.xorChars(""));

		OnePassLogger.d(CLASS_NAME, FUNC_NAME, FidoConstants.xorChars(""));
		return false;
	}

	/**
	 * AAIDs outside the switch default to supported. The first three listed AAIDs depend on
	 * platform fingerprint hardware, and the other two on the SPassActivity probes, which give
	 * false when the device checks fail. Switching on a null AAID throws NullPointerException.
	 */
	private boolean isSupported(String aaid) {
		String FUNC_NAME = RandomKeyGenerator.xorChars("");
		OnePassLogger.d(CLASS_NAME, FUNC_NAME, FidoConstants.xorChars(""));
		OnePassLogger.i(CLASS_NAME, FUNC_NAME, FidoConstants.xorChars("") + aaid);

		// 목록에 없는 AAID는 지원으로 간주
		boolean supported = true;
		switch(aaid)
		{
			case "0012#0020":
			case "0012#0021":
			case "0012#0023":
				// Re-queried for each matching record instead of reusing enableOSFinger.
				supported = isEnableOSFinger();
				break;
			case "0012#0022":
				supported = (ASMUtility.isSamsungDevice() && ASMUtility.isLoadedSamsungPass()) ? (new SPassActivity().isSupportedSPassFingerprint(m_context)) : false;
				break;
			case "0012#0070":
				supported = (ASMUtility.isSamsungDevice() && ASMUtility.isLoadedSamsungPass()) ? (new SPassActivity().isSupportedSPassIrisprint(m_context)) : false;
				break;
		}

		OnePassLogger.i(CLASS_NAME,  FUNC_NAME, FidoConstants.xorChars("") + aaid + RandomKeyGenerator.xorChars("") + supported);
		OnePassLogger.d(CLASS_NAME, FidoConstants.xorChars(""), RandomKeyGenerator.xorChars(""));
		return supported;
	}

	/**
	 * Returns null after setting m_statusCode when the request or reply cannot be parsed or the
	 * reply status is nonzero. It also returns null when the command cannot be built or any other
	 * exception occurs. A zero-authenticator outcome still returns an Intent, carrying status 5
	 * and no data.
	 */
	public Intent getInfo()
	{
		String FUNC_NAME = FidoConstants.xorChars("");
		OnePassLogger.d(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars(""));

        m_request = createGetInfoRequest();

		//GetInfoRequest m_request is null
		if (m_request == null) {
			m_statusCode = 1;
			OnePassLogger.e(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars(""));
			OnePassLogger.d(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars(""));
			return null;
		}
		
		Intent msg = null;
		// 처리 중 예외는 로그만 남김
		try {
			// getInfo command 생성
			try {
				m_getInfoCmdTLV = GetInfoCommand.buildRequest();
			} catch(CodedException ce) {
				OnePassLogger.e(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars("") + ce.getMessage());
				OnePassLogger.e(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars(""));
				OnePassLogger.d(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars(""));
				return null;
			}

			// getInfo command 호출
			AuthInfoProvider authInfoProvider = new AuthInfoProvider();
			// Sends the command TLV and keeps the raw TLV reply in a field; an exception thrown
			// here is caught by the outer catch.
			m_getInfoRespTLV = authInfoProvider.processRequest(m_context, m_getInfoCmdTLV);

			// getInfo response 확인
			try {
				m_getInfoResp = GetInfoResponse2.parse(m_getInfoRespTLV);
			} catch(CodedException ce) {
				OnePassLogger.e(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars("") + ce.getMessage());
				OnePassLogger.e(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars(""));
				m_statusCode = 1;
				OnePassLogger.d(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars(""));
				return null;
			}

			// 오류 상태인 경우 상태 코드만 설정하고 null 반환
			if (m_getInfoResp.getStatus() != 0) {
				m_statusCode = getASMErrorCode(m_getInfoResp.getStatus());
				OnePassLogger.d(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars(""));
				return null;
			}
			
			// getInfo out 생성 (AuthenticatorInfo)
			m_getInfoOut = new GetInfoOut();

			AuthenticatorInfo[] authenticatorInfos = getAuthenticatorInfos();
			// Substituting an empty array lets the length check below treat a missing record table
			// the same as having no supported records.
			if (authenticatorInfos == null)
				authenticatorInfos = new AuthenticatorInfo[0];

			m_getInfoOut.setAuthenticators(authenticatorInfos);

			// ASM Error Code 설정
			if (authenticatorInfos.length == 0) {
				OnePassLogger.e(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars(""));
				m_statusCode = 5;
				OnePassLogger.d(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars(""));
			}
			else
				m_statusCode = 0;
			
			// getInfo response 생성
			GetInfoResponse response = new GetInfoResponse();
			response.setStatusCode(m_statusCode);
			if (m_statusCode == 0)
				response.setResponseData(m_getInfoOut);
			
			String strGetInfoResponse = response.toJson18();

			// getInfo response 결과를 전달
			OnePassLogger.i(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars("") + strGetInfoResponse);
			msg = new Intent();
			msg.putExtra("message", strGetInfoResponse);
		} catch (Exception e) {
			OnePassLogger.e(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars("") + e.getMessage());
		}
		
		OnePassLogger.d(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars(""));
		return msg;
	}

	/**
	 * Acts on no message code; the what value is only logged.
	 */
	@Override
	public void handleMessage(Message msg) {
		String FUNC_NAME = FidoConstants.xorChars("");
		OnePassLogger.d(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars(""));

		OnePassLogger.i(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars("") + msg.what);
		
		OnePassLogger.d(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars(""));
	}

	/**
	 * Clears only the context reference. getInfo needs the context for the provider call and the
	 * capability probes, so release must come after getInfo; other fields keep their values.
	 */
	public void release() {
		String FUNC_NAME = "release";
		OnePassLogger.d(CLASS_NAME, FUNC_NAME, RandomKeyGenerator.xorChars(""));
		
    	// 전달받은 값 삭제
		m_context = null;

		OnePassLogger.d(CLASS_NAME, FUNC_NAME, FidoConstants.xorChars(""));
	}

}
