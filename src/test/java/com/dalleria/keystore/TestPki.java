package com.dalleria.keystore;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERIA5String;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERPrintableString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.asn1.DERUTF8String;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.CertificatePolicies;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.asn1.x509.PolicyInformation;
import org.spongycastle.asn1.x509.PolicyQualifierInfo;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;

/**
 * Key material for the keystore tests, made with the JDK and spongycastle: an NPKI-style v3
 * certificate (policy 1.2.410.200005.1.1.1, VID in subjectAltName) and its private key with the
 * VID random, encrypted with seedCBCWithSHA1 (PBKDF1-SHA1 + SEED-CBC).
 */
final class TestPki {
    /**
     * PASSWORD encrypts signPri.key; IDN is hashed with vidRandom into the certificate's VID.
     */
    static final String PASSWORD = "test1234!!";
    static final String IDN = "8001011234567";
    /**
     * This must equal the DN string built from makeCert's subject, because KeystoreTest compares
     * the folder-derived policy with it.
     */
    static final String SUBJECT_DN = "cn=홍길동()0012345,ou=TESTBANK,ou=personal4IB,o=yessign,c=KR";

    final KeyPair keyPair;
    final byte[] rsaKey;      // PKCS#1 RSAPrivateKey
    /**
     * The 20 bytes are new for each instance, so each run's VID differs.
     */
    final byte[] vidRandom = new byte[20];
    final byte[] cert;
    final byte[] encryptedKey;

    TestPki() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        new java.security.SecureRandom().nextBytes(vidRandom);
        PrivateKeyInfo plain = PrivateKeyInfo.getInstance(keyPair.getPrivate().getEncoded());
        // The key is converted from PKCS#8 to PKCS#1 so tests can compare it with what
        // extractContent returns.
        rsaKey = plain.parsePrivateKey().toASN1Primitive().getEncoded();
        cert = makeCert();
        encryptedKey = encrypt(withVidRandom(plain), PASSWORD.getBytes());
    }

    /** DN in the order toDnString writes it: cn, the OUs last to first, o, c. */
    private byte[] makeCert() throws Exception {
        X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "KR")
                .addRDN(BCStyle.O, "yessign").addRDN(BCStyle.OU, "personal4IB")
                .addRDN(BCStyle.OU, "TESTBANK").addRDN(BCStyle.CN, "홍길동()0012345").build();
        X500Name issuer = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "KR")
                .addRDN(BCStyle.O, "yessign").addRDN(BCStyle.OU, "AccreditedCA")
                .addRDN(BCStyle.CN, "Test CA").build();
        long now = System.currentTimeMillis();
        // 86400000 ms is one day. The certificate runs from a day before now to 365 days after,
        // and 365 * 86400000L = 31,536,000,000 fits only because the L suffix makes the product a
        // long.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(0x1234567L),
                new Date(now - 86400000L), new Date(now + 365 * 86400000L), subject, keyPair.getPublic());
        builder.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(
                new ASN1ObjectIdentifier("1.2.410.200005.1.1.1"),
                new DERSequence(new PolicyQualifierInfo("http://ca.test/cps.html")))));
        // KISA identify data: realName, then a VID = h(h(SEQ{idn, R})) as the trailing bytes
        DERSequence vid = seq(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
                new DERTaggedObject(true, 0, new DEROctetString(vidHash(IDN, vidRandom))));
        // identifyData is realName followed by SEQ{SEQ{vid}}.
        DERSequence identifyData = seq(new DERUTF8String("홍길동"),
                new DERSequence(new DERSequence(vid)));
        // The otherName with OID 1.2.410.200004.10.1.1 carries identifyData under an explicit [0]
        // tag.
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.otherName,
                seq(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1"),
                        new DERTaggedObject(true, 0, identifyData)))));
        return builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())).getEncoded();
    }

    static byte[] vidHash(String idn, byte[] random) throws Exception {
        // The input is the DER of SEQ{PrintableString idn, BIT STRING random}.
        byte[] input = seq(new DERPrintableString(idn), new DERBitString(random)).getEncoded();
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        // Each digest call resets the digest, so the outer call hashes only the 32-byte inner
        // result.
        return sha256.digest(sha256.digest(input));
    }

    private byte[] withVidRandom(PrivateKeyInfo plain) throws Exception {
        // The random is stored as a private-key attribute (a BIT STRING in a SET under OID ...3);
        // this is what tryExtractContent hands back.
        DERSequence attribute = seq(
                new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3"), new DERSet(new DERBitString(vidRandom)));
        return new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                plain.parsePrivateKey(), new DERSet(attribute)).getEncoded();
    }

    /** EncryptedPrivateKeyInfo with seedCBCWithSHA1 {salt, iterations}. */
    static byte[] encrypt(byte[] pkcs8, byte[] password) throws Exception {
        // The salt and iteration count go into the algorithm parameters below, so the reader can
        // derive the same key.
        byte[] salt = "saltsalt".getBytes();
        int iterations = 2048;
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(password);
        // dk starts as SHA1(password || salt) and is rehashed 2047 more times, 2048 rounds in all,
        // leaving 20 bytes.
        byte[] dk = sha1.digest(salt);
        for (int i = 1; i < iterations; i++) dk = sha1.digest(dk);
        // The key is dk's first 16 bytes. The IV is the first 16 bytes of SHA1 over dk's last 4
        // bytes.
        byte[] key = Arrays.copyOf(dk, 16);
        byte[] iv = Arrays.copyOf(sha1.digest(Arrays.copyOfRange(dk, 16, 20)), 16);
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SEEDEngine()));
        cipher.init(true, new ParametersWithIV(new KeyParameter(key), iv));
        // getOutputSize is an upper bound. The padding adds 1 to 16 bytes, and the result is cut
        // to the real length len.
        byte[] out = new byte[cipher.getOutputSize(pkcs8.length)];
        int len = cipher.processBytes(pkcs8, 0, pkcs8.length, out, 0);
        len += cipher.doFinal(out, len);
        // The parameters are SEQ{OCTET STRING salt, INTEGER iterations}.
        return new EncryptedPrivateKeyInfo(new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.410.200004.1.15"),
                seq(new DEROctetString(salt), new ASN1Integer(iterations))), Arrays.copyOf(out, len)).getEncoded();
    }

    static DERSequence seq(ASN1Encodable... items) {
        return new DERSequence(items);
    }

    /** Writes signCert.der and signPri.key into dir and returns its path. */
    String writeTo(File dir) throws Exception {
        // The result of mkdirs is not checked; if the folder cannot be made, the writes below
        // throw.
        dir.mkdirs();
        // These file names are the ones KeystoreTest's verify calls open.
        write(new File(dir, "signCert.der"), cert);
        write(new File(dir, "signPri.key"), encryptedKey);
        return dir.getPath();
    }

    private static void write(File file, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
