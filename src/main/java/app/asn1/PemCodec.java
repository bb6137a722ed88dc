/*
 * Wraps binary data in PEM text, meaning a BEGIN line, Base64 body lines and an END line, each
 * ending in CRLF, and turns such text back into bytes.
 */
package app.asn1;

import android.util.Base64;
import com.dalleria.keystore.KswException;
import java.util.StringTokenizer;

public class PemCodec {
    public static byte[] pemDecode(String strPem) throws KswException {
        if (strPem == null) throw new KswException("input is null.");

        String out = "";
        strPem = strPem.trim();
        StringTokenizer tokenizer = new StringTokenizer(strPem, "\r\n");
        // The first line is dropped as the BEGIN header, and the loop stops with one token left,
        // so the last line, the END footer, is dropped as well. Only the lines in between are
        // joined and decoded.
        tokenizer.nextToken();

        while(tokenizer.countTokens() > 1) {
            out += tokenizer.nextToken();
        }
        return Base64.decode(out, Base64.DEFAULT);
    }

    public static String pemEncode(String pemHeader, byte[] pemString) throws KswException {
        if (pemString == null) throw new KswException("input is null.");
        if (pemHeader == null) throw new KswException("pemheader is null.");
        int lenMax = 64;
        // Each line holds 48 raw bytes, which encode to exactly 64 Base64 characters because every
        // 3 bytes become 4 characters.
        int len = (lenMax >> 2) * 3;
        byte[] tmpBytes = new byte[len];

        int i;
        String pem = "-----BEGIN " + pemHeader + "-----" + "\r\n";

        // Full 48-byte chunks are written first. For example, 100 bytes give two full lines and
        // then a 4-byte remainder line of 8 characters.
        for(i = 0; i < pemString.length / len; ++i) {
            System.arraycopy(pemString, i * len, tmpBytes, 0, len);
            pem = pem + new String(Base64.encode(tmpBytes, Base64.NO_WRAP));
            pem = pem + "\r\n";
        }

        if (pemString.length % len > 0) {
            tmpBytes = new byte[pemString.length % len];
            System.arraycopy(pemString, i * len, tmpBytes, 0, pemString.length % len);
            pem = pem + new String(Base64.encode(tmpBytes, Base64.NO_WRAP));
            pem = pem + "\r\n";
        }
        pem = pem + "-----END " + pemHeader + "-----" + "\r\n";
        return pem;
    }
}
