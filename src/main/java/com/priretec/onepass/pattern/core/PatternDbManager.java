/*
 * Stores and reads pattern lock records in the PATTERN_LOCK SQLite table, with rows keyed by
 * PATTERN_ID and holding a hash, an SR value, a wrong-attempt count, a time and three resolve
 * values. Each method that queries or writes opens the database through a fresh PatternDbHelper
 * when it isn't open, does its work, and closes it again in a finally block, so a connection
 * normally lasts for one call. Writes run beginTransaction, then the change, then
 * markTransactionSuccessful, then endTransaction, so a failure before the mark leaves the change
 * rolled back. save chooses between insert2 and update by probing getById, and getCount and
 * deleteAll are built on getAll.
 */
package com.priretec.onepass.pattern.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pattern.m.PatternInfo;
import com.priretec.onepass.pattern.patternlock.PatternLockStrings;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances hold no open connection between calls. The database and dbHelper fields are
 * overwritten by every open, so one instance can serve many operations in sequence.
 */
public class PatternDbManager {
    private static final String TAG = "DBManager";
    private static final String EMPTY = "";
    /**
     * The methods below also spell these column names out as string literals, and only update
     * reads ID_COLUMN. Renaming a constant here therefore doesn't change the SQL, and the literals
     * must be changed to match.
     */
    public static final String TABLE_LOCK = "PATTERN_LOCK";
    public static final String INDEX_COLUMN = "PATTERN_INDEX";
    public static final String ID_COLUMN = "PATTERN_ID";
    public static final String HASH_COLUMN = "PATTERN_HASH";
    public static final String SR_COLUMN = "PATTERN_SR";
    public static final String WRONG_COLUMN = "PATTERN_WRONG";
    public static final String TIME_COLUMN = "PATTERN_TIME";
    public static final String RESOLVE1_COLUMN = "PATTERN_RESOLVE1";
    public static final String RESOLVE2_COLUMN = "PATTERN_RESOLVE2";
    public static final String RESOLVE3_COLUMN = "PATTERN_RESOLVE3";
    public static final int MAX_WRONG_COUNT = 3;
    public static final int MAX_RESOLVE_COUNT = 2;
    /**
     * Handed to each new PatternDbHelper that openDatabase creates.
     */
    private Context context;
    /**
     * Replaced on every openDatabase. After closeDatabase it still refers to the closed database,
     * and isDatabaseOpen checks isOpen so that the next operation reopens it.
     */
    private SQLiteDatabase database;
    /**
     * Also replaced on each open. closeDatabase closes through this helper rather than through the
     * database field.
     */
    private PatternDbHelper dbHelper;

    /**
     * Only stores the context. No database work happens until the first operation opens the
     * database.
     */
    public PatternDbManager(Context paramContext)
    {
        OnePassLogger.d("DBManager", "DBManager", decodeString(""));
        this.context = paramContext;
        OnePassLogger.d("DBManager", "DBManager", PatternLockStrings.decode(""));
    }

    // Walks the string from the end, XOR-ing characters alternately with 0x38 and 0x44.
    public static String decodeString(String paramString)
    {
        int i = paramString.length();
        char[] arrayOfChar = new char[i];
        // The key depends on distance from the end: the last character always takes 0x38, the one
        // before it 0x44, and so on alternately. For length 4, indexes 3 and 1 use 0x38 and
        // indexes 2 and 0 use 0x44. The key for each position depends only on the length, so
        // applying the method twice returns the input. An empty input skips the loop and yields an
        // empty string.
        int j = i - 1;
        while (j >= 0)
        {
            arrayOfChar[j] = (char)(paramString.charAt(j) ^ 0x38);
            j -= 1;
            // For an odd length, such as 3 (indexes 2, 1, 0), the loop ends here after index 0
            // takes 0x38, rather than reading index -1. Even lengths leave through the loop
            // condition instead.
            if (j < 0)
            {
                break;
            }
            arrayOfChar[j] = (char)(paramString.charAt(j) ^ 0x44);
            j -= 1;
        }
        return new String(arrayOfChar);
    }

