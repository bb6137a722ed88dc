/*
 * Extends CertificateParser with accessors that turn its parsed fields into display strings:
 * distinguished names, the policy OID in dotted form, a version label, a hex serial number, an
 * expiry date and a trailing slice of the signature bytes. Name accessors read the parser's
 * issuerTlv and subjectTlv structures, and policy accessors read the Asn1Parser held in
 * optionalBitString.policyInfo. The constructor keeps its own copy of the encoded bytes.
 */
package app.asn1;

import com.dalleria.crypto.CertificateParser;
import com.dalleria.keystore.CryptoUtils;
import com.dalleria.keystore.KswException;

import java.math.BigInteger;

public class SignedCertificate extends CertificateParser
{
    /**
     * Separator and attribute prefixes used by toDnString.
     */
    private String separator = ",";
    private String cnPrefix = "cn=";
    private String ouPrefix = "ou=";
    private String oPrefix = "o=";
    private String cPrefix = "c=";

    private byte[] rawBytes = null;

    public SignedCertificate(byte[] encoded) throws KswException {
        super(encoded);
        this.rawBytes = new byte[encoded.length];
        System.arraycopy(encoded, 0, this.rawBytes, 0, encoded.length);
    }

    /**
     * Empty string when the certificate carries no policy information; otherwise the policy keyId
     * bytes are decoded by decodeOid.
     */
    public String getPolicyOid() {
        Asn1Parser policyInfo = this.optionalBitString.policyInfo;
        if (policyInfo == null) {
            return "";
        } else {
            return decodeOid(policyInfo.keyId);
        }
    }

    public String getSerialNumber() {
        return HexCodec.toHexLower(serialNumber);
    }

    public String getSignAlgorithm() {
        return signatureAlgorithm;
    }

    public byte[] getSignature() {
        return this.optionalBitString.qualifierData;
    }

    public String getIssuerDn() {
        return toDnString(subjectTlv);
    }

    public String getIssuerSimpleName() {
        byte[] commonName = this.subjectTlv.commonName;
        return commonName == null ? "" : new String(commonName);
    }

    public String getVersion() {
        return new String("V" + version);
    }

    /**
     * Takes the last 20 bytes of the signature for "sha1RSA" and the last 32 for "sha256RSA". Any
     * other algorithm leaves the length at 0 and returns an empty array, and a missing signature
     * gives empty bytes too.
     */
    public byte[] getSignatureDigest() {
        byte[] signature = this.getSignature();
        byte digestLength = 0;
        if (signature == null) {
            return "".getBytes();
        } else {
            if (this.getSignAlgorithm() == "sha1RSA") {
                digestLength = 20;
            } else if (this.getSignAlgorithm() == "sha256RSA") {
                digestLength = 32;
            }

            byte[] digest = new byte[digestLength];
            System.arraycopy(signature, signature.length - digestLength, digest, 0, digestLength);
            return digest;
        }
    }

    /**
     * True only for one of four exact, case-sensitive organization strings returned by
     * getSubjectOrganization.
     */
    public boolean isGovernmentCertificate() {
        boolean isGovernment = false;
        String organization = this.getSubjectOrganization();
        if ("Private of Korea".equals(organization)
                || "Government of Korea".equals(organization)
                || "Republic of Korea".equals(organization)
                || "Public of Korea".equals(organization)) {
            isGovernment = true;
        }
        return isGovernment;
    }

    /**
     * Format 0 returns the raw notAfter text, formats 1 to 3 go through normalizeDate, and any
     * other value returns an empty string.
     */
    public String formatDate(int format) {
        String formatted = "";
        if (format == 0) {
            formatted = new String(this.notAfter);
        } else {
            String rawDate;
            if (format == 1) {
                rawDate = new String(this.notAfter);
                formatted = this.normalizeDate(rawDate, "yyyy.MM.dd");
            } else if (format == 2) {
                rawDate = new String(this.notAfter);
                formatted = this.normalizeDate(rawDate, "yyyy.MMMMM.dd GGG hh:mm aaa");
            } else if (format == 3) {
                rawDate = new String(this.notAfter);
                formatted = this.normalizeDate(rawDate, "yyyy-MM-dd hh:mm:ss");
            }
        }

        return formatted;
    }

