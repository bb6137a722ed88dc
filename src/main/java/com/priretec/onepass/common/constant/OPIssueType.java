package com.priretec.onepass.common.constant;

/**
 * Onepass 에서 사용하는 발급 형태 타입에 대한 정의
 */
public interface OPIssueType {
    public final static String SPASS  = "01";
    public final static String INITECH  = "02";
    public final static String BIO = "03";
    public final static String PRIV_FIDO  = "04";
    public final static String PRIV  = "05";
}
