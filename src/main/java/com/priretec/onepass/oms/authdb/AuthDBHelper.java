package com.priretec.onepass.oms.authdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common.DeviceProfile;
import com.priretec.onepass.fido.common.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.fido.common.PaletteEntry;
import com.priretec.onepass.fido.common2.CodedException;

import java.util.ArrayList;

/**
 * Authenticator database: authenticators (authenticatortbl), keys (keyinfotbl), per-authenticator
 * configuration (configtble), attestation certificates (certtble), and the PNG characteristics
 * (image header and pallettetbl). Names are the ones of the reader classes of this package; the
 * image header table and the palette columns have hidden names there, so onCreate fails and the
 * database does not open.
 * A session (startSession .. endSession) is one transaction.
 */
public class AuthDBHelper extends SQLiteOpenHelper {
    private static final String CLASS_NAME = "AuthDBHelper";
    private static final String DB_NAME = "authdb";
    private static final int DB_VERSION = 1;

    private static AuthDBHelper mInstance;

    private SQLiteDatabase mDb;
    private RegistrationDataHolder mTempRecord;

    private AuthDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The application context is held when there is one, so the singleton does not keep a
     * shorter-lived context alive.
     */
    public static synchronized AuthDBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AuthDBHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + AuthenticatorCursorReader.AUTHENTICATOR_TBL + " ("
                + AuthenticatorCursorReader.AAID + " BLOB PRIMARY KEY, "
                + AuthenticatorCursorReader.AUTHENTICATOR_INDEX + " INTEGER, "
                + AuthenticatorCursorReader.AUTHENTICATOR_VERSION + " INTEGER, "
                + AuthenticatorCursorReader.AUTHENTICATOR_TYPE + " INTEGER, "
                + AuthenticatorCursorReader.MAX_KEY_HANDLES + " INTEGER, "
                + AuthenticatorCursorReader.USER_VERIFICATION + " INTEGER, "
                + AuthenticatorCursorReader.KEY_PROTECTION + " INTEGER, "
                + AuthenticatorCursorReader.MATCHER_PROTECTION + " INTEGER, "
                + AuthenticatorCursorReader.TC_DISPLAY + " INTEGER, "
                + AuthenticatorCursorReader.AUTHENTICATION_ALG + " INTEGER, "
                + AuthenticatorCursorReader.PUBLIC_KEY_ALG + " INTEGER, "
                + AuthenticatorCursorReader.CONTENT_TYPE + " BLOB, "
                + AuthenticatorCursorReader.ATTEST_FULL + " INTEGER, "
                + AuthenticatorCursorReader.ATTEST_SURROGATE + " INTEGER, "
                + AuthenticatorCursorReader.ATTEST_PRIV_KEY + " BLOB, "
                + AuthenticatorCursorReader.WRAP_KEY + " BLOB, "
                + AuthenticatorCursorReader.REG_COUNTER + " INTEGER)");
        db.execSQL("CREATE TABLE " + KeyInfoReader.keyInfoTable + " ("
                + KeyInfoReader.aaid + " BLOB, "
                + KeyInfoReader.keyId + " BLOB, "
                + KeyInfoReader.khAccessToken + " BLOB, "
                + KeyInfoReader.signCounter + " INTEGER)");
        db.execSQL("CREATE TABLE " + TokenTableReader.configTable + " ("
                + TokenTableReader.aaid + " BLOB PRIMARY KEY, "
                + TokenTableReader.passCode + " BLOB, "
                + TokenTableReader.tokenValue + " BLOB, "
                + TokenTableReader.tokenCreationTime + " INTEGER, "
                + TokenTableReader.userVerify + " INTEGER, "
                + TokenTableReader.tokenLifetime + " INTEGER)");
        db.execSQL("CREATE TABLE " + CertTableReader.certTable + " ("
                + CertTableReader.aaid + " BLOB, "
                + CertTableReader.seq + " INTEGER, "
                + CertTableReader.cert + " BLOB)");
        db.execSQL("CREATE TABLE " + ImageHeaderReader.blank + " ("
                + ImageHeaderReader.aaid + " BLOB, " + ImageHeaderReader.seq + " INTEGER, "
                + ImageHeaderReader.width + " INTEGER, " + ImageHeaderReader.height + " INTEGER, "
                + ImageHeaderReader.bitDepth + " INTEGER, " + ImageHeaderReader.colorType + " INTEGER, "
                + ImageHeaderReader.compression + " INTEGER, " + ImageHeaderReader.filter + " INTEGER, "
                + ImageHeaderReader.interlace + " INTEGER)");
        db.execSQL("CREATE TABLE " + PaletteTableReader.paletteTable + " ("
                + PaletteTableReader.aaid + " BLOB, " + PaletteTableReader.seq + " INTEGER, "
                + PaletteTableReader.blankA + " INTEGER, " + PaletteTableReader.blankI + " INTEGER, "
                + PaletteTableReader.blankP + " INTEGER)");
    }

    /**
     * This is empty, so raising DB_VERSION alone changes no table; any schema change has to be
     * made here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Reopens lazily, because close() may have dropped the handle between calls.
     */
    private synchronized SQLiteDatabase db() {
        if (mDb == null || !mDb.isOpen()) {
            mDb = getWritableDatabase();
        }
        return mDb;
    }

    @Override
    public synchronized void close() {
        // Does nothing while a transaction is open, so a running session is never cut off; the
        // handle is then kept and reused.
        if (mDb != null && mDb.isOpen() && !mDb.inTransaction()) {
            mDb.close();
            mDb = null;
        }
    }

    public void beginTransaction() {
        db().beginTransactionWithListener(new TransactionLogger(this));
    }

    public void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    public void endTransaction() {
        SQLiteDatabase db = db();
        // Guarded so that ending with no open transaction is a no-op rather than an
        // IllegalStateException from SQLiteDatabase.
        if (db.inTransaction()) {
            db.endTransaction();
        }
    }

    public void startSession() {
        // Sessions do not nest: if a transaction is already open, this joins it.
        if (!db().inTransaction()) {
            beginTransaction();
        }
    }

    /**
     * This only marks the transaction; rows are written at endSession, and without this call
     * endSession rolls everything back.
     */
    public void commitSession() {
        if (db().inTransaction()) {
            db().setTransactionSuccessful();
        }
    }

    public void endSession() {
        endTransaction();
    }

    public void clearTempData() {
        mTempRecord = null;
    }

    /**
     * This has the same effect as clearTempData.
     */
    public void clearSessionId() {
        mTempRecord = null;
    }

    // ---- authenticators ----

    private static RegistrationDataHolder readAuthenticator(Cursor c) {
        RegistrationDataHolder r = new RegistrationDataHolder();
        r.setBytesD(AuthenticatorCursorReader.readAaid(c));
        r.setByteJ(AuthenticatorCursorReader.readAuthenticatorIndex(c));
        r.setShortX(AuthenticatorCursorReader.readAuthenticatorVersion(c));
        r.setShortA(AuthenticatorCursorReader.readAuthenticatorType(c));
        r.setByteW(AuthenticatorCursorReader.readMaxKeyHandles(c));
        r.setIntQ(AuthenticatorCursorReader.readUserVerification(c));
        r.setShortT(AuthenticatorCursorReader.readKeyProtection(c));
        r.setShortU(AuthenticatorCursorReader.readMatcherProtection(c));
        r.setShortS(AuthenticatorCursorReader.readTcDisplay(c));
        r.setShortB(AuthenticatorCursorReader.readAuthenticationAlg(c));
        r.setShortK(AuthenticatorCursorReader.readPublicKeyAlg(c));
        r.setBytesI(AuthenticatorCursorReader.readContentType(c));
        r.setBoolE(AuthenticatorCursorReader.readAttestFull(c) == 1);
        r.setBoolP(AuthenticatorCursorReader.readAttestSurrogate(c) == 1);
        r.setBytesL(AuthenticatorCursorReader.readAttestPrivKey(c));
        r.setBytesY(AuthenticatorCursorReader.readWrapKey(c));
        r.setIntF(AuthenticatorCursorReader.readRegCounter(c));
        return r;
    }

    /**
     * Returns null, not an empty array, when nothing matches; rows come in index order, so r[0]
     * has the lowest index.
     */
    private RegistrationDataHolder[] queryAuthenticators(String selection, String[] args) {
        Cursor c = db().query(AuthenticatorCursorReader.AUTHENTICATOR_TBL, null, selection, args, null, null,
                AuthenticatorCursorReader.AUTHENTICATOR_INDEX);
        try {
            if (c.getCount() == 0) {
                return null;
            }
            RegistrationDataHolder[] r = new RegistrationDataHolder[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                r[i++] = readAuthenticator(c);
            }
            return r;
        } finally {
            c.close();
        }
    }

    private RegistrationDataHolder queryAuthenticator(String column, byte[] blob) {
        RegistrationDataHolder[] r = queryAuthenticators("hex(" + column + ")=?", new String[]{hex(blob)});
        return r == null ? null : r[0];
    }

    public RegistrationDataHolder[] loadAllAuthenticators() {
        return queryAuthenticators(null, null);
    }

    public RegistrationDataHolder findAuthenticatorByIndex(byte authenticatorIndex) {
        // The index is signed, so (byte) 200 is matched as "-56".
        RegistrationDataHolder[] r = queryAuthenticators(AuthenticatorCursorReader.AUTHENTICATOR_INDEX + "=?",
                new String[]{String.valueOf(authenticatorIndex)});
        return r == null ? null : r[0];
    }

    public RegistrationDataHolder findAuthenticator(byte authenticatorIndex) {
        return findAuthenticatorByIndex(authenticatorIndex);
    }

    public RegistrationDataHolder findAuthenticator(byte[] aaid) {
        return queryAuthenticator(AuthenticatorCursorReader.AAID, aaid);
    }

    /**
     * The result also stays in mTempRecord until clearTempData or clearSessionId.
     */
    public RegistrationDataHolder getRecord(byte[] aaid) {
        mTempRecord = findAuthenticator(aaid);
        return mTempRecord;
    }

    public boolean updateRegCounter(byte[] aaid, int regCounter) {
        ContentValues v = new ContentValues();
        v.put(AuthenticatorCursorReader.REG_COUNTER, regCounter);
        return updateByAaid(AuthenticatorCursorReader.AUTHENTICATOR_TBL, AuthenticatorCursorReader.AAID, aaid, v);
    }

    /**
     * Installs an authenticator from its metadata profile: the authenticator row, its configuration row,
     * its attestation certificates and its PNG characteristics.
     */
    public boolean addAuthenticator(DeviceProfile profile, byte[] keyId, byte[][] attestationCerts, byte[] attestBasicFull,
                                    short regCounter, byte signatureAlgorithmId, short userVerification) {
        // The aaid key is the label's bytes in the default charset, and later lookups must pass
        // the same bytes.
        byte[] aaid = profile.getLabel().getBytes();
        boolean full = false;
        boolean surrogate = false;
        if (profile.getCodes() != null) {
            for (short code : profile.getCodes()) {
                // The codes are tested separately, so both flags can end up set.
                if (code == 15879) full = true;
                if (code == 15880) surrogate = true;
            }
        }
        SQLiteDatabase db = db();
        // The whole install is one transaction, so a failed insert leaves none of its rows. Inside
        // an open session it nests, and a failure here makes the whole session roll back.
        db.beginTransaction();
        try {
            Cursor c = db.rawQuery("SELECT MAX(" + AuthenticatorCursorReader.AUTHENTICATOR_INDEX + ") FROM "
                    + AuthenticatorCursorReader.AUTHENTICATOR_TBL, null);
            // The new index is one above the highest stored; MAX gives NULL on an empty table, so
            // the first authenticator gets 0. Stored indexes 0, 1, 2 give 3.
            int index = 0;
            try {
                if (c.moveToFirst() && !c.isNull(0)) index = c.getInt(0) + 1;
            } finally {
                c.close();
            }
            ContentValues v = new ContentValues();
            v.put(AuthenticatorCursorReader.AAID, aaid);
            v.put(AuthenticatorCursorReader.AUTHENTICATOR_INDEX, index);
            v.put(AuthenticatorCursorReader.AUTHENTICATOR_VERSION, profile.getFlags());
            // The cast keeps only the low 16 bits, so 70000 is stored as 4464.
            v.put(AuthenticatorCursorReader.AUTHENTICATOR_TYPE, (short) profile.getCount());
            v.put(AuthenticatorCursorReader.MAX_KEY_HANDLES, signatureAlgorithmId);
            v.put(AuthenticatorCursorReader.USER_VERIFICATION, userVerification);
            v.put(AuthenticatorCursorReader.KEY_PROTECTION, profile.getRank());
            v.put(AuthenticatorCursorReader.MATCHER_PROTECTION, profile.getMode());
            v.put(AuthenticatorCursorReader.TC_DISPLAY, profile.getSlot());
            v.put(AuthenticatorCursorReader.AUTHENTICATION_ALG, profile.getLevel());
            v.put(AuthenticatorCursorReader.PUBLIC_KEY_ALG, profile.getWeight());
            v.put(AuthenticatorCursorReader.CONTENT_TYPE, profile.getNote() == null ? null : profile.getNote().getBytes());
            v.put(AuthenticatorCursorReader.ATTEST_FULL, full ? 1 : 0);
            v.put(AuthenticatorCursorReader.ATTEST_SURROGATE, surrogate ? 1 : 0);
            v.put(AuthenticatorCursorReader.ATTEST_PRIV_KEY, keyId);
            v.put(AuthenticatorCursorReader.WRAP_KEY, attestBasicFull);
            v.put(AuthenticatorCursorReader.REG_COUNTER, regCounter);
            // A second install of the same aaid breaks the primary key and throws; the catch below
            // then returns false.
            db.insertOrThrow(AuthenticatorCursorReader.AUTHENTICATOR_TBL, null, v);

            if (attestationCerts != null) {
                for (int i = 0; i < attestationCerts.length; i++) {
                    ContentValues cv = new ContentValues();
                    cv.put(CertTableReader.aaid, aaid);
                    // seq keeps the certificate order, and loadCerts sorts by it.
                    cv.put(CertTableReader.seq, i);
                    cv.put(CertTableReader.cert, attestationCerts[i]);
                    db.insertOrThrow(CertTableReader.certTable, null, cv);
                }
            }
            DisplayPNGCharacteristicsDescriptor[] pngs = profile.getPngInfos();
            if (pngs != null) {
                for (int i = 0; i < pngs.length; i++) {
                    ContentValues pv = new ContentValues();
                    pv.put(ImageHeaderReader.aaid, aaid);
                    pv.put(ImageHeaderReader.seq, i);
                    pv.put(ImageHeaderReader.width, pngs[i].getWidth());
                    pv.put(ImageHeaderReader.height, pngs[i].getHeight());
                    pv.put(ImageHeaderReader.bitDepth, pngs[i].getBitDepth());
                    pv.put(ImageHeaderReader.colorType, pngs[i].getColorType());
                    pv.put(ImageHeaderReader.compression, pngs[i].getCompression());
                    pv.put(ImageHeaderReader.filter, pngs[i].getFilter());
                    pv.put(ImageHeaderReader.interlace, pngs[i].getInterlace());
                    db.insertOrThrow(ImageHeaderReader.blank, null, pv);
                    PaletteEntry[] plte = pngs[i].getPlte();
                    if (plte != null) {
                        for (PaletteEntry e : plte) {
                            ContentValues lv = new ContentValues();
                            lv.put(PaletteTableReader.aaid, aaid);
                            // Palette rows carry the seq of their image, which is the value
                            // loadPalettes is queried with.
                            lv.put(PaletteTableReader.seq, i);
                            lv.put(PaletteTableReader.blankA, e.getRed());
                            lv.put(PaletteTableReader.blankI, e.getGreen());
                            lv.put(PaletteTableReader.blankP, e.getBlue());
                            db.insertOrThrow(PaletteTableReader.paletteTable, null, lv);
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, "addAuthenticator", e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * There is no transaction of its own here. Each delete commits by itself unless a session is
     * open, and the result reflects only the authenticator row, which is removed last.
     */
    public boolean deleteAuthenticator(byte[] aaid) {
        RegistrationDataHolder r = findAuthenticator(aaid);
        if (r == null) {
            return false;
        }
        deleteByAaid(KeyInfoReader.keyInfoTable, KeyInfoReader.aaid, aaid);
        deleteByAaid(TokenTableReader.configTable, TokenTableReader.aaid, aaid);
        deleteByAaid(CertTableReader.certTable, CertTableReader.aaid, aaid);
        deleteByAaid(ImageHeaderReader.blank, ImageHeaderReader.aaid, aaid);
        deleteByAaid(PaletteTableReader.paletteTable, PaletteTableReader.aaid, aaid);
        return deleteByAaid(AuthenticatorCursorReader.AUTHENTICATOR_TBL, AuthenticatorCursorReader.AAID, aaid) > 0;
    }

    // blob columns are matched through hex() so that the value stays a bound parameter
    private int deleteByAaid(String table, String column, byte[] aaid) {
        return db().delete(table, "hex(" + column + ")=?", new String[]{hex(aaid)});
    }

    private boolean updateByAaid(String table, String column, byte[] aaid, ContentValues v) {
        return db().update(table, v, "hex(" + column + ")=?", new String[]{hex(aaid)}) > 0;
    }

    /**
     * Uppercase to match what SQLite's hex() produces; the mask stops negative bytes from
     * sign-extending, so {0x0A, -1} gives "0AFF".
     */
    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        if (b != null) {
            for (byte x : b) sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }

    // ---- configuration ----

    private static AttestationRecord readConfig(Cursor c) {
        AttestationRecord r = new AttestationRecord();
        r.setPublicKey(TokenTableReader.readAaid(c));
        r.setChallenge(TokenTableReader.readPassCode(c));
        r.setAttestation(TokenTableReader.readTokenValue(c));
        r.setTimestamp(TokenTableReader.readTokenCreationTime(c));
        r.setAttempts(TokenTableReader.readUserVerify(c));
        r.setFlags(TokenTableReader.readTokenLifetime(c));
        return r;
    }

    public AttestationRecord findConfig(byte[] aaid) {
        Cursor c = db().query(TokenTableReader.configTable, null, "hex(" + TokenTableReader.aaid + ")=?",
                new String[]{hex(aaid)}, null, null, null);
        try {
            return c.moveToFirst() ? readConfig(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * The row is found by getPublicKey, which readConfig fills from the aaid column.
     */
    public boolean updateConfig(AttestationRecord r) {
        ContentValues v = new ContentValues();
        v.put(TokenTableReader.passCode, r.getChallenge());
        v.put(TokenTableReader.tokenValue, r.getAttestation());
        v.put(TokenTableReader.tokenCreationTime, r.getTimestamp());
        v.put(TokenTableReader.userVerify, r.getAttempts());
        v.put(TokenTableReader.tokenLifetime, r.getFlags());
        return updateByAaid(TokenTableReader.configTable, TokenTableReader.aaid, r.getPublicKey(), v);
    }

    /**
     * Clears the pass code and token and zeroes the creation time, but leaves userVerify and
     * lifetime. Returns false when the aaid has no configuration row.
     */
    public boolean initConfig(byte[] aaid) {
        ContentValues v = new ContentValues();
        v.putNull(TokenTableReader.passCode);
        v.putNull(TokenTableReader.tokenValue);
        v.put(TokenTableReader.tokenCreationTime, 0);
        return updateByAaid(TokenTableReader.configTable, TokenTableReader.aaid, aaid, v);
    }

    /**
     * Gives every authenticator without one its configuration row.
     */
    public void seedConfigs() {
        // New rows get userVerify 1 and lifetime 0. Each insert is separate, and insert() signals
        // failure with -1 rather than throwing; that result is not checked.
        RegistrationDataHolder[] all = loadAllAuthenticators();
        if (all == null) {
            return;
        }
        for (RegistrationDataHolder r : all) {
            if (findConfig(r.getAaid()) != null) {
                continue;
            }
            ContentValues v = new ContentValues();
            v.put(TokenTableReader.aaid, r.getAaid());
            v.put(TokenTableReader.userVerify, 1);
            v.put(TokenTableReader.tokenLifetime, 0);
            v.put(TokenTableReader.tokenCreationTime, 0);
            db().insert(TokenTableReader.configTable, null, v);
        }
    }

    // ---- keys ----

    private static TokenBlobHolder readKeyInfo(Cursor c) {
        TokenBlobHolder k = new TokenBlobHolder();
        k.setAaid(KeyInfoReader.readAaid(c));
        k.setCertId(KeyInfoReader.readKeyId(c));
        k.setAuthTag(KeyInfoReader.readKhAccessToken(c));
        k.setCounter(KeyInfoReader.readSignCounter(c));
        return k;
    }

    /**
     * A key is addressed by its aaid and keyId together; both are matched through hex() like the
     * other blob keys.
     */
    private static final String BY_AAID_KEYID = "hex(" + KeyInfoReader.aaid + ")=? AND hex(" + KeyInfoReader.keyId + ")=?";

    public boolean insertKeyInfo(TokenBlobHolder k) {
        ContentValues v = new ContentValues();
        v.put(KeyInfoReader.aaid, k.getAaid());
        v.put(KeyInfoReader.keyId, k.getCertId());
        v.put(KeyInfoReader.khAccessToken, k.getBlob());
        v.put(KeyInfoReader.signCounter, k.getCounter());
        // keyinfotbl has no unique key, so the same aaid/keyId pair can be inserted twice;
        // findKeyInfo then returns the first row.
        return db().insert(KeyInfoReader.keyInfoTable, null, v) != -1;
    }

    public TokenBlobHolder findKeyInfo(byte[] aaid, byte[] keyId) {
        Cursor c = db().query(KeyInfoReader.keyInfoTable, null, BY_AAID_KEYID, new String[]{hex(aaid), hex(keyId)},
                null, null, null);
        try {
            return c.moveToFirst() ? readKeyInfo(c) : null;
        } finally {
            c.close();
        }
    }

    public boolean updateKeyInfo(TokenBlobHolder k) {
        ContentValues v = new ContentValues();
        v.put(KeyInfoReader.khAccessToken, k.getBlob());
        v.put(KeyInfoReader.signCounter, k.getCounter());
        return db().update(KeyInfoReader.keyInfoTable, v, BY_AAID_KEYID, new String[]{hex(k.getAaid()), hex(k.getCertId())}) > 0;
    }

    public boolean deleteKeyInfo(byte[] aaid, byte[] keyId) {
        return db().delete(KeyInfoReader.keyInfoTable, BY_AAID_KEYID, new String[]{hex(aaid), hex(keyId)}) > 0;
    }

    /**
     * Counts keys across all authenticators, and gives 0 if the query returns no row.
     */
    public int countKeyInfos() {
        Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + KeyInfoReader.keyInfoTable, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    // ---- certificates and PNG characteristics ----

    public byte[][] loadCerts(byte[] aaid) {
        Cursor c = db().query(CertTableReader.certTable, null, "hex(" + CertTableReader.aaid + ")=?",
                new String[]{hex(aaid)}, null, null, CertTableReader.seq);
        try {
            // Returns null, not an empty array, when the aaid has no certificates.
            if (c.getCount() == 0) {
                return null;
            }
            byte[][] certs = new byte[c.getCount()][];
            int i = 0;
            while (c.moveToNext()) {
                certs[i++] = CertTableReader.readCert(c);
            }
            return certs;
        } finally {
            c.close();
        }
    }

    /**
     * Database runtime errors surface as CodedException with code 1. Returns null when the aaid
     * has no image rows.
     */
    public AuthDataHolder[] loadExtensions(byte[] aaid) throws CodedException {
        try {
            Cursor c = db().query(ImageHeaderReader.blank, null, "hex(" + ImageHeaderReader.aaid + ")=?",
                    new String[]{hex(aaid)}, null, null, ImageHeaderReader.seq);
            try {
                if (c.getCount() == 0) {
                    return null;
                }
                ArrayList<AuthDataHolder> list = new ArrayList<AuthDataHolder>();
                while (c.moveToNext()) {
                    AuthDataHolder h = new AuthDataHolder();
                    h.setBytesE(ImageHeaderReader.readAaid(c));
                    h.setIntI(ImageHeaderReader.readSeq(c));
                    h.setValueA(ImageHeaderReader.readWidth(c));
                    h.setIntP(ImageHeaderReader.readHeight(c));
                    h.setByteK(ImageHeaderReader.readBitDepth(c));
                    h.setByteJ(ImageHeaderReader.readColorType(c));
                    h.setByteY(ImageHeaderReader.readCompression(c));
                    h.setByteD(ImageHeaderReader.readFilter(c));
                    h.setByteW(ImageHeaderReader.readInterlace(c));
                    list.add(h);
                }
                return list.toArray(new AuthDataHolder[0]);
            } finally {
                c.close();
            }
        } catch (RuntimeException e) {
            throw new CodedException(1, e.getMessage());
        }
    }

    public DeviceRecord[] loadPalettes(byte[] aaid, int seq) throws CodedException {
        try {
            Cursor c = db().query(PaletteTableReader.paletteTable, null,
                    "hex(" + PaletteTableReader.aaid + ")=? AND " + PaletteTableReader.seq + "=?",
                    new String[]{hex(aaid), String.valueOf(seq)}, null, null, null);
            try {
                if (c.getCount() == 0) {
                    return null;
                }
                DeviceRecord[] r = new DeviceRecord[c.getCount()];
                int i = 0;
                while (c.moveToNext()) {
                    DeviceRecord d = new DeviceRecord();
                    d.setPayload(PaletteTableReader.readAaid(c));
                    d.setSize(PaletteTableReader.readSeq(c));
                    d.setKind(PaletteTableReader.readBlankShortFirst(c));
                    d.setMinor(PaletteTableReader.readBlankShortSecond(c));
                    d.setMajor(PaletteTableReader.readBlankShortThird(c));
                    r[i++] = d;
                }
                return r;
            } finally {
                c.close();
            }
        } catch (RuntimeException e) {
            throw new CodedException(1, e.getMessage());
        }
    }
}
