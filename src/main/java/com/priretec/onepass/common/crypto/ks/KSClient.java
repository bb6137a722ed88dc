/*
 * Runs the client side of a two-message key exchange, then seals and opens records with SEED-CBC
 * and HMAC-SHA1. keyInit builds the hello record and keeps its body in handshakeData. keyFinal
 * parses the server reply. A type 10 reply stores a certificate and returns -100. A type 2 reply
 * derives six directional keys from randomSecret and the reply, then checks the server's MAC over
 * a hash of both messages and returns 1. encrypt and decrypt rely on sessionId, the derived keys
 * and the two sequence counters that keyFinal sets, so the order is keyInit, then keyFinal, then
 * encrypt or decrypt.
 */
package com.priretec.onepass.common.crypto.ks;

public class KSClient {
    /**
     * Session identifier copied from the server's type 2 reply; encrypt writes its length and
     * bytes into every record, and decrypt requires them to match.
     */
    byte[] sessionId;
    byte[] serverCert = null;
    byte[] keyDigest = null;
    /**
     * 48 random bytes created by keyInit only when serverCert is set; keyFinal uses it as the HMAC
     * key that starts key expansion.
     */
    byte[] randomSecret = null;
    /**
     * Body of the hello record (everything after its 5-byte header); keyFinal puts it before the
     * server reply when hashing, so the final MAC covers both messages.
     */
    byte[] handshakeData = null;
    byte[] sendMacKey = null;
    byte[] recvMacKey = null;
    byte[] sendIv = null;
    byte[] recvIv = null;
    byte[] sendKey = null;
    byte[] recvKey = null;
    /**
     * keyFinal resets both counters to 0; encrypt increments sendSeq before writing it, so the
     * first record carries 1, and decrypt accepts only values above recvSeq.
     */
    int sendSeq = 0;
    int recvSeq = 0;

    public KSClient() {
    }

    /**
     * Copies the certificate, so later changes to the caller's array do not reach serverCert; with
     * it set, keyInit sends an RSA-encrypted secret.
     */
    public KSClient(final byte[] certificate) {
        this.serverCert = new byte[certificate.length];
        System.arraycopy(certificate, 0, this.serverCert, 0, certificate.length);
    }

    /**
     * Parses serverCert as X.509 and encrypts randomSecret with PKCS#1 v1.5 under its RSA key;
     * both fields must already be set, as keyInit ensures just before calling.
     */
    private byte[] rsaEncryptSecret() throws KSException {
        KSX509Util x509Util = new KSX509Util(this.serverCert);
        KSPkcs1PublicKey rsaPubKey = x509Util.getPkcs1PublicKey();
        return new KSPkcs1().RsaesPkcs1V15Encrypt(rsaPubKey, this.randomSecret);
    }

    // Expands key material by chained HMAC-SHA1 blocks, rounded up to a multiple of 20 bytes.
    private byte[] pHash(final int length, final byte[] key, final byte[] data) {
        // A(1) = HMAC(key, data); each round emits HMAC(key, A(i) || data) and then sets A(i+1) =
        // HMAC(key, A(i)), the P_hash pattern used in TLS.
        byte[] mac = this.getMac(key, data);
        // For 104, 104 % 20 = 4, so 20 - 4 = 16 and the output is 120 bytes; a length already
        // divisible by 20 gives 20 and is kept as is.
        int outputLength = 20 - length % 20;
        if (outputLength != 20) {
            outputLength = length + outputLength;
        }
        else {
            outputLength = length;
        }
        final byte[] output = new byte[outputLength];
        final byte[] block = new byte[data.length + 20];
        int i = 0;
        // Each pass fills the next 20 output bytes; A is advanced only when another block is still
        // needed.
        do {
            System.arraycopy(mac, 0, block, 0, 20);
            System.arraycopy(data, 0, block, 20, data.length);
            System.arraycopy(this.getMac(key, block), 0, output, i, 20);
            i += 20;
            if (output.length <= i) {
                break;
            }
            mac = this.getMac(key, mac);
        } while (true);
        return output;
    }

    /**
     * Used for the certificate digest and for the handshake hash in keyFinal.
     */
    private byte[] sha1(final byte[] data) {
        final KSSha1 sha1 = new KSSha1();
        final byte[] digest = new byte[20];
        sha1.update(data, 0, data.length);
        sha1.doFinal(digest, 0);
        return digest;
    }

