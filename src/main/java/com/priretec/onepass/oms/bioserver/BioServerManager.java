/*
 * Sends bio-server requests and hands their results back through an Android Handler. Each request
 * method fills a request-context object, turns it into JSON, records the caller's resId in
 * resultWhat, and passes the JSON, a command name and responseCallback to the HTTP helper. The
 * target URL is built from two static fields, so setTopsUrl must be called before any request and
 * the values are shared by every instance. sendResult posts a result Bundle to the handler given
 * through setResultHandler, using resultWhat as the message code.
 */
package com.priretec.onepass.oms.bioserver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.onepass.common.http.RaonHttpRequest;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.fido.tlv.TlvParser;
import com.priretec.onepass.oms.asm.api.dialog.ASMAccessDlgHelper;
import com.priretec.onepass.oms.bioserver.context.RequestServiceAuthContext;
import com.priretec.onepass.oms.bioserver.context.RequestServiceChangeConfirmContext;
import com.priretec.onepass.oms.bioserver.context.RequestServiceChangeContext;
import com.priretec.onepass.oms.bioserver.context.RequestServiceLockStatusContext;
import com.priretec.onepass.oms.bioserver.context.RequestServiceRegistContext;
import com.priretec.onepass.oms.bioserver.context.RequestServiceReleaseContext;
import com.priretec.onepass.oms.bioserver.context.RequestServiceVerifyContext;

public class BioServerManager {
	/**
	 * BioServer 요청 결과 코드 Key
	 */
	public static final String KEY_RESULTCODE = "resultCode";
	
	/**
	 * BioServer 요청 결과 메시지 Key
	 */
	public static final String KEY_RESULTMSG = "resultMsg";
	
	/**
	 * BioServer 요청 결과 데이터 Key
	 */
	public static final String KEY_RESULTDATA = "resultData";
	
	/**
	 * 잠금 상태 Key
	 */
	public static final String KEY_LOCKSTATUS = "lockStatus";
	
	/**
	 * 키잠김 일시 Key
	 */
	public static final String KEY_LOCKDT = "lockDt";
	
	/**
	 * 인증 실패 횟수 Key
	 */
	public static final String KEY_AUTHFAILCNT = "authFailCnt";
	
	/**
	 * 인증 실패 허용 횟수 Key
	 */
	public static final String KEY_AUTHFAILALLOWCNT = "authFailAllowCnt";
	
	/**
	 * 인증 실패 횟수 제한을 위한 제한 구분 정보 Key
	 */
	public static final String KEY_LIMITTARGET = "limitTarget";
	
	/**
	 * 인증 실패 유형 정보 Key
	 */
	public static final String KEY_AUTHFAILTYPE = "authFailType";
	
	private static final String tag = "BioServerManager";

	/**
	 * Static, so changing it through setServiceRequestPath affects every BioServerManager at once.
	 */
	private static String serviceRequestPath = "/bioDevice/serviceRequest.do";
	/**
	 * Null until setTopsUrl is called; string concatenation in buildServiceUrl then yields a URL
	 * beginning with the text "null".
	 */
	private static String topsUrl;
	
	public static String getServiceRequestPath() {
		return serviceRequestPath;
	}
	
	public static void setServiceRequestPath(String serviceRequestPath) {
		BioServerManager.serviceRequestPath = serviceRequestPath;
	}

	public static String getTopsUrl() {
		return topsUrl;
	}

	public static void setTopsUrl(String requestUrl) {
		BioServerManager.topsUrl = requestUrl;
	}
	
	private Context context = null;
	private Handler resultHandler = null;
	/**
	 * Message code for the next sendResult; each request method overwrites it, so after two
	 * requests on one instance it holds the later resId.
	 */
	private int resultWhat = 0;
	/**
	 * Created with a reference to this manager and passed as the response handler to every
	 * request.
	 */
	private Handler responseCallback = new BioServerMessageHandler(this);
	
	/**
	 * Joins topsUrl and serviceRequestPath with no separator; the path starts with a slash, so a
	 * topsUrl ending in a slash gives a double slash.
	 */
	private String buildServiceUrl () {
		OnePassLogger.i(tag, ASMAccessDlgHelper.decodeString(""),TlvParser.decodeString("")+getTopsUrl() + getServiceRequestPath());
		return getTopsUrl() + getServiceRequestPath();
	}
	
	public BioServerManager(Context context) {
		OnePassLogger.d(tag,"BioServerManager",ASMAccessDlgHelper.decodeString(""));
		this.context = context;
		OnePassLogger.d(tag, "BioServerManager", TlvParser.decodeString(""));
	}
	
	/**
	 * Handler that receives results from sendResult; until it is set, results are dropped.
	 */
	public void setResultHandler(Handler resultHandler) {
		OnePassLogger.d(tag, ASMAccessDlgHelper.decodeString(""), TlvParser.decodeString(""));
		this.resultHandler = resultHandler;
		OnePassLogger.d(tag, ASMAccessDlgHelper.decodeString(""), TlvParser.decodeString(""));
	}
	
