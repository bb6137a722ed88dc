/*
 * Holds the output buffer and write position used by the Base64 coders, which implement the
 * abstract process and getOutputSize.
 */
package com.priretec.onepass.fido.encoding;

 abstract class BaseCoder
{
    public byte[] buffer;
    public int position;
    
    public abstract int getOutputSize(final int p0);
    
    public abstract boolean process(final byte[] p0, final int p1, final int p2, final boolean p3);
}
