package com.quarira.transkey.cmvp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs doWork on a background thread, with a progress dialog when asked; the messages the work
 * sends to handler come back on the main thread to doHandleMsg, followed by updateGUI.
 */
public abstract class BaseWork implements WorkCallback {

	protected final Context context;
	private ProgressDialog progress;

	/**
	 * Bound to the main looper, so messages sent from the worker thread are handled on the UI
	 * thread.
	 */
	protected final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The first message dismisses the dialog. If doWork sends no message, the dialog stays
			// up.
			if (progress != null) {
				progress.dismiss();
				progress = null;
			}
			doHandleMsg(msg);
			updateGUI();
		}
	};

	public BaseWork(Context ctx) {
		this.context = ctx;
	}

	public void StartWork(boolean dialog) {
		// The dialog is shown only for an Activity context, since a dialog needs a window.
		if (dialog && context instanceof Activity) {
			progress = ProgressDialog.show(context, null, null, true);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				doWork();
			}
		}).start();
	}

	public abstract void doHandleMsg(Message msg);
}
