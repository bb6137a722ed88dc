/*
 * Builds and parses the length-prefixed binary messages of a protocol and prepares per-session
 * secrets. Outgoing messages get a two-byte code, a two-byte length, a token and a body. Incoming
 * messages are cut into fields by reading one- or two-byte length prefixes, and an encrypted field
 * is passed through MacCalculator and stripped of trailing padding. Session parameters come from
 * random decimal digits fed to the KSNative core, chosen by the inherited activeMode.
 */
package app.asn1;

import com.dalleria.crypto.KSNative;
import com.dalleria.keystore.KswException;
import com.dalleria.keystore.SdkDefaults;

import java.security.SecureRandom;
import java.util.Hashtable;

public class ProtocolCodec extends SdkDefaults {

    /**
     * Rejects null data, key or IV with distinct codes, runs MacCalculator.encrypt over the data,
     * then drops trailing padding.
     */
    protected byte[] decryptPayload(byte data[], byte key[], byte iv[]) throws KswException {
        byte result[] = null;
        byte padded[] = null;
        if (data == null) {
            throw new KswException("NL100");
        }
        if (key == null) {
            throw new KswException("NL103");
        }
        if (iv == null) {
            throw new KswException("NL104");
        }
        MacCalculator macCalculator = new MacCalculator();
        padded = macCalculator.encrypt(data, key, iv);
        // the last byte holds the padding length
        int paddingLength = padded[padded.length - 1] & 0xFF;
        // A padding count above 16 raises PD100; otherwise that many bytes are cut, so a 32-byte
        // output ending in 0x04 returns 28 bytes, and a final 0x00 keeps all 32.
        if (paddingLength > 0x10) {
            throw new KswException("PD100");
        } else {
            result = new byte[padded.length - paddingLength];
            System.arraycopy(padded, 0, result, 0, padded.length - paddingLength);
            return result;
        }
    }

    /**
     * Produces the session table: 20 index bytes, a 16-byte key and a 16-byte IV filled natively
     * from 12 random digits.
     */
    protected Hashtable<String, Object> createSessionParams() {
        byte index[] = new byte[20];
        byte iv[] = new byte[16];
        byte secretKey[] = new byte[16];
        Hashtable hashtable = new Hashtable();
        byte randomDigits[] = null;
        try {
            randomDigits = CmvpCrypto.generateRandom(12);
        } catch (KswException kswe) {
            kswe.printStackTrace();
            randomDigits = new byte[12];
            new SecureRandom().nextBytes(randomDigits);
        }
        // map each random byte to an ASCII digit
        for (int i = 0; i < 12; i++) {
            // A byte 0xFF becomes 255 % 10 = 5, plus 48, which is the character '5'.
            randomDigits[i] = (byte)((randomDigits[i] & 0xFF) % 10 + 48);
        }
        String randomString = new String(randomDigits, 0, 12);
        // the native core fills the index, key and IV buffers
        if (activeMode == lastError) {
            KSNative.getInstance().icrpcore(index, secretKey, iv, randomDigits, randomDigits.length);
        } else if (activeMode == version) {
            KSNative.getInstance().icrpcore2(index, secretKey, iv, randomDigits, randomDigits.length);
        }
        // INDEX is stored as the bytes of 40 lower-case hex characters, and getIndex casts it back
        // to byte[], so these types must stay matched.
        hashtable.put("INDEX", HexCodec.toHexLower(index).getBytes());
        hashtable.put("USERRANDOMVALUE", randomString);
        hashtable.put("SEED_SECRETKEY", secretKey);
        hashtable.put("SEED_IV", iv);
        return hashtable;
    }

    /**
     * The layout is: code at offsets 0–1, a big-endian length at 2–3, the token from offset 4, the
     * body length at 44 and the body from 45. It assumes a token of at most 40 bytes and a code of
     * at least two characters.
     */
    protected byte[] buildHeader(String code, byte[] token, byte[] body) throws KswException {
        if (token == null) {
            throw new KswException("NL108");
        }
        byte[] header = new byte[45 + body.length];
        byte[] codeBytes = code.getBytes();
        for (int i = 0; i < 2; i++) {
            // The new array is all zeros, so adding each code byte copies it.
            header[i] = (byte)(header[i] + codeBytes[i]);
        }
        // Addition binds before the shift and mask; a 40-byte token and 10-byte body give 51,
        // stored as 0x00 then 0x33.
        header[2] = (byte)(token.length + 1 + body.length >>> 8 & 0xFF);
        header[3] = (byte)(token.length + 1 + body.length & 0xFF);
        System.arraycopy(token, 0, header, 4, token.length);
        // Only the low 8 bits of the body length fit this byte.
        header[44] = (byte)(body.length & 0xFF);
        System.arraycopy(body, 0, header, 45, body.length);
        return header;
    }

