/*
 * Handles elliptic-curve keys and ECDSA signatures: generating pairs, decoding PKCS#8 private keys
 * and uncompressed public points, signing and verifying, and converting between DER signatures and
 * a 64-byte r||s layout. Public keys travel as SubjectPublicKeyInfo through extractPublicKeyBits
 * into decodePublicKey, and signatures go from sign through derToRaw and back via rawToDer. Errors
 * caught in the try blocks are logged and rethrown as CodedException.
 */
package com.priretec.onepass.fido.crypto;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.common2.CodedException;
import com.priretec.onepass.oms.asm.command.DeregisterIn;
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

public class EcdsaUtils {
    public static final String CURVE_NAME = "";
    private static final String KEY_ALGORITHM = "";
    public static final String SIGNATURE_ALGORITHM = "";

    static {
        // Registers Spongy Castle once at class load so the provider-named getInstance calls below
        // resolve; addProvider leaves an already installed provider in place.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Uses the named-curve parameters and a SecureRandom; any lookup or initialization error
     * becomes CodedException.
     */
    protected static KeyPair generateKeyPair() throws CodedException {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("", "");
            ECParameterSpec parameterSpec = ECNamedCurveTable.getParameterSpec("");
            keyPairGenerator.initialize(parameterSpec, SecureRandom.getInstance(""));
            return keyPairGenerator.generateKeyPair();
        } catch (Exception e) {
            OnePassLogger.e("", DeregisterIn.decodeString(""), e.getMessage());
            throw new CodedException(GetRegistrationsOut.decodeString(""));
        }
    }

    /**
     * Expects a PKCS#8 DER encoding; a malformed or null array lands in the catch and becomes
     * CodedException.
     */
    public static PrivateKey decodePrivateKey(byte[] encodedKey) throws CodedException {
        try {
            return KeyFactory.getInstance("", "").generatePrivate(new PKCS8EncodedKeySpec(encodedKey));
        } catch (Exception e) {
            OnePassLogger.e("", DeregisterIn.decodeString(""), e.getMessage());
            throw new CodedException(GetRegistrationsOut.decodeString(""));
        }
    }

