/*
 * Answers a get-registrations request: it parses the request string given at construction, finds
 * the authenticator by its index, derives Base64 caller and persona ids from the context, and
 * collects each app id with its key ids from the database helper. handleMessage runs this as two
 * Handler stages. Stage 1 does the lookups and leaves a result or a failure status in fields, then
 * posts stage 2, which builds the response JSON and passes it to the activity in a Bundle.
 * getRegistrations and getAppRegistrations(short) do the same work in one call and return an
 * Intent or a string. setContext must be called before any path that reads caller or persona ids,
 * because m_context is set only there.
 */
package com.priretec.onepass.oms.asm.api.proc_dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.common.StringDecoder;
import com.priretec.onepass.fido.encoding.ByteArrayUtil;
import com.priretec.onepass.fido.encoding.Base64Codec;
import com.priretec.onepass.oms.asm.command.AppRegistration;
import com.priretec.onepass.oms.asm.command.GetRegistrationsOut;
import com.priretec.onepass.oms.asm.command.GetRegistrationsRequest;
import com.priretec.onepass.oms.asm.command.GetRegistrationsResponse;
import com.priretec.onepass.oms.asm.command.RegisterIn;
import com.priretec.onepass.oms.asm.utility.ASMUtility;
import com.priretec.onepass.oms.asm.storage.AuthenticatorRecord;
import com.priretec.onepass.oms.asm.storage.AsmDbHelper;

public class ASMGetRegistrationsHandler extends Handler{
	private final static String CLASS_NAME = "ASMGetRegistrationsHandler";
	/**
	 * These are Message.what values for handleMessage. Stage 2 is also posted as the literal 2 in
	 * two places, so changing this value would split those paths apart.
	 */
	public static final int Stage1_Start = 1;
	public static final int Stage2_ReturnGetRegistrationsResponse=2;
	private ASMProcessorActivity m_activity;
	private Context m_context;
	private GetRegistrationsOut m_getRegistrationsOut;
	private String m_strRequest;
	/**
	 * Starts at zero by Java's default and counts as success. Each failure path sets it to 0x01,
	 * and response data is attached only while it is zero.
	 */
	private short m_statusCode;
	GetRegistrationsRequest m_request;
	AuthenticatorRecord m_authenticator;
	int m_currentStage;
	AsmDbHelper m_asmDbHelper;
	
	//Stage1_Start
	private byte[]  mBaCallerId = null;
	private byte[]  mBaPersonaId = null;

	/**
	 * Only stores its inputs; the request is not parsed until a stage or a synchronous method
	 * runs.
	 */
	public ASMGetRegistrationsHandler(ASMProcessorActivity activity, String strRequest, AsmDbHelper asmDbHelper){
		OnePassLogger.d(CLASS_NAME, "ASMGetRegistrationsHandler", RegisterIn.decryptString(""));
		OnePassLogger.i(CLASS_NAME, "ASMGetRegistrationsHandler", StringDecoder.decode("") + strRequest);
		m_activity = activity;
		m_strRequest = strRequest;
		m_asmDbHelper = asmDbHelper;
		OnePassLogger.d(CLASS_NAME, "ASMGetRegistrationsHandler", RegisterIn.decryptString(""));
	}
	
	public void setContext(Context context){
		OnePassLogger.d(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode(""));
		m_context = context;
		OnePassLogger.d(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode(""));
	}
	
	/**
	 * Any exception from parsing becomes null, so callers read null as a malformed request and
	 * report status 0x01.
	 */
	private GetRegistrationsRequest createGetRegistrationsRequest(){
		OnePassLogger.d(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode(""));
		GetRegistrationsRequest request=null;
		try{
			request = GetRegistrationsRequest.parseRequest(m_strRequest);
		}
		catch(Exception e){
			OnePassLogger.e(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode("") + e.getMessage());
			OnePassLogger.d(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode(""));
			return null;
		}
		OnePassLogger.d(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode(""));
		return request;
	}
	
