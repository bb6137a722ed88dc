package hd;

import android.os.Bundle;

/**
 * Result of a OnePass (FIDO) job started through {@link Onepass}.
 * The type is {@link Onepass#TYPE_REGISTER}, {@link Onepass#TYPE_DEREGISTER} or {@link Onepass#TYPE_LOGIN};
 * the bundle is the SDK's result data (on a login, "sessionKey" holds the session key).
 */
public interface OnepassListener {

    /**
     * The bundle is null when the failure came from an exception thrown before the SDK answered.
     */
    void onFailure(int type, int code, String msg, Bundle bundle);

    /**
     * The message is always empty on success.
     */
    void onSuccess(int type, String msg, Bundle bundle);
}
