package app.update;

/**
 * Logging switch of the scan SDK, turned off by the app's intro screen.
 */
public final class LogConfig {

	/**
	 * A plain static flag, false until something sets it.
	 */
	public static boolean enabled = false;
}
