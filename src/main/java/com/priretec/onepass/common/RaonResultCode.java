/*
 * Turns numeric result codes into message strings for display. Most codes resolve to Android
 * string resources, whose ids RaonUtil.getResourceId looks up from names produced by the
 * StatusCode and VerificationMethodDescriptor decode helpers. A second group returns a decoded
 * literal directly. getFormatedMessage and getErrorMessage switch over the same case list and
 * differ only in their null-context and default handling. getFormattedCode moves codes into the
 * 200000 range these switches use. unscramble and decode are separate string helpers.
 */
package com.priretec.onepass.common;

import android.content.Context;

import com.priretec.onepass.common.error.OPResultCode;
import com.priretec.onepass.common.util.OPByteUtils;
import com.priretec.onepass.fido.client.asm.protocol.StatusCode;
import com.priretec.onepass.fido.uaf.metadata.VerificationMethodDescriptor;

public class RaonResultCode {

    /**
     * Returns the caller's errorMessage unchanged when context is null, which can be null. With a
     * context, a recognised code takes its own text and the caller's errorMessage is ignored.
     */
    public static String getFormatedMessage(int errorCode, String errorMessage, Context context) {
        String remsg = null;
        if (context == null) {
            remsg = errorMessage;
            return remsg;
        } else {
            switch(errorCode) {
                case 206008:
                    // Context.getString throws Resources.NotFoundException if the resolved id does
                    // not name a string resource.
                    remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
                    break;
                case 206009:
                    remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
                    break;
                case 206010:
                    remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
                    break;
                case 206021:
                    remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
                    break;
                case 206026:
                    remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
                    break;
                // Codes 206041 through 208014 return a decoded literal instead of a string
                // resource, so this text does not come from the app's resources.
                case 206041:
                    remsg = VerificationMethodDescriptor.decodeXor("");
                    break;
                case 206042:
                    remsg = StatusCode.xorDecode("");
                    break;
                case 206043:
                    remsg = StatusCode.xorDecode("");
                    break;
                case 208008:
                    remsg = VerificationMethodDescriptor.decodeXor("");
                    break;
                case 208009:
                    remsg = StatusCode.xorDecode("");
                    break;
                case 208010:
                    remsg = VerificationMethodDescriptor.decodeXor("");
                    break;
                case 208011:
                    remsg = StatusCode.xorDecode("");
                    break;
                case 208012:
                    remsg = VerificationMethodDescriptor.decodeXor("");
                    break;
                case 208013:
                    remsg = StatusCode.xorDecode("");
                    break;
                case 208014:
                    remsg = VerificationMethodDescriptor.decodeXor("");
                    break;
                case 209003:
                    remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
                    break;
                case 209005:
                    remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
                    break;
                case 209006:
                    remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
                    break;
                case 209007:
                    remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
                    break;
                case 209008:
                    remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
                    break;
                case 209010:
                    // For 209010 and 209013, the two decode helpers are passed in the opposite
                    // order from every other resource case.
                    remsg = context.getString(RaonUtil.getResourceId(VerificationMethodDescriptor.decodeXor(""), StatusCode.xorDecode(""), context));
                    break;
                case 209013:
                    remsg = context.getString(RaonUtil.getResourceId(VerificationMethodDescriptor.decodeXor(""), StatusCode.xorDecode(""), context));
                    break;
                case 209255:
                    remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
                    break;
                default:
                    // An unknown code keeps the caller's message if OPByteUtils.isEmpty says it
                    // has content, and falls back to the generic resource otherwise.
                    if (!OPByteUtils.isEmpty(errorMessage)) {
                        remsg = errorMessage;
                    } else {
                        remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
                    }
            }

            return remsg;
        }
    }

    /**
     * Takes the same code mapping as getFormatedMessage but has no caller message to fall back on.
     * A code added to one switch has to be added to the other, or the two methods will give
     * different results.
     */
    public static String getErrorMessage(int errorCode, Context context) {
        String remsg = null;
        // Unlike getFormatedMessage, a null context gives an empty string here, never null.
        if (context == null) {
            remsg = "";
            return remsg;
        } else {
            switch(errorCode) {
                case 206008:
                    remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
                    break;
                case 206009:
                    remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
                    break;
                case 206010:
                    remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
                    break;
                case 206021:
                    remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
                    break;
                case 206026:
                    remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
                    break;
                case 206041:
                    remsg = VerificationMethodDescriptor.decodeXor("");
                    break;
                case 206042:
                    remsg = StatusCode.xorDecode("");
                    break;
                case 206043:
                    remsg = StatusCode.xorDecode("");
                    break;
                case 208008:
                    remsg = VerificationMethodDescriptor.decodeXor("");
                    break;
                case 208009:
                    remsg = StatusCode.xorDecode("");
                    break;
                case 208010:
                    remsg = VerificationMethodDescriptor.decodeXor("");
                    break;
                case 208011:
                    remsg = StatusCode.xorDecode("");
                    break;
                case 208012:
                    remsg = VerificationMethodDescriptor.decodeXor("");
                    break;
                case 208013:
                    remsg = StatusCode.xorDecode("");
                    break;
                case 208014:
                    remsg = VerificationMethodDescriptor.decodeXor("");
                    break;
                case 209003:
                    remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
                    break;
                case 209005:
                    remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
                    break;
                case 209006:
                    remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
                    break;
                case 209007:
                    remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
                    break;
                case 209008:
                    remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
                    break;
                case 209010:
                    remsg = context.getString(RaonUtil.getResourceId(VerificationMethodDescriptor.decodeXor(""), StatusCode.xorDecode(""), context));
                    break;
                case 209013:
                    remsg = context.getString(RaonUtil.getResourceId(VerificationMethodDescriptor.decodeXor(""), StatusCode.xorDecode(""), context));
                    break;
                case 209255:
                    remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
                    break;
                default:
                    // Every unrecognised code maps to the one generic resource string.
                    remsg = context.getString(RaonUtil.getResourceId(StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""), context));
            }

            return remsg;
        }
    }

    /**
     * Codes that OPResultCode classes as neither server nor Android get 200000 added, and the rest
     * pass through unchanged. For example, if 6008 is in neither class it becomes 206008, which
     * both switches recognise. A server or Android code is returned as it is.
     */
    public static int getFormattedCode(int errorCode) {
        return !OPResultCode.isServer(errorCode) && !OPResultCode.isAndroid(errorCode) ? errorCode + 200000 : errorCode;
    }

    // Decodes from the end, XOR-ing characters alternately with 0x39 and 0x0A.
    public static String unscramble(String str) {
        // Passing null makes str.length() throw NullPointerException.
        int length = str.length();
        char[] res = new char[length];

        // Index positions, counted from the end, fix which key each character gets. For length 4,
        // indices 3 and 1 use 57 and indices 2 and 0 use 10. For length 3, indices 2 and 0 use 57
        // and index 1 uses 10.
        for(int i = length - 1; i >= 0; --i) {
            res[i] = (char)(str.charAt(i) ^ 57);
            // This second decrement moves onto the other half of the pair. The break stops the
            // loop when an odd-length string has already ended on index 0.
            if (--i < 0) {
                break;
            }

            res[i] = (char)(str.charAt(i) ^ 10);
        }

        return new String(res);
    }
    
    /**
     * Identity function that returns its argument unchanged, including null.
     */
    public static String decode(final String s) {
        return s;
    }
}
