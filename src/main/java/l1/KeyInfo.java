package l1;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import com.eltenor.appiron.suite.service.exception.SuiteServiceException;
import com.eltenor.appiron.suite.update.UpdateChecker;

import util.DebugLog2;

/**
 * Uploads a detection result (JSON) to the suite server, at the base URL that UpdateChecker.parseUrl
 * reads from the configuration; the path and the HTTP method are hidden names, read as the suite
 * reads its other names.
 */
public class KeyInfo implements Runnable {

    private final String conf;
    private final String json;

    public KeyInfo(String conf, String json) {
        this.conf = conf;
        this.json = json;
    }

    /**
     * Runs the whole upload on the calling thread, so it belongs on a worker thread. An I/O or
     * suite error is logged and dropped, never thrown to the caller.
     */
    @Override
    public void run() {
        try {
            URL url = new URL(UpdateChecker.parseUrl(conf) + DebugLog2.decode(""));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(DebugLog2.decode(""));
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream());
            osw.write(json);
            osw.flush();
            osw.close();
            // Reading the response code is what waits for the server's answer; the code itself is
            // not used.
            conn.getResponseCode();
            conn.disconnect();
        } catch (IOException | SuiteServiceException e) {
            Log.e(DebugLog2.decode(""), String.valueOf(e.getMessage()));
        }
    }
}
