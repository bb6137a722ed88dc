/*
 * Generates elliptic-curve key pairs through a registered SpongyCastle provider, rebuilds private
 * keys from PKCS#8 bytes and public keys from raw uncompressed points, and signs and verifies
 * data. sign() returns a DER sequence of two integers, and derToRawSignature and rawToDerSignature
 * convert between that form and a fixed 64-byte r-then-s layout. extractPublicKeyBytes pulls the
 * raw point out of an encoded public key so that decodePublicKey can rebuild the key. Caught
 * failures are logged and rethrown as CodedException. The static provider registration runs at
 * class load, before any getInstance call that names a provider.
 */
package com.priretec.onepass.fido.crypto;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.tlv.TlvParser;
import com.priretec.onepass.oms.asm.command.GetRegistrationsOut;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.jce.ECNamedCurveTable;
import org.spongycastle.jce.interfaces.ECPublicKey;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.jce.spec.ECParameterSpec;
import org.spongycastle.jce.spec.ECPublicKeySpec;
import org.spongycastle.math.ec.ECPoint;

public class EcdsaUtils2 {
	/**
	 * Used as the named-curve key for ECNamedCurveTable and as the expected identifier string in
	 * extractPublicKeyBytes, so one value has to satisfy both uses.
	 */
	public static final String emptyValueY = "";
	/**
	 * Provider name passed to every KeyFactory, KeyPairGenerator and Signature lookup here.
	 */
	public static final String emptyValueI = "";
	/**
	 * Algorithm name shared by the key pair generator and the SecureRandom instance.
	 */
	private static final String emptyValueA = "";
	static {
		// Lookups that name a provider fail if it is not registered, so registration has to happen
		// before any method below runs.
		Security.addProvider(new BouncyCastleProvider());
	}
	
