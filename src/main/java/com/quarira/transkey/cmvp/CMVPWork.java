/*
 * Adapts a BackWork_Type to BaseWork: doWork runs the wrapped job, then posts message 0 through
 * the inherited handler, and updateGUI forwards to the wrapped job.
 */
package com.quarira.transkey.cmvp;

import android.content.Context;
import android.os.Message;

public class CMVPWork extends BaseWork  {
		
	/**
	 * Must be set by the constructor or setWork before doWork or updateGUI run, or they throw
	 * NullPointerException.
	 */
	BackWork_Type work = null;
	public Boolean workDone = false;
	
 	public CMVPWork(Context ctx) {
		super(ctx);
	}
	
 	public CMVPWork(Context ctx,BackWork_Type w) {
		super(ctx);
		work = w;
	}

 	@Override
 	public void StartWork(boolean dialog) {
		super.StartWork(dialog);
	}

 	@Override
	public void doHandleMsg(Message msg) {
		switch(msg.what) {
			case 0:
				break;
			default:
				break;
		}
		
	}
	    
 	@Override
 	public void doWork() {
 		workDone = false;
		work.doWork();
		handler.sendEmptyMessage(0);
	}
	
 	public void setWork(BackWork_Type w) {
		work = w;
	}
	
 	@Override
 	public void updateGUI() {
 		work.updateGUI();
	}


}
