package app.apps;

import android.content.Context;

import java.util.ArrayList;

/**
 * Sends the list of scanned apps to the report server in the background (ScanActivity,
 * BackgroundScanActivity when a report address is given).
 */
public final class PackageScanThread extends Thread {

	private final Context context;
	private final String baseUrl;
	/**
	 * The list is shared with the caller, not copied, and is read while the thread runs.
	 */
	private final ArrayList appList;

	public PackageScanThread(Context context, String baseUrl, ArrayList appList) {
		this.context = context;
		this.baseUrl = baseUrl;
		this.appList = appList;
	}

	/**
	 * Runs the list report and its per-package follow-ups off the caller's thread.
	 */
	@Override
	public void run() {
		AppUtils.reportAppList(context, baseUrl, appList);
	}
}
