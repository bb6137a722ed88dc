// Stand-in for Firebase app initialisation (FirebaseApp.initializeApp; Firebase is not served by
// Maven Central). No Firebase project exists here, so there is nothing to set up.
package firebase;

import android.content.Context;

public class FirebaseInit {
    /**
     * Does nothing here; FirebaseApp.initializeApp would set up the default app.
     */
    public static void initialize(Context context) {
    }
}
