/*
 * Sends a JSON body to a URL with HttpURLConnection and reports the result either as an Android
 * Bundle or through an IRaonHTTPCallback. On the Bundle path, responseToSync does the blocking
 * exchange, and responseToAsync runs it on a new thread and posts the Bundle to a Handler. The
 * callback path does the same exchange on its own worker thread, and for UAF_Operation requests it
 * adds a RaonChannelBinding JSON built from the server's TLS certificate. Both paths read timeouts
 * and extra headers from RaonHttpManager's static settings, and both build their TLS trust context
 * with trustHosts. The callback path also uses a socket factory registered in RaonHttpManager when
 * one is set.
 */
package com.priretec.onepass.common.http;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.context.struct.CertInfo;
import com.priretec.onepass.common.crypto.ks.KSDH;
import com.priretec.onepass.common.error.OPResultCode;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.common.util.OPCommonUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.TrustManager;
import javax.security.cert.X509Certificate;

/**
 * Every member is static, so the public constructor only creates an instance that holds no state.
 */
public class RaonHttpRequest
{
    private static final String TAG = "RaonHTTPRequest";
    
    public  static final String JWT = "";

    public static final String SESSIONKEY = "sessionKey";    //$NON-NLS-1$

    /**
     * Values for the requestType argument of the callback form of response. Any other value
     * reaches the end of the exchange without calling the callback.
     */
    public static final int UAF_Operation = 1;
    public static final int UAF_Operation_Completion = 2;
    
    /**
     * Keys of the Bundle built by responseToSync. RESULT and COMMAND_ID go with each reported
     * outcome, and DATA holds the body only on success. ERRORCODE and ERRORMSG are set only for a
     * non-200/201 status or an exception.
     */
    public static final String COMMAND_ID = "COMMAND_ID";
    public static final String RESULT = "RESULT";
    public static final String DATA = "DATA";
    public static final String ERRORCODE = "ERRORCODE";
    public static final String ERRORMSG = "ERRORMSG";

    public static int timeout;
    
    /**
     * RaonHttpManager keeps the timeouts in seconds; for example, 30 becomes 30000 ms. The value
     * is read again for each request, so a change applies to the next connection.
     */
    private static int getConnectTimeoutMillis()
    {
        return RaonHttpManager.getConnectionTimeoutSec() * 1000;
    }
    
    private static int getReadTimeoutMillis()
    {
        return RaonHttpManager.getReadTimeoutSec() * 1000;
    }
    
    public RaonHttpRequest()
    {
        
    }
    
    /**
     * Hands off to responseToAsync and returns at once. The Bundle arrives later on the Handler's
     * thread, so the log line after the call does not mean the request has finished.
     */
    public static void response( String url, String commandId, String jsonData, Handler handler)
    {
        OnePassLogger.d(TAG, OPResultCode.decryptString(""), CertInfo.decodeString(""));
        responseToAsync(url, commandId, jsonData, handler);
        OnePassLogger.i(TAG, OPResultCode.decryptString(""), CertInfo.decodeString(""));
    }
    
    /**
     * The caller's thread only starts a worker thread. Each call creates its own thread, so
     * concurrent requests run in parallel, and results can reach the Handler in any order.
     */
    public static void responseToAsync( final String url, final String commandId, final String jsonData, final Handler handler)
    {
        OnePassLogger.d(TAG, CertInfo.decodeString(""), OPResultCode.decryptString(""));
        
        Thread thread = new Thread()
        {
            public void run()
            {
                // The blocking network exchange runs on this worker thread because Android does
                // not allow network I/O on the main thread.
                Bundle bundle = responseToSync(url, commandId, jsonData);
                
                // The Message carries only the Bundle, and what, arg1 and obj keep their defaults.
                // The Handler must therefore read getData() and tell requests apart by COMMAND_ID.
                Message msg = new Message();
                msg.setData(bundle);
                
                handler.sendMessage(msg);
            }
        };
        thread.start();
            
        OnePassLogger.e(TAG, CertInfo.decodeString(""), ""); //$NON-NLS-1$
    }
    
