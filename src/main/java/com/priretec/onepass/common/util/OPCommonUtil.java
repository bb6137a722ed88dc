/*
 * Measures time between paired checkTimeStart and checkTimeEnd calls that share a message string,
 * and logs the result in seconds. When OPLoggerManager reports the log is not writable, both
 * methods only log and return. Start times live in a static map that is created on first use. An
 * end call removes its key, so each recorded start is matched by at most one end.
 */
package com.priretec.onepass.common.util;

import com.priretec.onepass.common.context.struct.CertInfo;
import com.priretec.onepass.common.logger.OPLoggerManager;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.ui.OPUIDesign;

import java.util.HashMap;

public class OPCommonUtil {
    final private static String tag = "OPCommonUtil";
    /**
     * Stays null until a start is recorded while logging is writable.
     */
    private static HashMap<String, Long> timestamps;

    public static void checkTimeStart(String strMsg) {
        if(!OPLoggerManager.GetIsWritableLog()) {
            OnePassLogger.i(tag, OPUIDesign.xorDecode(""), CertInfo.decodeString(""));
            return;
        }
        if (strMsg != null && !strMsg.isEmpty())
        {
            if (timestamps == null)
                timestamps = new HashMap<String, Long>();
            OnePassLogger.i(tag, OPUIDesign.xorDecode(""), String.format(CertInfo.decodeString(""), strMsg));
            // A second start with the same message replaces the earlier time, so the next end
            // measures from the latest start.
            timestamps.put(strMsg, System.currentTimeMillis());
        }
        else
            OnePassLogger.w(tag, OPUIDesign.xorDecode(""), CertInfo.decodeString(""));
    }

    public static void checkTimeEnd(String strMsg) {
        if(!OPLoggerManager.GetIsWritableLog()) {
            OnePassLogger.i(tag, CertInfo.decodeString(""), OPUIDesign.xorDecode(""));
            return;
        }
        if (timestamps != null && strMsg != null && !strMsg.isEmpty())
        {
            Object stored = timestamps.get(strMsg);
            // An end with no matching start only logs a warning.
            if (stored == null) {
                OnePassLogger.w(tag, CertInfo.decodeString(""), OPUIDesign.xorDecode(""));
            }
            else {
                long prev = System.currentTimeMillis();
                long time = (long) stored;
                // The millisecond difference is divided by 1000 as a double before formatting; for
                // example, 1500 ms becomes 1.5.
                String diff =  String.format(CertInfo.decodeString(""), (double)(prev - time) /1000 );
                OnePassLogger.i(tag, OPUIDesign.xorDecode(""), String.format(CertInfo.decodeString(""), strMsg, diff));
                timestamps.remove(strMsg);
            }
        }
        else
            OnePassLogger.w(tag, CertInfo.decodeString(""), OPUIDesign.xorDecode(""));
    }
}
