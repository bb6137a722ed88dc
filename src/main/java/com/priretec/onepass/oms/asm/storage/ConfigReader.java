package com.priretec.onepass.oms.asm.storage;

import android.database.Cursor;

import com.priretec.onepass.oms.asm.command.GetRegistrationsOut;
import com.priretec.onepass.oms.io.ValidationHelper;

/**
 * Reader class for config data
 */
public class ConfigReader {
    
	/**
	 * Authenticator index column
	 */
    public static final String COLUMN_AUTH_INDEX = "authindex";
    
    /**
     * Config table name
     */
    public static final String TABLE_NAME = "configtbl";

    /**
     * Reads config tag
     * 
     * @return <b>config tag</b>
     */
    public static String getConfigTag() {
        return ValidationHelper.unscramble("");
    }

    /**
     * Xor decode string
     * 
     * @param str string to decode
     * @return decoded string
     */
    public static String xorDecode(String str) {
        char[] decodedChars = new char[str.length()];
        byte key1 = 42;
        byte key2 = 91;
        int pos;
        // walks from the end, alternating the two keys
        for (pos = str.length() - 1; pos >= 0; pos--) {
            decodedChars[pos] = (char) (str.charAt(pos) ^ key2);
            if(--pos < 0) {
                break;
            }
            decodedChars[pos] = (char) (str.charAt(pos) ^ key1);
        }
        return new String(decodedChars);
    }

    /**
     * Read authentication index
     * 
     * @param cursor cursor to access DB
     * @return authentication index
     */
    public static short readAuthIndex(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex(COLUMN_AUTH_INDEX));
    }

    /**
     * Read registrations tag
     * 
     * @return <b>registrations tag</b>
     */
    public static String getRegistrationsTag() {
        return GetRegistrationsOut.decodeString("");
    }

    /**
     * Read config log tag
     * 
     * @return <b>config log tag</b>
     */
    public static String getConfigLogTag() {
        return ValidationHelper.unscramble("");
    }
}
