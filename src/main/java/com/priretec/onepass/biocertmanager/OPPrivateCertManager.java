package com.priretec.onepass.biocertmanager;

import android.content.Context;
import android.os.Bundle;

import com.priretec.onepass.biocertmanager.callback.OPBioCertResultCallback;
import com.priretec.onepass.common.error.OPException;

/**
 * Private (agent) certificate requests: issue and update go to the CA over CMP, and the signatures
 * are wrapped as PKCS#7 / PDF signatures. The CA client is not part of this build, so every request
 * answers with an error code.
 */
public class OPPrivateCertManager {
    /** The request could not be served: no CA client. */
    public static final int RESULT_UNAVAILABLE = 206093;

    private final Context mContext;

    public OPPrivateCertManager(Context context) {
        mContext = context;
    }

    public void issue(byte[] publicKey, byte[] popSignature, String rlCode, String authCode, String rlAddress,
                      OPBioCertResultCallback callback) {
        // The callback runs at once on the calling thread with an empty Bundle, so "certificate"
        // is never present.
        callback.onResult(RESULT_UNAVAILABLE, "no CA client", new Bundle());
    }

    public void update(byte[] publicKey, byte[] popSignature, byte[] protectionSignature, String serialNumber,
                       String rlCode, String rlAddress, OPBioCertResultCallback callback) {
        callback.onResult(RESULT_UNAVAILABLE, "no CA client", new Bundle());
    }

    public byte[] p7SignFromP1Sign(byte[] signature, byte[] data, byte[] certificate, byte[] signReqDt,
                                   boolean embedSignatureValue) throws OPException {
        // Always throws, so callers get 206093 through OPException and never a byte array.
        throw new OPException(RESULT_UNAVAILABLE, "no PKCS#7 builder");
    }

    public byte[] pdfSignFromP1Sign(byte[] signature, byte[] data, byte[] certificate, byte[] signReqDt,
                                    boolean embedSignatureValue) throws OPException {
        throw new OPException(RESULT_UNAVAILABLE, "no PDF signature builder");
    }
}
