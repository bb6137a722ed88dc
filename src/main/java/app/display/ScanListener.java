package app.display;

/**
 * Events of a MalwareScanner scan as the scan screen (ScanActivity) receives them.
 */
public interface ScanListener {

    /** A scan of the given type begins over {@code total} items. */
    void onScanStarted(String type, int total);

    /** A package was checked; {@code threatName} is "" when nothing was found. */
    void onThreatFound(String packageName, String threatName);

    /** A file was checked; a score above 41 counts as a threat. */
    void onFileScanned(String path, float score);

    /**
     * Called when the scan stops; stopped carries the state.
     */
    void onScanStopped(boolean stopped);

    /**
     * Called when the scan of the given type ends.
     */
    void onScanFinished(String type);
}
