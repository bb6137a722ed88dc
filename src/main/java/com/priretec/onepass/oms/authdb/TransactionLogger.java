/*
 * Listens to the lifecycle of a SQLite transaction and writes one info-level log line through
 * OnePassLogger when it begins, commits or rolls back, using text from two decode helpers. It
 * takes effect only when handed to SQLiteDatabase as a transaction listener.
 */
package com.priretec.onepass.oms.authdb;

import android.database.sqlite.SQLiteTransactionListener;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.priretec.onepass.oms.asm.command.AuthenticatorInfo;

/**
 * Package-private, so only classes in this package can create one.
 */
class TransactionLogger implements SQLiteTransactionListener {

	final AuthDBHelper owner;
	
	TransactionLogger(AuthDBHelper _this){
		this.owner = _this;
	}
	
	@Override
	public void onBegin() {
		OnePassLogger.i("", AuthenticatorInfo.decodeString(""), 
				ASMAccessDlgHelper.decodeString(""));
	}
	
	@Override
	public void onCommit() {
		OnePassLogger.i("", AuthenticatorInfo.decodeString(""),
				ASMAccessDlgHelper.decodeString(""));
	}

	@Override
	public void onRollback() {
		OnePassLogger.i("", AuthenticatorInfo.decodeString(""), 
				ASMAccessDlgHelper.decodeString(""));
	}

}
