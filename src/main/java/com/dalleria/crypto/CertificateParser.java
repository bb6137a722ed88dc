/*
 * Walks a DER-encoded X.509 certificate from front to back with a running byte offset, and stores
 * each TBSCertificate part in fields for later readers such as signature-type detection. The
 * constructor rejects input that fails a DER check, then parse steps through the outer SEQUENCE
 * header, the TBSCertificate, the outer signature algorithm and the signature BIT STRING. Each
 * read method takes the array and an offset, records what it found, and returns how many bytes it
 * consumed, which the caller adds to its offset. The calls must therefore run in certificate field
 * order. Validity times are shifted by a fixed hour offset before they are stored.
 */
package com.dalleria.crypto;

import app.asn1.AsnOids;
import app.asn1.DerBitString;
import app.asn1.DerCodec;
import app.asn1.DerNode;
import app.asn1.DerTlv;

import com.dalleria.keystore.CryptoUtils;
import com.dalleria.keystore.KswException;

public class CertificateParser {
    protected int version;
    /**
     * Set from the parsed INTEGER's intValue, not from its byte length; readSerialNumber returns
     * the byte count instead.
     */
    protected int serialLength;
    protected byte[] serialNumber;
    /**
     * Whole DER encoding of the serial (tag, length and content) copied from the certificate,
     * while serialNumber holds the node's data.
     */
    protected byte[] serialEncoding;
    protected byte[] issuerBytes;
    protected byte[] subjectBytes;
    /**
     * Stays "empty" until readSignatureAlgorithm sets "sha1RSA", "sha256RSA", "md5RSA" or
     * "Unknown"; detectSignatureType in KSNative compares against these exact strings.
     */
    protected String signatureAlgorithm = "empty";
    
    public byte[] notAfter;
    protected byte[] publicKeyAlgorithm;
    protected byte[] notBefore;
    protected byte[] publicKey;
    protected DerTlv issuerTlv;
    public DerTlv subjectTlv;

    /**
     * Filled only when a [3] trailing field is present in the TBSCertificate.
     */
    protected DerBitString optionalBitString;
    
    private byte[] uniqueIdOne;
    private byte[] uniqueIdTwo;
    private byte[] signatureValue;

    /**
     * Throws KswException(-8041) before any parsing when CryptoUtils.isDerKey rejects the bytes;
     * otherwise parse fills the fields.
     */
    public CertificateParser(byte[] certificate) throws KswException {
        if (!CryptoUtils.isDerKey(certificate)) {
            throw new KswException(-8041);
        }
        parse(certificate);
    }
    
