/*
 * Decodes a DER-encoded X.509 certificate held in a byte array into public fields such as version,
 * serial number, validity dates, subject public key, unique IDs and extensions, and can then check
 * the validity dates against today's date. Parsing runs top-down from CerificateStructure through
 * dTBSCertificate. Each d-method reads at a given offset, stores what it decodes in this object's
 * fields and returns the number of bytes it consumed, which the caller adds to its running offset.
 * All methods share one KSDer decoder. The fields are filled only once the byte-array constructor
 * or CerificateStructure has run, so checkValidity needs a parsed certificate first.
 */
package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.context.struct.CertInfo;

import java.util.Calendar;

public class KSX509 {
    public byte[] serialNumberByte = null;

    /**
     * Copy of every byte dSerialNumber consumed, tag and length included, unlike serialNumberByte,
     * which holds only the decoder's dest output.
     */
    public byte[] serialNumberDer = null;

    public String signatureAlgorithm = "";

    /**
     * version is the decoded INTEGER plus one, so an encoded 2 gives 3; serialNumber is the
     * decoder's num view of the same INTEGER that serialNumberByte holds.
     */
    public int version , serialNumber;

    KSX501Name issuerName = null , subjectName = null;

    public static final String SignatureAlgorithmSha256Rsa = "";

    public static final String SignatureAlgorithmShaRsa = "";

    public static final String SignatureAlgorithmMd5Rsa = "";

    /**
     * Raw encoded issuer and subject names, copied byte for byte from the certificate alongside
     * the parsed KSX501Name objects.
     */
    byte[] issuerBytes = null , subjectBytes = null;

    /**
     * Validity start as rebuilt by convertUtcTime after the nine-hour shift, not the bytes as
     * encoded; checkValidity reads its first six characters.
     */
    public byte[] notBefore = null;

    public byte[] notAfter = null;

    public byte[] subjectPublicKey = null;

    public byte[] issuerUniqueID = null;

    public byte[] subjectUniqueID = null;

    KSX509Extension extensions = null;

    byte[] signatureValue = null;

    /**
     * Single decoder shared by every d-method of this object.
     */
    public KSDer der = new KSDer();

    // Shifts a UTC time string by nine hours and rebuilds it as YYMMDDhhmmssZ
    private byte[] convertUtcTime(byte[] convertUtcTime) {
        String time = new String(convertUtcTime);
        // The first two characters give the year, with the decoded literal prefixed before
        // parsing; the input needs at least twelve digit characters or substring or parseInt
        // throws.
        int year = Integer.parseInt(KSCertificateManager.decodeLiteral("") + time.substring(0, 2));
        int month = Integer.parseInt(time.substring(2, 4));
        int day = Integer.parseInt(time.substring(4, 6));
        int hour = Integer.parseInt(time.substring(6, 8));
        int min = Integer.parseInt(time.substring(8, 10));
        int sec = Integer.parseInt(time.substring(10, 12));

        // Hour starts in 0–23 and reaches at most 32 here, so one subtraction of 24 and one extra
        // day are enough.
        hour = hour + 9;
        if(hour >= 24)
        {
            hour = hour - 24;
            day = day + 1;
        }

        // Days in the current month for the rollover below: 31 for the long months, 28 or 29 for
        // February by the Gregorian leap rule, 30 otherwise. Example: 231231183000Z gives hour 27
        // → 3 and day 32, which exceeds 31, so day becomes 1 and month 13; month then wraps to 1
        // and the year's last two digits become 24.
        int monthDay = 30;
        if(month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12)
        {
            monthDay = 31;
        }
        else if(month == 2)
        {
            if((year%4 == 0 && year%100 == 0 && year%400 == 0) || (year%4 == 0 && year%100 != 0))
            {
                monthDay = 29;
            }
            else
            {
                monthDay = 28;
            }
        }
        if(day > monthDay)
        {
            day = day - monthDay;
            month = month + 1;
        }

        if(month > 12)
        {
            month = 1;
            year  = year +1;
        }
        // Only the last two digits of the year are written back, matching the two-digit UTCTime
        // year.
        year = year % 100;
        String StrYear = Integer.toString(year);
        if(StrYear.length() == 1)
        {
            StrYear = ""+StrYear;
        }
        String StrMon = Integer.toString(month);
        if(StrMon.length() == 1)
        {
            StrMon = ""+StrMon;
        }
        String StrDay = Integer.toString(day);
        if(StrDay.length() == 1)
        {
            StrDay = ""+StrDay;
        }
        String StrHour = Integer.toString(hour);
        if(StrHour.length() == 1)
        {
            StrHour = ""+StrHour;
        }

        String StrMin = Integer.toString(min);
        if(StrMin.length() == 1)
        {
            StrMin = ""+StrMin;
        }

        String StrSec = Integer.toString(sec);
        if(StrSec.length() == 1)
        {
            StrSec = ""+StrSec;
        }

        // The length of this result is what dValidity uses to step past each time field.
        String result = StrYear+StrMon+StrDay+StrHour+StrMin+StrSec+'Z';

        return result.getBytes();
    }

