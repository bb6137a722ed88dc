/*
 * Receives lock-operation result messages, decides success from the error code and the message
 * code, and forwards a newly built Message with the same what value to the LockManager's
 * authenPatternHandler. The handler holds one LockManager. It reads that manager's authKey,
 * messageProvider and authenPatternHandler, writes its message field, and clears the static
 * LockManager.sendResult on any failure. Codes 1000 to 1004 and 1006 each have their own branch.
 * 1006 adds failure counters taken from a LockStatusContext JSON, a successful 1003 calls
 * lockManager.applyBioChange() instead of forwarding, and any other code is only logged.
 */
package com.priretec.onepass.pattern.core;

import android.os.Bundle;
import android.os.Message;

import com.priretec.onepass.common.handler.OPHandler;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.oms.asm.context.LockStatusContext;

/**
 * Holds only the LockManager it reports to. Every result goes out through that manager's
 * authenPatternHandler, so the manager must have that handler set before a message arrives here,
 * or the send throws NullPointerException.
 */
class LockMessageHandler extends OPHandler {
    /**
     * The manager whose authKey, message, messageProvider and authenPatternHandler are read or
     * written while results are forwarded, and whose applyBioChange runs for a successful 1003.
     */
    final LockManager lockManager;

    /**
     * 생성자
     */
    LockMessageHandler(LockManager lockManager) {
        super();
        this.lockManager = lockManager;
    }

