/*
 * Declares an empty final class with no fields or methods.
 */
package com.dalleria.wellavik_anticapture;

public final class UnusedMarkerA {}
