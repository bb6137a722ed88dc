package com.priretec.onepass.biocertmanager.util;

import com.priretec.onepass.common.error.OPException;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.DERUTCTime;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.cms.Attribute;
import org.spongycastle.asn1.cms.CMSAttributes;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * DER helpers of the bio/private certificate requests.
 */
public class OPCertManagerUtil {

    /**
     * The SEQUENCE (SubjectPublicKeyInfo) of an encoded public key.
     */
    public static byte[] getSequencePubkeyInfo(byte[] publicKey) {
        if (publicKey == null) {
            return null;
        }
        try {
            // Re-encoding in DER gives canonical bytes for any accepted encoding; a parse failure
            // answers null instead of throwing.
            return SubjectPublicKeyInfo.getInstance(ASN1Primitive.fromByteArray(publicKey)).getEncoded("DER");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The DER SET of CMS authenticated attributes (content type, signing time, message digest) to be
     * signed for the data (or for its already computed SHA-256 hash).
     *
     * @param data        data to sign, or null when hash is given
     * @param hash        SHA-256 hash of the data, or null
     * @param certificate signer certificate (DER)
     * @param signReqDt   signing time (yyyyMMddHHmmss, UTC), or null for now
     */
    /**
     * The signing time of a request (yyyyMMddHHmmss, UTC), or now when there is none.
     */
    public static Date getSigningTime(byte[] signReqDt) throws java.text.ParseException {
        if (signReqDt == null) {
            return new Date();
        }
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; it is lenient
        // by default, so out-of-range fields roll over instead of failing.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The bytes are read in the platform default charset; text that does not start with a
        // parsable 14-digit time throws ParseException.
        return f.parse(new String(signReqDt));
    }

    public static byte[] getAthenticatedAttributes(byte[] data, byte[] hash, byte[] certificate, byte[] signReqDt) throws OPException {
        try {
            // A given hash wins over data; with both null the digest throws and the caller gets
            // 206089.
            byte[] digest = hash != null ? hash : MessageDigest.getInstance("SHA-256").digest(data);
            Date time = getSigningTime(signReqDt);
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(new Attribute(CMSAttributes.contentType, new DERSet(PKCSObjectIdentifiers.data)));
            // UTCTime carries only a two-digit year.
            v.add(new Attribute(CMSAttributes.signingTime, new DERSet(new DERUTCTime(time))));
            v.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(digest))));
            // DERSet sorts its elements by their encoding, so the signed bytes follow DER order
            // and not the order added above.
            return new DERSet(v).getEncoded("DER");
        } catch (Exception e) {
            throw new OPException(206089, e.getMessage());
        }
    }
}
