/*
 * Wraps an array of display PNG descriptors so it can be read from and written to a bare JSON
 * array. The class also carries static string helpers.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.fido.uaf.util.Util;

public class DisplayPNGCharacteristicsDescriptors {
    private DisplayPNGCharacteristicsDescriptor[] displayPNGCharacteristicsDescriptors;

    public static DisplayPNGCharacteristicsDescriptors fromJson(String json) {
        DisplayPNGCharacteristicsDescriptor[] parsed = Util.gson.fromJson(json, DisplayPNGCharacteristicsDescriptor[].class);
        DisplayPNGCharacteristicsDescriptors descriptors = new DisplayPNGCharacteristicsDescriptors();
        descriptors.setDisplayPNGCharacteristicsDescriptors(parsed);
        return descriptors;
    }

    // XORs the characters from the end, alternating the keys 0x78 and 0x3f
    public static String xorDecode(String input) {
        int length = input.length();
        char[] chars = new char[length];

        // Walks from the last index toward 0, two characters per pass. With length 3, index 2 gets
        // 120, index 1 gets 63 and index 0 gets 120, while an even length gives index 0 the key
        // 63. XOR is its own inverse, so decoding the output again returns the input.
        for (int index = length - 1; index >= 0; --index) {
            chars[index] = (char) (input.charAt(index) ^ 120);
            if (--index < 0) {
                break;
            }
            chars[index] = (char) (input.charAt(index) ^ 63);
        }
        return new String(chars);
    }

    public String toJson() {
        return Util.gson.toJson(this.displayPNGCharacteristicsDescriptors);
    }

    public void setDisplayPNGCharacteristicsDescriptors(DisplayPNGCharacteristicsDescriptor[] displayPNGCharacteristicsDescriptors) {
        this.displayPNGCharacteristicsDescriptors = displayPNGCharacteristicsDescriptors;
    }

    public DisplayPNGCharacteristicsDescriptor[] getDisplayPNGCharacteristicsDescriptors() {
        return displayPNGCharacteristicsDescriptors;
    }
    
    /**
     * Returns its argument unchanged, and decodeString does the same.
     */
    public static String decode(final String s) {
        return s;
    }
    
    public static String decodeString(final String s) {
        return s;
    }
}