	/**
	 * Reads m_authenticator, so the authenticator lookup must come first. A null list of app ids
	 * gives an empty array, so the response lists no apps instead of failing.
	 */
	private AppRegistration[] getAppRegistrations(String strCallerId, String strPersonaId){
		OnePassLogger.d(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode(""));
		AppRegistration[] arrAppReg=null;
		String[] arrAppId=null;
		arrAppId = m_asmDbHelper.getAppIds(m_authenticator.getAaid(), strCallerId, strPersonaId);
		if(arrAppId==null){
			OnePassLogger.w(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode(""));
			arrAppReg = new AppRegistration[0];
			OnePassLogger.d(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode(""));
			return arrAppReg;
		}
		for(int i=0;i<arrAppId.length;i++){
			OnePassLogger.i(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode("") + arrAppId[i].toString());
		}
		
		// One entry per app id, in the database's order. For example, app ids A and B give two
		// entries, each paired with the key ids stored for that aaid and app id.
		arrAppReg = new AppRegistration[arrAppId.length];
		String[] arrKeyId=null;
		for(int i=0;i<arrAppId.length;i++){
			arrKeyId = m_asmDbHelper.getKeyIds(m_authenticator.getAaid(),arrAppId[i]);
			arrAppReg[i] = new AppRegistration(arrAppId[i],arrKeyId);
		}
		OnePassLogger.d(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode(""));
		return arrAppReg;
	}
	
	@Override
	public void handleMessage(Message msg) {
		String strResponse=null;
		AppRegistration[] arrAppReg=null;
		
		OnePassLogger.d(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode(""));
		OnePassLogger.i(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode("") + msg.what);
		GetRegistrationsResponse response=null;
		
		switch(msg.what){
		case Stage1_Start:
			m_currentStage = Stage1_Start;
			
			//1.
			m_request=createGetRegistrationsRequest();
			// Each failure check in stage 1 returns right after posting stage 2, which then sends
			// status 0x01 with no data.
			if(m_request==null){
				m_statusCode = 0x01;

				this.sendEmptyMessage(Stage2_ReturnGetRegistrationsResponse);
				return;
			}
			//2.
			short  sAuthenicatorIndex = m_request.getAuthenticatorIndex();
			OnePassLogger.i(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode("") + sAuthenicatorIndex);
			//3. 
			m_authenticator = m_asmDbHelper.findAuthenticator(sAuthenicatorIndex);
			if(m_authenticator==null){
				m_statusCode = 0x01;
				
				// The response stage sends the error response
				this.sendEmptyMessage(Stage2_ReturnGetRegistrationsResponse);
				return;
			}
			
			OnePassLogger.i(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode("") + m_authenticator.getAaid());
			
			//4.
			
			mBaCallerId = ASMUtility.getCallerID(m_context);
			if(mBaCallerId==null){
				m_statusCode = 0x01;
				
				this.sendEmptyMessage(2);
				return;
			}
			// Ids are Base64-encoded because the database helper matches registrations by these
			// strings.
			String strCallerId = Base64Codec.encode(mBaCallerId);

			//5.
			
			mBaPersonaId = ASMUtility.getPersonaId(m_context);
			if(mBaPersonaId==null){
				m_statusCode = 0x01;
				
				this.sendEmptyMessage(2);
				return;
			}
			String strPersonaId = Base64Codec.encode(mBaPersonaId);

			//6. 
			arrAppReg = getAppRegistrations(strCallerId, strPersonaId);
			OnePassLogger.i(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode("") + arrAppReg.length);
			//7.
			if(ByteArrayUtil.debugEnabled){
				for(int i=0;i<arrAppReg.length;i++){
					AppRegistration ar=arrAppReg[i];
					OnePassLogger.i(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode("") + ar.getAppID());
					for(String strKeyId: ar.getKeyIDs()){
						OnePassLogger.i(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode("") + strKeyId);
					}
				}
			}
			//8.
			m_getRegistrationsOut=new GetRegistrationsOut();
			m_getRegistrationsOut.setAppRegs(arrAppReg);
			
			this.sendEmptyMessage(Stage2_ReturnGetRegistrationsResponse);
			break;
		case Stage2_ReturnGetRegistrationsResponse:
			m_currentStage = Stage2_ReturnGetRegistrationsResponse;

			response = new GetRegistrationsResponse();
			response.setStatusCode(m_statusCode);
			// On failure the JSON carries only the status code, with no registration list.
			if(m_statusCode == 0x00){
				response.setResponseData(m_getRegistrationsOut);
			}
			strResponse = response.toJson18();
			OnePassLogger.i(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode("") + strResponse);
			Intent activityIntent= new Intent();
			activityIntent.putExtra("message", strResponse);

	        Bundle bundleResult = new Bundle();
	        bundleResult.putString("message", strResponse);        
	        // Always reported as RESULT_OK; success or failure is carried in the JSON status code.
	        this.m_activity.responseToFidoClient(bundleResult, Activity.RESULT_OK);
			break;
		}
	}
	


