/*
 * Exposes two resource identifiers as mutable static integers for other code.
 */
package com.dalleria.wellavik_anticapture;

public final class ResourceIds {
    public static int array = 2130903040;
    public static int key = 2130903041;
}
