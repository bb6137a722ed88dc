/*
 * Pulls single fields out of a raw UAF message string with two precompiled regular expressions,
 * one for the operation and one for the application ID. Each parser takes the first capture group
 * of the first match found anywhere in the text and trims it. Both return null when the input is
 * null, when nothing matches, or when reading the group fails.
 */
package com.priretec.onepass.fido.client.process;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.metadata.PatternAccuracyDescriptor;
import com.priretec.onepass.fido.uaf.processor.RegReq;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternParser {
    private static final String CLASS_NAME = "";
    /**
     * Flag value 2 is Pattern.CASE_INSENSITIVE, so both patterns ignore letter case.
     */
    private static Pattern PTN_APPID = Pattern.compile(PatternAccuracyDescriptor.decodeXor(""), 2);
    private static Pattern PTN_OP = Pattern.compile(RegReq.xorDecode(""), 2);

    /**
     * Returns the trimmed operation value, or null. The caller in UAFClient uses substring checks
     * on it to pick the request type.
     */
    public static String parseOperation(String uafMessage) {
        OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeXor(""), RegReq.xorDecode(""));
        OnePassLogger.i(CLASS_NAME, PatternAccuracyDescriptor.decodeXor(""), RegReq.xorDecode("") + uafMessage);
        String uafOperation = null;
        if (uafMessage != null) {
            Matcher m = PTN_OP.matcher(uafMessage);
            // find scans for the first match anywhere in the message, so surrounding text does not
            // prevent a result.
            if (m.find()) {
                try {
                    // the first capture group holds the operation value
                    uafOperation = m.group(1).trim();
                } catch (Exception e) {
                    // If group 1 took no part in the match, group returns null and trim throws.
                    // The failure is logged, and uafOperation stays null.
                    OnePassLogger.e(CLASS_NAME, PatternAccuracyDescriptor.decodeXor(""), RegReq.xorDecode("") + e.getMessage());
                    System.out.println(PatternAccuracyDescriptor.decodeXor("") + uafMessage);
                }
            }
        }
        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), PatternAccuracyDescriptor.decodeXor(""));
        return uafOperation;
    }

    /**
     * Works the same way as parseOperation but uses the application ID pattern. It returns the
     * trimmed ID, or null if the input is null, nothing matches, or reading the group fails.
     */
    public static String parseAppId(String uafMessage) {
        OnePassLogger.d(CLASS_NAME, RegReq.xorDecode(""), PatternAccuracyDescriptor.decodeXor(""));
        OnePassLogger.i(CLASS_NAME, RegReq.xorDecode(""), PatternAccuracyDescriptor.decodeXor("") + uafMessage);
        String appId = null;
        if (uafMessage != null) {
            Matcher m = PTN_APPID.matcher(uafMessage);
            if (m.find()) {
                try {
                    // the first capture group holds the appID value
                    appId = m.group(1).trim();
                } catch (Exception e) {
                    // The catch leaves appId null, so a failed read looks the same to callers as
                    // no match.
                    OnePassLogger.e(CLASS_NAME, RegReq.xorDecode(""), PatternAccuracyDescriptor.decodeXor("") + e.getMessage());
                    System.out.println(RegReq.xorDecode("") + uafMessage);
                }
            }
        }
        OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeXor(""), RegReq.xorDecode(""));
        return appId;
    }
}