    /**
     * Blocks until the exchange ends and folds every caught exception into the returned Bundle
     * instead of throwing. For example, a 404 gives RESULT false, ERRORCODE 404 and the server's
     * status text in ERRORMSG. A timeout gives RESULT false, ERRORCODE 206019 and the exception
     * message.
     */
    public static Bundle responseToSync( String url, String commandId, String jsonData)
    {
        OnePassLogger.d(TAG, OPResultCode.decryptString(""), CertInfo.decodeString(""));
        OnePassLogger.i(TAG, OPResultCode.decryptString(""),
                CertInfo.decodeString("")
                        + url);
        OnePassLogger.i(TAG, OPResultCode.decryptString(""),
                CertInfo.decodeString("")
                        + commandId);
        OnePassLogger.i(TAG, OPResultCode.decryptString(""),
                CertInfo.decodeString("")
                        + jsonData);

        HttpURLConnection urlConnection = null;
        Bundle bundle = new Bundle();

        boolean bResult = false;
        StringBuilder sbDataBuffer = null;
        SSLContext sslContext = null;

        // Starts a timer keyed by commandId. The matching checkTimeEnd is reached only when a
        // 200/201 body was read.
        OPCommonUtil.checkTimeStart(OPResultCode.decryptString("") + commandId + CertInfo.decodeString(""));

        try {
            URL urls = new URL(url);

            OnePassLogger.i(TAG, OPResultCode.decryptString(""), CertInfo.decodeString(""));

            // Only a protocol equal to this decoded name gets an HttpsURLConnection with the
            // custom trust context. Any other protocol uses the plain connection.
            if (OPResultCode.decryptString("").equalsIgnoreCase(urls.getProtocol())) {    //$NON-NLS-1$
                sslContext = trustHosts();

                OnePassLogger.i(TAG, CertInfo.decodeString(""), OPResultCode.decryptString(""));

                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urls.openConnection();
                // trustHosts returns null when the context cannot be built. The connection then
                // keeps the platform's default socket factory instead of failing.
                if (sslContext != null) {
                    httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                }
                urlConnection = httpsURLConnection;
            } else {
                OnePassLogger.i(TAG, CertInfo.decodeString(""), OPResultCode.decryptString(""));

                urlConnection = (HttpURLConnection) urls.openConnection();
            }

            if (urlConnection != null) {
                urlConnection.setConnectTimeout(getConnectTimeoutMillis());
                urlConnection.setReadTimeout(getReadTimeoutMillis());
                // The method name comes from the decoded string. setDoOutput(true) below is needed
                // before getOutputStream can send a body.
                urlConnection.setRequestMethod(CertInfo.decodeString(""));
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // Disables caching so every call reaches the server.
                urlConnection.setUseCaches(false);
                urlConnection.setDefaultUseCaches(false);
                urlConnection.setRequestProperty(OPResultCode.decryptString(""), CertInfo.decodeString("") );

                // These headers are applied after the fixed header above. Because
                // setRequestProperty replaces the value for the same key, an entry in the map
                // overrides it.
                HashMap<String, String> mapRequestProperty = RaonHttpManager.getRequestProperty();
                if (mapRequestProperty != null) {
                    Set<String> keys = mapRequestProperty.keySet();
                    for (String key : keys) {
                        OnePassLogger.i(TAG, OPResultCode.decryptString(""), CertInfo.decodeString(""));
                        String value = mapRequestProperty.get(key);
                        OnePassLogger.i(TAG, OPResultCode.decryptString(""), CertInfo.decodeString("") + key + OPResultCode.decryptString("") + value);
                        urlConnection.setRequestProperty(key, value);
                    }
                }

                OnePassLogger.i(TAG, CertInfo.decodeString(""), OPResultCode.decryptString(""));
                // getOutputStream opens the connection, so every request property must be set
                // before this line.
                OutputStream out = urlConnection.getOutputStream();

                try {
                    // getBytes() with no argument encodes with the platform default charset.
                    out.write(jsonData.getBytes());
                    out.flush();
                    out.close();
                }
                finally {
                    // Closes the stream again if write or flush threw. On the normal path the
                    // stream is already closed, and any exception from this second close is
                    // swallowed.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e) {
                        }
                    }
                }

                OnePassLogger.i(TAG, CertInfo.decodeString(""), OPResultCode.decryptString(""));
                // Blocks until the status line arrives. The read timeout bounds the wait, and a
                // timeout is thrown into the outer catch.
                int nResponseCode = urlConnection.getResponseCode();
                OnePassLogger.i(TAG, CertInfo.decodeString(""), OPResultCode.decryptString("") + nResponseCode);

                // Only 200 and 201 count as success. Any other status, 204 included, goes to the
                // else branch and becomes the ERRORCODE.
                if( nResponseCode == HttpURLConnection.HTTP_OK || nResponseCode == HttpURLConnection.HTTP_CREATED )
                {
                    OnePassLogger.i(TAG, CertInfo.decodeString(""), OPResultCode.decryptString(""));
                    InputStream inputStream = urlConnection.getInputStream();
                    // The response charset is given by name through the decoded string. An unknown
                    // name throws and ends in the catch with code 206019.
                    InputStreamReader reader = new InputStreamReader( inputStream, CertInfo.decodeString(""));
                    BufferedReader in = null;

                    try {
                        OnePassLogger.i(TAG, OPResultCode.decryptString(""), CertInfo.decodeString(""));
                        in = new BufferedReader(reader);
                        String readLine = null;

                        sbDataBuffer = new StringBuilder();
                        while ((readLine = in.readLine()) != null)
                        {
                            // readLine removes line terminators, so the decoded separator is
                            // appended after every line, the last one included. For example, a
                            // body "a\nb" becomes "a", separator, "b", separator.
                            sbDataBuffer.append(readLine + OPResultCode.decryptString("")); 
                        }
                        in.close();
                        in = null;

                        reader.close();
                        reader = null;

                        OnePassLogger.i(TAG, CertInfo.decodeString(""), OPResultCode.decryptString(""));
                    }
                    finally {
                        // The readers are set to null after a normal close, so this cleanup runs
                        // only when reading threw part way.
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (Exception e) {
                            }
                        }
                        
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                    
                    bResult = true;
                } else {
                    OnePassLogger.i(TAG, OPResultCode.decryptString(""), CertInfo.decodeString(""));

                    // The status text goes into ERRORMSG next to the numeric code. DATA is not set
                    // on this path.
                    String responseMessage = urlConnection.getResponseMessage();
                    OnePassLogger.i(TAG, OPResultCode.decryptString(""), CertInfo.decodeString("") + responseMessage);

                    bResult = false;
                    bundle.putBoolean(RESULT, bResult);
                    bundle.putString(COMMAND_ID, commandId);
                    bundle.putInt(ERRORCODE, nResponseCode);
                    bundle.putString(ERRORMSG, responseMessage);
                }
            }
            
