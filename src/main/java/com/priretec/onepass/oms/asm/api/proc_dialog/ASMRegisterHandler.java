/*
 * Runs one registration request as a numbered stage machine in handleMessage. Stage 1 builds the
 * request and picks the authenticator and its dialog helper. Stages 2 to 5 collect setup, user
 * verification, a wrap key and a UV token through those helpers. Stage 6 builds the register
 * command, stages 7 and 8 run and parse it, stage 9 stores the result, stage 12 can issue a
 * private certificate, and stage 10 answers the caller. Each stage records itself in mCurrentStage
 * and asks for the next with sendEmptyMessage; a failure sets mASMResponseCode and jumps to stage
 * 10. Stages share state only through instance fields, so setContext and setAdditionalInfo must be
 * called before startStage.
 */
package com.priretec.onepass.oms.asm.api.proc_dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.biocertmanager.OPPrivateCertManager;
import com.priretec.onepass.biocertmanager.callback.OPBioCertResultCallback;
import com.priretec.onepass.biocertmanager.util.OPCertManagerUtil;
import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.context.data.AdditionalIssueInfoContext;
import com.priretec.onepass.common.context.data.ResponseDataFromASMContext;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.crypto.CryptoUtils;
import com.priretec.onepass.fido.encoding.Base64Codec;
import com.priretec.onepass.fido.encoding.ErrorMessages;
import com.priretec.onepass.oms.asm.api.ASMRegProc;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessOSFingerDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessOSFingerTeeDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessPinDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessSPassDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessSilentDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.samsungpass.SPassActivity;
import com.priretec.onepass.oms.asm.api.dialog.ui.mfinger.tee.FingerKeyChain;
import com.priretec.onepass.oms.asm.command.Extension;
import com.priretec.onepass.oms.asm.command.RegisterOut;
import com.priretec.onepass.oms.asm.command.RegisterResponse;
import com.priretec.onepass.oms.asm.context.CustomChallengeContext;
import com.priretec.onepass.oms.asm.context.CustomCmdsContext;
import com.priretec.onepass.oms.asm.context.ExtensionContext;
import com.priretec.onepass.oms.asm.utility.ASMUtility;
import com.priretec.onepass.oms.asm.utility.RandomKeyGenerator;
import com.priretec.onepass.oms.asm.storage.AsmDbHelper;
import com.priretec.onepass.oms.asm.storage.ChallengeData;
import com.priretec.onepass.oms.deregister.RegisterCommand;
import com.priretec.onepass.oms.deregister.RegisterCmdResponse;
import com.priretec.onepass.oms.asm.storage.AuthenticatorRecord;
import com.priretec.onepass.oms.authdb.AuthDBHelper;
import com.priretec.onepass.oms.authdb.RegistrationDataHolder;
import com.priretec.onepass.oms.auth.RegistrationProcessor;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class ASMRegisterHandler extends ASMRegProc
{
    private static final String CLASS_NAME = "ASMRegisterHandler";

    /**
     * Extra values handed to every dialog helper call. Stage 1 creates it once and then reuses it,
     * so a key from an earlier run stays until it is overwritten.
     */
    private Bundle mAddInfo = null;
    String mSelectedAaid;
    ASMAccessDlgHelper m_dlgHelper;
    ASMAccessDlgSDKHelper m_dlgSDKHelper;

    /**
     * Job, issue and custom challenge data from the caller. checkPrivateCertSatus and
     * canPrivateCertIssue call getJobType on it with no null check, so setAdditionalInfo must run
     * before stage 1.
     */
    AdditionalInfoContext m_AdditionalInfoContext;

    /* for tee key process */
    boolean mIsTEEAuthenticatorSelected;
    /* for asmsdk embed dialog authenticator*/
    boolean mIsAsmOwnAuthenticator;

    /** ASM 응답에 추가하여야 하는 Private Cerrtificate 정보를 포함 **/
    private byte[] mPrivCertificate = null;
    /** Asynchronous process is required to issue private certificate. **/
    private boolean mCanIssuePrivateCert = false;

    /**
     * Set by setContext and nulled by release. Access-token, persona and caller-ID lookups and
     * certificate issuance all read it.
     */
    private Context         m_context;
    /**
     * Attestation public key and signature, captured in stage 7 on the non-TEE path. The key is
     * what requestIssue sends and what getRespAdditionanData reports; the signature goes with it
     * to the issue call.
     */
    private byte[] mPrivPublicKey = null;
    private byte[] mPrivPOPSign = null;

    /**
     * Built in stage 9 and attached to the stage 10 response only when the response code is 0.
     */
    private RegisterOut mRegisterOut;

    /**
     * Command bytes built in stage 6 and response bytes produced in stage 7. Stage 8 parses the
     * response bytes into mRegisterResponse.
     */
    byte[] mRegisterCommandTLV;
    byte[] mRegisterResponseTLV;
    RegisterCmdResponse mRegisterResponse;
    /**
     * UV token taken from the stage 3 or stage 5 bundle. It is stored per AAID and placed in the
     * command as its attestation.
     */
    byte[] mUVToken;

    /**
     * Wrap key taken from dialog bundles in stage 3 or 5, used once in stage 7, then zero-filled
     * in place.
     */
    byte[] mTemporaryWrapKey;
    /**
     * Fresh 32 random bytes for each run, made in stage 1. The dialogs get it as "key_id", and
     * stage 7 passes it to processRegistrationWithKey.
     */
    byte[] mTemporaryKeyId;

    /**
     * Copied from any incoming message bundle that carries the token. It is forwarded in the
     * response data only when ASMUtility.isLoadedSamsungPass() is true.
     */
    private String AUTH_TOKEN;
    /**
     * Both are set only in stage 6, and only when the additional info carries a custom challenge;
     * otherwise they stay null in the response data.
     */
    String mFinalChallenge;
    String mNewCustomChallenge;

    public ASMRegisterHandler (ASMProcessorActivity activity, String appId, AsmDbHelper asmDbHelper, AuthDBHelper authDbHelper    )
    {
        super(activity, appId, asmDbHelper, authDbHelper    );

        OnePassLogger.d(CLASS_NAME, "ASMRegisterHandler",     RandomKeyGenerator.decodeString(""));

        OnePassLogger.d(CLASS_NAME, "ASMRegisterHandler",     ErrorMessages.decodeString(""));
    }

    /**
     * Hashes the final challenge string with SHA-256 after encoding it with the charset named by
     * the decoded constant. Returns null if that charset is unsupported or hashing throws
     * CodedException, and stage 6 turns null into response code 1.
     */
    private byte[] hashFinalChallenge(String finalChallenge)
    {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString("") + finalChallenge);

        byte[] authenticationChallenge = null;

        try
        {
            authenticationChallenge = CryptoUtils.hashSha256(finalChallenge.getBytes(RandomKeyGenerator.decodeString("")));
        }
        catch (UnsupportedEncodingException e)
        {
            OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
            return null;
        }
        catch (CodedException e)
        {
            OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
            return null;
        }

        OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
        return authenticationChallenge;
    }

    /**
     * Builds the key-handle access token from the request's app ID bytes, the key handle stored
     * under keyID, and the persona and caller IDs read from m_context. Stage 6 passes the selected
     * AAID as keyID.
     */
    private byte[] createKHAccessToken(String keyID)
    {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString("") + keyID);

        byte[] kyhAccessToken = null;

        // String.getBytes() with no argument uses the platform default charset.
        byte[] challenge = mASMRequest.getArgs().getAppId().getBytes();

        byte[] kh = mASMDbHelper.getKeyHandle(keyID);
        byte[] persona = ASMUtility.getPersonaId(m_context);

        byte[] id = ASMUtility.getCallerID(m_context);

        kyhAccessToken = ASMUtility.generateKHAccessToken(challenge, kh, persona, id);

        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));
        return kyhAccessToken;
    }

    /**
     * Collects the extra data sent with every stage 10 response. The final and new custom
     * challenges are always set, even when null. The certificate and public key are added only
     * when present.
     */
    private ResponseDataFromASMContext getRespAdditionanData(){
        ResponseDataFromASMContext _rContext = new ResponseDataFromASMContext();

        // samsungpass인 경우 authtoken전달
        if(ASMUtility.isLoadedSamsungPass()) {
            _rContext.setAuthToken(AUTH_TOKEN);
        }

        // final-challenge(requestData) 전달
        _rContext.setFinalchallenge(mFinalChallenge);
        _rContext.setNewcustomchallenge(mNewCustomChallenge);

        // 인증서 정보
        if (mPrivCertificate != null) {
            _rContext.setPrivateCertificate(mPrivCertificate);
        }

        if (mPrivPublicKey != null) {
            _rContext.setPrivatePublickey(mPrivPublicKey);
            // Any exception from deriving the sequence key info is swallowed, so the plain public
            // key is still reported without it.
            try {
                _rContext.setPrivateSequencePubkeyInfo(OPCertManagerUtil.getSequencePubkeyInfo(mPrivPublicKey));
            } catch (Exception e) {
            }
        }

        return _rContext;
    }

    /**
     * Builds the challenge record that stage 9 stores. The challenge field holds the AAID, the
     * username holds the request app ID, and the other fields are Base64 of the caller ID, the
     * response app ID, the response key ID and the persona ID. It reads mRegisterResponse, so it
     * must run only after stage 8 has parsed it.
     */
    private ChallengeData createASMRegisterInfo()
    {
        OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));

        ChallengeData challenge = new ChallengeData();

        String auth_challenge = mSelectedAuthenticator.getAaid();
        challenge.setChallenge(auth_challenge);

        String username = mASMRequest.getArgs().getAppId();
        challenge.setUsername(username);

        String nonce = Base64Codec.encode(ASMUtility.getCallerID(m_context));
        challenge.setNonce(nonce);

        // Wall-clock milliseconds since the epoch when the record is built.
        long timestamp = System.currentTimeMillis();
        challenge.setTimestamp(timestamp);

        byte[] appId = mRegisterResponse.getAppId();
        challenge.setAppId(Base64Codec.encode(appId));

        byte[] rpId = mRegisterResponse.getKeyId();
        challenge.setRpId(Base64Codec.encode(rpId));
        OnePassLogger.i(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString("") + Base64Codec.encode(rpId));

        byte[] persona = ASMUtility.getPersonaId(m_context);
        challenge.setUserId(Base64Codec.encode(persona));

        OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
        return challenge;
    }

    /**
     * Fills a RegisterCommand and serialises it to TLV; returns null if serialisation throws.
     * Stage 6 passes the hashed final challenge as the first argument, which is stored as the
     * facet ID, and the access token as the second, stored as the challenge.
     */
    private byte[] createRegisterCmdTLV(final byte[] aFacetID, final byte[] aChallenge)
    {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));

        byte[] registerCmdTLV = null;
        RegisterCommand command = new RegisterCommand();

        // The authenticator index is narrowed to a byte, so only its low 8 bits survive; for
        // example, index 300 becomes 44.
        Byte ver = (byte)mASMRequest.getAuthenticatorIndex().shortValue();
        command.setVersion(ver);

        command.setExtraData(mASMRequest.getArgs().getAppId().getBytes());
        command.setAuthType(mASMRequest.getArgs().getAuthMode());
        command.setFacetId(aFacetID);
        command.setChallenge(aChallenge);

        byte[] keyHandle = mASMRequest.getArgs().getKeyHandle().getBytes();
        command.setKeyHandle(keyHandle);
        // mUVToken comes from stage 3 or 5. On the TEE path, stage 5 reads it from an empty
        // message, so it is null there.
        command.setAttestation(mUVToken);

        try
        {
            registerCmdTLV = command.toBytes();
        }
        catch (CodedException e)
        {
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString("") + e.getMessage());
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));
            return null;
        }

        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));
        return registerCmdTLV;
    }

    /**
     * Checks the message bundle for error flags in a fixed order: usercancel (code 3), verifyfail
     * (200241), wrapfail (200240) and internalerror. The first flag found sets the code, sends
     * stage 10 and returns true. With no flag set, or with a null bundle, it returns false and the
     * caller goes on.
     */
    boolean isErrorBundle(Message msg)
    {
        OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));

        Bundle bundle = msg.getData();

        if (bundle != null) {
            if (bundle.getBoolean("usercancel")) {
                mASMResponseCode = 3;
                sendEmptyMessage(10);
                OnePassLogger.i(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                return true;
            }

            else if(bundle.getBoolean("verifyfail")) {
                mASMResponseCode = 200241;
                sendEmptyMessage(10);
                OnePassLogger.i(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                return true;
            }

            else if(bundle.getBoolean("wrapfail")) {
                mASMResponseCode = 200240;
                sendEmptyMessage(10);
                OnePassLogger.i(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                return true;
            }
            else if(bundle.getBoolean("internalerror")) {
                // A missing or zero internalerrorcode falls back to 1, so an internal error can
                // never be reported as success (0).
                mASMResponseCode = bundle.getInt("internalerrorcode", 0);
                if (mASMResponseCode == 0) {
                    mASMResponseCode = 1;
                }
                mASMResponseMessage = bundle.getString("internalerrormessage");
                sendEmptyMessage(10);
                OnePassLogger.i(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                return true;
            }
        }
        else {
            OnePassLogger.w(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
        }
        OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
        return false;
    }

    /**
     * Clears mCanIssuePrivateCert, then sets it again only when the job type and issue type both
     * match their constants and the AAID is a private-cert authenticator. If the issue type
     * matches but the authenticator cannot hold a certificate, it sets 206097, sends stage 10 and
     * returns false. Stage 1 then stops without sending anything more.
     */
    private boolean checkPrivateCertSatus(final String aaid)
    {
        OnePassLogger.i(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));

        mCanIssuePrivateCert = false;

        String jobType = m_AdditionalInfoContext.getJobType();
        // For any other job type no certificate is issued and the check passes at once.
        if (!ErrorMessages.decodeString("").equalsIgnoreCase(jobType))
            return true;

        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString("") + jobType);
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString("") + aaid);

        AdditionalIssueInfoContext info = m_AdditionalInfoContext.getIssueInfoContext();
        if (info != null) {
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString("") + info.getIssueType());
            if (RandomKeyGenerator.decodeString("").equals(info.getIssueType())) {
                if (!ASMUtility.isPrivateCertAuthnr(aaid)) {
                    OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), aaid + RandomKeyGenerator.decodeString(""));

                    mASMResponseCode = 206097;
                    mASMResponseMessage = aaid + ErrorMessages.decodeString("");
                    sendEmptyMessage(10);
                    return false;
                } else {
                    mCanIssuePrivateCert = true;
                }
            }
        }

        return true;
    }
    /**
     * Validates the inputs and starts an asynchronous certificate issue. A null key throws 206089,
     * missing issue info throws 206090, and a different issue type throws 206091; stage 12 turns
     * each of these into a stage 10 response. The method does not send stage 10 itself; the
     * callback does.
     */
    private void requestIssue(byte[] publickey) throws CodedException {
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));

        if (publickey == null) {
            OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));
            throw new CodedException(206089, RandomKeyGenerator.decodeString(""));
        }

        OPPrivateCertManager certMrg = new OPPrivateCertManager(m_context);
        AdditionalIssueInfoContext info = m_AdditionalInfoContext.getIssueInfoContext();

        if (info == null) {
            OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
            throw new CodedException(206090, ErrorMessages.decodeString(""));
        }

        if (!RandomKeyGenerator.decodeString("").equals(info.getIssueType())) {
            OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
            throw new CodedException(206091, ErrorMessages.decodeString(""));
        }

        // Wipes any certificate bytes left from before the new request.
        OPByteUtils.initByteArray(mPrivCertificate);
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString("") + info.toString());
        certMrg.issue(publickey, mPrivPOPSign, info.getRlCode(), info.getAuthCode(), info.getRlAddress(), new OPBioCertResultCallback() {
            public void onResult(int resultCode, String resultMessage, Bundle data) {
                OnePassLogger.d(CLASS_NAME, ExtensionContext.unscrambleExtensionText(""), Extension.decodeString(""));

                // Code 101200 counts as success here. An empty or missing "certificate" array
                // still becomes error 206092.
                if (resultCode == 101200) {
                    OnePassLogger.i(CLASS_NAME, ExtensionContext.unscrambleExtensionText(""), Extension.decodeString("") + data.toString());

                    mPrivCertificate = data.getByteArray("certificate");

                    if (mPrivCertificate == null || mPrivCertificate.length <= 0) {
                        OnePassLogger.e(CLASS_NAME, ExtensionContext.unscrambleExtensionText(""), Extension.decodeString(""));
                        mASMResponseCode = 206092;
                        mASMResponseMessage = ExtensionContext.unscrambleExtensionText("");
                    }
                } else {
                    // Any other result code and its message are passed on to the client unchanged.
                    mASMResponseCode = resultCode;
                    mASMResponseMessage = resultMessage;
                }
                // Stage 10 is sent for every outcome. On success, mASMResponseCode keeps the 0
                // that stage 9 set.
                sendEmptyMessage(10);
            }
        });
    }

    /**
     * Maps a non-zero command status to the ASM response code. Status 2 stays 2, status 5 becomes
     * 3, and any other status is negated; for example, status 7 gives -7.
     */
    private short getASMErrorCode(Short statusCode)
    {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString("") + statusCode);

        if(statusCode.shortValue() == 2) {
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));
            return 2;
        }
        else if(statusCode.shortValue() == 5) {
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));
            return 3;
        }

        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));
        return (short)(statusCode.shortValue() * -1);
    }
    public int getCurrentStage()
    {
        OnePassLogger.i(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString("") + mCurrentStage);

        return mCurrentStage;
    }

    /**
     * Dispatches on msg.what, which is the stage number. Stage 1 is entered from startStage.
     * Dialog helpers get this handler and report their results as messages for stages 3, 5 or 8.
     */
    @Override
    public void handleMessage(Message msg)
    {
        OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));

        // A message with what 0 re-runs whichever stage is current.
        if (msg.what == 0)
            msg.what = mCurrentStage;
        Bundle b = msg.getData();

        // get SAMSUNG-PASS TOKEN in message
        if (b!= null) {
            // The token is picked up from any stage's bundle. A later message without it leaves
            // the earlier value in place.
            if (b.getString(ErrorMessages.decodeString("")) != null) {
                AUTH_TOKEN = b.getString(RandomKeyGenerator.decodeString(""));
            }
        }

        OnePassLogger.i(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString("") + msg.what);

        switch (msg.what)
        {
            case 1: // if start phase
                mCurrentStage = 1;

                // The auth DB session opened here is committed in stage 10 only on success, but it
                // is ended there in every case.
                mAuthDbHelper.startSession();

                // Clears the stored challenges so that stage 9 inserts only this run's record.
                mASMDbHelper.clearChallenges();

                // gen ASM Request
                mASMRequest = createRegisterRequest();
                if (mASMRequest == null) {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    break;
                }
                else {
                    // Get authenticator by index.
                    short authenticatorIndex = mASMRequest.getAuthenticatorIndex();
                    mSelectedAuthenticator = mASMDbHelper.getAuthenticatorByIndex(authenticatorIndex);
                    if (mSelectedAuthenticator == null) {
                        mASMResponseCode = 1;
                        sendEmptyMessage(10);
                        OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                        OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                        break;
                    }

                    // On failure checkPrivateCertSatus has already set the code and sent stage 10,
                    // so only the break is needed.
                    if (!checkPrivateCertSatus(mSelectedAuthenticator.getAaid())) {
                        OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                        break;
                    }

                    // use aaid selected.
                    mIsAsmOwnAuthenticator = ASMAccessDlgHelper.isPreDlgHelper(mSelectedAuthenticator.getAaid());
                    mSelectedAaid = mSelectedAuthenticator.getAaid();

                    if (mIsAsmOwnAuthenticator ) {
                        // ASM SDK 에서 제공하는 Dialog
                        m_dlgHelper = createDlgHelper(mSelectedAuthenticator.getAaid());

                        if (m_dlgHelper == null) {
                            mASMResponseCode = 1;
                            sendEmptyMessage(10);
                            OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                            OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                            break;
                        }

                        m_dlgHelper.setContext(m_context);
                    }
                    else
                    {
                        m_dlgSDKHelper = createDlgSDKHelper(mSelectedAuthenticator.getAaid());

                        if (m_dlgSDKHelper == null) {
                            mASMResponseCode = 1;
                            sendEmptyMessage(10);
                            OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                            OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                            break;
                        }
                    }

                    if (mTemporaryKeyId != null) {
                        mTemporaryKeyId = null;
                    }
                    // The key ID is always 32 random bytes. As Base64 with padding it becomes 44
                    // characters: 11 groups of 3 bytes give 4 characters each.
                    mTemporaryKeyId = new byte[32];

                    try {
                        CryptoUtils.fillRandomBytes(mTemporaryKeyId);
                    } catch (CodedException e) {
                        OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString("") + e.getMessage());
                        OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));

                        // No new code is set here, so the response carries whatever
                        // mASMResponseCode already holds.
                        sendEmptyMessage(10);
                        OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                        break;
                    }
                    String encodedKeyID = Base64Codec.encode(mTemporaryKeyId);

                    if (mAddInfo == null) {
                        mAddInfo = new Bundle();
                    }

                    mAddInfo.putString("aaid", mSelectedAuthenticator.getAaid());
                    mAddInfo.putString("key_id", encodedKeyID);

                    // The wrap key shown to the dialog comes from the auth DB record found by the
                    // AAID bytes.
                    RegistrationDataHolder auth = mAuthDbHelper.findAuthenticator(mSelectedAuthenticator.getAaid().getBytes());
                    mAddInfo.putByteArray("wrap_key", auth.getBytesY());

                    if(m_AdditionalInfoContext!=null) {
                        mAddInfo.putString("transaction_id", m_AdditionalInfoContext.getTrId());
                        mAddInfo.putString("device_id", m_AdditionalInfoContext.getDeviceId());
                        mAddInfo.putStringArray(ErrorMessages.decodeString(""), m_AdditionalInfoContext.getOnScreen());
                        mAddInfo.putString("siteId", m_AdditionalInfoContext.getSitdId());
                        mAddInfo.putString("", m_AdditionalInfoContext.getSvcId());
                        mAddInfo.putString(RandomKeyGenerator.decodeString(""), m_AdditionalInfoContext.getUserId());
                    }

                    if (mIsAsmOwnAuthenticator) {

                        // A helper that cannot evaluate this request ends the run with 200239
                        // before any dialog opens.
                        if (!m_dlgHelper.isEvaluate(mAddInfo)) {
                            mASMResponseCode = 200239;
                            sendEmptyMessage(10);
                            return;
                        }
                            // Routing depends on which AAID was selected. Some AAIDs go straight
                            // to setup, one first resets its enrollment, and the rest check
                            // enrollment: enrolled users skip to verification (stage 4), and the
                            // others are reset and sent to setup.
                            if ("".equals(mSelectedAuthenticator.getAaid()) || "".equals(mSelectedAuthenticator.getAaid())) {
                                sendEmptyMessage(2);
                            } else if ("".equals(mSelectedAuthenticator.getAaid())) {
                                m_dlgHelper.resetEnrollment(mSelectedAuthenticator.getAaid(), false, mAddInfo);
                                sendEmptyMessage(2);
                            } else {
                                if (m_dlgHelper.isEnrollment(mAddInfo)) {

                                    // registered
                                    sendEmptyMessage(4);
                                    OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                                } else {
                                    m_dlgHelper.resetEnrollment(mSelectedAuthenticator.getAaid(), false, mAddInfo);
                                    sendEmptyMessage(2);
                                }
                            }

                            break;
                    }
                    else {
                        // SDK helpers always pass through stage 11, which decides between
                        // resetting enrollment and setup.
                        sendEmptyMessage(11);
                        break;
                    }

                }
            case 2: // Setup phase
                mCurrentStage = 2;

                if(mIsAsmOwnAuthenticator) {
                    // The setup dialog reports back with a later stage message that carries its
                    // result bundle.
                    m_dlgHelper.openSetupDialog(mSelectedAuthenticator.getAaid().getBytes(), msg.getData(), mAddInfo);
                }
                else {
                    m_dlgSDKHelper.openSetupDlg(msg.getData(), mAddInfo);
                }

                break;
            // Reads the result bundle from the setup step. Flags are checked in order, and the
            // first one set ends the run with its code.
            case 3:	// Key generation phase
                mCurrentStage = 3;
                b = msg.getData();

                if (b.getBoolean("usercancel")) {
                    mASMResponseCode = 3;
                    sendEmptyMessage(10);
                    OnePassLogger.i(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    break;
                }

                else if (b.getBoolean("licensefail")) {
                    mASMResponseCode = 200242;
                    sendEmptyMessage(10);
                    OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    break;
                }
                else if (b.getBoolean("customkeyfail")) {
                    mASMResponseCode = 200239;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    break;
                }

                else if (b.getBoolean("wrapfail")) {
                    mASMResponseCode = 200240;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    break;
                }

                else if (b.getBoolean("verifyfail")) {
                    mASMResponseCode = 200241;
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    break;
                }
                else if (b.getBoolean("samsungfail") )
                {
                    // The vendor code is offset by 10000 and narrowed to short. For example, 5
                    // gives 10005, but 30000 gives 40000, which wraps to -25536.
                    mASMResponseCode = (short) (b.getInt("samsungfailcode") + 10000);
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    break;
                }

                else if (b.getBoolean("internalerror") ) {
                    mASMResponseCode = b.getInt("internalerrorcode", 0);
                    if (mASMResponseCode == 0) {
                        mASMResponseCode = 1;
                    }
                    mASMResponseMessage = b.getString("internalerrormessage");
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    break;
                }

                // A wrap key is kept only when the bundle carries one, so an earlier key is not
                // overwritten with null.
                byte[] wrapKey = b.getByteArray(ErrorMessages.decodeString(""));
                if (wrapKey != null)
                {
                    mTemporaryWrapKey = wrapKey;
                }

                mUVToken = b.getByteArray("uvtoken");
                // The UV token is stored for this AAID before the command is built. If storing
                // fails, the run ends with code 1.
                boolean uvTokenUpdateSuccess = mASMDbHelper.updateUvToken(mSelectedAuthenticator.getAaid(), mUVToken);
                if (!uvTokenUpdateSuccess)
                {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);

                    OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));
                    break;
                }

                sendEmptyMessage(6);
                break;

            case 4: // Verification phase
                mCurrentStage = 4;

                // On the TEE path no input dialog opens. Stage 5 then gets an empty message, so it
                // reads no wrap key, flags or UV token from it.
                if (mIsTEEAuthenticatorSelected)
                    sendEmptyMessage(5); // register directly!
                else
                    if(mIsAsmOwnAuthenticator)
                        m_dlgHelper.openRegisterInputDialog(mSelectedAuthenticator.getAaid().getBytes(), msg.getData(), mAddInfo);
                    else
                        m_dlgSDKHelper.openRegDlg(msg.getData(), 5, mAddInfo);

                break;

            // Handles the bundle from the registration input dialog.
            case 5: // UV_Token phase
                mCurrentStage = 5;
                b = msg.getData();

                // The wrap key is read before the cancel and error checks, so even a failing
                // bundle can replace it.
                wrapKey = b.getByteArray(RandomKeyGenerator.decodeString(""));
                if (wrapKey != null)
                {
                    mTemporaryWrapKey = wrapKey;
                }

                if (b.getBoolean("usercancel")) {
                    mASMResponseCode = 3;
                    sendEmptyMessage(10);
                    OnePassLogger.w(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    break;
                }


                else if (b.getBoolean("internalerror")) {
                    mASMResponseCode = b.getInt("internalerrorcode", 0);
                    if (mASMResponseCode == 0) {
                        mASMResponseCode = 1;
                    }
                    mASMResponseMessage = b.getString("internalerrormessage");
                    sendEmptyMessage(10);
                    OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    break;
                }

                mUVToken = b.getByteArray("uvtoken");
                uvTokenUpdateSuccess = mASMDbHelper.updateUvToken(mSelectedAuthenticator.getAaid(), mUVToken);
                if (!uvTokenUpdateSuccess)
                {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);

                    OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    break;
                }

                sendEmptyMessage(6);

                break;
            case 6:
                mCurrentStage = 6;

                // The access token is keyed by the selected AAID. A null token ends the run with
                // code 1.
                byte[] kyhAccessToken = createKHAccessToken(mSelectedAuthenticator.getAaid());
                if (kyhAccessToken == null)
                {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);

                    OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    break;
                }

                // final-challenge 전달을위해 전역변수에 담는다.
                String reqFinalChallenge = null;
                String reqCustomChallenge = null;
                // A custom challenge is looked for only when additional info was supplied.
                if(m_AdditionalInfoContext !=null)
                    reqCustomChallenge = m_AdditionalInfoContext.getCustomChallenge();
                reqFinalChallenge = mASMRequest.getArgs().getFinalChallenge();

                //custom_challenge, extension 처리
                if(reqCustomChallenge != null) {
                    CustomChallengeContext cch = CustomChallengeContext.fromJSON(reqCustomChallenge);
                    ExtensionContext extCont = new ExtensionContext();

                    String jobType = m_AdditionalInfoContext.getJobType();
                    OnePassLogger.i(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString("") + jobType);

                    if (ErrorMessages.decodeString("").equalsIgnoreCase(jobType)) {
                        extCont.setCommand(RandomKeyGenerator.decodeString(""));
                        extCont.setCertificate(SPassActivity.CERTIFICATE);
                    }

                    CustomCmdsContext cmds = new CustomCmdsContext();
                    cmds.addCommand(extCont.getObject());
                    cch.setExtension(cmds.toJSONB64());
                    reqFinalChallenge = ASMUtility.getNewFinalChallengeParmas(reqFinalChallenge, cch.getCustomChallenge());

                    //전역변수에 값 설정
                    mFinalChallenge = reqFinalChallenge;
                    mNewCustomChallenge = cch.toJSON();
                }

                // The hash of the final challenge (rebuilt or original) becomes part of the
                // command.
                byte[] finalChallange = hashFinalChallenge(reqFinalChallenge);
                if (finalChallange == null)
                {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);

                    OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    break;
                }
                // Argument order as used here: the hash first, then the access token.
                mRegisterCommandTLV = createRegisterCmdTLV(finalChallange, kyhAccessToken);
                if (mRegisterCommandTLV == null)
                {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);

                    OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    break;
                }

                sendEmptyMessage(7);
                break;
            // Executes the register command. The TEE path uses FingerKeyChain; the other path uses
            // the temporary wrap key and key ID.
            case 7:
                mCurrentStage = 7;

                b = msg.getData();

                RegistrationProcessor processor = new RegistrationProcessor();

                if (mIsTEEAuthenticatorSelected)
                {
                    // If the bundle already holds "resultCode", registration has been run before
                    // and is not run again.
                    if (!b.containsKey("resultCode"))
                    {
                        try
                        {
                            mRegisterResponseTLV = processor.processRegistration(m_context, mRegisterCommandTLV, FingerKeyChain.getInstance());
                        }
                        catch (CodedException e)
                        {
                            OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                            OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString("") + e.getMessage());

                            mASMResponseCode = e.getCode();
                            mASMResponseMessage = e.getMessage();
                            sendEmptyMessage(10);
                            OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                            break;
                        }

                        if (mRegisterResponseTLV == null)
                        {
                            OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));

                            mASMResponseCode = 1;
                            sendEmptyMessage(10);

                            OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                            break;
                        }
                    }

                    // For ASM-own TEE authenticators, the last key from FingerKeyChain goes to the
                    // input dialog and this stage stops. The dialog is then expected to send stage
                    // 8 itself.
                    if (mIsAsmOwnAuthenticator) {
                        b.putByteArray("keyId", FingerKeyChain.getInstance().getLastKey());
                        OnePassLogger.printHex(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""), FingerKeyChain.getInstance().getLastKey());

                        m_dlgHelper.openRegisterInputDialog(mSelectedAuthenticator.getAaid().getBytes(), b, mAddInfo);
                        break;
                    }
                }
                else
                {
                    try
                    {
                        // The attestation public key and signature are kept only on this path, for
                        // certificate issuance and the response data.
                        mRegisterResponseTLV = processor.processRegistrationWithKey(m_context, mRegisterCommandTLV, mTemporaryWrapKey, mTemporaryKeyId);

                        mPrivPublicKey = processor.getAttestationPublicKey();
                        mPrivPOPSign = processor.getAttestationSignature();
                    }
                    catch (CodedException e)
                    {
                        OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                        OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString("") + e.getMessage());

                        mASMResponseCode = e.getCode();
                        mASMResponseMessage = e.getMessage();
                        sendEmptyMessage(10);
                        OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                        break;
                    }
                }

                // The wrap key is zero-filled in place once it has been used. release clears it
                // again.
                if (mTemporaryWrapKey != null)
                {
                    Arrays.fill(mTemporaryWrapKey, (byte) 0);
                }

                sendEmptyMessage(8);
                break;
            case 8:
                mCurrentStage = 8;

                if (mIsTEEAuthenticatorSelected) {
                    // Only the TEE path checks the incoming bundle for errors, because its stage 8
                    // message can come from a dialog.
                    if (isErrorBundle(msg)) {
                        OnePassLogger.w(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                        OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                        return;
                    }
                }

                try
                {
                    mRegisterResponse = RegisterCmdResponse.parse(mRegisterResponseTLV);
                }
                catch (CodedException e)
                {
                    OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString("") + e.getMessage());

                    mASMResponseCode = 1;
                    sendEmptyMessage(10);

                    OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    break;
                }

                // Any non-zero command status is turned into an ASM code by getASMErrorCode.
                if (mRegisterResponse.getStatus().shortValue() != 0)
                {
                    mASMResponseCode = getASMErrorCode(mRegisterResponse.getStatus());
                    sendEmptyMessage(10);

                    OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    break;
                }

                sendEmptyMessage(9);
                break;
            // Builds the client output from the raw response and stores the challenge record. It
            // then chooses between replying now and issuing a certificate first.
            case 9: // register complete phase
                mCurrentStage = 9;

                mRegisterOut = new RegisterOut();
                mRegisterOut.setAssertionScheme(mSelectedAuthenticator.getAssertionScheme());

                byte[] rawResponse = mRegisterResponse.getRawResponse();
                mRegisterOut.setAssertion(Base64Codec.encode(rawResponse));

                ChallengeData asmRegData = createASMRegisterInfo();
                boolean challengeInsertSuccess = mASMDbHelper.insertChallengeData(asmRegData);
                if (!challengeInsertSuccess)
                {
                    mASMResponseCode = 1;
                    sendEmptyMessage(10);

                    OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
                    break;
                }

                // Logs each stored challenge's RP ID. Stage 1 cleared the table, so only this
                // run's record is expected.
                ArrayList<ChallengeData> challenges = mASMDbHelper.getChallenges();
                for (int i = 0; i < challenges.size(); i++)
                {
                    String rpIDValue = challenges.get(i).getRpId();

                    OnePassLogger.i(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString("") + i + ErrorMessages.decodeString("") + rpIDValue);
                }

                // Success is set here. Stage 12 can replace it with an issuance error.
                mASMResponseCode = 0;
                if (mCanIssuePrivateCert == false) {
                    sendEmptyMessage(10);// handling response
                } else {
                    sendEmptyMessage(12);// start to process requesting private certificate
                }
                break;

            // Builds the client reply. For code 0 it attaches the output and commits both
            // databases. In every case it ends the session and flushes changes, then sends the
            // JSON result with the extra data.
            case 10: // respond to client
                mCurrentStage = 10;

                RegisterResponse response = new RegisterResponse();

                response.setStatusCode(mASMResponseCode);

                if (mASMResponseCode == 0) {
                    response.setResponseData(mRegisterOut);
                    mAuthDbHelper.commitSession();
                    mASMDbHelper.commitChanges();
                } else {
                    OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString("") + mASMResponseCode);
                }

                // If ending the session or flushing throws, the stage stops here and no reply
                // bundle is sent to the activity.
                try {
                    mAuthDbHelper.endSession();
                    mASMDbHelper.flushChanges();
                }catch (Exception e){
                    OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString("") + e.getMessage());
                    OnePassLogger.e(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));

                    OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));
                    break;
                }

                String jsonResult = response.toJson();

                OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString("") + jsonResult);

                Bundle bundle = new Bundle();
                bundle.putString("message", jsonResult);

                // private cert send
                bundle.putString(RandomKeyGenerator.decodeString(""), getRespAdditionanData().toJSON());

                // A non-empty message from an error path is forwarded as "resultMsg".
                if (mASMResponseMessage != null && !mASMResponseMessage.isEmpty())
                    bundle.putString("resultMsg", mASMResponseMessage);

                if (mActivity != null)
                    mActivity.responseToFidoClient(bundle, -1);
                break;
            // For SDK helpers, enrollment is reset through the helper unless the AAID matches one
            // of the listed constants; those go straight to setup.
            case 11:
                mCurrentStage = 11;

                if (!"".equals(mSelectedAuthenticator.getAaid()) && !"".equals(mSelectedAuthenticator.getAaid())
                        && !"".equals(mSelectedAuthenticator.getAaid())) {
                    m_dlgSDKHelper.resetEnrollment(msg.getData(), mAddInfo);
                }
                else
                    sendEmptyMessage(2);
                break;
            case 12:
                mCurrentStage = 12;

                // Any failure while starting issuance ends the run. CodedException keeps its own
                // code; any other exception is reported as 206039.
                try {
                    requestIssue(mPrivPublicKey);
                } catch (CodedException e) {
                    OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString("") + e.toString());

                    mASMResponseCode = e.getCode();
                    mASMResponseMessage = e.getMessage();

                    sendEmptyMessage(10);
                } catch (Exception e) {
                    OnePassLogger.e(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString("") + e.toString());

                    mASMResponseCode = 206039;
                    mASMResponseMessage = e.getMessage();

                    sendEmptyMessage(10);
                }
        }
    }

    /**
     * Drops the activity and context, zero-fills the command, response, public key, certificate,
     * key ID and wrap key byte arrays, and releases the SDK helper if there is one.
     */
    public void release() {
        OnePassLogger.d(CLASS_NAME, "release", RandomKeyGenerator.decodeString(""));

        // activity 초기화 !
        mActivity = null;
        m_context = null;

        OPByteUtils.initByteArray(mRegisterCommandTLV);
             OPByteUtils.initByteArray(mRegisterResponseTLV);
        OPByteUtils.initByteArray(mPrivPublicKey);
        OPByteUtils.initByteArray(mPrivCertificate);
        OPByteUtils.initByteArray(this.mTemporaryKeyId);
        OPByteUtils.initByteArray(this.mTemporaryWrapKey);

        if (m_dlgSDKHelper != null) {
            m_dlgSDKHelper.release();
        }

        OnePassLogger.d(CLASS_NAME, "release", ErrorMessages.decodeString(""));
    }

    /**
     * Must be called before startStage, because stage 1 reads the job type from this object.
     */
    public void setAdditionalInfo(AdditionalInfoContext info) {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));

        m_AdditionalInfoContext = info;

        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));
    }

    public void setContext(Context context) {
        OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));

        // Needed before stage 1, which hands this context to the dialog helpers and to the token
        // and ID lookups.
        m_context = context;

        OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
    }

    /** process를 시작합니다. */
    public void startStage()
    {
        OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));

        Message msg = new Message();
        msg.what = 1;
        // Runs stage 1 at once on the caller's thread. Later stages arrive as messages.
        handleMessage(msg);

        OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
    }

    /**
     * Returns the existing ASM-own dialog helper if one is already set. Otherwise it tests the
     * AAID against fixed substrings in order, and the first match picks the helper class. The TEE
     * finger helper also sets mIsTEEAuthenticatorSelected; the two SPass variants differ only in
     * the mode argument, 1 or 2. With no match it returns null, and stage 1 ends with code 1.
     */
    private ASMAccessDlgHelper createDlgHelper(final String aaid)
    {
        OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
        OnePassLogger.i(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString("") + aaid);

        if (m_dlgHelper != null) {
            OnePassLogger.i(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
            OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
            return m_dlgHelper;
        }

        ASMAccessDlgHelper dlgHelper = null;

        if (aaid.contains("") || aaid.contains("")) {
            OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
            dlgHelper = new ASMAccessOSFingerDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper   , this);
        }
        else if (aaid.contains("")) {
            mIsTEEAuthenticatorSelected = true;
            OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
            dlgHelper = new ASMAccessOSFingerTeeDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper   , this);
        }
        else if (aaid.contains("") || aaid.contains("")) {
            OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
            dlgHelper = new ASMAccessPinDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper   , this);
        }
        else if (aaid.contains("")) {
            OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
            dlgHelper = new ASMAccessSPassDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper   , this, 1, m_AdditionalInfoContext, mASMRequest.getArgs().getAppId());
        }
        else if(aaid.contains("")) {
            OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
            dlgHelper = new ASMAccessSPassDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper   , this, 2, m_AdditionalInfoContext, mASMRequest.getArgs().getAppId());
        }
        else if(aaid.contains("")) {
            OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
            dlgHelper = new ASMAccessSilentDlgHelper(mActivity, mASMDbHelper, mAuthDbHelper   , this);
        }
        else {
            OnePassLogger.i(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
            OnePassLogger.d(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString(""));
            return null;
        }

        return dlgHelper;
    }
    //check Private Certificate Issue
    //check Private Certificate Authenticator
    private boolean canPrivateCertIssue(final String aaid)
    {
        // Same job type and authenticator test as checkPrivateCertSatus, but it only returns the
        // answer and changes no state.
        String jobType = m_AdditionalInfoContext.getJobType();
        OnePassLogger.i(CLASS_NAME, ErrorMessages.decodeString(""), RandomKeyGenerator.decodeString("") + jobType);

        if (!ErrorMessages.decodeString("").equalsIgnoreCase(jobType))
            return false;

        if (ASMUtility.isPrivateCertAuthnr(aaid) == true)
            return true;

        return false;
    }

    /**
     * Builds an SDK dialog helper only when none is held yet. If m_dlgSDKHelper is already set, it
     * returns null, which stage 1 treats as failure with code 1.
     */
    private ASMAccessDlgSDKHelper createDlgSDKHelper(final String aaid)
    {
        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));
        OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString("") + aaid);

        if (m_dlgSDKHelper == null) {
            OnePassLogger.i(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));
            OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));
            return ASMAccessDlgSDKHelper.getInstance(m_context, mASMDbHelper, mAuthDbHelper, this, aaid, mActivity);
        }

        OnePassLogger.d(CLASS_NAME, RandomKeyGenerator.decodeString(""), ErrorMessages.decodeString(""));
        return null;
    }

}
