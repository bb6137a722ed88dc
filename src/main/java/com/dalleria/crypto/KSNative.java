/*
 * Single entry point that forwards cryptographic operations to NativeCore static methods and adds
 * certificate-driven signing on top. sign checks its inputs and picks the digest mode from the
 * signer certificate through detectSignatureType. That method parses the certificate with
 * SignedCertificate and reads CertificateParser's fields. sign then maps CmsSignAll's result to
 * fixed error codes. extractPrivateKeyInfo copies a result out of a fixed-size buffer, using the
 * length returned by GetEncryptedPrivateKeyInfoByOid.
 */
package com.dalleria.crypto;

import app.asn1.AsnOids;
import app.asn1.DerCodec;
import app.asn1.SignedCertificate;

import com.dalleria.keystore.KswException;

public class KSNative 
{
	/**
	 * Created lazily by getInstance; with the constructor private, that is the only way to get an
	 * instance.
	 */
	private static KSNative instance_;
	static {
		try {
		// Both native libraries load when the class is first initialized, and every native method
		// below resolves against them. If either library is missing, the natives' Java stand-in
		// (NativeCore, stubs/lib) answers instead.
		System.loadLibrary("KeySharpCryptoV1_4");
		System.loadLibrary("RSKSW_Android_Core");
		} catch (UnsatisfiedLinkError e) {}

	}
	private final int formatVersion = 3;
	/**
	 * Capacity of the buffer that extractPrivateKeyInfo hands to GetEncryptedPrivateKeyInfoByOid.
	 */
	private final int outputBufferSize = 2048;
	private final int maxBufferSize = 6144;
	
	private KSNative() {}
	
	public static KSNative getInstance() 
	{
		if (null == instance_) {
			instance_ = new KSNative();
		}
		return instance_;
	}
	
	/**
	 * Forwards only the input, the signer certificate, the private key and dwMD, with their
	 * lengths; the auth, nAuth, transAsn and option arguments are accepted but not passed on.
	 */
	public int CmsSignAll(byte[] Out, byte[] In, int lIn, byte[] signCert, int lSignCert, byte[] rsaPriKey, int lRsaPriKey, byte[] auth, int lAuth, byte[] nAuth, int lNAuth, int dwMD, boolean transAsn, byte[] bOptionInfo, int dwOptionInfo) { return NativeCore.CmsSignAll(Out, In, lIn, signCert, lSignCert, rsaPriKey, lRsaPriKey, dwMD); }
	public int getRandom(byte[] arrOutRandom, int lOutRandom) { return NativeCore.getRandom(arrOutRandom, lOutRandom); }
	public int hash(byte[] ppOut, byte[] pIn, int pInLength, int dwHashMode) { return NativeCore.hash(ppOut, pIn, pInLength, dwHashMode); }
	public int hmac(byte[] arrOut, byte[] pbKey, int dwKeyLen, byte[] pbIn, int dwInLen, int dwHashMode) { return NativeCore.hmac(arrOut, pbKey, dwKeyLen, pbIn, dwInLen, dwHashMode); }
	public int icrpcore(byte[] data, byte[] type, byte[] secerectCode, byte[] additionData, int index) { return NativeCore.icrpcore(data, type, secerectCode, additionData, index); }
	/**
	 * Forwards to the same NativeCore.icrpcore as icrpcore.
	 */
	public int icrpcore2(byte[] data, byte[] type, byte[] secerectCode, byte[] additionData, int index) { return NativeCore.icrpcore(data, type, secerectCode, additionData, index); }
	public int sym_decrypt(byte[] decrypted_data, byte[] param, int paramsize, byte[] input_data, int inputsize, byte[] header, int modeindx, int algmodeindx, int keysizeindx, int fmtver) { return NativeCore.symDecrypt(decrypted_data, param, paramsize, input_data, inputsize, header, modeindx, algmodeindx, keysizeindx, fmtver); }
	public int TDESCBCdecrypt(byte[] out, byte[] iv, int ivsize, byte[] key, int keysize, byte[] szInput, int szInputSize) { return NativeCore.tdesCbcDecrypt(out, iv, ivsize, key, keysize, szInput, szInputSize); }
	/**
	 * Returns NativeCore.ERROR for every input, so extractPrivateKeyInfo's outcome depends only on
	 * that constant.
	 */
	private int GetEncryptedPrivateKeyInfoByOid(byte[] UserPrivateKey, byte[] szOID, int iLen, int lX) { return NativeCore.ERROR; }
	
