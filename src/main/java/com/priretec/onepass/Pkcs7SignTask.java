/*
 * Signs transaction data from an InfoJob with the device's stored decrypted key, encrypted private
 * key and certificate, then reports the outcome to a server and later to an Android Handler.
 * startJob picks one input: a single transaction, a transaction list, or an array of multi-sign
 * contexts, in that order of precedence. It checks the single and list inputs against hashes from
 * setExpectedHashes, signs through the p7Sign, pdfSign or p1Sign helpers, and keeps the results in
 * instance fields. It posts a JSON report with responseHandler as the callback. sendResult packs
 * those fields into a Message for the Handler and then clears them, so it needs job to have been
 * set by startJob first.
 */
package com.priretec.onepass;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.priretec.onepass.biocertmanager.OPBioCertManager;
import com.priretec.onepass.biocertmanager.OPCertManagerHelper;
import com.priretec.onepass.common.context.data.ResponseMultiSignDataContext;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.http.RaonHttpRequest;
import com.priretec.onepass.common.logger.OPLoggerManager;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.context.MultiSignDataContext;
import com.priretec.onepass.context.ReportP7SignContext;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.metadata.PatternAccuracyDescriptor;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.google.gson.JsonArray;
import com.priretec.onepass.config.ServerConfig;
import com.priretec.onepass.config.SessionState;
import com.priretec.onepass.struct.InfoJob;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;

import java.util.Arrays;

/**
 * Instance state is shared between calls: startJob fills the payload fields, and sendResult reads
 * them, sends them and clears them.
 */
public class Pkcs7SignTask {
    private static final String TAG = "OPPkcs7Sign";
    /**
     * Signature from the single-transaction path, kept only when the signing result code is
     * 101200.
     */
    private byte[] signedData;
    /**
     * One slot per list transaction, filled by index; slots after the first failed signature stay
     * null.
     */
    private byte[][] signedDataList;
    /**
     * Byte array read from the last successful signing bundle, and forwarded by sendResult under
     * "RValue".
     */
    private byte[] rValue;
    private Handler handler;
    private Context context;
    private InfoJob job;
    /**
     * Byte arrays that verifyHashes compares by index against the decoded transactions; while
     * null, every check passes.
     */
    private byte[][] expectedHashes;
    private ResponseMultiSignDataContext[] multiSignResults;

    /**
     * Receives the server's reply to the report posted at the end of startJob; it is built with a
     * reference to this task.
     */
    private final OPHandler responseHandler;

    /**
     * Package-visible and never set in this class; sendResult adds it only when it is non-null and
     * non-empty, the same as sessionKey.
     */
    String jsonWebToken;
    String sessionKey;
    /**
     * After a successful signature this holds the certificate bytes; sendResult encodes them and
     * then wipes the array.
     */
    private byte[] secretKey;

    /**
     * Constant comparison values fixed in the constructor; startJob, signMultiData and sendResult
     * compare sign and transaction types against them to choose a path or a bundle key.
     */
    private final String emptyValueV;
    private final String emptyValueD;
    private final String emptyValueK;
    private final String emptyValueW;
    private final String emptyValueP;

    /**
     * Starts with every payload field null, so sendResult only adds what a later startJob fills
     * in.
     */
    public Pkcs7SignTask(Context context, Handler handler)
    {
        emptyValueV = "";
        emptyValueD = "";
        emptyValueK = "";
        emptyValueW = "";
        emptyValueP = "";

        this.signedData = null;
        this.signedDataList = null;
        this.rValue = null;
        this.expectedHashes = null;
        this.jsonWebToken = null;
        this.sessionKey = null;
        this.secretKey = null;

        this.responseHandler = new AuthResultHandler(this);

        this.context = context;
        this.handler = handler;
    }

