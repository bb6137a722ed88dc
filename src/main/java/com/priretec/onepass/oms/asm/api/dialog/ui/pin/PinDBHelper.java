/*
 * Stores PIN material per key ID in a local SQLite database with two tables: one keeps a passcode
 * blob, the other keeps an encrypted hash and a second encrypted blob. Each insert, delete and
 * select checks the key, calls updateHeader before opening the database, runs its statement, and
 * on the normal path calls updateHeader again once the database is closed. Writes run inside a
 * transaction driven by the three transaction helpers, which check inTransaction so that begin,
 * success and end stay balanced on the handle passed in. onCreate builds both tables on a fresh
 * install, and onUpgrade adds the second table to a version 1 database.
 */
package com.priretec.onepass.oms.asm.api.dialog.ui.pin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.StringDecoder;
import com.priretec.onepass.oms.bioserver.context.RequestServiceContext;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PinDBHelper extends SQLiteOpenHelper {
    private static final String CLASS_NAME = "";

    /**
     * Used only by updateHeader, to find the on-disk path of the database file.
     */
    Context mContext;

    private static final String dbName = "";
    /**
     * Passed to SQLiteOpenHelper; a stored version below this makes the framework call onUpgrade
     * with the stored value as oldVersion.
     */
    private static final int dbVersion = 2;
    /**
     * Used as a switch label in onUpgrade, which is why it must stay a compile-time constant.
     */
    private static final int dbOldVersion = 1;

    /**
     * Passcode table, created in onCreate with key ID, passcode and reserve columns; read by
     * select and written by insert(keyId, passcode) and delete.
     */
    private String tableName = "";
    /**
     * Second table, with key ID, encrypted hash, encrypted SR and reserve columns; used by
     * getData, selectCertificatePin, insert(keyId, encHash, encSr) and deleteCertificatePin.
     */
    private String tableName2 = "";

    private String COL_KEYID = "";
    private String COL_PASSCODE = "";
    private String COL_ENC_HASH = "";
    private String COL_ENC_SR = "";
    private String COL_RESERVE = "";

    /**
     * Public error codes. Both insert methods widen them to long, so callers compare them against
     * the long result.
     */
    public static int ERR_NIDCN_ENCODE_FAIL = -1;
    public static int ERR_INVALID_PARAM = -2;

    /**
     * Opening is lazy: the file is created, or onCreate and onUpgrade run, only at the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public PinDBHelper(Context context) {
        super(context, dbName, null, dbVersion);

        this.mContext = context;
    }

    /**
     * Starts a transaction only when none is open on this handle, so it never nests, and a null
     * handle is logged and ignored.
     */
    public void beginTransaction(SQLiteDatabase db) {
        OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode(""));

        if (null == db) {
            OnePassLogger.e(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode(""));
            return;
        }

        OnePassLogger.i(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode("") + db.inTransaction());

        if (!db.inTransaction()) {
            // The non-exclusive variant starts an immediate-mode transaction; the listener
            // callbacks are empty, so commit and rollback trigger no extra work.
            db.beginTransactionWithListenerNonExclusive(new SQLiteTransactionListener() {
                @Override
                public void onBegin() {
                }

                @Override
                public void onCommit() {
                }

                @Override
                public void onRollback() {
                }
            });
        }

        OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode(""));
    }

    /**
     * Deletes the passcode row for keyId and returns the number of rows removed, 0 when nothing
     * matched or the delete threw, or ERR_INVALID_PARAM for a null or empty key.
     */
    public int delete(String keyId) {
        OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode(""));

        if (null == keyId || keyId.equals("")) {
            OnePassLogger.e(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode(""));
            return ERR_INVALID_PARAM;
        }

        // Runs before the database is opened; the matching call after close runs only once the
        // finally block has closed the handle.
        updateHeader(false);

        SQLiteDatabase db = getWritableDatabase();
        int result = 0; // rows affected is 0 (no rows were deleted)

        try {
            String condition = COL_KEYID + " = ?";

            beginTransaction(db);
            result = db.delete(this.tableName, condition, new String[]{keyId});
            // Reached only if delete returned normally; on an exception this is skipped, so
            // endTransaction rolls the delete back.
            setTransactionSuccessful(db);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode("") + e.getMessage());
        } finally {
            // Ends the transaction and closes the handle on success and on failure alike, so no
            // connection stays open between calls.
            endTransaction(db);
            db.close();
        }

        updateHeader(true);

        OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode(""));
        return result;
    }

    /**
     * Same flow as delete, but removes the row for keyId from the second table instead of the
     * passcode table.
     */
    public int deleteCertificatePin(String keyId) {
        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));

        if (null == keyId || keyId.equals("")) {
            OnePassLogger.e(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));
            return ERR_INVALID_PARAM;
        }

        updateHeader(false);

        SQLiteDatabase db = getWritableDatabase();
        int result = 0; // rows affected is 0 (no rows were deleted)

        try {
            String condition = COL_KEYID + " = ?";

            beginTransaction(db);
            result = db.delete(this.tableName2, condition, new String[]{keyId});
            setTransactionSuccessful(db);
        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt("") + e.getMessage());
        } finally {
            endTransaction(db);
            db.close();
        }

        updateHeader(true);

        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));
        return result;
    }

    /**
     * Closes a transaction only if one is open. Without a prior setTransactionSuccessful the
     * framework rolls back instead of committing.
     */
    public void endTransaction(SQLiteDatabase db) {
        OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode(""));

        if (null == db) {
            OnePassLogger.e(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode(""));
            return;
        }

        OnePassLogger.i(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode("") + db.inTransaction());

        if (db.inTransaction()) {
            db.endTransaction();
        }

        OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode(""));
    }

    /**
     * Returns a PinDBData filled from the second table, or null when the key is null or empty or
     * the cursor is null.
     */
    public PinDBData getData(String keyId) {
        OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode(""));

        PinDBData data = new PinDBData();

        if (null == keyId || keyId.equals("")) {
            OnePassLogger.w(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode(""));
        } else {
            OnePassLogger.i(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode("") + keyId);
            // On the null-cursor path the database stays open and the second updateHeader is not
            // reached.
            updateHeader(false);

            SQLiteDatabase db = getReadableDatabase();

            String sql =
                    RequestServiceContext.decrypt("") + tableName2 + StringDecoder.decode("") + COL_KEYID
                            + " = ?";

            // The key is bound as a parameter rather than joined into the SQL text.
            Cursor c = db.rawQuery(sql, new String[]{keyId});

            if (null == c) {
                OnePassLogger.w(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode(""));
            } else {
                // Each matching row overwrites the previous values, so the last row wins; with no
                // match the loop never runs and an empty PinDBData is returned.
                while (c.moveToNext()) {
                    // getColumnIndexOrThrow throws if a column is absent from the result, so the
                    // query must select every column read here.
                    data.setKeyId(c.getString(c.getColumnIndexOrThrow(COL_KEYID)));
                    data.setEncHash(c.getBlob(c.getColumnIndexOrThrow(COL_ENC_HASH)));
                    data.setEncSR(c.getBlob(c.getColumnIndexOrThrow(COL_ENC_SR)));
                    data.setReserve(c.getString(c.getColumnIndexOrThrow(COL_RESERVE)));

                    OnePassLogger.printHex(RequestServiceContext.decrypt(""), data.getEncHash());
                    OnePassLogger.printHex(StringDecoder.decode(""), data.getEncSR());
                }

                c.close();
                db.close();

                updateHeader(true);
                OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode(""));
                return data;
            }
        }

        OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode(""));
        return null;
    }

    /**
     * Adds a passcode row. Returns the new row ID, -1 if the framework reports an insert error, 0
     * if an exception was thrown, or ERR_INVALID_PARAM for a null or empty key or a null passcode.
     */
    public long insert(String keyId, byte[] passcode) {
        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));

        // Stays 0 only if an exception is thrown before db.insert assigns it.
        long result = 0L;

        if (null == keyId || keyId.equals("")) {
            OnePassLogger.e(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));
            OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));
            return ERR_INVALID_PARAM;
        }

        if (null == passcode) {
            OnePassLogger.e(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));
            OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));
            return ERR_INVALID_PARAM;
        }

        // Placed after all argument checks, so an invalid call never touches the database file.
        updateHeader(false);

        SQLiteDatabase db = getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(COL_KEYID, keyId);
            values.put(COL_PASSCODE, passcode);

            // Because db.insert is inside the transaction, an exception leaves
            // setTransactionSuccessful unreached and the row is rolled back in the finally block.
            beginTransaction(db);
            result = db.insert(this.tableName, null, values); // insert database
            setTransactionSuccessful(db);

            values.clear();

        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt("") + e.getMessage());
        } finally {
            endTransaction(db);
            db.close();
        }

        updateHeader(true);

        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));
        return result;
    }

    /**
     * Like the passcode insert but writes to the second table; all three arguments are checked for
     * null before the database is opened.
     */
    public long insert(String keyId, byte[] encHash, byte[] encSr) {
        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));
        // The two blobs are logged as hex before the null checks run.
        OnePassLogger.printHex(StringDecoder.decode(""), encHash);
        OnePassLogger.printHex(RequestServiceContext.decrypt(""), encSr);

        long result = 0L;

        if (null == keyId || keyId.equals("")) {
            OnePassLogger.e(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));
            OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));
            return ERR_INVALID_PARAM;
        }

        if (null == encHash) {
            OnePassLogger.e(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));
            OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));
            return ERR_INVALID_PARAM;
        }

        if (null == encSr) {
            OnePassLogger.e(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));
            OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));
            return ERR_INVALID_PARAM;
        }

        updateHeader(false);

        SQLiteDatabase db = getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(COL_KEYID, keyId);
            values.put(COL_ENC_HASH, encHash);
            values.put(COL_ENC_SR, encSr);

            beginTransaction(db);
            result = db.insert(this.tableName2, null, values); // insert database
            setTransactionSuccessful(db);
            // Runs only on the success path; an exception jumps to the catch block first.
            values.clear();

        } catch (Exception e) {
            OnePassLogger.e(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt("") + e.getMessage());
        } finally {
            endTransaction(db);
            db.close();
        }

        updateHeader(true);

        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));
        return result;
    }

    /**
     * Runs once, on the first open of a database that does not yet exist, and creates both tables
     * so new installs start at version 2.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode(""));

        String createQuery = RequestServiceContext.decrypt("") + tableName
                + StringDecoder.decode("")
                + COL_KEYID + RequestServiceContext.decrypt("")
                + COL_PASSCODE + StringDecoder.decode("")
                + COL_RESERVE
                + RequestServiceContext.decrypt("");

        db.execSQL(createQuery);

        // Must match the table built in onUpgrade, or upgraded and new databases would end up with
        // different layouts.
        String createQuery2 = StringDecoder.decode("") + tableName2
                + RequestServiceContext.decrypt("")
                + COL_KEYID + StringDecoder.decode("")
                + COL_ENC_HASH + RequestServiceContext.decrypt("")
                + COL_ENC_SR + StringDecoder.decode("")
                + COL_RESERVE
                + RequestServiceContext.decrypt("");

        db.execSQL(createQuery2);

        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));
    }

    /**
     * Upgrading from version 1 to 2, oldVersion is 1, which matches the dbOldVersion case, so the
     * second table is created and the passcode table is left as is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));
        OnePassLogger.i(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt("") + oldVersion);
        OnePassLogger.i(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt("") + newVersion);

        // Any other stored version falls to default and changes nothing, so a future version bump
        // needs a new case here.
        switch (oldVersion) {
            case dbOldVersion:
                String createQuery = StringDecoder.decode("") + tableName2
                        + RequestServiceContext.decrypt("")
                        + COL_KEYID + StringDecoder.decode("")
                        + COL_ENC_HASH + RequestServiceContext.decrypt("")
                        + COL_ENC_SR + StringDecoder.decode("")
                        + COL_RESERVE
                        + RequestServiceContext.decrypt("");
                db.execSQL(createQuery);
                break;
            default:
                break;
        }

        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));
    }

    /**
     * Returns the passcode blob for keyId from the passcode table, or null when the key is null or
     * empty, the cursor is null, or no row matches.
     */
    public byte[] select(String keyId) {
        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));

        byte[] result = null;

        if ((null == keyId || keyId.equals(""))) {
            OnePassLogger.w(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));
            OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));
        } else {
            OnePassLogger.i(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt("") + keyId);
            updateHeader(false);

            SQLiteDatabase db = getReadableDatabase();

            String sql =
                    StringDecoder.decode("") + COL_PASSCODE + RequestServiceContext.decrypt("") + tableName
                            + StringDecoder.decode("") + COL_KEYID + " = ?";
            // The key is bound as a parameter, as in the other queries.
            Cursor c = db.rawQuery(sql, new String[]{keyId});

            if (null == c) {
                OnePassLogger.w(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode(""));
            } else {
                while (c.moveToNext()) {
                    // Reads by position, so this relies on the query selecting the passcode column
                    // first; with several matches the last row wins.
                    result = c.getBlob(0);
                }
                OnePassLogger.i(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode("") + result);

                c.close();
                db.close();

                updateHeader(true);
            }

            OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode(""));
        }

        return result;
    }

    /**
     * Returns the encrypted hash for keyId from the second table, or null when the key is invalid,
     * the cursor is null, or nothing matches.
     */
    public byte[] selectCertificatePin(String keyId) {
        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));

        byte[] result = null;

        if ((null == keyId || keyId.equals(""))) {
            OnePassLogger.w(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));
            OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));
        } else {
            OnePassLogger.i(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt("") + keyId);
            updateHeader(false);

            SQLiteDatabase db = getReadableDatabase();

            String sql =
                    StringDecoder.decode("") + COL_ENC_HASH + RequestServiceContext.decrypt("") + tableName2
                            + StringDecoder.decode("") + COL_KEYID + " = ?";

            Cursor c = db.rawQuery(sql, new String[]{keyId});

            if (null == c) {
                OnePassLogger.w(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode(""));
            } else {
                while (c.moveToNext()) {
                    // Reads the column by name here, so its position in the select list does not
                    // matter.
                    result = c.getBlob(c.getColumnIndexOrThrow(COL_ENC_HASH));
                }

                OnePassLogger.i(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode("") + result);

                c.close();
                db.close();

                updateHeader(true);
            }

            OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode(""));
        }

        return result;
    }

    /**
     * Marks the open transaction for commit at the next endTransaction. Nothing happens for a null
     * handle or when no transaction is open.
     */
    public void setTransactionSuccessful(SQLiteDatabase db) {
        OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode(""));

        if (null == db) {
            OnePassLogger.e(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode(""));
            return;
        }

        OnePassLogger.i(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode("") + db.inTransaction());

        if (db.inTransaction()) {
            db.setTransactionSuccessful();
        }

        OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode(""));
    }

    /**
     * Synchronized on this helper, so two threads using the same instance never write the file
     * header at the same moment. Callers run it both before opening and after closing the
     * database.
     */
    private synchronized void updateHeader(boolean isStart) {
        OnePassLogger.d(CLASS_NAME, RequestServiceContext.decrypt(""), StringDecoder.decode(""));

        // The path is resolved through the context each call, so it always points to the file the
        // helper opens.
        String srcDb = mContext.getDatabasePath(dbName).getPath();
        File dbFile = new File(srcDb);

        // Writes dbBuff over the start of the database file
        final byte[] dbBuff = new byte[]{};
        // Before the first open the file may not exist, and then nothing is written.
        if (dbFile.exists()) {
            RandomAccessFile rf;
            try {
                rf = new RandomAccessFile(dbFile, RequestServiceContext.decrypt(""));
                // A new RandomAccessFile starts at position 0, so these bytes land at the very
                // beginning of the file.
                rf.write(dbBuff);
                rf.close();
            } catch (IOException e) {
                // A write failure is only logged; the calling operation goes on with the file as
                // it is.
                OnePassLogger.e(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt("") + e.getMessage());
            }
        }

        OnePassLogger.d(CLASS_NAME, StringDecoder.decode(""), RequestServiceContext.decrypt(""));
    }

}