    /**
     * Walks the outer certificate SEQUENCE: only its header is skipped via ret, so the next call
     * starts on the TBSCertificate, followed by the signature algorithm and signature value. The
     * offset is carried from step to step, so reordering the calls would misread every later
     * field.
     */
    public void CerificateStructure(byte[] certBuf) throws KSException {
        int offset = 0;

        offset += der.dSEQUENCE(certBuf, offset).ret;

        offset += dTBSCertificate(certBuf, offset);

        offset += dSignatureAlgorithm(certBuf, offset);

        offset += dSignatureValue(certBuf, offset);
    }

    public KSX509(){

    }

    /**
     * Parses the whole certificate on construction; the no-argument constructor leaves every field
     * at its initial value until CerificateStructure is called.
     */
    public KSX509(byte[] certBuf) throws KSException {
        CerificateStructure(certBuf);
    }

    /**
     * Returns 1 when today's local date lies between the notBefore and notAfter dates, both days
     * inclusive, and 0 otherwise; times of day are ignored. notBefore and notAfter must be set by
     * a parse first.
     */
    public int checkValidity(){
        int sCurYear, sCurMon, sCurDay;
        int sStartYear, sStartMon, sStartDay;
        int sEndYear, sEndMon, sEndDay;
        int rtCode = 1;

        //time
        String start_year =  (notBefore[0] - '0') *10 + (notBefore[1] - '0') +  2000 + "";
        String start_month = (notBefore[2] - '0') *10 + (notBefore[3] - '0') + "";
        String start_day =   (notBefore[4] - '0') *10 + (notBefore[5] - '0') + "";

        // As for the start date, each digit pair becomes a number by subtracting '0', and the year
        // is taken as 2000 plus YY, so 251231 gives 2025, 12, 31.
        String end_year =  (notAfter[0] - '0') *10 + (notAfter[1] - '0') +  2000 + "";
        String end_month = (notAfter[2] - '0') *10 + (notAfter[3] - '0') + "";
        String end_day =   (notAfter[4] - '0') *10 + (notAfter[5] - '0') + "";
        //time	end

        sStartYear = Integer.parseInt(start_year);
        sStartMon = Integer.parseInt(start_month);
        sStartDay = Integer.parseInt(start_day);

        sEndYear = Integer.parseInt(end_year);
        sEndMon = Integer.parseInt(end_month);
        sEndDay = Integer.parseInt(end_day);

        //현재 날짜
        Calendar calendar= Calendar.getInstance();
        sCurYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1 to match the 1–12 months of the certificate
        // dates; the date is taken in the default time zone.
        sCurMon = calendar.get(Calendar.MONTH) +1;
        sCurDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Only the start check sets rtCode; the end check below can only lower it to 0, so a date
        // before the start stays invalid. Example: start 2024-01-15 and today 2024-01-15 give 1
        // because the day comparison is >=.
        if(sCurYear > sStartYear){
            rtCode = 1;
        }
        else if(sCurYear == sStartYear){
            if(sCurMon > sStartMon){
                rtCode = 1;
            }
            else if(sCurMon == sStartMon){
                if(sCurDay >= sStartDay){
                    rtCode = 1;
                }
                else{
                    rtCode = 0;
                }
            }
            else{
                rtCode = 0;
            }
        }
        else{
            rtCode = 0;
        }

        // The end day itself still counts: a today equal to notAfter's date leaves rtCode
        // unchanged.
        if(sCurYear > sEndYear){
            rtCode = 0;
        }
        else if(sCurYear == sEndYear){
            if(sCurMon > sEndMon){
                rtCode = 0;
            }
            else if(sCurMon == sEndMon && sCurDay > sEndDay){
                rtCode = 0;
            }
        }

        return rtCode;
    }