	/**
	 * A synchronous version of the two stages that builds the same JSON into an Intent under the
	 * "message" extra. It returns null when parsing fails (newIntent stays null) or when no
	 * authenticator matches the index.
	 */
	public Intent getRegistrations(Intent intent){
		OnePassLogger.d(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode(""));
		Intent newIntent = null;
		String strResponse=null;
		AppRegistration[] arrAppReg=null;
		GetRegistrationsResponse response=null;
		String strCallerId, strPersonaId;
		
		//1.
		m_request=createGetRegistrationsRequest();
		if(m_request==null){
			m_statusCode = 0x01;
			OnePassLogger.e(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode(""));
		}
		else{
			//2.
			short  sAuthenicatorIndex = m_request.getAuthenticatorIndex();
			OnePassLogger.i(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode("") + sAuthenicatorIndex);
			//3.
			m_authenticator = m_asmDbHelper.findAuthenticator(sAuthenicatorIndex);
			// Unlike the parse-failure branch, this returns at once and skips the closing log.
			if(m_authenticator==null){
				m_statusCode = 0x01;
				return null;
			}
			//4.
			
			mBaCallerId = ASMUtility.getCallerID(m_context);
			strCallerId = Base64Codec.encode(mBaCallerId);
			//5.
			
			mBaPersonaId = ASMUtility.getPersonaId(m_context);
			strPersonaId = Base64Codec.encode(mBaPersonaId);
			//6.
			arrAppReg = getAppRegistrations(strCallerId, strPersonaId);
			OnePassLogger.i(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode("") + arrAppReg.length);
			//7.
			GetRegistrationsOut getRegistrationsOut=new GetRegistrationsOut();
			getRegistrationsOut.setAppRegs(arrAppReg);
			response = new GetRegistrationsResponse();
			response.setStatusCode(m_statusCode);
			// Data is attached only when the status field is zero, as in stage 2.
			if(m_statusCode == 0x00){
				response.setResponseData(getRegistrationsOut);
			}
			strResponse = response.toJson18();
			OnePassLogger.i(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode("") + strResponse);
			newIntent= new Intent();
			newIntent.putExtra("message", strResponse);
		}

		OnePassLogger.d(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode(""));
		return newIntent;
	}
	
	/**
	 * Builds and returns the response JSON string for the given authenticator index, without going
	 * through a parsed request. It returns null when the database has no app ids, whereas the
	 * private helper gives an empty list in that case. For example, one app id with two keys gives
	 * a response listing one registration with both key ids.
	 */
	public String getAppRegistrations(short sAuthenticatorIndex) {
		OnePassLogger.d(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode(""));
		String strResponse=null;
		AppRegistration[] arrAppReg=null;
		GetRegistrationsResponse response = null;
		OnePassLogger.i(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode("") + sAuthenticatorIndex);
		String strCallerId, strPersonaId;
		
		strCallerId = Base64Codec.encode(ASMUtility.getCallerID(m_context));
		
		strPersonaId = Base64Codec.encode(ASMUtility.getPersonaId(m_context));
		
		// The result of this lookup is used without a null check, so an unknown index cannot reach
		// the response-building steps.
		AuthenticatorRecord theAuthenticator = m_asmDbHelper.findAuthenticator(sAuthenticatorIndex);
		String[] arrAppId=null;
		arrAppId = m_asmDbHelper.getAppIds(theAuthenticator.getAaid(), strCallerId, strPersonaId);
		if(arrAppId==null){
			OnePassLogger.w(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode(""));
			OnePassLogger.d(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode(""));
			return null;
		}
		for(int i=0;i<arrAppId.length;i++){
			OnePassLogger.i(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode("") + arrAppId[i].toString());
		}
		
		arrAppReg = new AppRegistration[arrAppId.length];
		String[] arrKeyId=null;
		for(int i=0;i<arrAppId.length;i++){
			arrKeyId = m_asmDbHelper.getKeyIds(theAuthenticator.getAaid(),arrAppId[i]);
			arrAppReg[i] = new AppRegistration(arrAppId[i],arrKeyId);
		}

		GetRegistrationsOut getRegistrationsOut = new GetRegistrationsOut();
		getRegistrationsOut.setAppRegs(arrAppReg);
		
		response = new GetRegistrationsResponse();
		// Uses whatever status earlier calls left in the field; response data is included only
		// while that status is zero.
		response.setStatusCode(m_statusCode);
		if(m_statusCode == 0x00){
			response.setResponseData(getRegistrationsOut);
		}

		strResponse = response.toJson18();
		
		
		OnePassLogger.d(CLASS_NAME, RegisterIn.decryptString(""), StringDecoder.decode(""));
		
		return strResponse;
	}

}
