/*
 * Decodes the extensions SEQUENCE of an X.509 certificate, starting at a given offset, into
 * per-extension fields. dExtensions loops over the inner extension SEQUENCEs, and dExtension
 * identifies each one by comparing the bytes after its header with stored KSOid encodings, copying
 * the OCTET STRING payload of a recognised extension and stepping over any other. The constructor
 * runs the whole parse and keeps the consumed byte count in extensionsLength, which
 * KSX509.dOptional adds to its offset. The critical flag is stored for keyUsage and
 * certificatePolicies, and read but discarded for subjectAltName, issuerAltName,
 * crlDistributionPoint and authorityInfoAccess.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.context.struct.CertInfo;

public class KSX509Extension {
    /**
     * Parsed form of the certificatePolicies extension, built from its OCTET STRING content; the
     * other extensions are kept only as raw payload copies.
     */
    KSCertificatePolicies certificatePolicies = null;

    public byte[] authorityKeyIdentifier   = null;
    public byte[] subjectKeyIdentifier     = null;
    public byte[] keyUsage                 = null;
    public byte[] subjectAltName           = null;
    public byte[] issuerAltName            = null;
    public byte[] crlDistributionPoint     = null;
    public byte[] authorityInfoAccess      = null;

    public KSDer der = new KSDer();

    /**
     * Set only when a BOOLEAN precedes the value; otherwise these stay false.
     */
    boolean keyUsageCritical               = false;
    boolean certificatePoliciesCritical    = false;
    int extensionsLength;

    public KSX509Extension(byte[] extBuf, int offset) throws KSException
    {
        extensionsLength = dExtensions(extBuf, offset);
    }

    // 1 is the ASN.1 BOOLEAN tag that marks an optional critical flag
    public int dExtension(byte[] extensionBuffer, int pOffset) throws KSException{
        KSDerType derType;
        int offset  = pOffset;
        int start   = pOffset;

        // Consuming the extension SEQUENCE's header leaves offset on the OID; this derType is kept
        // until a branch replaces it, because the unknown-OID case needs its len.
        derType = der.dSEQUENCE(extensionBuffer, offset);
        offset += derType.ret;

        // A matching OID comparison also consumes that encoding's length, and the first matching
        // branch wins.
        if(der.byteCompare(KSOid.authorityKeyIdentifier, 0, extensionBuffer, offset, KSOid.authorityKeyIdentifier.length) == 0) {
            offset += KSOid.authorityKeyIdentifier.length;
            derType = der.dOCTETSTRING(extensionBuffer, offset);
            offset += derType.ret;
            authorityKeyIdentifier = new byte[derType.dest.length];
            System.arraycopy(derType.dest, 0, authorityKeyIdentifier, 0, derType.dest.length);
        } else if(der.byteCompare(KSOid.subjectKeyIdentifier, 0, extensionBuffer, offset, KSOid.subjectKeyIdentifier.length) == 0) {
            offset += KSOid.subjectKeyIdentifier.length;
            derType = der.dOCTETSTRING(extensionBuffer, offset);
            offset += derType.ret;
            subjectKeyIdentifier = new byte[derType.dest.length];
            System.arraycopy(derType.dest, 0, subjectKeyIdentifier, 0, derType.dest.length);
        } else if(der.byteCompare(KSOid.keyUsage, 0, extensionBuffer, offset, KSOid.keyUsage.length) == 0) {
            offset += KSOid.keyUsage.length;
            if(extensionBuffer[offset] == 1){
                derType = der.dBOOLEAN(extensionBuffer, offset);
                keyUsageCritical = derType.bool;
                offset += derType.ret;
            }
            derType = der.dOCTETSTRING(extensionBuffer, offset);
            offset += derType.ret;
            keyUsage = new byte[derType.dest.length];
            System.arraycopy(derType.dest, 0, keyUsage, 0, derType.dest.length);
        } else if(der.byteCompare(KSOid.certificatePolicies, 0, extensionBuffer, offset, KSOid.certificatePolicies.length) == 0) {
            offset += KSOid.certificatePolicies.length;

            // Same optional BOOLEAN check as for keyUsage; the OCTET STRING content then goes to
            // KSCertificatePolicies instead of being copied.
            if(extensionBuffer[offset] == 1){
                derType = der.dBOOLEAN(extensionBuffer, offset);
                certificatePoliciesCritical = derType.bool;
                offset += derType.ret;
            }

            derType = der.dOCTETSTRING(extensionBuffer, offset);
            offset += derType.ret;

            certificatePolicies = new KSCertificatePolicies(derType.dest);
        } else if(der.byteCompare(KSOid.subjectAltName, 0, extensionBuffer, offset, KSOid.subjectAltName.length) == 0) {
            offset += KSOid.subjectAltName.length;
            // The critical flag is parsed here only to step over it; its value is not stored.
            if(extensionBuffer[offset] == 1){
                derType = der.dBOOLEAN(extensionBuffer, offset);
                offset += derType.ret;
            }

            derType = der.dOCTETSTRING(extensionBuffer, offset);
            offset += derType.ret;
            subjectAltName = new byte[derType.dest.length];
            System.arraycopy(derType.dest, 0, subjectAltName, 0, derType.dest.length);
        } else if(der.byteCompare(KSOid.issuerAltName, 0, extensionBuffer, offset, KSOid.issuerAltName.length) == 0) {
            offset += KSOid.issuerAltName.length;
            if(extensionBuffer[offset] == 1){
                derType = der.dBOOLEAN(extensionBuffer, offset);
                offset += derType.ret;
            }

            derType = der.dOCTETSTRING(extensionBuffer, offset);
            offset += derType.ret;
            issuerAltName = new byte[derType.dest.length];
            System.arraycopy(derType.dest, 0, issuerAltName, 0, derType.dest.length);
        } else if(der.byteCompare(KSOid.crlDistributionPoint, 0, extensionBuffer, offset, KSOid.crlDistributionPoint.length) == 0) {
            offset += KSOid.crlDistributionPoint.length;
            if(extensionBuffer[offset] == 1){
                derType = der.dBOOLEAN(extensionBuffer, offset);
                offset += derType.ret;
            }

            derType = der.dOCTETSTRING(extensionBuffer, offset);
            offset += derType.ret;
            crlDistributionPoint = new byte[derType.dest.length];
            System.arraycopy(derType.dest, 0, crlDistributionPoint, 0, derType.dest.length);
        } else if(der.byteCompare(KSOid.authorityInfoAccess, 0, extensionBuffer, offset, KSOid.authorityInfoAccess.length) == 0) {
            offset += KSOid.authorityInfoAccess.length;
            if(extensionBuffer[offset] == 1){
                derType = der.dBOOLEAN(extensionBuffer, offset);
                offset += derType.ret;
            }

            derType = der.dOCTETSTRING(extensionBuffer, offset);
            offset += derType.ret;
            authorityInfoAccess = new byte[derType.dest.length];
            System.arraycopy(derType.dest, 0, authorityInfoAccess, 0, derType.dest.length);
        }else {
            // Unknown extension: offset already sits past the SEQUENCE header, so adding its
            // content length lands on the next extension.
            offset = offset + derType.len;
        }
        return offset-start;
    }

    public int dExtensions(byte[] extensionsBuf, int offset) throws KSException {
        KSDerType derType;
        int len;
        int start = offset;

        // len is the outer SEQUENCE's content length and derType.ret its header size, so the loop
        // stops once header plus content are consumed; for example ret 2 and len 48 end it at 50
        // bytes.
        derType = der.dSEQUENCE(extensionsBuf, offset);
        len = derType.len;
        offset += derType.ret;

        // The body runs before the length check, so one extension is parsed before len is
        // consulted.
        do {
            offset += dExtension(extensionsBuf, offset);
            // Stops the parse with a KSException once the running offset turns negative.
            if(offset<0) {
                throw new KSException(CertInfo.decodeString(""));
            }
        }while(offset-start<derType.ret+len);
        return offset-start;
    }
}
