/*
 * Holds content that is shown to the user, with its content type and optional PNG display
 * characteristics. The content is kept base64url-encoded: the setContent overloads encode, and the
 * get methods return the encoded text, the decoded bytes or the decoded text. The two digest
 * methods hash different data: one hashes the encoded string and the other the decoded bytes.
 * fromJSON stores content exactly as parsed, so JSON input must already hold the encoded form.
 */
package com.priretec.onepass.fido.uaf.protocol;

import com.priretec.onepass.common.CustomDataBuilder;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.auth.crypto.CryptoHelper;
import com.priretec.onepass.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.priretec.onepass.fido.uaf.metadata.MetadataTOCJwt;
import com.priretec.onepass.common.util.OPBase64URLHelper;
import com.priretec.onepass.fido.uaf.util.Util;

public class Transaction implements UAFObject {

    /**
     * Values meant for contentType.
     */
    public final static String image = "image/png";
    public final static String text = "text/plain";
    private String contentType;
    private String content;
    private DisplayPNGCharacteristicsDescriptor tcDisplayPNGCharacteristics;
    private static final String CLASS_NAME = "Transaction";


    @Override
    public void fromJSON(String jsonString) {
        Transaction trans = Util.gson.fromJson(jsonString, Transaction.class);
        this.contentType = trans.getContentType();
        this.content = trans.getContent();
        this.tcDisplayPNGCharacteristics = trans.getTcDisplayPNGCharacteristics();
    }

    @Override
    public void validate() {
        // Performs no checks.
        return;
    }

    @Override
    public String toJSON() {
        return Util.gson.toJson(this);
    }

    public void setContent(String c) {
        // The string's bytes are taken in the platform's default charset before encoding.
        this.content = OPBase64URLHelper.encodeUrlToString(c.getBytes());
    }

    public String getContent() {
       return this.content;
    }

    public void setContent(byte[] c) {
        this.content = OPBase64URLHelper.encodeUrlToString(c);
    }

    public byte[] getContentBytes() {
        return OPBase64URLHelper.decodeUrlString(this.content);
    }

    public String getDecodedContent() {
        // The decoded bytes are turned back into text with the platform's default charset.
        byte[] decContent = OPBase64URLHelper.decodeUrlString(this.content);
        return new String(decContent);
    }

    public byte[] getContentDigest() {
        try {
            // Hashes the bytes of the base64url text itself, not the decoded content. A failure is
            // logged and returns null.
            return CryptoHelper.sha256(this.content.getBytes());
        } catch (AuthException e) {
            OnePassLogger.e(CLASS_NAME, MetadataTOCJwt.xorDecode(""), e.getMessage());
        }
        return null;
    }

    public byte[] getDecodedContentDigest() {
        try {
            // Hashes the raw decoded content, which differs from getContentDigest for any
            // non-empty content. A failure is logged and returns null.
            return CryptoHelper.sha256(OPBase64URLHelper.decodeUrlString(this.content));
        } catch (AuthException e) {
            OnePassLogger.e(CLASS_NAME, CustomDataBuilder.decode(""), e.getMessage());
        }
        return null;
    }

    public void setContentType(String c) {
        this.contentType = c;
    }

    public String getContentType() {
       return this.contentType;
    }

    public DisplayPNGCharacteristicsDescriptor getTcDisplayPNGCharacteristics() {
       return this.tcDisplayPNGCharacteristics;
    }

    public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor c) {
        this.tcDisplayPNGCharacteristics = c;
    }

}
