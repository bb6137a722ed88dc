package app.apps;

/**
 * Marks a screen that runs a background scan (BackgroundScanActivity).
 */
public interface ScanCallback {
}
