/*
 * Builds and parses DER-encoded PKCS#7 structures: SignedData signed through
 * KSPkcs1.RsassaPkcs1V15Sign, and EnvelopedData whose content is encrypted with KSSeed in CBC mode
 * under random keys, one of them RSA-encrypted for a single recipient certificate. Each encoder
 * concatenates the byte arrays returned by smaller builders and wraps them with KSDer, so the
 * Encode* methods drive the whole tree top-down. The decoder mirrors that tree: each d* method
 * takes a buffer and a start index and returns how many bytes it consumed, which the caller adds
 * to its own index. The fields seedKey and contentKey carry keys between steps, so builders must
 * run in the order EnvelopedData and dEnvelopedData use, and decoding needs setPrivateKey first.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.context.struct.CertInfo;
import com.priretec.onepass.common.error.OPResultCode;

public class KSPkcs7 {
    /**
     * Static, so one key is shared by every instance and by subclasses; it is set only by
     * setPrivateKey and read by dEncryptedKey, which throws while it is still null.
     */
    static private KSPkcs1PrivateKey privateKey = null;
    /**
     * Filled by the password overload of EncodeSingedData; read by GetPrivateKeyInfo and by the
     * subclass's signIdv.
     */
    KSPrivateKeyInfo privateKeyInfo;

    /**
     * Plaintext recovered by dEncryptedContent and returned by dEncodeEnvelopedData; each decode
     * overwrites it.
     */
    public byte[] mDecrypted;
    /**
     * Milliseconds spent decrypting the PKCS#8 key during the last password-based sign call on
     * this instance.
     */
    public long decrypt_end = 0;

    public KSDer der = new KSDer();

    /**
     * 16 random bytes made by EncryptedKey when encoding, or recovered by dEncryptedKey when
     * decoding; passed together with contentKey to the KSSeed CBC calls.
     */
    private byte[] seedKey = null;
    /**
     * 16 random bytes made by ContentEncryptionAlgorithmIdentifier and written unencrypted into
     * the algorithm parameters, or read back from them by dContentEncryptionAlgorithmIdentifier.
     */
    private byte[] contentKey = null;

