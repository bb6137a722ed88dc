/*
 * Carries one DER step's result: bytes consumed, length, decoded value fields and copied content.
 */
package com.priretec.onepass.common.crypto.ks;

public class KSDerType {
    public int ret = 0;
    public int len = 0;
    public int num = 0;
    public int spec = 0;
    public int unusedBit = 0;
    public byte[] dest = null;
    public boolean bool = false;

    public KSDerType() {
    }
}
