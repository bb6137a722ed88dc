package internal;

import android.content.Context;

/**
 * Update transport read with POST (UpdateChecker.setData gives the body).
 */
public class CloudSession extends DebugLog {

    /**
     * Same URLs as CryptoSession. UpdateChecker sends this one with POST.
     */
    public CloudSession(Context context, String baseUrl) {
        super(context, baseUrl);
    }
}