    /**
     * Opens a record in the layout encrypt writes: header 3, 2, x, length high, length low; then
     * id length, id, 2-byte ciphertext length, ciphertext and a 20-byte HMAC. Any failed check
     * throws KSException.
     */
    public byte[] decrypt(final byte[] data) throws KSException {
        if (data == null || data.length == 0) {
            throw new KSException(KSHsm.decode(""));
        }
        if (data.length < 6) {
            throw new KSException(KSHsm.decode(""));
        }
        if (data[0] != 3) {
            throw new KSException(KSHsm.decode(""));
        }
        if (data[1] != 2) {
            throw new KSException(KSHsm.decode(""));
        }
        // The big-endian body length must equal the array length minus the 5-byte header, so extra
        // or missing bytes are rejected.
        final int recordLength = (data[3] & 0xFF) << 8 | (data[4] & 0xFF);
        if (recordLength + 5 != data.length) {
            throw new KSException(KSHsm.decode(""));
        }
        final byte idLength = data[5];
        if (this.sessionId.length != idLength) {
            throw new KSException(KSHsm.decode(""));
        }
        // The smallest body is 1 id-length byte + id + 2 length bytes + 20 MAC bytes, that is id +
        // 23.
        if (recordLength < idLength + 3 + 20) {
            throw new KSException(KSHsm.decode(""));
        }
        byte macIndex = 0;
        int idIndex = 0;
        while (idIndex < idLength) {
            if (data[6 + idIndex] != this.sessionId[idIndex]) {
                throw new KSException(KSHsm.decode(""));
            }
            ++idIndex;
        }
        final int offset = idLength + 6;
        // With an 8-byte id and a 32-byte ciphertext, recordLength = 1+8+2+32+20 = 63, so the MAC
        // input is the 43 bytes starting at offset 5.
        final byte[] macInput = new byte[recordLength - 20];
        System.arraycopy(data, 5, macInput, 0, macInput.length);
        // The MAC is checked byte by byte before any decryption, and the first mismatch throws.
        final byte[] mac = this.getMac(this.recvMacKey, macInput);
        while (macIndex < 20) {
            if (mac[macIndex] != data[macInput.length + 5 + macIndex]) {
                throw new KSException(KSHsm.decode(""));
            }
            ++macIndex;
        }
        final int cipherLength = (data[offset] & 0xFF) << 8 | (data[offset + 1] & 0xFF);
        // The declared ciphertext must fit in macInput after the id-length byte, the id and the
        // two length bytes.
        if (cipherLength > macInput.length - idLength - 3) {
            throw new KSException(KSHsm.decode(""));
        }
        final byte[] cipherText = new byte[cipherLength];
        System.arraycopy(data, offset + 2, cipherText, 0, cipherLength);
        final byte[] plain = new KSSeed().CBCDecrypt(cipherText, this.recvKey, this.recvIv);
        if (plain.length < 6) {
            throw new KSException(KSHsm.decode(""));
        }
        // The last plaintext byte is the padding count written by encrypt (1 to 16).
        if (plain[plain.length - 1] > 16) {
            throw new KSException(KSHsm.decode("") + plain[plain.length - 1]);
        }
        // The first four plaintext bytes form a big-endian sequence number; equal or smaller
        // values are rejected, and recvSeq advances only after that check.
        int seq = 0;
        for (int i = 0; i < 4; ++i) {
            seq = seq << 8 | (plain[i] & 0xFF);
        }
        if (seq <= this.recvSeq) {
            throw new KSException(KSHsm.decode(""));
        }
        this.recvSeq = seq;
        final int length = (plain[4] & 0xFF) << 8 | (plain[5] & 0xFF);
        // The declared data length must fit between the 6-byte prefix and the padding.
        if (length > plain.length - 6 - (plain[plain.length - 1] & 0xFF)) {
            throw new KSException(KSHsm.decode(""));
        }
        final byte[] result = new byte[length];
        System.arraycopy(plain, 6, result, 0, length);
        return result;
    }

    public byte[] decryptB64(final String s) throws KSException {
        return this.decrypt(KSBase64.decode(s));
    }