    /**
     * Loads the three key parts from the key manager and delegates to p7Sign, returning its
     * Bundle. The first missing part decides the code: 206065 for the decrypted key, 206066 for
     * the private key, 206067 for the certificate. An OPException supplies its own code, and any
     * other exception gives 206063.
     */
    private Bundle signWithP7(byte[] dataToSign, byte[] signReqDt) {
        OnePassLogger.d(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
        Bundle result = new Bundle();
        byte[] keyData = null;
        byte[] keyData2 = null;

        try {
            OPBioAuthKeyManager keyManager = OPBioAuthKeyManager.getInstance(this.context);
            keyData = keyManager.getDecryptedKey();
            keyData2 = keyManager.getEncryptedPrivateKey();
            byte[] certData = keyManager.loadCertificate();

            // all three key parts are required before signing
            if(keyData == null){
                OnePassLogger.e(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
                result.putInt("resultCode", 206065);
                result.putString(PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
                OnePassLogger.d(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
                return result;
            }
            if(keyData2 == null){
                OnePassLogger.e(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
                result.putInt("resultCode", 206066);
                result.putString(PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
                OnePassLogger.d(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
                return result;
            }
            if(certData == null){
                OnePassLogger.e(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
                result.putInt("resultCode", 206067);
                result.putString(PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
                OnePassLogger.d(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
                return result;
            }

            // The returned bundle replaces the local one; callers read "resultCode" and
            // "signedData" from it.
            OPBioCertManager manager = new OPBioCertManager(this.context);
            result = manager.p7Sign(dataToSign, certData, keyData2, keyData, signReqDt);

            // Kept so sendResult can put the certificate into the outgoing bundle.
            this.secretKey = certData;

        } catch (OPException e) {
            OnePassLogger.e(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString("") + e.getMessage());
            OnePassLogger.e(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString("") + e.getCode());

            clearBytes(keyData2);
            clearBytes(keyData);
            result.putInt("resultCode", e.getCode());
            result.putString(PatternAccuracyDescriptor.decodeXor(""), e.getMessage());
            OnePassLogger.d(TAG, AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));
            return result;
        } catch (Exception ex){
            OnePassLogger.e(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString("") + ex.getMessage());
            clearBytes(keyData2);
            clearBytes(keyData);
            result.putInt("resultCode", 206063);
            result.putString(PatternAccuracyDescriptor.decodeXor(""), ex.getMessage());
            OnePassLogger.d(TAG, AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));
            return result;
        } finally {
            // The finally block wipes both key arrays on every exit, including the early returns
            // for missing parts.
            clearBytes(keyData2);
            clearBytes(keyData);
        }

        OnePassLogger.d(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
        return result;
    }

    /**
     * Same flow and error codes as signWithP7, but it delegates to pdfSign; startJob uses it when
     * the transaction type matches emptyValueK.
     */
    private Bundle signWithPdf(byte[] dataToSign, byte[] signReqDt) {
        OnePassLogger.d(TAG, AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));

        Bundle result = new Bundle();
        byte[] keyData = null;
        byte[] keyData2 = null;

        try {
            OPBioAuthKeyManager keyManager = OPBioAuthKeyManager.getInstance(this.context);
            keyData = keyManager.getDecryptedKey();
            keyData2 = keyManager.getEncryptedPrivateKey();
            byte[] certData = keyManager.loadCertificate();

            if(keyData == null){
                OnePassLogger.e(TAG, AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));
                result.putInt("resultCode", 206065);
                result.putString(AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));
                OnePassLogger.d(TAG, AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));
                return result;
            }
            if(keyData2 == null){
                OnePassLogger.e(TAG, AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));
                result.putInt("resultCode", 206066);
                result.putString(AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));
                OnePassLogger.d(TAG, AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));
                return result;
            }
            if(certData == null){
                OnePassLogger.e(TAG, AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));
                result.putInt("resultCode", 206067);
                result.putString(AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));
                OnePassLogger.d(TAG, AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));
                return result;
            }

            OPBioCertManager manager = new OPBioCertManager(this.context);
            // Only the delegate call differs from signWithP7; the key checks and the cleanup are
            // the same.
            result = manager.pdfSign(dataToSign, certData, keyData2, keyData, signReqDt);

            this.secretKey = certData;

        } catch (OPException e) {
            OnePassLogger.e(TAG, AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor("") + e.getMessage());
            OnePassLogger.e(TAG, AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor("") + e.getCode());

            clearBytes(keyData2);
            clearBytes(keyData);
            result.putInt("resultCode", e.getCode());
            result.putString(AuthException.decryptString(""), e.getMessage());
            OnePassLogger.d(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
            return result;
        } catch (Exception ex){
            OnePassLogger.e(TAG, AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor("") + ex.getMessage());
            clearBytes(keyData2);
            clearBytes(keyData);
            result.putInt("resultCode", 206063);
            result.putString(AuthException.decryptString(""), ex.getMessage());
            OnePassLogger.d(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
            return result;
        } finally {
            clearBytes(keyData2);
            clearBytes(keyData);
        }

        OnePassLogger.d(TAG, AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));
        return result;
    }

