package com.priretec.onepass.api;

import android.content.Context;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPDeviceManager;
import com.priretec.onepass.common.util.OPRandomKeyGenerator;
import com.priretec.onepass.fido.client.process.UAFFacetID;
import com.priretec.onepass.fido.uaf.metadata.Registry;
import com.priretec.onepass.fido.uaf.processor.RegReq;

/**
 * API Class의 공통 API
 *
 */
public class OPUtil {
    private final static String logTag = "OPUtil";

    public OPUtil() {
    }

    /**
     * FacetID를 얻는다.
     *
     * @param context 애플리케이션의 Context
     * @return facetId 값
     */
    public static String getAppID(Context context) {
        try {
            return UAFFacetID.computeFacetId(context);
        } catch (Exception e) {
            OnePassLogger.e(logTag, RegReq.decode(""), Registry.decode("") + e);
            return null;
        }
    }

    /**
     * Device ID를 가져온다.
     */
    public static String getDeviceID(Context context) {
        return OPDeviceManager.getDeviceID(context);
    }

    public static String getServiceTranID() {
        return new OPRandomKeyGenerator().nextNumberKey();
    }

    /**
     * Set the device ID.
     * @param newDeviceID a new device ID for the device.
     */
    public static void setDeviceID(String newDeviceID , Context context) {
        OnePassLogger.i(logTag, RegReq.decode(""), Registry.decode("") + newDeviceID);
        OPDeviceManager.setDeviceID(newDeviceID , context);
    }
}
