/*
 * Wraps OPHistoryDBHelper for callers that hold a raw service image: the image is reduced to a
 * SHA-256 hex string, and that string is what gets stored and compared. isEnableReUsePassCode asks
 * the helper whether the same combination already exists. updatePasscode records a new row and
 * then trims the history for that combination to count rows.
 */
package com.priretec.onepass.common.history;

import android.content.Context;

import com.priretec.onepass.common.crypto.OPCryptoHelper;
import com.priretec.onepass.common.crypto.ks.KSCms;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.error.OPResultCode;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;

public class OPHistoryManager {
    private OPHistoryDBHelper dbHelper;
    private static final String TAG = "HistoryManager";

    public OPHistoryManager(Context context) {
        dbHelper = new OPHistoryDBHelper(context);
    }

    /**
     * Returns null instead of throwing when hashing fails, so callers pass null on to the helper.
     */
    private String hashToHex(byte[] serviceImage) {
        try {
            byte[] hashedServiceImage = OPCryptoHelper.hashWithSHA256(serviceImage);
            String serviceImageHex = OPByteUtils.byteArrayToHexString(hashedServiceImage);
            return serviceImageHex;
        } catch (OPException e) {
            OnePassLogger.e(TAG, KSCms.decodeValue(""), "");
            return null;
        }
    }

    public boolean isEnableReUsePassCode(String appName, String serviceName, String userId, String servicePasscode, byte[] serviceImage) {
        OnePassLogger.i(TAG, OPResultCode.decodeText(""), KSCms.decodeValue(""));
        // The arguments land in idColumn, passcodeColumn, accountColumn, serviceColumn and
        // hashColumn in the order given here. insert and udpateInfo use the same placement, so
        // this lookup addresses the rows updatePasscode writes.
        return dbHelper.isEnableSelect(appName, serviceName, userId, servicePasscode, hashToHex(serviceImage));
    }

    public void updatePasscode(String appName, String serviceName, String userId, String servicePasscode, byte[] serviceImage, int count) {
        OnePassLogger.i(TAG, OPResultCode.decodeText(""), KSCms.decodeValue(""));
        // Insert runs before the trim so the new row is counted against count. With count 5 and
        // five earlier rows, the sixth row added here leaves one row for udpateInfo to delete.
        dbHelper.insert(appName, serviceName, userId, servicePasscode, hashToHex(serviceImage));
        dbHelper.udpateInfo(appName, serviceName, userId, servicePasscode, count);
    }
}