    /**
     * Builds cn, then the OUs in reverse stored order, then o and c, adding l and s only when
     * present; ouList [X, Y] gives "cn=A,ou=Y,ou=X,o=B,c=C". commonName, organization and country
     * must be non-null.
     */
    public String toDnString(DerTlv name) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(cnPrefix + new String(name.commonName) + separator);

        for(int i = name.ouCount - 1; i >= 0; --i) {
            buffer.append(ouPrefix + new String(name.ouList[i]) + separator);
        }

        buffer.append(oPrefix + new String(name.organization) + separator);
        buffer.append(cPrefix + new String(name.country));
        if (name.locality != null) {
            buffer.append(separator + "l=" + new String(name.locality));
        }

        if (name.state != null) {
            buffer.append(separator + "s=" + new String(name.state));
        }

        return buffer.toString();
    }

    /**
     * A 15-character value is read as a four-digit year followed by month and day. Any other
     * length is read as a two-digit year with "20" prefixed. Both branches return year.month.day.
     */
    public String normalizeDate(String date, String pattern) {
        String year;
        String month;
        String day;
        if (date.length() == 15) {
            year = date.substring(0, 4);
            month = date.substring(4, 6);
            day = date.substring(6, 8);
        } else {
            year = "20" + date.substring(0, 2);
            month = date.substring(2, 4);
            day = date.substring(4, 6);
        }

        return year + "." + month + "." + day;
    }

    public String getSubjectDn() {
        return toDnString(issuerTlv);
    }

    public String getSubjectCn() {
        byte[] commonName = this.issuerTlv.commonName;
        return commonName == null ? "" : new String(commonName);
    }

    public String getSubjectOrganization() {
        return getOrganization(issuerTlv);
    }

    public String decodeOid(byte[] encoded) {
        StringBuffer buffer = new StringBuffer();
        BigInteger bigValue = null;
        long value = 0L;
        boolean first = true;

        // Decodes base-128 subidentifiers: each byte adds seven bits, and a clear top bit ends the
        // number. Once the running value reaches 2^55, a further seven-bit shift could overflow a
        // long, so the value moves to BigInteger. Example: bytes 0x2A, 0x86, 0x48 give 42, read as
        // "1" and 2, then (6 << 7) + 72 = 840, so the result is "1.2.840".
        for(int i = 0; i != encoded.length; ++i) {
            int b = encoded[i] & 255;
            if (value >= 36028797018963968L) {
                if (bigValue == null) {
                    bigValue = BigInteger.valueOf(value);
                }

                bigValue = bigValue.shiftLeft(7).or(BigInteger.valueOf((long)(b & 127)));
                if ((b & 128) == 0) {
                    buffer.append('.');
                    buffer.append(bigValue);
                    value = 0L;
                    bigValue = null;
                }
            } else {
                value = (value << 7) + (long)(b & 127);
                if ((b & 128) == 0) {
                    if (first) {
                        // the first subidentifier holds the first two arcs
                        int firstArc = (int) value / 40;
                        // Values under 40 start with 0, values 40 to 79 with 1 after subtracting
                        // 40, and 80 and above with 2 after subtracting 80.
                        if (firstArc == 0) {
                            buffer.append('0');
                        } else if (firstArc == 1) {
                            buffer.append('1');
                            value -= 40L;
                        } else {
                            buffer.append('2');
                            value -= 80L;
                        }

                        first = false;
                    }

                    buffer.append('.');
                    buffer.append(value);
                    value = 0L;
                }
            }
        }

        return buffer.toString();
    }

    public String getOrganization(DerTlv name) {
        return new String(name.organization);
    }

    public String getKeyIdentifierHash() {
        Asn1Parser policyInfo = this.optionalBitString.policyInfo;
        byte[] keyId = policyInfo != null ? policyInfo.keyId : null;
        // keyId may be null here when there is no policy information; the provider then gives its
        // "no policy" label.
        return CryptoUtils.getProvider().getPolicyOIDToString(keyId);
    }
}
