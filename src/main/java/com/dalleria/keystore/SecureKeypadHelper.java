/*
 * Declares a final class without members; being final, it cannot be subclassed.
 */
package com.dalleria.keystore;

public final class SecureKeypadHelper {
}
