package app.asn1;

import com.dalleria.keystore.KswException;

import java.util.ArrayList;
import java.util.List;

/**
 * X.501 Name (SEQUENCE OF RelativeDistinguishedName) read from DER. The values of CN, O, C, L and
 * ST are kept as their raw string bytes, OUs in encoding order; other attributes are skipped.
 */
public class DerTlv {
    public byte[] commonName;
    public byte[] organization;
    public byte[] country;
    public byte[] locality;
    public byte[] state;
    public byte[][] ouList = new byte[0][];
    public int ouCount;

    private int encodedLength;

    public DerTlv(byte[] bytes, int idx) throws KswException {
        try {
            DerNode name = DerCodec.parseSequence(bytes, idx);
            // Header plus content, so the caller can step past the Name with encodedLength().
            encodedLength = name.consumed + name.length;
            int end = idx + encodedLength;
            int pos = idx + name.consumed;
            List<byte[]> units = new ArrayList<byte[]>();
            while (pos < end) {
                DerNode rdn = DerCodec.parseSet(bytes, pos);
                // A SET may hold several attributes, so the inner loop walks them all up to
                // rdnEnd.
                int rdnEnd = pos + rdn.consumed + rdn.length;
                pos += rdn.consumed;
                while (pos < rdnEnd) {
                    DerNode atv = DerCodec.parseSequence(bytes, pos);
                    int atvEnd = pos + atv.consumed + atv.length;
                    pos += atv.consumed;
                    DerNode type = DerCodec.parseOid(bytes, pos);
                    // The value TLV follows the OID; its tag is not checked, so every string type
                    // is read the same way.
                    byte[] value = readValue(bytes, pos + type.consumed);
                    // When CN, O, C, L or ST repeats, the last value read wins; only OUs keep
                    // every value.
                    if (isType(bytes, pos, AsnOids.commonName)) {
                        commonName = value;
                    } else if (isType(bytes, pos, AsnOids.organizationName)) {
                        organization = value;
                    } else if (isType(bytes, pos, AsnOids.organizationalUnitName)) {
                        units.add(value);
                    } else if (isType(bytes, pos, AsnOids.countryName)) {
                        country = value;
                    } else if (isType(bytes, pos, AsnOids.localityName)) {
                        locality = value;
                    } else if (isType(bytes, pos, AsnOids.stateOrProvinceName)) {
                        state = value;
                    }
                    // Jumping to atvEnd skips anything after the value inside the attribute.
                    pos = atvEnd;
                }
            }
            // Stays an empty array, never null, when the Name has no OU.
            ouList = units.toArray(new byte[0][]);
            ouCount = ouList.length;
        } catch (ArrayIndexOutOfBoundsException e) {
            // A length that runs past the array ends up here rather than escaping as an index
            // error.
            throw new KswException("Invalid Name");
        }
    }

    /** Length of the whole Name TLV, header included. */
    public int encodedLength() {
        return encodedLength;
    }

    // type holds the complete OID TLV (tag, length, value)
    private static boolean isType(byte[] bytes, int pos, byte[] type) {
        // The bounds check keeps compareRange inside bytes near the end of the buffer.
        return pos + type.length <= bytes.length && DerCodec.compareRange(type, 0, bytes, pos, type.length) == 0;
    }

    // content of the attribute value, whichever string type it is
    private static byte[] readValue(byte[] bytes, int pos) {
        // Assumes a one-byte tag, so the length starts at pos + 1.
        DerNode length = DerCodec.parseLength(bytes, pos + 1);
        byte[] value = new byte[length.length];
        // The copy starts after tag and length bytes, e.g. for 0C 03 'a' 'b' 'c' it copies "abc".
        System.arraycopy(bytes, pos + 1 + length.consumed, value, 0, length.length);
        return value;
    }
}
