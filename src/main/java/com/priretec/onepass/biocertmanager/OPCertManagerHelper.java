package com.priretec.onepass.biocertmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.biocertmanager.util.OPCertManagerUtil;
import com.priretec.onepass.common.context.data.AdditionalIssueInfoContext;
import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPBase64URLHelper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Arrays;

/**
 * Bio-certificate issue: a new RSA key pair whose public key hash names the token, the certificate
 * request to the CA (CMP), and signatures with the issued certificate. The CA client is not part of
 * this build, so issue and update answer 206093 to their handler.
 */
public class OPCertManagerHelper {
    private static final String TAG = "OPCertManagerHelper";
    public static final int RESULT_SUCCESS = 101200;
    /** The request could not be served: no CA client. */
    public static final int RESULT_UNAVAILABLE = 206093;

    /**
     * One instance serves every caller, so the key pair, token data and old-certificate fields
     * carry over between requests until something replaces them.
     */
    private static OPCertManagerHelper instance;

    private final Context context;
    private String issueType;
    private AdditionalIssueInfoContext issueInfo;
    private KeyPair keyPair;
    private int authType;
    private String verificationName;
    private byte[] tokenData;
    private byte[] certificate;

    private byte[] oldTokenData;
    private byte[] oldCertificate;
    private byte[] oldEncPrivateKey;
    private String oldTokenKey;

    private OPCertManagerHelper(Context context) {
        this.context = context;
    }

