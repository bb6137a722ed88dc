package app.asn1;

import com.dalleria.keystore.KswException;

/**
 * The certificate's Extensions (SEQUENCE OF Extension) read from DER: certificatePolicies goes
 * to policyInfo, the subjectAltName value (whose trailing bytes are the VID hash) to
 * qualifierData; other extensions are skipped.
 */
public class DerBitString {
    /** Bytes of the whole Extensions SEQUENCE, header included. */
    public int consumed;
    public Asn1Parser policyInfo;
    public byte[] qualifierData;

    public DerBitString(byte[] bytes, int idx) throws KswException {
        try {
            DerNode extensions = DerCodec.parseSequence(bytes, idx);
            // Whole TLV size: header bytes plus content length, so idx + consumed is the first
            // byte after Extensions.
            consumed = extensions.consumed + extensions.length;
            int end = idx + consumed;
            int pos = idx + extensions.consumed;
            while (pos < end) {
                DerNode extension = DerCodec.parseSequence(bytes, pos);
                // Taken before pos moves so that any field after extnValue is skipped, whatever
                // the extension holds.
                int next = pos + extension.consumed + extension.length;
                pos += extension.consumed;
                int oidStart = pos;
                pos += DerCodec.parseOid(bytes, pos).consumed;
                // critical is an optional BOOLEAN (tag 0x01); when absent, the OCTET STRING
                // follows the OID directly.
                if (bytes[pos] == 0x01) { // critical
                    pos += DerCodec.parseBoolean(bytes, pos).consumed;
                }
                byte[] value = DerCodec.parseOctetString(bytes, pos).data;
                // The OID is matched as a full TLV starting at oidStart.
                if (isExtension(bytes, oidStart, AsnOids.certificatePoliciesExtension)) {
                    policyInfo = new Asn1Parser(value);
                } else if (isExtension(bytes, oidStart, AsnOids.subjectAltNameExtension)) {
                    qualifierData = value;
                }
                pos = next;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // A length that runs past the array ends up here rather than escaping as an index
            // error.
            throw new KswException("Invalid Extensions");
        }
    }

    private static boolean isExtension(byte[] bytes, int pos, byte[] oid) {
        // The bounds check keeps compareRange inside bytes near the end of the buffer.
        return pos + oid.length <= bytes.length && DerCodec.compareRange(oid, 0, bytes, pos, oid.length) == 0;
    }
}
