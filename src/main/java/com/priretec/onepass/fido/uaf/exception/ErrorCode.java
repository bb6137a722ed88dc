/*
 * Maps numeric error codes to message strings and supplies small string helpers. messageForCode
 * picks one string per code through a switch, taking each from a decoder in the metadata package.
 * xorDecode reverses an alternating two-key XOR, and decode and decodeString return their argument
 * unchanged.
 */
package com.priretec.onepass.fido.uaf.exception;

import com.priretec.onepass.fido.uaf.metadata.MetadataStatement;
import com.priretec.onepass.fido.uaf.metadata.StatusReport;

public class ErrorCode {
    private static final int INTERVAL_VALUE = 1;
    private static final int START_VALUE = -1;

    public static String messageForCode(int i) {

        // Only codes 208008 through 208014 have their own case, and each case returns at once, so
        // no case falls through to the next.
        switch (i) {

            case 208008:
                return MetadataStatement.xorDecode("");
            case 208009:
                return StatusReport.decodeXor("");
            case 208010:
                return MetadataStatement.xorDecode("");
            case 208011:
                return StatusReport.decodeXor("");
            case 208012:
                return MetadataStatement.xorDecode("");
            case 208013:
                return StatusReport.decodeXor("");
            case 208014:
                return MetadataStatement.xorDecode("");
        }
        // Any code outside that range lands here, including zero and negatives.
        return StatusReport.decodeXor("");
    }

    // Decodes from the last character backwards, alternating the two XOR keys
    public static String xorDecode(String encText) {
        char firstKey = 'g';
        char secondKey = 'H';

        // A null encText throws NullPointerException here.
        char[] charArray = encText.toCharArray();

        int index = charArray.length - 1;

        while (index >= 0) {
            charArray[index] = (char)(encText.charAt(index) ^ firstKey);

            index--;
            // This check ends odd-length input after a firstKey step. For length 3, firstKey goes
            // to indexes 2 and 0 and secondKey to index 1.
            if (index < 0) break;

            charArray[index] = (char)(encText.charAt(index) ^ secondKey);
            index--;
        }

        return new String(charArray);
    }
    
    public static String decode(final String s) {
        return s;
    }
    
    public static String decodeString(final String s) {
        return s;
    }
}
