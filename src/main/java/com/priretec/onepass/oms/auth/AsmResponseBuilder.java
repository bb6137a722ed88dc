/*
 * Turns a binary UAF sign command into an encoded ASM response. It parses the request, looks up
 * the authenticator registration and its configuration in the auth database, unwraps the
 * certificates carried in the command and keeps those whose key handle equals the command's
 * signature field. With exactly one match it builds a signed TLV (in software or through a TEE)
 * and advances the stored counter; with several matches it returns the matching
 * user-name/key-handle records instead. The job type in the additional info, which must be set
 * beforehand, can add private-certificate multi-signing or chained signing, whose results stay in
 * fields read back through the getters. Most failures become an encoded status-only response;
 * errors raised by the extra signing steps propagate as exceptions.
 */
package com.priretec.onepass.oms.auth;

import android.content.Context;
import android.util.Base64;

import com.priretec.onepass.biocertmanager.OPPrivateCertManager;
import com.priretec.onepass.biocertmanager.util.OPCertManagerUtil;
import com.priretec.onepass.common.context.data.AdditionalCertInfoContext;
import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.context.data.MultiSignDataContext;
import com.priretec.onepass.common.context.data.ResponseMultiSignDataContext;
import com.priretec.onepass.common.crypto.ks.KSHex;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.common2.GlConstants;
import com.priretec.onepass.fido.tlv.SignRequest;
import com.priretec.onepass.fido.crypto.CryptoUtils;
import com.priretec.onepass.fido.bytes.ByteArrays;
import com.priretec.onepass.fido.encoding.ErrorMessages;
import com.priretec.onepass.oms.asm.ASMConst;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.TEE;
import com.priretec.onepass.oms.asm.utility.ASMUtility;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.oms.deregister.SignCmdResp;
import com.priretec.onepass.oms.deregister.SignCmd;
import com.priretec.onepass.oms.deregister.UserNameKeyHandle;
import com.priretec.onepass.oms.authdb.TokenBlobHolder;
import com.priretec.onepass.oms.authdb.RegistrationDataHolder;
import com.priretec.onepass.oms.authdb.AttestationRecord;
import com.priretec.onepass.oms.authdb.AuthDBHelper;
import com.priretec.onepass.oms.io.RawKeyHandle;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;

import lombok.SneakyThrows;

/**
 * UAF 서명 명령을 처리하여 ASM 응답 메시지를 생성하고,
 * 프로토콜 부가 정보에 따라 부가 서명(인증서 기반 서명/체인 서명)을 수행한다.
 */
public class AsmResponseBuilder {
    private final static String EMPTY_STRING = "";

    /**
     * Assigned only inside resolvePublicKey on the chained-signing path and never reset, so a
     * later request on the same instance still returns the key from an earlier one through
     * getPublicKey.
     */
    private byte[] publicKey = null;

    /**
     * Written only by signChained; the local variables named signature inside the two build
     * methods shadow this field and never touch it.
     */
    private byte[] signature;         // 체인서명의 1차 서명 결과 값을 보관해 두기 위한 멤버 변수
    /**
     * Reallocated on every signWithPrivateCert call with one slot per multi-sign entry, filled in
     * input order, and exposed through getResponses.
     */
    private ResponseMultiSignDataContext[] responses;
    /**
     * Supplied by setAdditionalInfo and read during signing for the job type, the certificate info
     * list, the issue info and the multi-sign data.
     */
    private AdditionalInfoContext additionalInfo;
    /**
     * Second-stage result of signChained: the signature over the second input followed by the
     * first signature.
     */
    private byte[] chainSignature;
    /**
     * Stored by both process methods before signing so that signWithPrivateCert can build its
     * OPPrivateCertManager from it.
     */
    private Context context;

    public AsmResponseBuilder() {
        super();
    }

