package com.priretec.onepass.common.constant;

/**
 *  Authnr 에 대한 ResultCode 정의
 */
public class OPAuthnrResultCode {

    /**
     *  PIN 인증 영역에서 사용하는 Prefix
     */
    private final static String PIN_PREFIX = "EPIN";

    /**
     *  패턴인증 영역에서 사용하는 Prefix
     */
    private final static String PAT_PREFIX = "EPAT";

    /**
     *  PIN 인증에서 알수 없는 에러 의미
     */
    public final static String PIN_ERR_UNKNOWN = PIN_PREFIX+999;

    /**
     *  [알림창에만 종료되는 메시지] PIN 인증실패 메시지
     */
    public final static String PIN_ERR_HIDEMSG = PIN_PREFIX+199;

    /**
     *  PIN 인증. 인증실패 시
     */
    public final static String PIN_ERR_AUTHFAIL = PIN_PREFIX+100;

    /**
     *  PIN 이 현재값과 다름
     */
    public final static String PIN_ERR_COMPARE = PIN_PREFIX+101;

    /**
     *  PIN 은 연속된 숫자로 구성될 수 없음
     */
    public final static String PIN_ERR_CONSECUTIVENUMBER = PIN_PREFIX+102;

    /**
     *  PIN 은 동일한 숫자로만 구성될 수 없음
     */
    public final static String PIN_ERR_REPEATEDNUMBER = PIN_PREFIX+103;

    /**
     *  등록-PIN 을 입력해주세요
     */
    public final static String PIN_ERR_REGINPUT = PIN_PREFIX+104;

    /**
     *  등록-PIN 을 한번 더 입력해주세요
     */
    public final static String PIN_ERR_REGREINPUT = PIN_PREFIX+105;

    /**
     *  인증-PIN 을 입력해주세요
     */
    public final static String PIN_ERR_AUTHINPUT = PIN_PREFIX+106;

    /**
     *  PIN 인증 시작
     */
    public final static String PIN_ERR_AUTHSTART = PIN_PREFIX+107;

    /**
     *  PIN 인증 종료
     */
    public final static String PIN_ERR_AUTHFINISH = PIN_PREFIX+108;

    /**
     *  패턴인증에서 알수 없는 에러 의미
     */
    public final static String PAT_ERR_UNKNOWN = PAT_PREFIX+999;

    /**
     *  [알림창에만 종료되는 메시지] 패턴인증. 인증실패 시
     */
    public final static String PAT_ERR_HIDEMSG = PAT_PREFIX+199;

    /**
     *  패턴인증. 인증실패 시
     */
    public final static String PAT_ERR_AUTHFAIL = PAT_PREFIX+100;

    /**
     *  패턴이 현재값과 다름
     */
    public final static String PAT_ERR_COMPARE = PAT_PREFIX+101;

    /**
     *  패턴의 점이 최소한 4개 이상 되어야 함
     */
    public final static String PAT_ERR_TOOSHORT = PAT_PREFIX+102;

    /**
     *  패턴은 너무 단순하게 설정할 수 없음
     */
    public final static String PAT_ERR_TOOSIMPLE = PAT_PREFIX+103;

    /**
     *  등록-패턴을 그려주세요
     */
    public final static String PAT_ERR_REGINPUT = PAT_PREFIX+104;

    /**
     *  등록-패턴을 한번 더 그려주세요
     */
    public final static String PAT_ERR_REGREINPUT = PAT_PREFIX+105;

    /**
     *  인증-패턴을 입력해주세요
     */
    public final static String PAT_ERR_AUTHINPUT = PAT_PREFIX+106;

    /**
     *  패턴 인증 시작
     */
    public final static String PAT_ERR_AUTHSTART = PAT_PREFIX+107;

    /**
     *  패턴 인증 종료
     */
    public final static String PAT_ERR_AUTHFINISH = PAT_PREFIX+108;
}
