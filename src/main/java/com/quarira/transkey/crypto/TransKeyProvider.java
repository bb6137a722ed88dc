/*
 * A JCA Provider that fills its property table with entries from registerAlgorithms when
 * constructed, run through ProviderInitAction under AccessController.doPrivileged. installProvider
 * builds one instance and adds it to the security provider list at most once per loaded class,
 * guarded by the class lock and the registered flag. It places the provider by index beside a
 * provider whose name matches a decoded string, or appends it when none matches. decodeString is a
 * separate static helper that XORs each character.
 */
package com.quarira.transkey.crypto;

import com.quarira.transkey.CipherStrings;
import com.quarira.transkey.sha.HmacHasher;

import java.security.AccessController;
import java.security.Provider;
import java.security.Security;

public final class TransKeyProvider extends Provider {

    public static final String providerName = "";
    /**
     * Read and written only inside the synchronized block, and set true only after the provider is
     * inserted or added.
     */
    private static boolean registered = false;
    private static final String providerInfo = "";

    /**
     * Version 0.1; the constructor registers the entries itself, so a new instance is ready before
     * installProvider places it.
     */
    public TransKeyProvider() {
        super(providerName, 0.1, providerInfo);
        AccessController.doPrivileged(new ProviderInitAction(this));
    }

    // Decodes from the end, XOR-ing characters alternately with 0x0C and 0x40.
    public static String decodeString(Object object){
        String encObject = (String) object;
        int n  = encObject.length();
        char [] s = new char[n];
        int x = n - 1;
        while (x >= 0) {
            s[x] = ((char) (encObject.charAt(x) ^ 12));
            if (--x < 0) {
                break;
            }
            s[x] = ((char) (encObject.charAt(x) ^ 64));
            x--;
        }
        return new String(s);
    }

    /**
     * Initialize this provider's algorithms.
     */
    final void registerAlgorithms() {
        // Each put adds one property pair; a repeated key replaces the earlier value.
        put(HmacHasher.decode(""), CipherStrings.decode(""));
        put(HmacHasher.decode(""), CipherStrings.decode(""));
        put(HmacHasher.decode(""), CipherStrings.decode(""));
        put(HmacHasher.decode(""), CipherStrings.decode(""));
        put(HmacHasher.decode(""), CipherStrings.decode(""));
        put(HmacHasher.decode(""), CipherStrings.decode(""));
        put(HmacHasher.decode(""), CipherStrings.decode(""));
        put(HmacHasher.decode(""), CipherStrings.decode(""));
        put(HmacHasher.decode(""), CipherStrings.decode(""));
        put(HmacHasher.decode(""), CipherStrings.decode(""));
        put(HmacHasher.decode(""), CipherStrings.decode(""));
        put(HmacHasher.decode(""), CipherStrings.decode(""));
        put(HmacHasher.decode(""), CipherStrings.decode(""));
        put(HmacHasher.decode(""), CipherStrings.decode(""));
        put(HmacHasher.decode(""), CipherStrings.decode(""));
        put(HmacHasher.decode(""), CipherStrings.decode(""));
        put(HmacHasher.decode(""), CipherStrings.decode(""));
        put(HmacHasher.decode(""), CipherStrings.decode(""));
        put(HmacHasher.decode(""), CipherStrings.decode(""));
        put(HmacHasher.decode(""), CipherStrings.decode(""));
        put(HmacHasher.decode(""), CipherStrings.decode(""));
        put(HmacHasher.decode(""), CipherStrings.decode(""));
        put(HmacHasher.decode(""), CipherStrings.decode(""));
    }

    public static void installProvider(){
        synchronized (TransKeyProvider.class) {
            if (!registered) {
                try {
                    Provider provider = new TransKeyProvider();
                    // The array is in preference order, most preferred first.
                    Provider[] providers = Security.getProviders();

                    boolean isInstalled = false;
                    for (int p = 0; p < providers.length; p++) {
                        // Only the first provider with a matching name is used, because of the
                        // break.
                        if (providers[p].getName().equals(HmacHasher.decode(""))) {
                            Security.insertProviderAt(provider, p);
                            registered = true;
                            isInstalled = true;
                            break;
                        }
                    }
                    // With no match the provider is appended as the least preferred.
                    if (!isInstalled) {
                        Security.addProvider(provider);
                        registered = true;
                    }
                } catch (SecurityException e) {
                    // A SecurityException leaves registered false, so a later call tries to
                    // install again.
                    System.out.println(CipherStrings.decode("") + e);
                }
            }
        }
    }

}
