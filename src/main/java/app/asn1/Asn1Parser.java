/*
 * Walks a DER-encoded list of extension-like SEQUENCEs by hand, keeping the bytes of the last OID,
 * the last policy OID and the last IA5String qualifier seen in three fields that later calls
 * overwrite. The constructor starts at parseExtensions, which calls parseExtension for each
 * element. That reads an OID into keyId and, if bytes remain, loops over parsePolicyInfo, which
 * reads an OID and then calls parseQualifier. Every parse method returns the number of bytes it
 * consumed so its caller can advance.
 */
package app.asn1;

import com.dalleria.keystore.KswException;

public class Asn1Parser {
    /**
     * Content of the most recent IA5String qualifier; a SEQUENCE qualifier leaves it unchanged.
     */
    byte[] qualifierData;
    byte[] extensionValue;
    byte[] keyId;

    public Asn1Parser(byte[] data) throws KswException {
        this.parseExtensions(data, 0);
    }

    public int parseKeyId(byte[] data, int offset) throws KswException {
        DerNode node = DerCodec.parseOid(data, offset);
        int length = node.length;
        this.keyId = new byte[length];
        System.arraycopy(node.data, 0, this.keyId, 0, length);
        return node.consumed;
    }

    /**
     * Reads the outer SEQUENCE header, then parses elements until the bytes consumed reach header
     * size plus content length; it throws if the running position ever turns negative.
     */
    public int parseExtensions(byte[] data, int offset) throws KswException {
        DerNode node = DerCodec.parseSequence(data, offset);
        int length = node.length;
        int parsed = node.consumed;
        int position = offset + parsed;

        do {
            position += this.parseExtension(data, position);
            if (position < 0) {
                throw new KswException("Invalid parse");
            }

            parsed = position - offset;
        } while (parsed < node.consumed + length);

        return parsed;
    }

    public int parseExtension(byte[] data, int offset) throws KswException {
        DerNode node = DerCodec.parseSequence(data, offset);
        int length = node.length;
        int parsed = node.consumed;
        int position = offset + parsed;
        position += this.parseKeyId(data, position);
        parsed = position - offset;
        // If the OID fills the whole SEQUENCE, there is no policy list to read.
        if (parsed >= node.consumed + length) {
            return parsed;
        } else {
            DerNode infoNode = DerCodec.parseSequence(data, position);
            position += infoNode.consumed;

            do {
                position += this.parsePolicyInfo(data, position);
                if (position < 0) {
                    throw new KswException("Invalid parse");
                }

                parsed = position - offset;
            } while (parsed < infoNode.consumed + length);

            return parsed;
        }
    }

    public int parseExtensionValue(byte[] data, int offset) throws KswException {
        DerNode node = DerCodec.parseOid(data, offset);
        int length = node.length;
        this.extensionValue = new byte[length];
        System.arraycopy(node.data, 0, this.extensionValue, 0, length);
        return node.consumed;
    }

    public int parsePolicyInfo(byte[] data, int offset) throws KswException {
        DerNode seqNode = DerCodec.parseSequence(data, offset);
        int dataStart = offset + seqNode.consumed;
        dataStart += this.parseExtensionValue(data, dataStart);
        return dataStart + this.parseQualifier(data, dataStart) - offset;
    }

    public int parseQualifier(byte[] data, int offset) throws KswException {
        int tagByte = DerCodec.unsignedByte(data[offset]);
        DerNode node;
        int contentEnd;
        if (tagByte == 22) { // 22 = IA5String tag
            node = DerCodec.parseIA5String(data, offset);
            int length = node.length;
            qualifierData = new byte[length];
            System.arraycopy(node.data, 0, qualifierData, 0, length);
            contentEnd = offset + node.consumed;
        } else {
            if (tagByte != 48) { // 48 = SEQUENCE tag
                throw new KswException("Tag is not Qualifier");
            }
            // For a SEQUENCE, consumed covers only the header, so the content length is added to
            // skip the qualifier body without reading it.
            node = DerCodec.parseSequence(data, offset);
            contentEnd = offset + node.consumed;
            contentEnd += node.length;
        }
        return contentEnd - offset;
    }
}