    /**
     * Takes a UTCTime (13 characters, YYMMDDHHMMSSZ) or GeneralizedTime (15 characters,
     * YYYYMMDDHHMMSSZ) value, shifts it forward by the fixed hour offset below, and re-emits it in
     * the same layout and length, which readValidity relies on to advance its offset. Any length
     * other than 15 is read with the 13-character layout, and two-digit years are always taken as
     * 20YY.
     */
    private byte[] normalizeTime(byte[] arrOrigin){
        int year, month, day, hour, minute, second;
        
        String origin = new String(arrOrigin);
        int length = origin.length();
        if(length == 15){
            year = Integer.parseInt(origin.substring(0, 4));
            month = Integer.parseInt(origin.substring(4, 7 - 1));
            day = Integer.parseInt(origin.substring(6, 9 - 1));
            hour = Integer.parseInt(origin.substring(8, 11 - 1));
            minute = Integer.parseInt(origin.substring(10, 13 - 1));
            second = Integer.parseInt(origin.substring(12, 15 - 1));
        } else { //default length == 13
            year = Integer.parseInt("20" + origin.substring(0, 3 - 1));
            month = Integer.parseInt(origin.substring(2, 5 - 1));
            day = Integer.parseInt(origin.substring(4, 7 - 1));
            hour = Integer.parseInt(origin.substring(6, 9 - 1));
            minute = Integer.parseInt(origin.substring(8, 11 - 1));
            second = Integer.parseInt(origin.substring(10, 13 - 1));
        }
        
        
        int hourTime = 9; //Korea time
        int plusDay = 0;
        int plusMonth = 0;
        int plusYear = 0;
        int maxDay;
        
        // At most one day can carry because the offset is under 24 hours, and the hour wraps back
        // into 0 to 23.
        if(hour + hourTime >= 24)
        {
            plusDay = 1;
            hour = hour + hourTime - 24;
        } else {
            hour = hour + hourTime;
        }
        
        if(month == 1 || month == 3 || month == 5 || month == 7
                || month == 8 || month == 10 || month == 12)
        {
            maxDay = 31;
        } else if (month == 2){
            // Gregorian leap rule: divisible by 400, or divisible by 4 but not by 100; year is
            // already four digits here.
            if((year % 4 == 0 && year % 100 == 0 && year % 400 == 0) ||
                    (year % 4 == 0 && year % 100 != 0)) {
                maxDay = 29;
            } else {
                maxDay = 28;
            }
        } else {
            maxDay = 30;
            
        }
        
        // Trace: input 991231200000Z gives year 2099 and hour 20+9=29, so hour becomes 5 and
        // plusDay 1; day 31+1 exceeds maxDay 31, so day becomes 1 and plusMonth 1; month 13 rolls
        // to 1 and the year to 2100, producing 000101050000Z.
        if(day + plusDay - maxDay > 0){
            plusMonth = 1;
            day = day + plusDay - maxDay;
        } else {
            day = day + plusDay;
        }
        
        if(month + plusMonth - 12 > 0){
            plusYear = 1;
            month = 1;
        } else {
            month = month + plusMonth;
        }
        
        year = year + plusYear;
        
        String stringYear;
        String stringMonth;
        String stringDay;
        String stringHour;
        String stringMinute;
        String stringSecond;
        
        // Two-digit output keeps year%100 zero-padded, so 2100 becomes 00 and the result stays 13
        // characters.
        if(origin.length() == 15){
            stringYear = Integer.toString(year);
        } else {
            stringYear = Integer.toString(year%100);
            if(stringYear.length() == 1)
                stringYear = "0" + stringYear;
        }
        
        stringMonth = Integer.toString(month);
        if(stringMonth.length() == 1)
            stringMonth = "0" + stringMonth;
        stringDay = Integer.toString(day);
        if(stringDay.length() == 1)
            stringDay = "0" + stringDay;
        stringHour = Integer.toString(hour);
        if(stringHour.length() == 1)
            stringHour = "0" + stringHour;
        stringMinute = Integer.toString(minute);
        if(stringMinute.length() == 1)
            stringMinute = "0" + stringMinute;
        stringSecond = Integer.toString(second);
        if(stringSecond.length() == 1)
            stringSecond = "0" + stringSecond;
        
        return (stringYear + stringMonth + stringDay + stringHour + stringMinute + stringSecond + "Z").getBytes();
    }

    /**
     * The outer SEQUENCE contributes only its header (consumed), so pos lands on the
     * TBSCertificate; each later step adds the bytes it consumed, and the signature value's count
     * is not used.
     */
    public void parse(byte[] certificate) throws KswException {
        DerNode derSequence = DerCodec.parseSequence(certificate, 0);
        int pos = 0 + derSequence.consumed;
        pos += parseTbsCertificate(certificate, pos);
        pos += skipSignatureAlgorithm(certificate, pos);
        readSignatureValue(certificate, pos);
    }

