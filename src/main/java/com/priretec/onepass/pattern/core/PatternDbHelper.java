/*
 * Opens the pattern SQLite database at schema version 3 and logs each lifecycle step. onCreate
 * runs a single table-creation statement and logs instead of rethrowing if it fails, so opening
 * still succeeds without the table. onUpgrade runs one migration statement, and only when the
 * stored version is 2.
 */
package com.priretec.onepass.pattern.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priretec.onepass.common.logger.OnePassLogger;

class PatternDbHelper extends SQLiteOpenHelper {

	public PatternDbHelper(Context mContext) {
		// SQLiteOpenHelper compares version 3 with the stored version to choose between onCreate
		// and onUpgrade.
		super(mContext, "", null, 3);
		OnePassLogger.d("DBManager", FilePropertyStore.decode(""), PatternErrorMessages.decode(""));
		OnePassLogger.d("DBManager", FilePropertyStore.decode(""), PatternErrorMessages.decode(""));
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		OnePassLogger.d("DBManager", FilePropertyStore.decode(""), PatternErrorMessages.decode(""));
		try {
			db.execSQL(FilePropertyStore.decode(""));
			OnePassLogger.i("DBManager", PatternErrorMessages.decode(""), FilePropertyStore.decode(""));
		} catch (Exception e) {
			OnePassLogger.e("DBManager", PatternErrorMessages.decode(""), FilePropertyStore.decode("") + e.getMessage());
			OnePassLogger.e("DBManager", PatternErrorMessages.decode(""), PatternErrorMessages.CREATE_TABLE_FAILED);
		}
		OnePassLogger.d("DBManager", FilePropertyStore.decode(""), PatternErrorMessages.decode(""));
	}

	// Schema migration applied only when upgrading from version 2
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		OnePassLogger.d("DBManager", PatternErrorMessages.decode(""), FilePropertyStore.decode(""));
		OnePassLogger.i("DBManager", PatternErrorMessages.decode(""), FilePropertyStore.decode("") + oldVersion);
		OnePassLogger.i("DBManager", PatternErrorMessages.decode(""), FilePropertyStore.decode("") + newVersion);
		// A database at version 1 moves to version 3 without running this statement.
		if (oldVersion == 2) {
			try {
				db.execSQL(PatternErrorMessages.decode(""));
			} catch (IllegalStateException e) {
				OnePassLogger.e("DBManager", FilePropertyStore.decode(""), PatternErrorMessages.decode("") + e.getMessage());
			}
		}
		OnePassLogger.d("DBManager", FilePropertyStore.decode(""), PatternErrorMessages.decode(""));
	}
}
