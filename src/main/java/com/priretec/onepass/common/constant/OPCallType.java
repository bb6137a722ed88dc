package com.priretec.onepass.common.constant;

public interface OPCallType {
    // SDK
    public final static int PUSH      = 0x01;   // Push 수신
    public final static int QR        = 0x02;   // 내부 QR 사용
    public final static int APPTOAPP  = 0x03;   // App to App
    public final static int EXCLUSIVE = 0x04;   // 업무를 1개씩 각개격파
    public final static int SDK       = 0x05;   // thirdparty 에서 SDK 를 직접사용
    public final static int SDK_INAPP = 0x06;   // 인앱을 thrid party 에서 SDK 를 직접사용
    public final static int GET_PLAIN = 0x07;
    public final static int EXCULDE_REQJOBLIST = 0x08; // 업무를 REQJOBLIST 없이 리스트 형태로 수신
    public final static int GET_TC = 0x09;
}
