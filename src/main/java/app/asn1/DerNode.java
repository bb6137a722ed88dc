package app.asn1;

/**
 * One parse result. consumed counts the bytes read from the start offset; which other fields are
 * set depends on the parser.
 */
public class DerNode {
    public byte[] data;
    public int length;
    public int consumed;
    public int intValue;            // the value interpreted as a big-endian integer
    public int tagNumber;           // the tag of the found context-specific structure
    public boolean boolValue;       // the value interpreted as a boolean
    public int unusedBits;          // the number of unused bits at the end of a bit string
}
