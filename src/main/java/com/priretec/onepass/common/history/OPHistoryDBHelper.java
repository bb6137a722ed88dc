/*
 * Keeps a local SQLite history of rows keyed by four text values plus an image hash, each stamped
 * with its insertion time in milliseconds. insert adds a row, isEnableSelect reports whether an
 * exact five-value match already exists, and udpateInfo trims rows sharing the same four keys down
 * to a given count. Each public operation opens its own handle through getWritableDatabase or
 * getReadableDatabase. Write steps go through the null-tolerant beginTransaction,
 * setTransactionSuccessful and endTransaction wrappers, which act only on the transaction state
 * the handle reports. OPHistoryManager calls insert and then udpateInfo, so the new row counts
 * toward the limit.
 */
package com.priretec.onepass.common.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;

import com.priretec.onepass.common.crypto.ks.KSCertificateManager;
import com.priretec.onepass.common.error.OPResultCode;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPByteUtils;

/**
 * Extends SQLiteOpenHelper, which runs onCreate on first access when the database does not exist
 * and runs onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
public class OPHistoryDBHelper extends SQLiteOpenHelper {
    /**
     * DATA SETTINGS
     */
    private static final String DATABASE_NAME = "";

    /**
     * TABLE
     */
    private String tableName = "";

    /**
     * COLUMN NAME
     **/
    private String timeColumn = "";
    private String idColumn = "";
    private String passcodeColumn = "";
    private String accountColumn = "";
    private String serviceColumn = "";
    private String hashColumn = "";
    /**
     * Part of the table built in onCreate, but insert does not write it and the queries here do
     * not read it.
     */
    private String extraColumn = "";

    /**
     * Stored in the database file; SQLiteOpenHelper compares it on open and calls onUpgrade when
     * the file's version is lower.
     */
    private static final int DATABASE_VERSION = 2;

    public static int ERR_NIDCN_ENCODE_FAIL = -1;
    /**
     * Evaluates to -2. That keeps it distinct from the -1 SQLiteDatabase.insert returns on failure
     * and from the 0 insert returns when an exception stops it early.
     */
    public static int ERR_INVALID_PARAM = 1 - 3;

    public OPHistoryDBHelper(Context context) {
        // No cursor factory is passed; the database is opened on the first getWritableDatabase or
        // getReadableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private long currentTime() {
        // Wall-clock milliseconds, used as the row's time stamp and later by udpateInfo to pick
        // which rows to delete.
        return System.currentTimeMillis();
    }

    /**
     * Called with false before each database operation and with true after it; the body only
     * writes debug log lines, and being synchronized it serializes those calls across threads.
     */
    private synchronized void logLockState(boolean lockState) {
        OnePassLogger.d("", KSCertificateManager.decodeString(""), OPResultCode.decodeText(""));
        OnePassLogger.d("", KSCertificateManager.decodeString(""), OPResultCode.decodeText(""));
    }

    /**
     * Starts a transaction only when the handle is not already in one, so an open transaction is
     * reused rather than nested; a null handle is logged and ignored.
     */
    public void beginTransaction(SQLiteDatabase db) {
        OnePassLogger.d("", OPResultCode.decodeText(""), KSCertificateManager.decodeString(""));

        if (db == null) {
            OnePassLogger.e("", OPResultCode.decodeText(""), KSCertificateManager.decodeString(""));
            return;
        }

        OnePassLogger.i("", OPResultCode.decodeText(""), KSCertificateManager.decodeString("") + db.inTransaction());
        if (!db.inTransaction()) {
            SQLiteTransactionListener listener = new SQLiteTransactionListener() {
                @Override
                public void onBegin() {
                    // Nothing
                }

                @Override
                public void onCommit() {
                    // Nothing
                }

                @Override
                public void onRollback() {
                    // Nothing
                }
            };
            // Non-exclusive mode begins the transaction in IMMEDIATE mode, which takes the write
            // lock at the start but still lets other connections read; the listener callbacks do
            // nothing.
            db.beginTransactionWithListenerNonExclusive(listener);
        }
        OnePassLogger.d("", OPResultCode.decodeText(""), KSCertificateManager.decodeString(""));
    }

    /**
     * Marks the transaction for commit only if one is active, because SQLiteDatabase throws
     * IllegalStateException when this is called outside a transaction.
     */
    public void setTransactionSuccessful(SQLiteDatabase db) {
        OnePassLogger.d("", OPResultCode.decodeText(""), KSCertificateManager.decodeString(""));

        if (db == null) {
            OnePassLogger.e("", OPResultCode.decodeText(""), KSCertificateManager.decodeString(""));
            return;
        }
        OnePassLogger.i("", OPResultCode.decodeText(""), KSCertificateManager.decodeString("") + db.inTransaction());

        if (db.inTransaction()) {
            db.setTransactionSuccessful();
        }
        OnePassLogger.d("", OPResultCode.decodeText(""), KSCertificateManager.decodeString(""));
    }

    /**
     * Ends the transaction only if one is active; SQLite commits it when setTransactionSuccessful
     * came first and rolls it back otherwise.
     */
    public void endTransaction(SQLiteDatabase db) {
        OnePassLogger.d("", KSCertificateManager.decodeString(""), OPResultCode.decodeText(""));

        if (db == null) {
            OnePassLogger.e("", KSCertificateManager.decodeString(""), OPResultCode.decodeText(""));
            return;
        }
        OnePassLogger.i("", KSCertificateManager.decodeString(""), OPResultCode.decodeText("") + db.inTransaction());

        if (db.inTransaction()) {
            db.endTransaction();
        }
        OnePassLogger.d("", KSCertificateManager.decodeString(""), OPResultCode.decodeText(""));
    }

    /**
     * Returns the new row ID, ERR_INVALID_PARAM (-2) when any of the five strings is empty, -1
     * when SQLite rejects the row, or 0 when an exception is caught before the insert call assigns
     * a result.
     */
    public long insert(String uid, String appName, String serviceName, String servicePasscode, String hashValue) {
        OnePassLogger.d("", KSCertificateManager.decodeString(""), OPResultCode.decodeText(""));

        if (OPByteUtils.isEmpty(appName) || OPByteUtils.isEmpty(serviceName) || OPByteUtils.isEmpty(servicePasscode) || OPByteUtils.isEmpty(uid) || OPByteUtils.isEmpty(hashValue)) {
            OnePassLogger.e("", KSCertificateManager.decodeString(""), OPResultCode.decodeText(""));
            OnePassLogger.d("", KSCertificateManager.decodeString(""), OPResultCode.decodeText(""));
            return ERR_INVALID_PARAM;
        }
        logLockState(false);

        SQLiteDatabase db = this.getWritableDatabase();
        long result = 0;
        try {
            ContentValues contentValue = new ContentValues();

            long currentTime = this.currentTime();
            OnePassLogger.i("", KSCertificateManager.decodeString(""), OPResultCode.decodeText("") + currentTime);
            // Values are stored by position: uid in idColumn, appName in passcodeColumn,
            // serviceName in accountColumn, servicePasscode in serviceColumn and hashValue in
            // hashColumn. isEnableSelect and udpateInfo bind their arguments to the same columns
            // in the same order.
            contentValue.put(timeColumn, currentTime);
            contentValue.put(passcodeColumn, appName);
            contentValue.put(accountColumn, serviceName);
            contentValue.put(serviceColumn, servicePasscode);
            contentValue.put(idColumn, uid);
            contentValue.put(hashColumn, hashValue);

            // Only the insert itself sits inside the transaction. If db.insert throws, the finally
            // block ends the transaction without the success mark and it rolls back.
            beginTransaction(db);
            result = db.insert(tableName, null, contentValue);
            OnePassLogger.i("", KSCertificateManager.decodeString(""), OPResultCode.decodeText("") + result);

            setTransactionSuccessful(db);
            contentValue.clear();
        } catch (Exception e) {
            OnePassLogger.e("", KSCertificateManager.decodeString(""), OPResultCode.decodeText("") + e.getMessage());
        } finally {
            // Runs on every path through the try, so the transaction is ended before the handle is
            // closed.
            endTransaction(db);
            db.close();
        }
        logLockState(true);
        OnePassLogger.d("", KSCertificateManager.decodeString(""), OPResultCode.decodeText(""));
        return result;
    }

    /**
     * Returns true when at least one row matches all five values exactly, and false when any of
     * the first four is empty or nothing matches; imageHash is not checked for emptiness.
     */
    public boolean isEnableSelect(String userId, String passcode, String accountName, String serviceName, String imageHash) {
        OnePassLogger.d("", KSCertificateManager.decodeString(""), OPResultCode.decodeText(""));

        if (OPByteUtils.isEmpty(passcode) || OPByteUtils.isEmpty(accountName) || OPByteUtils.isEmpty(serviceName) || OPByteUtils.isEmpty(userId)) {
            OnePassLogger.e("", KSCertificateManager.decodeString(""), OPResultCode.decodeText(""));
            OnePassLogger.d("", KSCertificateManager.decodeString(""), OPResultCode.decodeText(""));
            return false;
        }
        logLockState(false);

        SQLiteDatabase db = this.getReadableDatabase();
        String query = KSCertificateManager.decodeString("") + hashColumn + OPResultCode.decodeText("") + tableName + KSCertificateManager.decodeString("") + idColumn + OPResultCode.decodeText("") + "?" + KSCertificateManager.decodeString("")
                + passcodeColumn + OPResultCode.decodeText("") + "?" + KSCertificateManager.decodeString("")
                + accountColumn + OPResultCode.decodeText("") + "?" + KSCertificateManager.decodeString("")
                + serviceColumn + OPResultCode.decodeText("") + "?" + KSCertificateManager.decodeString("")
                + hashColumn + OPResultCode.decodeText("") + "?" + KSCertificateManager.decodeString("");

        // Values are bound as parameters rather than concatenated into the SQL. String.valueOf
        // turns a null imageHash into the text "null", which avoids passing null to the bind and
        // instead compares against that literal.
        Cursor c = db.rawQuery(query, new String[]{userId, passcode, accountName, serviceName, String.valueOf(imageHash)});
        boolean result = false;

        if (c != null) {
            // Only the row count is used; any count above zero means the combination was recorded
            // before.
            int count = c.getCount();

            if (count > 0) {
                result = true;
            }
        }

        db.close();
        logLockState(true);
        OnePassLogger.d("", OPResultCode.decodeText(""), KSCertificateManager.decodeString(""));
        return result;
    }

    /**
     * Keeps only the first recordCount rows, in time-column order, among rows whose four key
     * columns match uid, name, id and app. The image hash is not part of this key, so rows that
     * differ only in hash share one limit.
     */
    public void udpateInfo(String uid, String name, String id, String app, int recordCount) {
        OnePassLogger.d("", OPResultCode.decodeText(""), KSCertificateManager.decodeString(""));
        OnePassLogger.i("", OPResultCode.decodeText(""), KSCertificateManager.decodeString("") + recordCount);

        if (OPByteUtils.isEmpty(name) || OPByteUtils.isEmpty(id) || OPByteUtils.isEmpty(app) || OPByteUtils.isEmpty(uid)) {
            OnePassLogger.e("", OPResultCode.decodeText(""), KSCertificateManager.decodeString(""));
            OnePassLogger.d("", OPResultCode.decodeText(""), KSCertificateManager.decodeString(""));
            return;
        }
        logLockState(false);

        String whereClause = idColumn
                + OPResultCode.decodeText("") + "?" + KSCertificateManager.decodeString("") + passcodeColumn
                + OPResultCode.decodeText("") + "?" + KSCertificateManager.decodeString("") + accountColumn
                + OPResultCode.decodeText("") + "?" + KSCertificateManager.decodeString("") + serviceColumn
                + OPResultCode.decodeText("") + "?" + KSCertificateManager.decodeString("");
        String[] whereArgs = {uid, name, id, app};
        // Which rows survive the trim depends on the direction this sort text sets on the time
        // column.
        String sort = timeColumn + OPResultCode.decodeText("");
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(tableName, null, whereClause, whereArgs, null, null, sort);

        if (c == null) {
            OnePassLogger.w("", KSCertificateManager.decodeString(""), OPResultCode.decodeText(""));
            OnePassLogger.d("", KSCertificateManager.decodeString(""), OPResultCode.decodeText(""));
            return;
        }

        // Nothing to trim when the matching rows already fit within recordCount, including any
        // recordCount larger than the row count.
        if (c.getCount() <= recordCount) {
            return;
        }

        c.getCount();

        try {

            beginTransaction(db);

            final int colIndex = c.getColumnIndexOrThrow(timeColumn);

            long time;

            // cou is the 1-based position of the current row, and every row past position
            // recordCount is deleted. For example, recordCount 3 with 5 matching rows deletes the
            // rows at positions 4 and 5, leaving 3.
            for (int cou = 1; c.moveToNext(); cou++) {
                OnePassLogger.i("", KSCertificateManager.decodeString(""), OPResultCode.decodeText("") + c.getLong(colIndex));

                if (cou > recordCount) {
                    time = c.getLong(colIndex);
                    // Deletes by the four keys plus this row's time, so other rows with the same
                    // keys and the same millisecond stamp are removed with it. The time is
                    // appended as a literal, while the four keys reuse whereArgs as bound
                    // parameters.
                    String delWhere = idColumn + KSCertificateManager.decodeString("") + "?" + OPResultCode.decodeText("")
                            + passcodeColumn + KSCertificateManager.decodeString("") + "?" + OPResultCode.decodeText("")
                            + accountColumn + KSCertificateManager.decodeString("") + "?" + OPResultCode.decodeText("")
                            + serviceColumn + KSCertificateManager.decodeString("") + "?" + OPResultCode.decodeText("") + timeColumn
                            + KSCertificateManager.decodeString("") + time + OPResultCode.decodeText("");

                    db.delete(tableName, delWhere, whereArgs);
                }
            }
        } catch (Exception e) {
            OnePassLogger.e("", KSCertificateManager.decodeString(""), OPResultCode.decodeText("") + e.toString());

        } finally {
            // The success mark is set here in finally, so deletions made before an exception are
            // still committed; the cursor is closed before the commit.
            c.close();
            setTransactionSuccessful(db);
            endTransaction(db);
            db.close();
        }
        logLockState(true);
        OnePassLogger.d("", KSCertificateManager.decodeString(""), OPResultCode.decodeText(""));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        OnePassLogger.d("", KSCertificateManager.decodeString(""), OPResultCode.decodeText(""));

        String sqlCreate = KSCertificateManager.decodeString("") + tableName + OPResultCode.decodeText("") + timeColumn + KSCertificateManager.decodeString("") + idColumn + OPResultCode.decodeText("") + passcodeColumn + KSCertificateManager.decodeString("")
                + accountColumn
                + OPResultCode.decodeText("") + serviceColumn
                + KSCertificateManager.decodeString("") + hashColumn + OPResultCode.decodeText("") + extraColumn + KSCertificateManager.decodeString("");
        db.execSQL(sqlCreate);

        OnePassLogger.d("", OPResultCode.decodeText(""), KSCertificateManager.decodeString(""));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        OnePassLogger.d("", OPResultCode.decodeText(""), KSCertificateManager.decodeString(""));
        OnePassLogger.i("", OPResultCode.decodeText(""), KSCertificateManager.decodeString("") + oldVersion + OPResultCode.decodeText("") + newVersion);

        OnePassLogger.d("", KSCertificateManager.decodeString(""), OPResultCode.decodeText(""));
    }
}