    /**
     * Accepts only tag 24 with a short-form length byte and returns a copy of the content bytes. A
     * negative length byte (long form) or a length past the array end throws KswException, and the
     * caller advances its own offset.
     */
    public byte[] readGeneralizedTime(byte[] bytes, int idx) throws KswException {
        byte tag = bytes[idx];
        
        if(tag != 24){
            throw new KswException("Tag is not GeneralizedTime");
        }
        idx++;
        if (idx >= bytes.length) {
            throw new KswException("Invalid GeneralizedTime length");
        }
        byte length = bytes[idx];
        idx++;
        if (length < 0 || length > bytes.length - idx) {
            throw new KswException("Invalid GeneralizedTime length");
        }
        byte[] time = new byte[length];
        System.arraycopy(bytes, idx, time, 0, length);
        return time;
    }

    /**
     * Copies the whole Name TLV, header included, into issuerBytes and returns its encoded length
     * so parseTbsCertificate can step past it.
     */
    public int readIssuer(byte[] bytes, int idx) throws KswException {
        issuerTlv = new DerTlv(bytes, idx);
        int length = issuerTlv.encodedLength();
        this.issuerBytes = new byte[length];
        System.arraycopy(bytes, idx, this.issuerBytes, 0, length);
        return issuerTlv.encodedLength();
    }

    /**
     * The idx terms in the return cancel, so it yields the BIT STRING's consumed count.
     */
    public int readUniqueIdOne(byte[] bytes, int idx) throws KswException {
        
        DerNode derNode = DerCodec.parseBitString(bytes, idx);
        this.uniqueIdOne = new byte[derNode.length];
        System.arraycopy(derNode.data, 0, this.uniqueIdOne, 0, derNode.length);
        return derNode.consumed + idx - idx;
    }

    /**
     * Reads one context-tagged trailing field. After the context header, [1] and [2] are read as
     * BIT STRINGs, [3] as a DerBitString, and any other tag throws. The return counts from start,
     * so it covers the context header plus the inner element.
     */
    public int readOptionalField(byte[] bytes, int idx) throws KswException {
        
        int start = idx;
        DerNode derNode = DerCodec.parseContextTag(bytes, idx);
        idx = idx + derNode.consumed;
        int consume;
        int tag = derNode.tagNumber;
        switch (tag) {
        case 1:
            consume = readUniqueIdOne(bytes, idx);
            break;
        case 2:
            consume = readUniqueIdTwo(bytes, idx);
            break;
        case 3:
            optionalBitString = new DerBitString(bytes, idx);
            consume = optionalBitString.consumed;
            break;
        default:
            throw new KswException("Invalid Tag");
        }
        
        return idx + consume - start;
    }

    /**
     * Stores the INTEGER's data and intValue, copies its whole encoding into serialEncoding and
     * returns that byte count.
     */
    public int readSerialNumber(byte[] bytes, int idx) throws KswException {
        DerNode derNode = DerCodec.parseInteger(bytes, idx);
        this.serialNumber = derNode.data;
        this.serialLength = derNode.intValue;
        int serialLength = derNode.consumed + idx - idx;
        this.serialEncoding = new byte[serialLength];
        System.arraycopy(bytes, idx, this.serialEncoding, 0, serialLength);
        return serialLength;
    }

    /**
     * Compares the bytes at k against the full encoded algorithm identifiers in AsnOids and, on a
     * match, consumes exactly that array's length. Anything else is labelled "Unknown" and skipped
     * as a SEQUENCE, header plus content.
     */
    public int readSignatureAlgorithm(byte[] bytes, int k) throws KswException {
        if (DerCodec.compareRange(AsnOids.sha1WithRsaAlgorithm, 0, bytes, k, AsnOids.sha1WithRsaAlgorithm.length) == 0) {
            this.signatureAlgorithm = "sha1RSA";
            return AsnOids.sha1WithRsaAlgorithm.length;
        } else if (DerCodec.compareRange(AsnOids.sha256WithRsaAlgorithm, 0, bytes, k, AsnOids.sha256WithRsaAlgorithm.length) == 0) {
            this.signatureAlgorithm = "sha256RSA";
            return AsnOids.sha256WithRsaAlgorithm.length;
        } else if (DerCodec.compareRange(AsnOids.md5WithRsaAlgorithm, 0, bytes, k, AsnOids.md5WithRsaAlgorithm.length) == 0) {
            this.signatureAlgorithm = "md5RSA";
            return AsnOids.md5WithRsaAlgorithm.length;
        } 

        this.signatureAlgorithm = "Unknown";
        DerNode node = DerCodec.parseSequence(bytes, k);
        return node.consumed + node.length;
    }

