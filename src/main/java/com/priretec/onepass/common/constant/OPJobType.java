/*
 * Gives the job-type names as mixed-case strings such as "Reg" and "Dereg". REG, DREG and AUTH
 * share member names with OPBizType but hold different values here.
 */
package com.priretec.onepass.common.constant;

/**
 * 업무 구분 코드 및 String 형태 정의
 */
public interface OPJobType {
    public final static String REG              = "Reg";
    public final static String DREG             = "Dereg";
    public final static String AUTH             = "Auth";
    public final static String QR               = "QRCode";
    public final static String P7SIGN           = "p7Sign";
    public final static String TOKENSAVE        = "tokenSave";
    public final static String TOKENSELECT      = "tokenSelect";
    public final static String DISC             = "Discovery";
}
