package internal;

import android.content.Context;

/**
 * Update transport read with GET.
 */
public class CryptoSession extends DebugLog {

    /**
     * Same URLs as CloudSession. UpdateChecker reads this one with GET.
     */
    public CryptoSession(Context context, String baseUrl) {
        super(context, baseUrl);
    }
}
