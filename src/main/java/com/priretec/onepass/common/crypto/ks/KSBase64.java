/*
 * Converts between bytes and standard Base64 text with the usual 64-symbol alphabet and '='
 * padding. It encodes through alphabet and decodes through decodeTable, which the static block
 * fills once. encode turns each 3-byte group into 4 symbols and pads the last group. The decode
 * overloads take a String or ASCII bytes; each sizes its output from the trailing padding, decodes
 * every full quad but the last in a loop, then finishes the last quad according to its padding.
 * Line breaks are neither written nor accepted.
 */
package com.priretec.onepass.common.crypto.ks;

public class KSBase64 {

    

    ////////////////////////////////////////////////////////////////////////////////////////////

    //Variables

    ////////////////////////////////////////////////////////////////////////////////////////////

    

    /**

    * Encoding table.

    */

    private static final byte[] alphabet = { (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E',

            (byte) 'F', (byte) 'G', (byte) 'H', (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M',

            (byte) 'N', (byte) 'O', (byte) 'P', (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U',

            (byte) 'V', (byte) 'W', (byte) 'X', (byte) 'Y', (byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c',

            (byte) 'd', (byte) 'e', (byte) 'f', (byte) 'g', (byte) 'h', (byte) 'i', (byte) 'j', (byte) 'k',

            (byte) 'l', (byte) 'm', (byte) 'n', (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's',

            (byte) 't', (byte) 'u', (byte) 'v', (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z', (byte) '0',

            (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7', (byte) '8',

            (byte) '9', (byte) '+', (byte) '/' };

    

    /**

    * Decoding table.

    */

    private static final byte[] decodeTable = new byte[128];

    

    static {

        /**

        * Filling decoding table.

        */

        for (int i = 'A'; i <= 'Z'; i++) {

            // Maps each symbol's ASCII code to its 6-bit value: 'A'..'Z' to 0..25, 'a'..'z' to
            // 26..51 and '0'..'9' to 52..61; entries not set here, '=' included, stay 0.
            decodeTable[i] = (byte) (i - 'A');

        }

        for (int i = 'a'; i <= 'z'; i++) {

            decodeTable[i] = (byte) (i - 'a' + 26);

        }

        for (int i = '0'; i <= '9'; i++) {

            decodeTable[i] = (byte) (i - '0' + 52);

        }



        // '+' and '/' take the last two values, 62 and 63.
        decodeTable['+'] = 62;

        decodeTable['/'] = 63;

    }

    

    ////////////////////////////////////////////////////////////////////////////////////////////

    //Methods

    ////////////////////////////////////////////////////////////////////////////////////////////

    

    /**

    * Decode data from BASE64 format.

    */

    public static byte[] decode(String BASE64) {

        // Input must be a multiple of 4 long, at least 4 chars and free of whitespace, and shorter
        // input throws. For example, "TWE=" ends in one '=', giving (4/4-1)*3+2 = 2 bytes, and
        // "TQ==" gives 1. Any other char below 128 decodes as 0, and a char of 128 or more
        // overruns decodeTable.
        byte[] decoded = new byte[ (BASE64.charAt(BASE64.length() - 2) == '=') ? 

                ((BASE64.length() / 4 - 1) * 3 + 1) : (BASE64.charAt(BASE64.length() - 1) == '=') ? 

                        ((BASE64.length() / 4 - 1) * 3 + 2) : 

                (BASE64.length() / 4 * 3) ];





        int j = 0;

        // Stops before the final quad, which the padding branches below decode, so the loop runs
        // length/4 - 1 times.
        for (int i = 0; i < BASE64.length() - 4; i += 4, j += 3) {

            byte digit1 = decodeTable[ BASE64.charAt(i) ];

            byte digit2 = decodeTable[ BASE64.charAt(i + 1) ];

            byte digit3 = decodeTable[ BASE64.charAt(i + 2) ];

            byte digit4 = decodeTable[ BASE64.charAt(i + 3) ];



            // Worked through "TWFu" (19, 22, 5, 46): 19<<2|22>>4 = 77, 22<<4|5>>2 = 353 cast to
            // 97, and 46|5<<6 = 366 cast to 110, giving "Man"; the byte casts drop the bits
            // shifted above 8.
            decoded[j] = (byte) ( (digit1 << 2) | (digit2 >> 4) );

            decoded[j + 1] = (byte) ( (digit2 << 4) | (digit3 >> 2) );

            decoded[j + 2] = (byte) (digit4 | (digit3 << 6));

        }



        // Two '=' leave one byte from the first two symbols, one '=' leaves two bytes from three
        // symbols, and no padding decodes all four symbols as the loop does.
        if (BASE64.charAt(BASE64.length() - 2) == '=') {

            byte digit1 = decodeTable[ BASE64.charAt(BASE64.length() - 4) ];

            byte digit2 = decodeTable[ BASE64.charAt(BASE64.length() - 3) ];



            decoded[decoded.length - 1] = (byte) ( (digit1 << 2) | (digit2 >> 4) );

        } else if (BASE64.charAt(BASE64.length() - 1) == '=') {

            byte digit1 = decodeTable[ BASE64.charAt(BASE64.length() - 4) ];

            byte digit2 = decodeTable[ BASE64.charAt(BASE64.length() - 3) ];

            byte digit3 = decodeTable[ BASE64.charAt(BASE64.length() - 2) ];



            decoded[decoded.length - 2] = (byte) ( (digit1 << 2) | (digit2 >> 4) );

            decoded[decoded.length - 1] = (byte) ( (digit2 << 4) | (digit3 >> 2) );

        } else {

            byte digit1 = decodeTable[ BASE64.charAt(BASE64.length() - 4) ];

            byte digit2 = decodeTable[ BASE64.charAt(BASE64.length() - 3) ];

            byte digit3 = decodeTable[ BASE64.charAt(BASE64.length() - 2) ];

            byte digit4 = decodeTable[ BASE64.charAt(BASE64.length() - 1) ];



            decoded[decoded.length - 3] = (byte) ( (digit1 << 2) | (digit2 >> 4) );

            decoded[decoded.length - 2] = (byte) ( (digit2 << 4) | (digit3 >> 2) );

            decoded[decoded.length - 1] = (byte) (digit4 | (digit3 << 6));

        }



        return decoded;

    }

    

    /**
     * Same algorithm as the String overload, run over ASCII bytes; a byte of 0x80 or more is
     * negative and indexes decodeTable out of range.
     */
    public static byte[] decode(byte[] BASE64) {

        byte[] decoded = new byte[ (BASE64[BASE64.length - 2] == '=') ? 

                ((BASE64.length / 4 - 1) * 3 + 1) : (BASE64[BASE64.length - 1] == '=') ? 

                        ((BASE64.length / 4 - 1) * 3 + 2) : 

                (BASE64.length / 4 * 3) ];





        int j = 0;

        for (int i = 0; i < BASE64.length - 4; i += 4, j += 3) {

            byte digit1 = decodeTable[ BASE64[i] ];

            byte digit2 = decodeTable[ BASE64[i + 1] ];

            byte digit3 = decodeTable[ BASE64[i + 2] ];

            byte digit4 = decodeTable[ BASE64[i + 3] ];



            decoded[j] = (byte) ( (digit1 << 2) | (digit2 >> 4) );

            decoded[j + 1] = (byte) ( (digit2 << 4) | (digit3 >> 2) );

            decoded[j + 2] = (byte) (digit4 | (digit3 << 6));

        }



        if (BASE64[BASE64.length - 2] == '=') {

            byte digit1 = decodeTable[ BASE64[BASE64.length - 4] ];

            byte digit2 = decodeTable[ BASE64[BASE64.length - 3] ];



            decoded[decoded.length - 1] = (byte) ( (digit1 << 2) | (digit2 >> 4) );

        } else if (BASE64[BASE64.length - 1] == '=') {

            byte digit1 = decodeTable[ BASE64[BASE64.length - 4] ];

            byte digit2 = decodeTable[ BASE64[BASE64.length - 3] ];

            byte digit3 = decodeTable[ BASE64[BASE64.length - 2] ];



            decoded[decoded.length - 2] = (byte) ( (digit1 << 2) | (digit2 >> 4) );

            decoded[decoded.length - 1] = (byte) ( (digit2 << 4) | (digit3 >> 2) );

        } else {

            byte digit1 = decodeTable[ BASE64[BASE64.length - 4] ];

            byte digit2 = decodeTable[ BASE64[BASE64.length - 3] ];

            byte digit3 = decodeTable[ BASE64[BASE64.length - 2] ];

            byte digit4 = decodeTable[ BASE64[BASE64.length - 1] ];



            decoded[decoded.length - 3] = (byte) ( (digit1 << 2) | (digit2 >> 4) );

            decoded[decoded.length - 2] = (byte) ( (digit2 << 4) | (digit3 >> 2) );

            decoded[decoded.length - 1] = (byte) (digit4 | (digit3 << 6));

        }



        return decoded;

    }

    

    /**

    * Encode data to BASE64 format.

    */

    public static byte[] encode(byte[] bytes) {

        // mod counts the bytes left over after full 3-byte groups and decides the padding: 0 gives
        // none, 1 gives "==" and 2 gives "=".
        int mod = bytes.length % 3;

        // Output is 4 symbols per started group, e.g. 5 bytes give (5/3+1)*4 = 8; an empty array
        // gives an empty result.
        byte[] encoded = new byte[ (mod == 0) ? ((bytes.length * 4) / 3) : ((bytes.length / 3 + 1) * 4) ];

        

        int i = 0;

        int j = 0;

        for (i = 0, j = 0; i < bytes.length - mod; i += 3, j += 4) {

            // & 0xff reads each byte as 0..255 so the shifts below bring in no sign bits; & 0x3f
            // keeps the 6 bits used as the alphabet index.
            int digit1 = bytes[i] & 0xff;

            int digit2 = bytes[i + 1] & 0xff;

            int digit3 = bytes[i + 2] & 0xff;



            encoded[j] = alphabet[ (digit1 >>> 2) & 0x3f ];

            encoded[j + 1] = alphabet[ ( (digit1 << 4) | (digit2 >>> 4) ) & 0x3f ];

            encoded[j + 2] = alphabet[ ( (digit2 << 2) | (digit3 >>> 6) ) & 0x3f ];

            encoded[j + 3] = alphabet[ digit3 & 0x3f ];

        }

        

        if (mod == 1) {

            i = bytes.length - 1;



            int digit1 = bytes[i] & 0xff;



            encoded[encoded.length - 4] = alphabet[ (digit1 >>> 2) & 0x3f ];

            // The lone byte's low 2 bits fill the top of the second symbol, and the rest of that
            // symbol is zero.
            encoded[encoded.length - 3] = alphabet[ (digit1 << 4) & 0x3f ];

            encoded[encoded.length - 2] = '=';

            encoded[encoded.length - 1] = '=';

        } else if (mod == 2) {

            i = bytes.length - 2;



            int digit1 = bytes[i] & 0xff;

            int digit2 = bytes[i + 1] & 0xff;



            // Example for "Ma" (77, 97): 77>>>2 = 19 'T', (77<<4|97>>>4)&0x3f = 22 'W',
            // (97<<2)&0x3f = 4 'E', then '=', giving "TWE=", which decode turns back into 2 bytes.
            encoded[encoded.length - 4] = alphabet[ (digit1 >>> 2) & 0x3f ];

            encoded[encoded.length - 3] = alphabet[ ( (digit1 << 4) | (digit2 >>> 4) ) & 0x3f ];

            encoded[encoded.length - 2] = alphabet[ (digit2 << 2) & 0x3f ];

            encoded[encoded.length - 1] = '=';

        }

        

        return encoded;

    }

}
