package com.quarira.transkey.util;

import com.quarira.transkey.HttpStrings;
import com.quarira.transkey.crypto.TransKeyProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TransKeyHttpConnection {

	public static String xorDecode(Object param)
	{
	    String str;
	    char[] aChars;
	    char[] result;
	    int    i;
	    char   key = '\u004B';
	    char   prevKey = '\u0006';
	 
	    str = (String)param;
	    aChars = str.toCharArray();
	 
	    i = aChars.length - 1;
	    result = new char[i+1];
	    
	    while (i >= 0) {
	        result[i] = (char) (aChars[i] ^ key);
	        if (i - 1 >= 0) {
	            result[i-1] = (char) (aChars[i-1] ^ prevKey);
	        }
	        i = i - 2;
		}
		return new String(result);
	}
	
	private static void init(){
	}
	
	
    static public String  sendJson(String url, String message) 
    {
    	TransKeyHttpConnection.init();
		
		OutputStream os = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;

		URL obj;
		HttpURLConnection conn = null;
		try {
			obj = new URL(url);
			conn = (HttpURLConnection) obj.openConnection();
			conn.setRequestMethod(HttpStrings.decodeHttpString(""));
			conn.setRequestProperty(TransKeyProvider.decodeString(""),HttpStrings.decodeHttpString(""));
			conn.setRequestProperty(TransKeyProvider.decodeString(""),HttpStrings.decodeHttpString(""));
			conn.setRequestProperty(TransKeyProvider.decodeString(""),HttpStrings.decodeHttpString(""));
			conn.setConnectTimeout(7000);
			conn.setReadTimeout(7000);
			conn.setDoOutput(true);
			conn.setDoInput(true);

			// send request body
			os = conn.getOutputStream();
			os.write(message.getBytes());
			os.flush();
			os.close();
			
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				baos = new ByteArrayOutputStream();
				byte[] byteBuffer = new byte[1024];
				byte[] byteData = null;
				int nLength = 0;
				while((nLength = is.read(byteBuffer, 0, byteBuffer.length)) != -1) {
					baos.write(byteBuffer, 0, nLength);
				}
				byteData = baos.toByteArray();
				
				String response = new String(byteData);
				// rejects a response that is not valid JSON
				new JSONObject(response);
				return response;
			}
		
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}

     	return null;
     }
}
