/*
 * Builds the extra command data sent to the server during server authentication and registration.
 * buildCommands walks the AppendJob array of an InfoJob and hands each job, with the Activity
 * context and the caller's Bundle, to buildJobObject. It collects every non-null result in a
 * CustomCmdsContext and serializes that to Base64 JSON. buildJobObject switches on the job name
 * and fills a per-job context from AuthKeyManager, OPBioAuthKeyManager, KeyStoreHandler,
 * SessionState and the job's own secure-channel, issue or cert info. The certificate issue and
 * update jobs also generate a key pair and store a fresh random key under the public-key hash,
 * changing state in the manager returned by OPBioAuthKeyManager.getInstance.
 */
package com.priretec.onepass.common;

import android.content.Context;
import android.os.Bundle;

import com.priretec.onepass.biocertmanager.OPCertManagerHelper;
import com.priretec.onepass.common.context.data.AdditionalCertInfoContext;
import com.priretec.onepass.common.context.data.AdditionalIssueInfoContext;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPDeviceManager;
import com.priretec.onepass.common.util.OPRandomKeyGenerator;
import com.priretec.onepass.context.BioTokenSaveContext;
import com.priretec.onepass.context.BioTokenSelectContext;
import com.priretec.onepass.context.CustomCmdsContext;
import com.priretec.onepass.context.DeviceInfoUpdateContext;
import com.priretec.onepass.context.IdentityConfirmationContext;
import com.priretec.onepass.context.InfoSecureChannelContext;
import com.priretec.onepass.context.IssueCertContext;
import com.priretec.onepass.context.IssueInfoContext;
import com.priretec.onepass.context.RevokeCertContext;
import com.priretec.onepass.context.TokenSaveContext;
import com.priretec.onepass.context.TokenSelectContext;
import com.priretec.onepass.context.UpdateCertContext;
import com.priretec.onepass.fido.uaf.metadata.PatternAccuracyDescriptor;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.config.SessionState;
import com.priretec.onepass.common.StringDecoder;
import com.priretec.onepass.struct.AppendJob;
import com.priretec.onepass.struct.InfoJob;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;
import com.priretec.onepass.token.AuthKeyManager;
import com.priretec.onepass.token.KeyStoreHandler;

import java.util.Arrays;

/**
 *
 * 서버인증 및 토큰 생성시 서버와 주고받기 위한 커맨드를 빌드 해주는 클래스.<br>
 */
public class CustomDataBuilder {
    /**
     * Log tag passed to every OnePassLogger call in this class.
     */
    private static final String TAG = "RaonCommonFunction";