    /**
     * Each call produces a fresh key pair, with randomness drawn from a new SecureRandom.
     */
    protected static KeyPair generateKeyPair() throws CodedException {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance(emptyValueA, emptyValueI);
            g.initialize(ECNamedCurveTable.getParameterSpec(emptyValueY), SecureRandom.getInstance(emptyValueA));
            return g.generateKeyPair();
        } catch (Exception e) {
            OnePassLogger.e("", GetRegistrationsOut.decodeString(""), e.getMessage());
            throw new CodedException(TlvParser.decodeString(""));
        }
    }
    
    public static PrivateKey decodePrivateKey(byte[] privateKeyBytes) throws CodedException {
    	try {
			KeyFactory kf = KeyFactory.getInstance("", emptyValueI);
			// Bytes that are not a PKCS#8 structure make generatePrivate throw, which ends up as
			// CodedException.
			return kf.generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));
		} catch (Exception e) {
			OnePassLogger.e("", GetRegistrationsOut.decodeString(""), e.getMessage());
			throw new CodedException(TlvParser.decodeString(""));
		}
    }

    //@formatter:off
    public static PublicKey decodePublicKey(byte[] publicKeyBytes) throws CodedException	{
        // Null and empty arrays are rejected first, so reading element 0 cannot throw.
        if(publicKeyBytes == null || publicKeyBytes.length == 0 || publicKeyBytes[0] != 0x04)  // 04 uncompressed형식을 의미함
        	throw new CodedException(GetRegistrationsOut.decodeString(""));
        
        KeyFactory key;
		try {
			key = KeyFactory.getInstance("", emptyValueI);
		} catch (Exception e) {
			OnePassLogger.e("", TlvParser.decodeString(""), e.getMessage());
			throw new CodedException(GetRegistrationsOut.decodeString(""));
		}
        final ECParameterSpec p = ECNamedCurveTable.getParameterSpec(emptyValueY);
        // A malformed point makes decodePoint throw an unchecked exception, which is not caught
        // here and propagates as is rather than as CodedException.
        final ECPoint ecP = p.getCurve().decodePoint(publicKeyBytes);
        ECPublicKeySpec ecPublicKeySpec = new ECPublicKeySpec(ecP, p);
        
        try {
			// The result is cast to SpongyCastle's ECPublicKey interface but returned as a plain
			// PublicKey.
			return (ECPublicKey) key.generatePublic(ecPublicKeySpec);
		} catch (Exception e) {
			OnePassLogger.e("", TlvParser.decodeString(""), e.getMessage());
			throw new CodedException(GetRegistrationsOut.decodeString(""));
		}
    }
    //@formatter:on
    
    public static boolean verifySignature(final byte[] message, final byte[] signature, PublicKey publicKey) throws CodedException {
        try {
            Signature verificationService = Signature.getInstance("", emptyValueI);
            verificationService.initVerify(publicKey);
            verificationService.update(message);
            // A signature that does not match returns false, while a badly encoded one can throw
            // instead, which becomes CodedException.
            return verificationService.verify(signature);
        } catch (Exception e) {
            OnePassLogger.e("", GetRegistrationsOut.decodeString(""), e.getMessage());
            throw new CodedException(TlvParser.decodeString(""));
        }
    }
    
    /**
     * Takes the DER sequence produced by sign() and returns r and s as two big-endian 32-byte
     * halves.
     */
    public static byte[] derToRawSignature( final byte[] derEncoded ) throws CodedException {
        ASN1Sequence derSequence = null;
		try {
			derSequence = (ASN1Sequence)ASN1Primitive.fromByteArray( derEncoded );
		} catch(Exception e) {
			OnePassLogger.e("", GetRegistrationsOut.decodeString(""), e.getMessage());
			throw new CodedException(TlvParser.decodeString(""));
		}
        
        // The first two sequence elements are taken as r and s in that order.
        BigInteger r   = ASN1Integer.getInstance( derSequence.getObjectAt( 0 ) ).getValue();
        BigInteger s  = ASN1Integer.getInstance( derSequence.getObjectAt( 1 ) ).getValue();
 
        // at this point we have r and s
        byte[] rBytes = r.toByteArray();
        byte[] sBytes = s.toByteArray();
 
        // Bytes 0 to 31 hold r and bytes 32 to 63 hold s, each right-aligned so that shorter
        // values get leading zeros.
        byte[] signature = new byte[64];
 
        /*
         * our output signature is 64 bytes. r or s parts could be those weird 33 bytes with extra 0; or it also could be less than 32
         * bytes. copy exactly 32 bytes from the end of those arrays
         *
         * if they're smaller than 32, then the front of the 32 bytes array must be padded with zeroes.
         */
        if ( rBytes.length > 33 || sBytes.length > 33 ) {
            // Even after a sign byte is dropped, 34 or more bytes cannot fit into a 32-byte half.
            throw new CodedException(GetRegistrationsOut.decodeString(""));
        }
 
        // toByteArray adds a leading 0x00 when the top bit is set. For example, a 33-byte r
        // starting with 0 copies bytes 1 to 32 to offset 0, while a 31-byte r copies to offset 1
        // and leaves byte 0 at zero.
        if ( rBytes[0] == 0 ) {
            System.arraycopy( rBytes, 1, signature, 32 - ( rBytes.length - 1 ), rBytes.length - 1 );
        } else {
            System.arraycopy( rBytes, 0, signature, 32 - rBytes.length, rBytes.length );
        }
 
        if ( sBytes[0] == 0 ) {
            // The same alignment applies to s within the second half, ending at byte 63.
            System.arraycopy( sBytes, 1, signature, 64 - ( sBytes.length - 1 ), sBytes.length - 1 );
        } else {
            System.arraycopy( sBytes, 0, signature, 64 - sBytes.length, sBytes.length );
        }
 
        return signature;
    }
    
    public static byte[] sign(byte[] bvData, PrivateKey privateKey) throws CodedException{
    	try {
			Signature ecdsa = Signature.getInstance("", emptyValueI);
			ecdsa.initSign(privateKey);
			ecdsa.update(bvData);
			// The provider's DER output is the form that derToRawSignature expects.
			byte[] signature = ecdsa.sign();
			return signature;
		} catch (Exception e) {
	        OnePassLogger.e("", TlvParser.decodeString(""), e.getMessage());
	        throw new CodedException(GetRegistrationsOut.decodeString(""));
		}
    }
    
 /**
  * Only the first 64 bytes are read, so a longer array has its extra bytes ignored.
  */
 public static byte[] rawToDerSignature(byte[] asnStringBytes) throws CodedException{
    	if( asnStringBytes == null || asnStringBytes.length < 64)
    		throw new CodedException(GetRegistrationsOut.decodeString(""));

        byte[] rBytes = new byte[32];
        byte[] sBytes = new byte[32];
        System.arraycopy(asnStringBytes, 0, rBytes, 0, 32);
        System.arraycopy(asnStringBytes, 32, sBytes, 0, 32);
        // Signum 1 reads each half as unsigned, so a half whose top bit is set stays positive, and
        // ASN1Integer adds the 0x00 sign byte when encoding.
        BigInteger r = new BigInteger(1, rBytes);
        BigInteger s = new BigInteger(1, sBytes);
        
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(r));
        v.add(new ASN1Integer(s));
	    DERSequence derSequence;
		try {
			derSequence = new DERSequence(v);
			return derSequence.getEncoded(TlvParser.decodeString(""));
		} catch (IOException e) {
			OnePassLogger.e("", GetRegistrationsOut.decodeString(""), e.getMessage());
	        throw new CodedException(TlvParser.decodeString(""));
		}
    }
 
 	/**
 	 * Expects SEQUENCE { SEQUENCE { identifier, identifier }, BIT STRING } and returns the bit
 	 * string's contents, which is the input that decodePublicKey takes.
 	 */
 	public static byte[] extractPublicKeyBytes(byte[] publicKeyBytes) throws CodedException {
 		ASN1Sequence derSequence;
		try {
			derSequence = (ASN1Sequence)ASN1Primitive.fromByteArray(publicKeyBytes);
		} catch (Exception e) {
			OnePassLogger.e("", GetRegistrationsOut.decodeString(""), e.getMessage());
			throw new CodedException(TlvParser.decodeString(""));
		}
        // Type checks come before the casts below, so an unexpected structure raises
        // CodedException rather than ClassCastException.
        if(!( derSequence.getObjectAt(0) instanceof ASN1Sequence) ||
        	!(derSequence.getObjectAt(1) instanceof DERBitString))
        	throw new CodedException(TlvParser.decodeString(""));
        
        ASN1Sequence objectList = (ASN1Sequence)derSequence.getObjectAt(0);  // [objectIdentifier]
        if(!(objectList.getObjectAt(0) instanceof ASN1ObjectIdentifier))
        	throw new CodedException(GetRegistrationsOut.decodeString(""));
        
        // Both identifiers inside the inner sequence are compared with the same constant string.
        if(!((ASN1ObjectIdentifier)objectList.getObjectAt(0)).toString().equals(emptyValueY))
        	throw new CodedException(GetRegistrationsOut.decodeString(""));
        if(!((ASN1ObjectIdentifier)objectList.getObjectAt(1)).toString().equals(emptyValueY))
        	throw new CodedException(TlvParser.decodeString(""));
        return ((DERBitString)derSequence.getObjectAt(1)).getBytes();  // uncompressed형식의 publickey를 가짐
    }
 	
    /**
     * Self-test that runs 1000 rounds of key generation, signing, signature conversion both ways,
     * public key re-decoding and verification.
     */
    public static void main(String[] args) throws CodedException, UnsupportedEncodingException {
        for(int i=0; i<1000; i++) {
            KeyPair key = EcdsaUtils2.generateKeyPair();

            byte[] bvData = TlvParser.decodeString("").getBytes(GetRegistrationsOut.decodeString(""));
            byte[] bvSignature = EcdsaUtils2.sign(bvData, key.getPrivate());
            // Verification uses the re-encoded signature, so a fault in either converter shows up
            // as a failed check.
            byte[] ii = EcdsaUtils2.derToRawSignature(bvSignature);
            byte[] bvSignature2 = EcdsaUtils2.rawToDerSignature(ii);

            // getEncoded on the generated public key yields the X.509 structure that
            // extractPublicKeyBytes parses.
            PublicKey publicK = EcdsaUtils2.decodePublicKey(EcdsaUtils2.extractPublicKeyBytes(key.getPublic().getEncoded()));

            // On failure it prints the original and re-encoded signature lengths, which exposes
            // length mismatches from the conversion.
            if(!EcdsaUtils2.verifySignature(bvData, bvSignature2, publicK)) {
            	System.out.println(TlvParser.decodeString("") + bvSignature.length + GetRegistrationsOut.decodeString("") + bvSignature2.length);
            }
        }
    	
        // Reached after all rounds, whether or not any of them failed.
        System.out.println(TlvParser.decodeString(""));
    }
    
}
