package util;

/**
 * Hidden-string decoder of the AppIron Suite (also called as common.LogStrings and l1.LogStrings.read).
 * Its body is not in the code: it hands back what it is given.
 */
public final class LogStrings {

    private LogStrings() {
    }

    /**
     * Returns its argument unchanged, null included.
     */
    public static String decode(String s) {
        return s;
    }
}
