// Stand-in for the Play services advertising ID client (Google Play services are served by no
// registry here): this host has no Play services, so no advertising ID is ever found.
package adid;

import android.content.Context;

import java.io.IOException;

import playservices.AdIdNotFoundException;

public class AdvertisingIdHelper {

    public static Info getAdvertisingIdInfo(Context context) throws IOException, AdIdNotFoundException {
        throw new AdIdNotFoundException("Google Play services are not available");
    }

    /**
     * Holds only the ID, while the Play services Info also reports isLimitAdTrackingEnabled().
     */
    public static class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
