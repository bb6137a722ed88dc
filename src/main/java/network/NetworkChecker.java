package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Asks the ConnectivityManager whether the device has a connected network. */
public class NetworkChecker {

    /**
     * The context is not kept; each check is given its own.
     */
    public NetworkChecker(Context context) {
    }

    public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device with no connectivity service counts as having no network.
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isAvailable(Context context) {
        return isConnected(context);
    }
}
