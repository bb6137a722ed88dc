/*
 * Provides RSA key helpers on the SpongyCastle provider: generating 2048-bit key pairs, loading
 * keys from PKCS#8 bytes or from a raw modulus-plus-exponent layout, signing and verifying, and
 * unwrapping ASN.1 structures. Two methods share the raw public key layout:
 * convertDerSignatureToRaw turns an X.509 SubjectPublicKeyInfo into a 256-byte modulus followed by
 * the exponent bytes, and decodePublicKey reads that same layout back into a PublicKey. Most
 * methods log the underlying exception message and rethrow a CodedException, so callers handle one
 * checked type. The main method chains these steps into a sign-and-verify round trip.
 */
package com.priretec.onepass.fido.crypto;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.fido.sw.asm.api.ASMAccessDlgSDKHelper;
import com.priretec.onepass.oms.auth.AuthChange;

import java.io.IOException;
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
import java.security.spec.RSAPublicKeySpec;

import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * className   : RsaKeyUtils
 * description : RSA 키 생성 및 키 변환관련 클래스
 */
public class RsaKeyUtils {

	/**
	 * Log tag passed to every OnePassLogger call in this class.
	 */
	private final static String TAG = "";
	public final static String VERSION = "";

	static {
		// Registers the provider once at class load, before any static method runs, so the
		// provider-qualified getInstance lookups below can find it.
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * description : 2048 bit RSA 키쌍 생성
	 */
	protected static KeyPair generateRsaKeyPair() throws CodedException {
		
		try {
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA", "");
			SecureRandom random = SecureRandom.getInstance("");
			// The key size is fixed at 2048 bits, which gives the 256-byte modulus that
			// decodePublicKey and convertDerSignatureToRaw assume.
			keyGen.initialize(2048, random);
			return keyGen.generateKeyPair();
		} catch (Exception e) {
			// Any failure, such as an unknown algorithm or provider, is logged and reported only
			// as a CodedException, and the original exception is not attached as a cause.
			OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.xorString(""), e.getMessage());
			throw new CodedException(AuthChange.unscramble(""));
		}
	}

