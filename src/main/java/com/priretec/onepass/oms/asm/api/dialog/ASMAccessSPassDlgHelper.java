/*
 * Connects the ASM's register, deregister, authenticate and setup requests to SPassActivity, a
 * separately started prompt whose check is chosen by mVerifyType. Each open*Dialog method runs in
 * two phases, chosen by whether rspBundle is empty. An empty bundle launches SPassActivity with
 * the verify type, a service or setup marker, optional JSON additional info, job, app id and the
 * result receiver from m_activity. A non-empty bundle is read as the prompt's reply, and its
 * resultCode is turned into a Message sent to m_handler, which must be the handler type each
 * method casts to. On success, register, deregister and authenticate stretch the reply bytes into
 * a wrap key with PBKDF2. They then encrypt that key into a pass code and either store it as, or
 * check it against, the challenge in the AttestationRecord that m_authDbHelper keeps for the key
 * handle.
 */
package com.priretec.onepass.oms.asm.api.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.crypto.CryptoUtils;
import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SPassActivity;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMDeregisterHandler;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.oms.asm.storage.AsmDbHelper;
import com.priretec.onepass.oms.authdb.AttestationRecord;
import com.priretec.onepass.oms.authdb.AuthDBHelper;
import com.priretec.onepass.oms.auth.AuthVerifier;
import com.priretec.onepass.oms.auth.AuthDeregister;

import java.util.Arrays;

/**
 * Shares m_context, m_activity, m_handler, m_authDbHelper and m_wrongPasscodeCnt with
 * ASMAccessDlgHelper. Every prompt this subclass shows is a new SPassActivity started through
 * m_context.
 */
@SuppressLint("NewApi")
public class ASMAccessSPassDlgHelper extends ASMAccessDlgHelper {
	
	/**
	 * Intent extra keys: each literal string is the extra's name, so changing one renames the
	 * extra the launched activity receives. Register, deregister and authenticate send VERIFY_TYPE
	 * and SERVICE_TYPE; setup sends VERIFY_TYPE and REG_TYPE instead.
	 */
	public static final String SERVICE_TYPE = "serviceType";
	public static final String VERIFY_TYPE = "veriyType";
	public static final String REG_TYPE = "reg";
	public static final String JOB_TYPE = "job";
	public static final String APPID_TYPE = "appid";
	
	private static final String CLASS_NAME = "ASMAccessSPassDlgHelper";
	
	/**
	 * Used here only for the enrollment and evaluation queries. Each prompt is a separate
	 * SPassActivity started by Intent.
	 */
	private SPassActivity mPassManafer;
	/**
	 * In isEnrollment, 1 selects the fingerprint query and 2 the iris query, and any other value
	 * yields false. The value is passed unchanged in every launch.
	 */
	public int mVerifyType;
	/**
	 * Stays null unless the additional info supplies a non-null job type. It is sent only when it
	 * is non-blank.
	 */
	private String mJob = null;
	private String mAppId = null;
	private AdditionalInfoContext mAdditailnalInfo;

	/**
	 * appId and additailnalInfo may be null. Only a non-null job type from the additional info is
	 * copied into mJob, so a null info and a null job type both leave mJob null.
	 */
	public ASMAccessSPassDlgHelper(ASMProcessorActivity activity, AsmDbHelper asmDbHelper, AuthDBHelper authDbHelper, Handler handler, int verifyType, AdditionalInfoContext additailnalInfo, String appId) { 
		super(activity, asmDbHelper, authDbHelper, handler);
		OnePassLogger.d(CLASS_NAME, "ASMAccessSPassDlgHelper", AuthDeregister.decodeString(""));		

		OnePassLogger.i(CLASS_NAME,"ASMAccessSPassDlgHelper", OPBase64URLHelper.decodeString("")+verifyType);
		OnePassLogger.i(CLASS_NAME,"ASMAccessSPassDlgHelper", AuthDeregister.decodeString("")+appId);

		this.mVerifyType = verifyType;
		this.mPassManafer = new SPassActivity();
	    if(additailnalInfo != null) { 
			String jobType = additailnalInfo.getJobType();
			if(jobType != null) {
				this.mJob = jobType;
			}
		}
		// Kept even when null; each launch checks it before calling toJSON.
		this.mAdditailnalInfo = additailnalInfo;
		this.mAppId = appId;
		OnePassLogger.d(CLASS_NAME, "ASMAccessSPassDlgHelper", OPBase64URLHelper.decodeString(""));		
		
	}