            // Reached only after a 200/201 body was read completely. Every other outcome has
            // already filled the Bundle.
            if (bResult == true) {
                OnePassLogger.i(TAG, CertInfo.decodeString(""), OPResultCode.decryptString(""));
                OnePassLogger.i(TAG, CertInfo.decodeString(""), OPResultCode.decryptString(""));

                // The header is read before disconnect() releases the connection, then stored in
                // the Bundle next to DATA.
                String headerField = urlConnection.getHeaderField(CertInfo.decodeString(""));

                urlConnection.disconnect();

                OPCommonUtil.checkTimeEnd(OPResultCode.decryptString("") + commandId + CertInfo.decodeString(""));

                // A 200/201 with an empty body is reported as RESULT false without an ERRORCODE,
                // unlike HTTP and exception failures.
                if (sbDataBuffer.toString() != null && !sbDataBuffer.toString().equals("")) //$NON-NLS-1$
                {
                    OnePassLogger.i(TAG, OPResultCode.decryptString(""),
                            CertInfo.decodeString("")
                                    + sbDataBuffer.toString());
                    bResult = true;
                    bundle.putBoolean(RESULT, bResult);
                    bundle.putString(COMMAND_ID, commandId);
                    bundle.putString(DATA, sbDataBuffer.toString());
                    bundle.putString("", headerField);
                } else {
                    OnePassLogger.i(TAG, OPResultCode.decryptString(""), CertInfo.decodeString(""));
                    bResult = false;
                    bundle.putBoolean(RESULT, bResult);
                    bundle.putString(COMMAND_ID, commandId);
                }
                // The Strings placed in the Bundle are separate objects from the builder, so
                // clearing it does not change them.
                sbDataBuffer.setLength(0);
            }
        }
        catch (Exception e) {
            // Any exception maps to code 206019, whatever its cause. Examples include a malformed
            // URL, a connect or read timeout, and a failed stream.
            OnePassLogger.e(TAG, OPResultCode.decryptString(""),
                    CertInfo.decodeString("")
                            + e.getMessage());

            bResult = false;
            bundle.putBoolean(RESULT, bResult);
            bundle.putString(COMMAND_ID, commandId);
            bundle.putInt(ERRORCODE, 206019);
            bundle.putString(ERRORMSG, e.getMessage());
        }
        finally {
            // Clears the buffer on every exit path, including exceptions thrown after the body was
            // read.
            if (sbDataBuffer != null) {
                sbDataBuffer.setLength(0);
            }
        }

        OnePassLogger.d(TAG, OPResultCode.decryptString(""), CertInfo.decodeString(""));
        return bundle;
    }

    /**
     * Posts jsonData to url on a background thread and reports the outcome to the callback.
     *
     * @param url target address
     * @param requestType UAF_Operation or UAF_Operation_Completion
     * @param jsonData data to send
     * @param callback receives the response or the error
     */
    public static void response(final String url, final int requestType, final String jsonData,
                                final IRaonHTTPCallback callback) {
        // Every callback runs on this worker thread, not the caller's, so a callback that touches
        // the UI must switch threads itself.
        Thread thread = new Thread() {
            public void run() {
                OnePassLogger.d(TAG, KSDH.decodeXor(""),
                        CertInfo.decodeString(""));
                OnePassLogger.i(TAG, KSDH.decodeXor(""),
                        CertInfo.decodeString("")
                                + url);
                OnePassLogger.i(TAG, KSDH.decodeXor(""),
                        CertInfo.decodeString("")
                                + requestType);
                OnePassLogger.i(TAG, KSDH.decodeXor(""),
                        CertInfo.decodeString("")
                                + jsonData);

                HttpURLConnection urlConnection = null;

                // Set once the response body has been read
                boolean                bResult         = false;
    
                StringBuilder          sbDataBuffer    = null;
                SSLContext                  sslContext      = null;
    
                // The matching checkTimeEnd runs only on the success path, so error returns leave
                // the timer open.
                OPCommonUtil.checkTimeStart(KSDH.decodeXor(""));

                try {
                    URL urls = new URL(url);

                    if (CertInfo.decodeString("")
                            .equalsIgnoreCase(urls.getProtocol())) {
                        OnePassLogger.i(TAG, KSDH.decodeXor(""),
                                CertInfo.decodeString(""));

                        sslContext = trustHosts();
                        // Unlike responseToSync, a missing trust context stops the request:
                        // onError(206019) is called and the thread returns without connecting.
                        if(sslContext == null) {
                            callback.onError(206019, KSDH.decodeXor(""));
                            return;
                        }

                        OnePassLogger.i(TAG, CertInfo.decodeString(""),
                                KSDH.decodeXor(""));

                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urls.openConnection();
                        if (sslContext != null) {
                            // A socket factory registered in RaonHttpManager takes precedence. The
                            // context's own factory is used only when none is registered.
                            httpsURLConnection.setSSLSocketFactory(RaonHttpManager.getSSLSocketFactory() != null ? RaonHttpManager.getSSLSocketFactory() : sslContext.getSocketFactory());
                        }
                        urlConnection = httpsURLConnection;
                    } else {
                        OnePassLogger.i(TAG, CertInfo.decodeString(""),
                                KSDH.decodeXor(""));

                        urlConnection = (HttpURLConnection) urls.openConnection();
                    }

                    if (urlConnection != null) {
                        urlConnection.setConnectTimeout(getConnectTimeoutMillis());
                        urlConnection.setReadTimeout(getReadTimeoutMillis());
                        urlConnection.setRequestMethod(CertInfo.decodeString(""));
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        urlConnection.setUseCaches(false);
                        urlConnection.setDefaultUseCaches(false);
                        // Two fixed headers are set before the manager's map, so a map entry with
                        // the same key replaces either of them.
                        urlConnection.setRequestProperty(
                                KSDH.decodeXor(""),
                                CertInfo.decodeString(""));
                        urlConnection.setRequestProperty(KSDH.decodeXor(""),  // $NON-NLS-1$
                                CertInfo.decodeString(""));    // $NON-NLS-1$

                        HashMap<String, String> mapRequestProperty = RaonHttpManager.getRequestProperty();
                        if (mapRequestProperty != null) {
                            Set<String> keys = mapRequestProperty.keySet();
                            for (String key : keys) {
                                OnePassLogger.i(TAG, KSDH.decodeXor(""), CertInfo.decodeString(""));
                                String value = mapRequestProperty.get(key);
                                OnePassLogger.i(TAG, KSDH.decodeXor(""),
                                        CertInfo.decodeString("") + key + KSDH.decodeXor("") + value);
                                urlConnection.setRequestProperty(key, value);
                            }
                        }

                        OnePassLogger.i(TAG, CertInfo.decodeString(""),
                                KSDH.decodeXor(""));
                        OutputStream out = urlConnection.getOutputStream();

                        try {
                            // The body is encoded with the platform default charset, as in
                            // responseToSync.
                            out.write(jsonData.getBytes());
                            out.flush();
                            out.close();
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (Exception e) {
                                }
                            }
                        }

                        OnePassLogger.i(TAG, CertInfo.decodeString(""),
                                KSDH.decodeXor(""));
                        int nResponseCode = urlConnection.getResponseCode();
                        // Same success rule as responseToSync: only 200 or 201 leads to reading
                        // the body.
                        if (nResponseCode == HttpURLConnection.HTTP_OK || nResponseCode == 201) {
                            OnePassLogger.i(TAG, CertInfo.decodeString(""),
                                    KSDH.decodeXor(""));
                            InputStream inputStream = urlConnection.getInputStream();
                            InputStreamReader reader = new InputStreamReader(inputStream, CertInfo.decodeString(""));
                            BufferedReader in = null;

                            try {
                                OnePassLogger.i(TAG, KSDH.decodeXor(""),
                                        CertInfo.decodeString(""));
                                in = new BufferedReader(reader);
                                String readLine = null;

                                sbDataBuffer = new StringBuilder();
                                while ((readLine = in.readLine()) != null) {
                                    sbDataBuffer.append( readLine + KSDH.decodeXor("")); // $NON-NLS-1$
                                }
                                in.close();
                                in = null;

                                reader.close();
                                reader = null;
                            } finally {
                                if (reader != null) {
                                    try {
                                        reader.close();
                                    } catch (Exception e) {
                                    }
                                }

                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            bResult = true;

                    } else {
                        // A non-success status is reported as onError(206019) with the status
                        // appended to the message. bResult stays false, so no onSuccess follows.
                        callback.onError(206019, CertInfo.decodeString("") + nResponseCode);
                    }
                }

                if (bResult == true) {
                    OnePassLogger.i(TAG, CertInfo.decodeString(""), KSDH.decodeXor(""));
                    OnePassLogger.i(TAG, CertInfo.decodeString(""), KSDH.decodeXor(""));
                    OnePassLogger.i(TAG, CertInfo.decodeString(""), KSDH.decodeXor(""));
                    // The header is read and logged before disconnect, then passed to onSuccess as
                    // its third argument.
                    String headerField = urlConnection.getHeaderField(CertInfo.decodeString(""));
                    OnePassLogger.i(TAG, KSDH.decodeXor(""), CertInfo.decodeString("") + headerField);

                    urlConnection.disconnect();

                    OPCommonUtil.checkTimeEnd(KSDH.decodeXor(""));

                    // A successful status with an empty body is reported as onError(206021) rather
                    // than as success.
                    if (sbDataBuffer.toString() != null && !sbDataBuffer.toString().equals("")) //$NON-NLS-1$
                    {
                        OnePassLogger.i(TAG, KSDH.decodeXor(""),
                                CertInfo.decodeString("")
                                        + sbDataBuffer.toString());
                        bResult = true;
                        // requestType chooses the second argument given to onSuccess.
                        if (requestType == RaonHttpRequest.UAF_Operation)
                        {
                            // The binding is serialized with toJSON whether or not a server
                            // certificate could be attached.
                            RaonChannelBinding channelBinding = new RaonChannelBinding();
              
                            //==================================================================================================
                            // Set TLS Server Certificate
                            //==================================================================================================
                            if( Build.VERSION.SDK_INT >= 27 )   // Build.VERSION_CODES.O_MR1
                            {                               
                                // On API 27 and up, the certificate is read from the connection
                                // itself. The protocol check keeps a plain HttpURLConnection out
                                // of the HttpsURLConnection cast. getServerCert returns null on
                                // any exception, and the binding then carries no certificate.
                                if( KSDH.decodeXor("").equalsIgnoreCase(urls.getProtocol()) )
                                {
                                    byte[] serverCert = getServerCert( (HttpsURLConnection) urlConnection );
                                    if( serverCert != null )
                                        channelBinding.setTLSServerCertificate( serverCert );
                                }
                            }                           
                            else
                            {
                                // Below API 27, the certificate comes from the context's client
                                // session cache. For a plain URL, sslContext is still null, so
                                // getServerCert returns null and no certificate is set.
                                byte[] serverCert = getServerCert( sslContext );
                                if( serverCert != null )
                                    channelBinding.setTLSServerCertificate( serverCert );
                            }
                            // For an operation request, the second argument is the channel-binding
                            // JSON.
                            callback.onSuccess(sbDataBuffer.toString(), channelBinding.toJSON(), headerField);
                        }
                        else if (requestType == RaonHttpRequest.UAF_Operation_Completion) {
                            // For a completion request, the original request JSON is passed back
                            // in place of a binding.
                            callback.onSuccess(sbDataBuffer.toString(), jsonData, headerField);
                        } else {
                            // Any other requestType is only logged, so the callback gets neither
                            // onSuccess nor onError.
                            OnePassLogger.e(TAG, CertInfo.decodeString(""),
                                    KSDH.decodeXor(""));
                        }
                    } else {
                        OnePassLogger.i(TAG, CertInfo.decodeString(""),
                                KSDH.decodeXor(""));
                        bResult = false;
                        callback.onError(206021, CertInfo.decodeString(""));
                    }
                }
            }
            catch( final Exception e ) {
                OnePassLogger.e(TAG, KSDH.decodeXor(""), CertInfo.decodeString("") + e.getMessage());
                // Any exception maps to 206019 with its message. This includes an exception thrown
                // from onSuccess inside the try, so a callback can receive onError after
                // onSuccess.
                callback.onError(206019, e.getMessage());
            }

                OnePassLogger.d(TAG, KSDH.decodeXor(""),
                        CertInfo.decodeString(""));
            }
        };
        thread.start();
    }


	/**
	 * Builds an SSLContext whose only trust manager is a Raon one: RaonExtendedTrustManager on API
	 * 24 (N) and up, RaonTrustManager below. Passing null key managers means no client certificate
	 * is offered, and each call seeds a fresh SecureRandom. Exceptions are logged, not thrown. If
	 * getInstance fails, the result is null, which responseToSync tolerates and the callback path
	 * turns into onError.
	 */
	public static SSLContext trustHosts()
	{
		OnePassLogger.d(TAG, OPResultCode.decryptString(""), CertInfo.decodeString(""));
        
		SSLContext sslContext = null;

        try
        {
            OnePassLogger.i(TAG, OPResultCode.decryptString(""), CertInfo.decodeString(""));
            sslContext = SSLContext.getInstance( OPResultCode.decryptString("") );
            
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
                sslContext.init(null, new TrustManager[]{ new RaonExtendedTrustManager() }, new SecureRandom());
            else
                sslContext.init(null, new TrustManager[]{ new RaonTrustManager() }, new SecureRandom());  
        }
        catch( Exception e )
        {
            OnePassLogger.e(TAG, CertInfo.decodeString(""), OPResultCode.decryptString("") + e.getMessage());
        }

		OnePassLogger.d(TAG, CertInfo.decodeString(""), OPResultCode.decryptString(""));
		return sslContext;
	}
    
    /**
     * Returns the DER encoding of the first certificate in the server's chain, which is the peer's
     * own certificate. Any exception gives null. Examples are a connection that never completed a
     * handshake or an empty chain.
     */
    public static byte[] getServerCert( HttpsURLConnection httpsURLConn )
    {
        OnePassLogger.d(TAG, OPResultCode.decryptString(""), CertInfo.decodeString(""));
        
        byte[]   serverCert = null;
        
        try 
        {
            serverCert = httpsURLConn.getServerCertificates()[0].getEncoded();

        } 
        catch (Exception e)
        {
            OnePassLogger.d(TAG, OPResultCode.decryptString(""), e.getMessage());
        } 
        
        OnePassLogger.d(TAG, CertInfo.decodeString(""), OPResultCode.decryptString(""));
        return serverCert;
    }
    
    // Reads the peer certificate from the first cached client session of the context
    public static byte[] getServerCert( SSLContext sslContext )
    {
        OnePassLogger.d(TAG, CertInfo.decodeString(""), OPResultCode.decryptString(""));
        
        byte[] serverCert = null;
        // A null context returns null at once; this happens for plain connections in the callback
        // path.
        if( sslContext != null )
        {
            SSLSessionContext sslSessionContext = sslContext.getClientSessionContext();
            // Only the first session id returned by the enumeration is examined, so which cached
            // session supplies the certificate depends on the enumeration's order.
            Enumeration<byte[]> enumerationSSHSessionContextIds = sslSessionContext.getIds();
        
            if( enumerationSSHSessionContextIds != null && enumerationSSHSessionContextIds.hasMoreElements() )
            {
                byte[] Id = enumerationSSHSessionContextIds.nextElement();

                try
                {
                    // getPeerCertificateChain returns the legacy javax.security.cert type imported
                    // above. Index 0 is the server's own certificate, and getEncoded gives its DER
                    // bytes. A session that is gone or has no chain ends in the catch, and the
                    // method returns null.
                    X509Certificate certificate = sslSessionContext.getSession(Id).getPeerCertificateChain()[0];
            
                    serverCert = certificate.getEncoded();
                    
                    OnePassLogger.i(TAG, CertInfo.decodeString(""), OPResultCode.decryptString(""));
                    OnePassLogger.i(TAG, CertInfo.decodeString(""), OPResultCode.decryptString("") +  certificate.getIssuerDN());
                    OnePassLogger.i(TAG, CertInfo.decodeString(""), OPResultCode.decryptString("") +  certificate.getSubjectDN());
                }
                catch( Exception e )
                {
                    OnePassLogger.e(TAG, CertInfo.decodeString(""),  OPResultCode.decryptString("") + e.getMessage() );
                }
            }
        }
        
        OnePassLogger.d(TAG, CertInfo.decodeString(""), OPResultCode.decryptString(""));
        return serverCert;      
    }
}