	/**
	 * description : PKCS#8바이트(byte[]) ==> PrivateKey
	 */
	public static PrivateKey decodePrivateKey(final byte[] pkcs8Bytes) throws CodedException {

		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA", "");

			// The input must be a full PKCS#8 PrivateKeyInfo encoding, not the bare key structure
			// that extractPkcs1PrivateKey returns.
			PKCS8EncodedKeySpec ps8KeySpec = new PKCS8EncodedKeySpec(pkcs8Bytes);
			return keyFactory.generatePrivate(ps8KeySpec);
		} catch (Exception e) {
			OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.xorString(""), e.getMessage());
			throw new CodedException(AuthChange.unscramble(""));
		}
	}

	/**
	 * description : Raw 타입인 256바이트 모듈러스 + 나머지 바이트 지수 ==> PublicKey로 변경
	 */
	public static PublicKey decodePublicKey(final byte[] rawKey) throws CodedException {

		// At least one exponent byte must follow the 256-byte modulus; for example, a 259-byte
		// input gives a 256-byte modulus and a 3-byte exponent such as 01 00 01.
		if (rawKey == null || rawKey.length < 256 + 1) {
			throw new CodedException(AuthChange.unscramble(""));
		}

		PublicKey publicKey;

		byte[] mod = new byte[256];
		byte[] exp = new byte[rawKey.length - 256];

		System.arraycopy(rawKey, 0, mod, 0, 256);
		System.arraycopy(rawKey, 256, exp, 0, rawKey.length - 256);

		// Signum 1 reads both arrays as unsigned big-endian values, so a modulus whose top byte is
		// 0x80 or above is not taken as negative.
		BigInteger bigInteger_mod = new BigInteger(1, mod);
		BigInteger bigInteger_pub = new BigInteger(1, exp);
		RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(bigInteger_mod, bigInteger_pub);

		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA", "");
			publicKey = keyFactory.generatePublic(rsaPublicKeySpec);
		} catch (Exception e) {
			OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.xorString(""), e.getMessage());
			throw new CodedException(AuthChange.unscramble(""));
		}
	
		return publicKey;
	}

	/**
	 * description : 서명 검증
	 * @param clearData
	 * @param signData
	 * @param publicKey
	 * @return
	 * @throws CodedException
	 */
	public static boolean verifySignature(byte[] clearData, byte[] signData, PublicKey publicKey) throws CodedException {
		
		boolean result;
		
		try {
			// verify returns false for a signature that does not match, while exceptions from a
			// bad key or malformed signature bytes become a CodedException, so callers see two
			// distinct outcomes.
			Signature rsaSignature = Signature.getInstance("", "");
			
			rsaSignature.initVerify(publicKey);
			rsaSignature.update(clearData);
			result = rsaSignature.verify(signData);
		} catch (Exception e) {
			OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.xorString(""), e.getMessage());
			throw new CodedException(AuthChange.unscramble(""));
		}
		
		return result;
	}

	/**
	 * description : X.509 SubjectPublicKeyInfo 인코딩 데이터 해석
	 * 1. 알고리즘 OID 확인
	 * 2. BIT STRING 안의 SEQUENCE { INTEGER, INTEGER } 에서
	 *    첫번째 값(256 bytes)과 두번째 값을 이어붙인 Raw 데이터 반환
	 */
	public static byte[] convertDerSignatureToRaw(byte[] SigData) throws CodedException {

		ASN1Sequence asnObject;
		try {
			// The outer structure must be a SEQUENCE of AlgorithmIdentifier and BIT STRING, the
			// X.509 SubjectPublicKeyInfo layout; a non-SEQUENCE input fails the cast here and is
			// reported as a CodedException.
			asnObject = (ASN1Sequence) ASN1Primitive.fromByteArray(SigData);
		} catch (Exception e) {
			OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.xorString(""), e.getMessage());
			throw new CodedException(AuthChange.unscramble(""));
		}

		if (!(asnObject.getObjectAt(0) instanceof ASN1Sequence) || !(asnObject.getObjectAt(1) instanceof DERBitString)) {
			throw new CodedException(ASMAccessDlgSDKHelper.xorString(""));
		}

		ASN1Sequence sequence = (ASN1Sequence) asnObject.getObjectAt(0);

		if (!(sequence.getObjectAt(0) instanceof ASN1ObjectIdentifier)) {
			throw new CodedException(AuthChange.unscramble(""));
		}

		// Only one algorithm identifier is accepted, so any other key type is rejected before the
		// key bits are parsed.
		String algorithmId = ((ASN1ObjectIdentifier) sequence.getObjectAt(0)).toString();
		if (!algorithmId.equals("")) {
			throw new CodedException(ASMAccessDlgSDKHelper.xorString(""));
		}

		DERBitString derBitStr = (DERBitString) asnObject.getObjectAt(1);

		// For an RSA key the BIT STRING contents are a DER RSAPublicKey, a SEQUENCE of modulus and
		// public exponent. The stream is closed in finally, and a close failure is ignored because
		// the object has already been read.
		ASN1InputStream asn1InputStream = new ASN1InputStream(derBitStr.getBytes());
		ASN1Primitive asn1 = null;
		try {
			asn1 = asn1InputStream.readObject();
		} catch (IOException e) {
			OnePassLogger.e(TAG, AuthChange.unscramble(""), e.getMessage());
			throw new CodedException(ASMAccessDlgSDKHelper.xorString(""));
		}finally {
			try {
				asn1InputStream.close();
			} catch (IOException e) {
			}
		}

		if (asn1 instanceof ASN1Sequence) {
			ASN1Sequence asn1Seq = ((ASN1Sequence) asn1);
			if (asn1Seq.size() != 2) {
				throw new CodedException(ASMAccessDlgSDKHelper.xorString(""));
			}

			if (!(asn1Seq.getObjectAt(0) instanceof ASN1Integer) || !(asn1Seq.getObjectAt(1) instanceof ASN1Integer)) {
				throw new CodedException(AuthChange.unscramble(""));
			}

			// getPositiveValue treats each INTEGER as unsigned, but toByteArray adds a leading
			// 0x00 when the top bit is set, so a 2048-bit modulus comes out as 257 bytes.
			BigInteger R = ((ASN1Integer) asn1Seq.getObjectAt(0)).getPositiveValue();
			BigInteger S = ((ASN1Integer) asn1Seq.getObjectAt(1)).getPositiveValue();

			byte[] R_byte_array = R.toByteArray();
			byte[] S_byte_array = S.toByteArray();
		
			// The output holds the first value in exactly 256 bytes, followed by the second
			// value's bytes unchanged; for an exponent of 65537 (01 00 01) the buffer is 259
			// bytes, the layout decodePublicKey expects.
			byte[] buf = new byte[256 + S_byte_array.length];

			// 부호 바이트(0x00)가 앞에 붙은 경우 제거
			if ((R_byte_array.length == 257 && R_byte_array[0] == 0x00)) {
				System.arraycopy(R_byte_array, 1, buf, 0, 256);
			} else {
				// Otherwise the first 256 bytes are copied as they are, so the value is expected
				// to be 256 bytes long once any sign byte is dropped.
				System.arraycopy(R_byte_array, 0, buf, 0, 256);
			}

			System.arraycopy(S_byte_array, 0, buf, 256, S_byte_array.length);

			return buf;
		} else {
			throw new CodedException(ASMAccessDlgSDKHelper.xorString(""));
		}
	}

	/**
	 * description : 서명 생성
	 */
	public static byte[] signData(byte[] clearData, PrivateKey privateKey) throws CodedException { 
		
		byte[] signByte;
		
		try {
			Signature rsaSignature = Signature.getInstance("", "");
			
			rsaSignature.initSign(privateKey);
			rsaSignature.update(clearData);
			// The signature bytes are returned as the provider produces them; main passes them
			// through wrapOctetString, which accepts only 256-byte values, matching a signature
			// made with a 2048-bit RSA key.
			signByte = rsaSignature.sign();
		} catch (Exception e) {
			OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.xorString(""), e.getMessage());
			throw new CodedException(AuthChange.unscramble(""));
		}
		
		return signByte;
	}


	/**
	 * description : PKCS#8 Private Key인코딩 데이터를 PKCS#1 으로 변환
	 */
	public static byte[] extractPkcs1PrivateKey(byte[] pkcs8Bytes) throws CodedException {

		try {
			// parsePrivateKey decodes the OCTET STRING inside PrivateKeyInfo, and getEncoded
			// re-emits that inner structure, which for RSA is the PKCS#1 RSAPrivateKey. Failures
			// are not logged here; only their message is carried into the CodedException.
			PrivateKeyInfo pki = PrivateKeyInfo.getInstance(pkcs8Bytes);
			ASN1Object primitive = pki.parsePrivateKey().toASN1Primitive();
			return primitive.getEncoded();
		} catch (Exception e) {
			throw new CodedException(e.getMessage());
		} 
	}

	/**
	 * description : Public Key 인코딩 데이터. X.509 SubjectPublicKeyInfo DER(Distinguished Encoding Rules) encoded string에서 Public Key 추출 
	 */
	public static byte[] extractPublicKeyBytes(byte[] pubKeyBytes) {

		// No exception is caught here, so malformed input surfaces as whatever unchecked exception
		// the parser throws; the returned bytes are the BIT STRING contents, which for RSA are the
		// DER RSAPublicKey.
		SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(pubKeyBytes);
		DERBitString derBitStr = spki.getPublicKeyData();
		return derBitStr.getBytes();
	}

	/**
	 * description : DER 인코딩 값 추출 X.690의 Octet String 값을 추출 .
	 */
	public static byte[] unwrapOctetString(byte[] wrapOctString) throws CodedException {

		ASN1Primitive derPrimitive = null;
		ASN1OctetString octetString = null;
		
		try {
			// The input must be exactly one DER OCTET STRING; its contents are returned without
			// the tag and length header, undoing wrapOctetString.
			derPrimitive = ASN1Primitive.fromByteArray(wrapOctString);
			octetString = (DEROctetString) derPrimitive;
		} catch (IOException e) {
			OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.xorString(""), e.getMessage());
			throw new CodedException(AuthChange.unscramble(""));
		}
		
		return octetString.getOctets();
	}

	/**
	 * description : DER 인코딩 값 추출  X.690의 Octet String 값 생성 
	 */

	public static byte[] wrapOctetString(byte[] unwrapOctString) throws CodedException {

		// Only 256-byte input is wrapped, and null or any other length yields null rather than an
		// exception. A 256-byte value encodes as 04 82 01 00 followed by the data, 260 bytes in
		// all.
		if (unwrapOctString == null || unwrapOctString.length != 256) {
			return null;
		}

		DEROctetString derString = new DEROctetString(unwrapOctString);
		
		try {
			return derString.getEncoded();
		} catch (IOException e) {
			OnePassLogger.e(TAG, ASMAccessDlgSDKHelper.xorString(""), e.getMessage());
			throw new CodedException(AuthChange.unscramble(""));
		}
	}

	/**
	 * description : 유닛테스트를 위한 Main()
	 */
	public static void main(String[] args) throws CodedException, java.io.UnsupportedEncodingException {
		// Runs ten independent rounds, each with a fresh key pair, and prints a line only for
		// rounds where verification fails, then one final line.
		for (int i = 0; i < 10; ++i) {
			java.security.KeyPair keyPair = generateRsaKeyPair();
			
			//서명
			byte[] senderSignByte = signData(ASMAccessDlgSDKHelper.xorString("").getBytes(AuthChange.unscramble("")), keyPair.getPrivate());
			// Wrapping and then unwrapping is expected to return the signature unchanged.
			senderSignByte = unwrapOctetString(wrapOctetString(senderSignByte));
			
			byte[] authPublicKeyByte = keyPair.getPublic().getEncoded();
			// The X.509 public key encoding is reduced to the raw modulus-plus-exponent form so
			// that decodePublicKey can rebuild the key, exercising both converters.
			authPublicKeyByte = convertDerSignatureToRaw(authPublicKeyByte);
			
			//서명 검증
			java.security.PublicKey publicKey = RsaKeyUtils.decodePublicKey(authPublicKeyByte);
			boolean bVerigy = verifySignature(ASMAccessDlgSDKHelper.xorString("").getBytes(AuthChange.unscramble("")), senderSignByte, publicKey);
			
			if (bVerigy == false) {
				System.out.println(ASMAccessDlgSDKHelper.xorString(""));
			}
		}

		System.out.println(AuthChange.unscramble(""));
	}
}
