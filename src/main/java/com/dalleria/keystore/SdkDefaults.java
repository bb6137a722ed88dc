/*
 * Three mutable static ints shared process-wide, holding only their initial values here.
 */
package com.dalleria.keystore;

public class SdkDefaults
{
    public static int lastError = 0;
    public static int version = 1;
    public static int activeMode = 0;
}
