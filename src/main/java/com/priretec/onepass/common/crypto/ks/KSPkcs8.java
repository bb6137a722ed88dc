/*
 * Builds and parses the PKCS#8 EncryptedPrivateKeyInfo structure as DER bytes, encrypting with
 * PBES1 under a fresh 8-byte salt and decrypting either PBES1 or PBES2 (PBKDF2 with a SEED
 * scheme). Encoding goes through EncryptedPrivateKeyInfo, which writes the algorithm identifier
 * first and then the encrypted data. Decoding goes through dEncryptedPrivateKeyInfo, whose parse
 * helpers fill the salt, iteration, IV and algorithm fields that dEncryptedData then reads. The
 * fields carry state between calls, so a decode followed by an encode on one instance reuses the
 * decoded iteration count.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.context.struct.CertInfo;

public class KSPkcs8 {
    /**
     * Algorithm codes used in this class: 13 for PBES2, and 4 and 15 for the two PBES1 SEED
     * variants; the default 15 matches the OID that EncryptionAlgorithmIdentifier writes.
     */
    public int mAlgorithmId = 15; // pkcs5 Algorithm
    public int mEncryptionSchemeId; // encryptionScheme Algorithm
    public int mKdfId; // keyDerivationFunc Algorithm
    /**
     * Written into new encodings and overwritten by dPBESParam with the count read from a parsed
     * file.
     */
    public int mIteration = 1024;
    public byte[] mSalt;
    public byte[] mIv;
    public KSDer der = new KSDer();

    /**
     * Encrypts with PBES1 using mSalt and mIteration as they stand and wraps the ciphertext in an
     * OCTET STRING, so PBESParameter must have set mSalt first.
     */
    public byte[] EncryptedData(byte[] derPrivKey, byte[] pwd) throws KSException {
        KSPkcs5 pkcs5 = new KSPkcs5();
        byte[] encData = pkcs5.Pbes1Encrypt(derPrivKey, pwd, mSalt, mIteration);
        return der.OCTETSTRING(encData);
    }

    public byte[] EncryptedPrivateKeyInfo(byte[] derPrivKey, byte[] pwd, byte[] random) throws KSException {
        // Must run before EncryptedData: it draws the new salt into mSalt, which the encryption
        // below uses, so the salt in the header equals the one the key was derived from.
        byte[] encryptionAlgorithmIdentifier = EncryptionAlgorithmIdentifier();
        KSPrivateKeyInfo privKeyInfo = new KSPrivateKeyInfo();
        // The plaintext is a PrivateKeyInfo SEQUENCE; random, when not null, is appended as a
        // trailing attribute.
        byte[] privEncodeData = privKeyInfo.EncodePrivateKeyInfo(derPrivKey, random);
        byte[] encData = EncryptedData(privEncodeData, pwd);

        // The two encoded elements become the contents of the outer SEQUENCE: AlgorithmIdentifier
        // first, then the encrypted OCTET STRING.
        int res = encryptionAlgorithmIdentifier.length + encData.length;
        byte[] dest = new byte[res];
        System.arraycopy(encryptionAlgorithmIdentifier, 0, dest, 0, encryptionAlgorithmIdentifier.length);
        System.arraycopy(encData, 0, dest, encryptionAlgorithmIdentifier.length, encData.length);
        return der.SEQUENCE(dest);
    }

    public byte[] EncryptionAlgorithmIdentifier() {
        byte[] algorithm = KSOid.pbeWithSHA1AndSEED1;
        byte[] padobj = PBESParameter();
        byte[] dest = new byte[algorithm.length + padobj.length];
        System.arraycopy(algorithm, 0, dest, 0, algorithm.length);
        System.arraycopy(padobj, 0, dest, algorithm.length, padobj.length);

        return der.SEQUENCE(dest);
    }

    public byte[] PBESParameter() {
        KSRand rand = new KSRand();
        // A new 8-byte salt is drawn on every call, so two encodings under the same password get
        // different salts.
        mSalt = rand.getRandByte(8);

        byte[] bSalt = der.OCTETSTRING(mSalt);
        byte[] bIteration = der.INTEGER(mIteration);
        byte[] dest = new byte[bSalt.length + bIteration.length];
        System.arraycopy(bSalt, 0, dest, 0, bSalt.length);
        System.arraycopy(bIteration, 0, dest, bSalt.length, bIteration.length);

        return der.SEQUENCE(dest);
    }

    /**
     * Expects index at the encrypted OCTET STRING and the fields already set by
     * dEncryptionAlgorithmIdentifier; a null from the PKCS#5 layer is passed up unchanged.
     */
    public byte[] dEncryptedData(byte[] enc, int index, byte[] pwd) throws KSException {
        byte[] encPriv;
        encPriv = der.dOCTETSTRING(enc, index).dest;
        switch (mAlgorithmId) {
            // PBES2 decryption takes the IV and SEED variant from dEncryptionScheme, and the salt
            // and iteration count read from the PBKDF2 parameters.
            case 13: // PBES2
                KSLogger.d(CertInfo.decodeString(""), KSDH.decodeXor(""));

                KSPkcs5 pkcs5 = new KSPkcs5(mIv);
                pkcs5.setAlgorithmId(mEncryptionSchemeId);

                return pkcs5.Pbes2Decrypt(encPriv, pwd, mSalt, mIteration);

            case 4: // PBES1 (pbeWithSHA1AndSEED)
            case 15: // PBES1 (pbeWithSHA1AndSEED1)
                KSLogger.d(CertInfo.decodeString(""), KSDH.decodeXor(""));

                pkcs5 = new KSPkcs5();
                pkcs5.setAlgorithmId(mAlgorithmId);

                return pkcs5.Pbes1Decrypt(encPriv, pwd, mSalt, mIteration);
            // Any other code, such as one set through setAlgorithmId, ends in an exception rather
            // than a null.
            default:
                throw new KSException(CertInfo.decodeString(""));
        }
    }

    public KSPrivateKeyInfo dEncryptedPrivateKeyInfo(byte[] enc, byte[] pwd) throws KSException {
        // Only the header length (ret) is added, so index steps inside the outer SEQUENCE to its
        // first element rather than past it.
        KSDerType x = der.dSEQUENCE(enc, 0);
        int index = 0;
        index += x.ret;

        index += dEncryptionAlgorithmIdentifier(enc, index);

        byte[] derPrivateKeyInfo = dEncryptedData(enc, index, pwd);
        // A null from decryption is returned as null, which KSPkcs8Util reports as
        // FAIL_INVALID_PASSWORD.
        if (derPrivateKeyInfo == null) {
            KSLogger.d(CertInfo.decodeString(""), KSDH.decodeXor(""));
            return null;
        }
        return new KSPrivateKeyInfo(derPrivateKeyInfo);
    }

    /**
     * Returns the number of bytes consumed from position, so callers can add it to their running
     * index; as a side effect it sets mAlgorithmId and, through the parameter parsers, the salt,
     * iteration and PBES2 fields.
     */
    public int dEncryptionAlgorithmIdentifier(byte[] enc, int  position) throws KSException {
        int index = position;
        KSDerType x = der.dSEQUENCE(enc, index);
        index += x.ret;

        x = der.dOBJECTIDENTIFIER(enc, index);
        byte[] oid = x.dest;
        index += x.ret;

        // The OID constants are complete encoded elements (EncryptionAlgorithmIdentifier appends
        // one straight into SEQUENCE contents), so matching starts at offset 2 of the constant,
        // past its tag and length byte, against the decoded OID contents.
        if (der.byteCompare(oid, 0, KSOid.idPBES2, 2, oid.length) == 0) {
            mAlgorithmId = 13;
            index += dPBES2Param(enc, index);
        } else {
            if (der.byteCompare(oid, 0, KSOid.pbeWithSHA1AndSEED, 2, oid.length) == 0) {
                mAlgorithmId = 4;
            } else if (der.byteCompare(oid, 0, KSOid.pbeWithSHA1AndSEED1, 2, oid.length) == 0) {
                mAlgorithmId = 15;
            } else {
                throw new KSException(KSDH.decodeXor(""));
            }

            index += dPBESParam(enc, index);
        }

        return index - position;
    }

    public int getAlgorithmId() {
        return mAlgorithmId;
    }

    /**
     * Parses the PBES2 encryptionScheme AlgorithmIdentifier: only the two SEED OIDs are accepted,
     * and the OCTET STRING after the OID is kept as the CBC IV.
     */
    public int dEncryptionScheme(byte[] enc, int position) throws KSException {
        int index = position;
        KSDerType x = der.dSEQUENCE(enc, index);
        index += x.ret;

        x = der.dOBJECTIDENTIFIER(enc, index);
        byte[] oid = x.dest;
        index += x.ret;

        if (der.byteCompare(oid, 0, KSOid.pbeWithSHA1AndSEED, 2, oid.length) == 0) {
            mEncryptionSchemeId = 4;
        } else if (der.byteCompare(oid, 0, KSOid.pbeWithSHA1AndSEED1, 2, oid.length) == 0) {
            mEncryptionSchemeId = 15;
        } else {
            throw new KSException(CertInfo.decodeString(""));
        }

        x = der.dOCTETSTRING(enc, index);
        mIv = x.dest;
        index += x.ret;

        return index - position;
    }

    public int dKeyDerivationFunc(byte[] enc, int position) throws KSException {
        int index = position;
        KSDerType x = der.dSEQUENCE(enc, index);
        index += x.ret;

        x = der.dOBJECTIDENTIFIER(enc, index);
        byte[] oid = x.dest;
        index += x.ret;

        // Only PBKDF2 is accepted; its parameters begin with a salt OCTET STRING and an iteration
        // INTEGER, the same layout dPBESParam reads, so that parser is reused.
        if (der.byteCompare(oid, 0, KSOid.idPBKDF2, 2, oid.length) != 0)
            throw new KSException(KSDH.decodeXor(""));
        mKdfId = 12; // PBKDF2

        index += dPBESParam(enc, index);

        return index - position;
    }

    /**
     * PBES2 parameters hold keyDerivationFunc and then encryptionScheme, so the two calls must
     * keep this order, each starting where the previous one stopped.
     */
    public int dPBES2Param(byte[] enc, int position) throws KSException {
        int index = position;
        KSDerType x = der.dSEQUENCE(enc, index);
        index += x.ret;

        index += dKeyDerivationFunc(enc, index);

        index += dEncryptionScheme(enc, index);

        return index - position;
    }

    /**
     * Reads the salt into mSalt and then the iteration count into mIteration, and returns the
     * bytes consumed from position.
     */
    public int dPBESParam(byte[] enc, int position) throws KSException {
        int index = position;

        KSDerType x = der.dSEQUENCE(enc, index);
        index += x.ret;

        x = der.dOCTETSTRING(enc, index);
        mSalt = x.dest;
        index += x.ret;

        x = der.dINTEGER(enc, index);
        mIteration = x.num;
        index += x.ret;

        return index - position;
    }

    public void setAlgorithmId(int algorithmId) {
        this.mAlgorithmId = algorithmId;
    }
}
