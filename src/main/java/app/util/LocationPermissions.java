package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.webkit.GeolocationPermissions;

/**
 * Turning GPS on for a page that asks for the location: the location settings are opened (request
 * 303) and, when they close, the page's geolocation request is answered with whether GPS is on.
 */
public class LocationPermissions {

    public static final int REQUEST_GPS_SETTINGS = 303;

    /**
     * Only one request is held. A second requestGpsOn before the result arrives overwrites the
     * first.
     */
    private static Context pendingContext;
    private static String pendingOrigin;
    private static GeolocationPermissions.Callback pendingCallback;

    private LocationPermissions() {
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void requestGpsOn(Activity activity, String origin, GeolocationPermissions.Callback callback) {
        // The application context is held, not the activity, so the pending state does not keep
        // the activity alive.
        pendingContext = activity.getApplicationContext();
        pendingOrigin = origin;
        pendingCallback = callback;
        try {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_GPS_SETTINGS);
        } catch (ActivityNotFoundException e) {
            // With no settings screen to open, the page is answered at once with the current GPS
            // state.
            handleActivityResult(REQUEST_GPS_SETTINGS, Activity.RESULT_CANCELED);
        }
    }

    /** The settings screen closed (whatever its result): answer the page. */
    public static void handleActivityResult(int requestCode, int resultCode) {
        // Other request codes belong to other callers. A null callback means this request was
        // already answered.
        if (requestCode != REQUEST_GPS_SETTINGS || pendingCallback == null) {
            return;
        }
        boolean enabled = isGpsEnabled(pendingContext);
        TraceLogger.debug(">> handleActivityResult() GPS enabled: " + enabled);
        // The last argument, false, tells WebView not to retain the answer for later requests from
        // this origin.
        pendingCallback.invoke(pendingOrigin, enabled, false);
        // The pending state is cleared after the answer, so a second result for the same request
        // is ignored.
        pendingContext = null;
        pendingOrigin = null;
        pendingCallback = null;
    }
}
