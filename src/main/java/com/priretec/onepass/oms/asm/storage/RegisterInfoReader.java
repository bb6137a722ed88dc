/*
 * Static helpers that read single columns of the register-info table from an Android Cursor row,
 * each finding the column's index by name and then calling the typed getter that matches it. The
 * caller must move the cursor onto a row before calling any reader; the methods neither move nor
 * close it.
 */
package com.priretec.onepass.oms.asm.storage;

import android.database.Cursor;

import com.priretec.onepass.fido.tlv.TlvParser;
import com.priretec.onepass.oms.auth.AuthChange;

/**
 * Reader class for register info
 */
public class RegisterInfoReader {
    /**
     * These names are what every reader below looks up, so each must match a column in the table
     * named by TABLE_NAME.
     */
    public static final String COLUMN_CURRENT_TIMESTAMP = "currenttimestamp";
    public static final String COLUMN_AAID = "aaid";
    public static final String COLUMN_PERSONA_ID = "personaid";
    public static final String COLUMN_APP_ID = "appid";
    public static final String COLUMN_KEY_ID = "keyid";
    public static final String COLUMN_CALLER_ID = "callerid";
    public static final String COLUMN_KEY_HANDLE = "keyhandle";
    public static final String TABLE_NAME = "registerinfotbl";

    /**
     * Reading with getLong keeps timestamp values that would not fit in an int.
     */
    public static long readCurrentTimestamp(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex(COLUMN_CURRENT_TIMESTAMP));
    }

    public static String getRegisterTag() {
        return AuthChange.unscramble("");
    }

    public static String readAaid(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COLUMN_AAID));
    }

    public static String readKeyId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COLUMN_KEY_ID));
    }

    public static String getKeyTag() {
        return TlvParser.decodeString("");
    }

    /**
     * The key handle is read as text, so a caller that needs bytes must convert it.
     */
    public static String readKeyHandle(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COLUMN_KEY_HANDLE));
    }

    public static String getAppTag() {
        return AuthChange.unscramble("");
    }

    public static String readAppId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COLUMN_APP_ID));
    }

    public static String getPersonaTag() {
        return TlvParser.decodeString("");
    }

    public static String readPersonaId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COLUMN_PERSONA_ID));
    }

    public static String readCallerId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(COLUMN_CALLER_ID));
    }
}
