package com.priretec.onepass.oms.asm.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priretec.onepass.common.logger.OnePassLogger;

import java.util.ArrayList;

/**
 * ASM database: installed authenticators (authenticatorinfotbl), ASM/UV tokens (tokeninfotbl),
 * the next authenticator index (configtbl) and the registrations (registerinfotbl).
 * Table and column names are the ones of the reader classes of this package.
 * A registration made by the register handler stays pending until commitChanges().
 */
public class AsmDbHelper extends SQLiteOpenHelper {
    private static final String CLASS_NAME = "AsmDbHelper";
    private static final String DB_NAME = "asmdb";
    private static final int DB_VERSION = 1;

    private static AsmDbHelper mInstance;

    private SQLiteDatabase mDb;
    private final ArrayList<ChallengeData> mPending = new ArrayList<ChallengeData>();

    private AsmDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized AsmDbHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AsmDbHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + AuthenticatorInfoReader.TABLE_NAME + " ("
                + AuthenticatorInfoReader.COLUMN_AAID + " TEXT PRIMARY KEY, "
                + AuthenticatorInfoReader.COLUMN_AUTHENTICATOR_INDEX + " INTEGER, "
                + AuthenticatorInfoReader.COLUMN_AUTHENTICATOR_TYPE + " TEXT, "
                + AuthenticatorInfoReader.COLUMN_IS_USER_ENROLLED + " INTEGER, "
                + AuthenticatorInfoReader.COLUMN_TITLE + " TEXT, "
                + AuthenticatorInfoReader.COLUMN_DESCRIPTION + " TEXT, "
                + AuthenticatorInfoReader.COLUMN_AUTHENTICATION_ALG + " INTEGER, "
                + AuthenticatorInfoReader.COLUMN_KEY_PROTECTION + " INTEGER, "
                + AuthenticatorInfoReader.COLUMN_ATTESTATION_TYPES + " TEXT, "
                + AuthenticatorInfoReader.COLUMN_USER_VERIFICATION + " INTEGER, "
                + AuthenticatorInfoReader.COLUMN_MATCHER_PROTECTION + " INTEGER, "
                + AuthenticatorInfoReader.COLUMN_IS_ROAMING_AUTHENTICATOR + " INTEGER, "
                + AuthenticatorInfoReader.COLUMN_ATTACHMENT_HINT + " INTEGER, "
                + AuthenticatorInfoReader.COLUMN_HAS_SETTINGS + " INTEGER, "
                + AuthenticatorInfoReader.COLUMN_ASSERTION_SCHEME + " TEXT, "
                + AuthenticatorInfoReader.COLUMN_ICON + " TEXT, "
                + AuthenticatorInfoReader.COLUMN_ASM_VERSIONS + " TEXT, "
                + AuthenticatorInfoReader.COLUMN_TC_CONTENT_TYPE + " TEXT, "
                + AuthenticatorInfoReader.COLUMN_IS_SECOND_FACTOR_ONLY + " INTEGER, "
                + AuthenticatorInfoReader.COLUMN_TC_DISPLAY + " INTEGER, "
                + AuthenticatorInfoReader.COLUMN_SUPPORTED_EXTENSION_IDS + " TEXT)");
        db.execSQL("CREATE TABLE " + TokenInfoReader.TABLE_NAME + " ("
                + TokenInfoReader.COLUMN_AAID + " TEXT PRIMARY KEY, "
                + TokenInfoReader.COLUMN_ASM_TOKEN + " BLOB, "
                + TokenInfoReader.COLUMN_UV_TOKEN + " BLOB)");
        db.execSQL("CREATE TABLE " + ConfigReader.TABLE_NAME + " ("
                + ConfigReader.COLUMN_AUTH_INDEX + " INTEGER)");
        db.execSQL("CREATE TABLE " + RegisterInfoReader.TABLE_NAME + " ("
                + RegisterInfoReader.COLUMN_AAID + " TEXT, "
                + RegisterInfoReader.COLUMN_APP_ID + " TEXT, "
                + RegisterInfoReader.COLUMN_KEY_ID + " TEXT, "
                + RegisterInfoReader.COLUMN_KEY_HANDLE + " TEXT, "
                + RegisterInfoReader.COLUMN_CALLER_ID + " TEXT, "
                + RegisterInfoReader.COLUMN_PERSONA_ID + " TEXT, "
                + RegisterInfoReader.COLUMN_CURRENT_TIMESTAMP + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private synchronized SQLiteDatabase db() {
        if (mDb == null || !mDb.isOpen()) {
            mDb = getWritableDatabase();
        }
        return mDb;
    }

    public void openDb() {
        db();
    }

    public synchronized void closeDb() {
        if (mDb != null && mDb.isOpen() && !mDb.inTransaction()) {
            mDb.close();
        }
        mDb = null;
    }

    public void release() {
        mPending.clear();
    }

    @Override
    public synchronized void close() {
        closeDb();
        super.close();
    }

    public void beginTransaction() {
        db().beginTransactionWithListener(new TransactionLogger(this));
    }

    public void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    public void endTransaction() {
        SQLiteDatabase db = db();
        if (db.inTransaction()) {
            db.endTransaction();
        }
    }

    // ---- authenticators ----

    private static AuthenticatorRecord readRecord(Cursor c) {
        AuthenticatorRecord r = new AuthenticatorRecord();
        r.setAaid(AuthenticatorInfoReader.readAaid(c));
        r.setAuthenticatorIndex(AuthenticatorInfoReader.readAuthenticatorIndex(c));
        r.setAuthenticatorType(AuthenticatorInfoReader.readAuthenticatorType(c));
        r.setUserEnrolled(AuthenticatorInfoReader.readIsUserEnrolled(c));
        r.setTitle(AuthenticatorInfoReader.readTitle(c));
        r.setDescription(AuthenticatorInfoReader.readDescription(c));
        r.setAuthenticationAlg(AuthenticatorInfoReader.readAuthenticationAlg(c));
        r.setCounter(AuthenticatorInfoReader.readKeyProtection(c));
        r.setAttestationTypes(AuthenticatorInfoReader.readAttestationTypes(c));
        r.setUserVerification(AuthenticatorInfoReader.readUserVerification(c));
        r.setMatcherProtection(AuthenticatorInfoReader.readMatcherProtection(c));
        r.setRoamingAuthenticator(AuthenticatorInfoReader.readIsRoamingAuthenticator(c));
        r.setAttachmentHint(AuthenticatorInfoReader.readAttachmentHint(c));
        r.setHasSettings(AuthenticatorInfoReader.readHasSettings(c));
        r.setAssertionScheme(AuthenticatorInfoReader.readAssertionScheme(c));
        r.setIcon(AuthenticatorInfoReader.readIcon(c));
        r.setAsmVersions(AuthenticatorInfoReader.readAsmVersions(c));
        r.setTcContentType(AuthenticatorInfoReader.readTcContentType(c));
        r.setSecondFactorOnly(AuthenticatorInfoReader.readIsSecondFactorOnly(c));
        r.setTcDisplay(AuthenticatorInfoReader.readTcDisplay(c));
        r.setSupportedExtensionIds(AuthenticatorInfoReader.readSupportedExtensionIds(c));
        return r;
    }

    private AuthenticatorRecord[] queryRecords(String selection, String[] args) {
        Cursor c = db().query(AuthenticatorInfoReader.TABLE_NAME, null, selection, args, null, null, null);
        try {
            if (c.getCount() == 0) {
                return null;
            }
            AuthenticatorRecord[] records = new AuthenticatorRecord[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                records[i++] = readRecord(c);
            }
            return records;
        } finally {
            c.close();
        }
    }

    public boolean insertRecord(AuthenticatorRecord r) {
        ContentValues v = new ContentValues();
        v.put(AuthenticatorInfoReader.COLUMN_AAID, r.getAaid());
        v.put(AuthenticatorInfoReader.COLUMN_AUTHENTICATOR_INDEX, r.getAuthenticatorIndex());
        v.put(AuthenticatorInfoReader.COLUMN_AUTHENTICATOR_TYPE, r.getAuthenticatorType());
        v.put(AuthenticatorInfoReader.COLUMN_IS_USER_ENROLLED, r.isUserEnrolled() ? 1 : 0);
        v.put(AuthenticatorInfoReader.COLUMN_TITLE, r.getTitle());
        v.put(AuthenticatorInfoReader.COLUMN_DESCRIPTION, r.getDescription());
        v.put(AuthenticatorInfoReader.COLUMN_AUTHENTICATION_ALG, r.getAuthenticationAlg());
        v.put(AuthenticatorInfoReader.COLUMN_KEY_PROTECTION, r.getCounter());
        v.put(AuthenticatorInfoReader.COLUMN_ATTESTATION_TYPES, r.getAttestationTypes());
        v.put(AuthenticatorInfoReader.COLUMN_USER_VERIFICATION, r.getUserVerification());
        v.put(AuthenticatorInfoReader.COLUMN_MATCHER_PROTECTION, r.getMatcherProtection());
        v.put(AuthenticatorInfoReader.COLUMN_IS_ROAMING_AUTHENTICATOR, r.isRoamingAuthenticator() ? 1 : 0);
        v.put(AuthenticatorInfoReader.COLUMN_ATTACHMENT_HINT, r.getAttachmentHint());
        v.put(AuthenticatorInfoReader.COLUMN_HAS_SETTINGS, r.hasSettings() ? 1 : 0);
        v.put(AuthenticatorInfoReader.COLUMN_ASSERTION_SCHEME, r.getAssertionScheme());
        v.put(AuthenticatorInfoReader.COLUMN_ICON, r.getIcon());
        v.put(AuthenticatorInfoReader.COLUMN_ASM_VERSIONS, r.getAsmVersions());
        v.put(AuthenticatorInfoReader.COLUMN_TC_CONTENT_TYPE, r.getTcContentType());
        v.put(AuthenticatorInfoReader.COLUMN_IS_SECOND_FACTOR_ONLY, r.isSecondFactorOnly() ? 1 : 0);
        v.put(AuthenticatorInfoReader.COLUMN_TC_DISPLAY, r.getTcDisplay());
        v.put(AuthenticatorInfoReader.COLUMN_SUPPORTED_EXTENSION_IDS, r.getSupportedExtensionIds());
        try {
            return db().insertOrThrow(AuthenticatorInfoReader.TABLE_NAME, null, v) != -1;
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, "insertRecord", e.getMessage());
            return false;
        }
    }

    public boolean deleteRecord(String aaid) {
        String[] args = {aaid};
        int n = db().delete(AuthenticatorInfoReader.TABLE_NAME, AuthenticatorInfoReader.COLUMN_AAID + "=?", args);
        db().delete(TokenInfoReader.TABLE_NAME, TokenInfoReader.COLUMN_AAID + "=?", args);
        return n > 0;
    }

    public AuthenticatorRecord[] getAuthenticatorRecords() {
        return queryRecords(null, null);
    }

    /**
     * The authenticator under the index that GetInfo reports to the client
     * (ASMGetInfoHandler hands the client the record's authenticatorIndex).
     */
    public AuthenticatorRecord getAuthenticator(short authenticatorIndex) {
        AuthenticatorRecord[] r = queryRecords(AuthenticatorInfoReader.COLUMN_AUTHENTICATOR_INDEX + "=?",
                new String[]{String.valueOf(authenticatorIndex)});
        return r == null ? null : r[0];
    }

    public AuthenticatorRecord getAuthenticatorByIndex(short authenticatorIndex) {
        return getAuthenticator(authenticatorIndex);
    }

    public AuthenticatorRecord findAuthenticator(short authenticatorIndex) {
        return getAuthenticator(authenticatorIndex);
    }

    public AuthenticatorRecord getAuthenticatorByAaid(String aaid) {
        AuthenticatorRecord[] r = queryRecords(AuthenticatorInfoReader.COLUMN_AAID + "=?", new String[]{aaid});
        return r == null ? null : r[0];
    }

    public String queryAaId(String authenticatorType) {
        AuthenticatorRecord[] r = queryRecords(AuthenticatorInfoReader.COLUMN_AUTHENTICATOR_TYPE + "=?", new String[]{authenticatorType});
        return r == null ? null : r[0].getAaid();
    }

    public short getNextIndex() {
        Cursor c = db().query(ConfigReader.TABLE_NAME, null, null, null, null, null, null);
        try {
            if (c.moveToFirst()) {
                return ConfigReader.readAuthIndex(c);
            }
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put(ConfigReader.COLUMN_AUTH_INDEX, 0);
        db().insert(ConfigReader.TABLE_NAME, null, v);
        return 0;
    }

    public boolean updateNextIndex(short index) {
        getNextIndex();
        ContentValues v = new ContentValues();
        v.put(ConfigReader.COLUMN_AUTH_INDEX, index);
        return db().update(ConfigReader.TABLE_NAME, v, null, null) > 0;
    }

    // ---- tokens ----

    /**
     * Gives every installed authenticator without a token row its ASM token.
     */
    public void refreshDigest() {
        AuthenticatorRecord[] records = getAuthenticatorRecords();
        if (records == null) {
            return;
        }
        for (AuthenticatorRecord r : records) {
            if (getASMToken(r.getAaid()) != null) {
                continue;
            }
            String token = TokenInfoReader.generateTokenString();
            if (token == null) {
                continue;
            }
            ContentValues v = new ContentValues();
            v.put(TokenInfoReader.COLUMN_AAID, r.getAaid());
            v.put(TokenInfoReader.COLUMN_ASM_TOKEN, token.getBytes());
            db().insert(TokenInfoReader.TABLE_NAME, null, v);
        }
    }

    private byte[] readToken(String aaid, boolean uvToken) {
        Cursor c = db().query(TokenInfoReader.TABLE_NAME, null, TokenInfoReader.COLUMN_AAID + "=?",
                new String[]{aaid}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return uvToken ? TokenInfoReader.readUvToken(c) : TokenInfoReader.readAsmToken(c);
        } finally {
            c.close();
        }
    }

    public byte[] getASMToken(String aaid) {
        return readToken(aaid, false);
    }

    public byte[] getAccessTokenSeed(String aaid) {
        return readToken(aaid, false);
    }

    public byte[] getKeyHandle(String aaid) {
        return readToken(aaid, false);
    }

    public byte[] getUVToken(String aaid) {
        return readToken(aaid, true);
    }

    public boolean updateUVToken(String aaid, byte[] uvToken) {
        ContentValues v = new ContentValues();
        v.put(TokenInfoReader.COLUMN_UV_TOKEN, uvToken);
        if (db().update(TokenInfoReader.TABLE_NAME, v, TokenInfoReader.COLUMN_AAID + "=?", new String[]{aaid}) > 0) {
            return true;
        }
        v.put(TokenInfoReader.COLUMN_AAID, aaid);
        return db().insert(TokenInfoReader.TABLE_NAME, null, v) != -1;
    }

    public boolean updateUvToken(String aaid, byte[] uvToken) {
        return updateUVToken(aaid, uvToken);
    }

    // ---- registrations ----

    private String[] queryColumn(String column, boolean distinct, String selection, String[] args) {
        Cursor c = db().query(distinct, RegisterInfoReader.TABLE_NAME, new String[]{column}, selection, args,
                null, null, null, null);
        try {
            if (c.getCount() == 0) {
                return null;
            }
            String[] values = new String[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                values[i++] = c.getString(0);
            }
            return values;
        } finally {
            c.close();
        }
    }

    private static final String BY_AAID_CALLER_PERSONA = RegisterInfoReader.COLUMN_AAID + "=? AND "
            + RegisterInfoReader.COLUMN_CALLER_ID + "=? AND " + RegisterInfoReader.COLUMN_PERSONA_ID + "=?";

    public String[] getAppIds(String aaid, String callerId, String personaId) {
        return queryColumn(RegisterInfoReader.COLUMN_APP_ID, true, BY_AAID_CALLER_PERSONA,
                new String[]{aaid, callerId, personaId});
    }

    public String[] getKeyIds(String aaid, String appId) {
        return queryColumn(RegisterInfoReader.COLUMN_KEY_ID, false,
                RegisterInfoReader.COLUMN_AAID + "=? AND " + RegisterInfoReader.COLUMN_APP_ID + "=?",
                new String[]{aaid, appId});
    }

    public String[] getKeyHandles(String aaid, String appId, String callerId, String personaId) {
        return queryColumn(RegisterInfoReader.COLUMN_KEY_HANDLE, false,
                BY_AAID_CALLER_PERSONA + " AND " + RegisterInfoReader.COLUMN_APP_ID + "=?",
                new String[]{aaid, callerId, personaId, appId});
    }

    public String[] getKeyHandles(String aaid) {
        return queryColumn(RegisterInfoReader.COLUMN_KEY_HANDLE, false, RegisterInfoReader.COLUMN_AAID + "=?",
                new String[]{aaid});
    }

    public String getKeyHandle(String aaid, String appId, String callerId, String personaId, String keyId) {
        String[] r = queryColumn(RegisterInfoReader.COLUMN_KEY_HANDLE, false,
                BY_AAID_CALLER_PERSONA + " AND " + RegisterInfoReader.COLUMN_APP_ID + "=? AND "
                        + RegisterInfoReader.COLUMN_KEY_ID + "=?",
                new String[]{aaid, callerId, personaId, appId, keyId});
        return r == null ? null : r[0];
    }

    public String findKeyHandle(String aaid, String callerId, String personaId, String keyId) {
        String[] r = queryColumn(RegisterInfoReader.COLUMN_KEY_HANDLE, false,
                BY_AAID_CALLER_PERSONA + " AND " + RegisterInfoReader.COLUMN_KEY_ID + "=?",
                new String[]{aaid, callerId, personaId, keyId});
        return r == null ? null : r[0];
    }

    public boolean storeKeyHandle(String keyId, String keyHandle) {
        ContentValues v = new ContentValues();
        v.put(RegisterInfoReader.COLUMN_KEY_HANDLE, keyHandle);
        return db().update(RegisterInfoReader.TABLE_NAME, v, RegisterInfoReader.COLUMN_KEY_ID + "=?",
                new String[]{keyId}) > 0;
    }

    public boolean deleteRegistration(String appId, String keyId) {
        try {
            db().delete(RegisterInfoReader.TABLE_NAME,
                    RegisterInfoReader.COLUMN_APP_ID + "=? AND " + RegisterInfoReader.COLUMN_KEY_ID + "=?",
                    new String[]{appId, keyId});
            return true;
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, "deleteRegistration", e.getMessage());
            return false;
        }
    }

    // ---- pending registrations (ChallengeData is a registerinfotbl row) ----

    public void clearChallenges() {
        mPending.clear();
    }

    public void clearTempRecords() {
        mPending.clear();
    }

    public void clearSession() {
        mPending.clear();
    }

    public boolean insertChallengeData(ChallengeData data) {
        if (data == null) {
            return false;
        }
        mPending.add(data);
        return true;
    }

    public ArrayList<ChallengeData> getChallenges() {
        ArrayList<ChallengeData> list = new ArrayList<ChallengeData>();
        Cursor c = db().query(RegisterInfoReader.TABLE_NAME, null, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                ChallengeData d = new ChallengeData();
                d.setChallenge(RegisterInfoReader.readAaid(c));
                d.setUsername(RegisterInfoReader.readAppId(c));
                d.setRpId(RegisterInfoReader.readKeyId(c));
                d.setAppId(RegisterInfoReader.readKeyHandle(c));
                d.setNonce(RegisterInfoReader.readCallerId(c));
                d.setUserId(RegisterInfoReader.readPersonaId(c));
                d.setTimestamp(RegisterInfoReader.readCurrentTimestamp(c));
                list.add(d);
            }
        } finally {
            c.close();
        }
        list.addAll(mPending);
        return list;
    }

    public void commitChanges() {
        SQLiteDatabase db = db();
        db.beginTransactionWithListener(new TransactionLogger(this));
        try {
            for (ChallengeData d : mPending) {
                ContentValues v = new ContentValues();
                v.put(RegisterInfoReader.COLUMN_AAID, d.getChallenge());
                v.put(RegisterInfoReader.COLUMN_APP_ID, d.getUsername());
                v.put(RegisterInfoReader.COLUMN_KEY_ID, d.getRpId());
                v.put(RegisterInfoReader.COLUMN_KEY_HANDLE, d.getAppId());
                v.put(RegisterInfoReader.COLUMN_CALLER_ID, d.getNonce());
                v.put(RegisterInfoReader.COLUMN_PERSONA_ID, d.getUserId());
                v.put(RegisterInfoReader.COLUMN_CURRENT_TIMESTAMP, d.getTimestamp());
                db.insert(RegisterInfoReader.TABLE_NAME, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        mPending.clear();
    }

    public void flushChanges() {
        mPending.clear();
    }
}
