package app.apps;

import android.content.pm.PackageManager;

import app.display.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one JSON report of the scan to the report server (AppUtils.reportApp, reportInstalledApp,
 * reportAppList) and keeps the JSON answer.
 */
public final class RequestThread extends Thread {

	private final String url;
	private final String body;
	private final String packageName;
	private JSONObject response;

	public RequestThread(String url, String body) {
		this(url, body, null, null);
	}

	/** A report about one installed package. */
	public RequestThread(String url, String body, String packageName, PackageManager packageManager) {
		this.url = url;
		this.body = body;
		this.packageName = packageName;
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			// Connect 3 s and read 10 s bound how long callers that join this thread wait.
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// For status 400 and above, the error body is read so a JSON error answer is still
			// kept.
			InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					text.write(buffer, 0, read);
				}
				in.close();
			}
			// An empty or non-JSON answer throws here and leaves the response null.
			setResponse(new JSONObject(text.toString("UTF-8")));
		} catch (Exception e) {
			Logger.log(AppUtils.TAG, "report failed" + (packageName != null ? " for " + packageName : "") + ": " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Synchronized so a reader on another thread sees the value set here.
	 */
	private synchronized void setResponse(JSONObject response) {
		this.response = response;
	}

	/** The server's answer, or null when the report failed. */
	public synchronized JSONObject getResponse() {
		return response;
	}
}