	/**
	 * If no result handler is set, only a warning is logged and the bundle is discarded; otherwise
	 * a message taken from obtainMessage carries resultWhat as its what and the bundle as its
	 * data.
	 */
	final void sendResult(Bundle bundle) {
		OnePassLogger.d(tag,TlvParser.decodeString(""),ASMAccessDlgHelper.decodeString(""));
		if( resultHandler == null ) {
			OnePassLogger.w(tag,TlvParser.decodeString(""),ASMAccessDlgHelper.decodeString(""));
		} else {
			Message message = resultHandler.obtainMessage();
		 	message.what = this.resultWhat;
		 	message.setData(bundle);
		 	// sendMessage queues the message to the handler's own thread, so the caller sees the
		 	// result there and not in this call.
		 	resultHandler.sendMessage(message);
		}
		OnePassLogger.d(tag,TlvParser.decodeString(""),ASMAccessDlgHelper.decodeString(""));
	}
	
	/**
	 * Registers bio data for a key on a device under transaction trId, sent as the command
	 * "requestServiceRegist"; resId becomes the what of the result message.
	 */
	public void regist(String bioData, String deviceId, String keyId, String trId, int resId) {
		OnePassLogger.d(tag,ASMAccessDlgHelper.decodeString(""),TlvParser.decodeString(""));
		RequestServiceRegistContext contextObj = new RequestServiceRegistContext();
		contextObj.setBioData(bioData);
		contextObj.setDeviceId(deviceId);
		contextObj.setKeyId(keyId);
		contextObj.setTrId(trId);
		String param = contextObj.toJSON();
		// Set before the request is sent, so a result delivered during the send already carries
		// this resId.
		resultWhat = resId;
		OnePassLogger.i(tag, ASMAccessDlgHelper.decodeString(""), contextObj.toString());
		OnePassLogger.i(tag, TlvParser.decodeString(""), ASMAccessDlgHelper.decodeString("")+resId);
		RaonHttpRequest.response(buildServiceUrl(), "requestServiceRegist", param, responseCallback);
		OnePassLogger.d(tag, TlvParser.decodeString(""), ASMAccessDlgHelper.decodeString(""));
	}
	
	/**
	 * Same flow as regist, adding aaid to the context and sending the command
	 * "requestServiceAuth".
	 */
	public void authenticate(String bioData, String deviceId, String keyId, String trId, String aaid, int resId) {		
		OnePassLogger.d(tag, TlvParser.decodeString(""), ASMAccessDlgHelper.decodeString(""));		
		RequestServiceAuthContext contextObj = new RequestServiceAuthContext();
		contextObj.setBioData(bioData);
		contextObj.setDeviceId(deviceId);
		contextObj.setKeyId(keyId);
		contextObj.setTrId(trId);
		contextObj.setAaid(aaid);
		String param = contextObj.toJSON();
		resultWhat = resId;

		OnePassLogger.i(tag, TlvParser.decodeString(""), contextObj.toString());
		OnePassLogger.i(tag, ASMAccessDlgHelper.decodeString(""), TlvParser.decodeString("")+resId);
		
		RaonHttpRequest.response(buildServiceUrl(), "requestServiceAuth", param, responseCallback);
		OnePassLogger.d(tag, ASMAccessDlgHelper.decodeString(""), TlvParser.decodeString(""));
	}
	
	/**
	 * Releases one or more keys of a device in a single request, the command
	 * "requestServiceRelease"; no bio data is sent.
	 */
	public void deregist(String deviceId, String[] keyIds, String trId, int resId ) {		
		OnePassLogger.d(tag, TlvParser.decodeString(""), ASMAccessDlgHelper.decodeString(""));
		RequestServiceReleaseContext contextObj = new RequestServiceReleaseContext();
		contextObj.setDeviceId(deviceId);
		contextObj.setKeyIds(keyIds);
		contextObj.setTrId(trId);
		String param = contextObj.toJSON();
		resultWhat = resId;
		OnePassLogger.i(tag,TlvParser.decodeString(""),contextObj.toString());
		OnePassLogger.i(tag, ASMAccessDlgHelper.decodeString(""), TlvParser.decodeString("")+resId);
		
		RaonHttpRequest.response(buildServiceUrl(), "requestServiceRelease", param, responseCallback);
		OnePassLogger.d(tag, ASMAccessDlgHelper.decodeString(""), TlvParser.decodeString(""));
	}
	
	public void isEnrollment() {}
	
