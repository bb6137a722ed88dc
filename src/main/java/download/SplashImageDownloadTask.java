package download;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a splash image to filesDir/splash/&lt;last path segment&gt;, where the splash screen looks
 * for it. A file whose length is not the size the server gave is deleted.
 */
public class SplashImageDownloadTask extends AsyncTask<Context, Void, Boolean> {

    private static final String TAG = "SplashImageDownload";

    private final String url;
    private final long size;

    /**
     * The size is in bytes and is the only completeness check applied.
     */
    public SplashImageDownloadTask(String url, long size) {
        this.url = url;
        this.size = size;
    }

    @Override
    protected Boolean doInBackground(Context... contexts) {
        File dir = new File(contexts[0].getFilesDir(), "splash");
        String name = Uri.parse(url).getLastPathSegment();
        // The decoded segment may hold an encoded slash or be a dot name. Either is refused, so
        // the file stays directly in splash.
        if (name == null || name.indexOf('/') >= 0 || name.equals("..") || name.equals(".")
                || (!dir.isDirectory() && !dir.mkdirs())) {
            return false;
        }
        File file = new File(dir, name);
        // A file already of the expected length counts as done and is not fetched again.
        if (file.exists() && file.length() == size) {
            return true;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read timeouts are 10 seconds each.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status but 200 returns false before the file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "download failed: " + e.getMessage());
            // The partial file is removed, so no broken image is left for the splash screen.
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // A short or overlong body is discarded.
        if (file.length() != size) {
            file.delete();
            return false;
        }
        return true;
    }
}
