package app.apps;

/**
 * When set, scan results always go to a notification instead of the scan screens (ScanNotifier).
 */
public final class DebugConfig {

	/**
	 * One flag for the whole process; nothing here resets it.
	 */
	public static boolean debug = false;
}