    public int dIssuer(byte[] pIssuer, int offset) throws KSException {
        int start = offset;
        // KSX501Name parses the Name at offset and reports its total encoded length, which is both
        // the count returned and the span copied into issuerBytes.
        issuerName = new KSX501Name(pIssuer, offset);
        offset+= issuerName.getNameLen();

        issuerBytes = new byte[offset - start];
        System.arraycopy(pIssuer, start, issuerBytes, 0, offset -start);

        return offset - start;
    }

    public int dIssuerUniqueID(byte[] pIssuerUniqueID, int offset) throws KSException {
        KSDerType derType;
        int start = offset;

        derType = der.dBITSTRING(pIssuerUniqueID, offset);
        offset += derType.ret;

        // Only derType.len bytes of the BIT STRING output are copied, while derType.ret, the whole
        // element, is what moves the offset.
        issuerUniqueID = new byte[derType.len];
        System.arraycopy(derType.dest, 0, issuerUniqueID, 0, derType.len);

        return offset - start;
    }

    public int dOptional(byte[] pOptional, int offset) throws KSException {
        int start = offset;
        KSDerType derType;

        // The context-specific tag number picks the field: [1] issuer unique ID, [2] subject
        // unique ID, [3] extensions; any other number throws. Only the tag header is consumed
        // here, so each branch starts on the field's own content.
        derType = der.dCONTEXTSPECIFIC(pOptional, offset);
        offset += derType.ret;

        switch(derType.spec) {
            case 1:
            {
                offset += dIssuerUniqueID(pOptional, offset);
                break;
            }
            case 2:
            {
                offset += dSubjectUniqueID(pOptional, offset);
                break;
            }
            case 3:
            {
                // KSX509Extension parses on construction and reports in extensionsLength how many
                // bytes it consumed.
                extensions = new KSX509Extension(pOptional, offset);
                offset += extensions.extensionsLength;
                break;
            }
            default:
            {
                throw new KSException(KSCertificateManager.decodeLiteral(""));
            }
        }

        return offset - start;
    }

    public int dSerialNumber(byte[] pSerialNumber, int offset) throws KSException {
        int start = offset;
        KSDerType derType;

        derType = der.dINTEGER(pSerialNumber, offset);
        serialNumberByte = derType.dest;
        serialNumber = derType.num;
        offset += derType.ret;

        // The copy spans the whole INTEGER element, from start up to the advanced offset.
        serialNumberDer = new byte[offset - start];

        System.arraycopy(pSerialNumber, start, serialNumberDer, 0, offset-start);

        return offset - start;
    }

