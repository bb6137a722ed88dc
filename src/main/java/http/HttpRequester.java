package http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts the push SDK's calls to the receiver server: the parameters go as an
 * application/x-www-form-urlencoded body in UTF-8 (entries with a null value are left out) and
 * the reply body comes back as text.
 */
public class HttpRequester {

    /**
     * Ten seconds, used for both connect and read.
     */
    private int timeout = 10000;

    /** Connect and read timeout in milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String request(String url, Map<String, String> params, Context context) throws IOException {
        StringBuilder form = new StringBuilder();
        // A null map posts an empty body.
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null key is skipped the same way as a null value.
                if (e.getKey() == null || e.getValue() == null) continue;
                if (form.length() > 0) form.append('&');
                // Form encoding turns a space into "+" and encodes the separators "&" and "="
                // inside keys and values.
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Content-Length is fixed to body.length, so exactly that many bytes must be written.
            conn.setFixedLengthStreamingMode(body.length);
            // Closing the stream completes the body before the status is read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int status = conn.getResponseCode();
            // Any non-2xx status throws, and its body is not read.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) buf.write(chunk, 0, n);
                // The reply is always decoded as UTF-8, whatever charset the server declares.
                return new String(buf.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on every path, including the status error.
            conn.disconnect();
        }
    }
}