    /**
     * 등록시 서버로 전송해야 할 데이터의 추가 작업(Job)을 수행하는 함수
     *
     * @param job
     *      입력파라미터. appendJob 정보에 해당함, 추가작업 이름과 각 작업에 따라 입력정보를 가짐.
     * @param ctx
     *      입력파라미터. Activity Context
     * @param data
     *      입력파라미터. (생체)토큰조회의 nonce값, 본인확인의 uid값 전달용.
     * @return 추가작업 커맨드 객체, 해당하는 작업이 없으면 null
     */
    private static Object buildJobObject(AppendJob job, Context ctx, Bundle data) {
        OnePassLogger.d(TAG, PatternAccuracyDescriptor.decodeString(""), StringDecoder.decode(""));
        String jobName = job.getJob();
        OnePassLogger.i(TAG, PatternAccuracyDescriptor.decodeString(""), StringDecoder.decode("") + jobName);
        Object obj = null;
        // Matching is by exact job name; an unrecognised name reaches default, leaving obj null so
        // that buildCommands leaves the job out.
        switch (jobName) {
            case "deviceInfoReg" :
                // init(ctx) fills the device fields first, then the push id is taken from
                // SessionState.getSubtitle() before the context is turned into its command object.
                DeviceInfoUpdateContext deviceInfoUpdateCtx = new DeviceInfoUpdateContext();
                deviceInfoUpdateCtx.init(ctx);
                deviceInfoUpdateCtx.setPushId(SessionState.getSubtitle());
                obj = deviceInfoUpdateCtx.getObject();
                break;

            case "tokenSave" :
                OnePassLogger.i(TAG, PatternAccuracyDescriptor.decodeString(""), StringDecoder.decode(""));
                TokenSaveContext tokenSaveCtx = new TokenSaveContext();
                AuthKeyManager tokenInfoMgr = AuthKeyManager.getInstance(ctx);
                // 보안채널필수
                InfoSecureChannelContext securityInfo = job.getSecureChannel();
                // Without secure-channel info the case breaks with obj still null, so no tokenSave
                // command is emitted and setReady below is never reached.
                if (securityInfo == null) {
                    OnePassLogger.i(TAG, PatternAccuracyDescriptor.decodeString(""), StringDecoder.decode(""));
                    break;
                }
                KeyStoreHandler tokenKeyStoreMgr = new KeyStoreHandler(ctx);
                tokenSaveCtx.setSecureChannelVersion("");
                tokenSaveCtx.setTokenSN(tokenInfoMgr.getToken());
                // The device public key held by KeyStoreHandler is sent in its encoded form,
                // Base64URL encoded.
                tokenSaveCtx.setDevicePuk(OPBase64URLHelper.encodeToString(tokenKeyStoreMgr.getPublicKey2().getEncoded()));
                // The ready flag is raised on the manager before encryptData runs; the secure
                // token is made from the server public key bytes, the token value and the channel
                // nonce, all taken from the secure-channel info.
                tokenInfoMgr.setReady(true);
                tokenSaveCtx.setSecureToken(tokenInfoMgr.encryptData(
                        securityInfo.getServerPukToByte(),
                        tokenInfoMgr.getToken(),
                        securityInfo.getNonce()));
                tokenSaveCtx.setPackageNm(SessionState.getTitle());
                obj = tokenSaveCtx.getObject();
                break;

            case "bioTokenSave" :
                OnePassLogger.i(TAG, PatternAccuracyDescriptor.decodeString(""), StringDecoder.decode(""));
                /* 추가작업 내용 처리 */
                BioTokenSaveContext bioTokenSaveCtx = new BioTokenSaveContext();
                OPBioAuthKeyManager bioTokenInfoMgr = OPBioAuthKeyManager.getInstance(ctx);
                // 보안채널필수
                InfoSecureChannelContext bioSecurityInfo = job.getSecureChannel();
                if (bioSecurityInfo == null) {
                    OnePassLogger.i(TAG, PatternAccuracyDescriptor.decodeString(""), StringDecoder.decode(""));
                    break;
                }
                // Built with the extra true argument, unlike the tokenSave case; reading its
                // public key sits in a try, so a failure is only logged, the device key stays
                // unset and the command is still built.
                KeyStoreHandler bioTokenKeyStoreMgr = new KeyStoreHandler(ctx, true);
                bioTokenSaveCtx.setSecureChannelVersion("");
                bioTokenSaveCtx.setTokenSN(bioTokenInfoMgr.getKeyId());
                try {
                    bioTokenSaveCtx.setDevicePuk(OPBase64URLHelper.encodeToString(bioTokenKeyStoreMgr.getPublicKey2().getEncoded()));
                } catch (Exception e) {
                    OnePassLogger.e(TAG, PatternAccuracyDescriptor.decodeString(""), StringDecoder.decode("") + e.getMessage());
                }
                // Unlike tokenSave, the secure token here comes from computeSignature over the
                // server key, the key id and the nonce, and no ready flag is set.
                bioTokenSaveCtx.setSecureToken(bioTokenInfoMgr.computeSignature(
                        bioSecurityInfo.getServerPukToByte(),
                        bioTokenInfoMgr.getKeyId(),
                        bioSecurityInfo.getNonce()));
                bioTokenSaveCtx.setPackageNm(SessionState.getTitle());

                obj = bioTokenSaveCtx.getObject();
                break;

            case "tokenSelect" :
                TokenSelectContext tokenSelectCtx = new TokenSelectContext();
                tokenSelectCtx.setSecureChannelVersion("");
                tokenSelectCtx.setTokenSN(AuthKeyManager.getInstance(ctx).getToken());
                tokenSelectCtx.setPackageNm(SessionState.getTitle());
                // The nonce is read from the Bundle under a decoded key, turned into
                // platform-default bytes and Base64URL encoded; with no Bundle an empty string is
                // encoded instead.
                tokenSelectCtx.setNonce(OPBase64URLHelper.encodeToString((data != null
                        ? data.getString(PatternAccuracyDescriptor.decodeString("")) : "").getBytes()));
                obj = tokenSelectCtx.getObject();
                break;

            case "bioTokenSelect" :
                OnePassLogger.i(TAG, StringDecoder.decode(""), PatternAccuracyDescriptor.decodeString(""));
                BioTokenSelectContext bioTokenSelectCtx = new BioTokenSelectContext();
                bioTokenSelectCtx.setSecureChannelVersion("");
                // The token serial still comes from AuthKeyManager, not OPBioAuthKeyManager, and
                // the nonce key is read through StringDecoder rather than
                // PatternAccuracyDescriptor as in tokenSelect.
                bioTokenSelectCtx.setTokenSN(AuthKeyManager.getInstance(ctx).getToken());
                bioTokenSelectCtx.setPackageNm(SessionState.getTitle());
                bioTokenSelectCtx.setNonce(OPBase64URLHelper.encodeToString((data != null
                        ? data.getString(StringDecoder.decode("")) : "").getBytes()));
                obj = bioTokenSelectCtx.getObject();
                break;

            case "issueCert" :
                OnePassLogger.i(TAG, PatternAccuracyDescriptor.decodeString(""), StringDecoder.decode(""));
                AdditionalIssueInfoContext issueInfo = job.getIssueInfo();
                // Only issue types equal to one of the two decoded constants get a key pair and a
                // command; any other type leaves obj null and touches no key state.
                if (PatternAccuracyDescriptor.decodeString("").equals(issueInfo.getIssueType()) ||
                        StringDecoder.decode("").equals(issueInfo.getIssueType())) {
                    OPCertManagerHelper opKSCertManagerHelper = OPCertManagerHelper.getInstance(issueInfo.getIssueType(), ctx);
                    opKSCertManagerHelper.setIssueInfo(issueInfo);

                    // generateKeyPair is bracketed by timing calls that measure its duration, and
                    // it runs before getPublicKeyHASH is read, whose result is sent as the
                    // public-key hash and reused below as the key alias.
                    RaonUtil.startTiming(PatternAccuracyDescriptor.decodeString("")); // 루틴구현 시작
                    opKSCertManagerHelper.generateKeyPair();
                    RaonUtil.endTiming(StringDecoder.decode("")); // 루틴구현 끝 - duration 측정

                    IssueCertContext certCtx = new IssueCertContext();
                    IssueInfoContext issueInfoCtx = new IssueInfoContext();
                    issueInfoCtx.setRefNumber(issueInfo.getRefNumber());
                    issueInfoCtx.setCaCode(issueInfo.getCaCode());
                    issueInfoCtx.setRlCode(issueInfo.getRlCode());
                    issueInfoCtx.setRlAddress(issueInfo.getRlAddress());
                    issueInfoCtx.setIssueType(issueInfo.getIssueType());
                    issueInfoCtx.setAuthCode(issueInfo.getAuthCode());
                    issueInfoCtx.setPukHash(opKSCertManagerHelper.getPublicKeyHASH());
                    issueInfoCtx.setEvid(null);
                    certCtx.setIssueInfoContext(issueInfoCtx);
                    // obj is fixed here; the steps that follow only prepare key state in the
                    // manager and do not change the returned command.
                    obj = certCtx.getObject();

                    // 공개키 해시를 alias로 하여 랜덤키와 토큰 정보를 준비한다.
                    OPBioAuthKeyManager kyMgr = OPBioAuthKeyManager.getInstance(ctx);
                    String alias = opKSCertManagerHelper.getPublicKeyHASH();
                    OPRandomKeyGenerator rdKeyGen = new OPRandomKeyGenerator();
                    // nextNumberKey(32) produces the random key whose platform-default bytes are
                    // stored under the public-key hash alias.
                    String rdKeyStr = rdKeyGen.nextNumberKey(32);
                    byte[] rdKeyBuff = rdKeyStr.getBytes();
                    /* random key 저장 */
                    kyMgr.storeKey(alias, rdKeyBuff);
                    Arrays.fill(rdKeyBuff, (byte) 0x00); // 저장한 랜덤키 버퍼는 즉시 0으로 지운다.
                    // Alias and key id are both set to the public-key hash, pointing the manager
                    // at the key just stored.
                    kyMgr.setAlias(alias);
                    // -- TokenInfo 초기화
                    kyMgr.setKeyId(alias);
                }
                break;

            case "revokeCert" :
                OnePassLogger.i(TAG, PatternAccuracyDescriptor.decodeString(""), StringDecoder.decode(""));
                boolean isFactoryCertExist = false;
                AdditionalCertInfoContext[] certInfoCtx = job.getCertInfo();
                // Scans the listed certs and stops at the first whose issue type equals either
                // decoded constant.
                for (AdditionalCertInfoContext __certInfo : certInfoCtx) {
                    if (PatternAccuracyDescriptor.decodeString("").equals(__certInfo.getIssueType()) ||
                            StringDecoder.decode("").equals(__certInfo.getIssueType())) {
                        isFactoryCertExist = true;
                        break;
                    }
                }

                // The revoke command carries no data from the job; it is emitted once if any
                // listed cert matched, otherwise obj stays null.
                if (isFactoryCertExist) {
                    RevokeCertContext revokeCertCtx = new RevokeCertContext();
                    obj = revokeCertCtx.getObject();
                }
                break;

            case "updateCert" :
                 OnePassLogger.i(TAG, PatternAccuracyDescriptor.decodeString(""), StringDecoder.decode(""));
                 AdditionalIssueInfoContext updateCertInfo = job.getIssueInfo();
                 if (PatternAccuracyDescriptor.decodeString("").equals(updateCertInfo.getIssueType()) ||
                         StringDecoder.decode("").equals(updateCertInfo.getIssueType())) {
                     OPCertManagerHelper opKSCertManagerHelper = OPCertManagerHelper.getInstance(updateCertInfo.getIssueType(), ctx);
                     opKSCertManagerHelper.setIssueInfo(updateCertInfo);

                     // Same timing bracket as issueCert, here with a literal label.
                     RaonUtil.startTiming("updateCert"); // 루틴구현 시작
                     opKSCertManagerHelper.generateKeyPair();
                     RaonUtil.endTiming("updateCert"); // 루틴구현 끝 - duration 측정

                     // The update command carries only the issue type, the CA code and the new
                     // public-key hash, fewer fields than issueCert sends.
                     UpdateCertContext updateCertCtx = new UpdateCertContext();
                     IssueInfoContext issueInfoCtx = new IssueInfoContext();
                     issueInfoCtx.setIssueType(updateCertInfo.getIssueType());
                     issueInfoCtx.setCaCode(updateCertInfo.getCaCode());
                     issueInfoCtx.setPukHash(opKSCertManagerHelper.getPublicKeyHASH());
                     updateCertCtx.setIssueInfoContext(issueInfoCtx);
                     obj = updateCertCtx.getObject();

                     // 기존 토큰 정보를 읽어 갱신 전 데이터로 넘긴 뒤 새 키를 준비한다.
                     OPBioAuthKeyManager kyMgr = OPBioAuthKeyManager.getInstance(ctx);
                     String alias = opKSCertManagerHelper.getPublicKeyHASH();
                     // When the issue info has both a secure token and cert info, the manager is
                     // loaded with the session user id, the Base64URL-decoded secret key, the cert
                     // info and the old token serial as key id, so the reads below see the token
                     // in use before the update.
                     AdditionalIssueInfoContext additionalIssueInfoCtx = job
                             .getIssueInfo();
                     if (additionalIssueInfoCtx != null) {
                        String tokenData = additionalIssueInfoCtx
                                .getSecureToken();
                        AdditionalCertInfoContext addCertInfo = additionalIssueInfoCtx
                                .getCertInfo();
                        if (tokenData != null && addCertInfo != null) {
                            OnePassLogger.i(TAG, PatternAccuracyDescriptor.decodeString(""), StringDecoder
                                    .decode("") + addCertInfo.toString());
                            kyMgr.setUserId(SessionState.getUserId());
                            kyMgr.setSecretKey(OPBase64URLHelper.decode(tokenData));
                            kyMgr.setCertInfo(addCertInfo);
                            kyMgr.setKeyId(addCertInfo.getTokenSN());
                        }
                     } else {
                         OnePassLogger.e(TAG, PatternAccuracyDescriptor.decodeString(""), StringDecoder
                                 .decode(""));
                     }
                     // These reads run while the key id still holds the old serial, handing the
                     // helper the old decrypted key, certificate, encrypted private key and token
                     // key.
                     opKSCertManagerHelper.setOldTokenData(kyMgr.getDecryptedKey());
                     opKSCertManagerHelper
                             .setOldCertificate(kyMgr.loadCertificate());
                     opKSCertManagerHelper.setOldEncPrivateKey(kyMgr
                             .getEncryptedPrivateKey());
                     opKSCertManagerHelper.setOldTokenKey(kyMgr.getKeyId());

                     // The new random key is made and stored under the new alias only after the
                     // old data has been captured.
                     OPRandomKeyGenerator rdKeyGen = new OPRandomKeyGenerator();
                     String rdKeyStr = rdKeyGen.nextNumberKey(32);
                     byte[] rdKeyBuff = rdKeyStr.getBytes();
                     /* random key 저장 */
                     kyMgr.storeKey(alias, rdKeyBuff);
                     Arrays.fill(rdKeyBuff, (byte) 0x00); // 저장한 랜덤키 버퍼는 즉시 0으로 지운다.
                     kyMgr.setAlias(alias);
                     // Alias and key id move to the new hash last; if this ran before the reads
                     // above, setOldTokenKey would receive the new alias instead of the old
                     // serial.
                     kyMgr.setKeyId(alias);
                 }
                 break;

            case "identityConfirmation" :
                OnePassLogger.i(TAG, PatternAccuracyDescriptor.decodeString(""), StringDecoder.decode(""));
                // The job's identity-confirmation info is used when present, otherwise a blank
                // one; device id, login id from SessionState.getMessage() and uid are then set on
                // it.
                IdentityConfirmationContext icCtx = job.getIcInfo();
                if (icCtx == null) {
                    icCtx = new IdentityConfirmationContext();
                }
                icCtx.setDeviceId(OPDeviceManager.getDeviceID(ctx));
                icCtx.setLoginId(SessionState.getMessage());

                /* 추가작업 내용(data) 처리 */
                icCtx.setUid(data != null ? data.getString(PatternAccuracyDescriptor.decodeString("")) : "");

                obj = icCtx.getObject();
                break;

            default :
                break;
        }
        OnePassLogger.d(TAG, StringDecoder.decode(""), PatternAccuracyDescriptor.decodeString(""));
        return obj;
    }

