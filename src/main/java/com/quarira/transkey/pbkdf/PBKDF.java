/*
 * PBKDF2 as XOR-chained HMAC blocks: the String overload keys a Mac with the password and
 * allocates the output, then the Mac overload fills it block by block.
 */
package com.quarira.transkey.pbkdf;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-Based Key Derivation Functions
 */
public class PBKDF {

	public static void pbkdf2(Mac mac, byte[] S, int c, byte[] DK, int dkLen) throws GeneralSecurityException {
		// hLen is the MAC output size in bytes, for example 32 for HmacSHA256.
		int hLen = mac.getMacLength();
		
		if (dkLen > (Math.pow(2, 32)-1) * hLen) {
			throw new GeneralSecurityException(KeyStrings.xorDecode(""));
		}
		
		// dkLen <= (2^32-1) * hLen
		// let dkLen = l * hLen + r, where
		// l = ceil(dkLen / hLen)
		// r = dkLen - (l - 1) * hLen
		byte[] U = new byte[hLen];
		byte[] T = new byte[hLen];
		byte[] P = new byte[S.length + 4];
		
		// With a 32-byte MAC and dkLen 40, l = 2 and r = 8, so the second block contributes only 8
		// bytes.
		int l = (int)Math.ceil((double)dkLen / (double)hLen);
		int r = dkLen - (l - 1) * hLen;
		
		System.arraycopy(S, 0, P, 0, S.length);
		
		for (int i=1; i<=l; i++) {
			// The block index is appended to the salt as a 4-byte big-endian integer.
			P[S.length+0] = (byte)((i >> 24) & 0xFF);
			P[S.length+1] = (byte)((i >> 16) & 0xFF);
			P[S.length+2] = (byte)((i >> 8) & 0xFF);
			P[S.length+3] = (byte)((i >> 0) & 0xFF);
			
			mac.update(P);
			// doFinal resets the Mac, so each round starts from the same key without re-init.
			mac.doFinal(U, 0);
			System.arraycopy(U, 0, T, 0, hLen);
			
			for (int j=1; j<c; j++) {
				mac.update(U);
				mac.doFinal(U, 0);
				
				for (int k=0; k<hLen; k++) {
					T[k] ^= U[k];
				}
			}
			
			System.arraycopy(T, 0, DK, (i - 1) * hLen, (i == l ? r : hLen));
		}
	}
	
	public static byte[] pbkdf2(String algo, byte[] key, byte[] S, int c, int dkLen) throws GeneralSecurityException {
		Mac mac = Mac.getInstance(algo);
		mac.init(new SecretKeySpec(key, algo)); 
		
		byte[] DK = new byte[dkLen];
		
		pbkdf2(mac, S, c, DK, dkLen);
		
		return DK;
	}
}
