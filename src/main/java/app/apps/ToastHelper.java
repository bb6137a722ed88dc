package app.apps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Static switches of the scan SDK (logging, toasts, rooting policy, the background scan's state),
 * shared with the app (App.kt, IntroActivity), and the toasts the scan screens show by message
 * code: 5 (nothing to scan), 9 and 13 (engine notices), 12, 14 and 15 (update and rooting checks).
 */
public final class ToastHelper {

	private static final String TAG = "ToastHelper";

	/** Logging switches. */
	public static boolean debug = false;
	public static boolean paused = false;
	public static boolean showWarnings = false;
	/** Toasts of the background scan (set by the app and by BackgroundScanActivity). */
	public static boolean enabled = false;
	public static boolean extendedMode = false;
	/** Toasts of the scan screen (set by ScanActivity from its extras). */
	public static boolean showToast = true;
	public static boolean showErrors = true;
	public static boolean muted = false;
	/** Rooting policy: result "1" from the engine also counts. */
	public static boolean strictRoot = false;
	public static boolean showStartup = false;
	/** Background scan state: locked while one runs; last log flag, last finish flag. */
	public static boolean locked = false;
	public static int lastMessage = 0;
	public static int lastType = 0;
	public static int scanMode = 0;

	public static void show(final Context context, final int code) {
		// With toasts off or muted, every message is dropped without a trace.
		if (!showToast || muted) {
			return;
		}
		// The texts are string resources under hidden names, like every resource of the SDK.
		final int id = context.getResources().getIdentifier(XorDecoder.decodeString(""), XorDecoder.decodeString(""), context.getPackageName());
		if (id == 0) {
			if (debug) Log.d(TAG, "no text for message " + code);
			return;
		}
		// Posted to the main looper because a toast needs a looper thread, and show is called from
		// scan threads.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, context.getString(id), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Same as show; I/O notices follow the same toast switches.
	 */
	public static void notifyIO(Context context, int code) {
		show(context, code);
	}
}
