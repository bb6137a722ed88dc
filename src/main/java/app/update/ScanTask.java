package app.update;

/**
 * Settings of the engine and database update (SdkConfigUtils, UpdateSession): the update server,
 * the versions used when the server names none, the stored licence file name and the timeouts.
 */
public final class ScanTask {

	/** Base address of the update server; empty when none is set. */
	public static String updateUrl = "";
	/**
	 * Used when the bundled properties give no engine version.
	 */
	public static String engineVersion = "";
	/**
	 * Used when the bundled properties give no database version.
	 */
	public static String databaseVersion = "";
	public static String fileName = "";
	/** Read timeout of downloads in seconds; 0 uses 60 s. */
	public static int readTimeout = 0;
	/** Host lookup timeout in ms; 0 waits without limit. */
	public static int resolveTimeout = 0;
	/**
	 * A plain static flag, false until set.
	 */
	public static boolean reportProgress = false;
	/**
	 * A plain static flag, false until set.
	 */
	public static boolean debug = false;
}
