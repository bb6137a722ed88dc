/*
 * Holds one static boolean flag that a static initializer sets to true.
 */
package app.push;

public final class BuildFlags {
    public static final boolean enabled;

    static {
        enabled = true;
    }
}
