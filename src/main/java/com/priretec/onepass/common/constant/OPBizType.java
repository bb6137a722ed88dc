/*
 * Holds the business-type codes as strings numbered "1" through "11" with no gaps or repeats.
 * Because they are strings, compare them with equals; lexical order puts "10" and "11" before "2".
 */
package com.priretec.onepass.common.constant;

/**
 * 업무 구분 코드 String 형태 정의
 */
public interface OPBizType {

    public final static String REG              = "1";
    public final static String DREG             = "2";
    public final static String AUTH             = "3";
    public final static String CHANGE           = "4";
    public final static String REG_CONFIRM      = "5";
    public final static String REREG            = "6";
    public final static String SIMPLE_AUTH      = "7";
    public final static String TOKEN_SAVE       = "8";
    public final static String TOKEN_SELECT     = "9";
    public final static String TOKEN_STATUS     = "10";
    public final static String TOKEN_DELETE     = "11";
}
