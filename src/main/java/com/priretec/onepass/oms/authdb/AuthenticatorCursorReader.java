/*
 * Reads single authenticator columns from the current row of an Android Cursor, with one static
 * reader per column. Each reader looks its column up by name and then fetches it as a blob, a
 * short or an int. The blob columns go through the shared readBlob helper, and two readers keep
 * only the first byte of their blob. No reader moves the cursor, so the caller must place it on a
 * row first. The two label methods return helper-decoded text and never touch a cursor.
 */
package com.priretec.onepass.oms.authdb;

import android.database.Cursor;

import com.priretec.onepass.oms.asm.context.ExtensionContext;
import com.priretec.onepass.oms.asm.storage.TokenInfoReader;

public class AuthenticatorCursorReader {
    public static final String AAID = "aaid";
    public static final String ATTEST_FULL = "attestfull";
    public static final String ATTEST_PRIV_KEY = "attestprivkey";
    public static final String ATTEST_SURROGATE = "attestsurrogate";
    public static final String AUTHENTICATION_ALG = "authenticationalg";
    public static final String AUTHENTICATOR_INDEX = "authenticatorindex";
    /**
     * This constant names the table, not a column, and none of the readers here use it.
     */
    public static final String AUTHENTICATOR_TBL = "authenticatortbl";
    public static final String AUTHENTICATOR_TYPE = "authenticatortype";
    public static final String AUTHENTICATOR_VERSION = "authenticatorversion";
    public static final String CONTENT_TYPE = "contenttype";
    public static final String KEY_PROTECTION = "keyprotection";
    public static final String MATCHER_PROTECTION = "matcherprotection";
    public static final String MAX_KEY_HANDLES = "maxkeyhandles";
    public static final String PUBLIC_KEY_ALG = "publickeyalg";
    public static final String REG_COUNTER = "regcounter";
    public static final String TC_DISPLAY = "tcdisplay";
    public static final String USER_VERIFICATION = "userverification";
    public static final String WRAP_KEY = "wrapkey";

    public static byte[] readAaid(Cursor cursor) {
        return readBlob(cursor, AAID);
    }

    public static byte readAuthenticatorIndex(Cursor cursor) {
        // The blob must hold at least one byte. Only byte 0 is returned, so a blob of {3} gives 3
        // and any further bytes are dropped.
        return readBlob(cursor, AUTHENTICATOR_INDEX)[0];
    }

    public static int readAttestSurrogate(Cursor cursor) {
        // Most readers spell the column name as a literal that matches its constant above, so
        // renaming a column means changing both the literal and the constant.
        return cursor.getInt(cursor.getColumnIndex("attestsurrogate"));
    }

    public static short readPublicKeyAlg(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex("publickeyalg"));
    }

    public static byte[] readContentType(Cursor cursor) {
        return readBlob(cursor, "contenttype");
    }

    public static short readAuthenticationAlg(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex("authenticationalg"));
    }

    public static short readAuthenticatorType(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex("authenticatortype"));
    }

    public static int readRegCounter(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("regcounter"));
    }

    public static byte readMaxKeyHandles(Cursor cursor) {
        // This follows the same one-byte rule as the index reader: a blob of {5} gives 5.
        return readBlob(cursor, "maxkeyhandles")[0];
    }

    public static short readTcDisplay(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex("tcdisplay"));
    }

    public static byte[] readAttestPrivKey(Cursor cursor) {
        return readBlob(cursor, "attestprivkey");
    }

    public static byte[] readWrapKey(Cursor cursor) {
        return readBlob(cursor, "wrapkey");
    }

    public static short readKeyProtection(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex("keyprotection"));
    }

    public static int readUserVerification(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("userverification"));
    }

    public static short readMatcherProtection(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex("matcherprotection"));
    }

    public static int readAttestFull(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("attestfull"));
    }

    public static short readAuthenticatorVersion(Cursor cursor) {
        return cursor.getShort(cursor.getColumnIndex("authenticatorversion"));
    }

    /**
     * Shared by every blob column: it looks the column index up again on each call and returns
     * that column's bytes for the row the cursor is on.
     */
    private static byte[] readBlob(Cursor cursor, String columnName) {
        return cursor.getBlob(cursor.getColumnIndex(columnName));
    }

    public static String defaultLabel() {
        return ExtensionContext.unscrambleExtensionText("");
    }

    public static String fallbackLabel() {
        return TokenInfoReader.xorDecode("");
    }
}