    /**
     * Skips like readSignatureAlgorithm but leaves signatureAlgorithm untouched, so the label
     * taken from the TBSCertificate remains; only the sha1 encoding has a direct match, and every
     * other form is skipped as a SEQUENCE.
     */
    public int skipSignatureAlgorithm(byte[] bytes, int k) throws KswException {
        if (DerCodec.compareRange(AsnOids.sha1WithRsaAlgorithm, 0, bytes, k, AsnOids.sha1WithRsaAlgorithm.length) == 0) {
            return AsnOids.sha1WithRsaAlgorithm.length;
        }
        
        DerNode node = DerCodec.parseSequence(bytes, k);
        
        return node.consumed + node.length;
    }

    /**
     * Keeps the BIT STRING's data as signatureValue; because the idx terms cancel, the return is
     * its consumed count.
     */
    public int readSignatureValue(byte[] bytes, int idx) throws KswException 
    {
        DerNode node = DerCodec.parseBitString(bytes, idx);
        signatureValue = new byte[node.length];
        System.arraycopy(node.data, 0, signatureValue, 0, node.length);
        int offset = idx + node.consumed - idx;
        return offset;
    }

    /**
     * Mirror of readIssuer for the subject Name, filling subjectTlv and subjectBytes.
     */
    public int readSubject(byte[] bytes, int k) throws KswException 
    {
        subjectTlv = new DerTlv(bytes, k);
        int length = subjectTlv.encodedLength();
        subjectBytes = new byte[length];
        System.arraycopy(bytes, k, this.subjectBytes, 0, length);
        return subjectTlv.encodedLength();
    }

    /**
     * Enters the SubjectPublicKeyInfo SEQUENCE and its AlgorithmIdentifier SEQUENCE by their
     * headers and copies the OID content into publicKeyAlgorithm. It then jumps over the whole
     * AlgorithmIdentifier content, so any parameters after the OID are skipped, and the following
     * BIT STRING's data becomes publicKey.
     */
    public int readSubjectPublicKeyInfo(byte[] bytes, int j) throws KswException {
        int start = j;
        int oidLength = 0;
        
        DerNode derNode = DerCodec.parseSequence(bytes, j);
        j += derNode.consumed;
        derNode = DerCodec.parseSequence(bytes, j);
        j += derNode.consumed;
        oidLength = derNode.length;
        
        derNode = DerCodec.parseOid(bytes, j);
        publicKeyAlgorithm = new byte[derNode.length];
        System.arraycopy(derNode.data, 0, publicKeyAlgorithm, 0, derNode.length);
        // oidLength is the AlgorithmIdentifier's content length, not the OID's, and j already sits
        // past that SEQUENCE header, so this lands on the BIT STRING.
        j = j + oidLength;
        
        derNode = DerCodec.parseBitString(bytes, j);
        publicKey = new byte[derNode.length];
        System.arraycopy(derNode.data, 0, publicKey, 0, derNode.length);
        j = j + derNode.consumed;
        
        return j - start;
    }

    public int readUniqueIdTwo(byte[] bytes, int k) throws KswException 
    {
        
        DerNode derNode = DerCodec.parseBitString(bytes, k);
        this.uniqueIdTwo = new byte[derNode.length];
        System.arraycopy(derNode.data, 0, this.uniqueIdTwo, 0, derNode.length);
        return derNode.consumed + k - k;
    }
    
