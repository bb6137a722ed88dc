package app.apps;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Shared state of the scan screens and services (which scan runs, errors, pending work) and small
 * look-ups they need: whether notifications may be shown, an app's label, a size for display.
 */
public final class AppInfo {

	/**
	 * Plain static fields: every screen and service in the process sees the same values, and
	 * nothing here resets them.
	 */
	public static boolean launched = false;
	public static boolean scanRunning = false;
	public static boolean scanInProgress = false;
	public static boolean backgroundScanActive = false;
	public static boolean backgroundScanRunning = false;
	public static boolean hasError = false;
	public static boolean isAborted = false;
	public static boolean pendingScan = false;
	public static boolean scanDisabled = false;
	public static boolean updateFlag = false;
	public static String fallbackName = "";

	/** Whether the app may post the scan notifications (result 1300 when not). */
	public static boolean hasPermissions(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// getSystemService may give null; that counts as not allowed.
		return manager != null && manager.areNotificationsEnabled();
	}

	/** The label of an installed app, or null when the package is not installed. */
	public static String resolveAppName(Context context, String packageName) {
		if (packageName == null) {
			return null;
		}
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			// loadLabel falls back to the package name when the app has no label of its own.
			return String.valueOf(info.loadLabel(pm));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** A size in bytes for display (B, KB, MB, GB); other text is handed back as it is. */
	public static String format(String detail) {
		long bytes;
		try {
			bytes = Long.parseLong(detail.trim());
		} catch (NumberFormatException e) {
			// Anything that is not a whole number, decimals included, comes back unchanged.
			return detail;
		}
		String[] units = {"B", "KB", "MB", "GB"};
		double value = bytes;
		int unit = 0;
		// Stops at GB, so larger sizes stay in GB; 1536 gives "1.5 KB".
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// Sizes under 1024 print without a decimal ("512 B"); Locale.US keeps the decimal point a
		// dot on every device locale.
		return unit == 0 ? bytes + " B" : String.format(java.util.Locale.US, "%.1f %s", value, units[unit]);
	}
}
