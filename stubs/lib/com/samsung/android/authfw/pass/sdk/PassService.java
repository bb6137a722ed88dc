/*
 * Stand-in for the Samsung Pass SDK (com.samsung.android.authfw.pass), a device service that no
 * registry serves. The service is not supported on this device: initialize() throws
 * PassUnsupportedException, every capability check answers false, and the licence calls refuse.
 */
package com.samsung.android.authfw.pass.sdk;

import android.content.Context;

import com.samsung.android.authfw.pass.common.ErrorCode;
import com.samsung.android.authfw.pass.common.LicenseErrorCode;
import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.sdk.listener.ActivateLicenseListener;
import com.samsung.android.authfw.pass.sdk.listener.AuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.BindListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpIssueCertListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpRevokeCertListener;
import com.samsung.android.authfw.pass.sdk.listener.CmpUpdateCertListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForAuthenticateListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForBindListener;
import com.samsung.android.authfw.pass.sdk.listener.PrepareForUnbindListener;
import com.samsung.android.authfw.pass.sdk.listener.SAConfirmListener;
import com.samsung.android.authfw.pass.sdk.listener.UnbindListener;
import com.samsung.android.authfw.pass.sdk.operation.SCertificate;

import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class PassService {
    private static final String NOT_SUPPORTED = "Samsung Pass is not supported on this device";

    private PassService() {
    }

    public static PassService getInstance(Context context) {
        return new PassService();
    }

    public static void updateSamsungPass(Context context) {
    }

    public void initialize() throws PassUnsupportedException {
        throw new PassUnsupportedException(NOT_SUPPORTED);
    }

    public int getState() {
        return PassStatus.NOT_SUPPORTED;
    }

    public int getVersion() {
        return 0;
    }

    public boolean isSupportedAuthenticator(String authenticator) {
        return false;
    }

    public boolean isEnabledAuthenticator(String authenticator) {
        return false;
    }

    public void registerAuthenticator(String authenticator) {
        throw new PassUnsupportedException(NOT_SUPPORTED);
    }

    /** Licence check: always refused. */
    public boolean hasPassLicense() {
        return false;
    }

    /** Licence activation: always refused. */
    public void activateLicense(ActivateLicenseListener listener) {
        listener.onFinished(LicenseErrorCode.LICENSE_REFUSED);
    }

    public void confirmSamsungAccount(SAConfirmListener listener) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED, NOT_SUPPORTED);
    }

    public void prepareForBind(AuthenticateArgs args, PrepareForBindListener listener) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED);
    }

    public void prepareForAuthenticate(AuthenticateArgs args, PrepareForAuthenticateListener listener) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED);
    }

    public void prepareForUnbind(AuthenticateArgs args, PrepareForUnbindListener listener) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED);
    }

    public void bind(AuthenticateArgs args, BindListener listener) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED, null);
    }

    public void bind(BindListener listener, byte[] wrappedData) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED, null);
    }

    public void authenticate(AuthenticateArgs args, AuthenticateListener listener) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED, null);
    }

    public void authenticate(String authenticator, AuthenticateListener listener, byte[] wrappedData) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED, null);
    }

    public void unbind(AuthenticateArgs args, UnbindListener listener) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED, null);
    }

    public void unbind(UnbindListener listener, byte[] wrappedData) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED, null);
    }

    public void issueCertificate(CmpIssueCertListener listener, String scheme, String refNumber, String authCode,
                                 int caCode, String caAddress, byte[] magicCode) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED, null);
    }

    public void updateCertificate(CmpUpdateCertListener listener, String scheme, X509Certificate certificate,
                                  String caAddress, byte[] magicCode) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED, null);
    }

    public void revokeCertificate(CmpRevokeCertListener listener, X509Certificate certificate, int reason,
                                  String caAddress, byte[] magicCode) {
        listener.onFinished(ErrorCode.NOT_SUPPORTED, null);
    }

    public boolean deleteCertificate(X509Certificate certificate) {
        return false;
    }

    public boolean deleteCertificate(X509Certificate certificate, byte[] magicCode) {
        return false;
    }

    public List<SCertificate> getCertificate(String filter) {
        return new ArrayList<SCertificate>();
    }

    public byte[] sign(byte[] data) throws PassCertificateException, SignatureException {
        throw new PassCertificateException(NOT_SUPPORTED);
    }

    public byte[] p7Sign(byte[] data, X509Certificate certificate) throws PassCertificateException {
        throw new PassCertificateException(NOT_SUPPORTED);
    }
}
