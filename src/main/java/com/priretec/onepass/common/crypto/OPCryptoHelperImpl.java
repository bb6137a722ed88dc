/*
 * Base type for helper implementations: every method returns null, so only the members a subclass
 * overrides do real work; OPCryptoHelper overrides sha256 and pbkdf2.
 */
package com.priretec.onepass.common.crypto;

import com.priretec.onepass.common.error.OPException;

public class OPCryptoHelperImpl {

    public byte[] sha1(byte[] source) { return null; }

    public byte[] sha256(byte[] source) throws OPException { return null; }

    public byte[] hmac_sha1(byte[] key, byte[] data) { return null; }

    public byte[] hmac_sha2(byte[] key, byte[] data) { return null; }

    public byte[] raondom(int length) { return null; }

    public byte[] pbkdf2(byte[] password, byte[]salt, int iteration, int length) throws  OPException{ return null; }

}
