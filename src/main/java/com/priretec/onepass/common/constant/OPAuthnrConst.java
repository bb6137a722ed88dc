package com.priretec.onepass.common.constant;

/**
 *  Authnr KeyStore에서 필요로 하는 키 이름에 대한 정의
 */
public class OPAuthnrConst {

    /**
     *  시도 횟수 키값
     */
    public final static String KEY_TRYCOUNT = "try_count";

    /**
     *  최대 허용 시도 횟수 키값
     */
    public final static String KEY_MAX_TRYCOUNT = "max_try_count";

}
