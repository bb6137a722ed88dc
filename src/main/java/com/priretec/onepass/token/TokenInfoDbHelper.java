/*
 * Keeps string values per key in one SQLite table, t_opinfo, inside onepass2_token.db at schema
 * version 1. It offers insert, single-column update, lookup, delete by key and delete all. Data
 * methods get the database on each call and close it once their statement has run, so no
 * connection is held between calls. SQLiteOpenHelper runs onCreate to build the table the first
 * time a database is requested and the file does not yet exist. A null or empty required argument
 * returns ERROR_CODE without touching the database, while accepted input returns what the SQLite
 * call reports.
 */
package com.priretec.onepass.token;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;

public class TokenInfoDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "OPSQLiteOpenHandler";
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "onepass2_token.db";
    /**
     * Returned by insertRecord, updateValue and deleteByKey when a required argument is null or
     * empty. It is public, static and not final, so the value those methods return follows any
     * reassignment.
     */
    public static int ERROR_CODE = 206028;
    /**
     * Every statement here targets this name, and onCreate builds the table from it only once per
     * database file. Renaming it after the file exists sends later queries to a table that was
     * never created.
     */
    private String tableName = "t_opinfo";

    /**
     * Passes the same file name and version as DB_NAME and DB_VERSION straight to the superclass,
     * so the logging in the four-argument constructor does not run on this path.
     */
    public TokenInfoDbHelper(Context context) {
        super(context, "onepass2_token.db", (SQLiteDatabase.CursorFactory)null, 1);
    }

    /**
     * Lets a caller choose the file name, cursor factory and version, and logs the name and
     * version before any database is opened.
     */
    public TokenInfoDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        OnePassLogger.d(TAG, TAG, OPBioAuthKeyManager.decodeString(""));
        OnePassLogger.i(TAG, TAG, new StringBuilder().insert(0, UAFProcessor.decodeString("")).append(name).toString());
        OnePassLogger.i(TAG, TAG, new StringBuilder().insert(0, OPBioAuthKeyManager.decodeString("")).append(version).toString());
        OnePassLogger.d(TAG, TAG, UAFProcessor.decodeString(""));
    }

    /**
     * Called only when the database file is first created. The CREATE statement is assembled as a
     * decoded prefix, then tableName, then a decoded suffix, so edits to it never alter a table
     * that already exists.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
        db.execSQL(new StringBuilder().insert(0, OPBioAuthKeyManager.decodeString("")).append(this.tableName).append(UAFProcessor.decodeString("")).toString());
        OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Checks the six arguments in order and returns ERROR_CODE (206028) at the first one that is
     * null or empty, e.g. a valid key with an empty douFidoMiId fails at the third check.
     * Otherwise each value goes into its own column, and the result is the row id from
     * SQLiteDatabase.insert, which is -1 if the insert fails.
     */
    public long insertRecord(String key, String douFidoFaceId, String douFidoMiId, String douFidoMiUuid, String douFidoUpKey, String douFidoSpKey) {
        OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
        if (key == null || key.equals("")) {
            OnePassLogger.e(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            return (long)ERROR_CODE;
        } else if (douFidoFaceId == null || douFidoFaceId.equals("")) {
            OnePassLogger.e(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            return (long)ERROR_CODE;
        } else if (douFidoMiId == null || douFidoMiId.equals("")) {
            OnePassLogger.e(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            return (long)ERROR_CODE;
        } else if (douFidoMiUuid == null || douFidoMiUuid.equals("")) {
            OnePassLogger.e(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            return (long)ERROR_CODE;
        } else if (douFidoUpKey == null || douFidoUpKey.equals("")) {
            OnePassLogger.e(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            return (long)ERROR_CODE;
        } else if (douFidoSpKey == null || douFidoSpKey.equals("")) {
            OnePassLogger.e(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            return (long)ERROR_CODE;
        } else {
            OnePassLogger.i(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            OnePassLogger.i(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            OnePassLogger.i(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            OnePassLogger.i(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            OnePassLogger.i(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            OnePassLogger.i(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(OPBioAuthKeyManager.decodeString(""), key);
            values.put(UAFProcessor.decodeString(""), douFidoFaceId);
            values.put(OPBioAuthKeyManager.decodeString(""), douFidoMiId);
            values.put(UAFProcessor.decodeString(""), douFidoMiUuid);
            values.put(OPBioAuthKeyManager.decodeString(""), douFidoUpKey);
            values.put(UAFProcessor.decodeString(""), douFidoSpKey);
            long cursor = db.insert(this.tableName, (String)null, values);
            values.clear();
            db.close();
            OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            return cursor;
        }
    }

    /**
     * Binds faceid as the only argument of the where clause, writes faceValue into one column of
     * the matching rows, and returns how many rows changed (0 when none match). faceid is checked
     * before faceValue, and either being null or empty returns ERROR_CODE.
     */
    public int updateValue(String faceid, String faceValue) {
        OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
        if (faceid != null && !faceid.equals("")) {
            OnePassLogger.i(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            if (faceValue != null && !faceValue.equals("")) {
                OnePassLogger.i(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(OPBioAuthKeyManager.decodeString(""), faceValue);
                int cursor = db.update(this.tableName, values, UAFProcessor.decodeString(""), new String[]{faceid});
                values.clear();
                db.close();
                OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
                return cursor;
            } else {
                OnePassLogger.e(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
                OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
                return ERROR_CODE;
            }
        } else {
            OnePassLogger.e(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            return ERROR_CODE;
        }
    }

    /**
     * Returns the first column of the rows matching key, or "" when key is null or empty or no row
     * matches.
     */
    public String queryValue(String key) {
        OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
        OnePassLogger.i(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
        String query = "";
        if(key != null && !key.equals(""))
        {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(new StringBuilder().insert(0, OPBioAuthKeyManager.decodeString("")).append(this.tableName).append(UAFProcessor.decodeString("")).toString(), new String[] {
                key
            });
            if(cursor != null)
            {
                // Each row read overwrites query, so with several matching rows the last one read
                // is returned, and with none query keeps its initial "".
                do
                {
                    if(!cursor.moveToNext())
                        break;
                    query = cursor.getString(0);
                }
                while(true);
                cursor.close();
                db.close();
                // A stored literal text "null" is reported as "", the same value a missing row
                // gives.
                if("null".equals(query))
                    query = "";
            } else
            {
                OnePassLogger.w(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            }
        } else
        {
            OnePassLogger.w(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
        }
        OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
        return query;
    }

    /**
     * A null where clause makes delete remove every row and return that count while the table
     * itself stays. The null branch returns 0, which matches an empty table.
     */
    public int deleteAll() {
        OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
        SQLiteDatabase db = this.getWritableDatabase();
        if (db == null) {
            OnePassLogger.w(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            return 0;
        } else {
            int cursor = db.delete(this.tableName, (String)null, (String[])null);
            db.close();
            OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            return cursor;
        }
    }

    /**
     * Deletes the rows matched by the where clause with tokenKey as its bind argument and returns
     * how many were removed. A null or empty tokenKey returns ERROR_CODE instead.
     */
    public int deleteByKey(String tokenKey) {
        OnePassLogger.d(TAG, UAFProcessor.decodeString(""), OPBioAuthKeyManager.decodeString(""));
        OnePassLogger.i(TAG, UAFProcessor.decodeString(""), OPBioAuthKeyManager.decodeString(""));
        if (tokenKey != null && !tokenKey.equals("")) {
            SQLiteDatabase db = this.getWritableDatabase();
            int cursor = db.delete(this.tableName, UAFProcessor.decodeString(""), new String[]{tokenKey});
            db.close();
            OnePassLogger.d(TAG, OPBioAuthKeyManager.decodeString(""), UAFProcessor.decodeString(""));
            return cursor;
        } else {
            OnePassLogger.e(TAG, UAFProcessor.decodeString(""), OPBioAuthKeyManager.decodeString(""));
            OnePassLogger.d(TAG, UAFProcessor.decodeString(""), OPBioAuthKeyManager.decodeString(""));
            return ERROR_CODE;
        }
    }
}
