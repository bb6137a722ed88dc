package app.download;

/**
 * The third-party antivirus engine could not be set up (SdkConfigUtils.initAntivirus).
 */
public class SdkInitException extends Exception {

	/**
	 * The message tells why the engine setup failed.
	 */
	public SdkInitException(String message) {
		super(message);
	}
}