// this variable allows add or omit the certificate field when create the signedData. 
    int certIncluded = 1; 

    /**
     * Restores the default, so SignedData embeds the signer certificate as a [0] field again.
     */
    public void AddCert() {
        this.certIncluded = 1;
    }

    /**
     * Generates a fresh contentKey on every call as a side effect, so it must run before
     * EncryptedContent; the result is SEQUENCE { OID bytes, OCTET STRING(16 random bytes) }.
     */
    public byte[] ContentEncryptionAlgorithmIdentifier() {
        byte[] pbeWithSHA1AndSEED = KSOid.pbeWithSHA1AndSEED;                       // algorithm
 
        KSRand rand = new KSRand();
        contentKey = rand.getRandByte(16);
 
        byte[] pbeSeedParameter = contentKey;
        byte[] pbeSeedParameterOctetString = der.OCTETSTRING(pbeSeedParameter);
 
        byte[] contentEncryptionAlgorithmIdentifier = new byte[pbeWithSHA1AndSEED.length + pbeSeedParameterOctetString.length];
        System.arraycopy(pbeWithSHA1AndSEED, 0,
                contentEncryptionAlgorithmIdentifier, 0, pbeWithSHA1AndSEED.length);
        System.arraycopy(pbeSeedParameterOctetString, 0,
                contentEncryptionAlgorithmIdentifier,
                0 + pbeWithSHA1AndSEED.length, pbeSeedParameterOctetString.length);
 
        return der.SEQUENCE(contentEncryptionAlgorithmIdentifier);
    }

    /**
     * Produces SEQUENCE { data OID, [0] { OCTET STRING plain } }, so the signed content is carried
     * inside the SignedData rather than kept apart from it.
     */
    public byte[] ContentInfo(byte[] plain) {
        byte[] contentType = KSOid.pkcs7Data;                                // content type

        byte[] contentOctetString = der.OCTETSTRING(plain);
        byte[] contentContextSpecific = 
                der.CONTEXTSPECIFIC(contentOctetString, (byte) 0);

        byte[] contentInfo = new byte[contentType.length + contentContextSpecific.length];
        System.arraycopy(contentType, 0, contentInfo, 0, contentType.length);
        System.arraycopy(contentContextSpecific, 0, contentInfo,
                contentType.length, contentContextSpecific.length);

        return der.SEQUENCE(contentInfo);
    }

    /**
     * The SET is assembled by hand instead of with der.SET, so the output is always
     * digestAlgorithm.length + 2 bytes, with tag 0x31 followed by the fixed length byte.
     */
    public byte[] DigestAlgorithmIdentifiers() {
        byte[] digestAlgorithm = KSOid.digestAlgorithmSha1;
        byte[] digestAlgorithms = new byte[digestAlgorithm.length+2];

        digestAlgorithms[0] = (byte)0x31; // SET
        digestAlgorithms[1] = (byte)0x0b; // L. should be changed if digest algorithm changed
        System.arraycopy(digestAlgorithm, 0, digestAlgorithms, 2, digestAlgorithm.length);

        return digestAlgorithms;
    }

    /**
     * Produces SEQUENCE { envelopedData OID, [0] EnvelopedData }; both keys are regenerated on
     * each call, so enveloping the same plain twice gives different bytes.
     */
    public byte[] EncodeEnvelopedData(byte[] plain, byte[] encryptionCert)
            throws KSException {
        if (plain == null) {
            throw new KSException(OPResultCode.decodeString(""));
        }
        if (encryptionCert == null) {
            throw new KSException(CertInfo.decodeString(""));
        }

        byte[] envContentType = KSOid.pkcs7EnvelopedData;        // content type
        byte[] ed = EnvelopedData(plain, encryptionCert);        // content
        byte[] edContextSpecific = der.CONTEXTSPECIFIC(ed, (byte) 0);

        byte[] envelopedData = new byte[envContentType.length + edContextSpecific.length];
        System.arraycopy(envContentType, 0,
                envelopedData, 0, envContentType.length);
        System.arraycopy(edContextSpecific, 0,
                envelopedData, envContentType.length,
                edContextSpecific.length);

        return der.SEQUENCE(envelopedData);
    }

    /**
     * signerP8 here must already be decrypted private-key bytes that KSPkcs1PrivateKey accepts;
     * unlike the password overload this one does no null checks.
     */
    public byte[] EncodeSingedData(byte[] plain, byte[] signerCert, byte[] signerP8) 
            throws KSException {
        byte[] sdContentType = KSOid.pkcs7SignedData;
        byte[] sd = SignedData(plain, signerCert, signerP8);
        byte[] sdContextSpecific = der.CONTEXTSPECIFIC(sd, (byte) 0);

        byte[] signedData = new byte[sdContentType.length + sdContextSpecific.length];
        System.arraycopy(sdContentType, 0,
                signedData, 0, sdContentType.length);
        System.arraycopy(sdContextSpecific, 0,
                signedData, sdContentType.length, sdContextSpecific.length);

        return der.SEQUENCE(signedData);
    }

    /**
     * signerPassword must not be null; it is turned into bytes with the platform default charset
     * before being used to decrypt the PKCS#8 key.
     */
    public byte[] EncodeSingedData(byte[] plain, byte[] signerCert, byte[] signerP8, String signerPassword)
            throws KSException {

        byte[] signerPw = signerPassword.getBytes();

        if (plain == null) {
            throw new KSException(CertInfo.decodeString(""));
        }
        if (signerCert == null) {
            throw new KSException(OPResultCode.decodeString(""));
        }
        if (signerP8 == null) {
            throw new KSException(CertInfo.decodeString(""));
        }

        KSPkcs8Util p8u = new KSPkcs8Util();
        long t2 = System.currentTimeMillis();
        // From here on signerP8 holds the decrypted key, and only that decryption step is timed
        // into decrypt_end.
        signerP8 = p8u.getDecryptedPrivateKey(signerP8, signerPw);
        this.decrypt_end = System.currentTimeMillis() - t2;
        // Read from the same KSPkcs8Util after decryption, so it describes the key just decrypted.
        this.privateKeyInfo = p8u.getPrivateKeyInfo();

        return this.EncodeSingedData(plain, signerCert, signerP8);
    }

    /**
     * Needs contentKey and seedKey to be set already. Example: 20 bytes gives 20 % 16 = 4, so 12
     * bytes of value 0x0C are appended and 32 bytes are encrypted.
     */
    public  byte[] EncryptedContent(byte[] plain) throws KSException {
        // always pads; a full block of 16 is added when the input is block-aligned
        int paddingSize = 16 - plain.length%16;        
        byte[] temp = new byte[plain.length+paddingSize];
        System.arraycopy(plain,0,temp,0,plain.length);
        for (int i = plain.length; i < plain.length+paddingSize; i++) {
            temp[i] = (byte) paddingSize;
        }
        
        KSSeed seed = new KSSeed();
        byte [] enc_content = seed.CBCEncrypt(temp,contentKey,seedKey);
        
        return der.CONTEXTSPECIFIC0(enc_content,(byte)0);
    }

    /**
     * ContentEncryptionAlgorithmIdentifier must run before EncryptedContent because it creates the
     * contentKey that the encryption uses.
     */
    public byte[] EncryptedContentInfo(byte[] plain) throws KSException {
        byte[] con_content_type = KSOid.pkcs7Data;
        byte[] con_enc_alg = ContentEncryptionAlgorithmIdentifier();
        byte[] enc_content = EncryptedContent(plain);
        
        byte[] enc_con_info = new byte[con_content_type.length+con_enc_alg.length+enc_content.length];
        System.arraycopy(con_content_type,0,enc_con_info,0,con_content_type.length);
        int pos = 0 + con_content_type.length;
        System.arraycopy(con_enc_alg,0,enc_con_info,pos,con_enc_alg.length);
        pos += con_enc_alg.length;
        System.arraycopy(enc_content,0,enc_con_info,pos,enc_content.length);
        
        return der.SEQUENCE(enc_con_info);
    }

    /**
     * plain is handed straight to RsassaPkcs1V15Sign with no digest computed in this method; the
     * signature is wrapped as an OCTET STRING.
     */
    public byte[] EncryptedDigest(byte[] plain,byte[] signerP8) throws KSException {
        KSPkcs1PrivateKey priKey = new KSPkcs1PrivateKey(signerP8);
        
        KSPkcs1 Pkcs1 = new KSPkcs1();
        byte[] enc_digest = Pkcs1.RsassaPkcs1V15Sign(priKey,plain); 
        
        return der.OCTETSTRING(enc_digest);
    }

    /**
     * Sets seedKey as a side effect and returns it RSA-encrypted with the certificate's public
     * key, so it must run before EncryptedContent.
     */
    public byte[] EncryptedKey(byte[] encryptionCert) throws KSException {
        KSRand rand = new KSRand();
        seedKey = rand.getRandByte(16);     //128bit
        
        KSX509Util encCert = new KSX509Util(encryptionCert);
        KSPkcs1PublicKey pubKey = encCert.getPkcs1PublicKey();
        KSPkcs1 Pkcs1 = new KSPkcs1();
        byte[] enc_key = Pkcs1.RsaesPkcs1V15Encrypt(pubKey,seedKey);
        
        return der.OCTETSTRING(enc_key);        
    }

    /**
     * RecipientInfos runs before EncryptedContentInfo because it is what sets seedKey; in the
     * other order the content would be encrypted with a null key or one left from an earlier call.
     */
    public byte[] EnvelopedData(byte[] plain, byte[] encryptionCert) 
            throws KSException {
        byte[] edVersionH = Version(0);
        byte[] edReciInfosH = RecipientInfos(encryptionCert);
        byte[] contentInfo = EncryptedContentInfo(plain);

        byte[] envelopedDataH = new byte[edVersionH.length + edReciInfosH.length + contentInfo.length];

        System.arraycopy(edVersionH, 0, envelopedDataH, 0, edVersionH.length);
        int len = edVersionH.length + 0;
        System.arraycopy(edReciInfosH, 0, envelopedDataH, len + 0, edReciInfosH.length);
        len += edReciInfosH.length;
        System.arraycopy(contentInfo, 0, envelopedDataH, len + 0, contentInfo.length);

        return der.SEQUENCE(envelopedDataH);
    }

    /**
     * Throws until a password-based EncodeSingedData call has run on this instance.
     */
    public KSPrivateKeyInfo GetPrivateKeyInfo() throws KSException {
        if (privateKeyInfo == null) throw new KSException(OPResultCode.decodeString(""));

        return privateKeyInfo;
    }

    /**
     * Returns SEQUENCE { issuer name DER, serial number DER } taken from the certificate, which
     * identifies that certificate inside RecipientInfo and SignerInfo.
     */
    public byte[] IssuerAndSerialNumber(byte[] encryptionCert) throws KSException {
        KSX509Util encCert = new KSX509Util(encryptionCert);
        byte[] issuer = encCert.getIssuerDer();
        byte[] serialNumber = encCert.getSerialNumberDer();

        byte[] issuerAndSN = new byte[issuer.length + serialNumber.length];
        System.arraycopy(issuer, 0, issuerAndSN, 0, issuer.length);
        System.arraycopy(serialNumber, 0,
                issuerAndSN, issuer.length, serialNumber.length);

        return der.SEQUENCE(issuerAndSN);
    }
    
