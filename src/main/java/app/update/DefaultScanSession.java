package app.update;

import android.content.Context;

import com.solrelia.smartmedic.core.SmartMedicJni;

import app.display.NativeLoader;
import app.display.ScanException;
import crypto.DigestStrings;
import crypto.TextDecryptor;

import java.io.File;

/**
 * The update session of the scan screen (ScanActivity): the engine and database versions it shows,
 * and the downloads of a new engine ({@link #update}) or database ({@link #refresh}) from the update
 * server. The file names on the server are the SDK's hidden strings.
 */
public class DefaultScanSession extends UpdateSession {

	public DefaultScanSession(Context context) {
		super(context);
	}

	public String getScanInfo() {
		return getVersionName();
	}

	public String getScanDetail() {
		return getVersionCode();
	}

	public String getScanSummary() {
		return getResult();
	}

	/** Fetches the versions the update server offers. */
	public void prepare() {
		// Stopping right after a finished check leaves isCancelled false; with no server set,
		// start then stop makes it true.
		start();
		stop();
	}

	/** Downloads and installs the engine the update server offers. */
	public void update() throws ScanException {
		File archive = download(TextDecryptor.decrypt(""));
		// Installed only after the download succeeded, because download throws first on failure.
		NativeLoader.installLibrary(context);
		setResult(archive.getName());
	}

	/** Downloads the database the update server offers and has the engine read it again. */
	public void refresh() throws ScanException {
		File database = download(DigestStrings.decode(""));
		// The engine must reload, or it keeps using the database it already has in memory.
		new SmartMedicJni(context, null).reload();
		setResult(database.getName());
	}

	private File download(String name) throws ScanException {
		// Without a server address no download is tried.
		if (!isReady()) {
			throw new ScanException("no update server set");
		}
		// The same name is used for the file on the server and for the local file.
		File file = SdkConfigUtils.downloadFile(context, ScanTask.updateUrl, name, name);
		if (file == null) {
			throw new ScanException("download failed: " + ScanTask.updateUrl + name);
		}
		return file;
	}
}
