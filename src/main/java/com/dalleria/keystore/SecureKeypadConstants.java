/*
 * Declares an empty final class with no fields, constructors or methods of its own.
 */
package com.dalleria.keystore;

public final class SecureKeypadConstants {
}
