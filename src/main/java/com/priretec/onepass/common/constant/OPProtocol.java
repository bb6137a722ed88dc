/*
 * Groups protocol string constants into three nested interfaces: Command holds command names, Item
 * holds request and response field keys, and Result holds result field keys. Several Item and
 * Result values equal OPExtraName keys, and Command.P7SIGN equals OPJobType.P7SIGN. Changing a
 * value on one side alone therefore breaks matching on the other.
 */
package com.priretec.onepass.common.constant;

/**
 * OPProtocol declares no members of its own besides the nested interfaces. Constants are reached
 * as OPProtocol.Command.X, OPProtocol.Item.X or OPProtocol.Result.X.
 */
public class OPProtocol {

    /* 커맨드 정리 */
    public interface Command {
        public final static String IDENTITYCONFIRMATION =   "identityConfirmation";
        public final static String ISSUECERT            =   "issueCert";
        public final static String REVOKECERT           =   "revokeCert";
        public final static String UPDATECERT           =   "updateCert";
        public final static String REGPUSH              =   "bizRegPush";
        public final static String FAILAUTH             =   "reportLocalAuthFail";//Private 인증횟수 초과로 실패하는 함수
        public final static String JOBLIST              =   "bizReqCheck";//Private 서비스 명령 수신 ---> 업무조회
        /**
         * JOBLIST, JOBLIST_GET_PLAIN and JOBLIST_GET_TC all begin with "bizReqCheck". Only the
         * exact whole string tells them apart, so compare with equals and not with startsWith.
         */
        public final static String JOBLIST_GET_PLAIN    =   "bizReqCheckGetPlain";//Private ---> 업무조회(PLAIN만 가져오기)
        public final static String JOBLIST_GET_TC       =   "bizReqCheckGetTC";
        public final static String DEVICEINFOREG        =   "deviceInfoReg";//Private 기기정보 보내는 함수 ---> 디바이스 정보 전송 및 요청 결과 전송
        public final static String P7SIGN               =   "p7Sign";
        public final static String SIMPLEAUTH           =   "simpleAuth";

        //인증토큰
        public final static String TOKENSAVE      = "tokenSave";
        public final static String TOKENSELECT      = "tokenSelect";

        //생체인증토큰 (기기 종속 CAFE 토큰)
        public final static String BIOTOKENSAVE  = "bioTokenSave";
        public final static String BIOTOKENSELECT  = "bioTokenSelect";
    }

    /**
     * Item keys are camelCase except APPID ("appid") and AUTHENTICATORINFO ("authenticatorinfo"),
     * which are all lowercase.
     */
    public interface Item {
        public final static String LOGINID          =   "loginId";
        public final static String DEVICEID         =   "deviceId";
        public final static String APPID            =   "appid";
        public final static String SITEID           =   "siteId";
        public final static String BIZREQTYPE       =   "bizReqType";
        public final static String AAID             =   "aaid";
        public final static String FACETIDS         =   "facetIds";
        public final static String TRANDATA         =   "tranData";
        public final static String SVRID            =   "";
        public final static String SVCID            =   "";
        public final static String TRID             =   "";
        public final static String SVCTRID          =   "";
        public final static String LOCKSTATUS       =   "lockStatus";
        public final static String LOCKDT           =   "lockDt";
        /**
         * LOCALFAILCNT, LOCALFAILALLOWCNT, LOCALFAILTYPE and LOCALFAILLOCKTIME are four separate
         * keys that share the "localFail" stem.
         */
        public final static String LOCALFAILCNT      =   "localFailCnt";
        public final static String LOCALFAILALLOWCNT =   "localFailAllowCnt";
        public final static String LOCALFAILTYPE     =   "localFailType";
        public final static String LIMITTARGET      =   "limitTarget";
        public final static String LOCALFAILLOCKTIME =   "localFailLockTime";
        public final static String AUTHENTICATORINFO =   "authenticatorinfo";
        public final static String TOKENSTATUS      =   "tokenStatus";
    }

    public interface Result {
        public final static String OK               =   "";
        public final static String RESULT_CODE      =   "resultCode";
        public final static String RESULT_MSG       =   "resultMsg";
        public final static String RESULT_DATA      =   "resultData";
        /**
         * RESULT_DETAILCODE ("detailResultCode") is a key separate from RESULT_CODE
         * ("resultCode").
         */
        public final static String RESULT_DETAILCODE=   "detailResultCode";
    }
}
