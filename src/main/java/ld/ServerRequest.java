package ld;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kr.or.fendabex.smart.ui.intro.vo.IntroResultVO;
import yc.AppUrls;

/**
 * Requests to the app server. The request runs on its own thread; the callback runs on the main
 * thread, since it shows dialogs and starts screens.
 */
public class ServerRequest {

    /**
     * Exactly one of these is called per request, always on the main thread.
     */
    public interface ServerCallback {
        void onSuccess(Object responseObject);

        void onFail(int resultCode, String responseData);
    }

    /**
     * Bound to the main looper, so deliver runs the callback there whichever thread the request
     * ends on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Asks the intro URL for the app's settings (IntroResultVO). */
    public void requestIntro(final ServerCallback callback) {
        final String url = AppUrls.getIntroUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result;
                int code;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    try {
                        code = connection.getResponseCode();
                        // For status 400 and above the body is in the error stream, because
                        // getInputStream throws for those codes.
                        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                        String body = in == null ? "" : read(in);
                        // Only a 200 body is parsed. Any other code keeps the raw body text for
                        // onFail.
                        result = code == HttpURLConnection.HTTP_OK ? new Gson().fromJson(body, IntroResultVO.class) : body;
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException | JsonParseException e) {
                    // -1 marks a failure with no HTTP status: a network error, or a 200 body that
                    // is not valid JSON.
                    code = -1;
                    result = String.valueOf(e.getMessage());
                }
                deliver(callback, code, result);
            }
        }, "ServerRequest").start();
    }

    private void deliver(final ServerCallback callback, final int code, final Object result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A 200 whose body parses to null, such as an empty body, still goes to onFail
                // with code 200 and an empty string.
                if (code == HttpURLConnection.HTTP_OK && result instanceof IntroResultVO) {
                    callback.onSuccess(result);
                } else {
                    callback.onFail(code, result == null ? "" : String.valueOf(result));
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        // The stream it is given is closed here, whether reading ends normally or throws.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
