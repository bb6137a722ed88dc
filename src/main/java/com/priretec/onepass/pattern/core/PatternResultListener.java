/*
 * Callback receiving two ints, a byte array and a Bundle, returning a boolean.
 */
package com.priretec.onepass.pattern.core;

import android.os.Bundle;

public abstract interface PatternResultListener
{
  public abstract boolean patternResult(int paramInt1, byte[] paramArrayOfByte, int paramInt2, Bundle paramBundle);
}
