/*
 * Handles the FIDO server's reply to an OPAuthentication request. onError passes transport
 * failures to sendError. onSuccess checks the body and parses it as a ServerResponse, then
 * creates, replaces or deletes the locally stored biometric key record according to the operation
 * type, and reports through sendResult. The key-record branches read the authenticator's
 * operationType, issueType and saved responseMessage, so these must be set before the HTTP call
 * completes. jsonWebToken and sessionKey are overwritten on every response that parses, whether it
 * succeeded or not.
 */
package com.priretec.onepass;

import com.priretec.onepass.biocertmanager.OPCertManagerHelper;
import com.priretec.onepass.common.http.IRaonHTTPCallback;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.fido.uaf.application.ServerResponse;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCJwt;
import com.priretec.onepass.fido.uaf.metadata.StatusReport;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;

class AuthCallback2 implements IRaonHTTPCallback {
    /**
     * This callback reads and writes the authenticator's fields and casts it to SessionParams for
     * the Android context, so the instance passed in must also be a SessionParams or a
     * ClassCastException follows.
     */
    final OPAuthentication authenticator;

    AuthCallback2(OPAuthentication authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public void onError(int code, String message) {
        OnePassLogger.d("OPAuthentication", MetadataTOCJwt.xorDecode(""), StatusReport.decodeXor(""));

        OnePassLogger.i("OPAuthentication", MetadataTOCJwt.xorDecode(""), StatusReport.decodeXor("") + code);
        OnePassLogger.i("OPAuthentication", MetadataTOCJwt.xorDecode(""), StatusReport.decodeXor("") + message);

        // On transport errors nothing is parsed and no key record is touched; the HTTP code and
        // message reach the caller unchanged.
        this.authenticator.sendError(code, message);

        OnePassLogger.d("OPAuthentication", MetadataTOCJwt.xorDecode(""), StatusReport.decodeXor(""));
    }

    @Override
    public void onSuccess(String responseMessage, String channelBindings, String rpInfo) {
        OnePassLogger.d("OPAuthentication", MetadataTOCJwt.xorDecode(""), StatusReport.decodeXor(""));

        // check the ServerResponse
        if (responseMessage == null || responseMessage.isEmpty()) {
            OnePassLogger.e("OPAuthentication", MetadataTOCJwt.xorDecode(""), StatusReport.decodeXor(""));
            // A null or empty body is reported as 206006 before parsing, so fromJSON never
            // receives it.
            this.authenticator.sendError(206006, MetadataTOCJwt.xorDecode(""));
            OnePassLogger.d("OPAuthentication", StatusReport.decodeXor(""), MetadataTOCJwt.xorDecode(""));
            return;
        }

        ServerResponse serverResponse = null;
        // parse Server response
        try {
            serverResponse = ServerResponse.fromJSON(responseMessage);
        } catch (Exception e) {
            OnePassLogger.e("OPAuthentication", StatusReport.decodeXor(""), MetadataTOCJwt.xorDecode("") + e.getMessage());
            // Parse failures report 206020 with the exception text and return before jsonWebToken
            // or sessionKey are changed.
            this.authenticator.sendError(206020, e.getMessage());
            OnePassLogger.d("OPAuthentication", StatusReport.decodeXor(""), MetadataTOCJwt.xorDecode(""));
            return;
        }

        // check the status code of result
        int resultStatus = serverResponse.getStatusCode();

        OnePassLogger.i("OPAuthentication", StatusReport.decodeXor(""), MetadataTOCJwt.xorDecode("") + this.authenticator.operationType);

        // Only 101200 counts as success; any other status still falls through to sendResult below
        // with the server's own code.
        if (resultStatus != 101200) {
            // drop the stored key record when issuing or updating a certificate failed
            if (StatusReport.decodeXor("").equals(this.authenticator.issueType) && ("issueCert".equals(this.authenticator.operationType) || "updateCert".equals(this.authenticator.operationType))) {
                // When an issue or update fails for this issue type, the record matching the
                // extracted ID pair is deleted before the failure is reported.
                OPBioAuthKeyManager biometricTokenHelper = OPBioAuthKeyManager.getInstance(((SessionParams) this.authenticator).context);
                // The IDs come from the authenticator's saved responseMessage, not from the server
                // body just received; elements 0 and 1 are used as the record's filter pair in
                // every branch.
                String[] auid_keyid = this.authenticator.extractAuthenticatorIds(this.authenticator.responseMessage);
                biometricTokenHelper.deleteRecordFiltered(auid_keyid[0], auid_keyid[1]);
            }
            OnePassLogger.i("OPAuthentication", MetadataTOCJwt.xorDecode(""), StatusReport.decodeXor("") + responseMessage);
        } else {
            OnePassLogger.i("OPAuthentication", StatusReport.decodeXor(""), MetadataTOCJwt.xorDecode("") + responseMessage);
            if ("issueCert".equals(this.authenticator.operationType)
                    && (StatusReport.decodeXor("").equals(this.authenticator.issueType) || MetadataTOCJwt.xorDecode("").equals(this.authenticator.issueType))) {
                // store a new key record with the issued private key and certificate
                OPBioAuthKeyManager biometricTokenHelper = OPBioAuthKeyManager.getInstance(((SessionParams) this.authenticator).context);
                OPCertManagerHelper certManagerHelper = OPCertManagerHelper.getInstance(this.authenticator.issueType, ((SessionParams) this.authenticator).context);
                String[] auid_keyid = this.authenticator.extractAuthenticatorIds(this.authenticator.responseMessage);
                // The record is saved first, then updateRecord stores the Base64URL-encoded PKCS#8
                // private key and certificate under the same ID pair.
                biometricTokenHelper.saveKeyRecord(auid_keyid[0]);
                biometricTokenHelper.updateRecord(auid_keyid[0], auid_keyid[1], OPBase64URLHelper.encodeToString(certManagerHelper.getPrivateKeyPkcs8()), OPBase64URLHelper.encodeToString(certManagerHelper.getCertificate()));
            } else if ("updateCert".equals(this.authenticator.operationType)
                    && (StatusReport.decodeXor("").equals(this.authenticator.issueType) || MetadataTOCJwt.xorDecode("").equals(this.authenticator.issueType))) {
                OPCertManagerHelper certManagerHelper = OPCertManagerHelper.getInstance(this.authenticator.issueType, ((SessionParams) this.authenticator).context);
                String[] auid_keyid = this.authenticator.extractAuthenticatorIds(this.authenticator.responseMessage);
                OPBioAuthKeyManager biometricTokenHelper = OPBioAuthKeyManager.getInstance(((SessionParams) this.authenticator).context);
                // An update deletes the old record for the pair, writes the new key and
                // certificate, and only then releases the helper's old certificate info.
                biometricTokenHelper.deleteRecordFiltered(auid_keyid[0], auid_keyid[1]);
                biometricTokenHelper.updateRecord(auid_keyid[0], auid_keyid[1], OPBase64URLHelper.encodeToString(certManagerHelper.getPrivateKeyPkcs8()), OPBase64URLHelper.encodeToString(certManagerHelper.getCertificate()));
                certManagerHelper.releaseOldCertInfo();
            } else if ("revokeCert".equals(this.authenticator.operationType)
                    && (StatusReport.decodeXor("").equals(this.authenticator.issueType) || MetadataTOCJwt.xorDecode("").equals(this.authenticator.issueType))) {
                String[] auid_keyid = this.authenticator.extractAuthenticatorIds(this.authenticator.responseMessage);
                // Revocation only deletes the local record and needs no certificate helper.
                OPBioAuthKeyManager.getInstance(((SessionParams) this.authenticator).context).deleteRecordFiltered(auid_keyid[0], auid_keyid[1]);
            }
        }

        // These are set before sendResult so that code handling the result sees the new token and
        // session key.
        this.authenticator.jsonWebToken = rpInfo;
        this.authenticator.sessionKey = serverResponse.getSessionKey();

        // send the result info of authentication
        this.authenticator.sendResult(resultStatus, serverResponse.getDescription(), serverResponse.getCustomChallenge());

        OnePassLogger.d("OPAuthentication", MetadataTOCJwt.xorDecode(""), StatusReport.decodeXor(""));
    }
}
