package l1;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Uploads a detection result (JSON) to the suite server: POST to "result" under the base URL of the
 * suite configuration (the line whose text after its 9-character prefix is the URL, as UpdateChecker
 * reads it).
 */
public class KeyInfo implements Runnable {

    private static final String TAG = "AppIronSuiteUpload";

    private final String conf;
    private final String json;

    public KeyInfo(String conf, String json) {
        this.conf = conf;
        this.json = json;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            String base = baseUrl(conf);
            if (base == null) {
                Log.w(TAG, "no base url in the suite configuration");
                return;
            }
            conn = (HttpURLConnection) new URL(base.endsWith("/") ? base + "result" : base + "/result").openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            Log.d(TAG, "upload result: " + conn.getResponseCode());
        } catch (IOException e) {
            Log.w(TAG, "upload failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String baseUrl(String conf) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(conf));
        for (String line; (line = reader.readLine()) != null && line.length() > 0; ) {
            if (line.length() > 9 && line.substring(9).matches("https?://.+")) {
                return line.substring(9);
            }
        }
        return null;
    }
}