    /**
     * 서버인증 및 등록시 서버로 전송해야 할 데이터의 추가 작업(Job)을 수행하는 함수 - json type
     *
     * @param info
     *      입력파라미터. job 정보에 해당함, 여러개 추가작업 처리용으로 배열로 정의됨, 각 작업에 따라 입력정보를 가짐.
     * @param ctx
     *      입력파라미터. Activity Context
     * @param data
     *      입력파라미터. 각 추가작업에 필요한 입력값 전달용.
     * @return Base64 인코딩된 JSON 커맨드 목록, 추가작업 목록이 없으면 null
     */
    public static String buildCommands(InfoJob info, Context ctx, Bundle data) {
        OnePassLogger.d(TAG, PatternAccuracyDescriptor.decodeString(""), StringDecoder.decode(""));

        // A null job array skips building and returns null; an empty array still returns toJSONB64
        // of a context to which no command was added.
        AppendJob[] appendJobs = info.getAppendJobList();
        CustomCmdsContext customCmds = new CustomCmdsContext();
        if (appendJobs != null) {
            for (AppendJob job : appendJobs) {
                Object jsonObj = CustomDataBuilder.buildJobObject(job, ctx, data);
                // Jobs that yield null (unknown name, missing secure channel, unmatched issue
                // type) are left out, so the output can hold fewer commands than there are jobs.
                if (jsonObj != null) {
                    customCmds.addCommand(jsonObj);
                }
            }
            OnePassLogger.d(TAG, PatternAccuracyDescriptor.decodeString(""), StringDecoder.decode(""));
            return customCmds.toJSONB64();
        } else {
            OnePassLogger.i(TAG, PatternAccuracyDescriptor.decodeString(""), StringDecoder.decode(""));
        }
        return null;
    }

