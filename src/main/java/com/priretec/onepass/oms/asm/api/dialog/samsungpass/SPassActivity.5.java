package com.priretec.onepass.oms.asm.api.dialog.samsungpass;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.priretec.onepass.common.context.data.AdditionalCertInfoContext;
import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common.FidoConstants;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.sw.asm.api.ASMSuperProcessorActivity;
import com.priretec.onepass.fido.util.codec.ByteCodec;
import com.priretec.onepass.oms.asm.command.AuthenticateOut;
import com.priretec.onepass.oms.asm.command.GetRegistrationsOut;
import com.priretec.onepass.oms.asm.context.ExtensionContext;
import com.priretec.onepass.oms.asm.storage.TokenInfoReader;
import com.priretec.onepass.oms.auth.AuthDeregister;
import com.priretec.onepass.oms.bioserver.context.RequestServiceContext;
import com.samsung.android.authfw.pass.common.ErrorCode;
import com.samsung.android.authfw.pass.common.args.AuthenticateResult;
import com.samsung.android.authfw.pass.sdk.PassService;
import com.samsung.android.authfw.pass.sdk.listener.CmpRevokeCertListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForUnbindListener;
import com.samsung.android.authfw.pass.sdk.listener.UnbindListener;
import com.samsung.android.authfw.pass.sdk.operation.SCertificate;
import java.util.ArrayList;
import java.util.List;
import javax.crypto.Mac;

/**
 * Samsung Pass를 활용한 사용자 인증 Activity
 */
public class SPassActivity extends ASMSuperProcessorActivity implements View.OnClickListener {
    public String AUTH_TOKEN;
    private String USE_AUTHENTICATOR;
    private int mVerifyType;
    private String mResultText;
    private String mJob;
    private AdditionalInfoContext mAdditionalInfoContext;

    private SpassDesign mSpassDesign;
    byte[] encryptedMessage;
    static Mac mac;

    private PassService mPassService;

    private byte[] MAGIC_CODE;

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
                OnePassLogger.d("SPassActivity", AuthDeregister.decodeString(""), AuthenticateOut.xorTransform(""));
                mResultText = new StringBuilder().insert(0, mResultText).append(AuthDeregister.decodeString("")).append(errorCode).append(AuthenticateOut.xorTransform("")).toString();
                mResultText = new StringBuilder().insert(0, mResultText).append(AuthDeregister.decodeString("")).append(errorCode).append(AuthenticateOut.xorTransform("")).append(ErrorCode.stringValueOf(errorCode)).append(AuthDeregister.decodeString("")).toString();

                OnePassLogger.i("SPassActivity", AuthenticateOut.xorTransform(""), new StringBuilder().insert(0, AuthDeregister.decodeString("")).append(mResultText).toString());

                AdditionalCertInfoContext certInfoContext = getSpecifiedCertInfo();

                if (null == certInfoContext) {
                    OnePassLogger.e("SPassActivity", AuthenticateOut.xorTransform(""), AuthDeregister.decodeString(""));
                    onSPassError(1016);

                    OnePassLogger.d("SPassActivity", AuthenticateOut.xorTransform(""), AuthDeregister.decodeString(""));
                    return;
                }

                String certString = certInfoContext.getCertificate();
                if (null != certString) {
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
                result = element.split(FidoConstants.xorChars(""))[1].trim();
            }
        }

        OnePassLogger.d("SPassActivity", TokenInfoReader.xorDecode("")
                , FidoConstants.xorChars(""));
        return result;
    }
}
