/*
 * Decodes a string by XOR with two alternating keys, working from the last character back;
 * decodeString forwards to decode. The class extends Thread but adds no run override, and both
 * members are static.
 */
package app.apps;

public final class XorDecoderThread extends Thread {
    // Decodes from the end, alternating two XOR keys
    public static String decode(Object input) {
        String value = (String) input;
        int length = value.length();
        char[] result = new char[length];

        int index = length - 1;
        while (index >= 0) {
            char encoded = value.charAt(index);
            // Example with length 2: index 1 uses 0x3A and index 0 uses 0x1D. With length 3,
            // indexes 2 and 0 use 0x3A. An empty input returns an empty string.
            char decoded = (char)(encoded ^ 0x3A);
            index--;
            result[index + 1] = decoded;

            if (index < 0) {
                break;
            }

            encoded = value.charAt(index);
            decoded = (char)(encoded ^ 0x1D);
            index--;
            result[index + 1] = decoded;
        }

        return new String(result);
    }

    // Callers use this name for the same decoder.
    public static String decodeString(Object input) {
        return decode(input);
    }
}
