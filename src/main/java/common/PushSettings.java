package common;

/**
 * Process-wide timing settings of the push SDK (milliseconds unless noted). PushHandler overwrites
 * the reconnect and reallocate intervals, the retry count and the sender id from the asset
 * res/Manifest.xml.
 */
public class PushSettings {
    /** Minimum gap between two registrations. */
    public static long registerInterval = 1000;

    /**
     * Reconnect waits of 10, 30 and 60 seconds. PushHandler may overwrite them from
     * res/Manifest.xml.
     */
    public static int reconnectInterval1 = 10 * 1000;
    public static int reconnectInterval2 = 30 * 1000;
    public static int reconnectInterval3 = 60 * 1000;

    /**
     * Reallocate waits of 1, 5 and 10 minutes, with the same values as the Short, Medium and Long
     * fields below.
     */
    public static int reallocateInterval1 = 60 * 1000;
    public static int reallocateInterval2 = 5 * 60 * 1000;
    public static int reallocateInterval3 = 10 * 60 * 1000;

    public static int reallocateIntervalShort = 60 * 1000;
    public static int reallocateIntervalMedium = 5 * 60 * 1000;
    public static int reallocateIntervalLong = 10 * 60 * 1000;

    /**
     * These are longs: 30 seconds, 1 minute and 5 minutes.
     */
    public static long retryIntervalShort = 30 * 1000L;
    public static long retryIntervalMedium = 60 * 1000L;
    public static long retryIntervalLong = 5 * 60 * 1000L;

    /** Attempts of the service-and-user registration: a number, or "auto" for no limit. */
    public static String retryRegistCount = "2";

    public static String senderId = "";

    /**
     * One minute.
     */
    public static int restartInterval = 60 * 1000;

    /** Seconds. */
    public static int DEFAULT_RECONNECT_INTERVAL = 60;
}
