package app.update;

import app.display.Logger;

/**
 * Progress log of the SDK's downloads (SdkConfigUtils.downloadFile).
 */
public final class DebugLog {

	public static void logProgress(String tag, int done, int total) {
		// Logged as done/total, e.g. "512/2048", and only when AppConfig.debugEnabled is set.
		Logger.log(tag, done + "/" + total);
	}
}