    /**
     * Adds a row for the id with PATTERN_INDEX fixed at -1. Any failed input check returns false
     * before the database is touched. It returns true when the insert and commit ran without an
     * exception reaching the catch.
     */
    private boolean insert2(String paramString1, String paramString2, String paramString3, int paramInt, String paramString4, String paramString5, String paramString6, String paramString7)
    {
        OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
        if ((paramString1 == null) || (paramString1.isEmpty()))
        {
            OnePassLogger.w("DBManager", decodeString(""), PatternLockStrings.decode(""));
            OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
            return false;
        }
        // The id is tested for null, but the hash and SR are only compared with equals. A null
        // hash or SR therefore throws before the try, and the exception reaches the caller; save's
        // own catch handles it there.
        if (paramString2.equals(""))
        {
            OnePassLogger.w("DBManager", decodeString(""), PatternLockStrings.decode(""));
            OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
            return false;
        }
        if (paramString3.equals(""))
        {
            OnePassLogger.w("DBManager", decodeString(""), PatternLockStrings.decode(""));
            OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
            return false;
        }
        // A negative wrong count is rejected. Zero is accepted.
        if (paramInt < 0)
        {
            StringBuilder localStringBuilder = new StringBuilder();
            OnePassLogger.w("DBManager", decodeString(""), localStringBuilder.insert(0, PatternLockStrings.decode("")).append(paramInt).toString());
            OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
            return false;
        }
        OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(paramString1).toString());
        // The hash value itself is never logged; a fixed mask is appended in its place. The SR on
        // the next line is logged as given.
        OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append("****").toString());
        OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(paramString3).toString());
        OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(paramInt).toString());
        OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(paramString4).toString());
        OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(paramString5).toString());
        OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(paramString6).toString());
        OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(paramString7).toString());
        try
        {
            // Opens only when closed. save calls getById first, and getById has already closed the
            // database, so this normally opens a new connection.
            if (!isDatabaseOpen())
            {
                openDatabase();
            }
            // If the insert throws, markTransactionSuccessful is skipped, and endTransaction in
            // the finally block rolls the row back.
            beginTransaction();
            ContentValues localContentValues = new ContentValues();
            localContentValues.put("PATTERN_INDEX", Integer.valueOf(-1));
            localContentValues.put("PATTERN_ID", paramString1);
            localContentValues.put("PATTERN_HASH", paramString2);
            localContentValues.put("PATTERN_SR", paramString3);
            localContentValues.put("PATTERN_WRONG", Integer.valueOf(paramInt));
            localContentValues.put("PATTERN_TIME", paramString4);
            localContentValues.put("PATTERN_RESOLVE1", paramString5);
            localContentValues.put("PATTERN_RESOLVE2", paramString6);
            localContentValues.put("PATTERN_RESOLVE3", paramString7);
            this.database.insert("PATTERN_LOCK", null, localContentValues);
            markTransactionSuccessful();
        }
        catch (Exception localException)
        {
            OnePassLogger.e("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(localException.getMessage()).toString());
            OnePassLogger.e("DBManager", decodeString(""), "failed to Insert Data");
            OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
            return false;
        }
        finally
        {
            // Runs on every exit from the try, including the false return in the catch. The
            // transaction is ended before closing because ending it needs the connection still
            // open.
            endTransaction();
            closeDatabase();
        }
        OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
        return true;
    }

    /**
     * Applies the same input checks as insert2, then overwrites every column except PATTERN_ID on
     * the rows whose PATTERN_ID equals the id. PATTERN_INDEX is written as -1 here as well.
     */
    private boolean update(String paramString1, String paramString2, String paramString3, int paramInt, String paramString4, String paramString5, String paramString6, String paramString7)
    {
        OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));

        if ((paramString1 == null) || (paramString1.isEmpty()))
        {
            OnePassLogger.w("DBManager", decodeString(""), PatternLockStrings.decode(""));
            OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
            return false;
        }
        // As in insert2, a null hash or SR throws here, outside the try, rather than returning
        // false.
        if (paramString2.equals(""))
        {
            OnePassLogger.w("DBManager", decodeString(""), PatternLockStrings.decode(""));
            OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
            return false;
        }
        if (paramString3.equals(""))
        {
            OnePassLogger.w("DBManager", decodeString(""), PatternLockStrings.decode(""));
            OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
            return false;
        }
        if (paramInt < 0)
        {
            StringBuilder localStringBuilder = new StringBuilder();
            OnePassLogger.w("DBManager", decodeString(""), localStringBuilder.insert(0, PatternLockStrings.decode("")).append(paramInt).toString());
            OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
            return false;
        }
        OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(paramString1).toString());
        OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append("****").toString());
        OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(paramString3).toString());
        OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(paramInt).toString());
        OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(paramString4).toString());
        OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(paramString5).toString());
        OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(paramString6).toString());
        OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(paramString7).toString());
        try
        {
            // save reaches this method only after getById has closed the database, so this
            // normally reopens it.
            if (!isDatabaseOpen()) {
                openDatabase();
            }
            beginTransaction();

            ContentValues localContentValues = new ContentValues();
            localContentValues.put("PATTERN_INDEX", Integer.valueOf(-1));
            localContentValues.put("PATTERN_HASH", paramString2);
            localContentValues.put("PATTERN_SR", paramString3);
            localContentValues.put("PATTERN_WRONG", Integer.valueOf(paramInt));
            localContentValues.put("PATTERN_TIME", paramString4);
            localContentValues.put("PATTERN_RESOLVE1", paramString5);
            localContentValues.put("PATTERN_RESOLVE2", paramString6);
            localContentValues.put("PATTERN_RESOLVE3", paramString7);
            // The id is passed as a bound argument for the placeholder, so it needs none of the
            // quote doubling that the raw queries apply. An id with no row updates nothing, and
            // the method still returns true.
            this.database.update("PATTERN_LOCK", localContentValues, ID_COLUMN + " = ?", new String[] { paramString1 });
            markTransactionSuccessful();
        }
        catch (Exception localException)
        {
            StringBuilder localStringBuilder = new StringBuilder();
            OnePassLogger.e("DBManager", PatternLockStrings.decode(""), localStringBuilder.insert(0, decodeString("")).append(localException.getMessage()).toString());
            OnePassLogger.e("DBManager", PatternLockStrings.decode(""), "failed to Insert Data");
            OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
            return false;
        }
        finally
        {
            // Same end-then-close order as insert2. The commit happens only if
            // markTransactionSuccessful was reached.
            endTransaction();
            closeDatabase();
        }
        OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
        return true;
    }

    /**
     * Closes through the helper only while the database reports itself open, so a repeated call
     * does nothing further. Any exception is logged and swallowed, so the finally blocks that call
     * this method don't throw from it.
     */
    private void closeDatabase()
    {
        OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
        try
        {
            if (this.database.isOpen()) {
                this.dbHelper.close();
            }
        }
        catch (Exception localException)
        {
            OnePassLogger.e("DBManager", PatternLockStrings.decode(""), new StringBuilder().insert(0, decodeString("")).append(localException.getMessage()).toString());
            OnePassLogger.e("DBManager", PatternLockStrings.decode(""), "failed to Close SQL");
        }
        OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
    }

    /**
     * False both before the first open and after closeDatabase. closeDatabase keeps the field but
     * closes the database it refers to.
     */
    private boolean isDatabaseOpen()
    {
        return (this.database != null) && (this.database.isOpen());
    }

    /**
     * Builds a new helper every time and asks it for a writable database. On failure it logs and
     * returns null, leaving the fields as they were. Callers here ignore the return value and go
     * on to use the database field.
     */
    private PatternDbManager openDatabase()
    {
        OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
        try
        {
            this.dbHelper = new PatternDbHelper(this.context);
            this.database = this.dbHelper.getWritableDatabase();
        }
        catch (Exception localException)
        {
            OnePassLogger.e("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(localException.getMessage()).toString());
            OnePassLogger.e("DBManager", decodeString(""), "failed to Open SQL");
            OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
            return null;
        }
        OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
        return this;
    }

    /**
     * Starts a non-exclusive transaction with a PatternTransactionListener bound to this manager,
     * but only when none is active. A second call inside an open transaction therefore joins it
     * instead of nesting. With no database it logs and returns without starting anything.
     */
    public void beginTransaction()
    {
        OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
        if (this.database == null)
        {
            OnePassLogger.e("DBManager", PatternLockStrings.decode(""), decodeString(""));
            return;
        }
        StringBuilder localStringBuilder = new StringBuilder();
        OnePassLogger.i("DBManager", PatternLockStrings.decode(""), localStringBuilder.insert(0, decodeString("")).append(this.database.inTransaction()).toString());
        if (!this.database.inTransaction()) {
            this.database.beginTransactionWithListenerNonExclusive(new PatternTransactionListener(this));
        }
        OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
    }

    /**
     * Counts by loading every row through getAll, which opens and closes the database itself. A
     * failed load returns null and is reported as 0, the same as an empty table. With three stored
     * rows it returns 3.
     */
    public int getCount()
    {
        OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
        List localList = getAll();
        if (localList == null)
        {
            OnePassLogger.e("DBManager", PatternLockStrings.decode(""), "no Registered Data");
            OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
            return 0;
        }
        int i = localList.size();
        OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
        return i;
    }

    /**
     * True only when the first row found for the id has a non-null, non-empty PATTERN_TIME. A null
     * or empty id, no matching row, or any query error all return false. A false result therefore
     * doesn't distinguish a missing row from an unset time.
     */
    public boolean isTimeSetById(String paramString)
    {
        OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
        try
        {
            if ((paramString == null) || (paramString.isEmpty()))
            {
                OnePassLogger.e("DBManager", PatternLockStrings.decode(""), decodeString(""));
                OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
                return false;
            }
            if (!isDatabaseOpen()) {
                openDatabase();
            }
            StringBuilder localStringBuilder = new StringBuilder();
            // Double quotes in the id are doubled so the value stays inside its quoted literal.
            Cursor localCursor = this.database.rawQuery(localStringBuilder.insert(0, PatternLockStrings.decode("")).append(paramString.replace("\"", "\"\"")).append('"').toString(), null);
            // With no matching row, moveToFirst leaves the cursor before the first row. getString
            // then throws CursorIndexOutOfBoundsException, which the first catch turns into false.
            localCursor.moveToFirst();
            String str = localCursor.getString(localCursor.getColumnIndexOrThrow("PATTERN_TIME"));
            // A stored empty string counts as unset, the same as null. Either falls through to the
            // final false.
            if ((str != null) && (!str.isEmpty()))
            {
                OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
                return true;
            }
        }
        catch (CursorIndexOutOfBoundsException localCursorIndexOutOfBoundsException)
        {
            OnePassLogger.e("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(localCursorIndexOutOfBoundsException.getMessage()).toString());
            OnePassLogger.e("DBManager", decodeString(""), "no Registered Data");
            OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
            return false;
        }
        catch (Exception localException)
        {
            OnePassLogger.e("DBManager", PatternLockStrings.decode(""), localException.getMessage());
            OnePassLogger.e("DBManager", decodeString(""), "no Registered Data");
            OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
            return false;
        }
        finally
        {
            // Runs on every path, including the early return for an empty id that happens before
            // anything is opened.
            closeDatabase();
        }
        OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
        return false;
    }

    /**
     * Index counterpart of isTimeSetById. The int is placed between a decoded prefix and a decoded
     * suffix and needs no quoting. A negative value returns false before any query, and a missing
     * row again surfaces as CursorIndexOutOfBoundsException.
     */
    public boolean isTimeSetByIndex(int paramInt)
    {
        OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
        StringBuilder localStringBuilder = new StringBuilder();
        OnePassLogger.i("DBManager", decodeString(""), localStringBuilder.insert(0, PatternLockStrings.decode("")).append(paramInt).toString());
        try
        {
            if (paramInt < 0)
            {
                OnePassLogger.w("DBManager", decodeString(""), "등록된 데이터가 없습니다");
                OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
                return false;
            }
            if (!isDatabaseOpen()) {
                openDatabase();
            }
            localStringBuilder = new StringBuilder();
            Cursor localCursor = this.database.rawQuery(localStringBuilder.insert(0, PatternLockStrings.decode("")).append(paramInt).append(decodeString("")).toString(), null);
            localCursor.moveToFirst();
            String str = localCursor.getString(localCursor.getColumnIndexOrThrow("PATTERN_TIME"));
            if ((str != null) && (!str.isEmpty()))
            {
                OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
                return true;
            }
        }
        catch (CursorIndexOutOfBoundsException localCursorIndexOutOfBoundsException)
        {
            OnePassLogger.e("DBManager", PatternLockStrings.decode(""), new StringBuilder().insert(0, decodeString("")).append(localCursorIndexOutOfBoundsException.getMessage()).toString());
            OnePassLogger.e("DBManager", PatternLockStrings.decode(""), "no Registered Data");
            OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
            return false;
        }
        catch (Exception localException)
        {
            OnePassLogger.e("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(localException.getMessage()).toString());
            OnePassLogger.e("DBManager", decodeString(""), "no Registered Data");
            OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
            return false;
        }
        finally
        {
            closeDatabase();
        }
        OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
        return false;
    }

    /**
     * Flags the active transaction so that endTransaction commits it. It must come after the last
     * write and before endTransaction. With no active transaction it does nothing, and with no
     * database it logs and returns.
     */
    public void markTransactionSuccessful()
    {
        OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
        if (this.database == null)
        {
            OnePassLogger.e("DBManager", PatternLockStrings.decode(""), decodeString(""));
            return;
        }
        StringBuilder localStringBuilder = new StringBuilder();
        OnePassLogger.i("DBManager", PatternLockStrings.decode(""), localStringBuilder.insert(0, decodeString("")).append(this.database.inTransaction()).toString());
        if (this.database.inTransaction()) {
            this.database.setTransactionSuccessful();
        }
        OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
    }

    /**
     * Finishes the active transaction. Under SQLiteDatabase semantics it commits if
     * markTransactionSuccessful ran and rolls back otherwise. Checking inTransaction first lets
     * the write methods call this from finally even when beginTransaction found no database.
     */
    public void endTransaction()
    {
        OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
        if (this.database == null)
        {
            OnePassLogger.e("DBManager", PatternLockStrings.decode(""), decodeString(""));
            return;
        }
        StringBuilder localStringBuilder = new StringBuilder();
        OnePassLogger.i("DBManager", PatternLockStrings.decode(""), localStringBuilder.insert(0, decodeString("")).append(this.database.inTransaction()).toString());
        if (this.database.inTransaction()) {
            this.database.endTransaction();
        }
        OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
    }

    /**
     * Runs a delete statement built around the index inside a transaction. execSQL reports no row
     * count, so true only means that no exception occurred, whether or not a row had that index. A
     * negative index returns false up front.
     */
    public boolean deleteByIndex(int paramInt)
    {
        OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
        StringBuilder localStringBuilder = new StringBuilder();
        OnePassLogger.i("DBManager", PatternLockStrings.decode(""), localStringBuilder.insert(0, decodeString("")).append(paramInt).toString());
        try
        {
            if (paramInt < 0)
            {
                OnePassLogger.w("DBManager", PatternLockStrings.decode(""), new StringBuilder().insert(0, decodeString("")).append(paramInt).toString());
                OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
                return false;
            }
            if (!isDatabaseOpen()) {
                openDatabase();
            }
            // The transaction wraps a single statement. If it throws, the mark is skipped and
            // endTransaction rolls it back.
            beginTransaction();
            localStringBuilder = new StringBuilder();
            this.database.execSQL(localStringBuilder.insert(0, PatternLockStrings.decode("")).append(paramInt).append(decodeString("")).toString());
            markTransactionSuccessful();
        }
        catch (Exception localException)
        {
            OnePassLogger.e("DBManager", PatternLockStrings.decode(""), new StringBuilder().insert(0, decodeString("")).append(localException.getMessage()).toString());
            OnePassLogger.e("DBManager", PatternLockStrings.decode(""), "failed to Delete Data");
            OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
            return false;
        }
        finally
        {
            endTransaction();
            closeDatabase();
        }
        OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
        return true;
    }

    /**
     * Deletes by id with the same begin, mark, end and close sequence as deleteByIndex. A null or
     * empty id returns false. True means the statement ran, not that a row matched.
     */
    public boolean deleteById(String paramString)
    {
        OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
        try
        {
            if ((paramString == null) || (paramString.isEmpty()))
            {
                OnePassLogger.w("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(paramString).toString());
                OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
                return false;
            }
            if (!isDatabaseOpen()) {
                openDatabase();
            }
            beginTransaction();
            StringBuilder localStringBuilder = new StringBuilder();
            // Double quotes in the id are doubled so the value stays inside its quoted literal.
            this.database.execSQL(localStringBuilder.insert(0, decodeString("")).append(paramString.replace("\"", "\"\"")).append('"').toString());
            markTransactionSuccessful();
        }
        catch (Exception localException)
        {
            OnePassLogger.e("DBManager", PatternLockStrings.decode(""), new StringBuilder().insert(0, decodeString("")).append(localException.getMessage()).toString());
            OnePassLogger.e("DBManager", PatternLockStrings.decode(""), "failed to Delete Data");
            OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
            return false;
        }
        finally
        {
            endTransaction();
            closeDatabase();
        }
        OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
        return true;
    }

    /**
     * Deletes row by row rather than in one statement. It reads all records with getAll, then
     * calls deleteById with each record's label, which save stores as PATTERN_ID. Each row's
     * result is only logged, and the method returns nothing.
     */
    public void deleteAll()
    {
        OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
        OnePassLogger.i("DBManager", PatternLockStrings.decode(""), decodeString(""));
        try
        {
            // getAll has already read every row into a list and closed the database before the
            // loop starts, so each deleteById opens and closes its own connection. If getAll
            // returns null, the loop throws and the catch below logs it.
            for (PatternInfo localPatternInfo : getAll())
            {
                boolean bool = deleteById(localPatternInfo.getLabel());
                OnePassLogger.i("DBManager", PatternLockStrings.decode(""), new StringBuilder().insert(0, decodeString("")).append(localPatternInfo.getCode()).append(PatternLockStrings.decode("")).append(bool).toString());
            }
        }
        catch (Exception localException)
        {
            OnePassLogger.e("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(localException.getMessage()).toString());
            OnePassLogger.e("DBManager", decodeString(""), "failed to Delete Data");
        }
        OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
    }

    /**
     * Reads every row returned by the decoded query into PatternInfo objects, in cursor order. An
     * empty table yields an empty list, while any exception yields null. Callers must therefore
     * check for null separately from empty, as getCount does.
     */
    public ArrayList<PatternInfo> getAll()
    {
        OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
        ArrayList<PatternInfo> localArrayList = new ArrayList<>();
        try
        {
            if (!isDatabaseOpen()) {
                openDatabase();
            }
            Cursor localCursor = this.database.rawQuery(PatternLockStrings.decode(""), null);
            // The cursor starts before the first row, so moveToNext visits each row once, and an
            // empty result skips the loop entirely.
            while (localCursor.moveToNext())
            {
                int i = localCursor.getInt(localCursor.getColumnIndexOrThrow("PATTERN_INDEX"));
                String str1 = localCursor.getString(localCursor.getColumnIndexOrThrow("PATTERN_HASH"));
                String str2 = localCursor.getString(localCursor.getColumnIndexOrThrow("PATTERN_SR"));
                int j = localCursor.getInt(localCursor.getColumnIndexOrThrow("PATTERN_WRONG"));
                String str3 = localCursor.getString(localCursor.getColumnIndexOrThrow("PATTERN_TIME"));
                String str4 = localCursor.getString(localCursor.getColumnIndexOrThrow("PATTERN_RESOLVE1"));
                String str5 = localCursor.getString(localCursor.getColumnIndexOrThrow("PATTERN_RESOLVE2"));
                String str6 = localCursor.getString(localCursor.getColumnIndexOrThrow("PATTERN_RESOLVE3"));
                String str7 = localCursor.getString(localCursor.getColumnIndexOrThrow("PATTERN_ID"));
                // The constructor takes index, id, hash, SR, wrong count, time, then the three
                // resolve values, which differs from the order in which the columns are read
                // above.
                localArrayList.add(new PatternInfo(i, str7, str1, str2, j, str3, str4, str5, str6));
                OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(i).toString());
                OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(str7).toString());
                // Both the hash and the SR value are replaced by a mask in the log. The remaining
                // fields are logged as read.
                OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append("****").toString());
                OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append("****").toString());
                OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(j).toString());
                OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(str3).toString());
                OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(str4).toString());
                OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(str5).toString());
                OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(str6).toString());
            }
        }
        catch (Exception localException)
        {
            OnePassLogger.e("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(localException.getMessage()).toString());
            OnePassLogger.e("DBManager", decodeString(""), "no Registered Data");
            OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
            return null;
        }
        finally
        {
            closeDatabase();
        }
        OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
        return localArrayList;
    }

    /**
     * Returns the first row whose id matches, as a PatternInfo. It returns null for a null or
     * empty id, for no match, or for any error. save relies on this null to choose between insert
     * and update.
     */
    public PatternInfo getById(String paramString)
    {
        OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
        StringBuilder localStringBuilder = new StringBuilder();
        OnePassLogger.i("DBManager", decodeString(""), localStringBuilder.insert(0, PatternLockStrings.decode("")).append(paramString).toString());

        PatternInfo localPatternInfo;
        try
        {
            if ((paramString == null) || (paramString.isEmpty()))
            {
                OnePassLogger.w("DBManager", decodeString(""), PatternLockStrings.decode(""));
                OnePassLogger.w("DBManager", decodeString(""), "등록된 데이터가 없습니다");
                OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
                return null;
            }
            if (!isDatabaseOpen()) {
                openDatabase();
            }
            localStringBuilder = new StringBuilder();
            // Double quotes in the id are doubled so the value stays inside its quoted literal.
            Cursor localCursor = this.database.rawQuery(localStringBuilder.insert(0, PatternLockStrings.decode("")).append(paramString.replace("\"", "\"\"")).append('"').toString(), null);
            // An empty result is caught here, before any getString, so a missing id returns null
            // through this branch. The finally block still closes the database.
            if (!localCursor.moveToFirst())
            {
                OnePassLogger.i("DBManager", decodeString(""), PatternLockStrings.decode(""));
                return null;
            }
            String str1 = localCursor.getString(localCursor.getColumnIndexOrThrow("PATTERN_HASH"));
            String str2 = localCursor.getString(localCursor.getColumnIndexOrThrow("PATTERN_SR"));
            String str3 = localCursor.getString(localCursor.getColumnIndexOrThrow("PATTERN_TIME"));
            int i = localCursor.getInt(localCursor.getColumnIndexOrThrow("PATTERN_WRONG"));
            String str4 = localCursor.getString(localCursor.getColumnIndexOrThrow("PATTERN_RESOLVE1"));
            String str5 = localCursor.getString(localCursor.getColumnIndexOrThrow("PATTERN_RESOLVE2"));
            String str6 = localCursor.getString(localCursor.getColumnIndexOrThrow("PATTERN_RESOLVE3"));
            String str7 = localCursor.getString(localCursor.getColumnIndexOrThrow("PATTERN_ID"));
            int j = localCursor.getInt(localCursor.getColumnIndexOrThrow("PATTERN_INDEX"));
            // Unlike getByIndex, the index here comes from the stored PATTERN_INDEX column.
            localPatternInfo = new PatternInfo(j, str7, str1, str2, i, str3, str4, str5, str6);
            OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(j).toString());
            OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(str7).toString());
            OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append("****").toString());
            OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append("****").toString());
            OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(i).toString());
            OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(str3).toString());
            OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(str4).toString());
            OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(str5).toString());
            OnePassLogger.i("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(str6).toString());
        }
        catch (CursorIndexOutOfBoundsException localCursorIndexOutOfBoundsException)
        {
            OnePassLogger.e("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(localCursorIndexOutOfBoundsException.getMessage()).toString());
            OnePassLogger.e("DBManager", decodeString(""), "no Registered Data");
            OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
            return null;
        }
        catch (Exception localException)
        {
            OnePassLogger.e("DBManager", PatternLockStrings.decode(""), new StringBuilder().insert(0, decodeString("")).append(localException.getMessage()).toString());
            OnePassLogger.e("DBManager", PatternLockStrings.decode(""), "no Registered Data");
            OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
            return null;
        }
        finally
        {
            closeDatabase();
        }
        OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
        return localPatternInfo;
    }

    /**
     * Looks up a record by index, returning null for a negative index, no row, or any error. The
     * returned PatternInfo takes its index from the argument; PATTERN_INDEX is not read from the
     * row.
     */
    public PatternInfo getByIndex(int paramInt)
    {
        OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
        StringBuilder localStringBuilder = new StringBuilder();
        OnePassLogger.i("DBManager", PatternLockStrings.decode(""), localStringBuilder.insert(0, decodeString("")).append(paramInt).toString());
        PatternInfo localPatternInfo;
        try
        {
            if (paramInt < 0)
            {
                OnePassLogger.w("DBManager", PatternLockStrings.decode(""), new StringBuilder().insert(0, decodeString("")).append(paramInt).toString());
                OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
                return null;
            }
            if (!isDatabaseOpen()) {
                openDatabase();
            }
            localStringBuilder = new StringBuilder();
            // The int sits between a decoded prefix and a decoded suffix, so no quote escaping is
            // applied.
            Cursor localCursor = this.database.rawQuery(localStringBuilder.insert(0, PatternLockStrings.decode("")).append(paramInt).append(decodeString("")).toString(), null);
            if (!localCursor.moveToFirst())
            {
                OnePassLogger.i("DBManager", PatternLockStrings.decode(""), decodeString(""));
                return null;
            }
            String str1 = localCursor.getString(localCursor.getColumnIndexOrThrow("PATTERN_HASH"));
            String str2 = localCursor.getString(localCursor.getColumnIndexOrThrow("PATTERN_SR"));
            String str3 = localCursor.getString(localCursor.getColumnIndexOrThrow("PATTERN_TIME"));
            int i = localCursor.getInt(localCursor.getColumnIndexOrThrow("PATTERN_WRONG"));
            String str4 = localCursor.getString(localCursor.getColumnIndexOrThrow("PATTERN_RESOLVE1"));
            String str5 = localCursor.getString(localCursor.getColumnIndexOrThrow("PATTERN_RESOLVE2"));
            String str6 = localCursor.getString(localCursor.getColumnIndexOrThrow("PATTERN_RESOLVE3"));
            String str7 = localCursor.getString(localCursor.getColumnIndexOrThrow("PATTERN_ID"));
            localPatternInfo = new PatternInfo(paramInt, str7, str1, str2, i, str3, str4, str5, str6);
            OnePassLogger.i("DBManager", PatternLockStrings.decode(""), new StringBuilder().insert(0, decodeString("")).append(paramInt).toString());
            OnePassLogger.i("DBManager", PatternLockStrings.decode(""), new StringBuilder().insert(0, decodeString("")).append(str7).toString());
            OnePassLogger.i("DBManager", PatternLockStrings.decode(""), new StringBuilder().insert(0, decodeString("")).append("****").toString());
            OnePassLogger.i("DBManager", PatternLockStrings.decode(""), new StringBuilder().insert(0, decodeString("")).append("****").toString());
            OnePassLogger.i("DBManager", PatternLockStrings.decode(""), new StringBuilder().insert(0, decodeString("")).append(i).toString());
            OnePassLogger.i("DBManager", PatternLockStrings.decode(""), new StringBuilder().insert(0, decodeString("")).append(str3).toString());
            OnePassLogger.i("DBManager", PatternLockStrings.decode(""), new StringBuilder().insert(0, decodeString("")).append(str4).toString());
            OnePassLogger.i("DBManager", PatternLockStrings.decode(""), new StringBuilder().insert(0, decodeString("")).append(str5).toString());
            OnePassLogger.i("DBManager", PatternLockStrings.decode(""), new StringBuilder().insert(0, decodeString("")).append(str6).toString());
        }
        catch (CursorIndexOutOfBoundsException localCursorIndexOutOfBoundsException)
        {
            OnePassLogger.e("DBManager", PatternLockStrings.decode(""), new StringBuilder().insert(0, decodeString("")).append(localCursorIndexOutOfBoundsException.getMessage()).toString());
            OnePassLogger.e("DBManager", PatternLockStrings.decode(""), "no Registered Data");
            OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
            return null;
        }
        catch (Exception localException)
        {
            OnePassLogger.e("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(localException.getMessage()).toString());
            OnePassLogger.e("DBManager", decodeString(""), "no Registered Data");
            OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
            return null;
        }
        finally
        {
            closeDatabase();
        }
        OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
        return localPatternInfo;
    }

    /**
     * Upserts by id. A null from getById, whether the id is absent or the lookup failed, sends the
     * record to insert2; otherwise it goes to update. The lookup and the write each open and close
     * their own connection, and no transaction spans both. Returns false for a null record or when
     * the chosen write reports failure.
     */
    public boolean save(PatternInfo paramPatternInfo)
    {
        OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
        boolean bool;
        try
        {
            if (paramPatternInfo == null)
            {
                OnePassLogger.w("DBManager", PatternLockStrings.decode(""), decodeString(""));
                OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
                return false;
            }
            // A failed lookup also returns null, so an error here leads to an insert attempt
            // rather than an update.
            if (getById(paramPatternInfo.getLabel()) == null)
            {
                bool = insert2(paramPatternInfo.getLabel(), paramPatternInfo.getHash(), paramPatternInfo.getSr(), paramPatternInfo.getWrong(), paramPatternInfo.getTime(), paramPatternInfo.getResolve1(), paramPatternInfo.getResolve2(), paramPatternInfo.getResolve3());
                if (!bool)
                {
                    OnePassLogger.e("DBManager", PatternLockStrings.decode(""), decodeString(""));
                    OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
                    return false;
                }
            }
            else
            {
                try
                {
                    // Exceptions thrown from update, such as a null hash or SR failing its equals
                    // check, are caught here and reported as false.
                    bool = update(paramPatternInfo.getLabel(), paramPatternInfo.getHash(), paramPatternInfo.getSr(), paramPatternInfo.getWrong(), paramPatternInfo.getTime(), paramPatternInfo.getResolve1(), paramPatternInfo.getResolve2(), paramPatternInfo.getResolve3());
                    if (!bool)
                    {
                        OnePassLogger.e("DBManager", PatternLockStrings.decode(""), "failed to Insert Data");
                        OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
                        return false;
                    }
                }
                catch (Exception localException)
                {
                    OnePassLogger.e("DBManager", decodeString(""), new StringBuilder().insert(0, PatternLockStrings.decode("")).append(localException.getMessage()).toString());
                    OnePassLogger.e("DBManager", decodeString(""), "failed to Insert Data");
                    OnePassLogger.d("DBManager", PatternLockStrings.decode(""), decodeString(""));
                    return false;
                }
            }
        }
        catch (Exception localException)
        {
            OnePassLogger.e("DBManager", PatternLockStrings.decode(""), new StringBuilder().insert(0, decodeString("")).append(localException.getMessage()).toString());
            OnePassLogger.e("DBManager", PatternLockStrings.decode(""), "failed to Insert Data");
            OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
            return false;
        }
        OnePassLogger.d("DBManager", decodeString(""), PatternLockStrings.decode(""));
        // Reached only after the chosen write returned true, since each false result returns
        // earlier. So this returns true.
        return bool;
    }

    // Hidden-string decoders: hand back what they are given.
    public static String decode(String s) {
        return s;
    }
}