    public int dSignature(byte[] pSignature, int offset) throws KSException {
        int start = offset;
        KSDerType derType;

        // Each known algorithm is matched by comparing the bytes at offset with a stored encoding,
        // and on a match exactly that many bytes are skipped; the first match wins. An unmatched
        // algorithm resets signatureAlgorithm and skips the whole SEQUENCE as header ret plus
        // content len.
        if (der.byteCompare(KSOid.SHA1WithRSAEncryption, 0, pSignature, offset,
                KSOid.SHA1WithRSAEncryption.length) == 0) {
            signatureAlgorithm = SignatureAlgorithmShaRsa;
            offset += KSOid.SHA1WithRSAEncryption.length;
        } else if (der.byteCompare(KSOid.SHA256WithRSAEncryption, 0, pSignature,
                offset, KSOid.SHA256WithRSAEncryption.length) == 0) {
            signatureAlgorithm = SignatureAlgorithmSha256Rsa;
            offset += KSOid.SHA256WithRSAEncryption.length;
        } else if (der.byteCompare(KSOid.MD5WithRSAEncryption, 0, pSignature,
                offset, KSOid.MD5WithRSAEncryption.length) == 0) {
            signatureAlgorithm = SignatureAlgorithmMd5Rsa;
            offset += KSOid.MD5WithRSAEncryption.length;
        } else {
            signatureAlgorithm = "";
            derType = der.dSEQUENCE(pSignature, offset);
            offset += derType.ret + derType.len;
        }

        return offset - start;
    }

    public int dSignatureAlgorithm(byte[] pSignatureAlgorithm, int offset) throws KSException {
        KSDerType derType;
        int start = offset;
        // Nothing is stored here: the outer algorithm is only stepped over, by the SHA-1
        // encoding's length when it matches, otherwise by the SEQUENCE's header and content
        // length.
        if (der.byteCompare(KSOid.SHA1WithRSAEncryption, 0,
                pSignatureAlgorithm, offset,
                KSOid.SHA1WithRSAEncryption.length) == 0) {
            offset += KSOid.SHA1WithRSAEncryption.length;
        } else {
            derType = der.dSEQUENCE(pSignatureAlgorithm, offset);
            offset += derType.ret + derType.len;
        }

        return offset - start;
    }

    public int dSignatureValue(byte[] pSignatureValue, int offset) throws KSException {
        KSDerType derType;
        int start = offset;

        derType = der.dBITSTRING(pSignatureValue, offset);
        offset += derType.ret;

        signatureValue = new byte[derType.len];
        System.arraycopy(derType.dest, 0, signatureValue, 0, derType.len);

        return offset -start;
    }


    public int dSubject(byte[] pSubject, int offset) throws KSException {
        int start = offset;
        subjectName = new KSX501Name(pSubject, offset);
        offset += subjectName.getNameLen();

        subjectBytes = new byte[offset-start];
        System.arraycopy(pSubject, start, subjectBytes, 0, offset-start);
        return offset-start;
    }

    public int dSubjectPublicKeyInfo(byte[] pSubjectPublicKeyInfo, int offset) throws KSException {
        int start = offset;
        KSDerType derType;

        // Only the SEQUENCE header is stepped over; the algorithm part must then match
        // KSOid.subjectPublicKeyInfo byte for byte or the parse fails, and the key's BIT STRING is
        // expected right after it.
        derType = der.dSEQUENCE(pSubjectPublicKeyInfo, offset);
        offset += derType.ret;

        if (der.byteCompare(KSOid.subjectPublicKeyInfo, 0,
                pSubjectPublicKeyInfo, offset, KSOid.subjectPublicKeyInfo.length) != 0) {
            throw new KSException(CertInfo.decodeString(""));
        }

        offset += KSOid.subjectPublicKeyInfo.length;

        derType = der.dBITSTRING(pSubjectPublicKeyInfo, offset);
        offset += derType.ret;

        subjectPublicKey = new byte[derType.len];
        System.arraycopy(derType.dest, 0, subjectPublicKey, 0, derType.len);

        return offset - start;
    }