    /**
     * 문자열 Xor decoding.
     * 끝 문자부터 0x32, 0x71 값을 번갈아 xor 한다.
     *
     * @param enc - String, xor 인코딩된 문자열
     * @return decoded text
     */
    public static String xorDecode(String enc) {
        // Each result char keeps its index; the constant used depends on distance from the end,
        // e.g. for length 3, index 2 uses 50, index 1 uses 113 and index 0 uses 50, so the same
        // char decodes differently when the length changes between odd and even.
        char[] result = new char[enc.length()];
        int i = enc.length() - 1;
        while (i >= 0) {
            result[i] = (char) (enc.charAt(i) ^ (char) 50);
            i--;
            // For an odd length the last step handles index 0 with the 50 branch, and this check
            // ends the loop before the 113 branch would read index -1.
            if (i < 0) {
                break;
            }
            result[i] = (char) (enc.charAt(i) ^ (char) 113);
            i--;
        }

        return new String(result);
    }
    
    /**
     * Returns its argument unchanged.
     */
    public static String decode(final String s) {
        return s;
    }
    
    /**
     * Returns its argument unchanged.
     */
    public static String decodeString(final String s) {
        return s;
    }
    
    /**
     * Returns its argument unchanged.
     */
    public static String xorChars(final String s) {
        return s;
    }
}
