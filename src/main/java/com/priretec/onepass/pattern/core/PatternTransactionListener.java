/*
 * Implements SQLiteTransactionListener for begin, commit and rollback callbacks, and keeps the
 * PatternDbManager passed to its constructor in the store field.
 */
package com.priretec.onepass.pattern.core;

import android.database.sqlite.SQLiteTransactionListener;

class PatternTransactionListener implements SQLiteTransactionListener {
    final PatternDbManager store;

    /**
     * 생성자
     */
    PatternTransactionListener(PatternDbManager store) {
        this.store = store;
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onCommit() {
    }

    @Override
    public void onRollback() {
    }
}
