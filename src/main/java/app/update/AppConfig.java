package app.update;

/**
 * Static switches and settings of the scan SDK, shared with the app (App.kt, mTransKey).
 */
public final class AppConfig {

	/** Logging of the SDK's engine loader. */
	public static boolean IS_DEBUG = false;
	/** Logging of the SDK's configuration and report code. */
	public static boolean debug = false;
	/** Logging through app.display.Logger. */
	public static boolean debugEnabled = false;
	/** Set by the app at start-up (App.kt). */
	public static boolean enabled = false;
	/** Set by the secure keypad screen (mTransKey). */
	public static boolean lockEnabled = false;
	/** Load the engine library straight from the app's native library folder. */
	public static boolean directLoad = false;

	/** Folders handed to the engine (SmartMedicJni.nativeStrOptionSetup). */
	public static String logPath = "";
	/**
	 * Like every field here, a plain static with no synchronisation, so set it before other
	 * threads read it.
	 */
	public static String mediaPath = "";

	/** Sent with the app reports (AppUtils). */
	public static String channel = "";
	/**
	 * Empty until the app sets it.
	 */
	public static String version = "";

	/** Server that the background scan reports to. */
	public static String SERVER_ADDRESS = "";
}
