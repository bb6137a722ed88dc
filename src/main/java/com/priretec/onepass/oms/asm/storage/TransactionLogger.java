package com.priretec.onepass.oms.asm.storage;

import android.database.sqlite.SQLiteTransactionListener;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.bytes.ByteCodec;
import com.priretec.onepass.oms.io.ValidationHelper;

/**
 * Implementation of SQLiteTransactionListener
 */
class TransactionLogger implements SQLiteTransactionListener {
	
	/**
	 * DB Helper Instance
	 */
    final AsmDbHelper helper;
    
    /**
     * Constructor
     * 
     * @param helper DB Helper Instance
     */
    TransactionLogger(AsmDbHelper helper) {
        this.helper = helper;
    }

    /**
     * Logs the start of a transaction
     * 
     */
    @Override
	public void onBegin() {
        OnePassLogger.i("", ValidationHelper.unscramble(""), ByteCodec.decodeString(""));
    }

    /**
     * Logs the commit of a transaction
     * 
     */
    @Override
	public void onCommit() {
        OnePassLogger.i("", ValidationHelper.unscramble(""), ByteCodec.decodeString(""));
    }

    /**
     * Logs the rollback of a transaction
     * 
     */
    @Override
	public void onRollback() {
        OnePassLogger.i("", ValidationHelper.unscramble(""), ByteCodec.decodeString(""));
    }
}
