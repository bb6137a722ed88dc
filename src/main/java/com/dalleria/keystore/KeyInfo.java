/*
 * Holds one certificate's bytes, parsed once into a SignedCertificate that many accessors forward
 * to, together with the certificate's directory and the paths of its signing key. Missing paths
 * fall back to the NPKI names under the base directory. Key, envelope and bio data are read from
 * disk on each request. getKeyBytes reads the current InputCryptoManager mode to choose the key
 * file and whether to run native extraction. keyInfo stores a SHA-1 digest of the certificate
 * bytes.
 */
package com.dalleria.keystore;

import app.asn1.HexCodec;
import app.asn1.Sha1Hash;
import app.asn1.Sha256Hash;
import app.asn1.SignedCertificate;

import com.dalleria.crypto.KSNative;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class KeyInfo
{
    protected int state = 0;

    private byte[] certBytes = null;
    private String certPath;
    private String basePath;
    private String privateKeyPath;
    private byte[] keyInfo;
    private String displayName;
    private String extraInfo;
    private String issuerName;
    private String certId;
    private byte[] cachedKeyData = null;
    SignedCertificate parser = null;

    /**
     * A parse failure throws before any path is set. A directory of /x/dir gives
     * /x/dir/signPri.key and /x/dir/signCert.der, while a null or empty directory leaves all three
     * paths null.
     */
    public KeyInfo(byte[] paramArrayOfByte, String paramString) throws KswException {
        this.certBytes = paramArrayOfByte;
        this.parser = new SignedCertificate(paramArrayOfByte);
        if ((paramString != null) && (paramString.length() > 0)) {
            this.basePath = paramString;
            if (this.privateKeyPath == null)
                this.privateKeyPath = (paramString + "/signPri.key");
            if (this.certPath == null)
                this.certPath = (paramString + "/signCert.der");
        }
        this.keyInfo = new Sha1Hash().digest(paramArrayOfByte);
    }

    public KeyInfo(byte[] paramArrayOfByte, String paramString1, String paramString2,
        String paramString3) throws KswException {
        this.certBytes = paramArrayOfByte;
        this.parser = new SignedCertificate(paramArrayOfByte);
        this.basePath = paramString1;
        this.certPath = paramString2;
        this.privateKeyPath = paramString3;
        this.keyInfo = new Sha1Hash().digest(paramArrayOfByte);
    }

    /**
     * Reads from the certificate path only when no bytes are held; a read failure returns null,
     * and the next call tries again.
     */
    public byte[] getCertBytes() {
        String certPath = getCertPath();
        if ((certPath != null) && (this.certBytes == null)) {
            try {
                this.certBytes = CryptoUtils.readFileBytes(certPath);
            } catch (IOException localIOException) {
                return null;
            }
        }
        return this.certBytes;
    }

    /**
     * A stored path that is null or contains "null", such as one built from a null base, is
     * replaced by basePath/signCert.der for non-GPKI certificates. GPKI certificates, or a failing
     * isGpki, keep the stored value.
     */
    public String getCertPath() {
        if ((this.certPath == null) || (this.certPath.contains("null"))){
            try {
                if(isGpki()){
                }else if ((this.basePath != null) && (this.basePath.length() > 0))
                    return this.basePath + "/signCert.der";
            } catch (KswException e) {
                return this.certPath;
            }

        }
        return this.certPath;
    }

    public String getBasePath() {
        return this.basePath;
    }

    public byte[] readBioData(int oid) throws KswException {
        String paramBioPath = getBioDataPath(oid);

        byte[] e1 = null;

        if (CryptoUtils.fileExists(paramBioPath)) {
            try {
                e1 = CryptoUtils.readFileBytes(paramBioPath);
            } catch (IOException e) {
                KswLog.logException(e);
            }

        }


        return e1;
    }

    public String getBioDataPath(int oid) throws KswException {
        if(oid == 0)
            throw new KswException(-8076);

        return buildBioDataPath(oid);
    }

    public String getSubjectName()
    {
        return this.parser.getPolicyOid();
    }

    public String loadDisplayName() {
        this.displayName = this.parser.getSubjectCn();
        return this.displayName;
    }

    public String getPolicy()
    {
        return this.parser.getSubjectDn();
    }

    /**
     * Falls back to the literal string "null" on any parser exception; matchesOwner searches the
     * base path for this value.
     */
    public String loadDisplayNameOrDefault() {
        try {
            this.displayName = this.parser.getSubjectOrganization();
        } catch (Exception e1) {
            this.displayName = "null";
        }
        return this.displayName;
    }

    /**
     * Held key data is returned only when there is no key path. In multi-auth modes the path
     * becomes basePath plus keyFileName, with no separator added. The file is read if present. In
     * bio-local modes with a positive auth code, the bytes go through native extraction: a
     * KswException gives null, and an empty result falls back to the raw file bytes.
     */
    public byte[] getKeyBytes()
    {
        byte[] derBytes = null;
        String pkPath = getPrivateKeyPath();
        if ((pkPath == null) && (this.cachedKeyData != null))
            return this.cachedKeyData;

        if (InputCryptoManager.isMultiAuthNr(InputCryptoManager.getMode().getCode())) {
            pkPath = getBasePath() + CertStore.keyFileName(InputCryptoManager.getMode().getCode());
        }

        if (CryptoUtils.fileExists(pkPath)) {
            try {
                derBytes = CryptoUtils.readFileBytes(pkPath);
            } catch (IOException e1) {
                KswLog.logException(e1);
            }
        }
        if ((InputCryptoManager.isBioLocal(InputCryptoManager.getMode().getCode())) && (InputCryptoManager.toAuthCode(InputCryptoManager.getMode()) > 0)) {
            try {
                derBytes = KSNative.getInstance().extractPrivateKeyInfo(derBytes, InputCryptoManager.toAuthCode(InputCryptoManager.getMode()));
                if ((derBytes != null) && (derBytes.length > 0)){
                    return derBytes;
                }
            } catch (KswException e) {
                return null;
            }
        }

        return derBytes;
    }

    public String getPrivateKeyPath()
    {
        if ((this.privateKeyPath == null) || (this.privateKeyPath.contains("null"))){
            try {
                if(isGpki()){
                }else if ((this.basePath != null) && (this.basePath.length() > 0))
                    return this.basePath + "/signPri.key";
            } catch (KswException e) {
                return this.privateKeyPath;
            }

        }
        return this.privateKeyPath;
    }

    /**
     * GPKI certificates use <certId>_env.cer in the base directory, and others use kmCert.der; a
     * missing or unreadable file returns null. getEnvKeyBytes follows the same rule with _env.key
     * and kmPri.key.
     */
    public byte[] getEnvCertBytes()
    {
        byte[] arrayOfByte = null;
        String filePath = null;
        try {
            if (isGpki()){
                filePath = this.basePath + "/" + loadCertId() + "_env.cer";
            } else {
                filePath = this.basePath + "/kmCert.der";
            }
        } catch (KswException e) {
            e.printStackTrace();
        }

        if (CryptoUtils.fileExists(filePath)) {
            try {
                arrayOfByte = CryptoUtils.readFileBytes(filePath);
            } catch (IOException localIOException) {
            }
        }
        return arrayOfByte;
    }

    public byte[] getEnvKeyBytes()
    {
        byte[] arrayOfByte = null;
        String filePath = null;
        try {
            if (isGpki()) {
                filePath = this.basePath + "/" + loadCertId() + "_env.key";
            } else {
                filePath = this.basePath + "/kmPri.key";
            }
        } catch (KswException e) {
            e.printStackTrace();
        }

        if (CryptoUtils.fileExists(filePath)) {
            try {
                arrayOfByte = CryptoUtils.readFileBytes(filePath);
            } catch (IOException localIOException) {
            }
        }
        return arrayOfByte;
    }

    public String loadExtraInfo() {
        this.extraInfo = this.parser.formatDate(1);
        return this.extraInfo;
    }

    /**
     * basePath is joined to signBio with no separator. oid 25865 gives signBio.dat, and other oids
     * add the hex of the low byte of oid minus 25856. So 25866 gives signBioa.dat, and 25856 plus
     * 256 gives signBio0.dat.
     */
    public String buildBioDataPath(int oid)
    {
        String fullPath = this.basePath + "signBio";

        KswLog.debug("raon", "getPinBioDataPath oid : " + String.format("%x - %x =%x, %x", new Object[]{Integer.valueOf(oid), Integer.valueOf(25856), Integer.valueOf(oid - 25856), Integer.valueOf(oid - 25856 & 0xFF)}));
        if (oid != 25865)
            fullPath = fullPath + String.format("%x.dat", new Object[]{Integer.valueOf(oid - 25856 & 0xFF)});
        else {
            fullPath = fullPath + ".dat";
        }
        return fullPath;
    }

    /**
     * When the parser throws or returns null, one of two fixed labels is stored instead, chosen by
     * a substring test on basePath.
     */
    public String getIssuerName()
    {
        try {
            this.issuerName = this.parser.getKeyIdentifierHash();
            if (this.issuerName == null)
                throw new Exception();
        } catch (Exception localException) {
            this.issuerName = (this.basePath.indexOf("KISA") != -1) ? "최상위CA" : "공인CA";
        }
        return this.issuerName;
    }

    public String getSignAlgorithm()
    {
        return this.parser.getSerialNumber();
    }

    public String getPublicKeyAlgorithm()
    {
        return this.parser.getSignAlgorithm();
    }

    public String loadCertId()
    {
        this.certId = this.parser.getIssuerSimpleName();
        return this.certId;
    }

    public String getCertPolicy()
    {
        return this.parser.getIssuerDn();
    }

    /**
     * SHA-256 over the default-charset bytes of the issuer DN from getCertPolicy, as lower-case
     * hex. Returns null when no certificate bytes are held or hashing throws.
     */
    public String getCertHash()
    {
        if (this.certBytes != null) {
            Sha256Hash hash = new Sha256Hash();
            try {
                return HexCodec.toHexLower(hash.digest(getCertPolicy().getBytes()));
            } catch (KswException e) {
                KswLog.logException(e);
            }
        }

        return null;
    }

    public String getCertSerial()
    {
        return this.parser.getVersion();
    }

    /**
     * Returns -1 once the time parsed from formatDate(0), adjusted below, has passed. Otherwise it
     * returns 1 when the cut-off computed at the end is at least 31 days away, else 0.
     */
    public int checkExpiry()
    {
        String valid = this.parser.formatDate(0);
        boolean isO = valid.length() == 15;
        // A 15-character string is read with a four-digit year, anything else with a two-digit
        // year prefixed by 20. Months drop by one because Calendar months start at 0, and the
        // default time zone applies.
        int year = isO ? Integer.parseInt(valid.substring(0, 4)) : Integer.parseInt("20" + valid.substring(0, 2));
        int month = isO ? Integer.parseInt(valid.substring(4, 6)) - 1 : Integer.parseInt(valid.substring(2, 4)) - 1;
        int day = isO ? Integer.parseInt(valid.substring(6, 8)) : Integer.parseInt(valid.substring(4, 6));
        int hour = isO ? Integer.parseInt(valid.substring(8, 10)) : Integer.parseInt(valid.substring(6, 8));
        int min = isO ? Integer.parseInt(valid.substring(10, 12)) : Integer.parseInt(valid.substring(8, 10));
        int sec = isO ? Integer.parseInt(valid.substring(12, 14)) : Integer.parseInt(valid.substring(10, 12));

        Calendar cd = new GregorianCalendar(year, month, day);
        cd.set(Calendar.HOUR_OF_DAY, hour);
        cd.set(Calendar.MINUTE, min);
        cd.set(Calendar.SECOND, sec);

        long date = cd.getTimeInMillis();

        // Times before 09:00 are pushed one day later.
        if (hour < 9) {
            date += 86400000;
        }

        GregorianCalendar calendar = new GregorianCalendar();
        long nowDate = calendar.getTimeInMillis();

        if (date - nowDate < 0)
            return -1;  /* 유효기간 만료 / Expired */

        // The time is cut to a multiple of 86400000 ms (midnight UTC), then 53999999 ms are added,
        // giving 14:59:59.999 UTC that day. 2678400000 ms is 31 days, so a cut-off 40 days ahead
        // gives 1 and one 10 days ahead gives 0.
        return ((date / 86400000) * 86400000 + 53999999 - nowDate >= 2678400000L) ?
            1 : 0;
    }

    public boolean isGpki() throws KswException {
        SignedCertificate localSignedCertificate = new SignedCertificate(this.certBytes);
        return localSignedCertificate.isGovernmentCertificate();
    }

    /**
     * True when the base path contains the organization name, or the literal "null" if that lookup
     * failed. Any exception, such as a null base path, gives false.
     */
    public boolean matchesOwner()
    {
        try {
            return this.basePath.contains(loadDisplayNameOrDefault());
        } catch (Exception localException) {
        }
        return false;
    }

    /**
     * Calls five accessors only to see whether any of them throws; their results are discarded,
     * and getIssuerName catches parser failures itself.
     */
    public boolean validate() {
        try {
            getPolicy();
            getCertPolicy();
            getCertSerial();
            getPublicKeyAlgorithm();
            getIssuerName();
            return true;
        } catch (Exception localException) {
        }
        return false;
    }
}
