package com.priretec.onepass.common.http;

/**
 * <b>Description :   </b><br>
 * HTTP 통신 결과에 따른 {@link IRaonHTTPCallback}로그 콜백<br>
 *  <br><br>
 *
 * <b>Methods : </b><br>
 *<table>
 *   <tr><td>@see</td>
 *   <td>{@link #onSuccess(String , String, String )}</td>
 *   <td>: success callback</td></tr>
 *   <tr><td>@see</td>
 *   <td>{@link #onError(int , String)}</td>
 *   <td>: failure callback</td></tr>
 *</table>
 */
public interface IRaonHTTPCallback {
	
	 /**
	 * <b>Description :  HTTP request completed successfully </b><br>
	 * 
   	 * @param url String value of request url.
	 * @param cookie String value of response cookie.
	 * @param data String value of response header of resonse data.
     **/
	void onSuccess(String url, String cookie, String data);
	
	 /**
	 * <b>Description : HTTP request error. </b><br>
	 * 
	 * @param errCode int value of error code.
	 * @param url String value of request url.
     **/
	void onError(int errCode, String url);
}
