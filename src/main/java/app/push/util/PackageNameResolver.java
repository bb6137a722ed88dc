package app.push.util;

import android.content.Context;

/** The app id the push SDK registers under when the config names no project id. */
public class PackageNameResolver {
    public static String resolve(Context context) {
        // A null context gives an empty id instead of throwing.
        return context == null ? "" : context.getPackageName();
    }
}