    public static synchronized OPCertManagerHelper getInstance(String issueType, Context context) {
        if (instance == null) {
            // Keeps the application context where there is one, because the shared instance
            // outlives the context passed by the first caller.
            instance = new OPCertManagerHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        // Overwritten on every call, so issue() logs the issue type of the last caller.
        instance.issueType = issueType;
        return instance;
    }

    public void setIssueInfo(AdditionalIssueInfoContext issueInfo) {
        this.issueInfo = issueInfo;
    }

    /** The verification method (OID) written into the certificate request. */
    public void setOIDInfo(int authType, String verificationName) {
        this.authType = authType;
        this.verificationName = verificationName;
    }

    public void generateKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
            // A stored certificate belongs to the previous key pair, so clearing it keeps
            // getCertificate() from answering with a certificate for the old key.
            certificate = null;
        } catch (Exception e) {
            OnePassLogger.e(TAG, "generateKeyPair", String.valueOf(e.getMessage()));
            // With no key pair, getPublicKeyHASH() and getPrivateKeyPkcs8() answer null.
            keyPair = null;
        }
    }

    /** Base64URL of the SHA-256 hash of the public key (SubjectPublicKeyInfo), or null before generateKeyPair(). */
    public String getPublicKeyHASH() {
        if (keyPair == null) {
            return null;
        }
        try {
            // The digest is 32 bytes, and the same key pair always gives the same string.
            return OPBase64URLHelper.encodeToString(MessageDigest.getInstance("SHA-256").digest(keyPair.getPublic().getEncoded()));
        } catch (Exception e) {
            return null;
        }
    }

    /** Requests the certificate for the key pair; the token data protects its private key. */
    public void issue(byte[] tokenData, Handler handler, int requestCode) {
        OnePassLogger.i(TAG, "issue", "issueType " + issueType + ", authType " + authType);
        // Kept for getPrivateKeyPkcs8(), which encrypts the private key under it; the caller's
        // array is stored, not copied.
        this.tokenData = tokenData;
        sendCaUnavailable(handler, requestCode);
    }

    public void update(byte[] tokenData, Handler handler, int requestCode) {
        this.tokenData = tokenData;
        sendCaUnavailable(handler, requestCode);
    }

    /**
     * The handler gets a message whose what is requestCode and whose data holds resultCode 206093
     * and resultMsg; handler must not be null.
     */
    static void sendCaUnavailable(Handler handler, int requestCode) {
        Bundle data = new Bundle();
        data.putInt("resultCode", RESULT_UNAVAILABLE);
        data.putString("resultMsg", "no CA client");
        Message msg = handler.obtainMessage(requestCode);
        msg.setData(data);
        // Queued on the handler's looper, so the result arrives after issue() or update() has
        // returned.
        handler.sendMessage(msg);
    }

    /** The issued certificate (DER), or null. */
    public byte[] getCertificate() {
        return certificate;
    }

    /** The private key (PKCS#8) encrypted under the token data given to issue(), or null. */
    public byte[] getPrivateKeyPkcs8() {
        // Both are needed: tokenData is the wrap key and keyPair holds the private key.
        if (keyPair == null || tokenData == null) {
            return null;
        }
        try {
            // Encrypted anew on each call from the PKCS#8 encoding of the private key.
            return OPCryptoHelper.encryptWithWrapkey(keyPair.getPrivate().getEncoded(), tokenData);
        } catch (OPException e) {
            OnePassLogger.e(TAG, "getPrivateKeyPkcs8", String.valueOf(e.getMessage()));
            return null;
        }
    }

    public void setOldTokenData(byte[] oldTokenData) {
        this.oldTokenData = oldTokenData;
    }

    public void setOldCertificate(byte[] oldCertificate) {
        this.oldCertificate = oldCertificate;
    }

    public void setOldEncPrivateKey(byte[] oldEncPrivateKey) {
        this.oldEncPrivateKey = oldEncPrivateKey;
    }

    public void setOldTokenKey(String oldTokenKey) {
        this.oldTokenKey = oldTokenKey;
    }

    /** Forgets the certificate being replaced, wiping its key material. */
    public void releaseOldCertInfo() {
        if (oldTokenData != null) {
            // The setters keep the caller's arrays, so zeroing here also wipes the arrays the
            // caller passed in.
            Arrays.fill(oldTokenData, (byte) 0);
        }
        if (oldEncPrivateKey != null) {
            Arrays.fill(oldEncPrivateKey, (byte) 0);
        }
        oldTokenData = null;
        oldEncPrivateKey = null;
        // The certificate is public and the token key is an immutable String, so these two are
        // only dropped.
        oldCertificate = null;
        oldTokenKey = null;
    }

    /**
     * PKCS#1 signature of the data, or, with a signing time, of the CMS authenticated attributes of
     * the data (to be wrapped into PKCS#7 later).
     */
    public Bundle p1Sign(byte[] data, byte[] certificate, byte[] encPrivateKey, byte[] tokenKey, byte[] signReqDt) throws OPException {
        // With a signing time, the signature covers the DER SET from getAthenticatedAttributes,
        // which hashes the data with SHA-256, rather than the data itself.
        byte[] tbs = signReqDt != null ? OPCertManagerUtil.getAthenticatedAttributes(data, null, certificate, signReqDt) : data;
        try {
            Signature signature = Signature.getInstance(OPBioCertManager.SIGNATURE_ALGORITHM);
            signature.initSign(OPBioCertManager.privateKey(encPrivateKey, tokenKey));
            signature.update(tbs);
            return OPBioCertManager.signed(signature.sign());
        } catch (OPException e) {
            // Rethrown as is so its own result code survives; any other failure becomes 206089.
            throw e;
        } catch (Exception e) {
            throw new OPException(206089, e.getMessage());
        }
    }

    public Bundle p7Sign(byte[] data, byte[] certificate, byte[] encPrivateKey, byte[] tokenKey, byte[] signReqDt) throws OPException {
        // Each call builds a new OPBioCertManager on the stored context.
        return new OPBioCertManager(context).p7Sign(data, certificate, encPrivateKey, tokenKey, signReqDt);
    }

    public Bundle pdfSign(byte[] data, byte[] certificate, byte[] encPrivateKey, byte[] tokenKey, byte[] signReqDt) throws OPException {
        return new OPBioCertManager(context).pdfSign(data, certificate, encPrivateKey, tokenKey, signReqDt);
    }
}
