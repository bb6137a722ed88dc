/*
 * Sends diagnostic log entries to a stored log server through Volley. getInstance lazily creates
 * one shared instance and request queue and replaces the static context on every call. sendLog
 * builds a JSON object of device and push identifiers plus the message and pretty-prints it into a
 * "log" form field. It then posts that field to the stored LOG_SERVER_URL with "putAppLog.ctl"
 * appended. Nothing is sent when that URL is empty, and responses and errors are ignored.
 */
package app.client.push.library.service;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import m.client.push.library.PushHandler;

import org.json.JSONException;
import org.json.JSONObject;

import common.Logger;
import common.PushConfig;
import app.push.util.PushUtils;

public class LogSender {
    /**
     * This static state is shared by all callers: requestQueue is built from the first caller's
     * context only, while context is overwritten on each getInstance call.
     */
    static LogSender instance;
    static Context context;
    static RequestQueue requestQueue;
    final int maxRetries = 2;

    public static LogSender getInstance(Context context) {
        if (instance == null) {
            instance = new LogSender();
            requestQueue = Volley.newRequestQueue(context);
        }

        LogSender.context = context;

        return instance;
    }

    public LogSender() {
    }

    private void sendLog(String msg, int retryCount) {
        HashMap params = new HashMap();
        JSONObject jsonObject = new JSONObject();
        // A JSONException stops filling fields, but the finally block still sends whatever was
        // already put.
        try {
            PushConfig config = PushHandler.getInstance().getConfig(context);
            Date date = new Date(System.currentTimeMillis());
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss");
            // lib 버전 알수있게
            jsonObject.put("lib-version", "5.2.0.3, (2022.05.16)");
            jsonObject.put("deviceid", PushUtils.getDeviceId(context));
            jsonObject.put("cuid", PushHandler.getInstance().getCuid(context));
            jsonObject.put("psid", PushHandler.getInstance().getPsid(context));
            jsonObject.put("pushtype", config.getPushType());
            jsonObject.put("policy", config.getPolicy());
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("OS-version", Build.VERSION.SDK_INT);
            jsonObject.put("time", sdf.format(date).toString());
            jsonObject.put("retry count :", retryCount + "");
            jsonObject.put("error", msg + "");
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {

            try {
                // toString(1) indents with one space; any failure leaves params without a "log"
                // entry and is swallowed.
                params.put("log", jsonObject.toString(1));
            } catch (Exception e) {
            }

            String logUrl = PushUtils.getStoredString("LOG_SERVER_URL", context, "");
            if (!TextUtils.isEmpty(logUrl)) {
                // The suffix is appended with no separator, so a stored base ending in "/log/"
                // yields ".../log/putAppLog.ctl".
                String requestUrl = logUrl + "putAppLog.ctl";
                sendRequest(requestUrl, params, new LogCallback() {
                });
            }

        }
    }

    /**
     * Queues a form-encoded POST of params with fixed Accept and USER_TOKEN headers; both
     * listeners are empty, so the outcome is never reported back.
     */
    public void sendRequest(final String url, final HashMap<String, String> params, final LogCallback callback2) {
        Logger.info(url + params.toString());
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("USER_TOKEN", "mytoken");
                return headers;
            }
        };

        // The timeout is 60000 ms with zero retries, so a failed request is dropped after one
        // attempt and the backoff multiplier has no effect.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(
                60000,
                0, // 재시도 횟수 0
                1.0f);
        request.setRetryPolicy(policy);
        requestQueue.add(request);
    }

    /**
     * The retry count recorded in the payload is always 0 through this entry point.
     */
    public void log(String msg) {
        sendLog(msg, 0);
    }
}