	/**
	 * Dispatches on mVerifyType: 1 asks mPassManafer about fingerprint enrollment, 2 about iris,
	 * and any other type returns the initial false. inBundle is only logged.
	 */
	@Override
	public boolean isEnrollment(Bundle inBundle) {
		OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString(""));		
	
		boolean isEnrollment = false;
		OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString("") + inBundle);		
	    if(this.mVerifyType == 1) {
	    	isEnrollment = mPassManafer.isPassEnrollmentFingerPrint(m_context);
	    } else if(this.mVerifyType == 2) {
			isEnrollment = mPassManafer.isPassEnrollmentIrisPrint(m_context);
	    }
		OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString(""));		

	    return isEnrollment;
	}
	
	
	/**
	 * Reports success for every input and changes no enrollment state.
	 */
	@Override
	public boolean resetEnrollment(String serviceType, boolean isEnroll, Bundle inBundle) { 
		// SPASS에서 RESET 기능 지원 불가능.
		return true;
	}
	
	/**
	 * Delegates to mPassManafer.isPassEvaluate with m_context; inBundle is only logged.
	 */
	@Override
	public boolean isEvaluate(Bundle inBundle) { 
		OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString(""));		

		OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString("")  + inBundle);		

		OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString(""));
		
		return mPassManafer.isPassEvaluate(m_context);
		
	}
	
	/**
	 * Register flow. An empty rspBundle launches the prompt and returns. A reply is answered on
	 * ASMRegisterHandler with what=5 on success, carrying the token and wrap key, or what=3 on any
	 * failure.
	 */
	@Override
	public void openRegisterInputDialog(byte[] keyHandle, Bundle rspBundle, Bundle options) { 	
	
		OnePassLogger.d(CLASS_NAME, AuthDeregister.decodeString(""), OPBase64URLHelper.decodeString(""));		

		OnePassLogger.i(CLASS_NAME, AuthDeregister.decodeString(""), OPBase64URLHelper.decodeString("") + rspBundle);		

		OnePassLogger.i(CLASS_NAME, AuthDeregister.decodeString(""), OPBase64URLHelper.decodeString("") + options);		

		// An empty bundle marks the first phase: no reply exists yet, so the prompt is started and
		// nothing is sent to the handler.
		if(rspBundle.size() == 0) { 
			Intent inspassDlg = new Intent(m_context, SPassActivity.class);
			inspassDlg.putExtra(VERIFY_TYPE, this.mVerifyType);
			inspassDlg.putExtra(SERVICE_TYPE, AuthDeregister.decodeString(""));
			if(mAdditailnalInfo != null) { 
				inspassDlg.putExtra(OPBase64URLHelper.decodeString(""), mAdditailnalInfo.toJSON());
			}
			// Job and app id are attached only when non-blank after trim, so a whitespace-only
			// value such as "  " is dropped.
			if(this.mJob != null && this.mJob.trim().toString().equals("") == false){
				inspassDlg.putExtra(JOB_TYPE, this.mJob);
			}

			if(this.mAppId != null && this.mAppId.trim().toString().equals("") == false){
				inspassDlg.putExtra(APPID_TYPE, this.mAppId);
			}

			if(this.mVerifyType == 1 || this.mVerifyType == 2 ){
				int requestCode = ASMProcessorActivity.DIALOG_RESULT;
			}
			// startActivity returns no result to the caller, so the receiver placed in the extras
			// is the only return channel this method hands over.
			inspassDlg.putExtra("receiver", m_activity.getResultReceiver());
			m_context.startActivity(inspassDlg);
		} else { 
			// resultCode cases: -2 is a prompt-side failure with its own code, 0 is success, 1 is
			// user cancel, -1 is verification failure, and anything else is an internal error.
			// Bundle.getInt returns 0 for a missing key, so a reply without resultCode takes the
			// success branch.
			int resultCode = rspBundle.getInt("resultCode");
			Handler asmDeregisterHandler;
			if(resultCode == -2) {
				// The cast throws ClassCastException unless m_handler is an ASMRegisterHandler, so
				// this helper must be built with the handler that matches the request being
				// served.
				asmDeregisterHandler = (ASMRegisterHandler)m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 3;
				Bundle outBundle = new Bundle();
				outBundle.putBoolean("samsungfail", true);
				outBundle.putInt("samsungfailcode", rspBundle.getInt(AuthDeregister.decodeString("")));
				msg.setData(outBundle);
				asmDeregisterHandler.sendMessage(msg);
			} else if(resultCode==0) { 
				// The reply bytes go through PBKDF2 with a fixed salt to produce the wrap key.
				// getRealPassCode then encrypts that key into the value held as the record's
				// challenge.
				byte[] wrapKey = getRealWrapKey(keyHandle, rspBundle.getByteArray(OPBase64URLHelper.decodeString("")));
			
				// Registration adopts the new pass code: when the stored challenge differs, it is
				// overwritten and saved. Later deregister and authenticate checks compare against
				// this value.
				AttestationRecord attRecord =  this.m_authDbHelper.findConfig(keyHandle);
				if(!Arrays.equals(attRecord.getChallenge(), getRealPassCode(wrapKey))) {
					attRecord.setChallenge(getRealPassCode(wrapKey));
					this.m_authDbHelper.updateConfig(attRecord);
				}
				// The token is generated for this key handle with a null second argument and is
				// returned as uvtoken next to the wrap key.
				byte[] OperationAuthorizationVerificationToken = new AuthVerifier().generateChallenge(this.m_context, null, keyHandle);

				// A successful verification clears the inherited wrong-passcode counter.
				m_wrongPasscodeCnt = 0;
				ASMRegisterHandler replyHandler = (ASMRegisterHandler)m_handler;
				Message rspMsg = m_handler.obtainMessage();
				rspMsg.what = 5;
				Bundle outBundle = new Bundle();
				outBundle.putBoolean("usercancel", false); 
				outBundle.putBoolean("internalerror", false); 
				outBundle.putByteArray("uvtoken", OperationAuthorizationVerificationToken);
				outBundle.putByteArray(AuthDeregister.decodeString(""), wrapKey); 
				rspMsg.setData(outBundle);
				replyHandler.sendMessage(rspMsg);
			} else { 
				int errMsg = resultCode;
				asmDeregisterHandler = (ASMRegisterHandler)m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 3;
				Bundle outBundle = new Bundle();
				// Failure mapping: 1 sets usercancel, -1 sets verifyfail, and any other code sets
				// internalerror with its sign flipped. For example, resultCode -7 gives
				// internalerrorcode 7, and a positive 5 gives -5.
				if(errMsg == 1) { 
					outBundle.putBoolean("usercancel", true); 
					msg.setData(outBundle);
				} else if(errMsg == -1) { 
					outBundle.putBoolean("verifyfail", true); 
					msg.setData(outBundle);
				} else { 
					outBundle.putBoolean("internalerror", true);
					outBundle.putInt("internalerrorcode", errMsg*(-1));
					msg.setData(outBundle);
				}
				asmDeregisterHandler.sendMessage(msg);
			}
		}
		OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString(""));
	}
	
	

	/**
	 * Deregister flow. It uses the same two phases and launch extras as registration, but every
	 * reply to ASMDeregisterHandler uses what=2, and the pass code must match the stored challenge
	 * rather than replace it.
	 */
	public void openDeRegisterInputDialog(byte[] keyHandle, Bundle rspBundle, Bundle options) { 	
		OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString(""));		

		OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString("") + rspBundle);		

		if(rspBundle.size() == 0) { 
			OnePassLogger.w(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString(""));		

			Intent inspassDlg = new Intent(m_context, SPassActivity.class);
			inspassDlg.putExtra(VERIFY_TYPE, this.mVerifyType);
			inspassDlg.putExtra(SERVICE_TYPE, OPBase64URLHelper.decodeString(""));
			if(mAdditailnalInfo != null) {
				inspassDlg.putExtra(AuthDeregister.decodeString(""), mAdditailnalInfo.toJSON());
			}

			if(this.mJob != null && this.mJob.trim().toString().equals("") == false){
				inspassDlg.putExtra(JOB_TYPE, this.mJob);
			}			
			if(this.mAppId != null && this.mAppId.trim().toString().equals("") == false){
				inspassDlg.putExtra(APPID_TYPE, this.mAppId);
			}
			
			if(this.mVerifyType == 1 || this.mVerifyType == 2 ){
				int requestCode = ASMProcessorActivity.DIALOG_RESULT;
			}
			inspassDlg.putExtra("receiver", m_activity.getResultReceiver());
			m_context.startActivity(inspassDlg);
			OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString(""));
		} else { 
			Handler asmDeregisterHandler;
			OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString(""));	

			// Same resultCode cases as registration; a missing key reads as 0 and takes the
			// success path.
			int resultCode = rspBundle.getInt("resultCode");
			// Forwards the prompt's own failure code, read from the reply bundle, together with
			// the failure flag.
			if(resultCode == -2) {
				OnePassLogger.w(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString(""));
				asmDeregisterHandler = (ASMDeregisterHandler)m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 2;
				Bundle outBundle = new Bundle();
				outBundle.putBoolean("samsungfail", true);
				outBundle.putInt("samsungfailcode", rspBundle.getInt(OPBase64URLHelper.decodeString("")));
				msg.setData(outBundle);
				asmDeregisterHandler.sendMessage(msg);
				OnePassLogger.d(CLASS_NAME, AuthDeregister.decodeString(""), OPBase64URLHelper.decodeString(""));
			} else if(resultCode==0) { 
				OnePassLogger.i(CLASS_NAME, AuthDeregister.decodeString(""), OPBase64URLHelper.decodeString(""));	

				byte[] wrapKey = getRealWrapKey(keyHandle, rspBundle.getByteArray(AuthDeregister.decodeString("")));
				AttestationRecord attRecord =  this.m_authDbHelper.findConfig(keyHandle);
				// A mismatch sets the challenge to null and reports only wrapfail.
				// Arrays.equals(null, x) is false for any non-null x, so later checks for this key
				// handle keep failing until a registration stores a pass code again.
				if(!Arrays.equals(attRecord.getChallenge(), getRealPassCode(wrapKey))) {
					OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString(""));	
				
					
					attRecord.setChallenge(null);
					this.m_authDbHelper.updateConfig(attRecord);

					ASMDeregisterHandler replyHandler = (ASMDeregisterHandler)m_handler;
					Message rspMsg = m_handler.obtainMessage();
					rspMsg.what = 2;
					Bundle outBundle = new Bundle();
					outBundle.putBoolean("wrapfail", true); 
					rspMsg.setData(outBundle);
					replyHandler.sendMessage(rspMsg);
					OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString(""));
				} else { 

				byte[] OperationAuthorizationVerificationToken = new AuthVerifier().generateChallenge(this.m_context, null, keyHandle);
				// A null token ends the request through returnErrorResponse, and no handler
				// message is sent on this path.
				if ( OperationAuthorizationVerificationToken == null) {
					OnePassLogger.e(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString(""));
					returnErrorResponse();
					OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString(""));
				} else {

				// The counter reset happens only once a token exists; the null-token path leaves
				// it unchanged.
				m_wrongPasscodeCnt = 0;
				
				ASMDeregisterHandler replyHandler = (ASMDeregisterHandler)m_handler;
				Message rspMsg = m_handler.obtainMessage();
				rspMsg.what = 2;
				Bundle outBundle = new Bundle();
				// All four failure flags are set false explicitly, alongside uvtoken and the wrap
				// key.
				outBundle.putBoolean("usercancel", false); 
				outBundle.putBoolean("verifyfail", false);
				outBundle.putBoolean("wrapfail", false); 
				outBundle.putBoolean("internalerror", false); 
				outBundle.putByteArray("uvtoken", OperationAuthorizationVerificationToken);
				outBundle.putByteArray(OPBase64URLHelper.decodeString(""), wrapKey); 
				rspMsg.setData(outBundle);
				replyHandler.sendMessage(rspMsg);
				OnePassLogger.d(CLASS_NAME, AuthDeregister.decodeString(""), OPBase64URLHelper.decodeString(""));
				}
			}
			} else { 

				int errMsg = resultCode;
				// The -1 and 1 cases only choose the log level here; the bundle mapping below
				// matches registration's.
				if(errMsg == -1) {
					OnePassLogger.w(CLASS_NAME, AuthDeregister.decodeString(""), OPBase64URLHelper.decodeString(""));
				} else if(errMsg == 1) {
					OnePassLogger.i(CLASS_NAME, AuthDeregister.decodeString(""), OPBase64URLHelper.decodeString(""));
				}
				asmDeregisterHandler = (ASMDeregisterHandler)m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 2;
				Bundle outBundle = new Bundle();
				if(errMsg == 1) { 
					outBundle.putBoolean("usercancel", true); 
					msg.setData(outBundle);
				} else if(errMsg == -1) { 
					outBundle.putBoolean("verifyfail", true); 
					msg.setData(outBundle);
				} else { 
					outBundle.putBoolean("internalerror", true);
					outBundle.putInt("internalerrorcode", errMsg*(-1));
					msg.setData(outBundle);
				}
				asmDeregisterHandler.sendMessage(msg);
				OnePassLogger.d(CLASS_NAME, AuthDeregister.decodeString(""), OPBase64URLHelper.decodeString(""));
			}
		}
		
	}


	/**
	 * Authenticate flow. It launches with the same extras as registration, and replies go to
	 * ASMAuthenticateHandler as what=4. The pass-code check and the null-token handling match
	 * deregistration.
	 */
	@Override
	public void openAuthenticateInputDialog(byte[] keyHandle, Bundle rspBundle, Bundle options) { 

		OnePassLogger.d(CLASS_NAME, AuthDeregister.decodeString(""), OPBase64URLHelper.decodeString(""));		

		OnePassLogger.i(CLASS_NAME, AuthDeregister.decodeString(""), OPBase64URLHelper.decodeString("") + rspBundle);		

		OnePassLogger.i(CLASS_NAME, AuthDeregister.decodeString(""), OPBase64URLHelper.decodeString("") + options);		
		

		if(rspBundle.size() == 0) { 
			Intent inspassDlg = new Intent(m_context, SPassActivity.class);
			inspassDlg.putExtra(VERIFY_TYPE, this.mVerifyType);
			inspassDlg.putExtra(SERVICE_TYPE, AuthDeregister.decodeString(""));
			if(mAdditailnalInfo != null) { 
				inspassDlg.putExtra(OPBase64URLHelper.decodeString(""), mAdditailnalInfo.toJSON());
			}
			if(this.mJob != null && this.mJob.trim().toString().equals("") == false){
				inspassDlg.putExtra(JOB_TYPE, this.mJob);
			}

			if(this.mAppId != null && this.mAppId.trim().toString().equals("") == false){
				inspassDlg.putExtra(APPID_TYPE, this.mAppId);
			}

			if(this.mVerifyType == 1 || this.mVerifyType == 2 ){
				int requestCode = ASMProcessorActivity.DIALOG_RESULT;
			}
			inspassDlg.putExtra("receiver", m_activity.getResultReceiver());
			m_context.startActivity(inspassDlg);
			OnePassLogger.d(CLASS_NAME, AuthDeregister.decodeString(""), OPBase64URLHelper.decodeString(""));
		} else { 

			Handler asmAuthenticateHandler;
			int resultCode = rspBundle.getInt("resultCode");
			// A -2 reply carries the prompt's failure code, which is copied into the outgoing
			// bundle.
			if(resultCode == -2) {
				asmAuthenticateHandler = (ASMAuthenticateHandler)m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 4;						// 4REPLY_AUTHENTICATE
				Bundle outBundle = new Bundle();
				outBundle.putBoolean("samsungfail", true);
				outBundle.putInt("samsungfailcode", rspBundle.getInt(AuthDeregister.decodeString("")));
				msg.setData(outBundle);
				asmAuthenticateHandler.sendMessage(msg);
				OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString(""));
			} else if(resultCode==0) { 
				byte[] wrapKey = getRealWrapKey(keyHandle, rspBundle.getByteArray(OPBase64URLHelper.decodeString("")));
				AttestationRecord attRecord =  this.m_authDbHelper.findConfig(keyHandle);
				// Unlike registration, a mismatch is not adopted: the challenge is wiped and only
				// wrapfail is reported, with no token or wrap key.
				if(!Arrays.equals(attRecord.getChallenge(), getRealPassCode(wrapKey))) {
					attRecord.setChallenge(null);
					this.m_authDbHelper.updateConfig(attRecord);

					ASMAuthenticateHandler replyHandler = (ASMAuthenticateHandler)m_handler;
					Message rspMsg = m_handler.obtainMessage();
					rspMsg.what = 4;
					Bundle outBundle = new Bundle();
					outBundle.putBoolean("wrapfail", true); 
					rspMsg.setData(outBundle);
					replyHandler.sendMessage(rspMsg);
					OnePassLogger.d(CLASS_NAME, AuthDeregister.decodeString(""), OPBase64URLHelper.decodeString(""));
				} else { 

				// Reached only when the recomputed pass code equals the stored challenge.
				byte[] OperationAuthorizationVerificationToken = new AuthVerifier().generateChallenge(this.m_context, null, keyHandle);
				if ( OperationAuthorizationVerificationToken == null) {
					OnePassLogger.e(CLASS_NAME, AuthDeregister.decodeString(""),OPBase64URLHelper.decodeString(""));		
					returnErrorResponse();
					OnePassLogger.d(CLASS_NAME, AuthDeregister.decodeString(""), OPBase64URLHelper.decodeString(""));
				} else { 


				m_wrongPasscodeCnt = 0;
				ASMAuthenticateHandler replyHandler = (ASMAuthenticateHandler)m_handler;
				Message rspMsg = m_handler.obtainMessage();
				rspMsg.what = 4;						// 4REPLY_AUTHENTICATE
				Bundle outBundle = new Bundle();
				outBundle.putBoolean("usercancel", false); 
				outBundle.putBoolean("verifyfail", false);
				outBundle.putBoolean("wrapfail", false); 
				outBundle.putBoolean("internalerror", false); 
				outBundle.putByteArray("uvtoken", OperationAuthorizationVerificationToken);
				outBundle.putByteArray(AuthDeregister.decodeString(""), wrapKey); 
				rspMsg.setData(outBundle);
				replyHandler.sendMessage(rspMsg);
				OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString(""));
			}
			} } else { 
				// Same failure mapping as the other flows: 1 sets usercancel, -1 sets verifyfail,
				// and anything else sets internalerror with the code negated.
				int errMsg = resultCode;
				asmAuthenticateHandler = (ASMAuthenticateHandler)m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 4;						// 4REPLY_AUTHENTICATE
				Bundle outBundle = new Bundle();
				if(errMsg == 1) { 
					outBundle.putBoolean("usercancel", true);   
					msg.setData(outBundle);
				} else if(errMsg == -1) { 
					outBundle.putBoolean("verifyfail", true);  
					msg.setData(outBundle);
				} else { 
					outBundle.putBoolean("internalerror", true);
					outBundle.putInt("internalerrorcode", errMsg*(-1));
					msg.setData(outBundle);
				}
				asmAuthenticateHandler.sendMessage(msg);
				OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString(""));
			}
		}
	}

	/**
	 * Setup flow. keyHandle is never read. The launch omits service type, job and app id, and the
	 * reply goes to ASMRegisterHandler as what=1 on success or what=3 on failure.
	 */
	@Override
	public void openSetupDialog(byte[] keyHandle, Bundle rspBundle, Bundle options) { 
		/** DONT USE KEYHANDLE **/
		OnePassLogger.d(CLASS_NAME, AuthDeregister.decodeString(""), OPBase64URLHelper.decodeString(""));		

		OnePassLogger.i(CLASS_NAME, AuthDeregister.decodeString(""), OPBase64URLHelper.decodeString("") + rspBundle);		
		OnePassLogger.i(CLASS_NAME, AuthDeregister.decodeString(""), OPBase64URLHelper.decodeString("") + options);		
	
		if(rspBundle.size() == 0) { 
			Intent inspassDlg = new Intent(m_context, SPassActivity.class);
			inspassDlg.putExtra(VERIFY_TYPE, this.mVerifyType);
			// Marks the launch as setup; the extra's value is the same string as its key.
			inspassDlg.putExtra(REG_TYPE, REG_TYPE);
			
			if(this.mAdditailnalInfo != null) { 
				inspassDlg.putExtra(AuthDeregister.decodeString(""), mAdditailnalInfo.toJSON());
			}
			if(this.mVerifyType == 1 || this.mVerifyType == 2 ){
				int requestCode = ASMProcessorActivity.DIALOG_RESULT;
			}
			inspassDlg.putExtra("receiver", m_activity.getResultReceiver());
			m_context.startActivity(inspassDlg);
			OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString(""));
		} else { 
			// Setup maps 0 to success, -2 to the prompt's failure code, 1 to cancel, and every
			// other code to internalerror.
			int resultCode = rspBundle.getInt("resultCode");
			ASMRegisterHandler asmRegisterHandler;
			if(resultCode == -2) {
				asmRegisterHandler = (ASMRegisterHandler)m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 3;
				Bundle outBundle = new Bundle();
				outBundle.putBoolean("samsungfail", true);
				outBundle.putInt("samsungfailcode", rspBundle.getInt(OPBase64URLHelper.decodeString("")));
				msg.setData(outBundle);
				asmRegisterHandler.sendMessage(msg);
			} else if(resultCode==0) { 
				// Success sends an empty bundle; setup derives no key material and touches no
				// attestation record.
				asmRegisterHandler = (ASMRegisterHandler)m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 1;
				Bundle outBundle = new Bundle();
				msg.setData(outBundle);
				asmRegisterHandler.sendMessage(msg);
			} else { 
				int errMsg = resultCode;
				asmRegisterHandler = (ASMRegisterHandler)m_handler;
				Message msg = m_handler.obtainMessage();
				msg.what = 3;
				Bundle outBundle = new Bundle();
				// Setup has no separate verification-failure case: -1 falls through to
				// internalerror with internalerrorcode 1.
				if(errMsg == 1) { 
					outBundle.putBoolean("usercancel", true); 
					msg.setData(outBundle);
					asmRegisterHandler.sendMessage(msg);
				} else { 

					outBundle.putBoolean("internalerror", true);
					outBundle.putInt("internalerrorcode", errMsg*(-1));
					msg.setData(outBundle);
					asmRegisterHandler.sendMessage(msg);
				}
			}
			OnePassLogger.d(CLASS_NAME, AuthDeregister.decodeString(""), OPBase64URLHelper.decodeString(""));
		}
	}

	
	/**
	 * Encrypts the PBKDF2 output with a fixed key string to get the pass code that is stored as,
	 * and compared with, AttestationRecord challenges. On CodedException it calls
	 * returnErrorResponse and returns null; Arrays.equals with null is true only when the
	 * challenge is also null.
	 */
	private byte[] getRealPassCode(byte[] wrappedKey) {			
		OnePassLogger.d(CLASS_NAME, AuthDeregister.decodeString(""), OPBase64URLHelper.decodeString(""));		

		try { 
			OnePassLogger.d(CLASS_NAME, AuthDeregister.decodeString(""), OPBase64URLHelper.decodeString(""));		

			return CryptoUtils.encrypt(wrappedKey, AuthDeregister.decodeString("").getBytes());
		} catch (CodedException e) { 
				OnePassLogger.e(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString("") + e.getMessage());
				returnErrorResponse();
				OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString(""));		

				return null;
		}
	}
	
	/**
	 * Stretches the reply bytes with OPCryptoHelper.pbkdf2 under a fixed salt. With input and salt
	 * fixed, the same reply bytes give the same wrap key, which lets later flows recompute and
	 * compare the pass code. On OPException it calls returnErrorResponse and returns null.
	 */
	private byte[] getRealWrapKey(byte[] keyHandle, byte[] passCode) { 
		OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), AuthDeregister.decodeString(""));		

		byte[] wrappedKey = null;
		try { 
			wrappedKey = OPCryptoHelper.pbkdf2(passCode, OPBase64URLHelper.decodeString("").getBytes());
		} catch (OPException e) { 
			OnePassLogger.e(CLASS_NAME, AuthDeregister.decodeString(""), OPBase64URLHelper.decodeString("") + e);
			returnErrorResponse();
			return null;
		}
		return wrappedKey;
	}
	
	/**
	 * Looks up a resource by name and type in this app's package via Resources.getIdentifier,
	 * which returns 0 when no such resource exists.
	 */
	public int getResourceId(String type, String variableName)  {
		int resId = m_context.getResources().getIdentifier(variableName, type, m_context.getPackageName());
		return resId;
	}
}
