// Stand-in for license.DebugLog, the debug log of the keystore vendor's licence module (outside
// code that no registry serves).
package license;

import android.util.Log;

public class DebugLog {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
