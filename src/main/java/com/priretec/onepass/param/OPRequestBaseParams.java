package com.priretec.onepass.param;

import com.priretec.onepass.api.OnePassManager;
import com.priretec.onepass.callback.OPAsmListUIListener;

public class OPRequestBaseParams {
    // 서버 URL
    protected String topsUrl;

    // svcId
    protected String svcId;

    // 사이트 ID
    protected String siteId;

    // 트랜잭션 ID
    protected String trId;

    // 사용자 ID
    protected String userId;

    // 서비스 트랜잭션 ID
    protected String svcTranId;

    // 거래 데이터
    protected String tranData;

    // verify type
    protected String verifyType;

    // 커스텀 로딩 뷰 아이디
    protected int loadingViewResId;

    // resultCallback 함수
    protected OnePassManager.ResponseCallback responseCallback;

    protected int what;

    // 사용자 정의 로컬 AAID 목록
    protected String[] localAaidAllowedList = null;

    protected String uId;

    // 커스텀 asm 리스트 UI 리스너
    protected OPAsmListUIListener asmListUIListener = null;

    // AAID 목록
    protected String[] aaids;

    // 로컬 토큰
    protected byte[] tokenData;

    // 로컬 토큰키
    protected String tokenKey;

    // 비교할 평문 데이터
    protected byte[][] plainDataToCompare;

    protected boolean enableCustomView = false;

    /**
     * {@link OPRequestDefaultParams}, {@link OPRequestParams}, {@link OPRequestTokenParams}에서 주로 사용한다.
     * 로딩 화면의 형태를 지정하는 값이다.
     */
    public interface LoadingViewType {
        static final int TRANSLUCENT = -2;
        static final int TRANSPARENT = -1;
        static final int DEFAULT = 0;
    }

    public String[] getAaids() {
        return aaids;
    }

    public OPAsmListUIListener getAsmListUIListener() {
        return asmListUIListener;
    }

    public int getLoadingViewResId() {
        return loadingViewResId;
    }


    public String[] getLocalAaidAllowedList() {
        return localAaidAllowedList;
    }

    public byte[][] getPlainDataToCompare() {
        return plainDataToCompare;
    }

    public OnePassManager.ResponseCallback getResponseCallback() {
        return responseCallback;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getSvcId() {
        return svcId;
    }

    public String getSvcTranId() {
        return svcTranId;
    }

    public byte[] getTokenData() {
        return tokenData;
    }

    public String getTokenKey() {
        return tokenKey;
    }


    public String getTopsUrl() {
        return topsUrl;
    }

    public String getTrId() {
        return trId;
    }

    public String getTranData() {
        return tranData;
    }

    public String getUId() {
        return uId;
    }

    public String getUserId() {
        return userId;
    }

    public String getVerifyType() {
        return verifyType;
    }

    public int getWhat() {
        return what;
    }

    public boolean isEnableCustomView() {
        return enableCustomView;
    }


}
