/*
 * Runs one deregistration request as a chain of numbered stages on an Android Handler, each stage
 * posting the next one with sendEmptyMessage. Stage 1 opens transactions on both databases, parses
 * the request and picks how to treat the authenticator. Depending on the authenticator, it hands
 * control to a dialog helper or SDK helper, or resets PIN enrollment. Stages 2 to 4 build an
 * access token and command TLV, call AuthDeregister and delete the registration on success. Stage
 * 5 commits only when the status is 0, closes both transactions and sends a JSON status to the
 * activity. Stage 6 repeats an SDK enrollment reset.
 */
package com.priretec.onepass.oms.asm.api.proc_dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.context.data.AdditionalInfoContext;
import com.priretec.onepass.common.context.data.ResponseDataFromASMContext;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.onepass.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.encoding.Base64Codec;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessPinDlgHelper;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessSPassDlgHelper;
import com.priretec.onepass.oms.asm.command.DeregisterIn;
import com.priretec.onepass.oms.asm.command.DeregisterRequest;
import com.priretec.onepass.oms.asm.command.DeregisterResponse;
import com.priretec.onepass.oms.asm.command.Extension;
import com.priretec.onepass.oms.asm.utility.ASMUtility;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.oms.asm.storage.AuthenticatorRecord;
import com.priretec.onepass.oms.asm.storage.AsmDbHelper;
import com.priretec.onepass.oms.deregister.DeregisterCommand;
import com.priretec.onepass.oms.deregister.DeregisterResponse2;
import com.priretec.onepass.oms.authdb.AuthDBHelper;
import com.priretec.onepass.oms.auth.AuthDeregister;

/**
 * Shared fields carry data from one stage to the next, so each stage relies on what earlier stages
 * stored, for example m_deregisterIn from stage 1.
 */
public class ASMDeregisterHandler extends Handler {

    private static final String CLASS_NAME = "ASMDeregisterHandler";

    /**
     * Result sent in stage 5: 0 on success, 1 on general failure, 2 when no access token could be
     * made, 3 on user cancel, 200241 on a verify failure, and 10000 plus a vendor code otherwise.
     */
    private int m_statusCode;
    private String m_strRequest; // 등록해지 요청정보
    /**
     * Each case stores its own number here, and a message whose what is 0 is re-dispatched to this
     * stage.
     */
    int m_currentStage;
    ASMAccessSPassDlgHelper mAsmAccessSPassDlgHelper;
    /**
     * Created once and reused, so stage 6 resends the same aaid, key_id, transaction_id and
     * device_id that stage 1 put in.
     */
    private Bundle mAddInfo = null;
    /**
     * Taken from an incoming message bundle whenever its response-code key is present, and cleared
     * in getRespAdditionanData after each response is built.
     */
    private String AUTH_TOKEN;

    /**
     * Stage Jobs
     */
    public static final int Stage1_Start = 1;
    public static final int Stage2_GenerateDeregisterCmd = 2;
    public static final int Stage3_CallDeregister = 3;
    public static final int Stage4_CheckDeregisterCmdResp = 4;
    public static final int Stage5_ReturnDeregisterResponse = 5;
    public static final int Stage6_ResetEnrollment = 6;
    /**
     * No case in handleMessage handles 31, so a message with this value reaches default and does
     * nothing.
     */
    public static final int Stage3_CallDeregister_OptionTask = 31;


    /**
     * Filled in stage 3 from AuthDeregister and parsed in stage 4; the command TLV is built in
     * stage 2 and sent in stage 3.
     */
    byte[] m_deregisterRespTLV; // 등록해지 Response Data
    byte[] m_deregisterCmdTLV; // 등록해지 Command Data


    // 구조체
    DeregisterRequest m_request;
    AuthenticatorRecord m_authenticator;
    DeregisterIn m_deregisterIn;
    DeregisterResponse2 m_deregisterResp;

    private Context m_context;

    private ASMProcessorActivity m_activity ;

    ASMAccessDlgSDKHelper m_dlgSDKHelper;

    AsmDbHelper m_asmDbHelper;
    AuthDBHelper m_authDbHelper;
    AdditionalInfoContext m_additionalInfoContext;