    /**
     * Appends the RSA PKCS#1 v1.5 encryption of secret under the given certificate's key to data;
     * it uses no session state.
     */
    public byte[] deuxEncrypt(final byte[] data, final byte[] secret, final byte[] certificate) throws KSException {
        final KSX509Util ksx509Util = new KSX509Util(certificate);
        final KSPkcs1PublicKey rsaPubKey = ksx509Util.getPkcs1PublicKey();
        final byte[] encryptedSecret = new KSPkcs1().RsaesPkcs1V15Encrypt(rsaPubKey, secret);
        final byte[] result = new byte[data.length + encryptedSecret.length];
        System.arraycopy(data, 0, result, 0, data.length);
        System.arraycopy(encryptedSecret, 0, result, data.length + 0, encryptedSecret.length);
        return result;
    }

    public byte[] encrypt(final byte[] data) throws KSException {
        if (data == null || data.length == 0) {
            throw new KSException(KSHsm.decode(""));
        }
        // Rejecting 32768 or more keeps the data length inside its two-byte field.
        if (data.length >= 32768) {
            throw new KSException(KSHsm.decode(""));
        }
        // Padding is always 1 to 16 bytes, each holding the count: 10 data bytes give 16 % 16 = 0,
        // so 16 pad bytes; 20 data bytes give 26 % 16 = 10, so 6 pad bytes.
        final byte[] padding = new byte[16 - (data.length + 2 + 4) % 16];
        final byte[] plain = new byte[data.length + 6 + padding.length];
        // Incrementing before writing makes the first record carry 1, which passes the peer's
        // strictly-greater check.
        ++this.sendSeq;
        plain[0] = (byte)(this.sendSeq >> 24 & 0xFF);
        plain[1] = (byte)(this.sendSeq >> 16 & 0xFF);
        plain[2] = (byte)(this.sendSeq >> 8 & 0xFF);
        plain[3] = (byte)(this.sendSeq & 0xFF);
        plain[4] = (byte)(data.length >> 8 & 0xFF);
        plain[5] = (byte)(data.length & 0xFF);
        System.arraycopy(data, 0, plain, 6, data.length);
        for (int i = 0; i < padding.length; ++i) {
            plain[data.length + 6 + i] = (byte)padding.length;
        }
        final byte[] cipherText = new KSSeed().CBCEncrypt(plain, this.sendKey, this.sendIv);
        // 5 header bytes + 1 id-length byte + id + 2 length bytes + ciphertext + 20 MAC bytes = 8
        // + id + ciphertext + 20.
        final byte[] buffer = new byte[8 + this.sessionId.length + cipherText.length + 20];
        buffer[5] = (byte)this.sessionId.length;
        System.arraycopy(this.sessionId, 0, buffer, 6, this.sessionId.length);
        buffer[6 + this.sessionId.length] = (byte)(cipherText.length >> 8 & 0xFF);
        buffer[6 + this.sessionId.length + 1] = (byte)(cipherText.length & 0xFF);
        System.arraycopy(cipherText, 0, buffer, 6 + this.sessionId.length + 1 + 1, cipherText.length);
        // This is the same span that decrypt checks: from the id-length byte through the end of
        // the ciphertext.
        final byte[] macInput = new byte[this.sessionId.length + 3 + cipherText.length];
        System.arraycopy(buffer, 5, macInput, 0, macInput.length);
        System.arraycopy(this.getMac(this.sendMacKey, macInput), 0, buffer, 6 + this.sessionId.length + 1 + 1 + cipherText.length, 20);
        // The header is written last because it lies outside the MAC input.
        buffer[0] = 3;
        buffer[1] = 2;
        buffer[2] = 0;
        // The record length excludes the 5-byte header: 1 + id + 2 + ciphertext + 20.
        final int recordLength = 6 + this.sessionId.length + 1 + 1 + cipherText.length + 20 - 5;
        buffer[3] = (byte)(recordLength >> 8 & 0xFF);
        buffer[4] = (byte)(recordLength & 0xFF);
        return buffer;
    }

    public String encryptB64(final byte[] data) throws KSException {
        return new String(KSBase64.encode(this.encrypt(data)));
    }

    /**
     * Creates a new HMAC for each call, so nothing carries over between record MACs and
     * key-expansion steps.
     */
    public byte[] getMac(final byte[] key, final byte[] data) {
        final KSHmacSha hmacSha = new KSHmacSha(key);
        hmacSha.update(data);
        return hmacSha.doFinal();
    }

    public int keyFinal(final String s) throws KSException {
        return this.keyFinal(KSBase64.decode(s));
    }

