/*
 * Checks, reads, saves and deletes stored tokens for the OnePass flow. checkToken only asks
 * TokenInfoDbHelper whether a value exists for a key. deleteToken, getToken and saveToken first
 * take a busy flag held by MainProcessor, then prepare AuthKeyManager for the key. They then send
 * a bundle through OnePassManager.innerExecute. A second call while the flag is set fails with
 * 206073. This class clears the flag only when getToken or saveToken rejects its input, so a call
 * that reaches sendTokenRequest leaves it set.
 */
package com.priretec.onepass.api;

import android.content.Context;
import android.os.Bundle;

import com.priretec.onepass.common.CustomDataBuilder;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.error.OPInvalidParameterException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.common.util.OPRandomKeyGenerator;
import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.MainProcessor;
import com.priretec.onepass.param.OPRequestTokenParams;
import com.priretec.onepass.token.AuthKeyManager;
import com.priretec.onepass.token.TokenInfoDbHelper;

/**
 * API Class의 토큰 관련 API
 *
 */
public class OPTokenManager {
    private final static String logTag = "";
    /**
     * Used for the database helper, AuthKeyManager and OnePassManager that each call creates.
     */
    private Context context;

    public OPTokenManager(Context context) {
        this.context = context;
    }

    /**
     * 토큰이 있는지 검사한다.
     *
     * @param tokenkey 토큰의 키값
     * @return 토큰의 유무
     */
    private int getTokenStatus(String tokenkey) {
        OnePassLogger.d(logTag, UAFProcessor.decode(""), CustomDataBuilder.decode(""));
        OnePassLogger.i(logTag, UAFProcessor.decode(""), CustomDataBuilder.decode("") + tokenkey);
        int tokenStatus;
        TokenInfoDbHelper db = new TokenInfoDbHelper(context);
        String tokenValue = db.queryValue(tokenkey);

        // Any non-empty stored value gives 206041; a null or empty value gives 206042. checkToken
        // returns this code, and getToken and saveToken compare against it.
        if (tokenValue != null && !tokenValue.isEmpty() && tokenValue.length() > 0) {
            tokenStatus = 206041;
        } else {
            tokenStatus = 206042;
        }
        OnePassLogger.d(logTag, UAFProcessor.decode(""), CustomDataBuilder.decode(""));
        return tokenStatus;
    }

    /**
     * Check-then-set: if the flag is already true, throws 206073 without changing it; otherwise
     * sets it to true, and the caller then owns it.
     */
    private void ensureNotLocked() throws OPException {
        if (isTokenLocked()) {
            OnePassLogger.e(logTag, UAFProcessor.decode(""), CustomDataBuilder.decode(""));
            throw new OPException(206073, UAFProcessor.decode(""));
        }
        setLockState(true);
    }

    private void executeOnePass(OPRequestTokenParams params, Bundle bundle) {
        OnePassManager onePassManager = new OnePassManager(context);
        onePassManager.innerExecute(params, bundle);
    }

    /**
     * Packs a new transaction ID, the action, the params' verify type and the params' "what" value
     * into a fresh bundle, then starts execution through OnePassManager.
     */
    private void sendTokenRequest(String action, OPRequestTokenParams params) {
        OnePassLogger.d(logTag, CustomDataBuilder.decode(""), UAFProcessor.decode(""));
        OnePassLogger.i(logTag, CustomDataBuilder.decode(""), UAFProcessor.decode("") + action);

        // A fresh numeric key per request, so each token operation carries its own transaction ID.
        String tid = new OPRandomKeyGenerator().nextNumberKey();
        OnePassLogger.i(logTag, CustomDataBuilder.decode(""), UAFProcessor.decode("") + tid);

        Bundle bundle = new Bundle();
        bundle.putString(CustomDataBuilder.decode(""), tid);
        bundle.putString(UAFProcessor.decode(""), "");
        bundle.putString(CustomDataBuilder.decode(""), action);
        bundle.putString(UAFProcessor.decode(""), params.getVerifyType());
        bundle.putInt(CustomDataBuilder.decode(""), params.getWhat());

        executeOnePass(params, bundle);
        OnePassLogger.d(logTag, UAFProcessor.decode(""), CustomDataBuilder.decode(""));
    }

    private void setLockState(boolean lockState) {
        OnePassLogger.i(logTag, UAFProcessor.decode(""), CustomDataBuilder.decode("") + lockState);
        MainProcessor.setLogCollectBlock(lockState);
    }

    /**
     * Reads the same MainProcessor flag that setLockState writes, so every instance of this class
     * shares one lock.
     */
    private boolean isTokenLocked() {
        return MainProcessor.getLogCollectBlock();
    }