    /**
     * {@link RawKeyHandle}에 해당하는 서명 TLV를 빌드하여 응답 객체를 생성한다.
     */
    private SignCmdResp buildResponse(SignCmd msg,
                                      AuthDBHelper db,
                                      RegistrationDataHolder registration,
                                      RawKeyHandle rawKeyHandle) throws CodedException {

        OnePassLogger.d("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
        SignCmdResp response = new SignCmdResp();
        // The counter blob is keyed by the registration AAID plus the unwrapped key metadata; a
        // null result skips all signing and ends in status 1 at the else branch.
        TokenBlobHolder blob = db.findKeyInfo(registration.getAaid(), rawKeyHandle.getKeyMeta());

        // 서명을 위해 카운터 Blob DB를 탐색하고 서명을 생성한다.
        if (blob != null) {
            // Local variable that shadows the field of the same name, so the UAF signature made
            // here is never exposed through getSignature.
            byte[] signature = null;
            // 서명된 데이터를 갖고 있을 요청 데이터 TLV를 생성한다.
            SignRequest req = new SignRequest();

            // The TLV's key-handle slot receives the registration AAID, not the raw key handle
            // matched earlier.
            req.setKeyHandle(registration.getAaid());
            req.setVersion(registration.getVersion());

            // appInfo가 없는 경우에는 FLAG_L 플래그를 설정한다.
            if (msg.getAppInfo() == null) {
                // With no app info the extra slot stays null and the first flag value marks that
                // case.
                req.setFlag(GlConstants.FLAG_1);
                req.setExtra(null);
            } else {
                req.setFlag(GlConstants.FLAG_2);
                try {
                    // A present app info is reduced to its SHA-256 digest for the extra slot; a
                    // hashing failure returns status 1 before any signing, so the counter is left
                    // unchanged.
                    req.setExtra(CryptoUtils.hashSha256(msg.getAppInfo()));
                } catch (CodedException ce) {
                    OnePassLogger.e("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
                    OnePassLogger.e("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + ce.getMessage());
                    response.setStatus((short) 1);
                    OnePassLogger.d("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
                    return response;
                }
            }

            // 서명에 대한 알고리즘을 지정한다.
            req.setMode(registration.getAlgorithm());

            // 로컬 인증 확인값 등에 활용하기 위해 FIDO 서버와 관련 없는 별도의 초기 난수값을 생성한다.
            byte[] crypto = new byte[20];
            try {
                // Twenty fresh random bytes fill the certificate slot, so two signatures over
                // otherwise identical requests still differ.
                CryptoUtils.fillRandomBytes(crypto);
            } catch (CodedException ce) {
                OnePassLogger.e("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + ce.getMessage());
                OnePassLogger.e("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
                response.setStatus((short) 1);
                OnePassLogger.d("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
                return response;
            }
            req.setCertificate(crypto);

            // application ID를 지정한다.
            req.setAppId(msg.getChallenge());

            // public key
            req.setPublicKey(rawKeyHandle.getKeyMeta());

            // counter를 설정한다.
            req.setTimestamp(blob.getCounter());

            // 서명을 생성한다.
            short alg;
            // Declared outside the try block so that the extra signing below can reuse the same
            // decoded private key.
            PrivateKey priKeyObj;
            try {
                // The token is serialized before setAttestation is called, so the signature covers
                // every field set so far but not the attestation slot itself.
                byte[] token = req.toBytes();

                // algorithm
                alg = registration.getAlgorithm();

                // private key
                OnePassLogger.i("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
                // The key blob from the unwrapped handle is turned into a PrivateKey for the
                // algorithm recorded at registration; any failure here or in sign returns status 1
                // with the counter unchanged.
                priKeyObj = CryptoUtils.decodePrivateKey(rawKeyHandle.getKeyBlob(), alg);

                // sign
                signature = CryptoUtils.sign(priKeyObj, token, alg);
                OnePassLogger.i("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
            } catch (CodedException ce) {
                OnePassLogger.e("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + ce.getMessage());
                response.setStatus((short) 1);
                OnePassLogger.d("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
                return response;
            }

            // 서명 결과를 요청 데이터 TLV에 저장한다.
            req.setAttestation(signature);

            // 프로토콜 부가 정보의 작업 유형에 따라 부가 서명을 처리한다.
            OnePassLogger.i("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + additionalInfo.getJobType());
            // The job type is compared against two fixed values. One selects multi-signing with
            // the private certificate, the other selects chained signing, and any other value adds
            // no extra signature. Both act only for private-certificate authenticators.
            // additionalInfo must already be set, or this line fails with a NullPointerException.
            if (ErrorMessages.get("").equals(additionalInfo.getJobType())) {
                if (ASMUtility.isPrivateCertAuthnr(new String(registration.getAaid())))
                    signWithPrivateCert(priKeyObj, alg, registration.getAaid(), null);

            } else if (OPBase64URLHelper.decodeString("").equals(additionalInfo.getJobType())) {
                if (ASMUtility.isPrivateCertAuthnr(new String(registration.getAaid()))) {
                    publicKey = resolvePublicKey(registration.getAaid());
                    // The same key and the resolved public key fill both stages. Stage one signs
                    // the public key; stage two signs the public key followed by that first
                    // signature.
                    signChained(priKeyObj, publicKey, priKeyObj, publicKey);
                }
            }

            // Status 0 is set before the counter is persisted; if the update fails the status
            // drops to 1 even though the signed TLV is already attached.
            response.setStatus((short) 0);
            response.setSignature(req);

            // The TLV was signed with the current counter and the next value is stored, e.g.
            // signing with counter 5 stores 6, so the following request signs with 6.
            blob.setCounter(blob.getCounter() + 1);
            if (!db.updateKeyInfo(blob)) {
                OnePassLogger.e("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + blob.toString());
                response.setStatus((short) 1);
                OnePassLogger.d("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
                return response;
            }
        } else {
            OnePassLogger.e("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
            response.setStatus((short) 1);
            OnePassLogger.d("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
            return response;
        }

        OnePassLogger.d("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
        return response;
    }


    /**
     * TEE counterpart of buildResponse. It assembles the same TLV fields in the same order but
     * obtains the signature from tee.Sign instead of a decoded key blob. Only the
     * private-certificate job type adds extra signing here, and that signing goes through the TEE
     * as well. TEE calls are made outside any try block, so their failures leave this method as
     * exceptions rather than as a status 1 response.
     */
    private SignCmdResp buildResponseWithTee(SignCmd msg, AuthDBHelper db,
                                             RegistrationDataHolder registration, RawKeyHandle rawKeyHandle, TEE tee) throws CodedException {
        OnePassLogger.d("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));
        SignCmdResp response = new SignCmdResp();
        TokenBlobHolder blob = db.findKeyInfo(registration.getAaid(), rawKeyHandle.getKeyMeta());

        // 서명을 위해 카운터 Blob DB를 탐색하고 서명을 생성한다.
        if (blob != null) {
            byte[] signature = null;
            // 서명된 데이터를 갖고 있을 요청 데이터 TLV를 생성한다.
            SignRequest req = new SignRequest();

            req.setKeyHandle(registration.getAaid());
            req.setVersion(registration.getVersion());

            // appInfo가 없는 경우에는 FLAG_L 플래그를 설정한다.
            if (msg.getAppInfo() == null) {
                req.setFlag(GlConstants.FLAG_1);
                req.setExtra(null);
            } else {
                req.setFlag(GlConstants.FLAG_2);
                try {
                    // As in the software path, a hashing failure returns status 1 before the
                    // counter is touched.
                    req.setExtra(CryptoUtils.hashSha256(msg.getAppInfo()));
                } catch (CodedException ce) {
                    OnePassLogger.e("", OPBase64URLHelper.decodeString(""), ErrorMessages.get("") + ce.getMessage());
                    OnePassLogger.e("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));
                    response.setStatus((short) 1);
                    OnePassLogger.d("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));
                    return response;
                }
            }

            // 서명에 대한 알고리즘을 지정한다.
            req.setMode(registration.getAlgorithm());

            // 로컬 인증 확인값 등에 활용하기 위해 FIDO 서버와 관련 없는 별도의 초기 난수값을 생성한다.
            byte[] crypto = new byte[20];
            try {
                // Provides the same twenty random bytes for the certificate slot as in the
                // software path.
                CryptoUtils.fillRandomBytes(crypto);
            } catch (CodedException ce) {
                OnePassLogger.e("", OPBase64URLHelper.decodeString(""), ErrorMessages.get("") + ce.getMessage());
                OnePassLogger.e("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));
                response.setStatus((short) 1);
                OnePassLogger.d("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));
                return response;
            }
            req.setCertificate(crypto);

            // application ID를 지정한다.
            req.setAppId(msg.getChallenge());

            // public key
            req.setPublicKey(rawKeyHandle.getKeyMeta());

            // counter를 설정한다.
            req.setTimestamp(blob.getCounter());

            // 서명을 생성하고 결과를 요청 데이터 TLV에 저장한다.
            byte[] token = req.toBytes();

            // algorithm
            short alg = registration.getAlgorithm();

            // sign by tee
            if(Arrays.equals(registration.getAaid(), "".getBytes()))
                tee.readyToSign(rawKeyHandle.getKeyMeta());
            // For one fixed AAID the TEE is first prepared with the key metadata; every path then
            // signs the serialized token inside the TEE.
            signature = tee.Sign(token);

            OnePassLogger.i("", OPBase64URLHelper.decodeString(""),
                    ErrorMessages.get("")
                            + KSHex.encodeUpper(tee.getPublicKey(rawKeyHandle.getKeyMeta()).getEncoded()));
            OnePassLogger.i("", OPBase64URLHelper.decodeString(""), ErrorMessages.get("") + KSHex.encodeUpper(signature));


            req.setAttestation(signature);

            OnePassLogger.i("", OPBase64URLHelper.decodeString(""), ErrorMessages.get("") + additionalInfo.getJobType());
            // No chained-signing branch exists here; a private key of null tells
            // signWithPrivateCert to sign through the supplied TEE instead.
            if (OPBase64URLHelper.decodeString("").equals(additionalInfo.getJobType())) {
                if (ASMUtility.isPrivateCertAuthnr(new String(registration.getAaid())))
                    signWithPrivateCert(null, alg, registration.getAaid(), tee);
            }

            response.setStatus((short) 0);
            response.setSignature(req);

            blob.setCounter(blob.getCounter() + 1);
            // A failed counter update switches the status to 1 but still returns the response
            // carrying the signed TLV.
            if (!db.updateKeyInfo(blob)) {
                OnePassLogger.e("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + blob.toString());
                response.setStatus((short) 1);
            }
            OnePassLogger.d("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
            return response;
        } else {
            OnePassLogger.e("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));
            response.setStatus((short) 1);
        }

        OnePassLogger.d("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));
        return response;
    }


    /**
     * Unwraps each certificate with the given wrapping key and keeps those whose key handle equals
     * the signature bytes from the command. Certificates that fail to parse or unwrap to null are
     * skipped instead of aborting the loop. Returns null when nothing matches; otherwise the
     * holder's entries and records are parallel arrays in certificate order. Example: with three
     * certificates where the second fails to parse and the other two match, count is 2 and both
     * arrays have length 2.
     */
    private AuthResultHolder selectAuthenticators(byte[] wrappingKey, byte[][] certificates,
                                                  byte[] signature){
        OnePassLogger.d("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
        int i = 0;
        int count = 0;
        int length = certificates.length;
        ArrayList<RawKeyHandle> list = new ArrayList<RawKeyHandle>();
        ArrayList<UserNameKeyHandle> items = new ArrayList<UserNameKeyHandle>();
        for (i = 0; i < length; i++) {
            // certificate로부터 raw key handle을 파싱한다.
            RawKeyHandle keyhandle = null;
            try {
                keyhandle = RawKeyHandle.parseWrapped(wrappingKey, certificates[i]);
            } catch (CodedException ce) {
                OnePassLogger.e("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + ce.getMessage());
                continue;
            }
            if (keyhandle == null) {
                OnePassLogger.e("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
                continue;
            }

            // signature로 전달된 keyhandle과 대조하여 해당 인증자를 찾는다.
            if (Arrays.equals(keyhandle.getKeyHandle(), signature)) {
                list.add(keyhandle);

                // Each record pairs the unwrapped auth tag with the original wrapped certificate
                // bytes, not with the unwrapped handle.
                items.add(new UserNameKeyHandle(keyhandle.getAuthTag(), certificates[i]));
                count++;
            }
        }

        // Returning null instead of an empty holder is what the callers test to produce their
        // no-match error status.
        if (count <= 0) {
            OnePassLogger.e("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
            return null;
        }

        // 복수개의 인증자를 찾은 경우에는 items를 참조할 수 있다.
        // 단일 인증자인 경우, entries[0] 위치에 RawKeyHandle을 추가해 두었다.
        AuthResultHolder results = new AuthResultHolder(this);
        RawKeyHandle[] entries = new RawKeyHandle[count];
        list.toArray(entries);
        results.setEntries(entries);
        UserNameKeyHandle[] contents = new UserNameKeyHandle[count];
        items.toArray(contents);
        results.setRecords(contents);

        OnePassLogger.d("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
        return results;
    }

    /**
     * SneakyThrows lets CodedException escape without a throws clause, so callers of buildResponse
     * receive it unchecked. The method silently returns for AAIDs outside the
     * private-authenticator list. Otherwise it requires matching certificate info with an accepted
     * status code, a decodable certificate and at least one multi-sign entry. For each entry it
     * builds authenticated attributes and signs them either with priKeyObj or with the TEE when
     * one is given, and stores one Base64 result per entry in responses.
     */
    @SneakyThrows
    private void signWithPrivateCert(PrivateKey priKeyObj,
                                     short alg, byte[] aaid, TEE tee) {

        OnePassLogger.d("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));

        // 1. Check privateAuth
        boolean isMatchedAAID = false;
        // Compares the raw AAID bytes with each configured private-authenticator ID; the first
        // match ends the search.
        for (String ID : ASMConst.aaidsPrivAuthnr) {
            if (Arrays.equals(ID.getBytes(), aaid)) {
                isMatchedAAID = true;
                break;
            }
        }

        if (!isMatchedAAID) {
            OnePassLogger.i("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
            return;
        }

        // 2. PrivateCert Info 설정여부 확인
        if (additionalInfo == null || additionalInfo.getCertInfoContext() == null) {
            OnePassLogger.i("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
            // Missing certificate info is an error here, unlike an unlisted AAID, which simply
            // returns.
            throw new CodedException(206099, ErrorMessages.get(""));
        }

        // tee 사용여부
        if(tee == null)
            OnePassLogger.i("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));

        // 3. AAID 일치하는 인증서 정보 조회
        AdditionalCertInfoContext certInfo = null;
        // Takes the first certificate info whose AAID bytes equal the given AAID; later duplicates
        // are ignored.
        for (AdditionalCertInfoContext item : additionalInfo.getCertInfoContext()) {
            if (Arrays.equals(item.getAaid().getBytes(), aaid)) {
                certInfo = item;
                break;
            }
        }

        // 4. 인증서 정보 결과 코드 확인
        if (certInfo == null) {
            OnePassLogger.e("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));
            throw new CodedException(206067, OPBase64URLHelper.decodeString(""));
        }

        // 결과코드 유효성 확인
        String certResultCode = certInfo.getStatusCode();
        // Any status code other than the accepted value aborts signing, and the code itself
        // becomes the integer error code, so it has to be numeric.
        if (certResultCode.isEmpty() || !certResultCode.equals("")) {
            OnePassLogger.e("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + certResultCode);
            throw new CodedException(Integer.valueOf(certResultCode), ErrorMessages.get(""));
        }

        // 5. 인증서 가져오기
        byte[] myCertificate = Base64.decode(certInfo.getCertificate(), Base64.NO_WRAP);
        if (myCertificate == null) {
            OnePassLogger.e("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));
            throw new CodedException(206067, OPBase64URLHelper.decodeString(""));
        }
        OnePassLogger.printHex("", ErrorMessages.get(""), "", myCertificate);

        // 6. 대리업무 데이터 확인
        if (additionalInfo.getMultiSignData() == null || additionalInfo.getMultiSignData().length <= 0) {
            OnePassLogger.e("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));
            throw new CodedException(206098, OPBase64URLHelper.decodeString(""));
        }

        OnePassLogger.d("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));

        // This relies on the context stored by processRequest or processRequestWithTee before
        // signing started.
        OPPrivateCertManager privateCertManager = new OPPrivateCertManager(context);

        // Sized to the number of entries, so after a full run every slot holds the result for the
        // entry at the same index.
        responses = new ResponseMultiSignDataContext[additionalInfo.getMultiSignData().length];

        byte[] sign = null;
        int index = 0;
        for (MultiSignDataContext data : additionalInfo.getMultiSignData()) {
            // 7. 데이터 확인 및 인증서 및 인증서 개인키 대리업무 작업 수행
            OnePassLogger.i("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + data.toString());
            String signType = data.getSignType();
            String tranType = data.getTranType();
            byte[] signReqDtToByte = data.getSignReqDtToByte();
            byte[] tranDataToByte = data.getTranDataToByte();

            // 서명값 생성
            try {
                // 8. 단일 서명, Hash 값에 서명 PDF, P7
                if ("".equals(signType)) {
                    OnePassLogger.i("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));

                    // For a single signature, the transaction data is the first argument and the
                    // signature returned is the raw signature over the attributes, with no
                    // container around it.
                    byte[] tbs = OPCertManagerUtil.getAthenticatedAttributes(tranDataToByte, null, myCertificate, signReqDtToByte);
                    OnePassLogger.i("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + KSHex.encodeUpper(tbs));

                    if(tee == null) {
                        sign = CryptoUtils.sign(priKeyObj, tbs, alg);
                    } else {
                        sign = tee.Sign(tbs);
                    }

                }

                // 9. 대리업무 서명 PDF, P7
                else if ("".equals(signType)) {
                    OnePassLogger.i("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + tranType);

                    // 10. PDF 대리업무 서명
                    if ("".equalsIgnoreCase(tranType)) {
                        OnePassLogger.i("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));

                        // The PDF path hex-decodes the transaction data and passes it as the
                        // second argument; the raw signature over the attributes is then wrapped
                        // by pdfSignFromP1Sign together with the decoded data and the certificate.
                        byte[] tran = KSHex.decode(tranDataToByte);
                        byte[] tbs = OPCertManagerUtil.getAthenticatedAttributes(null, tran, myCertificate, signReqDtToByte);

                        // True only for algorithm codes 3 and 4, and simply handed on to the
                        // wrapping call.
                        boolean isEmbedSignatureValue = (alg == 3 || alg == 4);
                        if(tee == null) {
                            sign = privateCertManager.pdfSignFromP1Sign(
                                    CryptoUtils.sign(priKeyObj, tbs, alg),
                                    tran,
                                    myCertificate,
                                    signReqDtToByte,
                                    isEmbedSignatureValue);
                        } else {
                            sign = privateCertManager.pdfSignFromP1Sign(
                                    tee.Sign(tbs),
                                    tran,
                                    myCertificate,
                                    signReqDtToByte,
                                    isEmbedSignatureValue);
                        }

                        OnePassLogger.i("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + KSHex.encodeUpper(sign));
                    }

                    // 11. PKCS#7 대리업무 서명
                    else {
                        OnePassLogger.i("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));

                        // The PKCS#7 path passes the transaction data undecoded as the first
                        // argument, the opposite of the PDF path.
                        byte[] tbs = OPCertManagerUtil.getAthenticatedAttributes(tranDataToByte, null, myCertificate, signReqDtToByte);

                        boolean isEmbedSignatureValue = (alg == 3 || alg == 4);

                        if(tee == null) {
                            sign = privateCertManager.p7SignFromP1Sign(
                                    CryptoUtils.sign(priKeyObj, tbs, alg),
                                    tranDataToByte,
                                    myCertificate,
                                    signReqDtToByte,
                                    isEmbedSignatureValue);
                        } else {
                            sign = privateCertManager.p7SignFromP1Sign(
                                    tee.Sign(tbs),
                                    tranDataToByte,
                                    myCertificate,
                                    signReqDtToByte,
                                    isEmbedSignatureValue);
                        }
                    }
                }
            } catch (OPException opex) {
                // Keeps the OPException code and message but converts it to CodedException, so
                // callers only have to handle one exception type.
                throw new CodedException(opex.getCode(), opex.getMessage());
            }

            // 서명값 확인
            OnePassLogger.i("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + signType);
            OnePassLogger.i("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + tranType);
            OnePassLogger.i("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + KSHex.encodeUpper(tranDataToByte));
            OnePassLogger.i("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + KSHex.encodeUpper(myCertificate));
            OnePassLogger.i("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + KSHex.encodeUpper(sign));

            // 12. 응답 데이터 생성
            ResponseMultiSignDataContext rdata = new ResponseMultiSignDataContext();

            rdata.setSignReqId(data.getSignReqId());	// 요청 받은 데이터와 동일하게 설정한다.
            rdata.setSignType(signType);
            rdata.setTranType(tranType);
            // Each signed result is Base64 encoded without line breaks before being stored.
            rdata.setSignedData(Base64.encodeToString(sign, Base64.NO_WRAP));
            // The slot index advances once per entry, matching the order of the incoming
            // multi-sign data.
            responses[index++] = rdata;
        }
    }

    /**
     * 체인서명. 1차 서명 후, 두 번째 데이터에 1차 서명 값을 이어 붙여 2차 서명한다.
     * @throws CodedException
     */
    private void signChained(PrivateKey priKeyObj, byte[] signdata, PrivateKey priKeyObj2, byte[] signdata2) throws CodedException {
        OnePassLogger.i("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));

        // Any exception, whether from algorithm lookup, key initialisation or signing, is rethrown
        // as CodedException 206039 carrying its message.
        try {
            // 1차 서명
            Signature sign = Signature.getInstance("", "");
            sign.initSign(priKeyObj);
            sign.update(signdata);
            // The first-stage result is kept in the field so that getSignature can return it after
            // the call.
            signature = sign.sign();

            // The buffer holds the second input followed by the first signature, e.g. a 91-byte
            // key and a 70-byte signature give 161 bytes, with the signature starting at offset
            // 91.
            byte[] chainData = new byte[signdata2.length + signature.length];
            System.arraycopy(signdata2, 0, chainData, 0, signdata2.length);
            System.arraycopy(signature, 0, chainData, signdata2.length, signature.length);

            // 2차(체이닝) 서명
            sign.initSign(priKeyObj2);
            sign.update(chainData);
            chainSignature =sign.sign();

        } catch (Exception ce) {
            OnePassLogger.e("", OPBase64URLHelper.decodeString(""), ce.toString());
            throw new CodedException(206039, ce.getMessage());
        }
    }

    /**
     * ASM 오류 코드를 반환하는 응답 메시지를 생성한다.
     */
    private static byte[] errorResponse(short statusCode) {
        // Produces a response with only a status code set. If encoding fails it returns null, so
        // the callers that return its value directly may hand back null.
        OnePassLogger.d("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));

        OnePassLogger.i("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + statusCode);

        SignCmdResp response = new SignCmdResp();
        response.setStatus(statusCode);

        byte[] result = null;
        try {
            result = response.encode();
        } catch (CodedException ce) {
            OnePassLogger.e("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + ce.getMessage());
            result = null;
        }
        OnePassLogger.d("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
        return result;
    }

    /**
     * Applies the same certificate-info and status-code checks as signWithPrivateCert and
     * additionally requires issue info to be present. It then decodes the Base64URL public key of
     * the matching certificate info, stores it in the publicKey field and returns it.
     */
    private byte[] resolvePublicKey(byte[] aaid) throws CodedException {
        if (additionalInfo == null || additionalInfo.getCertInfoContext() == null) {
            OnePassLogger.i("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));
            throw new CodedException(206099, OPBase64URLHelper.decodeString(""));
        }

        // AAID 일치하는 인증서 정보 조회
        AdditionalCertInfoContext certInfo = null;
        // The first certificate info with equal AAID bytes wins, as in signWithPrivateCert.
        for (AdditionalCertInfoContext item : additionalInfo.getCertInfoContext()) {
            if (Arrays.equals(item.getAaid().getBytes(), aaid)) {
                certInfo = item;
                break;
            }
        }

        // 결과 코드 확인
        if (certInfo == null) {
            OnePassLogger.e("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
            throw new CodedException(206067, ErrorMessages.get(""));
        }

        // 결과코드 유효성 확인
        String certResultCode = certInfo.getStatusCode();
        if (certResultCode.isEmpty() || !certResultCode.equals("")) {
            OnePassLogger.e("", OPBase64URLHelper.decodeString(""), ErrorMessages.get("") + certResultCode);
            throw new CodedException(Integer.valueOf(certResultCode), OPBase64URLHelper.decodeString(""));
        }

        // 발급 응답정보 확인
        if (additionalInfo.getIssueInfoContext() == null) {
            OnePassLogger.e("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
            // Issue info is checked only for presence; its contents are not read here.
            throw new CodedException(206090, ErrorMessages.get(""));
        }

        // Assigns the field and returns the same array, so the caller's copy and getPublicKey
        // refer to the same bytes.
        return publicKey = OPBase64URLHelper.decode(certInfo.getPublicKey());
    }


    /**
     * 프로토콜 부가 정보의 설정
     * @param additionalInfo
     */
    public void setAdditionalInfo(AdditionalInfoContext additionalInfo) {
        // Must be called before either process method reaches signing, because the build methods
        // read the job type without a null check.
        this.additionalInfo = additionalInfo;
    }

    /**
     * 체인서명의 1차 서명 결과 값을 반환해 준다.
     */
    public byte[] getSignature(){
        // Null until a chained signing has run on this instance; after that it keeps the last
        // first-stage signature.
        return this.signature;
    }


    /**
     * TEE flow that works in two passes through the rawkey array. When exactly one certificate
     * matches and rawkey[0] is null, it copies the matched key metadata into rawkey[0] and returns
     * null without signing, so the caller can act on that key and call again. On the next call,
     * with rawkey[0] filled, the TEE signs. rawkey must therefore be a non-null array with at
     * least one slot.
     */
    public byte[] processRequestWithTee(Context context, byte[] request, TEE tee, byte[][] rawkey) throws CodedException {
        OnePassLogger.d("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
        OnePassLogger.i("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + ByteArrays.toHexString(request));

        // 이진 데이터를 파싱한다.
        SignCmd msg = null;
        try {
            // A command that fails to parse yields an encoded status 1 response instead of an
            // exception.
            msg = SignCmd.parse(request);
        } catch (CodedException ce) {
            byte[] errResponse = errorResponse((short) 1);
            OnePassLogger.e("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + ByteArrays.toHexString(errResponse));
            OnePassLogger.e("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + ce.getMessage());
            OnePassLogger.d("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
            return errResponse;
        }

        SignCmdResp response = new SignCmdResp();

        // 이진데이터 송수신을 위한 Database Helper 클래스 초기화
        this.context = context;     // set context
        // The database helper is obtained only after the context has been stored for later use in
        // signWithPrivateCert.
        AuthDBHelper db = AuthDBHelper.getInstance(context);

        // 요청 타입에 해당하는 인증자 정보를 탐색한다.
        RegistrationDataHolder registration = db.findAuthenticator(msg.getType().byteValue());
        // The command type byte selects the registered authenticator; an unknown type returns
        // status 1.
        if (registration == null) {
            byte[] errResponse = errorResponse((short) 1);
            OnePassLogger.e("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + msg.getType() + ErrorMessages.get("") + ByteArrays.toHexString(errResponse));
            OnePassLogger.d("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));
            return errResponse;
        }

        // 설정 DB에서 인증 항목을 찾는다.
        AttestationRecord config = db.findConfig(registration.getAaid());
        // The configuration record must exist, but this flow only checks it for null.
        if (config == null) {
            byte[] errResponse = errorResponse((short) 1);
            OnePassLogger.e("", OPBase64URLHelper.decodeString(""), ErrorMessages.get("") + ByteArrays.toHexString(errResponse));
            OnePassLogger.d("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));

            return errResponse;
        }

        // 인증자에 의해 등록된 인증서 목록을 파싱한다.
        byte[][] certificates = msg.getCertificates();

        // 내부 서명 TLV에 위치한 keyhandle 파라미터로 일치하는 인증서를 탐색한다.
        AuthResultHolder results = selectAuthenticators(new byte[16], certificates, msg.getSignature());

        // wrapping key를 이용해 인증서를 파싱한 결과 (== unwrapping)
        if (results == null) {
            byte[] errResponse = errorResponse((short) 1);
            OnePassLogger.e("", OPBase64URLHelper.decodeString(""), ErrorMessages.get("") + ByteArrays.toHexString(errResponse));
            OnePassLogger.d("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));
            return errResponse;
        }

        // unwrapping 된 인증자 목록을 선별한다.
        RawKeyHandle[] entries = results.getEntries();

        // Because a null holder is returned when nothing matches, entries reaching this point are
        // expected to be non-empty.
        int count = entries.length;
        if (count == 0) {
            // 인증자 정보가 없는 경우에는 오류 응답을 반환한다.
            byte[] errResponse = errorResponse((short) 2);
            OnePassLogger.e("", OPBase64URLHelper.decodeString(""), ErrorMessages.get("") + ByteArrays.toHexString(errResponse));
            OnePassLogger.d("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));
            return errResponse;

        } else if (count == 1) {

            // 선별된 인증자 데이터로부터 서명 생성에 필요한 파라미터를 구성한다.

            if (rawkey[0] == null) {
                // The matched key metadata is copied into the caller's slot; the null return is
                // the signal to prepare and repeat the request.
                rawkey[0] = new byte[entries[0].getKeyMeta().length];
                System.arraycopy(entries[0].getKeyMeta(), 0, rawkey[0], 0, (entries[0].getKeyMeta()).length);
                OnePassLogger.w("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));
                OnePassLogger.d("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));
                return null;
            }

            // On the second pass the TEE signs using the one matching entry.
            response = buildResponseWithTee(msg, db, registration, entries[0], tee);// tee

            // For key types 3 and 4 the TEE public key is checked for presence; a missing key is
            // only logged and does not change the response.
            if (registration.getKeyType() == 4 || registration.getKeyType() == 3) {
                if(tee.getPublicKey(entries[0].getKeyMeta()) != null) {
                    byte[] pubkey = tee.getPublicKey(entries[0].getKeyMeta()).getEncoded();
                } else {
                    OnePassLogger.e("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));
                }
            }

        } else if (count >= 2) {

            UserNameKeyHandle[] items = results.getRecords();

            // 여러개를 찾은 경우, UserNameKeyHandle 리스트를 반환
            response.setStatus((short) 0);
            response.setItems(items);

        }
        // unreachable: count < 0

        // 출력될 인증 응답 메시지를 구성한다.
        byte[] result = null;
        try {
            // An encoding failure falls back to an encoded status 1 response.
            result = response.encode();
        } catch (CodedException ce) {
            byte[] errResponse = errorResponse((short) 1);
            OnePassLogger.e("", OPBase64URLHelper.decodeString(""), ErrorMessages.get("") + ByteArrays.toHexString(errResponse));
            OnePassLogger.e("", OPBase64URLHelper.decodeString(""), ErrorMessages.get("") + ce.getMessage());
            OnePassLogger.d("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));

            return errResponse;
        }

        // Both branches only log the encoded result; the status only decides which log message is
        // used.
        if (response.getStatus() == 0)
            OnePassLogger.i("", OPBase64URLHelper.decodeString(""), ErrorMessages.get("") + ByteArrays.toHexString(result));
        else
            OnePassLogger.i("", OPBase64URLHelper.decodeString(""), ErrorMessages.get("") + ByteArrays.toHexString(result));

        OnePassLogger.d("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));

        return result;
    }

    /**
     * UAF 메시지를 처리한다.
     */
    public byte[] processRequest(Context context, byte[] request, byte[] rawkey) throws CodedException {
        // Software-key flow. After parsing and the registration and configuration lookups, the
        // configuration state is checked against the command's extra data. Certificates are
        // unwrapped with the caller-supplied key when one is given, otherwise with the
        // registration's wrapping key. A single match is signed by buildResponse; several matches
        // return the record list.
        OnePassLogger.d("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
        OnePassLogger.i("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + ByteArrays.toHexString(request));

        // 이진 데이터를 파싱한다.
        SignCmd msg = null;
        try {
            // A parse failure returns an encoded status 1 response; when encoding also fails,
            // errorResponse yields null.
            msg = SignCmd.parse(request);
        } catch (CodedException ce) {
            byte[] errResponse = errorResponse((short) 1);
            OnePassLogger.e("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + ce.getMessage());
            OnePassLogger.e("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") + ByteArrays.toHexString(errResponse));
            OnePassLogger.d("", ErrorMessages.get(""), OPBase64URLHelper.decodeString(""));
            return errResponse;
        }

        SignCmdResp response = new SignCmdResp();

        // 이진데이터 송수신을 위한 Database Helper 클래스 초기화
        this.context = context;     // set context
        // The context is stored before any lookup so that private-certificate signing can use it
        // later in this call.
        AuthDBHelper db = AuthDBHelper.getInstance(context);

        // 요청 타입에 해당하는 인증자 정보를 탐색한다.
        RegistrationDataHolder registration = db.findAuthenticator(msg.getType().byteValue());
        // An unknown authenticator type ends the call with status 1.
        if (registration == null) {
            byte[] errResponse = errorResponse((short) 1);
            OnePassLogger.e("", ErrorMessages.get(""), OPBase64URLHelper.decodeString("") +  msg.getType() + ErrorMessages.get("") + ByteArrays.toHexString(errResponse));
            OnePassLogger.d("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));
            return errResponse;
        }

        // 설정 DB에서 인증 항목을 찾는다.
        AttestationRecord config = db.findConfig(registration.getAaid());
        // A missing configuration ends the call with status 1 before any state check.
        if (config == null) {
            byte[] errResponse = errorResponse((short) 1);
            OnePassLogger.e("", OPBase64URLHelper.decodeString(""), ErrorMessages.get("") + ByteArrays.toHexString(errResponse));
            OnePassLogger.d("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));
            return errResponse;
        }

        // 인증자 설정 상태 확인
        if (!AuthVerifier.isStateValid(config, msg.getExtra())) {
            // A configuration that fails AuthVerifier's state check for this extra data is
            // reported with status 2, separate from lookup failures.
            byte[] errResponse = errorResponse((short) 2);
            OnePassLogger.e("", OPBase64URLHelper.decodeString(""), ErrorMessages.get("") + ByteArrays.toHexString(errResponse));
            OnePassLogger.d("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));
            return errResponse;
        }

        // 인증자에 의해 등록된 인증서 목록을 파싱한다.
        byte[][] certificates = msg.getCertificates();

        // 내부 서명 TLV에 위치한 keyhandle 파라미터로 일치하는 인증서를 탐색한다.
        AuthResultHolder results = (rawkey != null)
                ? selectAuthenticators(rawkey, certificates, msg.getSignature())
                : selectAuthenticators(registration.getWrappingKey(), certificates, msg.getSignature());

        // wrapping key를 이용해 인증서를 파싱한 결과 (== unwrapping)
        if (results == null) {
            // No matching certificate is reported here as status 8, whereas the TEE flow reports
            // the same case as status 1.
            byte[] errResponse = errorResponse((short) 8);
            OnePassLogger.e("", OPBase64URLHelper.decodeString(""), ErrorMessages.get("") +  ByteArrays.toHexString(errResponse));
            OnePassLogger.d("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));
            return errResponse;
        }

        // unwrapping 된 인증자 목록을 선별한다.
        RawKeyHandle[] entries = results.getEntries();

        int count = entries.length;
        if (count == 0) {
            // 인증자 정보가 없는 경우에는 오류 응답을 반환한다.
            byte[] errResponse = errorResponse((short) 2);
            OnePassLogger.e("", OPBase64URLHelper.decodeString(""), ErrorMessages.get("") + ByteArrays.toHexString(errResponse));
            OnePassLogger.d("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));
            return errResponse;
        } else if (count == 1) {

            // 선별된 인증자 데이터로부터 서명 생성에 필요한 파라미터를 구성한다.
            response = buildResponse(msg, db, registration, entries[0]);

        } else if (count >= 2) {

            // As in the TEE flow, several matches return the records with status 0 and no
            // signature.
            UserNameKeyHandle[] items = results.getRecords();

            // 여러개를 찾은 경우, UserNameKeyHandle 리스트를 반환
            response.setStatus((short) 0);
            response.setItems(items);
        }
        // unreachable: count < 0

        // 출력될 인증 응답 메시지를 구성한다.
        byte[] result = null;
        try {
            // buildResponse errors with a status are encoded here as well; only exceptions thrown
            // during the extra signing escape this method.
            result = response.encode();
        } catch (CodedException ce) {
            byte[] errResponse = errorResponse((short) 1);
            OnePassLogger.e("", OPBase64URLHelper.decodeString(""), ErrorMessages.get("") + ce.getMessage());
            OnePassLogger.e("", OPBase64URLHelper.decodeString(""), ErrorMessages.get("") + ByteArrays.toHexString(errResponse));
            OnePassLogger.d("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));
            return errResponse;
        }

        if (response.getStatus() == 0)
            OnePassLogger.i("", OPBase64URLHelper.decodeString(""), ErrorMessages.get("") + ByteArrays.toHexString(result));
        else
            OnePassLogger.i("", OPBase64URLHelper.decodeString(""), ErrorMessages.get("") + ByteArrays.toHexString(result));

        OnePassLogger.d("", OPBase64URLHelper.decodeString(""), ErrorMessages.get(""));

        return result;
    }

    /**
     * Null until signWithPrivateCert has run; it keeps the last multi-sign results across later
     * requests on the same instance.
     */
    public ResponseMultiSignDataContext[] getResponses() {
        return responses;
    }

    /**
     * Holds the key resolved during chained signing, or null if no chained signing has run.
     */
    public byte[] getPublicKey() {
        return this.publicKey;
    }

    /**
     * Second-stage signature from signChained, or null if no chained signing has run.
     */
    public byte[] getChainSignature() {
        return chainSignature;
    }
}
