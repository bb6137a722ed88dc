/*
 * Runs the PIN (passcode) steps of an authenticator processor: first setup, verification during
 * registration, authentication, the enrollment check and reset. Each open*Dialog method handles
 * two cases. With an empty result bundle it launches NewPinActivity or a custom PIN view. With a
 * non-empty bundle it switches on "resultCode" and posts a Message to the shared m_handler, cast
 * to ASMRegisterHandler or ASMAuthenticateHandler. PIN records are stored per "key_id" through
 * PinDBHelper, and AuthVerifier.generateChallenge turns a key id and the AAID into the uvToken
 * carried by the message. When an OPPinRequestListener is registered, setup skips the dialog and
 * passes the PIN to successAutoRegist, which derives a PBKDF2 wrap key and stores an encrypted
 * record.
 */
package com.priretec.onepass.oms.asm.api.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.fido.crypto.CryptoUtils;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.oms.api.OMSPinDesign;
import com.priretec.onepass.oms.api.OMSPinManager;
import com.priretec.onepass.oms.asm.api.dialog.ui.pin.NewPinActivity;
import com.priretec.onepass.oms.asm.api.dialog.ui.pin.NewPinCustomView;
import com.priretec.onepass.oms.asm.api.dialog.ui.pin.PinDBHelper;
import com.priretec.onepass.oms.asm.api.dialog.ui.pin.PinUtil;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.priretec.onepass.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.priretec.onepass.oms.asm.command.DeregisterIn;
import com.priretec.onepass.oms.asm.storage.AsmDbHelper;
import com.priretec.onepass.oms.asm.utility.ASMCheckUtility;
import com.priretec.onepass.oms.bioserver.context.RequestServiceContext;
import com.priretec.onepass.oms.auth.AuthVerifier;
import com.priretec.onepass.common.StringDecoder;
import com.priretec.onepass.oms.authdb.AuthDBHelper;
import com.priretec.onepass.oms.listener.OPPinRequestCallback;
import com.priretec.onepass.oms.listener.OPPinRequestListener;
import com.quarira.transkey.TransKeyCipher;

import java.util.Arrays;

/**
 * PIN flavour of ASMAccessDlgHelper; it relies on the inherited m_context, m_activity, m_handler,
 * m_authDbHelper, m_wrongPasscodeCnt and returnErrorResponse.
 */
public class ASMAccessPinDlgHelper extends ASMAccessDlgHelper {
	private static final String CLASS_NAME = "ASMAccessPinDlgHelper";

	// PIN request codes
	public static final int RequestUserPinForInit = 1;
	/**
	 * Sent as the "req" extra both for authentication and for verification during registration;
	 * startActivity chooses the registration custom view only when "req" equals
	 * RequestUserPinForInit.
	 */
	public static final int RequestUserPinForAuth = 2;
	public static final int RequestIsEnoll = 3;
	public static final int RequestUserPinForDereg = 4;
	public static final int RequestUserPinForChange = 5;
	/**
	 * Shared singleton that supplies the custom views, the exact PIN length, the allowed verify
	 * count and the error-message style used below.
	 */
	private OMSPinDesign mPinDesign = null;

	/**
	 * Compared with the request AAID (isEnrollment, openSetupDialog) or the reset type
	 * (resetEnrollment). A match chooses PinDBHelper's certificate-PIN rows instead of the
	 * ordinary rows keyed by "key_id".
	 */
	public final String PRIVATE_CERTIFICATE_PIN_AAID = "";

	public ASMAccessPinDlgHelper(final ASMProcessorActivity activity, final AsmDbHelper dbHelper, final AuthDBHelper authDbHelper, final Handler handler) {
		super(activity, dbHelper, authDbHelper, handler);
		// Fetched once here; checkPin and openRegisterInputDialog also call
		// OMSPinDesign.getInstance() directly, so both read the same singleton.
		mPinDesign = OMSPinDesign.getInstance();
	}

