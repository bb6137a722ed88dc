package app.apps;

public final class XorDecoder2 {
    // Decodes from the end, alternating two XOR keys
    public static String decode(Object input) {
        String encoded = (String) input;
        int length = encoded.length();
        char[] decoded = new char[length];

        int index = length - 1;
        while (index >= 0) {
            char c = encoded.charAt(index);
            char c2 = (char)(c ^ 0x64);
            index--;
            decoded[index + 1] = c2;

            if (index < 0) {
                break;
            }

            c = encoded.charAt(index);
            c2 = (char)(c ^ 0x48);
            index--;
            decoded[index + 1] = c2;
        }

        return new String(decoded);
    }

    // Callers use this name for the same decoder.
    public static String decodeString(Object input) {
        return decode(input);
    }
}