	/**
	 * Queries the lock state of a key for a site and service, the command
	 * "requestServiceChkLockSts"; unlike the other requests it sends no transaction id.
	 */
	public void checkLockStatus(String requestKeyId, String siteId, String svcId, String deviceId, int resId) {		
		OnePassLogger.d(tag, ASMAccessDlgHelper.decodeString(""), TlvParser.decodeString(""));
		RequestServiceLockStatusContext contextObj = new RequestServiceLockStatusContext();
		// The requestKeyId argument is stored as the context's keyId.
		contextObj.setKeyId(requestKeyId);
		contextObj.setSiteId(siteId);
		contextObj.setSvcId(svcId);
		contextObj.setDeviceId(deviceId);
		String param = contextObj.toJSON();
		resultWhat = resId;
		OnePassLogger.i(tag, ASMAccessDlgHelper.decodeString(""), contextObj.toString());
		OnePassLogger.i(tag, TlvParser.decodeString(""), ASMAccessDlgHelper.decodeString("")+resId);
		RaonHttpRequest.response(buildServiceUrl(), "requestServiceChkLockSts", param, responseCallback);
		OnePassLogger.d(tag, TlvParser.decodeString(""), ASMAccessDlgHelper.decodeString(""));
	}

	/**
	 * Sends both the current and the replacement bio data in one "requestServiceChange" request,
	 * scoped by site and service.
	 */
	public void change(String keyId, String oldBioData, String newBioData, String deviceId, String trId, String siteId, String svcId, int resId) {
		OnePassLogger.d(tag, ASMAccessDlgHelper.decodeString(""), TlvParser.decodeString(""));
		RequestServiceChangeContext contextObj = new RequestServiceChangeContext();
		contextObj.setDeviceId(deviceId);
		contextObj.setKeyId(keyId);
		// The new bio data goes into the bioData field and the old bio data into oldBioData, so
		// swapping the two arguments would reverse the change.
		contextObj.setBioData(newBioData);
		contextObj.setOldBioData(oldBioData);
		contextObj.setTrId(trId);
		contextObj.setSiteId(siteId);
		contextObj.setSvcId(svcId);
		String param = contextObj.toJSON();
		resultWhat = resId;
		
		OnePassLogger.i(tag, ASMAccessDlgHelper.decodeString(""), contextObj.toString());
		OnePassLogger.i(tag, TlvParser.decodeString(""), ASMAccessDlgHelper.decodeString("")+resId);
		
		RaonHttpRequest.response(buildServiceUrl(), "requestServiceChange", param, responseCallback);
		OnePassLogger.d(tag, TlvParser.decodeString(""), ASMAccessDlgHelper.decodeString(""));
	}
	
	/**
	 * Sends only the transaction id, under the command "requestServiceChangeConfirm", so trId must
	 * match the id used in the change request it confirms.
	 */
	public void changeConfirm(String trId, int resId) {
		OnePassLogger.d(tag, TlvParser.decodeString(""), ASMAccessDlgHelper.decodeString(""));
		RequestServiceChangeConfirmContext contextObj = new RequestServiceChangeConfirmContext();
		contextObj.setTrId(trId);
		String param = contextObj.toJSON();
		resultWhat = resId;
		
		OnePassLogger.i(tag, TlvParser.decodeString(""), contextObj.toString());
		OnePassLogger.i(tag, ASMAccessDlgHelper.decodeString(""), TlvParser.decodeString("")+resId);
		
		RaonHttpRequest.response(buildServiceUrl(), "requestServiceChangeConfirm", param, responseCallback);
		OnePassLogger.d(tag, ASMAccessDlgHelper.decodeString(""), TlvParser.decodeString(""));
	}
	
	/**
	 * Builds a verify context with the same fields as authenticate plus site and service ids, sent
	 * as the command "requestServiceVerify".
	 */
	public void changeVerify(String deviceId, String keyId, String bioData, String trId, String siteId, String svcId, String aaid, int resId) {
		OnePassLogger.d(tag, ASMAccessDlgHelper.decodeString(""), TlvParser.decodeString(""));
		RequestServiceVerifyContext contextObj = new RequestServiceVerifyContext();
		
		contextObj.setDeviceId(deviceId);
		contextObj.setKeyId(keyId);
		contextObj.setBioData(bioData);
		contextObj.setTrId(trId);
		contextObj.setSiteId(siteId);
		contextObj.setSvcId(svcId);
		contextObj.setAaid(aaid);
		String param = contextObj.toJSON();
		resultWhat = resId;
		
		OnePassLogger.i(tag, ASMAccessDlgHelper.decodeString(""), contextObj.toString());
		OnePassLogger.i(tag, TlvParser.decodeString(""), ASMAccessDlgHelper.decodeString("")+resId);
		
		RaonHttpRequest.response(buildServiceUrl(), "requestServiceVerify", param, responseCallback);
		OnePassLogger.d(tag, TlvParser.decodeString(""), ASMAccessDlgHelper.decodeString(""));
	}
}
