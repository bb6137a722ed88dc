/*
 * Runs TransKeyProvider.registerAlgorithms as a PrivilegedAction, so the provider's constructor
 * can register its entries through AccessController.doPrivileged.
 */
package com.quarira.transkey.crypto;

import java.security.PrivilegedAction;

class ProviderInitAction implements PrivilegedAction<Void> {

    final TransKeyProvider provider;
    ProviderInitAction(TransKeyProvider provider) {
        this.provider = provider;
    }

    @Override
    public Void run() {
        provider.registerAlgorithms();
        return null;
    }
}
