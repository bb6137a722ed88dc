/*
 * Provides static logging calls whose bodies are empty, so calling them has no effect, plus two
 * standalone character helpers.
 */
package com.priretec.onepass.common.crypto.ks;

// Logging is disabled in this build: the output methods do nothing.
public class KSLogger {
    private final static boolean enabled = true;
    
    private static final String TAG = "lumen";

    public static void v( String prefix, String str )
    {
    }

    public static void d( String prefix, String str )
    {
    }

    public static void e( String prefix, String str )
    {
    }
	
	public static boolean isISOControl(char code) {
		// True for 0x00–0x1F and 0x7F–0x9F. For example, 0x85 gives true and 0x20 gives false.
		return (code <= 0x9f) && ( (code <= 0x1f) || (code >= 0x7f) );
	}
    
    public static char forDigit(int digit, int radix) {
        // Bad input returns '\0' instead of throwing. The digit is checked first, so digit 5 with
        // radix 40 passes here and then fails the radix test.
        if (digit >= radix || digit < 0) {
            return '\0';
        }
        if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
		    return '\0';
        }

        char value;
        // Digits 0–9 count up from 0x30 ('0'). Higher digits become lowercase letters, because
        // 0x57 + 10 is 0x61 ('a'), so 11 gives 'b'.
        if (digit < 10) {
            value = (char) (0x30 + digit);
        } else {
            value = (char) (0x57 + digit);
        }

        return value;
    }
    
	public static void error( String func ) { }
    
    public static void	printHex( byte[] data )				{ }

	public static void trace(String str)					{ }

	public static void printHex( String prefix, byte[] data )	{ }
	public static void printHex( String prefix, byte[] data, int offset, int size ) {
    }
}