    /**
     * 수신 메세지를 정리해 LockManager 의 핸들러로 전달
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        OnePassLogger.d(PatternDbManager.decodeString(""), FilePropertyStore.decode(""), PatternDbManager.decodeString(""));

        // 1) msg 수신
        Bundle receivedData = msg.getData();
        // Message.getData never returns null, because it creates an empty Bundle when none was
        // set, so these reads need no guard; a missing key simply yields null for errorCode or
        // status.
        String errorCode = receivedData.getString("");
        String status = receivedData.getString(FilePropertyStore.decode(""));

        OnePassLogger.i(
                PatternDbManager.decodeString(""),
                FilePropertyStore.decode(""),
                PatternDbManager.decodeString("") + msg.what);
        OnePassLogger.i(
                FilePropertyStore.decode(""),
                PatternDbManager.decodeString(""),
                FilePropertyStore.decode("") + errorCode);
        OnePassLogger.i(
                PatternDbManager.decodeString(""),
                FilePropertyStore.decode(""),
                PatternDbManager.decodeString("") + status);

        // 2) 성공 판단 (1002 는 빈 코드도 성공)
        boolean isSuccess = "0000".equals(errorCode) ||
                            (msg.what == 1002 && "".equals(errorCode));
        // A null errorCode is never a success, because both equals calls are made on the literals.
        // For example, what=1000 with errorCode null gives isSuccess false, while "0000" on any
        // code gives true. isfailed keeps its initial true only when isSuccess holds, and that
        // value is what every forwarded message carries.
        boolean isfailed = true;

        if (!isSuccess) {
            isfailed = false;
            // sendResult is static, so this failure mark is shared across all LockManager
            // instances; this handler only ever clears it and never sets it back to true.
            LockManager.sendResult = false;
        }

        // 메시지 전달
        Message sendMsg = new Message();
        // Only chosen values from the received Bundle are copied into this new Bundle; the
        // received message itself is never passed on.
        Bundle sendData = new Bundle();

        // Each branch sets sendMsg.what to the received code, so the receiver sees the same code
        // this handler got; the branches differ only in which extras they attach.
        switch (msg.what) {
            case 1000: {
                OnePassLogger.d(FilePropertyStore.decode(""), PatternDbManager.decodeString(""), FilePropertyStore.decode(""));
                // The error code is copied only when it is non-null and non-empty; otherwise the
                // receiver gets no error-code entry and has only the boolean flag to go on.
                if (errorCode != null && !errorCode.isEmpty()) {
                    sendData.putString("", errorCode);
                }
                // The 1000 and 1001 branches are the only ones that attach lockManager.authKey.
                sendData.putByteArray("", lockManager.authKey);
                sendData.putBoolean("", isfailed);
                sendMsg.setData(sendData);
                sendMsg.what = 1000;
                lockManager.authenPatternHandler.obtainMessage();
                lockManager.authenPatternHandler.sendMessage(sendMsg);
                OnePassLogger.d(PatternDbManager.decodeString(""),
                        FilePropertyStore.decode(""),
                        PatternDbManager.decodeString(""));
                break;
            }
            case 1001: {
                OnePassLogger.d(PatternDbManager.decodeString(""),
                        FilePropertyStore.decode(""),
                        PatternDbManager.decodeString(""));
                if (errorCode != null && !errorCode.isEmpty()) {
                    sendData.putString("", errorCode);
                    if (errorCode.equals("")) {
                        // When this block runs, the manager's message text is refreshed from its
                        // messageProvider before the counters are forwarded.
                        lockManager.message = lockManager.messageProvider.getMessage();

                        // 인증 실패 횟수 처리
                        String contextStr = receivedData.getString(FilePropertyStore.decode(""));
                        if (contextStr != null) {
                            // The context JSON is parsed into a LockStatusContext, and the
                            // allowance count is raised by one before forwarding: a context
                            // reporting 2 is sent as 3, while authFailCnt and lockStatus pass
                            // through unchanged.
                            LockStatusContext lockStatusContext = LockStatusContext.fromJSON(contextStr);
                            int authFailAllowCnt = lockStatusContext.getAuthFailAllowCnt() + 1;
                            int authFailCnt = lockStatusContext.getAuthFailCnt();
                            int lockStatus = lockStatusContext.getLockStatus();

                            OnePassLogger.i(
                                    PatternDbManager.decodeString(""),
                                    FilePropertyStore.decode(""),
                                    PatternDbManager.decodeString("") + authFailAllowCnt);
                            OnePassLogger.i(
                                    FilePropertyStore.decode(""),
                                    PatternDbManager.decodeString(""),
                                    FilePropertyStore.decode("") + authFailCnt);
                            OnePassLogger.i(
                                    PatternDbManager.decodeString(""),
                                    FilePropertyStore.decode(""),
                                    PatternDbManager.decodeString("") + lockStatus);

                            sendData.putInt(FilePropertyStore.decode(""), authFailAllowCnt);
                            sendData.putInt(PatternDbManager.decodeString(""), authFailCnt);
                            sendData.putInt(FilePropertyStore.decode(""), lockStatus);
                            // The context is serialised again with toJSON and sent alongside the
                            // three ints. The +1 above is applied only to the separate int and is
                            // not written back into the context.
                            sendData.putString("", lockStatusContext.toJSON());
                        }
                    }
                }
                sendData.putByteArray("", lockManager.authKey);
                sendData.putBoolean("", isfailed);
                sendMsg.setData(sendData);
                sendMsg.what = 1001;
                lockManager.authenPatternHandler.obtainMessage();
                lockManager.authenPatternHandler.sendMessage(sendMsg);
                OnePassLogger.d(PatternDbManager.decodeString(""),
                        FilePropertyStore.decode(""),
                        PatternDbManager.decodeString(""));
                break;
            }
            // 1002 forwards only the error code and the flag. Under the success rule above, an
            // empty error code on 1002 counts as success, so the flag stays true and sendResult is
            // left alone.
            case 1002: {
                OnePassLogger.d(PatternDbManager.decodeString(""), FilePropertyStore.decode(""), PatternDbManager.decodeString(""));
                if (errorCode != null && !errorCode.isEmpty()) {
                    sendData.putString("", errorCode);
                }
                sendData.putBoolean("", isfailed);
                sendMsg.setData(sendData);
                sendMsg.what = 1002;
                lockManager.authenPatternHandler.obtainMessage();
                lockManager.authenPatternHandler.sendMessage(sendMsg);
                OnePassLogger.d(PatternDbManager.decodeString(""),
                        FilePropertyStore.decode(""),
                        PatternDbManager.decodeString(""));
                break;
            }
            case 1003: {
                OnePassLogger.d(FilePropertyStore.decode(""), PatternDbManager.decodeString(""), FilePropertyStore.decode(""));
                if (errorCode != null && !errorCode.isEmpty()) {
                    if (errorCode.equals("0000")) {
                        // 성공 시 전달 없이 LockManager 에서 처리
                        OnePassLogger.i(PatternDbManager.decodeString(""), FilePropertyStore.decode(""), PatternDbManager.decodeString(""));
                        // A successful 1003 is finished by applyBioChange, and the break leaves
                        // the switch without sending anything, so the receiver hears about 1003
                        // only when it fails.
                        lockManager.applyBioChange();
                        OnePassLogger.d(FilePropertyStore.decode(""), PatternDbManager.decodeString(""), FilePropertyStore.decode(""));
                        break;
                    }
                    if (errorCode.equals("")) {
                        lockManager.message = lockManager.messageProvider.getMessage();

                        // 인증 실패 횟수 처리
                        String authFailAllowCntStr = receivedData.getString(PatternDbManager.decodeString(""));
                        // Integer.valueOf throws NumberFormatException when the string is null or
                        // is not a decimal integer, so all three values must be present as digits
                        // in the received Bundle. The allowance is again raised by one, so "4" is
                        // forwarded as 5.
                        int authFailAllowCnt = Integer.valueOf(authFailAllowCntStr) + 1;
                        String authFailCntStr = receivedData.getString(FilePropertyStore.decode(""));
                        int authFailCnt = Integer.valueOf(authFailCntStr);
                        String lockStatusStr = receivedData.getString(PatternDbManager.decodeString(""));
                        int lockStatus = Integer.valueOf(lockStatusStr);

                        OnePassLogger.i(FilePropertyStore.decode(""), PatternDbManager.decodeString(""), FilePropertyStore.decode("") + authFailAllowCnt);
                        OnePassLogger.i(PatternDbManager.decodeString(""), FilePropertyStore.decode(""), PatternDbManager.decodeString("") + authFailCnt);
                        OnePassLogger.i(FilePropertyStore.decode(""), PatternDbManager.decodeString(""), FilePropertyStore.decode("") + lockStatus);
                        sendData.putInt(PatternDbManager.decodeString(""), authFailAllowCnt);
                        sendData.putInt(FilePropertyStore.decode(""), authFailCnt);
                        sendData.putInt(PatternDbManager.decodeString(""), lockStatus);
                    }
                    // Unlike the other branches, the error code is put here without its own check,
                    // because this block is reached only with a non-null, non-empty code.
                    sendData.putString("", errorCode);
                    sendData.putBoolean("", isfailed);
                    sendMsg.setData(sendData);
                    sendMsg.what = 1003;
                    lockManager.authenPatternHandler.obtainMessage();
                    lockManager.authenPatternHandler.sendMessage(sendMsg);
                    OnePassLogger.d(PatternDbManager.decodeString(""),
                            FilePropertyStore.decode(""),
                            PatternDbManager.decodeString(""));
                    break;
                }
                // Reached when the 1003 error code is null or empty; nothing is forwarded, and the
                // event is only logged.
                OnePassLogger.d(PatternDbManager.decodeString(""),
                        FilePropertyStore.decode(""),
                        PatternDbManager.decodeString(""));
                break;
            }
            case 1004: {
                OnePassLogger.d(FilePropertyStore.decode(""), PatternDbManager.decodeString(""), FilePropertyStore.decode(""));
                if (errorCode != null && !errorCode.isEmpty()) {
                    sendData.putString("", errorCode);
                }
                sendData.putBoolean("", isfailed);
                sendMsg.setData(sendData);
                sendMsg.what = 1004;
                lockManager.authenPatternHandler.obtainMessage();
                lockManager.authenPatternHandler.sendMessage(sendMsg);
                OnePassLogger.d(PatternDbManager.decodeString(""),
                        FilePropertyStore.decode(""),
                        PatternDbManager.decodeString(""));
                break;
            }
            case 1006: {
                OnePassLogger.d(PatternDbManager.decodeString(""),
                        FilePropertyStore.decode(""),
                        PatternDbManager.decodeString(""));
                // 1006 treats "0000" as success and skips both the error code and the counters.
                // Any other non-empty code carries the code plus counters built the same way as in
                // the 1001 block, without authKey.
                if (errorCode != null && !errorCode.isEmpty() && !errorCode.equals("0000")) {
                    sendData.putString("", errorCode);

                    // 인증 실패 횟수 처리
                    String contextStr = receivedData.getString(FilePropertyStore.decode(""));
                    if (contextStr != null) {
                        LockStatusContext lockStatusContext = LockStatusContext.fromJSON(contextStr);
                        int authFailAllowCnt = lockStatusContext.getAuthFailAllowCnt() + 1;
                        int authFailCnt = lockStatusContext.getAuthFailCnt();
                        int lockStatus = lockStatusContext.getLockStatus();

                        OnePassLogger.i(
                                PatternDbManager.decodeString(""),
                                FilePropertyStore.decode(""),
                                PatternDbManager.decodeString("") + authFailAllowCnt);
                        OnePassLogger.i(
                                FilePropertyStore.decode(""),
                                PatternDbManager.decodeString(""),
                                FilePropertyStore.decode("") + authFailCnt);
                        OnePassLogger.i(
                                PatternDbManager.decodeString(""),
                                FilePropertyStore.decode(""),
                                PatternDbManager.decodeString("") + lockStatus);

                        sendData.putInt(FilePropertyStore.decode(""), authFailAllowCnt);
                        sendData.putInt(PatternDbManager.decodeString(""), authFailCnt);
                        sendData.putInt(FilePropertyStore.decode(""), lockStatus);
                        sendData.putString("", lockStatusContext.toJSON());
                    }
                }
                // The flag is put even when no error code or counters were added, so 1006 always
                // forwards a message.
                sendData.putBoolean("", isfailed);
                sendMsg.setData(sendData);
                sendMsg.what = 1006;
                lockManager.authenPatternHandler.obtainMessage();
                lockManager.authenPatternHandler.sendMessage(sendMsg);
                OnePassLogger.d(PatternDbManager.decodeString(""),
                        FilePropertyStore.decode(""),
                        PatternDbManager.decodeString(""));
                break;
            }
            // Unlisted codes, 1005 among them, are only logged, and nothing reaches
            // authenPatternHandler.
            default:
                OnePassLogger.d(PatternDbManager.decodeString(""),
                        FilePropertyStore.decode(""),
                        PatternDbManager.decodeString(""));
                break;
        }
    }

}