    public int dSubjectUniqueID(byte[] pSubjectUniqueID, int offset) throws KSException {
        KSDerType derType;
        int start = offset;

        derType = der.dBITSTRING(pSubjectUniqueID, offset);
        offset += derType.ret;

        subjectUniqueID = new byte[derType.len];
        System.arraycopy(derType.dest, 0, subjectUniqueID, 0, derType.len);

        return offset - start;
    }

    public int dTBSCertificate(byte[] tBSCertBufer, int offset) throws KSException {
        KSDerType derType;
        int start = offset;
        int end;

        // The TBS fields are decoded in their fixed X.509 order, each call starting where the
        // previous one stopped; end - start equals the SEQUENCE's reported content length.
        derType = der.dSEQUENCE(tBSCertBufer, offset);
        offset += derType.ret;
        end = start + derType.len;

        offset += dVersion(tBSCertBufer, offset);
        offset += dSerialNumber(tBSCertBufer, offset);
        offset += dSignature(tBSCertBufer, offset);
        offset += dIssuer(tBSCertBufer, offset);
        offset += dValidity(tBSCertBufer, offset);
        offset += dSubject(tBSCertBufer, offset);
        offset += dSubjectPublicKeyInfo(tBSCertBufer, offset);

        // Up to three optional context-specific fields are tried, each only while the bytes
        // consumed since start are below that length, so a certificate with none skips all three.
        if(offset - start < end - start) {
            offset += dOptional(tBSCertBufer, offset);
        }

        if(offset - start < end - start) {
            offset += dOptional(tBSCertBufer, offset);
        }

        if(offset - start < end - start) {
            offset += dOptional(tBSCertBufer, offset);
        }

        return offset - start;
    }

    public byte[] dUTCTime(byte[] pUTCTime, int offset) throws KSException {
        int len;
        byte[] output;

        // At least a tag and a length byte must remain. The length is a single byte, so only
        // lengths up to 127 pass; a byte with the high bit set reads as negative and is rejected,
        // as is any length running past the array. Example: tag 23, length 13 and thirteen
        // characters return those thirteen.
        if (offset < 0 || pUTCTime.length - offset < 2)
            throw new KSException(CertInfo.decodeString(""));

        // 23 is the ASN.1 UTCTime tag
        if (!(pUTCTime[offset++] == 23))
            throw new KSException(CertInfo.decodeString(""));

        len = pUTCTime[offset++];
        if (len < 0 || len > pUTCTime.length - offset)
            throw new KSException(CertInfo.decodeString(""));
        output = new byte[len];
        System.arraycopy(pUTCTime, offset, output, 0, len);

        return output;
    }

    public int dValidity(byte[] pValidity, int offset) throws KSException {
        int start = offset;
        KSDerType derType;

        derType = der.dSEQUENCE(pValidity, offset);
        offset += derType.ret;

        // notBefore , notAfter
        notBefore = convertUtcTime(dUTCTime(pValidity, offset));
        // The +2 covers the tag and length bytes read in dUTCTime; stepping by the converted
        // value's length reaches the next field only when conversion keeps the length of the
        // encoded time.
        offset += notBefore.length + 2;

        notAfter = convertUtcTime(dUTCTime(pValidity, offset));
        offset += notAfter.length + 2;

        return offset - start;
    }

    public int dVersion(byte[] pVersion, int offset) throws KSException {
        KSDerType derType;
        int start = offset;

        // Only an explicit [0] tag is accepted here; any other tag number at this position throws.
        derType = der.dCONTEXTSPECIFIC(pVersion, offset);

        if (derType.spec == 0) {
            offset += derType.ret;

            derType = der.dINTEGER(pVersion, offset);
            version = derType.num + 1;
            offset += derType.ret;
        } else {
            throw new KSException(KSCertificateManager.decodeLiteral(""));
        }
        return offset -start;
    }
}