    /**
     * Requires at least a 5-byte header with a version byte of 2 and a declared length that fits
     * the array. Type 10 carries a certificate and type 2 carries session parameters; any other
     * type throws.
     */
    public int keyFinal(final byte[] message) throws KSException {
        if (message.length < 5) {
            throw new KSException(KSHsm.decode(""));
        }
        final byte type = message[0];
        if (message[1] != 2) {
            throw new KSException(KSHsm.decode(""));
        }
        if (((message[3] & 0xFF) << 8 | (message[4] & 0xFF)) + 5 > message.length) {
            throw new KSException(KSHsm.decode(""));
        }
        keyExchange: {
            if (type != 2) {
                if (type == 10) {
                    // Server sent its certificate; the caller must restart the handshake.
                    if (message.length < 6) {
                        throw new KSException(KSHsm.decode(""));
                    }
                    // Layout: id length, id, a marker byte that must be 1, a 2-byte certificate
                    // length, then the certificate.
                    final byte idLength = message[5];
                    // idLength + 9 covers the 5 header bytes, the id-length byte, the marker and
                    // the two length bytes.
                    if (idLength < 0 || message.length < idLength + 9) {
                        throw new KSException(KSHsm.decode(""));
                    }
                    int pos = idLength + 6 + 1;
                    if (message[idLength + 6] != 1) {
                        throw new KSException(KSHsm.decode(""));
                    }
                    final int next = pos + 1;
                    final int certLength = (message[pos] & 0xFF) << 8 | (message[next] & 0xFF);
                    final int certOffset = next + 1;
                    if (certLength > message.length - certOffset) {
                        throw new KSException(KSHsm.decode(""));
                    }
                    this.serverCert = new byte[certLength];
                    System.arraycopy(message, certOffset, this.serverCert, 0, certLength);
                    // The certificate and its digest are stored before checkValidity, so a failed
                    // validity check throws but leaves both fields set.
                    this.keyDigest = this.sha1(this.serverCert);
                    new KSX509(this.serverCert).checkValidity();
                    return -100;
                }
                break keyExchange;
            }
            if (message.length < 8) {
                throw new KSException(KSHsm.decode(""));
            }
            // Body byte 5 must be 2; byte 7 gives the length of the server random that starts at
            // offset 8.
            if (message[5] != 2) {
                throw new KSException(KSHsm.decode("") + message[5]);
            }
            // A 20-byte random gives idLengthPos = 20 + 8 = 28.
            int idLengthPos = (message[7] & 0xFF) + 7 + 1;
            if (idLengthPos >= message.length) {
                throw new KSException(KSHsm.decode(""));
            }
            final int sessionIdLength = message[idLengthPos] & 0xFF;
            // The message must end exactly after the id, 3 suite bytes, the 20-byte digest and the
            // 20-byte MAC.
            if (idLengthPos + 1 + sessionIdLength + 3 + 20 + 20 != message.length) {
                throw new KSException(KSHsm.decode(""));
            }
            this.sessionId = new byte[sessionIdLength];
            int idOffset = idLengthPos + 1;
            System.arraycopy(message, idOffset, this.sessionId, 0, this.sessionId.length);
            // The seed spans the random-length byte, the random, the id-length byte and the id,
            // copied from offset 7. A 20-byte random and an 8-byte id give 21 + 9 = 30 bytes, and
            // the 20-byte digest then makes 50.
            int seedLength = (this.sessionId.length + 1) + ((message[7] & 0xFF) + 1) + 0;
            final int suitePos = idOffset + this.sessionId.length;
            // The suite must be 1, 33, 0, the same bytes keyInit writes at offsets 29 to 31.
            if (message[suitePos] != 1 || message[suitePos + 1] != 33 || message[suitePos + 2] != 0) {
                throw new KSException(KSHsm.decode(""));
            }
            final int digestPos = suitePos + 3;
            final byte[] seed = new byte[seedLength + 20];
            System.arraycopy(message, 7, seed, 0, seedLength);
            final int macPos = digestPos + 20;
            System.arraycopy(message, digestPos, seed, seedLength, 20);
            // Since macPos = message.length - 20, this holds the hello body followed by reply
            // bytes 5 up to the MAC.
            final byte[] handshakeData = new byte[this.handshakeData.length + macPos - 5];
            System.arraycopy(this.handshakeData, 0, handshakeData, 0, this.handshakeData.length);
            System.arraycopy(message, 5, handshakeData, this.handshakeData.length, message.length - 20 - 5);
            final byte[] handshakeHash = this.sha1(handshakeData);
            final byte[] expectedMac = new byte[20];
            System.arraycopy(message, macPos, expectedMac, 0, 20);
            // Key block: two MAC keys, two IVs and two cipher keys.
            final byte[] keyBlock = this.pHash(20 + 4 + 80, this.getMac(this.randomSecret, seed), seed);
            // pHash is asked for 104 bytes, rounds up to 120, and only the first 104 are used: 20
            // + 20 + 16 + 16 + 16 + 16. Its key is HMAC(randomSecret, seed).
            this.sendMacKey = new byte[20];
            this.recvMacKey = new byte[20];
            this.sendIv = new byte[16];
            this.recvIv = new byte[16];
            this.sendKey = new byte[16];
            this.recvKey = new byte[16];
            System.arraycopy(keyBlock, 0, this.sendMacKey, 0, this.sendMacKey.length);
            System.arraycopy(keyBlock, 20, this.recvMacKey, 0, this.recvMacKey.length);
            System.arraycopy(keyBlock, 40, this.sendIv, 0, this.sendIv.length);
            System.arraycopy(keyBlock, 40 + this.sendIv.length, this.recvIv, 0, this.recvIv.length);
            System.arraycopy(keyBlock, 40 + this.sendIv.length + this.recvIv.length, this.sendKey, 0, this.sendKey.length);
            System.arraycopy(keyBlock, 40 + this.sendIv.length + this.recvIv.length + this.sendKey.length, this.recvKey, 0, this.recvKey.length);
            // Counters restart so that records under the new keys begin at sequence 1.
            this.sendSeq = 0;
            this.recvSeq = 0;
            // The keys are installed before this check, so a MAC mismatch throws with the new keys
            // already in the fields.
            final byte[] mac = this.getMac(this.recvMacKey, handshakeHash);
            for (int i = 0; i < 20; ++i) {
                if (expectedMac[i] != mac[i]) {
                    throw new KSException(KSHsm.decode(""));
                }
            }
            return 1;
        }
        // Reached for every type other than 2 and 10.
        throw new KSException(KSHsm.decode("") + type + KSHsm.decode(""));
    }

