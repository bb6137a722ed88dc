/*
 * Runs a system biometric prompt tied to an HMAC-SHA256 key in the key store, and reports the
 * outcome to the caller through a ResultReceiver taken from the launching intent. onCreate checks
 * the device feature, the sensor hardware, enrolled fingerprints and the permission in that order.
 * It then calls initCipher to load the key and initialize mMac; if the key is missing, it calls
 * createKey and retries once. startAuthenticate shows the prompt with mMac as its crypto object.
 * On success the callback computes a MAC over a fixed message and returns it. Results leave
 * through doFinish as an Intent whose "data" bundle carries an int "resultCode".
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.biometric;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ResultReceiver;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;
import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.fido.tlv.TlvParser;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.asm.command.Extension;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.oms.internal.text.StringScrambler;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

public class BiometricPromptMainAcitivity extends ASMSuperProcessorActivity {
    private static final String CLASS_NAME          = "BiometricPromptMainAcitivity";
    /**
     * Alias used by createKey, initCipher, deleteKey and the success path's cleanup, so all of
     * them act on the same single key entry.
     */
    private static final String KEY_NAME            = "RAON_MFiNGER_WARP";
    /**
     * Fixed input to the MAC on success, so the returned bytes vary only with the key behind
     * KEY_NAME.
     */
    private static final String MESSAGE             = "secret message11";

    /**
     * Set in onCreate from the "receiver" extra and cleared after the first send, so doFinish
     * delivers at most one result per activity instance.
     */
    private ResultReceiver mResultReceiver = null;

    /**
     * Counts non-matching reads during this prompt and is reset in onCreate; the lockout branch of
     * the callback reads it to choose between onLockout and a generic error.
     */
    private int mAuthFailCount = 0;
    /**
     * Offset added to framework error codes before they are reported; see the worked example in
     * the callback.
     */
    private int BIOMETRICPROMPT_ERRORCODE = 2000;

    private KeyStore        mKeyStore;
    private KeyGenerator    mKeyGenerator;
    /**
     * Initialized with the stored key in initCipher, then handed to the prompt; it is only usable
     * for doFinal once authentication succeeds.
     */
    private Mac mMac;

    private BiometricPrompt mBiometricPrompt;
    private KeyguardManager mKeyguardManager;
    private OMSFingerPrintDesign mFingerPrintDesign = null;

    /**
     * Holds the last HMAC tag produced on success, not ciphertext, despite the name.
     */
    byte[] mEncryptedMessage;

    /**
     * Sends the extras of the given Intent, which hold the "data" bundle, with
     * ASMProcessorActivity.DIALOG_RESULT. If no receiver is set, the result is only logged and the
     * activity is not finished here.
     */
    private void doFinish(Intent result) {
        OnePassLogger.d(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));

        if (mResultReceiver == null) {
            OnePassLogger.w(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));
        } else {
            mResultReceiver.send(ASMProcessorActivity.DIALOG_RESULT, result.getExtras());
            // Cleared before finish() because finish() leads to onPause, which calls onCancel and
            // comes back here. With the receiver null, that second cancel result is logged instead
            // of reaching the caller.
            mResultReceiver = null;
            finish();
        }

        OnePassLogger.d(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));
    }

    /**
     * Biometric authentication callback
     *
     */
    @TargetApi(Build.VERSION_CODES.P)
    private BiometricPrompt.AuthenticationCallback getAuthenticationCallback() {
        // Maps each prompt outcome to a resultCode. A timeout and a user cancel give 1, lockout
        // gives 200243 or -1, success gives 0 with the tag, and other errors are offset by
        // BIOMETRICPROMPT_ERRORCODE.
        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
                OnePassLogger.i(CLASS_NAME, Extension.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode("") + errorCode);
                OnePassLogger.i(CLASS_NAME, Extension.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode("") + errString);

                if(errorCode == BiometricPrompt.BIOMETRIC_ERROR_TIMEOUT){
                    onCancel();
                } else if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT || errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT) {
                    // A lockout with no failed match seen in this prompt is reported through
                    // onLockout (200243). After one or more failed reads it is reported as -1.
                    if(mAuthFailCount <= 0){
                        onLockout();
                    } else {
                        if(mAuthFailCount > 0)
                            passError(-1);
                        else
                            passError(errorCode + BIOMETRICPROMPT_ERRORCODE);
                    }
                } else if(errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                    onCancel();
                } else {
                    // Any other framework code is shifted by 2000. For example,
                    // BIOMETRIC_ERROR_HW_UNAVAILABLE (1) becomes 2001 and BIOMETRIC_ERROR_CANCELED
                    // (5) becomes 2005.
                    passError(errorCode + BIOMETRICPROMPT_ERRORCODE);
                }

                OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // A failed read only counts. The prompt stays open for further attempts and no
                // result is sent.
                mAuthFailCount ++;
                OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.xorDecode(""), Extension.decodeString(""));
                OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.xorDecode(""), Extension.decodeString(""));
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                super.onAuthenticationHelp(helpCode, helpString);
                // Help hints are only logged and do not end the prompt.
                OnePassLogger.i(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.xorDecode(""), Extension.decodeString("") + helpCode);
                OnePassLogger.i(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.xorDecode(""), Extension.decodeString("") + helpString);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                OnePassLogger.d(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.xorDecode(""), Extension.decodeString(""));

                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                try {
                    // mMac was passed as the CryptoObject, so the successful prompt authorizes
                    // this one operation. doFinal returns a 32-byte HMAC-SHA256 tag, sent with
                    // resultCode 0.
                    mEncryptedMessage = mMac.doFinal(MESSAGE.getBytes());
                    bundle.putInt("resultCode", 0);
                    bundle.putByteArray(DisplayPNGCharacteristicsDescriptor.xorDecode(""), mEncryptedMessage);
                    intent.putExtra("data", bundle);

                    doFinish(intent);

                } catch (ProviderException e){
                    // A provider failure is treated as an unusable key. The alias is deleted so
                    // that the next onCreate sees initCipher return 1 and generates a fresh key,
                    // and -2 is reported.
                    OnePassLogger.e(CLASS_NAME, Extension.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode("") + e.getMessage());

                    try {
                        if(mKeyStore.containsAlias(KEY_NAME)){
                            deleteKey();
                        }
                    } catch (Exception e2) {
                        OnePassLogger.e(CLASS_NAME, Extension.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode("") + e2.getMessage());
                        // If this inner step fails, passError sends -1 first. The -2 below then
                        // reaches doFinish with the receiver already cleared and is only logged.
                        passError();
                    }

                    bundle.putInt("resultCode", -2);
                    intent.putExtra("data", bundle);

                    doFinish(intent);

                } catch (Exception e) {
                    // Any other failure of doFinal or of building the bundle reports -1.
                    OnePassLogger.e(CLASS_NAME, Extension.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode("") + e.getMessage());

                    passError();
                }

                OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), DisplayPNGCharacteristicsDescriptor.xorDecode(""));
            }
        };
    }

    /**
     * Uses the design override when it is set. Null or empty falls back to a string resource
     * resolved by name at runtime through getResourceId.
     */
    private String getTitleStr(Context context) {
        String tempMsg = mFingerPrintDesign.getBiometricMessage();
        if(tempMsg == null || tempMsg.equals("")){
            return context.getResources().getString(getResourceId(StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral("")));
        }
        return tempMsg;
    }

    private String getDescStr(Context context) {
        String tempMsg = mFingerPrintDesign.getBiometricDescription();
        if(tempMsg == null || tempMsg.equals("")){
            return context.getResources().getString(getResourceId(OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode("")));
        }
        return tempMsg;
    }

    /**
     * Unlike the other three getters, only null falls back here, so an empty override gives an
     * empty subtitle.
     */
    private String getSubTitleStr(Context context) {
        String tempMsg = mFingerPrintDesign.getBiometricSubMessage();
        if(tempMsg == null){
            return context.getResources().getString(getResourceId(StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral("")));
        }
        return tempMsg;
    }

    private String getCancelStr(Context context) {
        String tempMsg = mFingerPrintDesign.getBiometricCancel();
        if(tempMsg == null || tempMsg.equals("")){
            return context.getResources().getString(getResourceId(OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode("")));
        }
        return tempMsg;
    }

    /**
     * Returns 0 when mMac is initialized with the stored key, 1 when the key is absent or a listed
     * key store or crypto exception occurs, and 255 for anything else. onCreate treats 1 as
     * "create the key and retry".
     */
    private int initCipher() {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));

        try {
            // A KeyStore must be loaded before any entry access; a null parameter is used here.
            mKeyStore.load(null);
            mMac = Mac.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256, OPBase64URLHelper.decodeLiteral(""));


            // No password is passed. getKey returns null when the alias has no entry, which is
            // reported as 1 so the key gets created.
            final SecretKey key = (SecretKey) mKeyStore.getKey(KEY_NAME, null);
            if (key == null) {
                OnePassLogger.w(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));
                OnePassLogger.d(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));
                return 1;
            }

            // For a key that requires user authentication, init only binds the key. Computing the
            // MAC still needs the biometric prompt to succeed with this Mac.
            mMac.init(key);
            OnePassLogger.d(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));
            return 0;

        } catch(KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException | InvalidKeyException|ProviderException e){
            OnePassLogger.e(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));
            return 1;

        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));
            return 255;
        }
    }

    /**
     * 생체인증 프롬프트를 사용할 수 있는 버전인지 확인한다.
     *
     * @return SDK 버전이 28(P) 이상이면 true
     */
    public static boolean isBiometricPromptEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * 지문인식이 가능한지 체크 해주는 함수
     */
    public static boolean isFingerprintAvailable(Context context) {
        OnePassLogger.d(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));

        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        OnePassLogger.d(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));

        // Only counts as available when at least one fingerprint is enrolled. onCreate checks
        // hardware first, so this runs only when a sensor is detected.
        return manager.hasEnrolledFingerprints();
    }

    /**
     * 디바이스가 지문인식기를 지원하는지 체크해주는 함수
     */
    public static boolean isHardwareSupported(Context context) {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));

        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));

        return manager.isHardwareDetected();
    }

    /**
     * 권한이 허용되었는지 체크해주는 함수
     */
    public static boolean isPermissionGranted(Context context) {
        // Returns false for a denied permission; onCreate then reports -1.
        return androidx.core.content.ContextCompat.checkSelfPermission(context, StringScrambler.decode("")) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isSupportBiometricPrompt() {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));

        // First gate in onCreate: without this system feature, nothing else is checked and -1 is
        // reported.
        if(getPackageManager().hasSystemFeature(OPBase64URLHelper.decodeLiteral(""))){
            OnePassLogger.d(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));
            return true;
        }

        OnePassLogger.i(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));
        OnePassLogger.d(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));

        return false;
    }

    /**
     * Shared sink for numeric errors such as -1, 200244 and the offset framework codes. It wraps
     * the code in the "data" bundle and hands it to doFinish.
     */
    private void passError(int errorCode) {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));
        OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode("") + errorCode);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putInt("resultCode", errorCode);

        intent.putExtra("data", bundle);

        doFinish(intent);
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));
    }

    private void setLightNavigationBar(){
        View decor = getWindow().getDecorView();
        Window win = getWindow();
        // From API 27, the system UI visibility flags depend on the OPUIDesign light status bar
        // setting. Older versions only get a translucent navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if(OPUIDesign.getInstance().getLightStatusBar()){
                decor.setSystemUiVisibility(-2147475440);
            }else{
                decor.setSystemUiVisibility(-2147483632);
            }

        } else {
            win.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * 생체인증 프롬프트를 띄워 인증을 시작하는 메소드.
     */
    private void startAuthenticate() {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));

        // Re-initializes mMac so this prompt gets a freshly initialized Mac, even when onCreate
        // has just done so. The return value is not checked; only the mMac null test below guards
        // the call.
        initCipher();

        // BiometricPrompt exists from API 28, so on older versions no prompt is shown here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mBiometricPrompt = new BiometricPrompt.Builder(this)
                    .setDescription(getDescStr(this))
                    .setTitle(getTitleStr(this))
                    .setSubtitle(getSubTitleStr(this))
                    .setNegativeButton(getCancelStr(this), this.getMainExecutor(), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OnePassLogger.i(CLASS_NAME, DisplayPNGCharacteristicsDescriptor.xorDecode(""), TlvParser.decodeString(""));
                            // The negative button reports resultCode 1 on the main executor, the
                            // same as a user cancel from the framework.
                            onCancel();
                        }
                    }).build();

            CancellationSignal cancellationSignal = new CancellationSignal();
            BiometricPrompt.AuthenticationCallback authenticationCallback = getAuthenticationCallback();

            if(mMac != null) {
                OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));
                // Wrapping mMac in a CryptoObject makes a successful authentication unlock the key
                // for the doFinal call in the success callback.
                mBiometricPrompt.authenticate(new BiometricPrompt.CryptoObject(mMac), cancellationSignal, this.getMainExecutor(), authenticationCallback);
            }
        }

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));
    }

    /**
     * 키 생성하며 SecretKey 정의.
     */
    public boolean createKey() {
        OnePassLogger.d(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));

        try {
            mKeyStore.load(null);
            // Generates an HMAC-SHA256 key in the loaded key store under KEY_NAME; PURPOSE_SIGN
            // covers MAC generation.
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256, StringScrambler.decode(""));

            int apiVersion = Build.VERSION.SDK_INT;
            final KeyGenParameterSpec.Builder builder =
                    new KeyGenParameterSpec.Builder(KEY_NAME,
                            KeyProperties.PURPOSE_SIGN)
                            .setUserAuthenticationRequired(true);


            // setInvalidatedByBiometricEnrollment exists from API 24. It makes the key unusable
            // after a new biometric is enrolled.
            if (apiVersion >=24){
                builder.setInvalidatedByBiometricEnrollment(true);
            }

            mKeyGenerator.init(builder.build());

            mKeyGenerator.generateKey();
            OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));
            return true;
        } catch (Exception e){
            OnePassLogger.e(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode("") + e.getMessage());
            // On failure, reports 200244 and returns false. onCreate then only logs, because a
            // result has already been sent.
            passError(200244);
            OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));
        }

        return false;
    }

    public void deleteKey() {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));

        try {
            mKeyStore.load(null);
            // Removes the key so the next run takes the "key absent" path in onCreate and creates
            // a new one.
            mKeyStore.deleteEntry(KEY_NAME);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode("") + e.getMessage());
            passError();
        }

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));
    }

    /**
     * Res에 등록되지 않은 스타일,색깔 찾는 메소드.
     * @param resourceType : "style","color" 등의 리소스 분류
     * @param name : 리소스 파일명
     * @return : int
     */
    @Override
    public int getResourceId(String resourceType, String name) {
        // getIdentifier returns 0 when no resource matches. Passing 0 to getString or
        // setContentView then throws Resources.NotFoundException.
        return getResources().getIdentifier(name, resourceType, getPackageName());
    }

    public void keyNotFoundError(){
        OnePassLogger.d(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // -3 marks a missing key for the caller.
        bundle.putInt("resultCode", -3);

        intent.putExtra("data", bundle);

        doFinish(intent);

        OnePassLogger.d(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));
    }

    @Override
    public void onBackPressed() {
        OnePassLogger.d(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));
        OnePassLogger.d(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));
    }

    public void onCancel(){
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putInt("resultCode", 1);

        intent.putExtra("data", bundle);

        doFinish(intent);
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));

        // Any configuration change delivered to this activity ends the prompt with resultCode 1.
        onCancel();

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));

        // The layout is resolved by name at runtime through getResourceId.
        setContentView(getResourceId(OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode("")));

        // If the extra is absent, the receiver stays null and every result is only logged.
        mResultReceiver = getIntent().getParcelableExtra("receiver");

        mAuthFailCount = 0;

        mFingerPrintDesign = OMSFingerPrintDesign.getInstance();

        // 지문 인식 가능한지, 권한 체크
        if(!isSupportBiometricPrompt()) {
            // Each failed gate reports -1 through passError and skips the later gates.
            OnePassLogger.w(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));
            passError();
            OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));
        } else if(!isHardwareSupported(this) || !isFingerprintAvailable(this)) {
            OnePassLogger.w(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));
            passError();
            OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));
        } else if(!isPermissionGranted(this)) {
            OnePassLogger.w(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));
            passError();
            OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));
        } else{
            try{
                // If this fails, passError sends -1 but execution continues. initCipher then hits
                // a null mMKeyStore, returns 255, and the wrapKeyError result is only logged
                // because the receiver was already cleared.
                mKeyStore = KeyStore.getInstance(OPBase64URLHelper.decodeLiteral(""));
            } catch (Exception e) {
                OnePassLogger.e(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral("") + e.getMessage());
                passError();
            }

            // 0 starts the prompt, 1 creates the key and retries once, and any other value reports
            // -2.
            switch(initCipher()){
                case 0:
                    OnePassLogger.i(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));
                    startAuthenticate();
                    break;
                case 1:
                    /**
                     * 키가 없을 때(첫 설정) 키를 생성한 뒤 다시 초기화
                     */
                    if(createKey()){
                        // A second failure right after creating the key reports -2 instead of
                        // looping.
                        if(initCipher() == 0){
                            OnePassLogger.i(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));
                            startAuthenticate();
                        }else{
                            OnePassLogger.e(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));
                            wrapKeyError();
                        }
                    }else{
                        OnePassLogger.w(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));
                    }
                    break;
                default:
                    // Reached for 255, the unexpected-exception result of initCipher.
                    wrapKeyError();
                    break;
            }

            OnePassLogger.d(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));
        }
    }

    public void onLockout(){
        OnePassLogger.d(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // 200243 marks a lockout reported before any failed read in this prompt.
        bundle.putInt("resultCode", 200243);

        intent.putExtra("data", bundle);

        doFinish(intent);

        OnePassLogger.d(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));
    }

    @Override
    protected void onPause() {
        super.onPause();
        OnePassLogger.d(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));

        // Leaving the foreground ends authentication with resultCode 1. This also runs after
        // finish() from doFinish, where the cleared receiver means nothing more is sent.
        onCancel();

        OnePassLogger.d(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));
    }

    public void passError() {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));

        // -1 is the generic failure code used by the environment checks and most exception paths.
        passError(-1);

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeLiteral(""), StringScrambler.decode(""));
    }

    public void wrapKeyError(){
        OnePassLogger.d(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // -2 is the same code the success callback sends after a provider failure, so the caller
        // cannot tell the two apart.
        bundle.putInt("resultCode", -2);

        intent.putExtra("data", bundle);

        doFinish(intent);

        OnePassLogger.d(CLASS_NAME, StringScrambler.decode(""), OPBase64URLHelper.decodeLiteral(""));
    }
}