// this method can omit the certificate field.
    public void OmitCert() {
        this.certIncluded = 0;
    }

    /**
     * Fields are version 0, issuer and serial, the RSA algorithm bytes from KSOid as stored, and
     * the encrypted key; the certificate is parsed twice, once here and once in EncryptedKey.
     */
    public byte[] RecipientInfo(byte[] encryptionCert) throws KSException {
        byte[] riVersion = Version(0);
        byte[] riIssuerAndSN = IssuerAndSerialNumber(encryptionCert);
        byte[] riKeyAlgorithm = KSOid.RSAEncryption;
        byte[] riEncryptedKeyOctetString = EncryptedKey(encryptionCert);

        byte[] recipientInfo = new byte[riVersion.length + riIssuerAndSN.length
                + riKeyAlgorithm.length + riEncryptedKeyOctetString.length];
        System.arraycopy(riVersion, 0, recipientInfo, 0, riVersion.length);
        int len = riVersion.length + 0;
        System.arraycopy(riIssuerAndSN, 0, recipientInfo, len + 0, riIssuerAndSN.length);
        len += riIssuerAndSN.length;
        System.arraycopy(riKeyAlgorithm, 0, recipientInfo, len + 0, riKeyAlgorithm.length);
        len += riKeyAlgorithm.length;
        System.arraycopy(riEncryptedKeyOctetString, 0,
                recipientInfo, len + 0, riEncryptedKeyOctetString.length);

        return der.SEQUENCE(recipientInfo);
    }

    /**
     * Wraps exactly one RecipientInfo, so an envelope always has a single recipient.
     */
    public byte[] RecipientInfos(byte[] encryptionCert) throws KSException {
        return der.SET(RecipientInfo(encryptionCert));
    }

    /**
     * Uses version 1. When certIncluded is 0, sdCertificatesLength stays 0, so that field takes no
     * room in the array and the copy below is skipped.
     */
    public byte[] SignedData(byte[] plain, byte[] signerCert, byte[] signerP8) 
            throws KSException {
        byte[] sdVersion = Version();
        byte[] sdDigestAlgorithms = DigestAlgorithmIdentifiers();
        byte[] sdContentInfo = ContentInfo(plain);

        byte[] sdCertificates = null;
        int sdCertificatesLength = 0;

// the certificate field is added only when it is not omitted
        if (this.certIncluded != 0) {
            sdCertificates = der.CONTEXTSPECIFIC(signerCert, (byte) 0);
            sdCertificatesLength =  sdCertificates.length ;
        }
        
        // Signing happens after the content and certificate parts are built, but they do not
        // depend on each other; only the concatenation order matters.
        byte[] sdSignerInfos = SignerInfos(plain, signerCert, signerP8);

        byte[] signedData = new byte[sdVersion.length + sdDigestAlgorithms.length
                + sdContentInfo.length + sdCertificatesLength + sdSignerInfos.length];
        
        System.arraycopy(sdVersion, 0, signedData, 0, sdVersion.length);
        int len = sdVersion.length + 0;
        System.arraycopy(sdDigestAlgorithms, 0, signedData, len + 0, sdDigestAlgorithms.length);
        len += sdDigestAlgorithms.length;
        System.arraycopy(sdContentInfo, 0, signedData, len + 0, sdContentInfo.length);
        len += sdContentInfo.length;

        if ( sdCertificatesLength != 0) {
            System.arraycopy(sdCertificates, 0, signedData, len + 0, sdCertificates.length);
            len += sdCertificatesLength;
        }

        System.arraycopy(sdSignerInfos, 0, signedData, len + 0, sdSignerInfos.length);

        return der.SEQUENCE(signedData);
    }

    /**
     * No authenticated attributes are added, so the signature is taken over plain itself as
     * EncryptedDigest passes it.
     */
    public byte[] SignerInfo(byte[] plain, byte[] signerCert, byte[] signerP8) 
            throws KSException {
        byte[] siVersion = Version();
        byte[] siIssuerAndSN = IssuerAndSerialNumber(signerCert);
        byte[] siDigestAlgorithm = KSOid.digestAlgorithmSha1;    // digest 알고리즘이 바뀌면 수정
        byte[] siDigestEncryptionAlgorithm = KSOid.RSAEncryption;  // rsa 가 아니면 수정
        byte[] siEncryptedDigest = EncryptedDigest(plain,signerP8);

        byte[] signerInfo = new byte[
                siVersion.length + siIssuerAndSN.length
                        + siDigestAlgorithm.length + siDigestEncryptionAlgorithm.length
                        + siEncryptedDigest.length];
        System.arraycopy(siVersion, 0, signerInfo, 0, siVersion.length);
        int len = siVersion.length + 0;
        System.arraycopy(siIssuerAndSN, 0, signerInfo, len + 0, siIssuerAndSN.length);
        len += siIssuerAndSN.length;
        System.arraycopy(siDigestAlgorithm, 0, signerInfo, len + 0, siDigestAlgorithm.length);
        len += siDigestAlgorithm.length;
        System.arraycopy(siDigestEncryptionAlgorithm, 0,
                signerInfo, len + 0, siDigestEncryptionAlgorithm.length);
        len += siDigestEncryptionAlgorithm.length;
        System.arraycopy(siEncryptedDigest, 0,
                signerInfo, len + 0, siEncryptedDigest.length);

        return der.SEQUENCE(signerInfo);
    }

    /**
     * Wraps exactly one SignerInfo.
     */
    public byte[] SignerInfos(byte[] plain, byte[] signerCert, byte[] signerP8) 
            throws KSException {
        return der.SET(SignerInfo(plain, signerCert, signerP8));
    }

    /**
     * Version 1 is used by SignedData and SignerInfo; the enveloped structures call Version(0).
     */
    public byte[] Version() {
        return Version(1);
    }

    /**
     * Encodes a one-byte INTEGER and keeps only the low 8 bits of version; for example, Version(1)
     * gives 02 01 01.
     */
    public byte[] Version(int version) {
        byte[] versionTLV = new byte[3];
        versionTLV[0] = 0x02;    // integer
        versionTLV[1] = 0x01;    // 1
        versionTLV[2] = (byte) version;

        return versionTLV;
    }

    /**
     * Reads the SEQUENCE header, requires the SEED algorithm OID bytes to match exactly, then
     * copies the OCTET STRING body into contentKey; the return value covers the header and all its
     * contents.
     */
    public int dContentEncryptionAlgorithmIdentifier(byte[] enc_con_info, int index)
            throws KSException {
        int index_org = index;
        KSDerType alg = der.dSEQUENCE(enc_con_info, index);
        index += alg.ret;

        // Any nonzero result from byteCompare is treated as a mismatch and rejects the input.
        int len = der.byteCompare(enc_con_info, index, KSOid.pbeWithSHA1AndSEED, 0, KSOid.pbeWithSHA1AndSEED.length);
        if (len != 0) {
            throw new KSException(CertInfo.decodeString(""));
        }
        index += KSOid.pbeWithSHA1AndSEED.length;
        
        KSDerType seedKeyType = der.dOCTETSTRING(enc_con_info,index);
        index += seedKeyType.ret;
        this.contentKey = new byte[seedKeyType.len];
        System.arraycopy(seedKeyType.dest,0,contentKey,0,seedKeyType.len);
        
        return index - index_org;       
    }

    /**
     * Compares the raw OID bytes at index and, on a match, reports their length as consumed.
     */
    public int dContentType(byte[] plain, int index) throws KSException {
        int index_org = index;
        int len = der.byteCompare(plain, index, KSOid.pkcs7EnvelopedData, 0,
                KSOid.pkcs7EnvelopedData.length);
        if (len != 0) {
            throw new KSException(CertInfo.decodeString(""));
        }
        index += KSOid.pkcs7EnvelopedData.length;

        return index - index_org;
    }

    /**
     * The input is parsed as raw DER bytes. Decryption needs the static private key, so
     * setPrivateKey, or a KSPkcs7Util key-loading constructor, must have run first.
     */
    public byte[] dEncodeEnvelopedData(byte[] pem) throws KSException {
        int index = 0;
        KSDerType cont_info = der.dSEQUENCE(pem, 0);
        index += cont_info.ret;
        
        index += dContentType(pem,index);
        
        KSDerType cont_spec = der.dCONTEXTSPECIFIC(pem,index);
        index += cont_spec.ret;

        // The context-specific tag number must be 0, as EncodeEnvelopedData writes it.
        if (cont_spec.spec != 0) {
            throw new KSException(OPResultCode.decodeString(""));
        }
        index += dEnvelopedData(pem,index);
        
        return this.mDecrypted;
    }

    /**
     * Copies encCont.len bytes after the header, decrypts them with the keys recovered earlier in
     * the parse, then strips the padding. Example: a last byte of 0x05 requires the last five
     * bytes all to be 0x05, and they are removed.
     */
    public int dEncryptedContent(byte[] enc_con_info, int index) throws KSException {
        int index_org = index;
        KSDerType encCont = der.dCONTEXTSPECIFIC(enc_con_info,index);
        index += encCont.ret;
        
        KSSeed seed = new KSSeed();
        byte[] doEnc = new byte[encCont.len];
        System.arraycopy(enc_con_info,index,doEnc,0,encCont.len);

        doEnc = seed.CBCDecrypt(doEnc,contentKey,seedKey);
        // A null or empty result gives padding 0, which the range check below rejects.
        int padding = (doEnc == null || doEnc.length == 0) ? 0 : doEnc[doEnc.length-1] & 0xff;
        if (padding < 1 || padding > 16 || padding > doEnc.length) {
            throw new KSException(OPResultCode.decodeString(""));
        }
        // Differences are ORed across every pad byte and checked once at the end, so the loop
        // always runs padding times no matter which byte differs.
        int padMismatch = 0;
        for (int i = doEnc.length - padding; i < doEnc.length; i++) {
            padMismatch |= (doEnc[i] & 0xff) ^ padding;
        }
        if (padMismatch != 0) {
            throw new KSException(OPResultCode.decodeString(""));
        }
        mDecrypted = new byte[doEnc.length - padding];
        System.arraycopy(doEnc,0,mDecrypted,0,doEnc.length-padding);
        
        return index - index_org;
    }

    /**
     * The algorithm identifier is decoded before the content because it restores the contentKey
     * that decryption needs.
     */
    public int dEncryptedContentInfo(byte[] enc_con_info, int index)
            throws KSException {
        int index_org = index;
        KSDerType con_info = der.dSEQUENCE(enc_con_info,index);
        index += con_info.ret;

        int len = der.byteCompare(enc_con_info, index, KSOid.pkcs7Data, 0, KSOid.pkcs7Data.length);
        if (len != 0) {
            throw new KSException(OPResultCode.decodeString(""));
        }
        index += KSOid.pkcs7Data.length;
        
        index += dContentEncryptionAlgorithmIdentifier(enc_con_info, index);        
        index += dEncryptedContent(enc_con_info, index);
        
        return index - index_org;
    }

    /**
     * Uses the static private key to recover seedKey; it throws if no key was loaded.
     */
    public int dEncryptedKey(byte[] rinfo, int index) throws KSException {
        int index_org = index;
        KSDerType enc_key = der.dOCTETSTRING(rinfo,index);
        index += enc_key.ret;
        
        if (privateKey == null) {
            throw new KSException(CertInfo.decodeString(""));
        }       
        KSPkcs1 Pkcs1 = new KSPkcs1();
        seedKey = Pkcs1.RsaesPkcs1V15Decrypt(privateKey,enc_key.dest);
        
        return index - index_org;
    }

    /**
     * The version must be 0. Recipient infos are read before the content so that seedKey is known
     * by the time decryption runs.
     */
    public int dEnvelopedData(byte[] ed, int index) throws KSException {
        int index_org = index;
        KSDerType ed_info = der.dSEQUENCE(ed,index);
        index += ed_info.ret;
        index += dVersion(ed, index, 0);
        index += dRecipientInfos(ed, index);
        index += dEncryptedContentInfo(ed, index);
        
        return index - index_org;
    }

    /**
     * Skips the whole SEQUENCE, header plus body, without comparing it to any certificate.
     */
    public int dIssuerAndSerialNumber(byte[] rinfo, int index) throws KSException {
        int index_org = index;
        KSDerType iss = der.dSEQUENCE(rinfo,index);
        index += iss.ret;
        index += iss.len;
        
        return index - index_org;
    }

    /**
     * The RSA algorithm bytes from KSOid must match exactly as stored; after them comes the
     * encrypted key.
     */
    public int dRecipientInfo(byte[] enc_con_info, int index) throws KSException {
        int index_org = index;
        KSDerType rinfo = der.dSEQUENCE(enc_con_info,index);
        index += rinfo.ret;
        
        index += dVersion(enc_con_info,index,0);
        index += dIssuerAndSerialNumber(enc_con_info,index);
        
        int len = der.byteCompare(enc_con_info, index, KSOid.RSAEncryption, 0, KSOid.RSAEncryption.length);
        if (len != 0) {
            throw new KSException(OPResultCode.decodeString(""));
        }
        
        index += KSOid.RSAEncryption.length;
        index += dEncryptedKey(enc_con_info, index);

        return index - index_org;
    }

    /**
     * Reads the SET header and then exactly one RecipientInfo, whatever the SET's length is.
     */
    public int dRecipientInfos(byte[] enc_con_info, int index) throws KSException {
        int index_org = index;
        KSDerType rinfos = der.dSET(enc_con_info,index);
        index += rinfos.ret;
        index += dRecipientInfo(enc_con_info,index);
        
        return index - index_org;
    }

    /**
     * Skips an INTEGER without checking its value.
     */
    public int dVersion(byte[] ed, int offset) throws KSException {
        int index_org = offset;
        KSDerType v = der.dINTEGER(ed, offset);

        offset += v.ret;

        return offset - index_org;
    }

    /**
     * Rejects the input unless the decoded INTEGER equals v.
     */
    public int dVersion(byte[] ed, int offset, int v) throws KSException {
        int index_org = offset;
        KSDerType ve = der.dINTEGER(ed, offset);

        if (ve.num != v) {
            throw new KSException(CertInfo.decodeString(""));
        }
        offset += ve.ret;

        return offset - index_org;
    }

    /**
     * Returns the decoded value without reporting how many bytes were read.
     */
    public int getVersion(byte[] signedData, int offset) throws KSException {
        KSDerType v = der.dINTEGER(signedData, offset);

        return v.num;
    }

    /**
     * Writes the static field, so the key replaces the one used by every instance.
     */
    public void setPrivateKey(byte[] privateKeyData) throws KSException {
        this.privateKey = new KSPkcs1PrivateKey(privateKeyData);
    }
}