    /**
     * Enters the TBSCertificate SEQUENCE and reads its fields in X.509 order, each call returning
     * the bytes it consumed. findLength is the SEQUENCE content length; up to three [1]/[2]/[3]
     * trailing fields are read, each only while k - start is still below it.
     */
    public int parseTbsCertificate(byte[] bytes, int k) throws KswException 
    {
        DerNode derNode = DerCodec.parseSequence(bytes, k);
        int start = k;
        k += derNode.consumed;
        int findLength =  derNode.length;
        
        // -96 is the signed byte 0xA0, the context [0] constructed tag that marks an explicit
        // version; without it the certificate is taken as version 1.
        if (bytes[k] == -96) 
        {
            k += readVersion(bytes, k);
        } else {
            this.version = 1;
        }
        k += readSerialNumber(bytes, k);
        k += readSignatureAlgorithm(bytes, k);
        k += readIssuer(bytes, k);
        k += readValidity(bytes, k);
        k += readSubject(bytes, k);
        k += readSubjectPublicKeyInfo(bytes, k);
        
        if ((k - start) < findLength) {
            k += readOptionalField(bytes, k);
        }
        if ((k - start) < findLength) {
            k += readOptionalField(bytes, k);
        }
        else {
            return k - start;
        }
        if ((k - start) < findLength) {
            k += readOptionalField(bytes, k);
        }
        else {
            return k - start;
        }
        
        
        
        return k - start;
    }

    /**
     * Same checks as readGeneralizedTime, for tag 23.
     */
    public byte[] readUtcTime(byte[] bytes, int idx) throws KswException {
        
        byte tag = bytes[idx];
        
        if(tag != 23){
            throw new KswException("Tag is not UTCTime");
        }
        idx++;
        if (idx >= bytes.length) {
            throw new KswException("Invalid UTCTime length");
        }
        byte length = bytes[idx];
        idx++;
        if (length < 0 || length > bytes.length - idx) {
            throw new KswException("Invalid UTCTime length");
        }
        byte[] time = new byte[length];
        System.arraycopy(bytes, idx, time, 0, length);
        return time;
    }

    /**
     * Enters the Validity SEQUENCE by its header only, then reads notBefore and notAfter, each as
     * a UTCTime or a GeneralizedTime.
     */
    public int readValidity(byte[] bytes, int j) throws KswException {
        int start = j;
        DerNode derNode = DerCodec.parseSequence(bytes, j);
        int findLength = derNode.consumed;
        j += findLength;
        
        byte tag = bytes[j];
        byte[] time;
        
        if(tag == 23){
            time = readUtcTime(bytes, j);
        } else if (tag == 24) {
            time = readGeneralizedTime(bytes, j);
        } else {
            throw new KswException("Tag is not UTCTime or GeneralizedTime");
        }
        
        notBefore =  normalizeTime(time);
        // Advances by the time content plus two header bytes (tag and short-form length), relying
        // on normalizeTime returning as many bytes as it was given; a 13-byte UTCTime moves j by
        // 15.
        j = j + notBefore.length + 2;
        
        tag = bytes[j];
        
        if(tag == 23){
            time = readUtcTime(bytes, j);
        } else if (tag == 24){
            time = readGeneralizedTime(bytes, j);
        } else {
            throw new KswException("Tag is not UTCTime or GeneralizedTime");
        }
        
        notAfter = normalizeTime(time);
        j = j + notAfter.length + 2;
        return j - start;
    }

    /**
     * Reads the [0] wrapper and then the INTEGER inside it. The stored version is one more than
     * the encoded value, so an encoded 2 becomes 3, and the return counts the header plus the
     * INTEGER bytes.
     */
    public int readVersion(byte[] bytes, int k) throws KswException 
    {
        int i;
        
        DerNode derNode = DerCodec.parseContextTag(bytes, k);
        i = k + derNode.consumed;
        
        
        if (derNode.tagNumber == 0) 
        {
           DerNode node = DerCodec.parseInteger(bytes, i);
           i += node.consumed;
           version = node.intValue + 1;
        }
        else
        {
            throw new KswException("Tag is not constructed type");
        }
        
        return i - k;
    }
    
}
