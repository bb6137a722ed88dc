package l1;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import util.DebugLog2;

/**
 * Uploads a detection result (JSON) to the suite server. The base URL is the configuration's line
 * that UpdateChecker.parseUrl reads (hidden prefix, 9 characters); the path and the HTTP method are
 * hidden names, read as the suite reads its other names.
 */
public class KeyInfo implements Runnable {

    private final String conf;
    private final String json;

    public KeyInfo(String conf, String json) {
        this.conf = conf;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            URL url = new URL(baseUrl(conf) + DebugLog2.decode(""));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(DebugLog2.decode(""));
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
            osw.write(json);
            osw.flush();
            osw.close();
            conn.getResponseCode();
            conn.disconnect();
        } catch (IOException e) {
            Log.e(DebugLog2.decode(""), String.valueOf(e.getMessage()));
        }
    }

    /** The base URL line as UpdateChecker.parseUrl finds it: before the first blank line. */
    private static String baseUrl(String conf) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(conf));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith(DebugLog2.decode(""))) {
                return line.substring(9);
            } else if (line.length() == 0) {
                return null;
            }
        }
        return null;
    }
}