    /**
     * Rebuilds a key from raw point bytes such as extractPublicKeyBits returns; null is rejected
     * by the guard, but an empty array fails at point[0] with an unchecked index exception.
     */
    public static PublicKey decodePublicKey(byte[] point) throws CodedException {
        // Only uncompressed EC points (0x04 prefix) are accepted
        if (point == null || point[0] != 4) {
            throw new CodedException(GetRegistrationsOut.decodeString(""));
        }
        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance("", "");
        } catch (Exception e) {
            OnePassLogger.e("", DeregisterIn.decodeString(""), e.getMessage());
            throw new CodedException(GetRegistrationsOut.decodeString(""));
        }
        // decodePoint runs outside both try blocks, so whatever it throws for a malformed point is
        // not turned into CodedException.
        ECParameterSpec parameterSpec = ECNamedCurveTable.getParameterSpec("");
        ECPublicKeySpec publicKeySpec = new ECPublicKeySpec(parameterSpec.getCurve().decodePoint(point), parameterSpec);
        try {
            return (ECPublicKey) keyFactory.generatePublic(publicKeySpec);
        } catch (Exception e) {
            OnePassLogger.e("", DeregisterIn.decodeString(""), e.getMessage());
            throw new CodedException(GetRegistrationsOut.decodeString(""));
        }
    }

    /**
     * A well-formed signature that does not match returns false; one the provider cannot parse
     * makes verify throw, which surfaces as CodedException.
     */
    public static boolean verifySignature(byte[] data, byte[] signatureBytes, PublicKey publicKey) throws CodedException {
        try {
            Signature signature = Signature.getInstance("", "");
            signature.initVerify(publicKey);
            signature.update(data);
            return signature.verify(signatureBytes);
        } catch (Exception e) {
            OnePassLogger.e("", DeregisterIn.decodeString(""), e.getMessage());
            throw new CodedException(GetRegistrationsOut.decodeString(""));
        }
    }

    /**
     * Converts a DER-encoded ECDSA signature into the raw 64-byte r||s form.
     */
    public static byte[] derToRaw(byte[] derSignature) throws CodedException {
        ASN1Sequence sequence;
        try {
            sequence = (ASN1Sequence) ASN1Primitive.fromByteArray(derSignature);
        } catch (Exception e) {
            OnePassLogger.e("", GetRegistrationsOut.decodeString(""), e.getMessage());
            throw new CodedException(DeregisterIn.decodeString(""));
        }
        // Element 0 is r and element 1 is s; these lookups are outside the try, so a shorter
        // sequence throws unchecked.
        BigInteger r = ASN1Integer.getInstance(sequence.getObjectAt(0)).getValue();
        BigInteger s = ASN1Integer.getInstance(sequence.getObjectAt(1)).getValue();
        // toByteArray gives minimal two's-complement bytes: a 32-byte value with its top bit set
        // comes back as 33 bytes led by zero, and a small value comes back shorter.
        byte[] rBytes = r.toByteArray();
        byte[] sBytes = s.toByteArray();
        byte[] raw = new byte[64];
        if (rBytes.length > 33 || sBytes.length > 33) {
            throw new CodedException(GetRegistrationsOut.decodeString(""));
        }
        // r is right-aligned in bytes 0 to 31: a 33-byte r led by 0 copies its last 32 bytes to
        // offset 32-32=0, while a 31-byte r goes to offset 32-31=1, leaving raw[0] zero.
        if (rBytes[0] == 0) {
            System.arraycopy(rBytes, 1, raw, 32 - (rBytes.length - 1), rBytes.length - 1);
        } else {
            System.arraycopy(rBytes, 0, raw, 32 - rBytes.length, rBytes.length);
        }
        // s is right-aligned in bytes 32 to 63 the same way, e.g. a 30-byte s lands at offset
        // 64-30=34.
        if (sBytes[0] == 0) {
            System.arraycopy(sBytes, 1, raw, 64 - (sBytes.length - 1), sBytes.length - 1);
        } else {
            System.arraycopy(sBytes, 0, raw, 64 - sBytes.length, sBytes.length);
        }
        return raw;
    }

    public static byte[] sign(byte[] data, PrivateKey privateKey) throws CodedException {
        try {
            Signature signature = Signature.getInstance("", "");
            signature.initSign(privateKey);
            signature.update(data);
            return signature.sign();
        } catch (Exception e) {
            OnePassLogger.e("", DeregisterIn.decodeString(""), e.getMessage());
            throw new CodedException(GetRegistrationsOut.decodeString(""));
        }
    }

    /**
     * Converts a raw r||s signature (at least 64 bytes) into a DER-encoded sequence.
     */
    public static byte[] rawToDer(byte[] rawSignature) throws CodedException {
        // These guards throw a CodedException with no message and log nothing.
        if (rawSignature == null) {
            throw new CodedException();
        }
        if (rawSignature.length < 64) {
            throw new CodedException();
        }
        // Bytes past the first 64 are ignored; the first half becomes r, the second s.
        byte[] rBytes = new byte[64 / 2];
        byte[] sBytes = new byte[64 / 2];
        System.arraycopy(rawSignature, 0, rBytes, 0, 64 / 2);
        System.arraycopy(rawSignature, 64 / 2, sBytes, 0, 64 / 2);
        // Signum 1 reads each half as unsigned, so a half starting with 0x80 stays positive and
        // ASN1Integer adds a leading zero byte when encoding it.
        BigInteger r = new BigInteger(1, rBytes);
        BigInteger s = new BigInteger(1, sBytes);
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(new ASN1Integer(r));
        vector.add(new ASN1Integer(s));
        try {
            return new DERSequence(vector).getEncoded(DeregisterIn.decodeString(""));
        } catch (IOException e) {
            OnePassLogger.e("", GetRegistrationsOut.decodeString(""), e.getMessage());
            throw new CodedException(DeregisterIn.decodeString(""));
        }
    }

    /**
     * Returns the public key bits of an encoded SubjectPublicKeyInfo after checking its algorithm identifiers.
     */
    public static byte[] extractPublicKeyBits(byte[] encodedKey) throws CodedException {
        ASN1Sequence sequence;
        try {
            sequence = (ASN1Sequence) ASN1Primitive.fromByteArray(encodedKey);
        } catch (Exception e) {
            OnePassLogger.e("", DeregisterIn.decodeString(""), e.getMessage());
            throw new CodedException(GetRegistrationsOut.decodeString(""));
        }
        // Only the SubjectPublicKeyInfo shape passes: an AlgorithmIdentifier SEQUENCE followed by
        // a BIT STRING.
        if (!(sequence.getObjectAt(0) instanceof ASN1Sequence) || !(sequence.getObjectAt(1) instanceof DERBitString)) {
            throw new CodedException(GetRegistrationsOut.decodeString(""));
        }
        ASN1Sequence algorithmIdentifier = (ASN1Sequence) sequence.getObjectAt(0);
        if (!(algorithmIdentifier.getObjectAt(0) instanceof ASN1ObjectIdentifier)) {
            throw new CodedException(DeregisterIn.decodeString(""));
        }
        // The algorithm OID and then the parameter OID are compared by dotted string form with
        // expected values, so keys carrying any other OID are rejected.
        if (!((ASN1ObjectIdentifier) algorithmIdentifier.getObjectAt(0)).toString().equals("")) {
            throw new CodedException(DeregisterIn.decodeString(""));
        }
        if (!((ASN1ObjectIdentifier) algorithmIdentifier.getObjectAt(1)).toString().equals("")) {
            throw new CodedException(GetRegistrationsOut.decodeString(""));
        }
        // The bit string content of an EC key is its encoded point, the form decodePublicKey
        // takes.
        return ((DERBitString) sequence.getObjectAt(1)).getBytes();
    }

    /**
     * Self-test: 1000 times it makes a key pair, signs a message, round-trips the signature
     * through derToRaw and rawToDer, rebuilds the public key from its encoding and verifies,
     * printing both signature lengths on failure.
     */
    public static void main(String[] args) throws CodedException, UnsupportedEncodingException {
        for (int i = 0; i < 1000; i++) {
            KeyPair keyPair = generateKeyPair();
            byte[] bytes = DeregisterIn.decodeString("").getBytes(GetRegistrationsOut.decodeString(""));
            byte[] signature = sign(bytes, keyPair.getPrivate());
            byte[] derSignature = rawToDer(derToRaw(signature));
            PublicKey publicKey = decodePublicKey(extractPublicKeyBits(keyPair.getPublic().getEncoded()));
            if (!verifySignature(DeregisterIn.decodeString("").getBytes(GetRegistrationsOut.decodeString("")), derSignature, publicKey)) {
                System.out.println(new StringBuilder().insert(0, DeregisterIn.decodeString("")).append(signature.length).append(GetRegistrationsOut.decodeString("")).append(derSignature.length).toString());
            }
        }
        System.out.println(DeregisterIn.decodeString(""));
    }
}
