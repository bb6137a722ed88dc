package com.priretec.onepass.oms.asm.storage;

import android.database.Cursor;

import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.crypto.CryptoUtils;
import com.priretec.onepass.fido.tlv.SignResponse;
import com.priretec.onepass.fido.bytes.ByteArrays;
import com.priretec.onepass.oms.asm.command.AuthenticatorInfo;

/**
 * Reader class for tokens info
 */
public class TokenInfoReader {
    
	/**
	 * AAID column
	 */
    public static final String COLUMN_AAID = "aaid";
    
    /**
     * ASM token column
     */
    public static final String COLUMN_ASM_TOKEN = "asmtoken";
    
    /**
     * UV Token column
     */
    public static final String COLUMN_UV_TOKEN = "uvtoken";
    
    /**
     * Token table name
     */
    public static final String TABLE_NAME = "tokeninfotbl";

    /**
     * Returns authenticator tag
     * 
     * @return <b>authenticator tag</b>
     */
    public static String getAuthenticatorTag() {
        return AuthenticatorInfo.decodeString("");
    }

    /**
     * Reads AAID
     * 
     * @param cursor cursor to access DB
     * @return AAID
     */
    public static String readAaid(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COLUMN_AAID));
    }

    /**
     * Decode string
     * 
     * @param str string to decode
     * @return decoded string
     */
    public static String xorDecode(String str) {
        char[] decodedChars = new char[str.length()];
        byte key1 = 9;
        byte key2 = 118;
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
     * Reads UV Token
     * 
     * @param cursor cursor to access DB
     * @return UV Token
     */
    public static byte[] readUvToken(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(COLUMN_UV_TOKEN));
    }

    /**
     * Generates token string
     * 
     * @return <b>token string</b>, or null if random bytes could not be generated
     */
    public static String generateTokenString() {
        byte[] randomBytes = new byte[32];
        try {
            CryptoUtils.fillRandomBytes(randomBytes);
        } catch (CodedException e) {
            return null;
        }
        String tokenStr = ByteArrays.encodeToString(randomBytes);
        return AuthenticatorInfo.decodeString("") + tokenStr + SignResponse.xorDecode("");
    }

    /**
     * Reads ASM token
     * 
     * @param cursor cursor to access DB
     * @return ASM token
     */
    public static byte[] readAsmToken(Cursor cursor) {
        return cursor.getBlob(cursor.getColumnIndex(COLUMN_ASM_TOKEN));
    }

    /**
     * Returns token separator tag
     * 
     * @return <b>token separator tag</b>
     */
    public static String getTokenSeparatorTag() {
        return SignResponse.xorDecode("");
    }

    // Hidden-string decoders: hand back what they are given.
    public static String decode(String s) {
        return s;
    }
}