    /**
     * Loads the keys once, then signs each context in order with a helper chosen by the job's
     * issue type, so job must already be set, which startJob does first. Each success becomes a
     * ResponseMultiSignDataContext. The first failure returns its bundle at once, and the array
     * built so far is dropped.
     */
    private Bundle signMultiData(MultiSignDataContext[] contexts) {
        OnePassLogger.d(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
        Bundle result = new Bundle();
        byte[] keyData = null;
        byte[] keyData2 = null;

        try {
            OPBioAuthKeyManager keyManager = OPBioAuthKeyManager.getInstance(this.context);
            keyData = keyManager.getDecryptedKey();
            keyData2 = keyManager.getEncryptedPrivateKey();
            byte[] certData = keyManager.loadCertificate();

            if(keyData == null){
                OnePassLogger.e(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
                result.putInt("resultCode", 206065);
                result.putString(PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
                OnePassLogger.d(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
                return result;
            }
            if(keyData2 == null){
                OnePassLogger.e(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
                result.putInt("resultCode", 206066);
                result.putString(PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
                OnePassLogger.d(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
                return result;
            }
            if(certData == null){
                OnePassLogger.e(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
                result.putInt("resultCode", 206067);
                result.putString(PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
                OnePassLogger.d(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
                return result;
            }

            // The helper depends on job.getIssueType(), so a job without an issue type reaches the
            // helper factory with null.
            OPCertManagerHelper helper = OPCertManagerHelper.getInstance(job.getIssueType(), context);
            int contextSize = contexts.length;
            ResponseMultiSignDataContext[] results = new ResponseMultiSignDataContext[contextSize];

            for(int i = 0; i < contextSize; i++) {
                MultiSignDataContext context = contexts[i];
                String signType = context.getSignType();
                OnePassLogger.i(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString("") + signType);

                if(emptyValueV.equals(signType)) {
                    // Only the matching issue type passes the request date to p1Sign; every other
                    // issue type passes null for it.
                    if (PatternAccuracyDescriptor.decodeXor("").equalsIgnoreCase(job.getIssueType())) {
                        byte[] dataToSign = context.getTranDataToByte();
                        byte[] signReqDt = context.getSignReqDtToByte();
                        result = helper.p1Sign(dataToSign, certData, keyData2, keyData, signReqDt);
                    }else{
                        byte[] dataToSign = context.getTranDataToByte();
                        result = helper.p1Sign(dataToSign, certData, keyData2, keyData, null);
                    }
                }
                else if(emptyValueD.equals(signType)){
                    OnePassLogger.i(TAG, AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor("") + context.getTranType());

                    // The context's own tranType decides between pdfSign and p7Sign; the job-level
                    // type is not used here.
                    if(emptyValueK.equalsIgnoreCase(context.getTranType())){
                        byte[] dataToSign = context.getTranDataToByte();
                        byte[] signReqDt = context.getSignReqDtToByte();
                        result = helper.pdfSign(dataToSign, certData, keyData2, keyData, signReqDt);
                    }else{
                        byte[] dataToSign = context.getTranDataToByte();
                        byte[] signReqDt = context.getSignReqDtToByte();
                        result = helper.p7Sign(dataToSign, certData, keyData2, keyData, signReqDt);
                    }
                }

                // Bundle.getInt returns 0 when the key is absent, which never equals 101200, so a
                // bundle without a code counts as a failure.
                int resultCode = result.getInt("resultCode");

                // The code treats 101200 as the only success value here and throughout the class.
                if (resultCode == 101200) {
                    byte[] signedData = result.getByteArray("signedData");

                    ResponseMultiSignDataContext resultContext = new ResponseMultiSignDataContext();
                    resultContext.setSignReqId(context.getSignReqId());
                    resultContext.setSignType(context.getSignType());
                    resultContext.setTranType(context.getTranType());

                    // NO_WRAP gives a single-line string, so each entry can go straight into JSON.
                    String encodedSignedData = Base64.encodeToString(signedData, Base64.NO_WRAP);
                    resultContext.setSignedData(encodedSignedData);

                    results[i] = resultContext;
                } else {
                    // stop at the first failed signature and hand back its result
                    return result;
                }
            }

            // The array is attached to the bundle from the last signing call, so that bundle's
            // code of 101200 and its other keys, which startJob reads, stay in place. For example,
            // with three contexts that all succeed, the third call's bundle carries all three
            // results.
            result.putParcelableArray("signedData", results);

            this.secretKey = certData;
            OnePassLogger.d(TAG, AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));

        } catch (OPException e) {
            OnePassLogger.e(TAG, AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor("") + e.getMessage());
            OnePassLogger.e(TAG, AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor("") + e.getCode());
            result.putInt("resultCode", e.getCode());
            result.putString(AuthException.decryptString(""), e.getMessage());
            OnePassLogger.d(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
        } finally {
            // The key arrays are wiped on success, on failure and on early return.
            clearBytes(keyData2);
            clearBytes(keyData);
        }

        return result;
    }

    /**
     * Builds the result bundle from the job's main job value, the code and the message, plus
     * whatever payload fields startJob set. Then it resets session extras, releases the key
     * manager, posts the message and clears its own state. job and handler must be non-null, or
     * this throws before anything is sent.
     */
    void sendResult(int resultCode, String message) {
        OnePassLogger.d(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
        OnePassLogger.i(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString("") + resultCode);
        OnePassLogger.i(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString("") + message);

        Message resultMsg = this.handler.obtainMessage();
        Bundle resultBundle = new Bundle();

        resultBundle.putString(PatternAccuracyDescriptor.decodeXor(""), this.job.getMainJob());
        resultBundle.putInt("resultCode", resultCode);
        resultBundle.putString(AuthException.decryptString(""), message);

        if (this.signedData != null) {
            // The same transaction-type check used for signing picks the key, "PDFSignedData" or
            // "p7SignedData", so the receiver can tell which signer ran.
            if (emptyValueK.equalsIgnoreCase(this.job.getTransType())) {
                resultBundle.putByteArray("PDFSignedData", this.signedData);
            } else {
                resultBundle.putByteArray("p7SignedData", this.signedData);
            }
        }

        if (this.signedDataList != null) {
            if (emptyValueK.equalsIgnoreCase(this.job.getTransType())) {
                // byte[][] is Serializable, so the whole list goes into the bundle as one value.
                resultBundle.putSerializable("PDFSignedDataList", this.signedDataList);
            } else {
                resultBundle.putSerializable("p7SignedDataList", this.signedDataList);
            }

        }

        // Multi-sign results go out in two forms: a JSON array string built from each item's
        // toJsonObject, and the parcelable array itself.
        if (this.multiSignResults != null && this.multiSignResults.length > 0) {
            JsonArray json = new JsonArray();

            for (ResponseMultiSignDataContext data : this.multiSignResults) {
                json.add(data.toJsonObject());
            }

            resultBundle.putString("multiSignData", json.toString());
            resultBundle.putParcelableArray("multiSignDataParcelable", this.multiSignResults);
        }

        if (this.rValue != null) {
            resultBundle.putByteArray("RValue", this.rValue);
        }

        if (this.jsonWebToken != null && !this.jsonWebToken.isEmpty()) {
            resultBundle.putString("JsonWebToken", this.jsonWebToken);
        }

        if (this.sessionKey != null && !this.sessionKey.isEmpty()) {
            resultBundle.putString("sessionKey", this.sessionKey);
        }

        if (this.secretKey != null) {
            // Both string forms are built before clearBytes runs on the array, so they hold its
            // contents from before the wipe.
            String encryptedString = Base64.encodeToString(this.secretKey, Base64.NO_WRAP);
            resultBundle.putString("", encryptedString);

            String secretKeyString = RaonUtil.decodeBytes(this.secretKey);
            resultBundle.putString("", secretKeyString);
            clearBytes(this.secretKey);
        }

        // Session extras and the key manager are released before the message is posted.
        SessionState.setExtras(null);
        OPBioAuthKeyManager.Release();

        resultMsg.setData(resultBundle);
        this.handler.sendMessage(resultMsg);

        // clearSecrets also nulls context, so a reused instance needs setContext before its next
        // startJob.
        clearSecrets();
    }

    /**
     * Each entry is base64url-decoded, and the resulting bytes, which are also what startJob
     * signs, must equal expectedHashes at the same index exactly. For example, two transactions
     * checked against three hashes fail on length alone, and a match at index 0 with a mismatch at
     * index 1 fails after logging both byte arrays.
     */
    private boolean verifyHashes(String[] encodedTransactions){
        OnePassLogger.d(TAG, AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));
        // without expected hashes there is nothing to compare against
        if (this.expectedHashes == null)
        {
            OnePassLogger.w(TAG,AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));
            OnePassLogger.d(TAG,AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));
            return true;
        } else if (encodedTransactions.length != this.expectedHashes.length){
            OnePassLogger.w(TAG,AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));
            OnePassLogger.d(TAG,AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));
            return false;
        }

        for (int i = 0; i < encodedTransactions.length; i++) {
            byte[] hash = OPBase64URLHelper.decodeUrlString(encodedTransactions[i]);
            if (!Arrays.equals(hash, this.expectedHashes[i])){
                OnePassLogger.w(TAG,AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));
                OnePassLogger.w(TAG,AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));
                // The expected and actual bytes are printed in hex so a mismatch can be compared
                // in the log.
                OnePassLogger.printHex(this.expectedHashes[i]);
                OnePassLogger.w(TAG,AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));
                OnePassLogger.printHex(hash);
                OnePassLogger.d(TAG,AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));
                return false;
            }
        }

        OnePassLogger.i(TAG,AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));
        OnePassLogger.d(TAG,AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor(""));
        return true;
    }

    /**
     * Returns the decrypted key or null; any exception from the key manager is logged and turns
     * into a null result instead of being thrown.
     */
    private byte[] loadKeyBytes() {
        OnePassLogger.d(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));

        byte[] keyBytes = null;
        try {
            OPBioAuthKeyManager keyManager = OPBioAuthKeyManager.getInstance(this.context);
            keyBytes = keyManager.getDecryptedKey();
        } catch (Exception e) {
            OnePassLogger.e(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString("") + e.getMessage());
        }

        if (keyBytes == null) {
            OnePassLogger.w(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
        }

        OnePassLogger.d(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
        return keyBytes;
    }

    /**
     * Drops every per-job payload and wipes secretKey before releasing it. job, handler,
     * responseHandler and expectedHashes are kept, so hashes set for one job still apply to the
     * next unless setExpectedHashes is called again.
     */
    public void clearSecrets()
    {
        this.context = null;
        this.jsonWebToken = null;
        this.sessionKey = null;
        clearBytes(this.secretKey);
        this.secretKey = null;
        this.signedData = null;
        this.signedDataList = null;
        this.rValue = null;
        this.multiSignResults = null;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Runs one signing job and posts a report of the outcome. On the normal path it does not call
     * sendResult itself; only its exception handler does, with 206039.
     */
    public void startJob(InfoJob job)
    {
        try {
            this.job = job;
            String signType = job.getTransType();
            // A missing transaction type falls back to emptyValueV before the type comparisons
            // below.
            if (signType == null){
                signType = emptyValueV;
            }

            ReportP7SignContext reportContext = new ReportP7SignContext();
            Bundle result = null;
            String resultMsg = emptyValueV;
            int resultCode = 0;

            // A single transaction takes precedence over a list, and a list over multi-sign data,
            // even if the job carries more than one.
            if (this.job.getTransaction() != null)
            {
                String[] transactions = new String[1];
                transactions[0] = this.job.getTransaction();
                // The single transaction is wrapped in a one-element array so it goes through the
                // same index-wise hash check as a list.
                if (this.verifyHashes(transactions))
                {
                    byte[] dataToSign = OPBase64URLHelper.decodeUrlString(this.job.getTransaction());
                    String s = new String(dataToSign);
                    if (emptyValueK.equalsIgnoreCase(signType)) {
                        result = signWithPdf(dataToSign, this.job.getSignReqDt());
                    } else {
                        result = signWithP7(dataToSign, this.job.getSignReqDt());
                    }

                    resultCode = result.getInt("resultCode");
                    resultMsg = result.getString(AuthException.decryptString(""));

                    if (resultCode == 101200)
                    {
                        this.signedData = result.getByteArray("signedData");
                        OnePassLogger.i(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString("") + Base64.encodeToString(this.signedData, Base64.NO_WRAP));
                        reportContext.setSignedData(Base64.encodeToString(this.signedData, Base64.NO_WRAP));
                        // The key for this value comes from the decoding helper; it is read only
                        // after a successful signature.
                        this.rValue = result.getByteArray(PatternAccuracyDescriptor.decodeXor(""));
                    }
                } else {
                    // 206057 marks a hash check failure; nothing is signed in that case.
                    resultCode = 206057;
                    resultMsg = AuthException.decryptString("");
                }
            } else if (this.job.getTransactionList() != null){
                String[] transactions = this.job.getTransactionList();
                int transCount = transactions.length;
                String[] signedDatas = new String[transCount];
                // The list is allocated before verification, so it is non-null even when the hash
                // check fails.
                this.signedDataList = new byte[transCount][];

                if (this.verifyHashes(transactions))
                {
                    for (int i = 0; i < transCount; i++)
                    {
                        byte[] dataToSign = OPBase64URLHelper.decodeUrlString(transactions[i]);
                        if (emptyValueK.equalsIgnoreCase(signType)) {
                            result = signWithPdf(dataToSign, this.job.getSignReqDt());
                        } else {
                            result = signWithP7(dataToSign, this.job.getSignReqDt());
                        }

                        // The code and message are overwritten on each pass; the loop breaks on
                        // the first failure, so after it they belong to either the last success or
                        // that failure. For example, with three transactions where the second
                        // fails, slot 0 is filled, slots 1 and 2 stay null, and the failing code
                        // is reported.
                        resultCode = result.getInt("resultCode");
                        resultMsg = result.getString(PatternAccuracyDescriptor.decodeXor(""));

                        if (resultCode == 101200)
                        {
                            byte[] signedData = result.getByteArray("signedData");
                            this.signedDataList[i] = signedData;
                            signedDatas[i] = Base64.encodeToString(signedData, Base64.NO_WRAP);
                        } else {
                            break;
                        }
                    }

                    if (resultCode == 101200)
                    {
                        // rValue comes from the last transaction's bundle only.
                        this.rValue = result.getByteArray(AuthException.decryptString(""));
                        OnePassLogger.i(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString("") + signedDatas);
                        reportContext.setSignedDataList(signedDatas);
                    }
                } else {
                    resultCode = 206057;
                    resultMsg = PatternAccuracyDescriptor.decodeXor("");
                }
            } else if (this.job.getMultiSignData() != null && this.job.getMultiSignData().length > 0){
                result = signMultiData(this.job.getMultiSignData());
                // resultMsg is not read from the bundle on this path, so the report keeps its
                // initial message.
                resultCode = result.getInt("resultCode");

                if (resultCode == 101200)
                {
                    // The cast works because signMultiData stored a ResponseMultiSignDataContext[]
                    // in this same bundle.
                    this.multiSignResults = (ResponseMultiSignDataContext[]) result.getParcelableArray("signedData");

                    // Per-item JSON is built for logging only when log writing is enabled.
                    if (OPLoggerManager.GetIsWritableLog()) {
                        OnePassLogger.i(TAG, AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor("") + this.multiSignResults.length);
                        for (ResponseMultiSignDataContext data : this.multiSignResults) {
                            OnePassLogger.i(TAG, AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor("") + data.toJSON());
                        }
                    }

                    reportContext.setMultiSignedData(this.multiSignResults);
                    this.rValue = result.getByteArray(AuthException.decryptString(""));
                }
            } else {
                resultCode = 206081;
                resultMsg = PatternAccuracyDescriptor.decodeXor("");
            }

            // The transaction id comes from the session header. A success code is replaced by
            // emptyValueV in the report, and any other code is sent as its decimal string, for
            // example 206057 becomes "206057".
            reportContext.setTrId(SessionState.getHeader());
            String code = String.valueOf(resultCode);
            if (resultCode == 101200)
                code = emptyValueV;

            reportContext.setResultCode(code);
            reportContext.setResultMessage(resultMsg);

            String jsonContext = reportContext.toJSON();

            // The report goes to the device business URL, and the server's reply goes to
            // responseHandler.
            RaonHttpRequest.response(ServerConfig.getDeviceBizUrl(), emptyValueV, jsonContext, this.responseHandler);

        } catch (Exception e) {
            OnePassLogger.e(TAG, AuthException.decryptString(""), PatternAccuracyDescriptor.decodeXor("") + e.getMessage());
            sendResult(206039, AuthException.decryptString(""));
        }

        OnePassLogger.d(TAG, PatternAccuracyDescriptor.decodeXor(""), AuthException.decryptString(""));
    }

    /**
     * Every key and certificate wipe in this class goes through this one method.
     */
    public void clearBytes(byte[] bytes)
    {
        OPByteUtils.initByteArray(bytes);
    }

    /**
     * Stores the caller's array as is; it has to be set before startJob, in the same order as the
     * transactions, for verifyHashes to check them.
     */
    public void setExpectedHashes(byte[][] hashes)
    {
        this.expectedHashes = hashes;
    }

}
