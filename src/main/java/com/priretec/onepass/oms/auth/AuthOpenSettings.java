package com.priretec.onepass.oms.auth;

import android.content.Context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.bytes.ByteArrays;
import com.priretec.onepass.oms.asm.command.AuthenticateOut;
import com.priretec.onepass.oms.asm.storage.TokenInfoReader;
import com.priretec.onepass.oms.deregister.DeregisterResponse2;
import com.priretec.onepass.oms.deregister.OpenSettingsCommand;
import com.priretec.onepass.oms.deregister.OpenSettingsResponse2;

/**
 * OpenSettings 커맨드 처리
 */
public class AuthOpenSettings {

    /**
     * Tag name of this class.
     */
    private static final String TAG = "Auth_OpenSettings";

    /**
     * Creates response payload for protocol error
     *
     * Parameters
     *  statusCode - status code
     *
     * Return values
     *  payload bytes.
     */
    private static byte[] buildShortPayload(short statusCode) {


        OnePassLogger.d(TAG, TokenInfoReader.xorDecode(""), AuthenticateOut.xorTransform(""));

        OnePassLogger.i(TAG, TokenInfoReader.xorDecode(""), AuthenticateOut.xorTransform("") + statusCode);

        DeregisterResponse2 dereg = new DeregisterResponse2();
        dereg.setHandle(Short.valueOf(statusCode));
        byte[] payload = null;
        try {
            payload = dereg.toBytes();
        } catch (CodedException e) {

            OnePassLogger.e(TAG, TokenInfoReader.xorDecode(""), AuthenticateOut.xorTransform("") + e.getMessage());
        }

        //log...end method
        OnePassLogger.d(TAG, TokenInfoReader.xorDecode(""), AuthenticateOut.xorTransform(""));

        return payload;
    }

    /**
     * Checks parameters from input bytes(binary) and returns payload for next step.
     *
     * Parameters
     *  context - application context
     *  byteInput - input bytes
     *
     * Return values
     *  result bytes(binary).
     */
    public byte[] fetchAuthSettings(Context context, byte[] byteInput) {


        //log...start method
        OnePassLogger.d(TAG, TokenInfoReader.xorDecode(""), AuthenticateOut.xorTransform(""));

        OnePassLogger.i(TAG, TokenInfoReader.xorDecode(""), AuthenticateOut.xorTransform("") + ByteArrays.toHexString(byteInput));

        byte[] payload = null;
        try{
            OpenSettingsCommand.parse(byteInput);                                                   // [Input data] check
        }catch(CodedException e){
            // 입력 데이터 파싱 에러 처리
            payload = buildShortPayload((short)1);                                                                  // 상태 코드 1을 payload 형태로 변환

            OnePassLogger.e(TAG, TokenInfoReader.xorDecode(""),          // 로그 출력
                    AuthenticateOut.xorTransform("") + ByteArrays.toHexString(payload));
            //log...end method
            OnePassLogger.d(TAG, TokenInfoReader.xorDecode(""), AuthenticateOut.xorTransform(""));

            return payload;
        }

      OpenSettingsResponse2 res = new OpenSettingsResponse2();

        res.setStatus(Short.valueOf((short)6));

        try {
            payload = res.toBytes();
        } catch (CodedException e) {

            // OpenSettingsResponse2 직렬화 에러 처리
            payload = buildShortPayload((short)1);

            OnePassLogger.e(TAG, TokenInfoReader.xorDecode(""), AuthenticateOut.xorTransform("") + ByteArrays.toHexString(payload));     // 로그 출력

            //log...end method
            OnePassLogger.d(TAG, TokenInfoReader.xorDecode(""), AuthenticateOut.xorTransform(""));

            return payload;
        }

        OnePassLogger.i(TAG, TokenInfoReader.xorDecode(""), AuthenticateOut.xorTransform("") + ByteArrays.toHexString(payload));

        //log...end method
        OnePassLogger.d(TAG, TokenInfoReader.xorDecode(""), AuthenticateOut.xorTransform(""));

        return payload;
    }

}
