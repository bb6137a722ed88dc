/*
 * Collects string keys and operation names used in UAF and ASM message exchanges, plus small
 * string helpers. UAFMessage and ASMMessage share the value "message", so either name yields the
 * same key. xorChars is the only helper that transforms its input; decode, decodeString and h hand
 * their argument back as is.
 */
package com.priretec.onepass.fido.uaf.application;

public class UAFDefine {

    /**
     * UAFIntentType
     */
    public static final String UAFIntentType =     "UAFIntentType";
 
    /**
     * UAFOperation
     */
    public static final String UAFOperation =     "UAF_OPERATION";
 
    /**
     * UAFOperationCompletionStatus
     */
    public static final String UAFOperationCompletionStatus = "UAF_OPERATION_COMPLETION_STATUS";
 
    /**
     * UAFOperationRet
     */
    public static final String UAFOperationRet =    "UAF_OPERATION_RESULT";
 
    /**
     * UAFResponseCode
     */
    public static final String UAFResponseCode =    "responseCode";
 
    /**
     * UAFCommoneName
     */
    public static final String UAFCommoneName =     "componentName";
 
    /**
     * UAFErrorCode
     */
    public static final String UAFErrorCode =    "errorCode";
 
    /**
     * UAFDiscover
     */
    public static final String UAFDiscover =        "DISCOVER";
 
    /**
     * UAFDiscoverRet
     */
    public static final String UAFDiscoverRet =     "DISCOVER_RESULT";
 
    /**
     * UAFCheckPolicy
     */
    public static final String UAFCheckPolicy =     "CHECK_POLICY";
 
    /**
     * UAFCheckPolicyRet
     */
    public static final String UAFCheckPolicyRet =  "CHECK_POLICY_RESULT";
 
    /**
     * UAFMessage
     */
    public static final String UAFMessage =        "message";
    
    /**
     * ASMMessage
     */
    public static final String ASMMessage =        "message";
 
    /**
     * UAFOrigin
     */
    public static final String UAFOrigin =         "origin";
 
    /**
     * UAFChannelBindings
     */
    public static final String UAFChannelBindings = "channelBindings";
 
    /**
     * UAFDiscoveryData
     */
    public static final String UAFDiscoveryData =   "discoveryData";

    /**
     * ASMRegister
     */
    public static final String ASMRegister =        "Register";
 
    /**
     * ASMAuthenticate
     */
    public static final String ASMAuthenticate =   "Authenticate";
 
    /**
     * ASMDeregister
     */
    public static final String ASMDeregister =      "Deregister";
 
    /**
     * ASMGetRegister
     */
    public static final String ASMGetRegister =     "GetRegistrations";
 
    /**
     * ASMGetInfo
     */
    public static final String ASMGetInfo =         "GetInfo";
 
    /**
     * ASMOpenSettings
     */
    public static final String ASMOpenSettings =   "OpenSettings";

    /**
     * XORs the characters alternately with 47 and 59, starting from the last one.
     */
    public static String xorChars(final String srcString) {
        // The output has the same length as the input, and an empty input gives an empty result
        // because the loop body never runs.
        final int stringLength = srcString.length();
        char[] dstCharArray = new char[stringLength];
        // Example "ab": index 1 'b' (98) ^ 47 = 77 'M', then index 0 'a' (97) ^ 59 = 90 'Z',
        // giving "ZM". For "abc", index 0 gets 47 instead, because the alternation is counted from
        // the end, so the key for the first character depends on whether the length is odd or
        // even.
        for (int iteration = stringLength - 1; iteration >=0; iteration -= 2) {
            final char charFirst  = (char) (srcString.charAt(iteration) ^ 47);
            dstCharArray[iteration] = charFirst;

            // With an odd length this stops once index 0 is filled, so charAt(-1) is never read.
            if (iteration < 1) {
                break;
            }
            char charSecond = (char) (srcString.charAt(iteration - 1) ^ 59);
            dstCharArray[iteration - 1] = charSecond;
        }
        // Running xorChars twice returns the original string, since the length, and with it each
        // position's key, stays the same.
        return new String(dstCharArray);
    }
    
    /**
     * Like decodeString and h below, returns the input unchanged.
     */
    public static String decode(final String s) {
        return s;
    }
    
    public static String decodeString(final String s) {
        return s;
    }
    
    public static String h(final String s) {
        return s;
    }
}
