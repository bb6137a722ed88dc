package app.display;

/**
 * Group of scan log entries (ScanActivity.getDefaultGroup).
 */
public interface LogGroup {
}