    /**
     * 토큰이 있는지 검사
     *
     * @param tokenKey 토큰의 키값
     * @return 토큰의 유무
     */
    public int checkToken(String tokenKey) {
        OnePassLogger.d(logTag, UAFProcessor.decode(""), CustomDataBuilder.decode(""));
        OnePassLogger.i(logTag, UAFProcessor.decode(""), CustomDataBuilder.decode("") + tokenKey);

        // A null or empty key returns 206028 at once, without opening the database.
        if (tokenKey == null || tokenKey.length() <= 0) {
            OnePassLogger.e(logTag, UAFProcessor.decode(""), CustomDataBuilder.decode(""));
            OnePassLogger.d(logTag, UAFProcessor.decode(""), CustomDataBuilder.decode(""));
            return 206028;
        }

        int status = getTokenStatus(tokenKey);
        OnePassLogger.d(logTag, UAFProcessor.decode(""), CustomDataBuilder.decode(""));
        return status;
    }

    /**
     * 토큰을 삭제 한다.
     *
     * @param params 토큰의 요청 파라미터
     */
    public void deleteToken(OPRequestTokenParams params) throws OPException {
        OnePassLogger.i(logTag, UAFProcessor.decode(""), CustomDataBuilder.decode(""));
        // Takes the lock before any input is checked, so a bad request still fails with 206073
        // while another request holds the flag.
        ensureNotLocked();

        String tokenKey = params.getTokenKey();
        AuthKeyManager.getInstance(context).storeToken(tokenKey);

        Bundle bundle = new Bundle();
        bundle.putString(UAFProcessor.decode(""), tokenKey);
        sendTokenRequest(CustomDataBuilder.decode(""), params);
        OnePassLogger.d(logTag, UAFProcessor.decode(""), CustomDataBuilder.decode(""));
    }

    /**
     * 토큰을 요청한다.
     *
     * @param params 토큰 요청에 대한 콜백과 파라미터 클래스
     */
    public void getToken(OPRequestTokenParams params) throws OPException {
        OnePassLogger.i(logTag, UAFProcessor.decode(""), CustomDataBuilder.decode(""));
        ensureNotLocked();

        String tokenKey = params.getTokenKey();
        int tokenStatus = getTokenStatus(tokenKey);
        // A missing token clears the lock before throwing 206042, so the caller can retry without
        // being blocked.
        if (tokenStatus == 206042) {
            OnePassLogger.e(logTag, UAFProcessor.decode(""), CustomDataBuilder.decode(""));
            setLockState(false);
            throw new OPException(206042, UAFProcessor.decode(""));
        }

        AuthKeyManager authKeyManager = AuthKeyManager.getInstance(context);
        authKeyManager.setToken(tokenKey);

        sendTokenRequest(CustomDataBuilder.decode(""), params);
        OnePassLogger.d(logTag, UAFProcessor.decode(""), CustomDataBuilder.decode(""));
    }

    /**
     * 토큰을 저장을 요청한다.
     *
     * @param params 토큰 저장 요청에 대한 콜백과 파라미터 클래스
     */
    public void saveToken(OPRequestTokenParams params) throws OPException {
        OnePassLogger.i(logTag, UAFProcessor.decode(""), CustomDataBuilder.decode(""));
        ensureNotLocked();

        String tokenKey = params.getTokenKey();
        byte[] tokenValue = params.getTokenData();
        // Both data checks clear the lock before throwing, because they run after ensureNotLocked
        // has set it.
        if (OPByteUtils.isEmpty(tokenValue)) {
            setLockState(false);
            throw new OPInvalidParameterException(UAFProcessor.decode(""));
        }
        // Token data longer than 239 bytes is rejected, so 239 bytes passes and 240 throws.
        if (tokenValue.length > 239) {
            setLockState(false);
            throw new OPInvalidParameterException(CustomDataBuilder.decode(""));
        }
        // An existing value for the key does not stop the save; it is only logged, and the new
        // data is still stored.
        if (getTokenStatus(tokenKey) == 206041) {
            OnePassLogger.i(logTag, UAFProcessor.decode(""), CustomDataBuilder.decode(""));
        }

        AuthKeyManager authKeyManager = AuthKeyManager.getInstance(context);
        // Stores the data under the key, then selects that key as the current token before the
        // request is sent.
        authKeyManager.generateAndStoreKey(tokenKey, tokenValue);
        authKeyManager.setToken(tokenKey);

        sendTokenRequest("", params);
        OnePassLogger.d(logTag, UAFProcessor.decode(""), CustomDataBuilder.decode(""));
    }
}
