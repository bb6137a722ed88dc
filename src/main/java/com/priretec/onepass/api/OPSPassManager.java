package com.priretec.onepass.api;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.context.AdditionalSPassResponseContext;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.metadata.StatusReport;

public class OPSPassManager {
    private final static String logTag = "OPSPassManager";

    /**
     * Set the application ID and app cert hash for Samsung Pass.
     *
     * @param appID       The application id from Samsung
     * @param appCertHash The app cert hash from Samsung
     */
    public static void setInfoSamsungPass(String appID, String appCertHash) {
        OnePassLogger.i(logTag, AuthException.decode(""), StatusReport.decode("") + appID);
        OnePassLogger.i(logTag, AuthException.decode(""), StatusReport.decode("") + appCertHash);
        AdditionalSPassResponseContext.setAppId(appID);
        AdditionalSPassResponseContext.setAppCertHash(appCertHash);
    }
}
