/*
 * Receives the HTTP result of a registration process and reports it back through the owner's
 * finish methods. onError forwards the request code and message unchanged. onSuccess rejects an
 * empty body with 206006 and an unparsable one with 206020, then reads the server status. On
 * 101200 it writes, replaces or removes the stored key record according to the selected
 * certificate job; on other statuses it removes the record made for a failed issue or update.
 * Every parsed response stores the token and session key on the owner before finish is called.
 */
package com.priretec.onepass;

import com.priretec.onepass.biocertmanager.OPCertManagerHelper;
import com.priretec.onepass.common.http.IRaonHTTPCallback;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.config.SessionState;
import com.priretec.onepass.fido.uaf.application.ServerResponse;
import com.priretec.onepass.fido.uaf.exception.ErrorCode;
import com.priretec.onepass.fido.uaf.processor.RegReq;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;

/**
 * The owner must also be a SessionParams at runtime, because the certificate branches cast it to
 * reach its context.
 */
class OPRegisterCallback implements IRaonHTTPCallback {
    final OPRegisterProcess owner;

    OPRegisterCallback(OPRegisterProcess regMgr) {
        this.owner = regMgr;
    }

    @Override
    public void onError(int requestCode, String errorMessage) {
        OnePassLogger.d("OPRegister", ErrorCode.xorDecode(""),
                RegReq.xorDecode(""));

        OnePassLogger.i("OPRegister", ErrorCode.xorDecode(""), RegReq.xorDecode("") + requestCode);
        OnePassLogger.i("OPRegister", ErrorCode.xorDecode(""), RegReq.xorDecode("") + errorMessage);

        // On the error path nothing is parsed and no key record changes; the owner just ends with
        // the transport's code and message.
        this.owner.finish(requestCode, errorMessage);

        OnePassLogger.d("OPRegister", ErrorCode.xorDecode(""),
                RegReq.xorDecode(""));
    }

    @Override
    public void onSuccess(String serverResponse, String sessionKey, String transactionId) {
        OnePassLogger.d("OPRegister", ErrorCode.xorDecode(""),
                RegReq.xorDecode(""));

        // Reaching onSuccess means only that the request completed; a null or empty body still
        // ends the process with 206006 before any parsing.
        if (serverResponse == null || serverResponse.isEmpty()) {
            OnePassLogger.e("OPRegister", ErrorCode.xorDecode(""),
                    RegReq.xorDecode(""));

            this.owner.finish(206006,
                    ErrorCode.xorDecode(""));

            OnePassLogger.d("OPRegister", RegReq.xorDecode(""),
                    ErrorCode.xorDecode(""));
            return;
        }

        ServerResponse sr = null;

        try {
            // A parse failure ends the process with 206020 and the exception message, so sr is
            // non-null past this block.
            sr = ServerResponse.fromJSON(serverResponse);
        } catch (Exception e) {
            OnePassLogger.e("OPRegister", RegReq.xorDecode(""),
                    ErrorCode.xorDecode("") +  e.getMessage());

            this.owner.finish(206020,
                    e.getMessage());

            OnePassLogger.d("OPRegister", RegReq.xorDecode(""),
                    ErrorCode.xorDecode(""));
            return;
        }


        int statusCode = sr.getStatusCode();

        // 101200 is the status that OPResultHandler dispatches as success; key records change to
        // match selectedJob only in this branch.
        if (statusCode == 101200) {
            // Each certificate branch applies only when issueType equals one of two decoded
            // values. Each one indexes keys[0] and keys[1], so extractAssertionData must return at
            // least two entries for responseJson.
            if ("issueCert".equals(this.owner.selectedJob) &&
                    (RegReq.xorDecode("").equals(this.owner.issueType) ||
                            ErrorCode.xorDecode("").equals(this.owner.issueType))) {
                OPBioAuthKeyManager manager = OPBioAuthKeyManager.getInstance(
                        ((SessionParams) this.owner).context);
                OPCertManagerHelper certManager = OPCertManagerHelper.getInstance(
                        this.owner.issueType, ((SessionParams) this.owner).context);
                String[] keys = this.owner.extractAssertionData(this.owner.responseJson);

                // Removes the record matched by keys[0] and the current SessionState fields, then
                // writes the new private key and certificate, Base64URL-encoded, under both keys.
                manager.deleteRecordByFields(
                        keys[0],
                        SessionState.getDescription(),  SessionState.getCaption(),
                        SessionState.getMessage());

                manager.updateRecord(
                        keys[0], keys[1],
                        OPBase64URLHelper.encodeToString(certManager.getPrivateKeyPkcs8()),
                        OPBase64URLHelper.encodeToString(certManager.getCertificate()));
            } else if ("updateCert".equals(this.owner.selectedJob) &&
                    (RegReq.xorDecode("").equals(this.owner.issueType) ||
                            ErrorCode.xorDecode("").equals(this.owner.issueType))) {
                OPCertManagerHelper certManager = OPCertManagerHelper.getInstance(
                        this.owner.issueType, ((SessionParams) this.owner).context);

                String[] keys = this.owner.extractAssertionData(this.owner.responseJson);

                OPBioAuthKeyManager manager = OPBioAuthKeyManager.getInstance(
                        ((SessionParams) this.owner).context);

                // The delete comes before the write so that one record per key pair remains, and
                // the old certificate data is released only after the new one is saved.
                manager.deleteRecordFiltered(keys[0], keys[1]);

                manager.updateRecord(
                        keys[0], keys[1],
                        OPBase64URLHelper.encodeToString(certManager.getPrivateKeyPkcs8()),
                        OPBase64URLHelper.encodeToString(certManager.getCertificate()));

                certManager.releaseOldCertInfo();
            } else if ("revokeCert".equals(this.owner.selectedJob) &&
                    (RegReq.xorDecode("").equals(this.owner.issueType) ||
                            ErrorCode.xorDecode("").equals(this.owner.issueType))) {
                String[] keys = this.owner.extractAssertionData(this.owner.responseJson);
                OPBioAuthKeyManager manager = OPBioAuthKeyManager.getInstance(
                        ((SessionParams) this.owner).context);

                manager.deleteRecordFiltered(keys[0], keys[1]);
            }

            // Independent of the job, any expired key ids are passed to invokeReflective together
            // with the first key, aaid.
            if (sr.getExpiredKeyIds() != null) {
                String[] keys = this.owner.extractAssertionData(this.owner.responseJson);
                String aaid = keys[0];
                this.owner.invokeReflective(aaid, sr.getExpiredKeyIds());
            }
        } else {
            // A failed certificate request drops the key record stored for it
            if (RegReq.xorDecode("").equals(this.owner.issueType) &&
                    ("issueCert".equals(this.owner.selectedJob) ||
                            "updateCert".equals(this.owner.selectedJob))) {
                // Unlike the success branches, this check accepts only the first of the two issue
                // type values.
                OPBioAuthKeyManager manager = OPBioAuthKeyManager.getInstance(
                        ((SessionParams) this.owner).context);
                String[] keys = this.owner.extractAssertionData(this.owner.responseJson);

                manager.deleteRecordFiltered(keys[0], keys[1]);
            }
        }

        // These are stored for success and for server-side failure statuses alike, and before
        // finish, so the owner already holds them while finishing.
        this.owner.jsonWebToken = transactionId;
        this.owner.sessionKey = sr.getSessionKey();

        this.owner.finish(statusCode, sr.getDescription(),
                sr.getCustomChallenge());

        OnePassLogger.d("OPRegister", ErrorCode.xorDecode(""),
                RegReq.xorDecode(""));
    }
}
