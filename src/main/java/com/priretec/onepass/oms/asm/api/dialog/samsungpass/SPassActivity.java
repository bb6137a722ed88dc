/*
 * Runs a dialog-style activity that drives the pass service SDK through one bind, authenticate or
 * unbind operation, checked by fingerprint or iris, and returns the outcome to a caller's
 * ResultReceiver. onCreate reads the intent and InitializePass checks the service state.
 * startPassService prepares a key store HMAC key and the screen, and doExcute then picks bind,
 * authenticate or unBind from the serviceType extra. Each operation runs a prepare call, an
 * optional custom fingerprint or iris step, and the SDK call; its listener either finishes or
 * chains into certificate issue, signing, update or revocation according to the job type. Every
 * exit builds a Bundle with a resultCode under "data" and goes through doFinish, which sets
 * isFinish so that onSPassError delivers only the first failure.
 */
package com.priretec.onepass.oms.asm.api.dialog.samsungpass;

import android.content.Intent;
import android.os.ResultReceiver;
import android.util.Base64;
import android.util.Size;
import android.view.View;

import com.priretec.onepass.common.context.data.AdditionalCertInfoContext;
import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.context.data.ResponseMultiSignDataContext;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common.FidoConstants;
import com.priretec.onepass.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.priretec.onepass.fido.encoding.ErrorMessages;
import com.priretec.onepass.oms.asm.command.AuthenticateOut;
import com.priretec.onepass.oms.asm.storage.TokenInfoReader;
import com.samsung.android.authfw.pass.common.ErrorCode;
import com.samsung.android.authfw.pass.common.LicenseErrorCode;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.sdk.PassService;
import com.samsung.android.authfw.pass.sdk.authenticator.FingerprintManager;
import com.samsung.android.authfw.pass.sdk.authenticator.IrisManager;
import com.samsung.android.authfw.pass.sdk.listener.ActivateLicenseListener;
import com.samsung.android.authfw.pass.sdk.listener.SAConfirmListener;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import android.os.Bundle;
import com.priretec.onepass.fido.tlv.SignResponse;
import com.priretec.onepass.oms.auth.AuthChange;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.sdk.listener.AuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.BindListener;
import java.security.cert.CertificateEncodingException;
import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.oms.asm.command.DeregisterIn;
import com.priretec.onepass.oms.asm.context.SPassAdditionalDataContext;
import com.priretec.onepass.oms.asm.storage.ExternalInterface;
import com.samsung.android.authfw.pass.sdk.listener.CmpUpdateCertListener;
import com.samsung.android.authfw.pass.sdk.operation.SCertificate;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.api.OMSManager;
import com.priretec.onepass.oms.asm.command.Extension;
import com.priretec.onepass.oms.asm.command.RegisterIn;
import com.priretec.onepass.oms.asm.utility.RandomKeyGenerator;
import com.priretec.onepass.oms.bioserver.context.RequestServiceContext;
import com.samsung.android.authfw.pass.sdk.listener.CmpIssueCertListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForAuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForBindListener;
import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.oms.asm.command.GetRegistrationsOut;
import com.priretec.onepass.oms.asm.context.ExtensionContext;
import com.priretec.onepass.oms.auth.AuthDeregister;
import com.samsung.android.authfw.pass.sdk.listener.CmpRevokeCertListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForUnbindListener;
import com.samsung.android.authfw.pass.sdk.listener.UnbindListener;
import java.util.ArrayList;
import java.util.List;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import com.samsung.android.authfw.pass.sdk.PassStatus;
import com.samsung.android.authfw.pass.sdk.PassUnsupportedException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import javax.crypto.SecretKey;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;
import com.priretec.onepass.common.context.data.MultiSignDataContext;
import com.priretec.onepass.common.crypto.ks.KSCertificate;
import com.priretec.onepass.common.ui.OPUIDesign;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.samsung.android.authfw.pass.sdk.PassCertificateException;
import java.security.SignatureException;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.graphics.Point;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.Display;
import android.widget.Button;
import com.priretec.onepass.common.context.data.AdditionalIssueInfoContext;
import com.priretec.onepass.oms.asm.storage.AsmStringCodec;

/**
 * 삼성 생체인증창을 띄우고 삼성 생체인증 기능 관련 메소드를 관리하는 액티비티
 * 
 */

