/*
 * Exposes one drawable resource identifier as a mutable static integer.
 */
package com.dalleria.wellavik_anticapture;

public final class DrawableIds {
    public static int icon = 2130837504;
}
