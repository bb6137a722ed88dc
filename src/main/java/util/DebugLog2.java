package util;

/**
 * Hidden-string decoder of the AppIron Suite (also called as internal.DebugLog2 and l1.DebugLog2.read).
 * Its body is not in the code: it hands back what it is given.
 */
public final class DebugLog2 {

    private DebugLog2() {
    }

    /**
     * Returns its argument unchanged, null included.
     */
    public static String decode(String s) {
        return s;
    }
}
