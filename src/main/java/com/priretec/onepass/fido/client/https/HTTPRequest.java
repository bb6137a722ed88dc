/*
 * Fetches a URL on a new background thread and returns the response body, or an error code with a
 * message, to the caller: either as an Android Message posted through a Handler or through an
 * IHTTPCallback. Both public methods run the same loop: open an HTTP or HTTPS connection with the
 * configured timeouts, check the content type, follow qualifying 3xx redirects up to a limit, then
 * read the body line by line. Handler results are packed into a Bundle by createResultMessage
 * under the RESULT, DATA, ERRORCODE and ERRORMSG keys. The static serverURL is overwritten by
 * every attempt from either method.
 */
package com.priretec.onepass.fido.client.https;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.RaonResultCode;
import com.priretec.onepass.common.RaonUtil;
import com.priretec.onepass.common.http.RaonHttpManager;
import com.priretec.onepass.common.http.RaonHttpRequest;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.client.asm.protocol.StatusCode;
import com.priretec.onepass.fido.uaf.application.UAFDefine;
import com.priretec.onepass.fido.uaf.metadata.PatternAccuracyDescriptor;
import com.priretec.onepass.fido.uaf.metadata.StatusReport;
import com.priretec.onepass.fido.uaf.metadata.VerificationMethodDescriptor;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HTTPRequest
{
	private static final String	CLASS_NAME	= "HTTPRequest";
	/**
	 * Bundle keys under which createResultMessage stores the outcome; code handling the Message
	 * must read the Bundle with these same names.
	 */
	public static final String	RESULT		= "RESULT";
	public static final String	DATA		= "DATA";
	public static final String	ERRORCODE	= "ERRORCODE";
	public static final String	ERRORMSG	= "ERRORMSG";
	public static String		facetexpired;
	public static int			timeout;
	/**
	 * Seconds from RaonHttpManager converted to milliseconds, e.g. 30 becomes 30000. These are
	 * read once when the class is initialised, so the value in effect at that moment is kept for
	 * every later request.
	 */
	private static int			TIMEOUT_CONN	= RaonHttpManager.getConnectionTimeoutSec() * 1000;
	private static int			TIMEOUT_READ	= RaonHttpManager.getReadTimeoutSec() * 1000;

	/**
	 * Set to the URL of each attempt, including every redirect target, by threads of both public
	 * methods, so it holds whichever URL was tried most recently.
	 */
	private static String		serverURL;

	/**
	 * Builds a Message from the handler's own pool, so sendMessage on it delivers to that handler.
	 * The outcome goes in a fresh Bundle. On success errorMsg is null and errorcode is 0; on
	 * failure data is null.
	 */
	private static Message createResultMessage(boolean result, String data, int errorcode, String errorMsg, Handler handler)
	{
		OnePassLogger.d(CLASS_NAME, StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""));
		OnePassLogger.i(CLASS_NAME, StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor("") + result);
		OnePassLogger.i(CLASS_NAME, StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor("") + data);
		OnePassLogger.i(CLASS_NAME, StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor("") + errorcode);
		OnePassLogger.i(CLASS_NAME, StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor("") + errorMsg);

		Message msg = handler.obtainMessage();
		Bundle msgData = new Bundle();
		msgData.putBoolean(RESULT, result);
		msgData.putInt(ERRORCODE, errorcode);
		msgData.putString(ERRORMSG, errorMsg);
		msgData.putString(DATA, data);
		msg.setData(msgData);

		OnePassLogger.d(CLASS_NAME, StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""));
		return msg;
	}

	/**
	 * Returns as soon as the worker thread is started; the single result normally arrives later on
	 * the handler's thread as a Message built by createResultMessage.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void sendRequest(String requestURL, final Handler handler)
	{
		OnePassLogger.d(CLASS_NAME, StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""));
		OnePassLogger.i(CLASS_NAME, StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor("") + requestURL);

		final String server = requestURL;

		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				String url = server;
				HttpURLConnection conn = null;
				boolean isRedirectedRequest = false;
				InputStreamReader ir = null;
				BufferedReader br = null;
				try
				{
					OnePassLogger.d(CLASS_NAME, StatusReport.decodeXor(""), RaonResultCode.unscramble(""));
					RaonUtil.startTiming(StatusReport.decodeXor(""));
					// Counts redirects already followed in this call; it is checked before it is
					// incremented, so the limit applies to the next hop.
					int request_cnt = 0;
					do
					{
						isRedirectedRequest = false;
						serverURL = url;
						URL server = new URL(url);

						OnePassLogger.i(CLASS_NAME, RaonResultCode.unscramble(""), StatusReport.decodeXor("") + url);

						// For HTTPS, the socket factory from RaonHttpRequest.trustHosts replaces
						// the default one only when a context is returned; otherwise the platform
						// default is used.
						if(server.getProtocol().equalsIgnoreCase("https"))
						{
							conn = (HttpsURLConnection) server.openConnection();
							SSLContext context = RaonHttpRequest.trustHosts();
							if(context != null)
							{
								((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
							}
						}
						else
						{
							conn = (HttpURLConnection) server.openConnection();
						}

						// Reports a failure with code 206019 and stops if no connection object was
						// obtained.
						if(conn == null)
						{
							OnePassLogger.e(CLASS_NAME, RaonResultCode.unscramble(""), StatusReport.decodeXor(""));
							handler.sendMessage(createResultMessage(false, null, 206019, RaonResultCode.unscramble(""), handler));
							OnePassLogger.d(CLASS_NAME, StatusReport.decodeXor(""), RaonResultCode.unscramble(""));
							return;
						}
						conn.setConnectTimeout(TIMEOUT_CONN);
						conn.setReadTimeout(TIMEOUT_READ);
						conn.setRequestMethod(StatusReport.decodeXor(""));
						conn.setRequestProperty(RaonResultCode.unscramble(""), StatusReport.decodeXor(""));
						conn.setRequestProperty(RaonResultCode.unscramble(""), StatusReport.decodeXor(""));
						conn.setDoInput(true);
						conn.setUseCaches(false);
						conn.setDefaultUseCaches(false);
						conn.setRequestProperty(RaonResultCode.unscramble(""), StatusReport.decodeXor(""));

						OnePassLogger.i(CLASS_NAME, RaonResultCode.unscramble(""), StatusReport.decodeXor(""));

						conn.connect();

						// The content type is checked before the status code, so a response
						// without the expected type fails with 209010 and its actual type
						// appended, even if it is a redirect.
						String mime = conn.getContentType();
						if((mime != null) && mime.contains(RaonResultCode.unscramble("")))
						{
							int statusCode = conn.getResponseCode();

							OnePassLogger.i(CLASS_NAME, RaonResultCode.unscramble(""), StatusReport.decodeXor("") + statusCode);

							// Accepts 300, 301, 302, 303, 305 and 307. It excludes 304 and 306,
							// and 308 is outside the range. A redirect is followed only when the
							// checked header contains the expected value; otherwise the 3xx body
							// is read like a normal response.
							if(statusCode >= 300 && statusCode <= 307 && statusCode != 306 && statusCode != HttpURLConnection.HTTP_NOT_MODIFIED)
							{
								String headerType = conn.getHeaderField(RaonResultCode.unscramble(""));
								if((headerType != null) && headerType.contains(StatusReport.decodeXor("")))
								{
									// follow the redirect, at most 5 times
									url = conn.getHeaderField(RaonResultCode.unscramble(""));
									isRedirectedRequest = true;
									// Trace: hops 1 to 5 pass with request_cnt 0 to 4 and raise it
									// to 5, so the sixth redirect response fails with 209011. A
									// redirect without a target URL also fails with that code.
									if(url == null || request_cnt >= 5)
									{
										OnePassLogger.e(CLASS_NAME, StatusReport.decodeXor(""), RaonResultCode.unscramble(""));
										handler.sendMessage(createResultMessage(false, null, 209011, StatusReport.decodeXor(""), handler));
										OnePassLogger.d(CLASS_NAME, RaonResultCode.unscramble(""), StatusReport.decodeXor(""));
										return;
									}
									request_cnt++;
									// continue jumps to the while condition, which is true here,
									// so the loop reconnects to the new url.
									continue;
								}
							}
							OnePassLogger.i(CLASS_NAME, RaonResultCode.unscramble(""), StatusReport.decodeXor(""));
							// For status codes of 400 and above, HttpURLConnection throws an
							// IOException here, which the catch below reports as 206019 with the
							// exception's message.
							InputStream in = conn.getInputStream();
							if(in == null)
							{
								OnePassLogger.e(CLASS_NAME, RaonResultCode.unscramble(""), StatusReport.decodeXor(""));
								handler.sendMessage(createResultMessage(false, null, 206019, RaonResultCode.unscramble(""), handler));
								OnePassLogger.d(CLASS_NAME, StatusReport.decodeXor(""), RaonResultCode.unscramble(""));
								return;
							}
							else
							{
								ir = new InputStreamReader(in, "UTF-8");
								br = new BufferedReader(ir);

								OnePassLogger.i(CLASS_NAME, StatusReport.decodeXor(""), RaonResultCode.unscramble(""));
								String line = null;
								StringBuilder temp = new StringBuilder();

								// readLine drops line terminators, so the same suffix is appended
								// after every line, including the last one.
								while((line = br.readLine()) != null)
								{
									temp.append(line + StatusReport.decodeXor(""));
								}
								br.close();
								RaonUtil.endTiming(RaonResultCode.unscramble(""));
								// Fails with 209013 when no line was read, so an empty body is
								// never reported as success.
								if((temp.toString() != null) && !temp.toString().equals(""))
								{
									Message msg = handler.obtainMessage();
									Bundle msgData = new Bundle();
									msgData.putBoolean(RESULT, true);
									msgData.putString(DATA, temp.toString());
									msg.setData(msgData);
									// The success result carries the whole accumulated body.
									// Because isRedirectedRequest is still false, the do-while
									// ends after this.
									handler.sendMessage(createResultMessage(true, temp.toString(), 0, null, handler));
								}
								else
								{
									OnePassLogger.e(CLASS_NAME, StatusReport.decodeXor(""), RaonResultCode.unscramble(""));
									handler.sendMessage(createResultMessage(false, null, 209013, StatusReport.decodeXor(""), handler));
									OnePassLogger.d(CLASS_NAME, RaonResultCode.unscramble(""), StatusReport.decodeXor(""));
									return;
								}
							}
						}
						else
						{
							OnePassLogger.e(CLASS_NAME, StatusReport.decodeXor(""), RaonResultCode.unscramble(""));
							handler.sendMessage(createResultMessage(false, null, 209010, StatusReport.decodeXor("") + mime, handler));
							OnePassLogger.d(CLASS_NAME, RaonResultCode.unscramble(""), StatusReport.decodeXor(""));
							return;
						}
					} while(isRedirectedRequest);
				}
				catch(Exception e)
				{
					// Any exception in connecting, redirect handling or reading becomes code
					// 206019. The exception's message is used as the error text, and it may be
					// null.
					OnePassLogger.e(CLASS_NAME, RaonResultCode.unscramble(""), StatusReport.decodeXor("") + e.getMessage());
					handler.sendMessage(createResultMessage(false, null, 206019, e.getMessage(), handler));
				}
				finally
				{
					// Runs on every exit path, including early returns, so the connection is
					// released and the readers are closed even if reading failed partway. Close
					// errors are swallowed so that the result already sent is not changed.
					if(conn != null)
					{
						conn.disconnect();
					}
					if(ir != null)
					{
						try
						{
							ir.close();
						}
						catch(Exception e)
						{
						}
					}
					if(br != null)
					{
						try
						{
							br.close();
						}
						catch(Exception e)
						{
						}
					}
				}
			}
		};
		t.start();
		OnePassLogger.d(CLASS_NAME, StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""));
	}

	/**
	 * Same request flow as sendRequest, but results go to callback.onResponse with a code and a
	 * string: 0 and the body on success, or an error code and message. The callback runs on the
	 * worker thread, not on the caller's thread.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void sendRequestWithCallback(String requestURL, final IHTTPCallback callback)
	{
		OnePassLogger.d(CLASS_NAME, StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""));
		OnePassLogger.i(CLASS_NAME, StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor("") + requestURL);

		final String server = requestURL;

		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeXor(""), UAFDefine.xorChars(""));
				String url = server;
				HttpURLConnection conn = null;
				boolean isRedirectedRequest = false;
				InputStreamReader ir = null;
				BufferedReader br = null;
				try
				{
					OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeXor(""), UAFDefine.xorChars(""));
					RaonUtil.startTiming(PatternAccuracyDescriptor.decodeXor(""));
					int request_cnt = 0;
					do
					{
						isRedirectedRequest = false;
						serverURL = url;
						URL server = new URL(url);

						OnePassLogger.i(CLASS_NAME, UAFDefine.xorChars(""), PatternAccuracyDescriptor.decodeXor("") + url);

						if(server.getProtocol().equalsIgnoreCase("https"))
						{
							conn = (HttpsURLConnection) server.openConnection();
							SSLContext context = RaonHttpRequest.trustHosts();
							if(context != null)
							{
								((HttpsURLConnection) conn).setSSLSocketFactory(context.getSocketFactory());
							}
						}
						else
						{
							conn = (HttpURLConnection) server.openConnection();
						}

						if(conn == null)
						{
							OnePassLogger.e(CLASS_NAME, UAFDefine.xorChars(""), PatternAccuracyDescriptor.decodeXor(""));
							// The callback receives only the code and a message; there is no
							// separate success flag, so callers distinguish success by code 0.
							callback.onResponse(206019, UAFDefine.xorChars(""));
							OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeXor(""), UAFDefine.xorChars(""));
							return;
						}

						conn.setConnectTimeout(TIMEOUT_CONN);
						conn.setReadTimeout(TIMEOUT_READ);

						conn.setRequestMethod(PatternAccuracyDescriptor.decodeXor(""));
						conn.setRequestProperty(UAFDefine.xorChars(""), PatternAccuracyDescriptor.decodeXor(""));
						conn.setRequestProperty(UAFDefine.xorChars(""), PatternAccuracyDescriptor.decodeXor(""));
						conn.setRequestProperty(UAFDefine.xorChars(""), PatternAccuracyDescriptor.decodeXor(""));
						conn.setDoInput(true);
						conn.setUseCaches(false);
						conn.setDefaultUseCaches(false);

						OnePassLogger.i(CLASS_NAME, UAFDefine.xorChars(""), PatternAccuracyDescriptor.decodeXor(""));

						conn.connect();

						String mime = conn.getContentType();
						if((mime != null) && mime.contains(UAFDefine.xorChars("")))
						{
							int statusCode = conn.getResponseCode();

							OnePassLogger.i(CLASS_NAME, UAFDefine.xorChars(""), PatternAccuracyDescriptor.decodeXor("") + statusCode);

							if(statusCode >= 300 && statusCode <= 307 && statusCode != 306 && statusCode != HttpURLConnection.HTTP_NOT_MODIFIED)
							{
								String headerType = conn.getHeaderField(UAFDefine.xorChars(""));
								if((headerType != null) && headerType.contains(PatternAccuracyDescriptor.decodeXor("")))
								{
									// follow the redirect, at most 5 times
									url = conn.getHeaderField(UAFDefine.xorChars(""));
									isRedirectedRequest = true;
									if(url == null || request_cnt >= 5)
									{
										// Unlike sendRequest, this exit logs nothing before
										// reporting 209011 for a missing target or a sixth
										// redirect.
										callback.onResponse(209011, PatternAccuracyDescriptor.decodeXor(""));
										return;
									}
									request_cnt++;
									continue;
								}
							}
							OnePassLogger.i(CLASS_NAME, UAFDefine.xorChars(""), PatternAccuracyDescriptor.decodeXor(""));

							InputStream in = conn.getInputStream();

							if(in == null)
							{
								OnePassLogger.e(CLASS_NAME, UAFDefine.xorChars(""), PatternAccuracyDescriptor.decodeXor(""));
								callback.onResponse(206019, UAFDefine.xorChars(""));
								OnePassLogger.d(CLASS_NAME, PatternAccuracyDescriptor.decodeXor(""), UAFDefine.xorChars(""));
								return;
							}
							else
							{
								ir = new InputStreamReader(in, "UTF-8");
								br = new BufferedReader(ir);

								OnePassLogger.i(CLASS_NAME, PatternAccuracyDescriptor.decodeXor(""), UAFDefine.xorChars(""));
								String line = null;
								StringBuilder temp = new StringBuilder();

								while((line = br.readLine()) != null)
								{
									temp.append(line + PatternAccuracyDescriptor.decodeXor(""));
								}
								br.close();

								RaonUtil.endTiming(UAFDefine.xorChars(""));

								if((temp.toString() != null) && !temp.toString().equals(""))
								{
									// Success is signalled only by code 0 with the non-empty body
									// as the string argument.
									callback.onResponse(0, temp.toString());
								}
								else
								{
									OnePassLogger.e(CLASS_NAME, PatternAccuracyDescriptor.decodeXor(""), UAFDefine.xorChars(""));
									callback.onResponse(209013, PatternAccuracyDescriptor.decodeXor(""));
									OnePassLogger.d(CLASS_NAME, UAFDefine.xorChars(""), PatternAccuracyDescriptor.decodeXor(""));
									return;
								}
							}
						}
						else
						{
							OnePassLogger.e(CLASS_NAME, PatternAccuracyDescriptor.decodeXor(""), UAFDefine.xorChars(""));
							callback.onResponse(209010, PatternAccuracyDescriptor.decodeXor("") + mime);
							OnePassLogger.d(CLASS_NAME, UAFDefine.xorChars(""), PatternAccuracyDescriptor.decodeXor(""));
							return;
						}
					} while(isRedirectedRequest);
				}

				catch(Exception e)
				{
					OnePassLogger.e(CLASS_NAME, UAFDefine.xorChars(""), PatternAccuracyDescriptor.decodeXor("") + e.getMessage());
					// A null exception message is passed through unchanged as the callback's
					// string.
					callback.onResponse(206019, e.getMessage());
				}
				finally
				{
					if(conn != null)
					{
						conn.disconnect();
					}
					if(ir != null)
					{
						try
						{
							ir.close();
						}
						catch(Exception e)
						{
						}
					}
					if(br != null)
					{
						try
						{
							br.close();
						}
						catch(Exception e)
						{
						}
					}
				}
			}
		};
		// The caller's thread does not wait for the request; everything in run() happens on this
		// new thread.
		t.start();
		OnePassLogger.d(CLASS_NAME, StatusCode.xorDecode(""), VerificationMethodDescriptor.decodeXor(""));
	}
}
