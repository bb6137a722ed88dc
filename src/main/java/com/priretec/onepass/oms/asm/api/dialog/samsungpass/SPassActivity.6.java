package com.priretec.onepass.oms.asm.api.dialog.samsungpass;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.priretec.onepass.common.context.data.AdditionalCertInfoContext;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common.FidoConstants;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.priretec.onepass.oms.asm.storage.TokenInfoReader;
import com.samsung.android.authfw.pass.sdk.PassService;
import com.samsung.android.authfw.pass.sdk.PassStatus;
import com.samsung.android.authfw.pass.sdk.PassUnsupportedException;
import com.samsung.android.authfw.pass.sdk.operation.SCertificate;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

public class SPassActivity extends ASMSuperProcessorActivity implements View.OnClickListener {

    private boolean isActivateAuthencator = false;

    private PassService mPassService;
    private SpassDesign mSpassDesign;
    private String USE_AUTHENTICATOR;

    private byte[] MAGIC_CODE;
    byte[] mWrappedData;
    static KeyStore mKeyStore;
    static Mac mac;
    private String mResultText;

    // Returns 0 on success, 1 when the key is missing or cannot be used, 255 on any other failure.
    @TargetApi(Build.VERSION_CODES.M)
    private int initCipher() {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));

        try {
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

        locVersion = (majorVer * 100000000) + (minorVer * 100000);

        OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode("") + locVersion
                + FidoConstants.xorChars("") + passVersion);
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));

        return true;
    }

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

    private void prepareAuthenticate() {
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));

        mResultText += FidoConstants.xorChars("");

        mResultText += TokenInfoReader.xorDecode("");
        mResultText += getAuthenticateArgs().toString();
        mResultText += FidoConstants.xorChars("");

        mPassService.prepareForAuthenticate(getAuthenticateArgs(), getPrepareForAuthenticateListener());

        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));
    }

    private void prepareBind() {
        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));

        OnePassLogger.i("SPassActivity", FidoConstants.xorChars(""),
                TokenInfoReader.xorDecode("") + getAuthenticateArgs().toString());
        mPassService.prepareForBind(getAuthenticateArgs(), getPrepareForBindListener());

        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
    }

    private void prepareUnBind() {
        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode(""), FidoConstants.xorChars(""));

        mResultText += TokenInfoReader.xorDecode("");
        mResultText += FidoConstants.xorChars("");
        mResultText += getAuthenticateArgs().toString();
        mResultText += TokenInfoReader.xorDecode("");

        mPassService.prepareForUnbind(getAuthenticateArgs(), getPrepareForUnbindListener());

        OnePassLogger.d("SPassActivity", FidoConstants.xorChars(""), TokenInfoReader.xorDecode(""));
    }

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

}