    /**
     * Header type 1, version 2. The body holds 2, 0, 20, then 20 random bytes, then 1, 1, 33, 0,
     * then a 20-byte certificate digest, a secret-length byte and the encrypted secret.
     */
    public byte[] keyInit() throws KSException {
        final KSRand ksRand = new KSRand();
        byte[] rsaEncryptSecret = null;
        if (this.serverCert != null) {
            this.keyDigest = this.sha1(this.serverCert);
            this.randomSecret = ksRand.getRandByte(48);
            rsaEncryptSecret = this.rsaEncryptSecret();
        }
        else {
            // Without a certificate, no secret is made, the digest slot is cleared and the
            // secret-length byte becomes 0.
            this.keyDigest = ((this.keyDigest == null) ? new byte[20] : this.keyDigest);
            for (int i = 0; i < 20; ++i) {
                this.keyDigest[i] = 0;
            }
        }
        // The 48 fixed body bytes span buffer offsets 5 to 52, and the encrypted secret follows.
        final byte[] payload = new byte[(rsaEncryptSecret != null) ? (48 + rsaEncryptSecret.length) : 48];
        final byte[] buffer = new byte[5 + payload.length];
        buffer[5] = 2;
        buffer[6] = 0;
        buffer[7] = 20;
        System.arraycopy(ksRand.getRandByte(20), 0, buffer, 8, 20);
        buffer[28] = 1;
        buffer[29] = 1;
        buffer[30] = 33;
        buffer[31] = 0;
        System.arraycopy(this.keyDigest, 0, buffer, 32, 20);
        if (rsaEncryptSecret != null) {
            buffer[52] = (byte)rsaEncryptSecret.length;
            System.arraycopy(rsaEncryptSecret, 0, buffer, 53, rsaEncryptSecret.length);
        }
        else {
            buffer[52] = 0;
        }
        // Only the body is kept, so the header bytes written afterwards are not hashed.
        this.handshakeData = new byte[payload.length];
        System.arraycopy(buffer, 5, this.handshakeData, 0, this.handshakeData.length);
        buffer[0] = 1;
        buffer[1] = 2;
        buffer[2] = 0;
        buffer[3] = (byte)(payload.length >>> 8 & 0xFF);
        buffer[4] = (byte)(payload.length & 0xFF);
        return buffer;
    }
}