public class SPassActivity extends ASMSuperProcessorActivity implements
		View.OnClickListener {
	private static final String CLASS_NAME = "SPassActivity";
	/**
	 * Operation codes with the same values that bind, authenticate and unBind store in
	 * currentType: 0 for bind, 1 for authenticate, 2 for unbind.
	 */
	public static final int BIND = 0;
	public static final int AUTH = 1;
	public static final int UNBIND = 2;
	private final String SIGNTYPE_P7 = "";
	private final String SIGNTYPE_P1 = "";
	private final String TRANSTYPE_PDF = "";
	/**
	 * Reassigned by bind, authenticate and unBind before each prepare call, because
	 * getAuthenticateArgs reads it when it builds the request.
	 */
	private String SERVICE_BIZ_CODE = "";
	/**
	 * Service app id taken from the additional info. onCreate reports 1003 and stops when it is
	 * null, so the request builders can rely on it being set.
	 */
	private String APP_ID;	
	/**
	 * Running trace text that nearly every step and listener appends to. It is written to the log
	 * but is not placed in any result bundle.
	 */
	private String mResultText = null;
	/**
	 * Set by isPassEnrollmentFingerPrint only when the service reports fingerprint as supported
	 * and enabled. startIdentifyWithFinger hands it to the fingerprint dialog.
	 */
	private FingerprintManager mFingerPrint = null;
	/**
	 * Outputs of sign(): SIGN_DATA holds the result for a single transaction and SIGN_DATA_LIST
	 * the results for a transaction list. CERTIFICATE holds the Base64 certificate text from sign,
	 * issue or update. These are static and sit on the class, not in the result bundle.
	 */
	public static String SIGN_DATA_LIST[], SIGN_DATA, CERTIFICATE;
	/**
	 * Filled by sign() with one response per multi-sign entry, in input order.
	 */
	public static ResponseMultiSignDataContext[] SIGN_DATA_MULTI;
	/**
	 * 1 for fingerprint and 2 for iris, read from the veriyType extra with a default of 1. It
	 * selects the authenticator, the AAID used for the certificate lookup, the layout, and whether
	 * setResult is called.
	 */
	private int mVerifyType;
	private int mFingerVerifyCount;
	private final int MAX_COUNT = 5;
	/**
	 * The caller's receiver, taken from the receiver extra. doFinish sends to it once and then
	 * sets it to null, so any later finish only logs a warning and does not call finish().
	 */
	private ResultReceiver mResultReceiver = null;
	private SpassDesign mSpassDesign = null;
	private SPassFingerDialog mSPassFingerDialog;
	private SPassProgressbarDialog mSPassProgressbarDialog;
	/**
	 * Holds the same text as the alias literal that initCipher and createKey use for the HMAC key
	 * in the key store.
	 */
	private static final String KEY_NAME = "RAON_PASSFINGER_WARP";
	/**
	 * Holds the same text as the literal that several listeners pass to the Mac before returning a
	 * success bundle.
	 */
	private static final String MESSAGE="secret message12";
	private AdditionalInfoContext mAdditionalInfoContext;
	/**
	 * Bytes of the appid intent extra. They are passed to the certificate issue, update, revoke
	 * and delete calls, and stay null when the extra is missing.
	 */
	private byte[] MAGIC_CODE;
	private String SERVICE_USER_ID;
	private String SERVICE_EVENT_ID;
	/**
	 * Job type taken from the additional info. When it is null the operation finishes right after
	 * the SDK call; otherwise the bind, authenticate and unbind listeners chain into issue, sign,
	 * updateCert or revoke.
	 */
	private String mJob;
	private String mServiceType;
	
	private PassService mPassService = null;
	
	private IrisManager mIris = null;

	int current_Request = -1;

	/**
	 * Set to "Fingerprint" or "Iris" by InitializePass. The prepare listeners switch on it, and
	 * sBind, sAuthenticate and sUnBind use it to choose the matching SDK overload.
	 */
	private String USE_AUTHENTICATOR 	= "Fingerprint";
	private String APP_VERSION 			= "";
	private String ADDITIONAL_DATA      = "AUTHADDITIONALDATA";
	/**
	 * The operation under way: bind sets 0, authenticate 1 and unBind 2, each before its prepare
	 * call. The identify success callbacks read it to choose sBind, sAuthenticate or sUnBind.
	 */
	private int currentType = -1;
	
	/**
	 * Service auth token copied from the last successful bind, authenticate or unbind result. It
	 * is placed in every success bundle, including those built by the chained certificate steps.
	 */
	public String AUTH_TOKEN = null;
	private int mStateCode = -1;
	/**
	 * The reg extra. When it is set, startPassService only registers the authenticator and shows
	 * no screen.
	 */
	private String mReg = null;
	private View mIrisView = null;
	/**
	 * Set whenever an authenticator registration is requested. onStart turns a set flag into error
	 * 1026, and onPause skips its automatic cancel while the flag is set.
	 */
	private boolean isActivateAuthencator = false;
	/**
	 * Set by doFinish before anything else, so that onSPassError ignores errors arriving after a
	 * result has already been produced.
	 */
	private boolean isFinish = false;
	
	private SPassIrisDialog mSPassIrisDialog;
	
	/**
	 * Static HMAC-SHA256 instance that initCipher initialises with the key store key. Success
	 * paths call doFinal on it; a null or uninitialised Mac shows up there as an exception, which
	 * is turned into error 1005 or 1007.
	 */
	static Mac mac;
	static KeyStore mKeyStore;
	static KeyGenerator mKeyGenerator;
	byte[] encryptedMessage;
	/**
	 * Opaque bytes returned by a successful iris identify. They are passed to the bind,
	 * authenticate and unbind calls that do not use AuthenticateArgs.
	 */
	byte[] mWrappedData;
	
	public SPassActivity() {
		super();
	}
	
	/**
	 * 패스 라이선스를 확인하고, 없으면 라이선스를 활성화한 뒤 서비스를 시작한다.
	 */
	private void activatePassLicense() {
		// When hasPassLicense is true the service flow starts at once. Otherwise activateLicense
		// runs asynchronously, and its listener starts the service only for code 176, reporting
		// 1022 for any other code. The last log line in this method runs before that listener
		// fires, so nothing placed after the call can rely on activation.
		OnePassLogger.d(CLASS_NAME, FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
		if (mPassService.hasPassLicense()) {
			OnePassLogger.i(CLASS_NAME, FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
			startPassService();
		} else {
			mPassService.activateLicense(new ActivateLicenseListener() {

				@Override
				public void onFinished(int errorCode) {
					OnePassLogger.d("SPassActivity", AuthenticateOut.xorTransform(""), AuthenticateOut.xorTransform(""));

					OnePassLogger.i(CLASS_NAME, AuthenticateOut.xorTransform(""), AuthenticateOut.xorTransform("") + LicenseErrorCode.stringValueOf(errorCode) + AuthenticateOut.xorTransform(""));
					if (errorCode != 176) {
						onSPassError(1022);
					} else {
						startPassService();
					}
					OnePassLogger.d("SPassActivity", AuthenticateOut.xorTransform(""), AuthenticateOut.xorTransform(""));			
				}
			});
		}
		OnePassLogger.d(CLASS_NAME, FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
	}
	
	
	/**
	 * 사용할 인증 수단을 등록한다.
	 */
	private void activatePassService() {
		// Registers the current USE_AUTHENTICATOR with the service and sets isActivateAuthencator,
		// so the next onStart reports 1026 and onPause does not cancel in the meantime.
		// InitializePass calls this for service states 16 and 17.
		OnePassLogger.d(CLASS_NAME, FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
		OnePassLogger.i(CLASS_NAME, FidoConstants.xorChars(""), TokenInfoReader.xorDecode("") + USE_AUTHENTICATOR);
	
		mPassService.registerAuthenticator(USE_AUTHENTICATOR);
		isActivateAuthencator = true;
	
		OnePassLogger.d(CLASS_NAME, FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
	}

	
	/**
	 * 삼성계정을 확인 한다
	 */
	private void confirmSamsungAccount() {
		// Asks the service to confirm the account. The listener moves on to activatePassLicense
		// for code 0 and finishes with error 1023 for any other code. The detail string is only
		// logged.
		OnePassLogger.d(CLASS_NAME, FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));		
		mPassService.confirmSamsungAccount(new SAConfirmListener() {

			@Override
			public void onFinished(int errorCode, String detail) {
				OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeMessage(""), ASMAccessDlgSDKHelper.xorString(""));

				OnePassLogger.i(CLASS_NAME, ErrorMessages.decodeMessage(""), ASMAccessDlgSDKHelper.xorString("") + ErrorCode.stringValueOf(errorCode) + ErrorMessages.decodeMessage(""));
				if (errorCode == 0) {
					activatePassLicense();
				} else {
					onSPassError(1023);
				}
				OnePassLogger.d(CLASS_NAME,ASMAccessDlgSDKHelper.xorString(""), ErrorMessages.decodeMessage(""));
			}
		});
		OnePassLogger.d(CLASS_NAME, FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
	}

	/**
	 * 문자열 타입의 인증서를 X509Certificate 형태의 인증서로 변환한다.
	 * @param certStr 인증서
	 * @return 변환 실패시 null 반환
	 */

	private X509Certificate convertToX509Certificate(String certStr) {
		// Decodes the text as Base64 with NO_WRAP and parses it as one X.509 certificate. A
		// CertificateException closes the loading dialog, is logged, and leaves null as the return
		// value. Base64.decode throws IllegalArgumentException for malformed text, and that
		// exception is not caught here.
		OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
		byte[] rawCertData = Base64.decode(certStr, Base64.NO_WRAP);
		X509Certificate cert = null;
		try {
			cert = (X509Certificate) CertificateFactory.getInstance("").generateCertificate(new ByteArrayInputStream(rawCertData));
			OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), FidoConstants.xorChars("") + cert.getSubjectDN().getName());
		} catch (CertificateException e) {
			dismissLodingView();
			OnePassLogger.e(CLASS_NAME, TokenInfoReader.xorDecode(""), FidoConstants.xorChars("") + e.getMessage());
		}
		OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
		return cert;
	}
	
	/**
	 * keystore를 생성한다.
	 */
	private void createKeyStore(){
		// Obtains the KeyStore instance and then runs initCipher. A return of 0 means the Mac is
		// ready. A return of 1 makes it generate the key with createKey and run initCipher again.
		// Any other return reports 1013. When createKey fails it has already finished the activity
		// with result code 200244, so this method just returns.
		OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
		try {
			// Get the reference to the key store
			mKeyStore = KeyStore.getInstance(TokenInfoReader.xorDecode(""));
		} catch (KeyStoreException e) {
			OnePassLogger.e(CLASS_NAME, FidoConstants.xorChars(""), TokenInfoReader.xorDecode("") + e.getMessage());
			onSPassError(1013);
			OnePassLogger.d(CLASS_NAME, FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
			return;
		}
		
		int check = initCipher();
		if(check == 0){
			OnePassLogger.d(CLASS_NAME, FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
			return;
		}
		if(check == 1){
			if (!createKey()){
				OnePassLogger.w(CLASS_NAME, FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
				OnePassLogger.d(CLASS_NAME, FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
				return;
			}
			// The result of this second initCipher call is not checked. If it fails, mac cannot be
			// used, and the failure appears later as error 1005 or 1007 when a listener calls
			// doFinal.
			initCipher();
			OnePassLogger.d(CLASS_NAME, FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
			return;
		}
		onSPassError(1013);
		OnePassLogger.d(CLASS_NAME, FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
		return;
	}

	/**
	 * 인증서를 삭제한다.
	 */
	private void deleteCert() {
		// Deletes, from the service store, the certificate held for the current AAID entry. No
		// matching entry reports 1011; an entry without certificate text causes no call.
		OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
		final AdditionalCertInfoContext aContext = getSpecifiedCertInfo();
		if(aContext == null){
			OnePassLogger.e(CLASS_NAME, TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
			onSPassError(1011);
		} else {
			final String certStr = aContext.getCertificate();
			if(certStr != null){
				mPassService.deleteCertificate(convertToX509Certificate(certStr));
			}
		}
		OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
	}

	/**
	 * 서비스 실행
	 */
	private void doExcute(){
		// Starts the chosen operation. It registers and checks the authenticator for mVerifyType,
		// sizes the iris preview when an IrisManager was obtained, then dispatches on the
		// serviceType extra to bind, authenticate or unBind. A missing serviceType starts nothing.
		OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
		//지문사용을 체크했을 경우
		if(mVerifyType == 1){
			registAuthenticator(1);
			// Called for its side effect of setting mFingerPrint, which startIdentifyWithFinger
			// needs later.
			isPassEnrollmentFingerPrint(this);
		}else if(mVerifyType == 2 ){
			//홍채인식을 사용할 경우 
			registAuthenticator(2);
			// Called for its side effect of setting mIris, which the sizing below and
			// startIdentifyWithIris need.
			isPassEnrollmentIrisPrint(this);
		}
		// mIrisView must be found before setIrisPreviewHeight and setIrisViewVisible run, because
		// both work on it.
		mIrisView = findViewById(getResourceId(TokenInfoReader.xorDecode(""), FidoConstants.xorChars("") ));
		if(mIris != null){
			// Example: a minimum size with height 600 on a screen 1080 pixels wide gives a 1080 by
			// 600 preview.
			Size minimumSize = mIris.getMinimumIrisViewSize();
			OnePassLogger.i(CLASS_NAME, TokenInfoReader.xorDecode(""), FidoConstants.xorChars("") + minimumSize.getWidth() + TokenInfoReader.xorDecode("") + minimumSize.getHeight());
			testDisplay();
			setIrisPreviewHeight(minimumSize.getHeight());
		}
		mServiceType = getIntent().getStringExtra("serviceType");
		if(mServiceType != null){
			if(mServiceType.equals(FidoConstants.xorChars(""))){
				bind();
			}else if(mServiceType.equals(TokenInfoReader.xorDecode(""))){
				authenticate();
			}else if(mServiceType.equals(FidoConstants.xorChars(""))){
				unBind();
			}
		}
		OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
	}

	/**
	 * DialogActivity 종료 및 결과값을 리턴 한다.
	 * @param aIntent
	 */
	private void doFinish(Intent aIntent){
		// Ends the dialog. It marks isFinish, stops a running iris identify in iris mode, sends
		// DIALOG_RESULT with the intent's extras to the receiver, clears the receiver and
		// finishes. With no receiver it only logs a warning and the activity stays open, so a
		// second doFinish does not send again.
		OnePassLogger.d(CLASS_NAME, FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
		isFinish = true;
		if(mVerifyType == 2){
			if (mIris != null) {
				OnePassLogger.i(CLASS_NAME, FidoConstants.xorChars(""), TokenInfoReader.xorDecode("") + mIris.cancelIdentify());
			}
		}
		if(mResultReceiver == null){
			OnePassLogger.w(CLASS_NAME, FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
		}else{
			// Only the extras are sent, so the receiver gets the Bundle holding the data entry,
			// not the Intent.
			mResultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, aIntent.getExtras());
			mResultReceiver = null;
			finish();
		}
		OnePassLogger.d(CLASS_NAME, FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
	}

	/**
	 * AuthenticateArgs 생성
	 * @return AuthenticateArgs
	 */
	private AuthenticateArgs getAuthenticateArgs() {
		// Builds a new request on each call. AdditionalData, carrying the app id, version and the
		// key and certificate schemes, is serialised to JSON and attached to AuthenticateArgs
		// together with the service user id, event id, biz code and authenticator. The prepare
		// methods call this twice: once for the trace text and once for the SDK.
		OnePassLogger.d(CLASS_NAME, FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
		AdditionalData additionalData = AdditionalData.newBuilder(APP_ID, APP_VERSION)
		.setVersionSpecificData("")
		.setKeyScheme("")
		.setCertificateScheme(FidoConstants.xorChars(""))
		.build();
		OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
		return AuthenticateArgs.newBuilder(APP_ID, APP_VERSION, SERVICE_USER_ID, SERVICE_EVENT_ID, SERVICE_BIZ_CODE, USE_AUTHENTICATOR)
		.setAdditionalData(additionalData.toJson())
		.build();
	}

    /**
     * Handles the bind result. Code 50 becomes onCancel and other non-zero codes go to
     * onSPassError unchanged. On success with a job type, the matching job stores the token and
     * continues to certificate issue; a result without a token gives 1005, and any other job gives
     * 1006. Without a job type it computes the MAC and finishes with resultCode 0, the MAC and the
     * token.
     */
    private BindListener getBindListener() {
        return new BindListener() {
            @Override
            public void onFinished(int errorCode, AuthenticateResult tokenResultObject) {
                OnePassLogger.d("", SignResponse.decode(""), AuthChange.decode(""));
                mResultText += SignResponse.decode("") + errorCode + AuthChange.decode("");
                mResultText += ErrorCode.stringValueOf(Integer.valueOf(errorCode)) + SignResponse.decode("");
                OnePassLogger.i("", AuthChange.decode(""), SignResponse.decode("") + mResultText);
                if(errorCode == 0) {
                    if (mJob != null) {
                        if (mJob.equals(AuthChange.decode(""))) {
                            if (tokenResultObject != null) {
                                mResultText += SignResponse.decode("") + tokenResultObject.toString() + AuthChange.decode("");
                                OnePassLogger.i("", SignResponse.decode(""), AuthChange.decode("") + tokenResultObject.toString() + SignResponse.decode(""));
                                if (tokenResultObject.getSvcAuthToken() != null) {
                                    // The token must be stored before issue(), because the issue
                                    // listener puts AUTH_TOKEN into its success bundle.
                                    AUTH_TOKEN = tokenResultObject.getSvcAuthToken();
                                    issue();
                                } else {
                                    OnePassLogger.e("", AuthChange.decode(""), SignResponse.decode(""));
                                    onSPassError(1005);
                                    OnePassLogger.d("", AuthChange.decode(""), SignResponse.decode(""));
                                    return;
                                }
                            } else {
                                // With no result object, issue still runs, and AUTH_TOKEN keeps
                                // whatever value it held before.
                                issue();
                            }
                        } else {
                            // On the bind path, any job type other than the issue job is refused
                            // with 1006.
                            onSPassError(1006);
                        }
                    } else {
                        if (tokenResultObject != null) {
                            mResultText += AuthChange.decode("") + tokenResultObject.toString() + SignResponse.decode("");
                            OnePassLogger.i("", AuthChange.decode(""), SignResponse.decode("") + tokenResultObject.toString() + AuthChange.decode(""));
                            if (tokenResultObject.getSvcAuthToken() != null) {
                                AUTH_TOKEN = tokenResultObject.getSvcAuthToken();

                                Intent dialogIntent = new Intent();
                                Bundle dialogBundle = new Bundle();

                                try {
                                    // Any failure here, including a null or uninitialised Mac,
                                    // ends with 1005 and no success bundle.
                                    encryptedMessage = mac.doFinal("".getBytes());
                                } catch(Exception ex) {
                                    OnePassLogger.e("", SignResponse.decode(""), AuthChange.decode("") + ex.getMessage());
                                    onSPassError(1005);
                                    OnePassLogger.d("", SignResponse.decode(""), AuthChange.decode(""));
                                    return;
                                }
                                dismissLodingView();
                                dialogBundle.putInt("", 0);
                                dialogBundle.putByteArray(SignResponse.decode(""), encryptedMessage);
                                dialogBundle.putString(AuthChange.decode(""), AUTH_TOKEN);

                                dialogIntent.putExtra("", dialogBundle);
                                // setResult is called only for verify types 1 and 2. doFinish
                                // still delivers the bundle through the receiver in every case.
                                if (mVerifyType == 1 || mVerifyType == 2){
                                    setResult(ASMProcessorActivity.DIALOG_RESULT, dialogIntent);
                                }
                                doFinish(dialogIntent);
                            } else {
                                OnePassLogger.e("", SignResponse.decode(""), AuthChange.decode(""));
                                onSPassError(1005);
                            }
                        }
                    }
                } else {
                    OnePassLogger.e("", AuthChange.decode(""), SignResponse.decode("") + errorCode);
                    // Code 50 from the SDK ends as a user cancel (resultCode 1) rather than as an
                    // error.
                    if (errorCode == 50) {
                        OnePassLogger.e("", AuthChange.decode(""), SignResponse.decode(""));
                        onCancel();
                    } else {
                        onSPassError(errorCode);
                    }
                    OnePassLogger.d("", AuthChange.decode(""), SignResponse.decode(""));
                    return;
                }
                OnePassLogger.d("", SignResponse.decode(""), AuthChange.decode(""));
            }
        };
    }

    /**
     * Returns the certificate's DER encoding as Base64 without line breaks. It returns null for a
     * null input, and also returns null, after closing the loading dialog, when encoding fails.
     */
    private String getCertToString(X509Certificate cert) {
        OnePassLogger.d("", FidoConstants.decode(""), TokenInfoReader.decode(""));

        String str = null;
        if(cert == null) {
            return null;
        }

        try {
            OnePassLogger.i("", FidoConstants.decode(""), TokenInfoReader.decode("") + cert.getSubjectDN().getName());
            str = Base64.encodeToString(cert.getEncoded(), Base64.NO_WRAP);
        } catch(CertificateEncodingException ex) {
            dismissLodingView();
            OnePassLogger.e("", FidoConstants.decode(""), TokenInfoReader.decode("") + ex.getMessage());
        }
        OnePassLogger.d("", FidoConstants.decode(""), TokenInfoReader.decode(""));

        return str;
    }
    /**
     * Handles the authenticate result. With a job type, the tests run in order: one job signs with
     * the token, one issues a certificate, one updates it and one revokes it. A missing token on
     * these chained paths gives 1005. Without a job type it returns the MAC and token with
     * resultCode 0. Code 50 cancels, and other non-zero codes go to onSPassError.
     */
    private AuthenticateListener getAuthenticateListener() {
        return new AuthenticateListener() {
            @Override
            public void onFinished(int errorCode, AuthenticateResult tokenResultObject) {
                OnePassLogger.d("", SignResponse.decode(""), AuthenticateOut.decodeString(""));
                mResultText += SignResponse.decode("") + errorCode + AuthenticateOut.decodeString("");
                mResultText += SignResponse.decode("") + errorCode + AuthenticateOut.decodeString("")
                        + ErrorCode.stringValueOf(Integer.valueOf(errorCode)) + SignResponse.decode("");
                if (errorCode == 0) {
                    if(mJob != null) {
                        if (AuthenticateOut.decodeString("").equals(mJob)) {
                            if (tokenResultObject != null) {
                                mResultText += SignResponse.decode("") + tokenResultObject.toString() + AuthenticateOut.decodeString("");
                                if (tokenResultObject.getSvcAuthToken() != null) {
                                    AUTH_TOKEN = tokenResultObject.getSvcAuthToken();
                                    // sign() builds and sends its own result bundle, so this
                                    // branch sends nothing itself.
                                    sign();
                                } else {
                                    OnePassLogger.e("", SignResponse.decode(""), AuthenticateOut.decodeString(""));
                                    onSPassError(1005);
                                    OnePassLogger.d("", SignResponse.decode(""), AuthenticateOut.decodeString(""));
                                    return;
                                }
                            }
                        } else if (SignResponse.decode("").equals(mJob)) {
                            if (tokenResultObject != null) {
                                mResultText += AuthenticateOut.decodeString("") + tokenResultObject.toString() + SignResponse.decode("");
                                OnePassLogger.i("", AuthenticateOut.decodeString(""), SignResponse.decode(""));
                                if (tokenResultObject.getSvcAuthToken() != null) {
                                    AUTH_TOKEN = tokenResultObject.getSvcAuthToken();
                                } else {
                                    OnePassLogger.e("", AuthenticateOut.decodeString(""), SignResponse.decode(""));
                                    onSPassError(1005);
                                    OnePassLogger.d("", AuthenticateOut.decodeString(""), SignResponse.decode(""));
                                    return;
                                }
                            }
                            // issue() runs even when the result object is null, keeping the
                            // AUTH_TOKEN value from before.
                            issue();
                        } else if(SignResponse.decode("").equals(mJob)) {
                            if (tokenResultObject.getSvcAuthToken() != null) {
                                AUTH_TOKEN = tokenResultObject.getSvcAuthToken();
                                updateCert();
                            } else {
                                OnePassLogger.e("", AuthenticateOut.decodeString(""), SignResponse.decode(""));
                                onSPassError(1005);
                            }

                        } else if(AuthenticateOut.decodeString("").equals(mJob)) {
                            mResultText += SignResponse.decode("") + tokenResultObject.toString() + AuthenticateOut.decodeString("");
                            if (tokenResultObject.getSvcAuthToken() != null) {
                                AUTH_TOKEN = tokenResultObject.getSvcAuthToken();
                                revoke();
                            } else {
                                OnePassLogger.e("", SignResponse.decode(""), AuthenticateOut.decodeString(""));
                                onSPassError(1005);
                                OnePassLogger.d("", SignResponse.decode(""), AuthenticateOut.decodeString(""));
                                return;
                            }

                        }
                    } else {
                        // Authenticate
                        if (tokenResultObject != null) {
                            mResultText += AuthenticateOut.decodeString("") + tokenResultObject.toString() + SignResponse.decode("");
                            if (tokenResultObject.getSvcAuthToken() != null) {
                                AUTH_TOKEN = tokenResultObject.getSvcAuthToken();

                                Intent dialogIntent = new Intent();
                                Bundle dialogBundle = new Bundle();

                                try {
                                    // On this path a MAC failure reports 1007, while the bind
                                    // listener reports 1005 for the same failure.
                                    encryptedMessage = mac.doFinal("".getBytes());
                                } catch(Exception ex) {
                                    OnePassLogger.e("", AuthenticateOut.decodeString(""), SignResponse.decode("") + ex.getMessage());
                                    onSPassError(1007);
                                    OnePassLogger.d("", AuthenticateOut.decodeString(""), SignResponse.decode(""));
                                    return;
                                }
                                dismissLodingView();
                                dialogBundle.putInt("", 0);
                                dialogBundle.putByteArray(AuthenticateOut.decodeString(""), encryptedMessage);
                                dialogBundle.putString(SignResponse.decode(""), AUTH_TOKEN);

                                dialogIntent.putExtra("", dialogBundle);
                                if (mVerifyType == 1 || mVerifyType == 2){
                                    setResult(ASMProcessorActivity.DIALOG_RESULT, dialogIntent);
                                }
                                doFinish(dialogIntent);
                            } else {
                                OnePassLogger.e("", AuthenticateOut.decodeString(""), SignResponse.decode(""));
                                onSPassError(1005);
                            }
                        }
                    }
                } else {
                    OnePassLogger.e("", AuthenticateOut.decodeString(""), SignResponse.decode("") + errorCode);
                    if(errorCode == 50) {
                        OnePassLogger.e("", AuthenticateOut.decodeString(""), SignResponse.decode(""));
                        onCancel();
                    } else {
                        onSPassError(errorCode);
                    }
                }
                OnePassLogger.d("", AuthenticateOut.decodeString(""), SignResponse.decode(""));
            }
        };
    }

    /**
     * Handles the certificate update result. A non-zero code goes to onSPassError. On success it
     * reads the subject DN from the result's additional-data JSON and reports 1020 when the DN is
     * empty. Otherwise it looks up the one matching stored certificate, keeps it in CERTIFICATE,
     * and returns resultCode 0 with the MAC and the token from the earlier authenticate.
     */
    private CmpUpdateCertListener getCmpUpdateCertListener() {
        return new CmpUpdateCertListener() {

            @Override
            public void onFinished(int errorCode, AuthenticateResult certResult) {
                OnePassLogger.d(
                        "",
                        ASMAccessDlgSDKHelper.xorString(""),
                        DisplayPNGCharacteristicsDescriptor.xorDecode("")
                );
                // The first line records the code; the second repeats it with its ErrorCode name.
                // Both lines feed the trace text only.
                mResultText = new StringBuilder().insert(0, mResultText).append(ASMAccessDlgSDKHelper.xorString("")).append(errorCode).append(DisplayPNGCharacteristicsDescriptor.xorDecode("")).toString();
                mResultText = new StringBuilder().insert(0, mResultText).append(ASMAccessDlgSDKHelper.xorString("")).append(errorCode).append(DisplayPNGCharacteristicsDescriptor.xorDecode("")).append(ErrorCode.stringValueOf(Integer.valueOf(errorCode))).append(ASMAccessDlgSDKHelper.xorString("")).toString();
                OnePassLogger.i(
                        "",
                        DisplayPNGCharacteristicsDescriptor.xorDecode(""),
                        new StringBuilder().insert(0, ASMAccessDlgSDKHelper.xorString("")).append(mResultText).toString()
                );

                if (errorCode != 0) {
                    OnePassLogger.e(
                            "",
                            DisplayPNGCharacteristicsDescriptor.xorDecode(""),
                            new StringBuilder().insert(0, ASMAccessDlgSDKHelper.xorString("")).append(errorCode).toString()
                    );
                    onSPassError(errorCode);
                } else if (certResult != null) {
                    String subjectDN = SPassAdditionalDataContext.fromJSON(certResult.getAdditionalData()).getSubjectDN();
                    OnePassLogger.i(
                            "",
                            DisplayPNGCharacteristicsDescriptor.xorDecode(""),
                            new StringBuilder().insert(0, ASMAccessDlgSDKHelper.xorString("")).append(subjectDN).toString()
                    );

                    if (subjectDN == null || subjectDN.isEmpty()) {
                        OnePassLogger.e(
                                "",
                                DisplayPNGCharacteristicsDescriptor.xorDecode(""),
                                ASMAccessDlgSDKHelper.xorString("")
                        );
                        onSPassError(1020);
                    } else {
                        // The lookup matches the current authenticator and this subject DN. When
                        // zero or several certificates match, getSpecifiedCertificate has already
                        // reported 1019 or 1018 before returning null.
                        SCertificate cert = getSpecifiedCertificate(USE_AUTHENTICATOR, 0, subjectDN);

                        if (cert != null) {
                            CERTIFICATE = getCertToString(cert.getCertificate());
                        } else {
                            OnePassLogger.w(
                                    "",
                                    DisplayPNGCharacteristicsDescriptor.xorDecode(""),
                                    ASMAccessDlgSDKHelper.xorString("")
                            );
                        }

                        Intent resultIntent = new Intent();
                        Bundle extras = new Bundle();

                        try {
                            encryptedMessage = mac.doFinal("".getBytes());
                        } catch (Exception e) {
                            OnePassLogger.e(
                                    "",
                                    DisplayPNGCharacteristicsDescriptor.xorDecode(""),
                                    new StringBuilder().insert(0, ASMAccessDlgSDKHelper.xorString("")).append(e.getMessage()).toString()
                            );
                            onSPassError(1007);
                            OnePassLogger.d(
                                    "",
                                    DisplayPNGCharacteristicsDescriptor.xorDecode(""),
                                    ASMAccessDlgSDKHelper.xorString("")
                            );
                            return;
                        }

                        SPassActivity.this.dismissLodingView();

                        // The success bundle holds resultCode 0, the MAC bytes and AUTH_TOKEN, and
                        // goes under the data key like every other result.
                        extras.putInt("", 0);
                        extras.putByteArray(DisplayPNGCharacteristicsDescriptor.xorDecode(""), encryptedMessage);
                        extras.putString(ASMAccessDlgSDKHelper.xorString(""), AUTH_TOKEN);
                        resultIntent.putExtra("", extras);
                        if (mVerifyType == 1
                                || mVerifyType == 2) {
                            setResult(ASMProcessorActivity.DIALOG_RESULT, resultIntent);
                        }
                        doFinish(resultIntent);
                        OnePassLogger.d(
                                "",
                                DisplayPNGCharacteristicsDescriptor.xorDecode(""),
                                ASMAccessDlgSDKHelper.xorString("")
                        );
                        return;
                    }
                }
                OnePassLogger.d(
                        "",
                        DisplayPNGCharacteristicsDescriptor.xorDecode(""),
                        ASMAccessDlgSDKHelper.xorString("")
                );
            }
        };
    }

    /**
     * Remaps a few fingerprint error codes before the 2000 offset is added: 2 becomes 7, 3 becomes
     * 4 and 12 becomes 51. Any other value is returned unchanged. Example: errCode 12 becomes 51
     * and is reported as 2051.
     */
    private int getErrorCodeChange(int result) {
        OnePassLogger.d(
                "",
                ExternalInterface.xorDecode(""),
                FidoConstants.xorChars("")
        );
        OnePassLogger.i(
                "",
                ExternalInterface.xorDecode(""),
                new StringBuilder().insert(0, FidoConstants.xorChars("")).append(result).toString()
        );
        switch (result) {
            case 2:
                result = 7;
                break;
            case 3:
                result = 4;
                break;
            case 12:
                result = 51;
                break;
        }
        OnePassLogger.i(
                "",
                ExternalInterface.xorDecode(""),
                new StringBuilder().insert(0, FidoConstants.xorChars("")).append(result).toString()
        );

        OnePassLogger.d(
                "",
                ExternalInterface.xorDecode(""),
                FidoConstants.xorChars("")
        );
        return result;
    }

    /**
     * Callbacks from the custom fingerprint dialog. Errors 2, 3 and 12 are remapped and offset by
     * 2000 (2 becomes 2007, 3 becomes 2004, 12 becomes 2051). Code 7 counts as a failed match and
     * 10 as a cancel. Every other code, including 1001, is offset by 12000, so 1 becomes 12001.
     * Success resumes the operation that currentType names.
     */
    private FingerprintManager.FingerprintAuthenticateListener getFingerPrintListener() {
        return new FingerprintManager.FingerprintAuthenticateListener() {
            @Override
            public void onAuthenticationError(int errCode, CharSequence errMsg) {
                String stateDscr;
                OnePassLogger.i(
                        "",
                        ExternalInterface.xorDecode(""),
                        new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(errCode).append(ExternalInterface.xorDecode("")).append(errMsg.toString()).toString()
                );

                switch (errCode) {
                    case 1:
                        onSPassError(errCode + 2000 + 10000);
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(errCode).append(ExternalInterface.xorDecode("")).toString();
                        break;
                    case 2:
                        int outErrorCode = getErrorCodeChange(errCode);
                        onSPassError(outErrorCode + 2000);
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(outErrorCode).append(ExternalInterface.xorDecode("")).toString();
                        break;
                    case 3:
                        int outputErrorCode = getErrorCodeChange(errCode);
                        onSPassError(outputErrorCode + 2000);
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(outputErrorCode).append(ExternalInterface.xorDecode("")).toString();
                        break;
                    case 4:
                        onSPassError(errCode + 2000 + 10000);
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(errCode).append(ExternalInterface.xorDecode("")).toString();
                        break;
                    // Code 7 is handled as a failed match, not an error: the result is resultCode
                    // -1 with no error code.
                    case 7:
                        onSPassVerifyError();
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(errCode).append(ExternalInterface.xorDecode("")).toString();
                        break;
                    case 8:
                        onSPassError(errCode + 2000 + 10000);
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(errCode).append(ExternalInterface.xorDecode("")).toString();
                        break;
                    case 9:
                        onSPassError(errCode + 2000 + 10000);
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(errCode).append(ExternalInterface.xorDecode("")).toString();
                        break;
                    // Code 10 ends as a user cancel with resultCode 1.
                    case 10:
                        onCancel();
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(errCode).append(ExternalInterface.xorDecode("")).toString();
                        break;
                    case 11:
                        onSPassError(errCode + 2000 + 10000);
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(errCode).append(ExternalInterface.xorDecode("")).toString();
                        break;
                    case 12:
                        int outputErrCode = getErrorCodeChange(errCode);
                        onSPassError(outputErrCode + 2000);
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(outputErrCode).append(ExternalInterface.xorDecode("")).toString();
                        break;
                    case 1001:
                        onSPassError(errCode + 2000 + 10000);
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(errCode).append(ExternalInterface.xorDecode("")).toString();
                        break;
                    default:
                        onSPassError(errCode + 2000 + 10000);
                        stateDscr = new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(errCode).append(ExternalInterface.xorDecode("")).toString();
                }

                // stateDscr is assigned in every case, so this append always has a value; it only
                // feeds the trace text.
                mResultText = new StringBuilder().insert(0, mResultText).append(stateDscr).toString();
            }


            @Override
            public void onAuthenticationFailed() {
                OnePassLogger.d(
                        "",
                        ExternalInterface.xorDecode(""),
                        DeregisterIn.decodeString("")
                );

                // A single failed match ends the operation at once with resultCode -1.
                onSPassVerifyError();
                mResultText = new StringBuilder().insert(0, mResultText).append(ExternalInterface.xorDecode("")).toString();

                OnePassLogger.d(
                        "",
                        DeregisterIn.decodeString(""),
                        ExternalInterface.xorDecode("")
                );
            }

            // Help messages are only logged, and the fingerprint dialog stays open.
            @Override
            public void onAuthenticationHelp(int errCode, CharSequence errMsg) {
                OnePassLogger.d(
                        "",
                        DeregisterIn.decodeString(""),
                        ExternalInterface.xorDecode("")
                );
                OnePassLogger.d(
                        "",
                        DeregisterIn.decodeString(""),
                        ExternalInterface.xorDecode("")
                );
            }

            @Override
            public void onAuthenticationSucceeded() {
                OnePassLogger.d(
                        "",
                        DeregisterIn.decodeString(""),
                        ExternalInterface.xorDecode("")
                );
                mResultText = new StringBuilder().insert(0, mResultText).append(DeregisterIn.decodeString("")).toString();

                OnePassLogger.i(
                        "",
                        ExternalInterface.xorDecode(""),
                        new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(currentType).toString()
                );

                // The dialog is dismissed before the loading view is shown, so the two are not on
                // screen together. If the activity is finishing, createLodingView cancels instead
                // and nothing is dispatched.
                if (mSPassFingerDialog != null) {
                    mSPassFingerDialog.dismiss();
                }

                // 0: bind, 1: authenticate, 2: unbind
                if (!createLodingView()) {
                    OnePassLogger.w(
                            "",
                            ExternalInterface.xorDecode(""),
                            DeregisterIn.decodeString("")
                    );
                } else if (currentType == 0) {
                    sBind();
                } else if (currentType == 1) {
                    sAuthenticate();
                } else if (currentType == 2) {
                    sUnBind();
                }

                OnePassLogger.d(
                        "",
                        ExternalInterface.xorDecode(""),
                        DeregisterIn.decodeString("")
                );
            }
        };
    }

    /**
     * Callbacks from iris identification. Errors and failed matches both dismiss the iris dialog
     * first. Help messages update the dialog's guide text while it is showing. On success the
     * wrapped data is kept for the next SDK call and the operation is dispatched on currentType.
     */
    private IrisManager.IrisAuthenticateListener getIrisListener() {
        return new IrisManager.IrisAuthenticateListener() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                OnePassLogger.d("SPassActivity", OMSFingerPrintDesign.decodeText(""), Extension.decodeText(""));

                OnePassLogger.i("SPassActivity", OMSFingerPrintDesign.decodeText(""), Extension.decodeText("") + errorCode + OMSFingerPrintDesign.decodeText("") + errString.toString());

                if (mSPassIrisDialog != null)
                    mSPassIrisDialog.dismiss();
                // iris errors are reported offset by 3000
                onSPassError(errorCode + 3000);
                mResultText += Extension.decodeText("") + errorCode + OMSFingerPrintDesign.decodeText("") + errString + Extension.decodeText("");
                OnePassLogger.d("SPassActivity", OMSFingerPrintDesign.decodeText(""), Extension.decodeText(""));
            }

            @Override
            public void onAuthenticationFailed() {
                OnePassLogger.d("SPassActivity", OMSFingerPrintDesign.decodeText(""), Extension.decodeText(""));
                if (mSPassIrisDialog != null)
                    mSPassIrisDialog.dismiss();
                // Unlike the fingerprint path, a failed iris match ends with error code 3009 and
                // resultCode -2 rather than resultCode -1.
                onSPassError(3009);

                OnePassLogger.d("SPassActivity", OMSFingerPrintDesign.decodeText(""), Extension.decodeText(""));
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                OnePassLogger.d("SPassActivity", OMSFingerPrintDesign.decodeText(""), Extension.decodeText(""));

                OnePassLogger.i("SPassActivity", OMSFingerPrintDesign.decodeText(""), Extension.decodeText("") + helpMsgId + OMSFingerPrintDesign.decodeText("") + helpString.toString());

                mResultText += Extension.decodeText("") + helpMsgId + OMSFingerPrintDesign.decodeText("") + helpString + Extension.decodeText("");
                if (mSPassIrisDialog != null && mSPassIrisDialog.isShowing())
                    mSPassIrisDialog.setIrisGuideText(helpString);
                OnePassLogger.d("SPassActivity", OMSFingerPrintDesign.decodeText(""), Extension.decodeText(""));
            }

            @Override
            public void onAuthenticationSucceeded(byte[] wrappedData) {

                OnePassLogger.d("SPassActivity", Extension.decodeText(""), OMSFingerPrintDesign.decodeText(""));
                if (mSPassIrisDialog != null)
                    mSPassIrisDialog.dismiss();

                if (createLodingView() == false) {
                    OnePassLogger.w("SPassActivity", Extension.decodeText(""), OMSFingerPrintDesign.decodeText(""));
                    OnePassLogger.d("SPassActivity", Extension.decodeText(""), OMSFingerPrintDesign.decodeText(""));
                    return;
                }

                mResultText += Extension.decodeText("");

                // Stored before dispatch because sBind, sAuthenticate and sUnBind read
                // mWrappedData instead of taking it as an argument, and they report 1004 when it
                // is null.
                mWrappedData = wrappedData;

                // 0: bind, 1: authenticate, 2: unbind
                if (currentType == 0) {
                    sBind();
                } else if (currentType == 1) {
                    sAuthenticate();
                } else if (currentType == 2) {
                    sUnBind();
                }

                OnePassLogger.d("SPassActivity", OMSFingerPrintDesign.decodeText(""), Extension.decodeText(""));
            }
        };
    }

    /**
     * Handles the certificate issue result. With status 0 and a result, it reads the subject DN
     * from the additional-data JSON (reporting 1020 if it is empty) and stores the matching
     * certificate as Base64 in CERTIFICATE. It then computes the MAC of the fixed message and
     * finishes with resultCode 0, the MAC and AUTH_TOKEN. A non-zero status is forwarded
     * unchanged.
     */
    private CmpIssueCertListener getIssueCertListener() {
        return new CmpIssueCertListener() {
            @Override
            public void onFinished(int status, AuthenticateResult authenticateResult) {
                OnePassLogger.d("SPassActivity", RandomKeyGenerator.decodeText(""), RequestServiceContext.decodeText(""));

                mResultText += RandomKeyGenerator.decodeText("") + status + RequestServiceContext.decodeText("");

                mResultText += RandomKeyGenerator.decodeText("") + status + RequestServiceContext.decodeText("") + ErrorCode.stringValueOf(status) + RandomKeyGenerator.decodeText("");

                OnePassLogger.i("SPassActivity", RequestServiceContext.decodeText(""), RandomKeyGenerator.decodeText("") + mResultText);

                if (status == 0) {
                    if (authenticateResult != null) {
                        String additionalData = authenticateResult.getAdditionalData();

                        String subjectDN = SPassAdditionalDataContext.fromJSON(additionalData).getSubjectDN();

                        OnePassLogger.i("SPassActivity", RequestServiceContext.decodeText(""), RandomKeyGenerator.decodeText("") + subjectDN);

                        if (subjectDN == null || subjectDN.isEmpty()) {
                            OnePassLogger.e("SPassActivity", RequestServiceContext.decodeText(""), RandomKeyGenerator.decodeText(""));
                            onSPassError(1020);
                            OnePassLogger.d("SPassActivity", RequestServiceContext.decodeText(""), RandomKeyGenerator.decodeText(""));
                            return;
                        }

                        SCertificate sDkCert = getSpecifiedCertificate(USE_AUTHENTICATOR, 0, subjectDN);

                        if (sDkCert != null) {
                            X509Certificate x509Certificate = sDkCert.getCertificate();

                            CERTIFICATE = getCertToString(x509Certificate);
                        }
                        else {
                            OnePassLogger.w("SPassActivity", RequestServiceContext.decodeText(""), RandomKeyGenerator.decodeText(""));
                        }

                        Intent moveIntent = new Intent();
                        Bundle b = new Bundle();

                        try{
                            // The MAC of this fixed text is what the caller receives under the
                            // byte-array key of the bundle.
                            String message = "secret message12";

                            encryptedMessage = mac.doFinal(message.getBytes());
                        } catch (Exception e){
                            OnePassLogger.e("SPassActivity", RequestServiceContext.decodeText(""), RandomKeyGenerator.decodeText("") + e.getMessage());
                            onSPassError(1007);
                            OnePassLogger.d("SPassActivity", RequestServiceContext.decodeText(""), RandomKeyGenerator.decodeText(""));
                            return;
                        }

                        dismissLodingView();

                        b.putInt("resultCode", 0);
                        b.putByteArray(RequestServiceContext.decodeText(""), encryptedMessage);
                        b.putString(RandomKeyGenerator.decodeText(""), AUTH_TOKEN);

                        moveIntent.putExtra("data", b);

                        if (mVerifyType == 1
                            || mVerifyType == 2) {
                            setResult(ASMProcessorActivity.DIALOG_RESULT, moveIntent);
                        }

                        doFinish(moveIntent);

                        OnePassLogger.d("SPassActivity", RequestServiceContext.decodeText(""), RandomKeyGenerator.decodeText(""));

                        return;
                    }
                }
                else {
                    OnePassLogger.i("SPassActivity", RequestServiceContext.decodeText(""), RandomKeyGenerator.decodeText("") + status);
                    onSPassError(status);
                }

                OnePassLogger.d("SPassActivity", RequestServiceContext.decodeText(""), RandomKeyGenerator.decodeText(""));
            }
        };
    }

    /**
     * Runs after prepareForBind. It closes the loading view and forwards a non-zero status. On
     * success, fingerprint with the design's system UI setting goes straight to sBind with
     * AuthenticateArgs; otherwise the custom fingerprint dialog or iris capture runs first, and
     * its success callback calls sBind.
     */
    private PrepareForBindListener getPrepareForBindListener() {
        return new PrepareForBindListener() {
            @Override
            public void onFinished(int status) {
                OnePassLogger.d("SPassActivity", OMSManager.decodeText(""), Extension.decodeText(""));

                dismissLodingView();

                mResultText += OMSManager.decodeText("") + status + Extension.decodeText("");

                mResultText += OMSManager.decodeText("") + ErrorCode.stringValueOf(status) + Extension.decodeText("");

                OnePassLogger.i("SPassActivity", OMSManager.decodeText(""), Extension.decodeText("") + mResultText);

                if (status == 0) {
                    switch (USE_AUTHENTICATOR) {
                        case "Fingerprint":
                            mResultText += OMSManager.decodeText("");
                            if (mSpassDesign.getIsSystemUI()) {
                                sBind();
                            } else {
                                startIdentifyWithFinger();
                            }
                            break;
                        case "Iris":
                            mResultText += Extension.decodeText("");
                            startIdentifyWithIris();
                            break;
                    }
                }
                else {
                    OnePassLogger.e("SPassActivity", OMSManager.decodeText(""), Extension.decodeText("") + status);
                    onSPassError(status);
                }

                OnePassLogger.d("SPassActivity", OMSManager.decodeText(""), Extension.decodeText(""));
            }
        };
    }

    /**
     * Same sequence as the bind preparation, but it ends in sAuthenticate; prepareAuthenticate
     * starts it.
     */
    private PrepareForAuthenticateListener getPrepareForAuthenticateListener() {
        return new PrepareForAuthenticateListener() {
            @Override
            public void onFinished(int status) {
                OnePassLogger.d("SPassActivity", DisplayPNGCharacteristicsDescriptor.decodeText(""), RegisterIn.decodeText(""));

                dismissLodingView();

                mResultText += DisplayPNGCharacteristicsDescriptor.decodeText("") + status + RegisterIn.decodeText("");

                mResultText += DisplayPNGCharacteristicsDescriptor.decodeText("") + ErrorCode.stringValueOf(status) + RegisterIn.decodeText("");

                if (status == 0) {
                    switch (USE_AUTHENTICATOR) {
                        case "Fingerprint":
                            mResultText += DisplayPNGCharacteristicsDescriptor.decodeText("");
                            if (mSpassDesign.getIsSystemUI()) {
                                sAuthenticate();
                            } else {
                                startIdentifyWithFinger();
                            }
                            break;
                        case "Iris":
                            mResultText += RegisterIn.decodeText("");
                            startIdentifyWithIris();
                            break;
                    }
                }
                else {
                    OnePassLogger.e("SPassActivity", DisplayPNGCharacteristicsDescriptor.decodeText(""), RegisterIn.decodeText("") + status);
                    onSPassError(status);
                }

                OnePassLogger.d("SPassActivity", DisplayPNGCharacteristicsDescriptor.decodeText(""), RegisterIn.decodeText(""));
            }
        };
    }

    /**
     * Encodes signature bytes as Base64 without line breaks. Used for SIGN_DATA and for the
     * entries of SIGN_DATA_LIST.
     */
    private String getSignatureToString(byte[] signature) {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));

        String signatureString = Base64.encodeToString(signature, Base64.NO_WRAP);

        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        return signatureString;
    }

    /**
     * CMP 인증서 폐기 후 해당 인증서를 삭제하는 Listener
     */
    private CmpRevokeCertListener getRevokeCertListener() {
        CmpRevokeCertListener mRevokeCertListener = new CmpRevokeCertListener() {
            @Override
            public void onFinished(int errorCode, AuthenticateResult result) {
                // A non-zero code is forwarded as it is. On success the certificate entry for the
                // same AAID is looked up again and deleted with MAGIC_CODE. A successful delete
                // returns resultCode 0 with the MAC and token. A refused delete or a missing entry
                // reports 1016, and an entry without certificate text reports 1011.
                OnePassLogger.d("SPassActivity", AuthDeregister.decodeString(""), AuthenticateOut.xorTransform(""));
                mResultText = new StringBuilder().insert(0, mResultText).append(AuthDeregister.decodeString("")).append(errorCode).append(AuthenticateOut.xorTransform("")).toString();
                mResultText = new StringBuilder().insert(0, mResultText).append(AuthDeregister.decodeString("")).append(errorCode).append(AuthenticateOut.xorTransform("")).append(ErrorCode.stringValueOf(errorCode)).append(AuthDeregister.decodeString("")).toString();

                OnePassLogger.i("SPassActivity", AuthenticateOut.xorTransform(""), new StringBuilder().insert(0, AuthDeregister.decodeString("")).append(mResultText).toString());

                if (errorCode != 0) {
                    onSPassError(errorCode);
                    return;
                }

                AdditionalCertInfoContext certInfoContext = getSpecifiedCertInfo();

                if (null == certInfoContext) {
                    OnePassLogger.e("SPassActivity", AuthenticateOut.xorTransform(""), AuthDeregister.decodeString(""));
                    onSPassError(1016);

                    OnePassLogger.d("SPassActivity", AuthenticateOut.xorTransform(""), AuthDeregister.decodeString(""));
                    return;
                }

                String certString = certInfoContext.getCertificate();
                if (null != certString) {
                    // deleteCertificate returns false when the service does not remove the
                    // certificate, and that case is reported as 1016.
                    if (mPassService.deleteCertificate(convertToX509Certificate(certString), MAGIC_CODE)) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        try {
                            encryptedMessage = mac.doFinal("secret message12".getBytes());
                        } catch (Exception e) {
                            OnePassLogger.e("SPassActivity", AuthenticateOut.xorTransform(""), new StringBuilder().insert(0, AuthDeregister.decodeString("")).append(e.getMessage()).toString());
                            onSPassError(1007);

                            OnePassLogger.d("SPassActivity", AuthenticateOut.xorTransform(""), AuthDeregister.decodeString(""));
                            return;
                        }

                        dismissLodingView();
                        bundle.putInt("resultCode", 0);
                        bundle.putByteArray(AuthenticateOut.xorTransform(""), encryptedMessage);
                        bundle.putString(AuthDeregister.decodeString(""), AUTH_TOKEN);
                        intent.putExtra("data", bundle);

                        if (mVerifyType == 1 || mVerifyType == 2) {
                            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
                        }

                        doFinish(intent);

                    } else {
                        onSPassError(1016);
                    }
                } else {
                    onSPassError(1011);
                }
                OnePassLogger.d("SPassActivity", AuthenticateOut.xorTransform(""), AuthDeregister.decodeString(""));
            }
        };
        return mRevokeCertListener;
    }

    /**
     * Picks, from the additional info's certificate list, the entry for the AAID tied to
     * mVerifyType. The scan stops at the first entry whose AAID matches ignoring case, returning
     * it if it carries a certificate and null if it does not. Any mVerifyType other than 1 or 2
     * leaves the target null, so nothing matches and null is returned; the same happens when the
     * context or its list is missing.
     */
    private AdditionalCertInfoContext getSpecifiedCertInfo() {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));

        AdditionalCertInfoContext certInfoContext = null;
        String targetAAID = null;

        if (null != mAdditionalInfoContext && null != mAdditionalInfoContext.getCertInfoContext()) {
            AdditionalCertInfoContext[] certInfoContextArray = mAdditionalInfoContext.getCertInfoContext();

            if (mVerifyType == 1) {
                targetAAID = "";
            } else if (mVerifyType == 2) {
                targetAAID = "";
            }

            for (AdditionalCertInfoContext certInfoElement : certInfoContextArray) {
                // Target AAID와 동일한 경우
                if (certInfoElement.getAaid().equalsIgnoreCase(targetAAID)) {
                    // Cert Info 가 없는 경우
                    if (null == certInfoElement.getCertificate()) {
                        break;
                    } else {
                        certInfoContext = certInfoElement;
                        break;
                    }
                }
            }
        } else {
            OnePassLogger.w("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        }

        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        return certInfoContext;
    }

    /**
     * Handles the unbind result. Code 50 cancels and other non-zero codes are forwarded. With the
     * matching job type the token is stored and revoke() continues the work. Without a job type it
     * returns resultCode 0 with the MAC and token. A result without a token gives 1005.
     */
    private UnbindListener getUnbindListener() {
        UnbindListener mUnbindListener = new UnbindListener() {

            @Override
            public void onFinished(int errorCode, AuthenticateResult result) {
                OnePassLogger.d("SPassActivity", RequestServiceContext.decrypt(""), ByteCodec.decode(""));
                mResultText = new StringBuilder().insert(0, mResultText).append(RequestServiceContext.decrypt("")).append(errorCode).append(ByteCodec.decode("")).toString();
                mResultText = new StringBuilder().insert(0, mResultText).append(RequestServiceContext.decrypt("")).append(errorCode).append(ByteCodec.decode("")).append(ErrorCode.stringValueOf(errorCode)).append(RequestServiceContext.decrypt("")).toString();

                if (errorCode != 0) {
                    OnePassLogger.e("SPassActivity", ByteCodec.decode(""), new StringBuilder().insert(0, RequestServiceContext.decrypt("")).append(errorCode).toString());
                    if (errorCode == 50) {
                        OnePassLogger.e("SPassActivity", ByteCodec.decode(""), RequestServiceContext.decrypt(""));
                        onCancel();
                    } else {
                        onSPassError(errorCode);
                    }
                    OnePassLogger.d("SPassActivity", ByteCodec.decode(""), RequestServiceContext.decrypt(""));
                    return;
                }

                if (mJob != null) {
                    if (ByteCodec.decode("").equals(mJob)) {
                        if (result != null) {
                            mResultText = new StringBuilder().insert(0, mResultText).append(RequestServiceContext.decrypt("")).append(result.toString()).append(ByteCodec.decode("")).toString();

                            if (result.getSvcAuthToken() != null) {
                                AUTH_TOKEN = result.getSvcAuthToken();

                                revoke();
                            } else {
                                OnePassLogger.e("SPassActivity", RequestServiceContext.decrypt(""), ByteCodec.decode(""));
                                onSPassError(1005);
                            }
                        }
                    }
                } else {
                    if (result != null) {
                        mResultText = new StringBuilder().insert(0, mResultText).append(RequestServiceContext.decrypt("")).append(result.toString()).append(ByteCodec.decode("")).toString();

                        if (result.getSvcAuthToken() != null) {
                            AUTH_TOKEN = result.getSvcAuthToken();

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();

                            try {
                                encryptedMessage = mac.doFinal("secret message12".getBytes());
                            } catch (Exception e) {
                                OnePassLogger.e("SPassActivity", RequestServiceContext.decrypt(""), ByteCodec.decode("") + e.getMessage());
                                onSPassError(1007);
                                OnePassLogger.d("SPassActivity", RequestServiceContext.decrypt(""), ByteCodec.decode(""));
                                return;
                            }

                            dismissLodingView();
                            bundle.putInt("resultCode", 0);
                            bundle.putByteArray(RequestServiceContext.decrypt("") , encryptedMessage);
                            bundle.putString(ByteCodec.decode("") , AUTH_TOKEN);

                            intent.putExtra("data", bundle);
                            if (mVerifyType == 1 || mVerifyType == 2) {
                                setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
                            }
                            doFinish(intent);
                        } else {
                            OnePassLogger.e("SPassActivity", RequestServiceContext.decrypt(""), ByteCodec.decode(""));
                            onSPassError(1005);
                        }
                    }
                }

                OnePassLogger.d("SPassActivity", RequestServiceContext.decrypt(""), ByteCodec.decode(""));
            }
        };
        return mUnbindListener;

    }

    /**
     * Same shape as the other prepare listeners, but it leads to sUnBind: directly when the system
     * UI is used, or after the custom fingerprint dialog or iris capture.
     */
    private PrepareForUnbindListener getPrepareForUnbindListener() {
        PrepareForUnbindListener mPrepareForUnbindListener = new PrepareForUnbindListener() {

            @Override
            public void onFinished(int errorCode) {
                OnePassLogger.d("SPassActivity", ExtensionContext.unscrambleExtensionText(""), GetRegistrationsOut.decodeString(""));

                dismissLodingView();

                mResultText = new StringBuilder().insert(0, mResultText).append(ExtensionContext.unscrambleExtensionText("")).append(errorCode).append(GetRegistrationsOut.decodeString("")).toString();
                mResultText += new StringBuilder().insert(0, ExtensionContext.unscrambleExtensionText("")).append(ErrorCode.stringValueOf(errorCode)).append(GetRegistrationsOut.decodeString("")).toString();

                if (errorCode != 0) {
                    OnePassLogger.e("SPassActivity", ExtensionContext.unscrambleExtensionText(""), new StringBuilder().insert(0, GetRegistrationsOut.decodeString("")).append(errorCode).toString());
                    onSPassError(errorCode);
                } else {
                    switch (USE_AUTHENTICATOR) {
                        case "Fingerprint":
                            mResultText += ExtensionContext.unscrambleExtensionText("");
                            if (mSpassDesign.getIsSystemUI()) {
                                sUnBind();
                            } else {
                                startIdentifyWithFinger();
                            }
                            break;
                        case "Iris":
                            mResultText += GetRegistrationsOut.decodeString("");
                            startIdentifyWithIris();
                            break;
                    }
                }
                OnePassLogger.d("SPassActivity", ExtensionContext.unscrambleExtensionText(""), GetRegistrationsOut.decodeString(""));
            }

        };
        return mPrepareForUnbindListener;

    }

    /**
     * Finds the stored certificate for an authenticator type and subject DN among all certificates
     * the service returns. Exactly one match is returned. Two or more matches report 1018 and none
     * reports 1019, and both cases return null, so a caller that gets null has already ended the
     * dialog with that error. Example: two Fingerprint entries with the same DN give 1018.
     */
    private SCertificate getSpecifiedCertificate(String allownedAuthenticators, int validityInDays, String subjectDN) {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));

        OnePassLogger.i("SPassActivity"
                , TokenInfoReader.xorDecode("")
                , new StringBuilder().insert(0, FidoConstants.xorChars("")).append(allownedAuthenticators).append(TokenInfoReader.xorDecode("")).append(validityInDays).append(FidoConstants.xorChars("")).append(subjectDN).toString());

        List<SCertificate> resultCertList = new ArrayList<SCertificate>();

        // 1. Certificate Enumeration
        List<SCertificate> certList = mPassService.getCertificate(null);

        // 2. Certificate Filtering
        // - Allowed Authenticators : AuthenticatorID 비교
        // - Validity in Days : Not
        for (SCertificate cert : certList) {
            OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().insert(0, FidoConstants.xorChars("")).append(cert.getAuthenticatorType()).toString());
            OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().insert(0, FidoConstants.xorChars("")).append(cert.getCertificate().getSubjectDN().getName()).toString());

            // Both comparisons ignore case. The DN comes from the certificate's subject name
            // string, so it must be written the same way as the DN supplied by the caller.
            if (cert.getAuthenticatorType().equalsIgnoreCase(allownedAuthenticators) && cert.getCertificate().getSubjectDN().getName().equalsIgnoreCase(subjectDN)) {
                resultCertList.add(cert);
            }
        }

        // 3. Success Checking
        // - 조사 결과가 하나인 경우에만 인증서를 반환한다.
        final int resultCount = resultCertList.size();
        OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().insert(0, FidoConstants.xorChars("")).append(resultCount).toString());
        if (resultCount == 1) {
            return resultCertList.get(0);
        } else if (resultCount >= 2) {
            OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
            onSPassError(1018);
        } else if (resultCount <= 0) {
            OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
            onSPassError(1019);
        }

        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        return null;
    }

    /**
     * Splits type on a separator and, for every element that contains the key followed by the key
     * separator, takes the trimmed piece after that separator. The last such element wins. A null
     * type returns null, and so does a key that never appears.
     */
    private String getValueByKey(String type, String key) {

        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));

        String result = null;

        // type 이 null 인 경우
        if (type == null) {
            OnePassLogger.w("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
            OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
            return result;
        }

        // type 내부를 구분자 단위로 파싱
        String[] array = type.split(FidoConstants.xorChars(""));
        for (String element : array) {
            if (element.contains(new StringBuilder().insert(0, key).append(TokenInfoReader.xorDecode("")).toString())) {
                // Index 1 is the piece between the first and the second separator, or up to the
                // end when there is no second separator.
                result = element.split(FidoConstants.xorChars(""))[1].trim();
            }
        }

        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode("")
                , FidoConstants.xorChars(""));
        return result;
    }

    // Returns 0 on success, 1 when the key is missing or cannot be used, 255 on any other failure.
    @TargetApi(Build.VERSION_CODES.M)
    private int initCipher() {
        // Loads the key store with no parameters, creates the HMAC-SHA256 Mac from the named
        // provider, and initialises it with the stored key. The Mac is assigned before the key
        // lookup, so a missing key leaves mac set but uninitialised until createKeyStore retries.
        // Checked key store and key errors return 1 so the caller regenerates the key. Any other
        // exception returns 255, which createKeyStore reports as 1013.
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));

        try {
            // load(null) is required before the key store can be read.
            mKeyStore.load(null);
            mac = Mac.getInstance("HmacSHA256", TokenInfoReader.xorDecode(""));
            SecretKey key = (SecretKey) mKeyStore.getKey("RAON_PASSFINGER_WARP", null);
            if (key == null) {
                OnePassLogger.w("SPassActivity", FidoConstants.xorChars(""),
                        TokenInfoReader.xorDecode(""));
                OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
                return 1;
            }

            mac.init(key);
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            OnePassLogger.e("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode("") + e.getMessage());
            OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
            return 1;
        } catch (Exception e) {
            OnePassLogger.e("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode("") + e.getMessage());
            OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
            return 255;
        }

        return 0;
    }

    /**
     * Allows the pass service when the shared ALLOWED_AAID_LIST is null or empty. Otherwise it
     * allows it only when some entry equals one of the two pass AAIDs, and stops at the first
     * match.
     */
    private static boolean isAllowedSPass() {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));

        boolean isAllowedSPass = true;

        if (ASMProcessorActivity.ALLOWED_AAID_LIST != null &&
                ASMProcessorActivity.ALLOWED_AAID_LIST.length > 0) {
            isAllowedSPass = false;

            String spassAaid;
            for (int i = 0; i < ASMProcessorActivity.ALLOWED_AAID_LIST.length; i++) {
                spassAaid = ASMProcessorActivity.ALLOWED_AAID_LIST[i];
                OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""),
                        FidoConstants.xorChars("") + spassAaid);
                if ("".equals(spassAaid) || "".equals(spassAaid)) {
                    isAllowedSPass = true;
                    break;
                }
            }

            OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""),
                    FidoConstants.xorChars("") + isAllowedSPass);
            OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        }
        return isAllowedSPass;
    }

    /**
     * True when the service reports version 20001 or higher; otherwise InitializePass requests an
     * update and reports 1017. Example: 20000 fails and 20001 passes.
     */
    private boolean isPassSupportBank() {
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));

        boolean result = false;

        int version = mPassService.getVersion();

        if (20001 <= version) {
            result = true;
        }

        OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode("") + 20001
                + FidoConstants.xorChars("") + version);
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));

        return result;
    }

    /**
     * Reads the installed package's version code, or keeps 0 when the package is not found. The
     * design's major and minor numbers replace the defaults 1 and 43 when they are 0 or more.
     */
    private boolean isPassSupportVersion() {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));

        int passVersion = 0;
        int locVersion = 0;

        try {
            passVersion = getPackageManager().getPackageInfo(TokenInfoReader.xorDecode(""),
                    PackageManager.GET_META_DATA).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            OnePassLogger.e("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode("") + e.getMessage());
        }
        int majorVer = 1;
        int minorVer = 43;

        if (mSpassDesign.getSamsungPassMajorVer() >= 0) {
            majorVer = mSpassDesign.getSamsungPassMajorVer();
            OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode("") + majorVer);
        }

        if (mSpassDesign.getSamsungPassMinorVer() >= 0) {
            minorVer = mSpassDesign.getSamsungPassMinorVer();
            OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode("") + majorVer);
        }

        // Example: major 1 and minor 43 give 1 × 100000000 + 43 × 100000 = 104300000.
        locVersion = (majorVer * 100000000) + (minorVer * 100000);

        OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode("") + locVersion
                + FidoConstants.xorChars("") + passVersion);
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));

        return true;
    }

    /**
     * Static check that works before the activity exists. It initialises a service instance for
     * the context and treats states 0, 48, 16 and 17 as supported; any other state, or a
     * PassUnsupportedException, gives false.
     */
    public static boolean isSupportSPass(Context context) {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        boolean support = true;
        PassService passService = PassService.getInstance(context);
        try {
            passService.initialize();
            int passState = passService.getState();
            OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""),
                    FidoConstants.xorChars("") + passState);
            if (passState != 0 &&
                    passState != 48 &&
                    passState != 16 &&
                    passState != 17) {
                OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""),
                        FidoConstants.xorChars(""));
                support = false;
            } else {
                OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""),
                        FidoConstants.xorChars("") + PassStatus.stringValueOf(passState));
            }
        } catch (PassUnsupportedException e) {
            OnePassLogger.e("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars("") + e.getMessage());
            support = false;
        }

        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));

        return support;
    }

    private void methodLogEnd(String method) {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars("") + method);
    }

    private void methodLogStart(String method) {
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode("") + method);
    }

    /**
     * Appends the request to the trace and asks the service to prepare authentication. The prepare
     * listener continues the flow asynchronously, so nothing after this call waits for it.
     */
    private void prepareAuthenticate() {
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));

        mResultText += FidoConstants.xorChars("");

        mResultText += TokenInfoReader.xorDecode("");
        mResultText += getAuthenticateArgs().toString();
        mResultText += FidoConstants.xorChars("");

        mPassService.prepareForAuthenticate(getAuthenticateArgs(), getPrepareForAuthenticateListener());

        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
    }

    /**
     * Asks the service to prepare binding; the prepare-bind listener continues the flow
     * asynchronously.
     */
    private void prepareBind() {
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));

        OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""),
                TokenInfoReader.xorDecode("") + getAuthenticateArgs().toString());
        mPassService.prepareForBind(getAuthenticateArgs(), getPrepareForBindListener());

        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
    }

    /**
     * Asks the service to prepare unbinding; the prepare-unbind listener continues the flow
     * asynchronously.
     */
    private void prepareUnBind() {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));

        mResultText += TokenInfoReader.xorDecode("");
        mResultText += FidoConstants.xorChars("");
        mResultText += getAuthenticateArgs().toString();
        mResultText += TokenInfoReader.xorDecode("");

        mPassService.prepareForUnbind(getAuthenticateArgs(), getPrepareForUnbindListener());

        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
    }

    /**
     * Creates and initialises the service if none exists yet. It then registers the fingerprint
     * (1) or iris (2) authenticator only when it is supported but not yet enabled, and sets
     * isActivateAuthencator in that case. Other types do nothing. An initialise failure is only
     * logged, so the checks below still run on that instance.
     */
    private void registAuthenticator(int authType) {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));

        if (null == mPassService) {
            mPassService = PassService.getInstance(getApplicationContext());
            try {
                mPassService.initialize();
            } catch (PassUnsupportedException e) {
                OnePassLogger.e("SPassActivity", TokenInfoReader.xorDecode(""),
                        FidoConstants.xorChars("") + e.getMessage());
            }
        }

        switch (authType) {
            case 1:
                if (mPassService.isSupportedAuthenticator("Fingerprint")) {
                    if (!mPassService.isEnabledAuthenticator("Fingerprint")) {
                        mPassService.registerAuthenticator("Fingerprint");
                        isActivateAuthencator = true;
                    }
                }
                break;
            case 2:
                if (mPassService.isSupportedAuthenticator("Iris")) {
                    if (!mPassService.isEnabledAuthenticator("Iris")) {
                        mPassService.registerAuthenticator("Iris");
                        isActivateAuthencator = true;
                    }
                }
                break;
        }

        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
    }

    /**
     * Deletes every certificate the service lists, whatever its authenticator. With no service
     * instance it only logs.
     */
    private void removeAll() {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        if (mPassService == null) {
            OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""),
                    FidoConstants.xorChars(""));
        } else {
            List<SCertificate> list = mPassService.getCertificate(null);
            for (SCertificate item : list) {
                X509Certificate cert = item.getCertificate();
                mPassService.deleteCertificate(cert);
            }
        }
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
    }

    /**
     * Revokes the certificate of the current AAID entry through the service, passing the CA info
     * address and MAGIC_CODE; the revoke listener deletes the certificate afterwards. No entry
     * reports 1011 and issues no call.
     */
    private void revoke() {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));

        AdditionalCertInfoContext cert = getSpecifiedCertInfo();

        if (cert == null) {
            OnePassLogger.e("SPassActivity", TokenInfoReader.xorDecode(""),
                    FidoConstants.xorChars(""));
            onSPassError(1011);
        } else {
            X509Certificate certificate;
            String certiString = cert.getCertificate();
            if (certiString != null) {
                certificate = convertToX509Certificate(certiString);
            } else {
                certificate = null;
                onSPassError(1011);
            }

            mPassService.revokeCertificate(getRevokeCertListener(),
                    certificate, 1301, SPassConfig.CA_INFO_ADDRESS, MAGIC_CODE);
        }

        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
    }

    /**
     * Makes the authenticate call for the current authenticator. Fingerprint with the system UI
     * sends AuthenticateArgs. Fingerprint with the custom dialog, and iris, send mWrappedData from
     * identification. Missing iris data is reported as 1004.
     */
    private void sAuthenticate() {
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));

        mResultText += FidoConstants.xorChars("");

        mResultText += TokenInfoReader.xorDecode("") + USE_AUTHENTICATOR + FidoConstants.xorChars("");

        if (USE_AUTHENTICATOR.equals("Fingerprint")) {
            if (this.mSpassDesign.getIsSystemUI()) {
                mPassService.authenticate(getAuthenticateArgs(), getAuthenticateListener());
            } else {
                mPassService.authenticate("Fingerprint", getAuthenticateListener(), mWrappedData);
            }
        } else if (USE_AUTHENTICATOR.equals("Iris")) {

            if (mWrappedData != null) {
                OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""),
                        FidoConstants.xorChars("") + mWrappedData.length);
            } else {
                OnePassLogger.e("SPassActivity", TokenInfoReader.xorDecode(""),
                        FidoConstants.xorChars(""));
                onSPassError(1004);
            }

            mPassService.authenticate("Iris", getAuthenticateListener(), mWrappedData);
            OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        }
    }

	/**
	 * Makes the bind call for the current authenticator. Fingerprint with the system UI sends
	 * AuthenticateArgs. The custom fingerprint dialog and iris send mWrappedData. Missing iris
	 * data is reported as 1004.
	 */
	private void sBind()
	{
		OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));

		if(USE_AUTHENTICATOR.equals("Fingerprint"))
		{
			if (mSpassDesign.getIsSystemUI())
				mPassService.bind(getAuthenticateArgs(), getBindListener());
			else
				mPassService.bind(getBindListener(), mWrappedData);
		}
		else if(USE_AUTHENTICATOR.equals("Iris"))
		{
			if(mWrappedData != null)
			{
				OnePassLogger.i("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode("") + Base64.encodeToString(mWrappedData, 0));
			}
			else {
				OnePassLogger.e("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));
				onSPassError(1004);
			}
			mPassService.bind(getBindListener(), mWrappedData);
		}

		OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));
	}

	/**
	 * Makes the unbind call for the current authenticator. Fingerprint with the system UI sends
	 * AuthenticateArgs. The custom fingerprint dialog and iris send mWrappedData. Missing iris
	 * data is reported as 1004.
	 */
	private void sUnBind()
	{
		OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));
		mResultText += TokenInfoReader.decode("");
		mResultText += FidoConstants.decode("") + getAuthenticateArgs().toString() + TokenInfoReader.decode("");

		if(USE_AUTHENTICATOR.equals("Fingerprint"))
		{
			if (mSpassDesign.getIsSystemUI())
				mPassService.unbind(getAuthenticateArgs(), getUnbindListener());
			else
				mPassService.unbind(getUnbindListener(), mWrappedData);
		}
		else if(USE_AUTHENTICATOR.equals("Iris"))
		{
			if(mWrappedData != null)
			{
				OnePassLogger.i("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode("") + Base64.encodeToString(mWrappedData, 0));
			}
			else {
				OnePassLogger.e("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode(""));
				onSPassError(1004);
			}

			mPassService.unbind(getUnbindListener(), mWrappedData);

			OnePassLogger.d("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode(""));
		}
	}

	/**
	 * Fills the certificate screen for the current AAID. The entry is parsed, matched against the
	 * service store by subject DN, and its subject, issuer, expiry and policy are shown through
	 * KSCertificate. When either step yields nothing, the validity icon is hidden and false is
	 * returned. Any exception while filling also returns false. Views missing from the layout are
	 * skipped.
	 */
	private boolean setCertificateInfo() {

		OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));

		AdditionalCertInfoContext additionalCertInfoContext = getSpecifiedCertInfo();
		X509Certificate x509Certificate = null;

		if (additionalCertInfoContext != null) {

			String certInfo = additionalCertInfoContext.getCertificate();
			// Empty certificate text is treated like missing text, so the icon is hidden.
			if (certInfo != null && !certInfo.isEmpty())
				x509Certificate = convertToX509Certificate(certInfo);
		}

		if (x509Certificate == null) {

			OnePassLogger.w("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));

			View validPeriodIcon = findViewById(getResourceId(TokenInfoReader.decode(""), FidoConstants.decode("")));
			if (validPeriodIcon != null)
				validPeriodIcon.setVisibility(View.GONE);

			OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));

			return false;
		}

		SCertificate sCertificate = getSpecifiedCertificate(USE_AUTHENTICATOR, 0, x509Certificate.getSubjectDN().getName());
		if (sCertificate == null || sCertificate.getCertificate() == null) {

			OnePassLogger.w("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));

			View validPeriodIcon = findViewById(getResourceId(TokenInfoReader.decode(""), FidoConstants.decode("")));
			if (validPeriodIcon != null)
				validPeriodIcon.setVisibility(View.GONE);

			OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));

			return false;
		}

		try {

			x509Certificate = sCertificate.getCertificate();

			// KSCertificate parses the DER bytes to produce the issuer, subject and policy strings
			// shown below.
			KSCertificate ksCertificate = new KSCertificate(x509Certificate.getEncoded(), "");

			String issuerName = ksCertificate.getIssuerName();
			String subjectName = ksCertificate.getSubjectName();
			String policy = ksCertificate.getPolicy();

			Date expiryDate = x509Certificate.getNotAfter();
			String validDate = new SimpleDateFormat(TokenInfoReader.decode(""))
					.format(expiryDate);

			ImageView imgValidPeriodIcon = (ImageView) findViewById(getResourceId(FidoConstants.decode(""), TokenInfoReader.decode("")));
			TextView tvCertInfoSubject = (TextView) findViewById(getResourceId(FidoConstants.decode(""), TokenInfoReader.decode("")));
			TextView tvCertInfoIssuer = (TextView) findViewById(getResourceId(FidoConstants.decode(""), TokenInfoReader.decode("")));
			TextView tvCertInfoExpiry = (TextView) findViewById(getResourceId(FidoConstants.decode(""), TokenInfoReader.decode("")));
			TextView tvCertInfoPolicy = (TextView) findViewById(getResourceId(FidoConstants.decode(""), TokenInfoReader.decode("")));

			if (tvCertInfoSubject != null)
				tvCertInfoSubject.setText(subjectName);
			if (tvCertInfoIssuer != null)
				tvCertInfoIssuer.setText(issuerName);
			if (tvCertInfoExpiry != null)
				tvCertInfoExpiry.setText(validDate);
			if (tvCertInfoPolicy != null)
				tvCertInfoPolicy.setText(policy);
			if (imgValidPeriodIcon != null) {

				// pick the validity icon from the certificate's expiry state
				int blockTime = ksCertificate.isExpiredTime();

				// The sign of isExpiredTime selects one of three label views. That label's text is
				// used as the name of the drawable looked up with getResourceId, so the label text
				// must match a drawable resource name.
				if (blockTime > 0) {

					TextView tvValidPeriodText = (TextView)findViewById(getResourceId(FidoConstants.decode(""), TokenInfoReader.decode("")));
					String noti = tvValidPeriodText.getText().toString();
					int resId = getResourceId(FidoConstants.decode(""), tvValidPeriodText.getText().toString());
					imgValidPeriodIcon.setBackgroundResource(resId);
				}
				else if(blockTime == 0) {

					TextView tvValidPeriodText = (TextView)findViewById(getResourceId(TokenInfoReader.decode(""), FidoConstants.decode("")));
					if (tvValidPeriodText != null) {

						int resId = getResourceId(TokenInfoReader.decode(""), tvValidPeriodText.getText().toString());
						imgValidPeriodIcon.setBackgroundResource(resId);
					}
				}
				else if (blockTime < 0) {

					TextView tvValidPeriodText = (TextView)findViewById(getResourceId(FidoConstants.decode(""), TokenInfoReader.decode("")));
					if (tvValidPeriodText != null) {

						int resId = getResourceId(FidoConstants.decode(""), tvValidPeriodText.getText().toString());
						imgValidPeriodIcon.setBackgroundResource(resId);
					}
				}
			}
		}
		catch (Exception e) {

			OnePassLogger.e("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode("") + e.getMessage());
			OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));

			return false;
		}

		OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));

		return true;
	}

	/**
	 * Sets the iris preview to the full screen width in pixels and the given height, then
	 * invalidates the view and its parent to force a redraw. mIrisView must already have been
	 * found. Example: a 1440-pixel-wide screen and height 600 give a 1440 by 600 preview.
	 */
	private void setIrisPreviewHeight(int height) {
		OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));
		OnePassLogger.i("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode("") + height);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

		ViewGroup.LayoutParams irisViewLayoutParams = mIrisView.getLayoutParams();
		irisViewLayoutParams.width = displayMetrics.widthPixels;
		irisViewLayoutParams.height = height;
		mIrisView.setLayoutParams(irisViewLayoutParams);
		mIrisView.invalidate();

		ViewParent temp = mIrisView.getParent();
		if (temp != null) {

			View iris_view_parent_layout = (View)temp;
			OnePassLogger.i("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode("") + iris_view_parent_layout.getClass().getName());
			iris_view_parent_layout.invalidate();
		}

		OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));
	}

	/**
	 * On API 27 and later, sets light navigation bar icons, adding light status bar icons when the
	 * design asks for them. Earlier versions are left unchanged.
	 */
	private void setLightNavigationBar()
	{
		View decorView = getWindow().getDecorView();

		if (Build.VERSION.SDK_INT >= 27)
		{
			if (OPUIDesign.getInstance().getLightStatusBar())
				decorView.setSystemUiVisibility(0x80000000 | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
			else
				decorView.setSystemUiVisibility(0x80000000 | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
		}
	}

	/**
	 * Signs the request's transaction data with the certificate of the AAID entry and returns the
	 * result. A single Base64URL transaction is signed with p7Sign into SIGN_DATA. A transaction
	 * list is signed entry by entry into SIGN_DATA_LIST, in the same order. Otherwise each
	 * multi-sign entry is signed by the method its sign type selects. With none of these inputs it
	 * reports 1027. Signing failures report 1010, and a failure of the final MAC reports 1007.
	 */
	private void sign()
	{
		OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));
		mResultText = mResultText + TokenInfoReader.decode("");

		AdditionalCertInfoContext additionalCertInfo = getSpecifiedCertInfo();

		if (additionalCertInfo == null) {

			OnePassLogger.e("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode(""));

			onSPassError(1011);

			OnePassLogger.d("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode(""));

			return;
		}

		String certificate = additionalCertInfo.getCertificate();
		if (certificate == null) {

			onSPassError(1011);

			return;
		}

		// CERTIFICATE receives the certificate text exactly as it was supplied in the additional
		// info.
		CERTIFICATE = certificate;
		if (mAdditionalInfoContext.getTransaction() != null) {

			OnePassLogger.d("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode(""));

			// The transaction text is Base64URL and is decoded before signing.
			byte[] _tran = OPBase64URLHelper.decode(mAdditionalInfoContext.getTransaction());
			try
			{

				// A null signature and a PassCertificateException both end with 1010.
				byte[] tran = mPassService.p7Sign(_tran, convertToX509Certificate(certificate));
				if(tran != null)
				{
					SIGN_DATA = getSignatureToString(tran);

					OnePassLogger.i("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode("") + SIGN_DATA);
				}
				else
				{
					mResultText = mResultText + FidoConstants.decode("");
					onSPassError(1010);
					return;
				}
			}
			catch (PassCertificateException pe) {

				OnePassLogger.e("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode("") + pe.getMessage());

				onSPassError(1010);

				return;
			}
		} else if(mAdditionalInfoContext.getTransactionList() != null)
		{
			OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));

			// Example: three transactions give a three-element array. A failure on the second
			// returns at once, leaving that array only partly filled.
			SIGN_DATA_LIST = new String[mAdditionalInfoContext.getTransactionList().length];
			int index = 0;
			for(String tranData : mAdditionalInfoContext.getTransactionList())
			{
				byte[] _tran = OPBase64URLHelper.decode(tranData);
				try{
					byte[] tran = mPassService.p7Sign(_tran, convertToX509Certificate(certificate));
					if(tran != null)
					{
						SIGN_DATA_LIST[index++] = getSignatureToString(tran);
					}
					else
					{
						mResultText = mResultText + TokenInfoReader.decode("");
						onSPassError(1010);
						return;
					}
				}
				catch (PassCertificateException pe) {

					OnePassLogger.e("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode("") + pe.getMessage());

					onSPassError(1010);

					return;
				}
			}
		} else {

			if (mAdditionalInfoContext.getMultiSignData() != null && mAdditionalInfoContext.getMultiSignData().length > 0) {

				OnePassLogger.d("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode(""));

				MultiSignDataContext[] multiSignDatas = mAdditionalInfoContext.getMultiSignData();
				// Sized to the number of entries before signing; entries are filled by index in
				// input order.
				SIGN_DATA_MULTI = new ResponseMultiSignDataContext[multiSignDatas.length];
				byte[] tran = null;
				int index = 0;
				for (MultiSignDataContext multiSignData : multiSignDatas) {

					String signType = multiSignData.getSignType();
					OnePassLogger.i("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode("") + signType);

					try {

						if ("".equals(signType)) {

							byte[] _tran = multiSignData.getTranDataToByte();
							tran = mPassService.sign(_tran);
						} else if ("".equals(signType)) {

							if ("".equalsIgnoreCase(signType)) {

								OnePassLogger.e("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode(""));
							} else {

								byte[] _tran = multiSignData.getTranDataToByte();
								tran = mPassService.p7Sign(_tran, convertToX509Certificate(certificate));
							}
						}
					}
					catch (PassCertificateException pe) {

						OnePassLogger.e("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode("") + pe.getMessage());

						onSPassError(1010);

						return;
					}
					catch (SignatureException e) {

						OnePassLogger.e("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode("") + e.getMessage());

						onSPassError(1010);

						return;

					}

					ResponseMultiSignDataContext responseMultiSignData = new ResponseMultiSignDataContext();
					responseMultiSignData.setSignReqId(multiSignData.getSignReqId());
					responseMultiSignData.setSignType(multiSignData.getSignType());
					// Each signed result is stored as Base64 without line breaks, together with
					// the entry's request id and sign type.
					responseMultiSignData.setSignedData(Base64.encodeToString(tran, Base64.NO_WRAP));

					SIGN_DATA_MULTI[index++] = responseMultiSignData;
				}
			} else {

				OnePassLogger.e("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode(""));
				onSPassError(1027);

				OnePassLogger.d("SPassActivity", FidoConstants.decode(""), TokenInfoReader.decode(""));

				return;
			}
		}

		mResultText = mResultText + FidoConstants.decode("");

		Intent outIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("resultCode", 0);

		try
		{
			encryptedMessage = mac
					.doFinal("secret message12".getBytes());
		}catch(Exception e)
		{
			OnePassLogger.e("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode("") + e.getMessage());

			onSPassError(1007);

			OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));

			return;
		}

		dismissLodingView();

		bundle.putByteArray(TokenInfoReader.decode(""),encryptedMessage);
		bundle.putString(FidoConstants.decode(""), AUTH_TOKEN);
		outIntent.putExtra("data", bundle);

		// Both verify types set the same result. Other types skip setResult, but doFinish still
		// sends the bundle.
		if (mVerifyType == 1) {
			setResult(ASMProcessorActivity.DIALOG_RESULT,
					outIntent);
		} else if (mVerifyType == 2) {
			setResult(ASMProcessorActivity.DIALOG_RESULT,
					outIntent);
		}

		doFinish(outIntent);

		OnePassLogger.d("SPassActivity", TokenInfoReader.decode(""), FidoConstants.decode(""));

	}

    /***
     * start identify finger
     */
    private void startIdentifyWithFinger() {
        // Shows the custom fingerprint dialog, which cannot be dismissed by touch, with
        // mFingerPrint and the fingerprint callbacks. Its close button cancels, and its try-over
        // callback ends with a verification failure. If the activity is already finishing it
        // cancels instead of showing the dialog.
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        mResultText += TokenInfoReader.xorDecode("");

        if (isFinishing()) {
            OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
            onCancel();
        } else {
            mSPassFingerDialog = new SPassFingerDialog(this, mFingerPrint, getFingerPrintListener(), getResourceId(FidoConstants.xorChars(""), TokenInfoReader.xorDecode("")), mAdditionalInfoContext);
            mSPassFingerDialog.setCancelable(false);
            mSPassFingerDialog.onClickCloseFingerListener(new SPassFingerDialog.setOnCloseFingerListener() {
                @Override
                public void onClickClose() {
                    mSPassFingerDialog.dismiss();
                    SPassActivity.this.onCancel();
                }

                @Override
                public void onTryOver() {
                    mSPassFingerDialog.dismiss();
                    SPassActivity.this.onSPassVerifyError();
                }
            });
            mSPassFingerDialog.show();
        }

        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
    }

    /**
     * Makes the iris preview visible. When the layout has no visible cancel button, it identifies
     * straight into that preview. Otherwise it opens an iris dialog that cannot be dismissed by
     * touch and whose close button cancels. mIris must already have been set by
     * isPassEnrollmentIrisPrint.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void startIdentifyWithIris() {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        mResultText += TokenInfoReader.xorDecode("");
        CancellationSignal cancellationSignal = new CancellationSignal();
        Button btnCancel;
        setIrisViewVisible(true);
        btnCancel = (Button) findViewById(getResourceId(FidoConstants.xorChars(""), TokenInfoReader.xorDecode("")));

        if(btnCancel == null || btnCancel.getVisibility() != View.VISIBLE){
            mIris.startIdentify(mIrisView, getIrisListener());
        } else {
            if (isFinishing()) {
                OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
                onCancel();
            } else {
                mSPassIrisDialog = new SPassIrisDialog(this, mIris, getIrisListener(), getResourceId(FidoConstants.xorChars(""), TokenInfoReader.xorDecode("")));
                mSPassIrisDialog.setCancelable(false);
                mSPassIrisDialog.onClickCloseIrisListener(new SPassIrisDialog.setOnCloseIrisListener() {
                    @Override
                    public void onClickClose() {
                        mSPassIrisDialog.dismiss();
                        SPassActivity.this.onCancel();
                    }
                });
                mSPassIrisDialog.show();
            }
        }
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
    }

    /**
     * Prepares the key store key first, so the Mac is ready before any result bundle is built.
     * With the reg extra it only registers the authenticator, and only when the value is "reg".
     * Otherwise it shows the certificate layout and fills in the certificate details. If a cancel
     * button is visible, it wires the button and leaves the start to onClick. If not, it hides the
     * content text and starts at once.
     */
    private void startPassService() {
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
        TextView passCertContent;
        Button btnCancel;

        createKeyStore();
        if (mReg != null) {
            OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
            if (mReg.equals("reg")) {
                registAuthenticator(mVerifyType);
            }
        }
        else {
            if (mVerifyType == 2) {
                // Iris and fingerprint ask the design for different layout keys. An id of 0 or
                // less falls back to the layout resource looked up by name.
                setContentView(mSpassDesign.getViewCertficateInfoView("") > 0 ? mSpassDesign.getViewCertficateInfoView("") : getResourceId(FidoConstants.xorChars(""), TokenInfoReader.xorDecode("")));
                setCertificateInfo();
                passCertContent = (TextView) findViewById (getResourceId (FidoConstants.xorChars(""), TokenInfoReader.xorDecode("")));
                btnCancel = (Button) findViewById (getResourceId (FidoConstants.xorChars(""), TokenInfoReader.xorDecode("")));
                if(btnCancel != null && btnCancel.getVisibility() == View.VISIBLE){
                    btnCancel.setOnClickListener(this);
                } else {
                    if (passCertContent != null && passCertContent.getVisibility () == View.VISIBLE) {
                        passCertContent.setVisibility (View.INVISIBLE);
                    }
                    doExcute();
                }
            } else {
                setContentView(mSpassDesign.getViewCertficateInfoView("finger") > 0 ? mSpassDesign.getViewCertficateInfoView("finger") : getResourceId(FidoConstants.xorChars(""), TokenInfoReader.xorDecode("")));
                setCertificateInfo();
                passCertContent = (TextView) findViewById (getResourceId (FidoConstants.xorChars(""), TokenInfoReader.xorDecode("")));
                btnCancel = (Button) findViewById (getResourceId (FidoConstants.xorChars(""), TokenInfoReader.xorDecode("")));
                if(btnCancel != null && btnCancel.getVisibility() == View.VISIBLE){
                    btnCancel.setOnClickListener(this);
                } else {
                    if (passCertContent != null && passCertContent.getVisibility () == View.VISIBLE) {
                        passCertContent.setVisibility (View.INVISIBLE);
                    }
                    doExcute();
                }
            }
        }
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
    }

    /***
     * Test display.
     */
    //Display Info
    private void testDisplay() {
        // Only logs the size of the default display.
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int width = outSize.x;
        int height = outSize.y;

        OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().insert(0, FidoConstants.xorChars("")).append(width).append(TokenInfoReader.xorDecode("")).append(height).toString());

        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
    }

    /***
     * Update cert.
     */
    private void updateCert() {
        // Sends a certificate update for the current AAID entry to the CA address from the issue
        // info, with MAGIC_CODE; the update listener completes the dialog. No entry reports 1011
        // and returns.
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));

        X509Certificate certChain = null;
        AdditionalCertInfoContext certInfoContext = null;
        String caAddress = null;

        if (mAdditionalInfoContext != null && mAdditionalInfoContext.getIssueInfoContext() != null) {
            AdditionalIssueInfoContext issueInfoContext = mAdditionalInfoContext.getIssueInfoContext();
            caAddress = issueInfoContext.getCaAddress();
            issueInfoContext.getCaCode();
        }
        certInfoContext = getSpecifiedCertInfo();
        if (certInfoContext == null) {
            OnePassLogger.e("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
            this.onSPassError(1011);
            OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
            return;
        } else {
            String encodedCert = certInfoContext.getCertificate();
            if(encodedCert != null) {
                certChain = convertToX509Certificate (encodedCert);
            } else{
                this.onSPassError(1011);
            }
        }

        mPassService.updateCertificate(getCmpUpdateCertListener(), FidoConstants.xorChars(""), certChain, caAddress, MAGIC_CODE);
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
    }

    /**
     * Connects the activity to the service and maps type 1 to fingerprint and type 2 to iris;
     * other values keep the current authenticator. After initialising and the version check, it
     * branches on the service state. It returns true whenever the state was read, even if an error
     * was reported. False means a version, unsupported or security failure that has already
     * reported 1017 or 1012.
     */
    public boolean InitializePass(int type) {
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
        OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), new StringBuilder().insert(0, TokenInfoReader.xorDecode("")).append(type).toString());

        mPassService = PassService.getInstance(getApplicationContext());
        if (type == 1) {
            USE_AUTHENTICATOR = "Fingerprint";
        } else if (type == 2) {
            USE_AUTHENTICATOR = "Iris";
        }
        try {
            mPassService.initialize();

            if (!isPassSupportBank()) {
                OnePassLogger.e("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
                // The update request is made before 1017 is reported.
                PassService.updateSamsungPass(this);
                onSPassError(1017);
                OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
                return false;
            }

            int stateCode = mPassService.getState();
            OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), new StringBuilder().insert(0, TokenInfoReader.xorDecode("")).append(PassStatus.stringValueOf(stateCode)).append(FidoConstants.xorChars("")).toString());
            switch (stateCode) {
                case 16:
                case 17:
                    activatePassService();
                    break;
                case 0:
                    startPassService();
                    break;
                case 48:
                    onSPassError(1029);
                    // falls through: this state also reports the generic error
                default:
                    onSPassError(1025);
            }
            OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
            return true;
        } catch (PassUnsupportedException e) {
            mResultText += TokenInfoReader.xorDecode("") + e.getMessage() + FidoConstants.xorChars("");
            OnePassLogger.e("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().insert(0, FidoConstants.xorChars("")).append(e.getMessage()).toString());
            // The device-not-supported type only adds a log line; every PassUnsupportedException
            // ends with 1012.
            if (e.getErrorType() == PassUnsupportedException.DEVICE_NOT_SUPPORTED) {
                OnePassLogger.e("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().insert(0, FidoConstants.xorChars("")).append(e.getMessage()).toString());
            }
            onSPassError(1012);
        } catch (SecurityException e) {
            mResultText += TokenInfoReader.xorDecode("") + e.getMessage() + FidoConstants.xorChars("");
            OnePassLogger.e("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().insert(0, FidoConstants.xorChars("")).append(e.getMessage()).toString());
            onSPassError(1012);
        }
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        return false;
    }
    /***
     * bind
     */
    public void bind() {
        // currentType and SERVICE_BIZ_CODE must be set before prepareBind, because
        // getAuthenticateArgs and the identify callbacks read them. Nothing is prepared when the
        // loading view cannot be shown because the activity is finishing.
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        currentType = 0;
        SERVICE_BIZ_CODE = "";
        if(this.createLodingView()) {
            this.prepareBind();
        }
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
    }

    /***
     * authenticate
     */
    public void authenticate(){
        // Sets the authenticate state before preparing, for the same reason as bind.
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
        currentType = 1;
        SERVICE_BIZ_CODE = "";
        if(this.createLodingView()) {
            this.prepareAuthenticate();
        }
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
    }

    /***
     * createLodingView
     */
    public boolean createLodingView() {
        // Returns false and cancels when the activity is finishing, so callers must not continue
        // in that case. Otherwise it reuses one progress dialog that cannot be dismissed by touch,
        // dismissing it and showing it again if it is already up.
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));

        if (isFinishing()) {
            OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
            if (mSPassProgressbarDialog != null && mSPassProgressbarDialog.isShowing()) {
                mSPassProgressbarDialog.dismiss();
            }
            onCancel();
            OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
            return false;
        }

        if (mSPassProgressbarDialog == null) {
            mSPassProgressbarDialog = new SPassProgressbarDialog(this, getResourceId(FidoConstants.xorChars(""), TokenInfoReader.xorDecode("")));
            mSPassProgressbarDialog.setCancelable(false);
        }

        // Dismissing first means a repeated call shows the same dialog again instead of stacking a
        // second one.
        if (mSPassProgressbarDialog.isShowing()) {
            mSPassProgressbarDialog.dismiss();
        }

        mSPassProgressbarDialog.show();

        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
        return true;
    }

    /**
     * dismissLodingView
     */
    public void dismissLodingView() {
        // Dismisses the progress dialog and drops it, so the next createLodingView builds a new
        // one. Calling this again with no dialog does nothing.
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));

        if (mSPassProgressbarDialog != null) {
            mSPassProgressbarDialog.dismiss();
            mSPassProgressbarDialog = null;
        }

        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
    }

    /**
     *createKey
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean createKey() {
        // Generates an HMAC-SHA256 signing key under the fixed alias in the named provider,
        // without requiring user authentication. From API 24 the key is also marked to be
        // invalidated by new biometric enrollment. Any failure closes the loading view and
        // finishes with resultCode 200244 before returning false.
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
        try {
            mKeyStore.load(null);
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256, FidoConstants.xorChars(""));
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder("RAON_PASSFINGER_WARP", KeyProperties.PURPOSE_SIGN).setUserAuthenticationRequired(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(true);
            }

            mKeyGenerator.init(builder.build());
            mKeyGenerator.generateKey();
        } catch (Exception e) {
            OnePassLogger.e("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().insert(0, FidoConstants.xorChars("")).append(e.getMessage()).toString());
            dismissLodingView();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("resultCode", 200244);
            intent.putExtra("data", bundle);
            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
            doFinish(intent);
            OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        onCancel();
    }

    @Override
    public int getResourceId(String resId, String name) {
        // Looks up a resource by name in this package. The first argument is the resource type and
        // the second is the name. getIdentifier returns 0 when nothing matches.
        return getResources().getIdentifier(name, resId, this.getPackageName());
    }

    /**
     * True only when the AAID allow-list permits the service and both the service and the
     * FingerprintManager report fingerprint as supported and enabled. As a side effect it keeps
     * the FingerprintManager in mFingerPrint. It uses a local service instance, leaving the
     * mPassService field untouched. An unsupported service is logged and gives false.
     */
    public boolean isPassEnrollmentFingerPrint(Context cxt) {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        mResultText += TokenInfoReader.xorDecode("");
        boolean isEnrolledFinger = false;
        if (isAllowedSPass()) {
            PassService mPassService = PassService.getInstance(cxt.getApplicationContext());
            try {
                mPassService.initialize();

                boolean isSupportedFingerprint = mPassService.isSupportedAuthenticator("Fingerprint");
                OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), new StringBuilder().append(TokenInfoReader.xorDecode("")).append(isSupportedFingerprint).toString());

                boolean isEnabledAuthenticatorFingerPrint = mPassService.isEnabledAuthenticator("Fingerprint");
                OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), new StringBuilder().append(TokenInfoReader.xorDecode("")).append(isEnabledAuthenticatorFingerPrint).toString());

                if (isSupportedFingerprint && isEnabledAuthenticatorFingerPrint) {

                    mFingerPrint = FingerprintManager.getInstance(cxt.getApplicationContext());

                    OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), new StringBuilder().append(TokenInfoReader.xorDecode("")).append(mFingerPrint.isSupported()).append(FidoConstants.xorChars("")).append(mFingerPrint.isEnabled()).toString());

                    if (mFingerPrint.isSupported() && mFingerPrint.isEnabled()) {

                        isEnrolledFinger = true;

                    } else {
                        isEnrolledFinger = false;

                    }

                    mResultText += new StringBuffer().append(TokenInfoReader.xorDecode("")).append(isEnrolledFinger).append(FidoConstants.xorChars("")).toString();
                    OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().append(FidoConstants.xorChars("")).append(isEnrolledFinger).toString());
                }


            } catch (PassUnsupportedException e) {
                OnePassLogger.e("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().append(FidoConstants.xorChars("")).append(e.getMessage()).toString());
            }
            OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        } else {
            OnePassLogger.w("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
            OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
        }
        return isEnrolledFinger;
    }

    /**
     * True only when the allow-list permits the service and both the service and the IrisManager
     * report iris as supported and enabled. As a side effect it keeps the IrisManager in mIris. It
     * uses a local service instance, and an unsupported service gives false.
     */
    public boolean isPassEnrollmentIrisPrint(Context cxt) {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        mResultText += TokenInfoReader.xorDecode("");
        boolean isEnrolledIriscan = false;
        if (isAllowedSPass()) {
            PassService mPassService = PassService.getInstance(cxt.getApplicationContext());
            try {
                mPassService.initialize();
                boolean isSupportedIriscan = mPassService.isSupportedAuthenticator("Iris");
                OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), new StringBuilder().append(TokenInfoReader.xorDecode("")).append(isSupportedIriscan).toString());

                boolean isEnabledAuthenticatorIriscan = mPassService.isEnabledAuthenticator("Iris");
                OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), new StringBuilder().append(TokenInfoReader.xorDecode("")).append(isEnabledAuthenticatorIriscan).toString());

                if (isSupportedIriscan && isEnabledAuthenticatorIriscan) {
                    mIris = IrisManager.getInstance(cxt.getApplicationContext());
                    OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), new StringBuilder().append(TokenInfoReader.xorDecode("")).append(mIris.getMinimumIrisViewSize()).toString());
                    OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), new StringBuilder().append(TokenInfoReader.xorDecode("")).append(mIris.isSupported()).append(FidoConstants.xorChars("")).append(mIris.isEnabled()).toString());

                    if (mIris.isSupported() && mIris.isEnabled()) {
                        isEnrolledIriscan = true;

                    } else {
                        isEnrolledIriscan = false;

                    }


                    mResultText += TokenInfoReader.xorDecode("") + isEnrolledIriscan + FidoConstants.xorChars("");
                    OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().append(FidoConstants.xorChars("")).append(isEnrolledIriscan).toString());
                }


            } catch (PassUnsupportedException e) {
                OnePassLogger.e("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().append(FidoConstants.xorChars("")).append(e.getMessage()).toString());
            }
            OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        } else {
            OnePassLogger.w("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
            OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
        }
        return isEnrolledIriscan;
    }


    /**
     * Counts the service as usable when its state is 0, 48, 16 or 17, the same set isSupportSPass
     * accepts. Unlike the support checks, it does not consult the AAID allow-list.
     */
    public boolean isPassEvaluate(Context cxt) {
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
        mResultText += FidoConstants.xorChars("");
        PassService mPassService = PassService.getInstance(cxt.getApplicationContext());
        boolean isUsable = false;
        try {
            mPassService.initialize();
            int state = mPassService.getState();
            // Only these service states count as usable
            if (state == 0 || state == 48 || state == 16 || state == 17) {
                OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().append(FidoConstants.xorChars("")).append(PassStatus.stringValueOf(Integer.valueOf(state))).toString());
                mResultText += TokenInfoReader.xorDecode("") + PassStatus.stringValueOf(state) + FidoConstants.xorChars("");
                isUsable = true;
            } else {
                OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
                mResultText += TokenInfoReader.xorDecode("") + PassStatus.stringValueOf(state);
            }
        } catch (PassUnsupportedException e) {
            OnePassLogger.e("SPassActivity", FidoConstants.xorChars(""), new StringBuilder().append(TokenInfoReader.xorDecode("")).append(e.getMessage()).toString());
        }
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
        return isUsable;
    }


    /**
     * True when the allow-list permits the service and the service reports the fingerprint
     * authenticator as supported; whether it is enabled is not checked here.
     */
    public boolean isSupportedSPassFingerprint(Context cxt) {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        if (cxt == null) {
            OnePassLogger.w("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        }

        boolean isSupported = false;
        if (isAllowedSPass()) {
            PassService mPassService = PassService.getInstance(cxt.getApplicationContext());
            try {
                mPassService.initialize();
                boolean responesInfo = mPassService.isSupportedAuthenticator("Fingerprint");

                if (responesInfo) {
                    isSupported = true;
                }
            } catch (PassUnsupportedException e) {
                OnePassLogger.e("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().append(FidoConstants.xorChars("")).append(e.getMessage()).toString());
            }
        } else {
            OnePassLogger.w("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        }

        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        return isSupported;
    }

    /**
     * True when the allow-list permits the service and the service reports the iris authenticator
     * as supported; whether it is enabled is not checked here.
     */
    public boolean isSupportedSPassIrisprint(Context cxt) {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        boolean isSupported = false;
        if (isAllowedSPass()) {
            PassService mPassService = PassService.getInstance(cxt.getApplicationContext());
            try {
                mPassService.initialize();
                boolean responesInfo = mPassService.isSupportedAuthenticator("Iris");

                if (responesInfo) {
                    isSupported = true;
                }
            } catch (PassUnsupportedException e) {
                OnePassLogger.e("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().append(FidoConstants.xorChars("")).append(e.getMessage()).toString());
            }
        } else {
            OnePassLogger.w("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        }

        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        return isSupported;
    }


    /**
     * Collects the reference number, CA code, CA address and auth code from the issue info, using
     * -1 and nulls when they are absent, and requests certificate issue with MAGIC_CODE; the issue
     * listener finishes the dialog. A CA code that is not numeric makes parseInt throw
     * NumberFormatException.
     */
    public void issue() {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        int caCode = -1;
        String refNumber = null;
        String authCode = null;
        String caAddress = null;
        if (mAdditionalInfoContext != null) {
            if (mAdditionalInfoContext.getIssueInfoContext() != null) {
                AdditionalIssueInfoContext aic = mAdditionalInfoContext.getIssueInfoContext();
                refNumber = aic.getRefNumber();
                String caCodeStr = aic.getCaCode();
                if (caCodeStr != null) {
                    caCode = Integer.parseInt(caCodeStr);
                }
                caAddress = aic.getCaAddress();
                authCode = aic.getAuthCode();
            }
        }
        OnePassLogger.i("SPassActivity", TokenInfoReader.xorDecode(""), new StringBuilder().append(FidoConstants.xorChars("")).append(refNumber).append(TokenInfoReader.xorDecode("")).append(caCode).append(FidoConstants.xorChars("")).append(caAddress).append(TokenInfoReader.xorDecode("")).append(authCode).toString());

        mPassService.issueCertificate(getIssueCertListener(), FidoConstants.xorChars(""), refNumber, authCode, caCode, caAddress, MAGIC_CODE);
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
    }

    /**
     * Finishes with resultCode 1. It does not check isFinish, so after an earlier finish only
     * setResult changes and the receiver is not called again.
     */
    public void onCancel() {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
        dismissLodingView();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", 1);
        intent.putExtra("data", bundle);
        if (mVerifyType == 1 || mVerifyType == 2) {
            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
        }
        doFinish(intent);
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
    }

    /**
     * Shows the iris preview with 0 (View.VISIBLE) or hides it with 4 (View.INVISIBLE, which keeps
     * its layout space). Before doExcute has found the view, it only logs.
     */
    public void setIrisViewVisible(boolean isVisible) {
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
        if (this.mIrisView == null) {
            OnePassLogger.w("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
            return;
        }
        findViewById(getResourceId(FidoConstants.xorChars(""), AsmStringCodec.decode("")));
        View view;
        int visibility;
        if (isVisible) {
            view = this.mIrisView;
            visibility = 0;
        } else {
            view = this.mIrisView;
            visibility = 4;
        }
        view.setVisibility(visibility);
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
    }

    /**
     * Handles the three buttons, identified by resource name. The cancel id cancels. Each of the
     * two start ids disables its button, so a second tap cannot start the operation twice, and
     * then runs doExcute.
     */
    public void onClick(View v) {
        int i = v.getId();
        if (i == getResourceId(FidoConstants.xorChars(""), AsmStringCodec.decode(""))) {
            onCancel();
        } else if (i == getResourceId(FidoConstants.xorChars(""), AsmStringCodec.decode(""))) {
            Button authButton = (Button) findViewById(getResourceId(FidoConstants.xorChars(""), AsmStringCodec.decode("")));
            if (authButton != null) {
                authButton.setEnabled(false);
            }
            doExcute();
        } else if (i == getResourceId(FidoConstants.xorChars(""), AsmStringCodec.decode(""))) {
            Button bt2 = (Button) findViewById(getResourceId(FidoConstants.xorChars(""), AsmStringCodec.decode("")));
            if (bt2 != null) {
                bt2.setEnabled(false);
            }
            doExcute();
        }
    }

    /**
     * Does the same as onCancel, with the View parameter that layout click handlers need.
     */
    public void onClickCancel(View view) {
        onCancel();
    }

    /**
     * Reads the intent: appid becomes MAGIC_CODE, and the additional-info JSON supplies the job
     * type and the service ids, along with the verify type, the reg flag and the receiver. Event
     * id, user id and app id are checked in that order, reporting 1001, 1002 or 1003 for the first
     * one missing. Otherwise it applies the bar colours and runs InitializePass. A false result
     * reports 1012, which onSPassError ignores when InitializePass has already finished.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnePassLogger.d("SPassActivity", AsmStringCodec.decode(""), FidoConstants.xorChars(""));
        String appId = getIntent().getStringExtra("appid");
        OnePassLogger.i("SPassActivity", AsmStringCodec.decode(""), new StringBuilder().insert(0, FidoConstants.xorChars("")).append(appId).toString());
        // Without an appid extra, MAGIC_CODE stays null and is passed as null to the certificate
        // operations.
        if (appId != null) {
            this.MAGIC_CODE = appId.getBytes();
        }
        this.mSpassDesign = SpassDesign.getInstance();
        AdditionalInfoContext additionalCtx = AdditionalInfoContext.fromJSON(getIntent().getStringExtra(AsmStringCodec.decode("")));
        this.mAdditionalInfoContext = additionalCtx;
        if (additionalCtx != null) {
            this.mJob = additionalCtx.getJobType();
        }
        // The extra key is spelled veriyType, so senders must use exactly that spelling; a missing
        // extra means fingerprint.
        this.mVerifyType = getIntent().getIntExtra("veriyType", 1);
        this.mReg = getIntent().getStringExtra("reg");
        this.mResultReceiver = (ResultReceiver) getIntent().getParcelableExtra("receiver");
        if (this.mAdditionalInfoContext != null) {
            OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
            this.SERVICE_EVENT_ID = this.mAdditionalInfoContext.getServiceEventId();
            this.SERVICE_USER_ID = this.mAdditionalInfoContext.getServiceUserId();
            this.APP_ID = this.mAdditionalInfoContext.getServiceAppId();
        }
        if (this.SERVICE_EVENT_ID == null) {
            OnePassLogger.e("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
            onSPassError(1001);
        } else if (this.SERVICE_USER_ID == null) {
            OnePassLogger.e("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
            onSPassError(1002);
        } else if (this.APP_ID == null) {
            OnePassLogger.e("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
            onSPassError(1003);
        } else {
            OPUIDesign op = OPUIDesign.getInstance();
            op.changeStatusBarColor(this);
            // A navigation colour above 0 is taken as a colour resource id, and -1 selects a named
            // default colour resource; other values leave the window default.
            if (op.getNavigationBarColor() > 0) {
                getWindow().setNavigationBarColor(getResources().getColor(op.getNavigationBarColor()));
            } else if (op.getNavigationBarColor() == -1) {
                getWindow().setNavigationBarColor(getResources().getColor(getResourceId(FidoConstants.xorChars(""), AsmStringCodec.decode(""))));
            }
            if (op.isLightNavigationBar()) {
                setLightNavigationBar();
            }
            OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), new StringBuilder().insert(0, AsmStringCodec.decode("")).append(op.getLightStatusBar()).toString());
            if (op.getLightStatusBar() && !op.isLightNavigationBar()) {
                // 8192 is View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. It is applied here only when
                // setLightNavigationBar was not used.
                getWindow().getDecorView().setSystemUiVisibility(8192);
            }
            if (InitializePass(this.mVerifyType)) {
                return;
            }
            OnePassLogger.e("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
            onSPassError(1012);
        }
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
    }

    /**
     * Closes both identify dialogs and the loading view so that none of them outlives the
     * activity.
     */
    protected void onDestroy() {
        super.onDestroy();
        OnePassLogger.d("SPassActivity", AsmStringCodec.decode(""), FidoConstants.xorChars(""));
        if (this.mSPassFingerDialog != null) {
            this.mSPassFingerDialog.dismiss();
        }
        if (this.mSPassIrisDialog != null) {
            this.mSPassIrisDialog.dismiss();
        }
        dismissLodingView();
        OnePassLogger.d("SPassActivity", AsmStringCodec.decode(""), FidoConstants.xorChars(""));
    }

    /**
     * Leaving the screen while the fingerprint dialog is showing, or while iris is enabled,
     * cancels the operation unless a registration is pending or a result was already sent. Open
     * dialogs and the loading view are then closed.
     */
    protected void onPause() {
        super.onPause();
        OnePassLogger.d("SPassActivity", AsmStringCodec.decode(""), FidoConstants.xorChars(""));
        if (this.mSPassFingerDialog != null && this.mSPassFingerDialog.isShowing()) {
            if (!this.isActivateAuthencator && !this.isFinish) {
                OnePassLogger.i("SPassActivity", AsmStringCodec.decode(""), new StringBuilder().insert(0, FidoConstants.xorChars("")).append(this.isActivateAuthencator).toString());
                onCancel();
            }
            this.mSPassFingerDialog.dismiss();
        }
        if (this.mIris != null) {
            OnePassLogger.i("SPassActivity", AsmStringCodec.decode(""), new StringBuilder().insert(0, FidoConstants.xorChars("")).append(this.mIris.isEnabled()).toString());
            if (this.mIris.isEnabled() && !this.isActivateAuthencator && !this.isFinish) {
                OnePassLogger.i("SPassActivity", AsmStringCodec.decode(""), new StringBuilder().insert(0, FidoConstants.xorChars("")).append(this.isActivateAuthencator).toString());
                onCancel();
            }
        }
        if (this.mSPassIrisDialog != null) {
            this.mSPassIrisDialog.dismiss();
        }
        dismissLodingView();
        OnePassLogger.d("SPassActivity", AsmStringCodec.decode(""), FidoConstants.xorChars(""));
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Reports an error once. While isFinish is false, it closes the loading view and finishes with
     * resultCode -2 and the error code in the bundle. After a finish it only logs, so the first
     * reported outcome is the one delivered. Codes come either unchanged from the SDK or from this
     * class, in the 1001 to 1029 range or offset by 2000, 3000 or 12000.
     */
    public void onSPassError(int errorCode) {
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
        String logName;
        String logMessage;
        if (this.isFinish) {
            OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
            logName = FidoConstants.xorChars("");
            logMessage = AsmStringCodec.decode("");
        } else {
            dismissLodingView();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("resultCode", -2);
            bundle.putInt(FidoConstants.xorChars(""), errorCode);
            intent.putExtra("data", bundle);
            setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
            doFinish(intent);
            logName = AsmStringCodec.decode("");
            logMessage = FidoConstants.xorChars("");
        }
        OnePassLogger.d("SPassActivity", logName, logMessage);
    }

    /**
     * Sets the unbind state and the biz code before preparing, because the request builder and the
     * identify callbacks read them.
     */
    public void unBind() {
        OnePassLogger.d("SPassActivity", AsmStringCodec.decode(""), FidoConstants.xorChars(""));
        this.currentType = 2;
        this.SERVICE_BIZ_CODE = "";
        if (createLodingView()) {
            prepareUnBind();
        }
        OnePassLogger.d("SPassActivity", AsmStringCodec.decode(""), FidoConstants.xorChars(""));
    }

    /**
     * Finishes with resultCode -1 and no error code; used for a failed fingerprint match. It does
     * not consult isFinish.
     */
    public void onSPassVerifyError() {
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
        dismissLodingView();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", -1);
        intent.putExtra("data", bundle);
        setResult(ASMProcessorActivity.DIALOG_RESULT, intent);
        doFinish(intent);
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), AsmStringCodec.decode(""));
    }

    /**
     * Runs each time the activity becomes visible. A set registration flag is turned into error
     * 1026 and cleared, so it is reported once.
     */
    protected void onStart() {
        super.onStart();
        OnePassLogger.d("SPassActivity", AsmStringCodec.decode(""), FidoConstants.xorChars(""));
        if (this.isActivateAuthencator) {
            onSPassError(1026);
            this.isActivateAuthencator = false;
        }
        OnePassLogger.d("SPassActivity", AsmStringCodec.decode(""), FidoConstants.xorChars(""));
    }
}
