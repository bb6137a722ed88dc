package com.priretec.onepass.biocertmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Store of the bio-certificate tokens (OPBioAuthKeyManager): one row per key id with its wrapped token
 * key, the AAID and key id of the FIDO registration it belongs to, the encrypted private key and the
 * certificate (all Base64URL), and the transaction texts and device id of the request that made it.
 */
public class OPBioSQLiteOpenHandler extends SQLiteOpenHelper {
    private static final String DB_NAME = "opbiocert.db";
    /**
     * Raising the version runs onUpgrade, which drops the table and loses every stored token.
     */
    private static final int DB_VERSION = 1;

    static final String TABLE = "biocerttbl";
    static final String COLUMN_KEY_ID = "keyid";
    static final String COLUMN_ENC_KEY = "enckey";
    static final String COLUMN_AAID = "aaid";
    static final String COLUMN_AUTH_KEY_ID = "authkeyid";
    static final String COLUMN_ENC_PRIVATE_KEY = "encprivatekey";
    static final String COLUMN_CERTIFICATE = "certificate";
    static final String COLUMN_RESERVED1 = "reserved1";
    static final String COLUMN_RESERVED2 = "reserved2";
    static final String COLUMN_DESCRIPTION = "description";
    static final String COLUMN_CAPTION = "caption";
    static final String COLUMN_MESSAGE = "message";
    static final String COLUMN_DEVICE_ID = "deviceid";

    public OPBioSQLiteOpenHandler(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + COLUMN_KEY_ID + " TEXT PRIMARY KEY, "
                + COLUMN_ENC_KEY + " TEXT, "
                + COLUMN_AAID + " TEXT, "
                + COLUMN_AUTH_KEY_ID + " TEXT, "
                + COLUMN_ENC_PRIVATE_KEY + " TEXT, "
                + COLUMN_CERTIFICATE + " TEXT, "
                + COLUMN_RESERVED1 + " TEXT, "
                + COLUMN_RESERVED2 + " TEXT, "
                + COLUMN_DESCRIPTION + " TEXT, "
                + COLUMN_CAPTION + " TEXT, "
                + COLUMN_MESSAGE + " TEXT, "
                + COLUMN_DEVICE_ID + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * An existing row with the same key id is replaced whole. Columns of the old row are not
     * merged.
     */
    public void insert(String keyId, String encKey, String aaid, String authKeyId, String encPrivateKey,
                       String certificate, String reserved1, String reserved2, String description,
                       String caption, String message, String deviceId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_KEY_ID, keyId);
        values.put(COLUMN_ENC_KEY, encKey);
        values.put(COLUMN_AAID, aaid);
        values.put(COLUMN_AUTH_KEY_ID, authKeyId);
        values.put(COLUMN_ENC_PRIVATE_KEY, encPrivateKey);
        values.put(COLUMN_CERTIFICATE, certificate);
        values.put(COLUMN_RESERVED1, reserved1);
        values.put(COLUMN_RESERVED2, reserved2);
        values.put(COLUMN_DESCRIPTION, description);
        values.put(COLUMN_CAPTION, caption);
        values.put(COLUMN_MESSAGE, message);
        values.put(COLUMN_DEVICE_ID, deviceId);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Completes the row of a key id once its certificate is issued. */
    public int update(String keyId, String encKey, String aaid, String authKeyId, String encPrivateKey, String certificate) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ENC_KEY, encKey);
        values.put(COLUMN_AAID, aaid);
        values.put(COLUMN_AUTH_KEY_ID, authKeyId);
        values.put(COLUMN_ENC_PRIVATE_KEY, encPrivateKey);
        values.put(COLUMN_CERTIFICATE, certificate);
        return getWritableDatabase().update(TABLE, values, COLUMN_KEY_ID + "=?", new String[]{keyId});
    }

    public int delete(String keyId) {
        return getWritableDatabase().delete(TABLE, COLUMN_KEY_ID + "=?", new String[]{keyId});
    }

    /**
     * Each delete returns the count of removed rows, 0 when nothing matched.
     */
    public int delete(String aaid, String authKeyId) {
        return getWritableDatabase().delete(TABLE, COLUMN_AAID + "=? AND " + COLUMN_AUTH_KEY_ID + "=?",
                new String[]{aaid, authKeyId});
    }

    /**
     * All four columns must match exactly for a row to be removed.
     */
    public int delete(String aaid, String description, String caption, String message) {
        return getWritableDatabase().delete(TABLE, COLUMN_AAID + "=? AND " + COLUMN_DESCRIPTION + "=? AND "
                + COLUMN_CAPTION + "=? AND " + COLUMN_MESSAGE + "=?", new String[]{aaid, description, caption, message});
    }

    public int deleteAll() {
        return getWritableDatabase().delete(TABLE, null, null);
    }

    /** The wrapped token key of a key id ("" when there is none). */
    public String select(String keyId) {
        String value = column(COLUMN_ENC_KEY, keyId);
        return value != null ? value : "";
    }

    public String getEncPrivaekey(String keyId) {
        return column(COLUMN_ENC_PRIVATE_KEY, keyId);
    }

    public String getCertficate(String keyId) {
        return column(COLUMN_CERTIFICATE, keyId);
    }

    /** All stored certificates, or null when there are none. */
    public String[] getAllCertificateList() {
        ArrayList<String> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{COLUMN_CERTIFICATE},
                COLUMN_CERTIFICATE + " IS NOT NULL", null, null, null, null)) {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        }
        return list.isEmpty() ? null : list.toArray(new String[0]);
    }

    /**
     * A null key id returns null without a query. At most one row can match, because the key id is
     * the primary key. Returns null when there is no row.
     */
    private String column(String column, String keyId) {
        if (keyId == null) {
            return null;
        }
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{column}, COLUMN_KEY_ID + "=?",
                new String[]{keyId}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