	/**
	 * Reports a cancelled registration as message what=3 with "usercancel"=true. m_handler must be
	 * an ASMRegisterHandler, or the cast throws ClassCastException. Called from the setup listener
	 * callback when the supplied PIN fails the format check.
	 */
	private void doCancel() {
		OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));

		ASMRegisterHandler regScreenHandler = (ASMRegisterHandler) m_handler;
		Message regMsg = regScreenHandler.obtainMessage();
		regMsg.what = 3;

		Bundle msgBundle = new Bundle();
		msgBundle.putBoolean("usercancel", true);
		regMsg.setData(msgBundle);
		regScreenHandler.sendMessage(regMsg);

		OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));
	}

	/**
	 * Decrypts keypad ciphertext into a passcodeSize-byte buffer, using wrapKey as the cipher's
	 * secure key. Returns the text on success, a fixed fallback string when decryption reports
	 * failure, and null if anything throws.
	 */
	private StringBuffer getPlainData(final String encData, final byte[] wrapKey, final int passcodeSize) {
		OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));
        OnePassLogger.i(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));
        OnePassLogger.i(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt("")+passcodeSize);

		byte[] seedKey = null;

	    TransKeyCipher cipher = null;
	    StringBuffer tmpPass = null;

	    try {
	        cipher = new TransKeyCipher(DeregisterIn.decodeString(""));
	        cipher.setSecureKey(wrapKey);
	        // The buffer length decides how many plain bytes are read back, so passcodeSize must
	        // equal the entered passcode length.
	        seedKey = new byte[passcodeSize];
	        if (cipher.getDecryptCipherData(encData, seedKey)) {
	            tmpPass = new StringBuffer(new String(seedKey));
	            for (int i = 0; i < passcodeSize; i++) {
	                // Overwrites the plain bytes with 0x01 once they have been copied into the
	                // StringBuffer, so the byte array no longer holds the PIN.
	                seedKey[i] = 0x01;
	            }
	        } else {
	            tmpPass = new StringBuffer(RequestServiceContext.decrypt(""));
	        }
	    } catch (Exception e) {
	    	OnePassLogger.e(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt("")+e.getMessage());
	    }
	    OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));
	    return tmpPass;
	}

	/**
	 * Encrypts a fixed byte string (not the PIN) under the PIN-derived wrap key and returns the
	 * ciphertext as the record that successAutoRegist stores. Only the key changes from user to
	 * user. On OPException it has already sent the error response and returns null, which the
	 * caller treats as "stop".
	 */
	private byte[] getRealPassCode(byte[] wrapKey) {
		OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));
		byte[] realPassCode = null;
		try{
			OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));
			realPassCode = OPCryptoHelper.encryptWithWrapkey(DeregisterIn.decodeString("") .getBytes(), wrapKey);

		}catch(OPException e){
			OnePassLogger.e(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString("")+e);
			returnErrorResponse();
			OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));
			return null;
		}
		return realPassCode;
	}

	/**
	 * Derives the wrap key with PBKDF2 from the PIN bytes and the salt of the authenticator record
	 * that m_authDbHelper finds by AAID. The same PIN and the same authenticator salt always give
	 * the same key. On OPException it sends the error response and returns null.
	 */
	private byte[] getRealWrapKey(byte[] aaid, byte[] userPinvalue) {
		OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));
		byte[] realWrapKey = null;
		try{
			realWrapKey = OPCryptoHelper.pbkdf2(userPinvalue, m_authDbHelper.findAuthenticator(aaid).getSalt());
		}catch(OPException e){
			OnePassLogger.e(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString("")+e);
			returnErrorResponse();
			return null;
		}
		return realWrapKey;
	}

	/**
	 * Shows the PIN UI. A custom view is used only when the design enables it and the matching
	 * view is non-null; in every other case the intent starts NewPinActivity through m_context.
	 */
	private void startActivity(final Intent intent, final Bundle addInfo){
		OnePassLogger.i(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));
		if(mPinDesign.isEnableCustomView()){
			OnePassLogger.i(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));
			NewPinCustomView pinCustomView = null;
			if(intent.getIntExtra("req", -1) == RequestUserPinForInit){
				// Only RequestUserPinForInit selects the registration view; authentication and
				// verification during registration both send RequestUserPinForAuth and so get the
				// authentication view.
				pinCustomView = mPinDesign.getRegCustomView();
			}else{
				pinCustomView = mPinDesign.getAuthCustomView();
			}

			if(pinCustomView != null){
				OnePassLogger.i(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));

				// The receiver is set before process(intent) so that the view reports to the same
				// ResultReceiver that the activity path passes in the "receiver" extra.
				pinCustomView.setResultReceiver(m_activity.getResultReceiver());
				pinCustomView.process(intent);
				OnePassLogger.i(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));

				// 4: passcode authenticator type
				pinCustomView.getAuthnrStatusListener().onAuthnrStart(pinCustomView, 4, pinCustomView.getCancelCallback(), null);
			}else{
				OnePassLogger.e(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));
				m_context.startActivity(intent);
			}
		}else{
			OnePassLogger.i(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));

			m_context.startActivity(intent);
		}
		OnePassLogger.i(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));
	}

	/**
	 * Pin 포맷 체크 (형식 일치 및 최대 길이 일치)
	 * @param value - 숫자 패스워드
	 * @return 성공여부 false : null 또는 형식 불일치 , true : 성공
	 */
	public boolean checkPin(final byte[] value){
		OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));

		boolean ret = false;

		OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt("")+ value);

		// Pattern that the PIN text must match in full (String.matches anchors the whole string).
		String PIN_REGEX = DeregisterIn.decodeString("");

		// A null PIN returns false before any conversion.
		if(value == null) return ret;

		OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString("")+ value.length);
		// Copied into a char array so the characters can be zeroed below once the check is done.
		char[] chars = new String(value).toCharArray();
		OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));

		// Both conditions must hold: the text matches the pattern and its length equals
		// getPinMaxLength() exactly. For example, with a maximum of 6, "12345" is rejected even if
		// it matches.
		if(String.valueOf(chars).matches(PIN_REGEX) && String.valueOf(chars).length() == OMSPinDesign.getInstance().getPinMaxLength()){
			ret = true;
		}else{
			OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));
		}

		Arrays.fill(chars, '\0');

		OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));

		return ret;
	}

	/**
	 * Argument order is (type, name): pVariableName is the resource type and pResourcename the
	 * entry name, both looked up in the app's own package. Android returns 0 when no such resource
	 * exists.
	 */
	public int getResourceId(final String pVariableName, final String pResourcename){
		return m_context.getResources().getIdentifier(pResourcename, pVariableName, m_context.getPackageName());
	}

	@Override
	public boolean isEnrollment(final Bundle inputInfo) {
		OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));

		boolean retVal = false;
		// The AAID arrives as a String and is compared byte-wise; "key_id" is the lookup key for
		// the stored PIN row.
		byte[] aaid = inputInfo.getString("aaid").getBytes();
		String salt = inputInfo.getString("key_id");
		PinDBHelper pdh = new PinDBHelper(m_context);
		byte[] realWrapKey = null;
		byte[] pinEnc = null;

		// The certificate-PIN AAID is looked up in the certificate table; any other AAID is looked
		// up in the ordinary wrap-key table. Only one of the two variables can become non-null.
		if(Arrays.equals(aaid, PRIVATE_CERTIFICATE_PIN_AAID.getBytes())){
			pinEnc = pdh.selectCertificatePin(salt);
		}else{
			realWrapKey = pdh.select(salt);
		}

		// Enrolled means the selected table has a row for this key_id; the contents are not
		// checked.
		if(realWrapKey != null || pinEnc != null){
			OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));
			retVal = true;
		}else{
			OnePassLogger.i(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));
			OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));
		}
		return retVal;
	}

	@Override
	public boolean isEvaluate(final Bundle inputInfo) {
		// Unconditionally true; this helper performs no evaluation step.
		return true;
	}

	@Override
	public void openAuthenticateInputDialog(byte[] aaid, Bundle bundle, Bundle addInfo) {
		OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));
		OnePassLogger.i(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString("")+ bundle);
		OnePassLogger.i(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString("")+ addInfo);

		// Empty bundle: first call of the round, which launches the PIN screen with the AAID,
		// addInfo and receiver and returns at once.
		if(bundle.size() == 0){
			Intent _intent = new Intent(m_context, NewPinActivity.class);
			_intent.putExtra("req", RequestUserPinForAuth);
			_intent.putExtra("title", RequestServiceContext.decrypt(""));
			_intent.putExtra("aaid", aaid);
			_intent.putExtra("addinfo", addInfo);
			_intent.putExtra("receiver", m_activity.getResultReceiver());
			startActivity(_intent, addInfo);
			return;

		}else{
			int resultCode = bundle.getInt("resultCode");
			OnePassLogger.i(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt("")+resultCode);
			// Result codes handled: 0 success, -1 internal error, 1 user cancel, 5 verification
			// failed (with lock info), 6 network error. Any other code posts nothing.
			switch (resultCode) {
			case 0:
				OnePassLogger.i(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));
				byte[] keyId = bundle.getByteArray(DeregisterIn.decodeString(""));

				AuthVerifier ath = new AuthVerifier();
				// The key id returned by the PIN screen and the AAID produce the user-verification
				// token. A null token sends an error response and posts no handler message.
				byte[] uvToken = ath.generateChallenge(m_context, keyId, aaid);

				OnePassLogger.i(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString("")+ keyId + RequestServiceContext.decrypt("") + uvToken);
				if(uvToken ==  null){
					OnePassLogger.e(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));
					returnErrorResponse();
					OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));
					return;
				}

				ASMAuthenticateHandler authScreenHandler = (ASMAuthenticateHandler) m_handler;
				Message authMsg = authScreenHandler.obtainMessage();
				// Every authentication outcome uses what=4; the handler tells them apart by the
				// bundle flags (usercancel, internalerror, verifyfail, networkerror).
				authMsg.what = 4;

				Bundle msgBundle = new Bundle();
				msgBundle.putBoolean("usercancel", false);
				msgBundle.putBoolean("internalerror", false);
				msgBundle.putByteArray("uvtoken", uvToken);
				msgBundle.putByteArray(DeregisterIn.decodeString(""), keyId);

				authMsg.setData(msgBundle);
				authScreenHandler.sendMessage(authMsg);
				break;

			case -1:
				OnePassLogger.i(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));
				returnErrorResponse();
				break;
			case 1:
				OnePassLogger.i(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));

				ASMAuthenticateHandler authScreenHandler1 = (ASMAuthenticateHandler) m_handler;
                Message authMsg1 = authScreenHandler1.obtainMessage();
                authMsg1.what = 4;
                Bundle msgBundle1 = new Bundle();
                msgBundle1.putBoolean("usercancel", true);
                authMsg1.setData(msgBundle1);
                authScreenHandler1.sendMessage(authMsg1);
				break;
			case 5:
			    m_context.getResources();

			    ASMAuthenticateHandler authScreenHandler2 = (ASMAuthenticateHandler) m_handler;
                Message authMsg2 = authScreenHandler2.obtainMessage();
                authMsg2.what = 4;

                Bundle msgBundle2 = new Bundle();
                msgBundle2.putBoolean("verifyfail", true);
                // The PIN screen's lock status string is forwarded unchanged so the handler can
                // report it.
                msgBundle2.putString("lockstatusinfo", bundle.getString("lockstatusinfo"));
                authMsg2.setData(msgBundle2);
                authScreenHandler2.sendMessage(authMsg2);
				break;
			case 6:
				m_context.getResources();

				ASMAuthenticateHandler authScreenHandler3 = (ASMAuthenticateHandler) m_handler;
                Message authMsg3 = authScreenHandler3.obtainMessage();
                authMsg3.what = 4;

                Bundle msgBundle3 = new Bundle();
                msgBundle3.putBoolean("networkerror", true);

                int errorCode = bundle.getInt(RequestServiceContext.decrypt(""));
                // The code is negated before posting; for example an incoming 1001 is posted as
                // -1001.
                msgBundle3.putInt(DeregisterIn.decodeString(""), errorCode * -1);

                authMsg3.setData(msgBundle3);
                authScreenHandler3.sendMessage(authMsg3);
                break;
			}
		}

		OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));
	}

	@Override
	public void openRegisterInputDialog(byte[] aaid, Bundle bundle, Bundle addInfo) {
		OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));
		OnePassLogger.i(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt("")+bundle);
		OnePassLogger.i(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt("")+addInfo);

		// Launched with RequestUserPinForAuth and title "reg": the user re-enters an existing PIN
		// to verify it, so the authentication custom view is used.
		if(bundle.size() == 0){
			Intent _intent = new Intent(m_context, NewPinActivity.class);
			_intent.putExtra("req", RequestUserPinForAuth);
			_intent.putExtra("title", "reg");

			_intent.putExtra("aaid", aaid);
			_intent.putExtra("addinfo", addInfo);
			_intent.putExtra("receiver", m_activity.getResultReceiver());
			startActivity(_intent, addInfo);
			OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));
			return;

		}else{
			int resultCode = bundle.getInt("resultCode");
			OnePassLogger.i(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt("")+resultCode);
			switch (resultCode) {
			case 0:
				byte[] keyId = bundle.getByteArray(DeregisterIn.decodeString(""));

				//사용자의 패스코드를 가져온다.
				PinDBHelper pdh = new PinDBHelper(m_context);
				// Loads the stored record for this key_id, which successAutoRegist wrote as a
				// fixed string encrypted under the wrap key.
				byte[] realValue = pdh.select(addInfo.getString("key_id"));

                boolean isVerifyOk = false;
				try {
                    // Checks the PIN by decrypting the stored record with the returned keyId and
                    // comparing the result with fixed bytes. A CodedException counts as a mismatch
                    // rather than an error.
                    if(Arrays.equals(RequestServiceContext.decrypt("").getBytes(), CryptoUtils.decrypt(keyId, realValue)))
                        isVerifyOk = true;
                    else {
                        OnePassLogger.w(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));
                        isVerifyOk = false;
                    }
                } catch (CodedException e) {
                    OnePassLogger.e(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));
                    OnePassLogger.e(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt("") + e.getMessage());
                    isVerifyOk = false;
                }

                byte[] uvToken = null;
				// A token is generated only after a match. A mismatch and a null token both fall
				// into the same wrong-attempt branch below.
				if (true == isVerifyOk) {
                    AuthVerifier ath = new AuthVerifier();
                    uvToken = ath.generateChallenge(m_context, keyId, aaid);
                }
				if (uvToken == null) {
                    final int nLastPasscodeVerifyCnt = mPinDesign.getVerifyCount();
                    // m_wrongPasscodeCnt is inherited and is reset only on success. The equality
                    // test means that with a verify count of 5, attempts 1–4 re-prompt and the 5th
                    // posts "verifyfail".
                    ++m_wrongPasscodeCnt;

                    if(m_wrongPasscodeCnt == nLastPasscodeVerifyCnt){
                        ASMRegisterHandler regScreenHandler = (ASMRegisterHandler) m_handler;
                        Message regMsg = regScreenHandler.obtainMessage();
                        regMsg.what = 3;

                        Bundle msgBundle = new Bundle();
                        msgBundle.putBoolean("verifyfail", true);
                        regMsg.setData(msgBundle);
                        regScreenHandler.sendMessage(regMsg);

                        OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));
                    }else {
                        Intent _intent = new Intent(m_context, NewPinActivity.class);
                        // With style 1 the attempt count and limit go to the PIN screen as extras;
                        // otherwise a Toast shows a string resource formatted with the count, and
                        // the screen gets no count.
                        if (OMSPinDesign.getInstance().getShowErrorMsgType() == 1) {
                            _intent.putExtra(DeregisterIn.decodeString(""), m_wrongPasscodeCnt);
                            _intent.putExtra(RequestServiceContext.decrypt(""), mPinDesign.getVerifyCount());
                        } else {
                            String msg = m_context.getResources().getString(getResourceId(DeregisterIn.decodeString(""), RequestServiceContext.decrypt("")));
                            String errorMSG = String.format(msg, m_wrongPasscodeCnt);
                            Toast toast = Toast.makeText(m_context, errorMSG, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        _intent.putExtra("req", RequestUserPinForAuth);
                        _intent.putExtra("title", "reg");
                        _intent.putExtra("receiver", m_activity.getResultReceiver());
                        startActivity(_intent, addInfo);
                        OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));
                    }
                } else {
				    // Success clears the failure counter so the next registration starts from
				    // zero.
				    m_wrongPasscodeCnt = 0;

				    ASMRegisterHandler regScreenHandler = (ASMRegisterHandler) m_handler;
                    Message regMsg = regScreenHandler.obtainMessage();
                    // A successful verification posts what=5, while cancel and failure in this
                    // method post what=3.
                    regMsg.what = 5;

                    Bundle msgBundle = new Bundle();
                    msgBundle.putBoolean("usercancel", false);
                    msgBundle.putBoolean("internalerror", false);
                    msgBundle.putByteArray("uvtoken", uvToken);
                    msgBundle.putByteArray(DeregisterIn.decodeString(""), keyId);
                    regMsg.setData(msgBundle);
                    regScreenHandler.sendMessage(regMsg);
                    OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));
                }

				// Returns directly, so case 0 never reaches the closing log at the end of the
				// method.
				return;
			case -1:
				returnErrorResponse();
				break;
			case 1:
				ASMRegisterHandler regScreenHandler = (ASMRegisterHandler) m_handler;
                Message regMsg = regScreenHandler.obtainMessage();
                regMsg.what = 3;

                Bundle msgBundle = new Bundle();
                msgBundle.putBoolean("usercancel", true);
                regMsg.setData(msgBundle);
                regScreenHandler.sendMessage(regMsg);

				break;
			// Unlike authentication, the registration failure message carries no lock status
			// string.
			case 5:
                ASMRegisterHandler regScreenRestricted = (ASMRegisterHandler) m_handler;
                Message regMsgRestricted = regScreenRestricted.obtainMessage();
                regMsgRestricted.what = 3;

                Bundle msgBundleRestricted = new Bundle();
                msgBundleRestricted.putBoolean("verifyfail", true);

                regMsgRestricted.setData(msgBundleRestricted);
                regScreenRestricted.sendMessage(regMsgRestricted);

				break;
			}
		}

		OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));
	}

	@Override
	public void openSetupDialog(byte[] aaid, Bundle bundle, Bundle addInfo) {
		OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));
		OnePassLogger.i(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString("")+ bundle);
		OnePassLogger.i(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString("")+ addInfo);

		byte[] pinEnc 		= null;
		byte[] certPinEnc 	= null;
		byte[] certPinDec 	= null;
		byte[] realPIN 		= null;

		// When an app-level PIN listener is registered, it provides the PIN instead of
		// NewPinActivity, and the method returns without looking at the bundle.
		OPPinRequestListener listener = OMSPinManager.getPinRequestListener();

		if(listener != null){
			OMSPinManager.getPinRequestListener().onRequestPin(null, new OPPinRequestCallback() {
				@Override
				public void onResponsePin(byte[] value, Bundle extra) {
					OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), ASMAccessDlgHelper.decodeMessage(""));
					OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), ASMAccessDlgHelper.decodeMessage("")+value);

					// Accepts only a value that passes ASMCheckUtility's check against the
					// configured PIN length; any other value is reported as a user cancel.
					if(ASMCheckUtility.checkNumToByteArray(value, OMSPinDesign.getInstance().getPinMaxLength())){
						successAutoRegist(value, aaid, addInfo);
					}else{
						doCancel();
					}

					// Wipes the PIN after either branch. This also covers successAutoRegist's
					// early returns, which skip its own wipe.
					OPByteUtils.initByteArray(value);
					OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), ASMAccessDlgHelper.decodeMessage(""));
				}
			});

			return;
		}

		// First call of the setup round: RequestUserPinForInit makes startActivity choose the
		// registration custom view.
		if(bundle.size() == 0){
			Intent _intent = new Intent(m_context, NewPinActivity.class);
			_intent.putExtra("req", RequestUserPinForInit);
			_intent.putExtra("title", RequestServiceContext.decrypt(""));
			_intent.putExtra("aaid", aaid);
			_intent.putExtra("addinfo", addInfo);
			_intent.putExtra("receiver", m_activity.getResultReceiver());
			startActivity(_intent, addInfo);
			return;

		}else{
			int resultCode = bundle.getInt("resultCode");
			OnePassLogger.i(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt("")+resultCode);
			switch (resultCode) {
			case 0:
			    // Storage is chosen by the "aaid" string in addInfo, not by the aaid byte
			    // parameter.
			    String aaidTemp = addInfo.getString("aaid");
			    if(aaidTemp.equals(PRIVATE_CERTIFICATE_PIN_AAID)){
			        certPinDec = bundle.getByteArray("");
			        certPinEnc = bundle.getByteArray("");
			    }else{
			        pinEnc = bundle.getByteArray("");
			    }

				realPIN = bundle.getByteArray(DeregisterIn.decodeString(""));
				String salt = addInfo.getString("key_id");

				PinDBHelper pdh = new PinDBHelper(m_context);
				if(aaidTemp.equals(PRIVATE_CERTIFICATE_PIN_AAID)){
					// The certificate path stores both the decrypted and the encrypted form. The
					// ordinary path stores only pinEnc and then zero-fills the local copy.
					pdh.insert(salt, certPinDec, certPinEnc);
				}else{
					pdh.insert(salt, pinEnc);
		            Arrays.fill(pinEnc, (byte)0x00);
				}

				AuthVerifier ath = new AuthVerifier();
				// The token is generated after the row is written. A null token only shows a short
				// Toast and returns without posting to the handler.
				byte[] uvToken = ath.generateChallenge(m_context, realPIN, aaid);
				OnePassLogger.i(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString("")+ realPIN + RequestServiceContext.decrypt("") + uvToken);
				if(uvToken ==  null){
					Toast toast = Toast.makeText(m_context, DeregisterIn.decodeString(""), Toast.LENGTH_SHORT);
			        toast.show();
					OnePassLogger.w(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));
			        OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));
					return;
				}

				ASMRegisterHandler regScreenHandler = (ASMRegisterHandler) m_handler;
                Message regMsg = regScreenHandler.obtainMessage();
                regMsg.what = 3;

                Bundle msgBundle = new Bundle();
                msgBundle.putBoolean("usercancel", false);
                msgBundle.putByteArray("uvtoken", uvToken);
                // The key bytes from the PIN screen go back to the handler alongside the token.
                msgBundle.putByteArray(RequestServiceContext.decrypt(""), realPIN);
                regMsg.setData(msgBundle);
                regScreenHandler.sendMessage(regMsg);
				break;

			case 1:
                ASMRegisterHandler regScreenHandler1 = (ASMRegisterHandler) m_handler;
                Message regMsg1 = regScreenHandler1.obtainMessage();
                regMsg1.what = 3;

                Bundle msgBundle1 = new Bundle();
                msgBundle1.putBoolean("usercancel", true);
                regMsg1.setData(msgBundle1);
                regScreenHandler1.sendMessage(regMsg1);
			    break;
			case -1:
				// For -1 the error response is sent and a cancel message (what=3, usercancel=true)
				// is also posted.
				returnErrorResponse();
				ASMRegisterHandler regScreenHandler2 = (ASMRegisterHandler) m_handler;
                Message regMsg2 = regScreenHandler2.obtainMessage();
                regMsg2.what = 3;

                Bundle msgBundle2 = new Bundle();
                msgBundle2.putBoolean("usercancel", true);
                regMsg2.setData(msgBundle2);
                regScreenHandler2.sendMessage(regMsg2);
				break;
			}
		}
		OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));
	}

	/**
	 * Pin 값 초기화 동작
	 */
	@Override
	public boolean resetEnrollment(final String type, final boolean resultFlag, final Bundle inputInfo) {
		OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));
		OnePassLogger.i(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString("")+type);
        OnePassLogger.i(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString("")+resultFlag);
        OnePassLogger.i(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString("")+inputInfo);

		String salt = inputInfo.getString("key_id");

		PinDBHelper pdh = new PinDBHelper(m_context);
		PinUtil pu = PinUtil.getInstance(m_context);
		// The certificate type removes both the certificate-PIN row and PinUtil's key; any other
		// type removes only the ordinary row for this key_id.
		if(type.equals(PRIVATE_CERTIFICATE_PIN_AAID)){
			pdh.deleteCertificatePin(salt);
			pu.deleteKey();
		}else {
			pdh.delete(salt);
		}

		OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));
		// Always reports success; resultFlag is only logged.
		return true;
	}

    /**
     * 자동으로 PIN값을 등록 하는 동작
     * @param realPassword - 원본 passcode
     * @param aaid - AAID
     * @param addInfo - 추가정보
     */
    public void successAutoRegist(byte[] realPassword, byte[] aaid, Bundle addInfo) {
        OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));

		byte[] realWrapKey = null;
		byte[] encRealPassCode = null;

        Bundle bundle = new Bundle();
    	realWrapKey = getRealWrapKey(aaid, realPassword);//wrapKey(원본의 DATA를 PBKDF2를 거쳐 생성된 값)
        // A null result means getRealWrapKey has already sent the error response, so nothing is
        // stored or posted.
        if(realWrapKey == null) return;

        encRealPassCode = getRealPassCode(realWrapKey);
        if(encRealPassCode == null) return;

        String salt = addInfo.getString("key_id");
        PinDBHelper pdh = new PinDBHelper(m_context);
        // Stores the encrypted record under key_id, which isEnrollment and openRegisterInputDialog
        // later look up; the local copy is zeroed right after the insert.
        pdh.insert(salt, encRealPassCode);
        Arrays.fill(encRealPassCode, (byte)0x00);

        //원본의 PIN값을 관리하는 배열에 값 초기화
        OPByteUtils.initByteArray(realPassword);

        //keyID(wrapKey)와 등록정보의 aaid 를 가지고 UVToken생성
        AuthVerifier ath = new AuthVerifier();
        // The token is built from the derived wrap key, not the raw PIN, and the same key is
        // returned to the handler as the key id.
        byte[] uvToken = ath.generateChallenge(m_context, realWrapKey, aaid);
        OnePassLogger.i(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString("")+ realWrapKey + RequestServiceContext.decrypt("") + uvToken);
        if(uvToken ==  null){
        	Toast toast = Toast.makeText(m_context, DeregisterIn.decodeString(""), Toast.LENGTH_SHORT);
	        toast.show();
			OnePassLogger.w(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));
	        OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), DeregisterIn.decodeString(""));
			return;
		}

        ASMRegisterHandler regScreenHandler = (ASMRegisterHandler) m_handler;
        Message regMsg = regScreenHandler.obtainMessage();
        // Uses what=3, the same message shape as the dialog setup path, so the handler gets one
        // format for both kinds of setup.
        regMsg.what = 3;

        bundle.putBoolean("usercancel", false);
        bundle.putByteArray("uvtoken", uvToken);
        bundle.putByteArray(RequestServiceContext.decrypt(""), realWrapKey);
        regMsg.setData(bundle);
        regScreenHandler.sendMessage(regMsg);
        OnePassLogger.d(CLASS_NAME, DeregisterIn.decodeString(""), RequestServiceContext.decrypt(""));
    }
}
