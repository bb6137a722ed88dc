package app.update;

import android.content.Context;
import android.os.Handler;

import app.display.KeyInfo;
import app.display.ScanSession;
import crypto.DigestStrings;
import crypto.TextDecryptor;

import java.io.File;

/**
 * Update session of the scan engine and its database. It knows the installed engine version and
 * database version (from the properties bundled with the SDK), and, when an update server is set,
 * fetches the versions the server offers and tells whether the engine ({@link #isStarted}) and the
 * database ({@link #isFinished}) are up to date. The property and file names are the SDK's hidden
 * strings.
 */
public class UpdateSession implements ScanSession {

	protected final Context context;
	protected Handler handler;
	private String status = "";
	private String message = "";
	private String result = "";
	private int progress;
	private boolean running;
	private boolean checked;
	private boolean cancelled;

	public UpdateSession(Context context) {
		this.context = context;
	}

	/** The engine version bundled with the SDK, or the configured one. */
	public String getVersionName() {
		return bundledProperty(TextDecryptor.decrypt(""), ScanTask.engineVersion);
	}

	/** The database version bundled with the SDK, or the configured one. */
	public String getVersionCode() {
		return bundledProperty(DigestStrings.decode(""), ScanTask.databaseVersion);
	}

	private String bundledProperty(String property, String fallback) {
		String value = null;
		try {
			// A missing properties file ends in the catch, and a missing property gives null; both
			// use the fallback.
			value = SdkConfigUtils.readResourceProperty(context, TextDecryptor.decrypt(""), property);
		} catch (RuntimeException e) {
			// no bundled properties
		}
		// Never returns null: a null fallback becomes "".
		return value != null ? value : (fallback != null ? fallback : "");
	}

	protected String filesPath() {
		return context.getFilesDir().getAbsolutePath() + "";
	}

	/** The version the update server offers under {@code property}, "" before a check. */
	protected String offeredVersion(String property) {
		try {
			// Read from the file that start() fetched into filesPath(); before that the lookup
			// fails and "" comes back.
			String value = SdkConfigUtils.readPropertyFromFile(context, filesPath() + DigestStrings.decode(""), property);
			return value != null ? value : "";
		} catch (RuntimeException e) {
			return "";
		}
	}

	private static boolean isNewer(String offered, String installed) {
		try {
			// Only the digits are compared, e.g. "v1.2.3" is 123 and "1.2.4" is 124, so 124 counts
			// as newer.
			return Long.parseLong(offered.replaceAll("[^0-9]", "")) > Long.parseLong(installed.replaceAll("[^0-9]", ""));
		} catch (NumberFormatException e) {
			// An empty or unreadable version, or one too long for a long, counts as not newer.
			return false;
		}
	}

	@Override
	public void setTarget(String target) {
		// null is stored as "", which isReady reads as "no server".
		ScanTask.updateUrl = target != null ? target : "";
	}

	/** An update server is set. */
	@Override
	public boolean isReady() {
		return ScanTask.updateUrl != null && ScanTask.updateUrl.length() > 0;
	}

	/** Fetches the versions the update server offers. */
	@Override
	public void start() {
		// running is set even when no server is set and nothing gets fetched.
		running = true;
		if (isReady()) {
			new File(filesPath()).mkdirs();
			SdkConfigUtils.fetchRemoteConfig(filesPath());
			// checked is set only after fetchRemoteConfig returns, so an exception there leaves it
			// false.
			checked = true;
		}
	}

	@Override
	public void stop() {
		// cancelled is true only when stop comes after a start that did not complete a check.
		cancelled = running && !checked;
		running = false;
	}

	@Override
	public boolean isDone() {
		return checked;
	}

	@Override
	public boolean checkRunning() throws KeyInfo {
		return running;
	}

	/** The engine is up to date. */
	@Override
	public boolean isStarted() throws KeyInfo {
		if (!checked) {
			// The offered versions are unknown before start() has fetched them.
			throw new KeyInfo("versions not checked");
		}
		// Up to date unless the offered version is newer; an offered version that can't be read
		// counts as up to date.
		return !isNewer(offeredVersion(TextDecryptor.decrypt("")), getVersionName());
	}

	/** The database is up to date. */
	@Override
	public boolean isFinished() throws KeyInfo {
		if (!checked) {
			throw new KeyInfo("versions not checked");
		}
		// Up to date unless the offered version is newer; an offered version that can't be read
		// counts as up to date.
		return !isNewer(offeredVersion(DigestStrings.decode("")), getVersionCode());
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String getResult() {
		return result;
	}

	protected void setResult(String result) {
		this.result = result;
	}

	@Override
	public String getProgress() {
		// A status text, once set, is shown in place of the number.
		return status.length() > 0 ? status : String.valueOf(progress);
	}

	@Override
	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public boolean isPaused() {
		// True before the first start() and after stop().
		return !running;
	}

	@Override
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