    // 이전 방식 다이얼로그 헬퍼를 쓰는 인증기의 Enrollment를 리셋한다
    public static void ResetEnrollment(String aaid, String keyID) {
        // Static and apart from the stage chain: it touches neither database transaction nor any
        // handler state.
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));
        OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), new StringBuilder().insert(0, Extension.decodeString("")).append(aaid).toString());
        OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), new StringBuilder().insert(0, Extension.decodeString("")).append(keyID).toString());

        ASMAccessDlgHelper helper = null;
        // A helper is built only when the containment check below passes. In every other case
        // helper stays null and nothing is reset.
        if(ASMAccessDlgHelper.isPreDlgHelper(aaid) == true) {
            if(aaid.contains("")) {
                // All four collaborators are null, so this helper is given no activity, databases
                // or handler.
                helper = new ASMAccessPinDlgHelper(null, null, null, null);
            }
            if(helper!=null) {
                Bundle addInfo = new Bundle();
                addInfo.putString("key_id", keyID);
                helper.resetEnrollment(aaid, false, addInfo);
            }
        }

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));
    }
    
    /**
     * Stage transitions posted with sendEmptyMessage run later on this handler's looper, after the
     * current call returns. startStage instead calls this method directly.
     */
    @Override
    public void handleMessage(Message msg) {

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));

        // Messages sent with what 0 resume whatever stage last ran. For example, after stage 1
        // sets stage 6, a what-0 message runs the stage 6 reset again.
        if (msg.what == 0) {
            msg.what = m_currentStage;
        }

        String strRespToFIDO;
        String strRespCode;
        Bundle bundle;
        Intent intent;
        // 단계가 중단되거나 외부 처리로 넘어가면 종료 로그를 달리 남긴다
        boolean stageInterrupted = false;

        bundle = msg.getData();
        // A non-null response-code entry is what triggers reading the token, so a bundle without
        // it keeps the previous AUTH_TOKEN.
        if (bundle != null) {
            strRespCode = bundle.getString(OPBase64URLHelper.decodeString(""));
            if(strRespCode!=null) {
                AUTH_TOKEN = bundle.getString(Extension.decodeString(""));
            }
        }

        OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), new StringBuilder().insert(0, Extension.decodeString("")).append(msg.what).toString());

        switch (msg.what) {
            case Stage1_Start:
                m_currentStage = Stage1_Start;
                // Both transactions stay open until stage 5 ends them, so every path out of stage
                // 1 has to reach stage 5 for them to close.
                m_authDbHelper.beginTransaction();
                m_asmDbHelper.beginTransaction();
                // 요청 패킷 처리 및 변수 초기화
                if ((m_request = createDeregisterRequest()) != null) {
                    m_deregisterIn = m_request.getArgs();
                    short authIndex = m_request.getAuthenticatorIndex();
                    // The authenticator index from the request is the lookup key. A missing record
                    // ends with status 1 through stage 5.
                    m_authenticator = m_asmDbHelper.getAuthenticator(authIndex);

                    if (m_asmDbHelper.getAuthenticator(authIndex) == null) {
                        m_statusCode = 1;
                        sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                    }
                    else if ("".equals(m_authenticator.getAaid())) {
                        // The dialog helper receives this handler and the mode value 1. No next
                        // stage is posted here, so the flow waits for a message sent back to this
                        // handler.
                        mAsmAccessSPassDlgHelper = new ASMAccessSPassDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this, 1, m_additionalInfoContext, m_deregisterIn.getAppID());
                        mAsmAccessSPassDlgHelper.setContext(m_context);
                        mAsmAccessSPassDlgHelper.openDeRegisterInputDialog(m_authenticator.getAaid().getBytes(), msg.getData(), null);
                    }
                    else if ("".equals(m_authenticator.getAaid())) {
                        // Same as the branch above but with mode value 2. Because both conditions
                        // test the same expression, this branch is reached only when the first
                        // test fails.
                        mAsmAccessSPassDlgHelper = new ASMAccessSPassDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, this, 2, m_additionalInfoContext, m_deregisterIn.getAppID());
                        mAsmAccessSPassDlgHelper.setContext(m_context);
                        mAsmAccessSPassDlgHelper.openDeRegisterInputDialog(m_authenticator.getAaid().getBytes(), msg.getData(), null);
                    }
                    else {
                        // When both inequality checks hold, the SDK path below may be taken.
                        // Otherwise the PIN helper in the else branch resets enrollment before
                        // stage 2 is posted.
                        if (!"".equals(m_authenticator.getAaid()) && !"".equals(m_authenticator.getAaid())) {
                            if ("".equals(m_authenticator.getAaid())
                                    || "".equals(m_authenticator.getAaid())
                                    || "".equals(m_authenticator.getAaid())
                                    || "".equals(m_authenticator.getAaid())) {
                                // If getInstance returns null, execution falls out of these blocks
                                // and stage 2 is posted, the same as for an authenticator that
                                // needs no reset.
                                m_dlgSDKHelper = ASMAccessDlgSDKHelper.getInstance(m_context, m_asmDbHelper, m_authDbHelper, this, m_authenticator.getAaid(), m_activity);
                                if(m_dlgSDKHelper!=null) {
                                    OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));
                                    // Stage 6 is set before the reset starts, so a later what-0
                                    // reply from the SDK helper is routed to stage 6.
                                    m_currentStage = Stage6_ResetEnrollment;
                                    if(mAddInfo==null)
                                        mAddInfo = new Bundle();

                                    mAddInfo.putString("aaid", m_authenticator.getAaid());
                                    mAddInfo.putString("key_id", m_deregisterIn.getKeyID());
                                    if(m_additionalInfoContext!=null) {
                                        mAddInfo.putString("transaction_id", m_additionalInfoContext.getTrId());
                                        mAddInfo.putString("device_id", m_additionalInfoContext.getDeviceId());
                                    }
                                    // The break leaves the switch with no next stage posted, so
                                    // the rest of the flow is driven by messages from the SDK
                                    // helper.
                                    m_dlgSDKHelper.resetEnrollment(msg.getData(), mAddInfo);
                                    stageInterrupted = true;
                                    break;
                                }
                            }
                        }
                        else // PIN base Authenticator AAID(Full)
                        {
                            // The PIN reset runs synchronously with a new helper bound to this
                            // handler, and stage 2 is then posted right after it.
                            ASMAccessDlgHelper helper = new ASMAccessPinDlgHelper(m_activity, m_asmDbHelper, m_authDbHelper, ASMDeregisterHandler.this);
                            helper.setContext(m_context);
                            Bundle addInfo = new Bundle();
                            addInfo.putString("key_id", m_deregisterIn.getKeyID());
                            helper.resetEnrollment(m_authenticator.getAaid(), false, addInfo);
                        }

                        sendEmptyMessage(Stage2_GenerateDeregisterCmd);
                    }
                }
                else {
                    // A null from createDeregisterRequest means the request JSON could not be
                    // parsed. No authenticator is looked up in that case.
                    m_statusCode = 1; // 요청 메시지 포맷이 잘못되었다
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                    OnePassLogger.e(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));
                    stageInterrupted = true;
                }
                break;
            case Stage2_GenerateDeregisterCmd: // 사용자 인증(PIN, Biometric, etc)을 하고, Deregister Command Data 생성
                // Flags in the incoming bundle are checked in order: user cancel, then vendor
                // failure, then verify failure, and the first one set wins.
                m_currentStage = Stage2_GenerateDeregisterCmd;
                bundle = msg.getData();
                if (bundle.getBoolean("usercancel")) {
                    m_statusCode = 3;
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                    OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));
                    stageInterrupted = true;
                }
                else if (bundle.getBoolean("samsungfail")) {
                    // The vendor code is offset by 10000, so a reported code of 5 becomes status
                    // 10005.
                    m_statusCode = 10000 + bundle.getInt("samsungfailcode");
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                    OnePassLogger.w(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));
                    stageInterrupted = true;
                }
                else if (bundle.getBoolean("verifyfail")) {
                    m_statusCode = 200241;
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                    OnePassLogger.w(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));
                    stageInterrupted = true;
                }
                else {
                    // Read but not used by any later step in this stage.
                    boolean wrapFail = bundle.getBoolean("wrapfail");

                    // Token creation needs m_deregisterIn and m_context. A null token ends with
                    // status 2; a failed TLV encoding ends with status 1.
                    byte[] accessToken = createKHAccessToken(m_authenticator.getAaid());
                    if (accessToken != null) {
                        if ((m_deregisterCmdTLV = createDeregisterCmdTLV(accessToken)) != null) {
                            sendEmptyMessage(Stage3_CallDeregister);
                        }
                        else {
                            m_statusCode = 1; // Deregister Command 메시지 포맷이 잘못되었다
                            sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                            OnePassLogger.w(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));
                            stageInterrupted = true;
                        }
                    }
                    else {
                        m_statusCode = 2; // Access Token 생성 오류
                        sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                        OnePassLogger.w(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));
                        stageInterrupted = true;
                    }
                }
                break;

            case Stage3_CallDeregister: // Deregister Command 호출
                m_currentStage = Stage3_CallDeregister;
                AuthDeregister obj = new AuthDeregister();
                // Runs synchronously on the handler thread. Its result is stored for stage 4 to
                // parse.
                m_deregisterRespTLV = obj.deregister(m_context, m_deregisterCmdTLV);
                sendEmptyMessage(Stage4_CheckDeregisterCmdResp);
                break;
            case Stage4_CheckDeregisterCmdResp: // Deregister Response 값을 확인하고 성공시 ASM DB에서 삭제
                m_currentStage = Stage4_CheckDeregisterCmdResp;
                try {
                    // A TLV that cannot be parsed throws CodedException and gives status 1 below.
                    m_deregisterResp = DeregisterResponse2.fromBytes(m_deregisterRespTLV);

                    // A handle of 0 counts as success. Only then is the registration row removed,
                    // keyed by the request's appID and keyID.
                    if (m_deregisterResp.getHandle() == 0) {

                        // ASM DB에서 해당 데이터 삭제
                        if (m_asmDbHelper.deleteRegistration(m_deregisterIn.getAppID(), m_deregisterIn.getKeyID())) {
                            // Status 0 is the only value that makes stage 5 commit both
                            // transactions, so the row deletion above is kept only on this path.
                            m_statusCode = 0;
                            sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                        }
                        else {
                            OnePassLogger.e(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));
                            m_statusCode = 1; // ASM DB 삭제 실패
                            sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                            stageInterrupted = true;
                        }

                    }
                    else {
                        OnePassLogger.e(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));
                        m_statusCode = 1; // Deregister 오류
                        sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                        stageInterrupted = true;
                    }

                } catch (CodedException e) {
                    OnePassLogger.e(CLASS_NAME, OPBase64URLHelper.decodeString(""), new StringBuilder().insert(0, Extension.decodeString("")).append(e.getMessage()).toString());
                    m_statusCode = 1; // Response data 생성 실패
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                    stageInterrupted = true;
                }

                break;
            case Stage5_ReturnDeregisterResponse: // Deregister Response 값을 리턴
                m_currentStage = Stage5_ReturnDeregisterResponse;
                DeregisterResponse response = new DeregisterResponse();
                response.setStatusCode(m_statusCode);
                // Response has only Status Code
                if (m_statusCode == 0) {
                    // With any non-zero status, ending the transactions without this mark rolls
                    // back everything done since stage 1.
                    m_authDbHelper.setTransactionSuccessful();
                    m_asmDbHelper.setTransactionSuccessful();
                }

                // If either endTransaction throws, the break skips the reply, and the activity
                // gets no response for this request.
                try {
                    m_authDbHelper.endTransaction();
                    m_asmDbHelper.endTransaction();
                } catch (Exception e) {
                    OnePassLogger.e(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));
                    OnePassLogger.e(CLASS_NAME, OPBase64URLHelper.decodeString(""), new StringBuilder().insert(0, Extension.decodeString("")).append(e.getMessage()).toString());
                    stageInterrupted = true;
                    break;
                }

                // The response holds only the status code, serialized through toJson18.
                strRespToFIDO = response.toJson18();
                OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), new StringBuilder().insert(0, Extension.decodeString("")).append(strRespToFIDO).toString());
                intent = new Intent();
                bundle = new Bundle();
                bundle.putString("message", strRespToFIDO);
                // The additional-data JSON is built here, which also clears AUTH_TOKEN for the
                // next request.
                bundle.putString(OPBase64URLHelper.decodeString(""), getRespAdditionanData().toJSON());
                intent.putExtras(bundle);
                // The bundle itself, not the intent, is what the activity receives, always with
                // RESULT_OK whatever the status code.
                ASMDeregisterHandler.this.m_activity.responseToFidoClient(bundle, Activity.RESULT_OK);
                break;

            case Stage6_ResetEnrollment:
                m_currentStage = Stage6_ResetEnrollment;
                // Reached when a message routed to stage 6 arrives; it reuses mAddInfo from stage
                // 1 and posts nothing further itself.
                if(m_dlgSDKHelper != null) {
                    OnePassLogger.i(CLASS_NAME, Extension.decodeString(""), OPBase64URLHelper.decodeString(""));
                    m_dlgSDKHelper.resetEnrollment(msg.getData(), mAddInfo);
                } else {
                    // Without an SDK helper there is nothing to reset, so the request ends as a
                    // general failure.
                    m_statusCode = 1;
                    sendEmptyMessage(Stage5_ReturnDeregisterResponse);
                }
                break;

            default:
                break;
        }

        // stageInterrupted only picks which exit log line is written; it has no effect on the
        // flow.
        if (stageInterrupted) {
            OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));
        } else {
            OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), OPBase64URLHelper.decodeString(""));
        }
    }

    /**
     * Lets callers see which stage last ran. The value does not change while messages are still
     * queued.
     */
    public int getCurrentStage() {
        OnePassLogger.i(CLASS_NAME, Extension.decodeString(""), new StringBuilder().insert(0, OPBase64URLHelper.decodeString("")).append(m_currentStage).toString());

        return m_currentStage;
    }

    /**
     * Calls handleMessage directly instead of posting, so stage 1 runs on the caller's thread and
     * only later stages go through the queue.
     */
    public void startStage() {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));

        Message msg = new Message();
        msg.what = Stage1_Start;
        this.handleMessage(msg);

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));
    }

    /**
     * The constructor leaves the context null. This value is what the dialog helpers,
     * AuthDeregister and token creation read, so it is set before startStage.
     */
    public void setContext(Context context){
        OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), OPBase64URLHelper.decodeString(""));
        m_context = context;
        OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), OPBase64URLHelper.decodeString(""));
    }

    /**
     * Only stores its arguments. The request string is parsed later, in stage 1, and the
     * additional info comes from setAdditionalInfo.
     */
    public ASMDeregisterHandler(ASMProcessorActivity activity, String request, AsmDbHelper asmDbHelper, AuthDBHelper authDbHelper) {

        OnePassLogger.d(CLASS_NAME,"ASMDeregisterHandler", Extension.decodeString(""));
        OnePassLogger.i(CLASS_NAME,"ASMDeregisterHandler", new StringBuilder().insert(0, OPBase64URLHelper.decodeString("")).append(request).toString());

        m_activity = activity;
        m_strRequest = request;
        m_asmDbHelper = asmDbHelper;
        m_authDbHelper = authDbHelper;

        OnePassLogger.d(CLASS_NAME,"ASMDeregisterHandler", Extension.decodeString(""));
    }
    
    public void release() {
        OnePassLogger.d(CLASS_NAME, "release", Extension.decodeString(""));

            // Drops the activity and context references that stage 5 and the helpers use, then
            // releases the SDK helper when one was made.
            m_activity = null;
            m_context = null;

            if(m_dlgSDKHelper!=null) {
                m_dlgSDKHelper.release();
            }

        OnePassLogger.d(CLASS_NAME, "release", OPBase64URLHelper.decodeString(""));
    }


    /**
     * Read in stage 1 for the SDK reset bundle and the dialog helpers; null is allowed, and then
     * no transaction or device id is added.
     */
    public void setAdditionalInfo(AdditionalInfoContext additionalInfo) {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));
        m_additionalInfoContext = additionalInfo;
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));
    }

    /**
     * Returns 2 for code 2 and the negated code otherwise, so 3 gives -3. A null code throws
     * NullPointerException when it is unboxed for the comparison.
     */
    private int getASMErrorCode(Short code) {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));
        OnePassLogger.i(CLASS_NAME, OPBase64URLHelper.decodeString(""), new StringBuilder().insert(0, Extension.decodeString("")).append(code).toString());

        if (code == 2) {
            OnePassLogger.e(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));
            OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));
            return 2;
        }

        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));
        return (code * -1);
    }


    private DeregisterRequest createDeregisterRequest() {
        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));

        DeregisterRequest dereg = null;

        try {
            // Any exception from parsing is logged and turned into a null return, which stage 1
            // reports as status 1.
            dereg = DeregisterRequest.parseRequest(m_strRequest);
        } catch (Exception e) {

            OnePassLogger.e(CLASS_NAME, OPBase64URLHelper.decodeString(""), new StringBuilder().insert(0, Extension.decodeString("")).append(e.getMessage()).toString());

            OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));
            return null;
        }


        OnePassLogger.d(CLASS_NAME, OPBase64URLHelper.decodeString(""), Extension.decodeString(""));
        return dereg;
    }

    private byte[] createDeregisterCmdTLV(byte[] accessToken) {

        OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), OPBase64URLHelper.decodeString(""));

        DeregisterCommand command = new DeregisterCommand();
        // Mode is the authenticator index cut down to one byte, so an index of 300 is sent as 44.
        command.setMode((byte) m_request.getAuthenticatorIndex().shortValue());
        // The optional data holds the appID bytes in the platform default charset, and the main
        // data holds the keyID decoded from Base64.
        command.setOptionalData(m_deregisterIn.getAppID().getBytes());
        command.setMainData(Base64Codec.decode(m_deregisterIn.getKeyID()));
        // The trailer carries the access token from createKHAccessToken, so this method runs only
        // after that token is non-null.
        command.setTrailer(accessToken);

        byte[] tlv = null;
        try {
            // An encoding failure returns null, which stage 2 reports as status 1.
            tlv = command.encode();
        } catch (CodedException e) {
            OnePassLogger.e(CLASS_NAME, Extension.decodeString(""), new StringBuilder().insert(0, OPBase64URLHelper.decodeString("")).append(e.getMessage()).toString());
            OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), OPBase64URLHelper.decodeString(""));
            return null;
        }

        OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), OPBase64URLHelper.decodeString(""));
        return tlv;
    }

    /**
     * Combines the appID bytes, the ASM token stored for this AAID, and the persona and caller ids
     * taken from m_context. A null result from ASMUtility is passed on unchanged to stage 2.
     */
    private byte[] createKHAccessToken(String strAAID) {

        OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), OPBase64URLHelper.decodeString(""));

        OnePassLogger.i(CLASS_NAME, Extension.decodeString(""), new StringBuilder().insert(0, OPBase64URLHelper.decodeString("")).append(strAAID).toString());

        // Access Token 생성
        byte[] accessToken = ASMUtility.generateKHAccessToken(m_deregisterIn.getAppID().getBytes(), m_asmDbHelper.getASMToken(strAAID),
                ASMUtility.getPersonaId(m_context), ASMUtility.getCallerID(m_context));

        OnePassLogger.d(CLASS_NAME, Extension.decodeString(""), OPBase64URLHelper.decodeString(""));

        return accessToken;
    }

    private ResponseDataFromASMContext getRespAdditionanData() {
        ResponseDataFromASMContext context = new ResponseDataFromASMContext();
        // The token is added only when this ASMUtility check returns true. It is cleared either
        // way, so a token never carries over into a later response.
        if(ASMUtility.isLoadedSamsungPass()){
            context.setAuthToken(AUTH_TOKEN);
        }
        AUTH_TOKEN=null;
        return context;
    }


}
