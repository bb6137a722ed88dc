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
import com.priretec.onepass.fido.util.ErrorMessages;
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

/**
 * 삼성 생체인증창을 띄우고 삼성 생체인증 기능 관련 메소드를 관리하는 액티비티
 * 
 */

public class SPassActivity extends ASMSuperProcessorActivity implements
		View.OnClickListener {
	private static final String CLASS_NAME = "SPassActivity";
	public static final int BIND = 0;
	public static final int AUTH = 1;
	public static final int UNBIND = 2;
	private final String SIGNTYPE_P7 = "";
	private final String SIGNTYPE_P1 = "";
	private final String TRANSTYPE_PDF = "";
	private String SERVICE_BIZ_CODE = "";
	private String APP_ID;	
	private String mResultText = null;
	private FingerprintManager mFingerPrint = null;
	public static String SIGN_DATA_LIST[], SIGN_DATA, CERTIFICATE;
	public static ResponseMultiSignDataContext[] SIGN_DATA_MULTI;
	private int mVerifyType;
	private int mFingerVerifyCount;
	private final int MAX_COUNT = 5;
	private ResultReceiver mResultReceiver = null;
	private SpassDesign mSpassDesign = null;
	private SPassFingerDialog mSPassFingerDialog;
	private SPassProgressbarDialog mSPassProgressbarDialog;
	private static final String KEY_NAME = "RAON_PASSFINGER_WARP";
	private static final String MESSAGE="secret message12";
	private AdditionalInfoContext mAdditionalInfoContext;
	private byte[] MAGIC_CODE;
	private String SERVICE_USER_ID;
	private String SERVICE_EVENT_ID;
	private String mJob;
	private String mServiceType;
	
	private PassService mPassService = null;
	
	private IrisManager mIris = null;

	int current_Request = -1;

	private String USE_AUTHENTICATOR 	= "Fingerprint";
	private String APP_VERSION 			= "";
	private String ADDITIONAL_DATA      = "AUTHADDITIONALDATA";
	private int currentType = -1;
	
	public String AUTH_TOKEN = null;
	private int mStateCode = -1;
	private String mReg = null;
	private View mIrisView = null;
	private boolean isActivateAuthencator = false;
	private boolean isFinish = false;
	
	private SPassIrisDialog mSPassIrisDialog;
	
	static Mac mac;
	static KeyStore mKeyStore;
	static KeyGenerator mKeyGenerator;
	byte[] encryptedMessage;
	byte[] mWrappedData;
	
	public SPassActivity() {
		super();
	}
	
	/**
	 * 패스 라이선스를 확인하고, 없으면 라이선스를 활성화한 뒤 서비스를 시작한다.
	 */
	private void activatePassLicense() {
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
		OnePassLogger.d(CLASS_NAME, TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
		//지문사용을 체크했을 경우
		if(mVerifyType == 1){
			registAuthenticator(1);
			isPassEnrollmentFingerPrint(this);
		}else if(mVerifyType == 2 ){
			//홍채인식을 사용할 경우 
			registAuthenticator(2);
			isPassEnrollmentIrisPrint(this);
		}
		mIrisView = findViewById(getResourceId(TokenInfoReader.xorDecode(""), FidoConstants.xorChars("") ));
		if(mIris != null){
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
}