    /**
     * Reads a field whose two-byte big-endian length sits at offsets 0–1, with the data following
     * from offset 2.
     */
    protected byte[] readPrefixed(byte[] message) {
        int length = (message[0] & 0xFF) * 256 + (message[1] & 0xFF);
        byte[] field = new byte[length];
        System.arraycopy(message, 2, field, 0, length);
        return field;
    }

    protected byte[] parseEncrypted(byte[] message, byte[] key, byte[] iv) throws KswException {
        int offset = 0;
        if (message == null) {
            throw new KswException("NL101");
        }
        if (key == null) {
            throw new KswException("NL103");
        }
        if (iv == null) {
            throw new KswException("NL104");
        }
        byte[] firstField = readFirstField(message);
        byte[] secondField = readFieldAfterFirst(message);
        // Skips the one-byte first prefix, the first field, the second field and its two-byte
        // prefix; first 3 and second 5 give offset 1+3+5+2 = 11, where the third field's length
        // starts.
        offset = 1 + firstField.length + secondField.length;
        offset += 2;
        int length = (message[offset] & 0xFF) * 256 + (message[(offset + 1)] & 0xFF);
        byte[] encrypted = new byte[length];
        byte[] unused = new byte[length];
        System.arraycopy(message, offset + 2, encrypted, 0, length);
        byte[] decrypted = decryptPayload(encrypted, key, iv);
        return decrypted;
    }

    /**
     * The first field's length plus one points at the two-byte prefix that follows it; if fewer
     * than three bytes remain there, the result is null.
     */
    protected byte[] readFieldAfterFirst(byte[] message) {
        int offset = readFirstField(message).length;
        if (message.length == 0 || offset + 3 > message.length) {
            return null;
        }
        offset++;
        int length = (message[offset] & 0xFF) * 256 + (message[(offset + 1)] & 0xFF);
        byte[] field = new byte[length];
        System.arraycopy(message, offset + 2, field, 0, length);
        return field;
    }

    protected String readFieldAsString(byte[] message) {
        byte[] field = readFieldAfterFirst(message);
        // A missing field reads as an empty string.
        return field == null ? "" : new String(field);
    }

    protected byte[] getIndex(Hashtable<String, Object> params) {
        return (byte[])params.get("INDEX");
    }

    /**
     * The first byte is an unsigned length, so this field holds at most 255 bytes.
     */
    protected byte[] readFirstField(byte[] message) {
        if (message.length == 0) {
            return null;
        }
        byte[] field = new byte[message[0] & 0xFF];
        System.arraycopy(message, 1, field, 0, field.length);
        return field;
    }

    protected String readFirstString(byte[] message) {
        byte[] field = readFirstField(message);
        return new String(field);
    }

    /**
     * Here the first field has a two-byte prefix, unlike readFirstField; a first field of length L
     * puts the second field's length at offset L + 2.
     */
    protected byte[] readSecondField(byte[] message) {
        int offset = readPrefixed(message).length;
        offset += 2;
        int length = (message[offset] & 0xFF) * 256 + (message[(offset + 1)] & 0xFF);
        byte[] field = new byte[length];
        System.arraycopy(message, offset + 2, field, 0, length);
        return field;
    }

    protected byte[] readThirdField(byte[] message) {
        int offset = readPrefixed(message).length;
        offset += 2;
        int length = (message[offset] & 0xFF) * 256 + (message[(offset + 1)] & 0xFF);
        // Moves past the second field's two-byte prefix and data to reach the third field's
        // length.
        offset = offset + 2 + length;
        length = (message[offset] & 0xFF) * 256 + (message[(offset + 1)] & 0xFF);
        byte[] field = new byte[length];
        System.arraycopy(message, offset + 2, field, 0, length);
        return field;
    }

    protected byte[] readFourthField(byte[] message) {
        int offset = readPrefixed(message).length;
        offset += 2;
        int length = (message[offset] & 0xFF) * 256 + (message[(offset + 1)] & 0xFF);
        offset = offset + 2 + length;
        length = (message[offset] & 0xFF) * 256 + (message[(offset + 1)] & 0xFF);
        // Moves past the third field the same way to reach the fourth.
        offset = offset + 2 + length;
        length = (message[offset] & 0xFF) * 256 + (message[(offset + 1)] & 0xFF);
        byte[] field = new byte[length];
        System.arraycopy(message, offset + 2, field, 0, length);
        return field;
    }

    /**
     * Reads the two-byte length that buildHeader writes, requires it to be from 40 to 8192, and
     * returns the amount beyond 40, so 51 gives 11.
     */
    protected int getPayloadLength(byte[] message) throws KswException {
        int length = (message[2] & 0xFF) * 256 + (message[3] & 0xFF);
        if (length < 0 || length > 8192 || length < 40) {
            throw new KswException("PT203");
        }
        return length - 40;
    }

    /**
     * Returns the two code bytes that buildHeader writes at the front, decoded with the platform
     * default charset.
     */
    protected String readTwoBytesString(byte[] message) {
        byte[] prefix = new byte[2];
        for (int i = 0; i < 2; i++) {
            prefix[i] = message[i];
        }
        return new String(prefix);
    }
}