	/**
	 * A null certificate or key returns -8002, and any exception from the call, including one from
	 * a null plaintext, returns -8008. A negative CmsSignAll result becomes -8351, and anything
	 * else is returned unchanged. The detectSignatureType result, -8141 included, reaches
	 * CmsSignAll as dwMD.
	 */
	public int sign(byte[] attached, byte[] plaintext, byte[] certificatebytes, byte[] privatekeybytes) 
	{
		int result;
		
		if (certificatebytes == null || privatekeybytes == null)
			return -8002;
		
		
		try {
			result = CmsSignAll(attached, plaintext, plaintext.length, certificatebytes, certificatebytes.length, privatekeybytes, privatekeybytes.length, null, 0, null, 0, detectSignatureType(certificatebytes), false, null, 0);
		} catch (Exception e) {
			return -8008;
		}
		
		if(result < 0){
			result = -8351;
		} 
		
		return result;
	}

	/**
	 * A negative return becomes a KswException carrying that code; otherwise the first iret bytes
	 * are returned.
	 */
	public byte[] extractPrivateKeyInfo(byte[] lpszPrivateKey, int dwOption) throws KswException
	{	
	    byte[] outBuffer = new byte[outputBufferSize];
	    int iret = 0;
	    iret = (this).GetEncryptedPrivateKeyInfoByOid(outBuffer, lpszPrivateKey, lpszPrivateKey.length, dwOption); 
	    
	    if(iret < 0){ 
	    	throw new KswException(iret);
	    } else { 
	          // 고정된 kBufferSize 에서 iRet 크기 만큼 복사함.
	          byte[] returnBuffer = new byte[iret];
	          System.arraycopy(outBuffer, 0, returnBuffer, 0, iret);
	          return returnBuffer;
	      }
	}
	
	/**
	 * Starts at -8141 and also returns it when parsing throws KswException. If the public key
	 * algorithm starts with the kisaOidAltD2 bytes, the result is 9 or 6, chosen by the length of
	 * the INTEGER at the start of publicKey. Otherwise sha1RSA gives 2, sha256RSA gives 20, and
	 * any other label keeps -8141. Other exceptions propagate, and inside sign they end as -8008.
	 */
	public int detectSignatureType(byte[] signCert){

	    String rsa = "sha1RSA";
	    int signType = -8141;
	    byte[] keyOid = AsnOids.kisaOidAltD2;
	    
	    try {
		    CertificateParser digCer = new SignedCertificate(signCert);
		    
		    if (DerCodec.compareRange(digCer.publicKeyAlgorithm, 0, keyOid, 0, keyOid.length) == 0) {
			    int keyLen =  DerCodec.parseInteger(digCer.publicKey, 0).length;
			    if ((keyLen == 257) || (keyLen==256)) { // 2048bit 또는 2049 bit(앞에 0가붙은 경우)의 키를 지원함.
			        signType = 9;
			        
			    } else {
			        signType = 6;
			    }
			    
			} else {
			
			    if (digCer.signatureAlgorithm.equals(rsa)) 
			        signType = 2;
			    else if (digCer.signatureAlgorithm.equals("sha256RSA")) 
			        signType = 20;
			}
		} catch (KswException e) { 
			//에러 발생시 -8141 리턴
			return -8141;
		}
	    
    	return signType;
	}
}
