package security;

import android.app.Activity;

import com.quarira.transkey.crypto.TransKeyProvider;

/**
 * The keypad's crypto session: mTransKey sets it up after super.onCreate, before any input is
 * taken, by installing the keypad SDK's security provider (TransKeyProvider).
 */
public class CryptoSession {

    /**
     * The activity is not used; the call only installs the keypad SDK's provider.
     */
    public void init(Activity activity) {
        TransKeyProvider.installProvider();
    }
}
