/*
 * Runs push-registration calls against a receiver server over HTTP and reports each outcome as a
 * map of string codes and messages. runTask picks one private operation by its OP_ code, runs it
 * inside an AsyncTask on a shared thread pool, and hands a copy of the result to
 * onRegistrationResult on a fresh thread. Most operations first get an auth key from
 * requestAuthKey or requestAuthKeyWithTempId, which reuse a stored key or ask the server and store
 * its answer, then post form fields and fold the JSON reply into RESULT_CODE and RESULT_MSG
 * through parseResponse. Registration steps also persist PSID, CUID and the UPNS server address
 * through PushUtils and may start or reconnect the push connection. The instance field authKey and
 * the static retryCount are shared state; a 400 or 40100 result clears the stored key and reruns
 * the operation once.
 */
package app.client.push.library.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import m.client.push.library.PushHandler;
import m.client.push.library.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.push.util.AuthKeyGenerator;
import app.push.util.PushUtils;

import common.DebugLogger;
import common.Logger;
import common.PushSettings;
import common.PushInfo;
import common.ReadMessageInfo;
import common.SendMessageInfo;

import http.HttpRequester;


/**
 * The rawtypes suppression covers the untyped LinkedBlockingQueue given to the thread pool in the
 * static initializer.
 */
@SuppressWarnings("rawtypes")
public abstract class PushRegistrar {
	/**
	 * Tag for most DebugLogger calls in this class; the messages about the UPNS address are logged
	 * under "UPNS IP" instead.
	 */
	private static final String TAG = "d";

	/**
	 * Static, so it is shared across all instances. It refers to a task only around an
	 * OP_REGISTER_SERVICE_AND_USER run: runTask sets it before starting that task and clears it
	 * after the result callback returns, or at once when that task scheduled a rerun instead.
	 */
	public static AsyncTask<Void, Void, Void> serviceTask;

	/**
	 * Static counter for the one automatic rerun after an auth-key failure (code 400 or 40100). A
	 * rerun is scheduled only while it is below 1; after that, the next finished task of any
	 * instance resets it to 0 whatever its own result, and any result other than 400 or 40100 also
	 * resets it.
	 */
	static int retryCount = 0;

	/**
	 * Operation codes read by runTask's switch. They are instance fields, but being final with
	 * constant initializers they count as constant expressions, which is what lets them serve as
	 * case labels; without final the switch would not compile. A code not listed reaches the
	 * default branch, which only logs it and leaves the result null.
	 */
	public final int OP_CHECK_SERVICE = 0;
	public final int OP_REGISTER_SERVICE = 1;
	public final int OP_REREGISTER_SERVICE = 2;
	public final int OP_DELETE_SERVICE = 3;
	public final int OP_REGISTER_USER = 4;
	public final int OP_UNREGISTER_USER = 5;
	public final int OP_SEND_ACK = 6;
	public final int OP_SEND_RESULT = 7;
	public final int OP_REGISTER_MESSAGE = 8;
	public final int OP_COMM_CONFIG = 9;
	public final int OP_REGISTER_USERGROUP_USER = 10;
	public final int OP_DELETE_USERGROUP_USER = 11;
	public final int OP_MARK_SUCCESS = 12;
	public final int OP_REGISTER_SERVICE_AND_USER = 13;
	public final int OP_BADGE_INIT = 14;
	public final int OP_APP_ALIVE = 15;
	public final int OP_REALLOCATE_UPNS = 16;


	/**
	 * Most recent task built by runTask for this instance; each call overwrites it, and it is set
	 * back to null when a task has delivered its result or has scheduled a rerun.
	 */
	private AsyncTask<Void, Void, Void> task;
	/**
	 * Number of attempts in registerService's loop: with 2, a failed first attempt is followed by
	 * one sleep and a second attempt, and a failure on the second yields code 600.
	 */
	private final int retryLimit = 2;
	/**
	 * Base backoff in milliseconds; both retry loops start from this plus a random 0 to 999, so
	 * the first sleep lasts between 2000 and 2999.
	 */
	private final int retryDelay = 2000;
	/**
	 * Upper bound on the backoff, applied only in registerServiceAndUser. Starting from 2500,
	 * doubling gives 5000, 10000, 20000, 40000, 80000, then 160000, which is cut to 120000 and
	 * stays there.
	 */
	private final int maxRetryDelay = 120000;
	/**
	 * Supplies the random 0 to 999 added to each loop's first backoff, spreading the start of the
	 * retries over a one-second window.
	 */
	private final Random random = new Random();
	/**
	 * Auth key of the latest request from this instance. Each operation overwrites it through
	 * requestAuthKey or requestAuthKeyWithTempId; when that call throws and the caller goes on
	 * anyway, the request carries whatever value an earlier operation left here, or the empty
	 * string.
	 */
	private String authKey = "";

	/**
	 * Shared pool for every task started by runTask, built once when the class loads.
	 */
	static Executor executor;

	static {

		// Five core threads and up to fifty, but ThreadPoolExecutor adds threads beyond the core
		// size only when the queue refuses a task, and an unbounded LinkedBlockingQueue never
		// refuses; so at most five operations run at once and the rest wait in arrival order.
		ThreadPoolExecutor threadPoolExecutor =
		new ThreadPoolExecutor(            //ThreadPoolExecutor 객체 생성
							   5,          //코어 스레드
							   50,         //최대 스레드의 수
							   60L,        //미사용 상태시 유휴 시간
							   TimeUnit.SECONDS,    //시간 설정
							   //태스크를 담아 놓을 Queue
							   new LinkedBlockingQueue() //무제한큐
							   		);
		// Lets even the core threads end after 60 idle seconds, so the pool can drop to zero
		// threads between bursts of registration work.
		threadPoolExecutor.allowCoreThreadTimeOut(true);
		executor = threadPoolExecutor;

	}

	/**
	 * Of these callbacks only onRegistrationResult is invoked in this class; the others are for
	 * subclasses to implement and are not called here.
	 */
	public abstract void onRegistrationTokenReceived(Context context, String regId);
	public abstract void onRegistrationFailed(Context context, PushInfo PushInfo);
	public abstract void onRegistrationIdChanged(Context context, String regId);
	public abstract void onServiceRegisterRequested(Context context, PushInfo PushInfo);
	public abstract void onServiceRegistered(Context context, PushInfo PushInfo);

	public abstract void onServiceReset(Context context);
	public abstract void onUserRegistered(Context context, PushInfo PushInfo);
	public abstract void onServiceUpdated(Context context, PushInfo PushInfo);
    public abstract void onPushReceived(Context context, JSONObject msg);
    public abstract void onSendMessage(Context context, SendMessageInfo SendMessageInfo);
    public abstract void onSendResult(Context context, ReadMessageInfo ReadMessageInfo);
    public abstract void onSendAckReported(Context context, ReadMessageInfo ReadMessageInfo);

	/**
	 * Receives a copy of each finished task's result on a newly created plain thread, not on the
	 * main thread. The map normally holds RESULT_CODE and RESULT_MSG, but it is empty when the
	 * operation returned null, as fetchCommConfig does when push is not registered, or when the op
	 * code was unknown.
	 */
	public abstract void onRegistrationResult(Map<String, String> result);
	public abstract void onServiceStopped(Context context);
	public abstract void onAppStarted(Context context);
	public abstract void onConfigReceived(Context context, JSONObject msg);
	public abstract void onServiceUnregistered(Context context, PushInfo PushInfo);

	/*
		UPNS 서버 재할당 및 서버위치 조회
	*/
	private Map<String, String> reallocateUpns(Context context)
	{

		String reallocateUrl = "";
		String pnsid ="";
		String psid = "";
		String cuid = "";

		// The configured receiver URL must already end with the separator the endpoint needs,
		// since the endpoint name is appended directly; every operation here builds its URL the
		// same way.
		reallocateUrl = PushUtils.getConfigString("RECEIVER_SERVER_URL", context);
		reallocateUrl = reallocateUrl + "reAllocateUpns.ctl";

		pnsid = PushUtils.getConfigString("API_TYPE", context);

		Map<String, String> resultObject = new HashMap<>();
		String result_code="200";
		String result_msg="SUCCESS";

		resultObject.put("RESULT_CODE", result_code);
		resultObject.put("RESULT_MSG", result_msg);


		//인증키 받기
		cuid = PushUtils.getConfigString("CUID", context);
		// Without a stored CUID the auth key is requested as GUEST.
		if(TextUtils.isEmpty(cuid)) cuid = "GUEST";

		// An empty API_TYPE is treated as UPNS, which also makes the next step read UPNS_PSID.
		if(TextUtils.isEmpty(pnsid)) pnsid = "UPNS";
		//인증키 받기전 psid를 다시 한번 읽어온다. (Cuid는 변동이 없지만 psid는 로컬에서 읽어와야 한다.)
		if(pnsid.equals("GCM"))
			psid = PushUtils.getConfigString("GCM_PSID", context);
		else
			psid = PushUtils.getConfigString("UPNS_PSID", context);

		// A failed auth-key request marks the result 400 but does not return: the reallocation
		// request is still sent, using whatever authKey an earlier operation left in the field.
		try {

			authKey = requestAuthKey(context, cuid, psid, PushUtils.getConfigString("RECEIVER_SERVER_URL", context), pnsid);

		} catch (Exception e) {
			e.printStackTrace();

			resultObject.put("RESULT_CODE", "400");
			resultObject.put("RESULT_MSG", "인증키 요청 오류: " + e.getMessage());
		}

		//UPNS 서버의 위치를 재요청 한다.
		Map<String, String> callServer = new HashMap<String,String>();
		callServer.put("AUTHKEY", authKey);
		callServer.put("APP_ID", PushUtils.getAppPackageName(context));
		callServer.put("DEVICE_ID", PushUtils.getDeviceId(context));
		callServer.put("PNSID", pnsid);

		// The address fields are preset to empty so the request always carries both keys, even
		// when no UPNS URL is stored or parsing it fails.
		callServer.put("UPNSIP", "");
		callServer.put("PORT","");



		try {
			String upnsConnectUrl = PushUtils.getConfigString("UPNS_SERVER_URL", context);
			if(TextUtils.isEmpty(upnsConnectUrl) == false) {
				String urlTmp = upnsConnectUrl.replaceAll("tcp://","");
				urlTmp = urlTmp.replaceAll("tcp//","");
				String arrConnInfo[] = urlTmp.split(":");
				callServer.put("UPNSIP",arrConnInfo[0]);
				if(arrConnInfo.length > 1) {
					callServer.put("PORT", arrConnInfo[1]);
				}
			}
		} catch(Exception e) {
			DebugLogger.warn(TAG, e.getMessage());
			callServer.put("UPNSIP", "");
			callServer.put("PORT","");
		}

		try {

			HttpRequester http = new HttpRequester();
			int connTimeout = PushUtils.getIntValue("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
			http.setTimeout(connTimeout);

			String response = http.request(reallocateUrl, callServer, context);

			// parseResponse sets RESULT_CODE from the header first, turning 0000 into 200; the
			// Gson parse below reads the same reply again to pick out the new address and, on a
			// non-0000 code, to overwrite code and message.
			parseResponse(response, resultObject);

			JsonParser parser = new JsonParser();
			JsonObject json = parser.parse(response).getAsJsonObject();
			JsonObject header = json.getAsJsonObject("HEADER");
			// Here BODY is a JSON object, unlike the registration replies, whose BODY is an array
			// read at index 0.
			JsonObject body = json.getAsJsonObject("BODY");

			if (header.get("RESULT_CODE").getAsString().trim().equals("0000")) {
				String upnsIp = null;
				if(body.has("UPNSIP")) upnsIp = body.get("UPNSIP").getAsString();

				String upnsPort = null;
				if(body.has("PORT")) upnsPort = body.get("PORT").getAsString();


				DebugLogger.info("UPNS IP", "tcp://" + upnsIp + ":" + upnsPort);


				// The stored UPNS URL changes only when the reply has both UPNSIP and PORT;
				// otherwise the previous address stays. No connection is started or restarted by
				// this operation.
				if (TextUtils.isEmpty(upnsIp) == false && TextUtils.isEmpty(upnsPort) == false) {
					PushUtils.setStringValue("UPNS_SERVER_URL", "tcp://" + upnsIp + ":" + upnsPort, context);

				}
			}
			else // 0000 이 아닌 경우
			{
				resultObject.put("RESULT_CODE", header.get("RESULT_CODE").getAsString().trim());
				// RESULT_BODY is stored through toString, which keeps JSON quoting, so a string
				// body arrives wrapped in double quotes; many of the hand-written messages in this
				// class add the same quotes themselves.
				resultObject.put("RESULT_MSG", header.get("RESULT_BODY").toString());

			}

		} catch (Exception e) {
			e.printStackTrace();

			// Any failure in the request or in reading the reply, such as a missing HEADER,
			// replaces the earlier code, including a 400 from the auth step, with 600.
			resultObject.put("RESULT_CODE", "600");
			resultObject.put("RESULT_MSG", "\"서버 재할당 요청 오류\"");
		}

		return resultObject;

	}

	private Map<String, String> sendReadConfirm(Context context, Object readMessageInfo)
	{
		// An argument of another type throws ClassCastException here, outside the try below;
		// runTask's own catch then reports it as 600.
		ReadMessageInfo rmi = (ReadMessageInfo) readMessageInfo;
		String sendUrl = "";
		String callServer = "rcv_register_send_result.ctl";

		sendUrl = PushUtils.getStoredString("RECEIVER_SERVER_URL", context, rmi.getServerUrl());

		sendUrl = sendUrl + callServer;

		String result_code = "200";
		String result_msg = "SUCCESS";
		Map<String, String> resultObject = new HashMap<>();
		resultObject.put("RESULT_CODE", result_code);
		resultObject.put("RESULT_MSG", result_msg);

		// Unlike most operations here, neither this read confirmation nor sendAck requests an auth
		// key; the request is identified by the message fields alone plus this device's ID.
		Map<String, String> callServer2 = new HashMap<String,String>();
		callServer2.put("SEQNO", rmi.getSeqNo());
		callServer2.put("CUID", rmi.getCuid());
		callServer2.put("APP_ID", rmi.getAppId());
		callServer2.put("PSID", rmi.getPsid());
		callServer2.put("PNSID", rmi.getPnsId());
		callServer2.put("SENDDATE", rmi.getSendDate());
		callServer2.put("SENDERCODE", rmi.getSenderCode());
		callServer2.put("MESSAGEUNIQUEKEY", rmi.getMessageUniqueKey());
		callServer2.put("STATUS_KIND", rmi.getStatusKind());
		callServer2.put("DB_IN", rmi.getDbIn());
		callServer2.put("DEVICE_ID", PushUtils.getDeviceId(context));
		callServer2.put("BADGENO", rmi.getBadgeNo());
		callServer2.put("KEY_PUSH_KEY", rmi.getPushKey());

		try {
			HttpRequester http = new HttpRequester();
			int connTimeout = PushUtils.getIntValue("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
			http.setTimeout(connTimeout);
			String response = http.request(sendUrl, callServer2, context);
			parseResponse(response, resultObject);
		} catch (IOException e) {
			e.printStackTrace();
			// A transport failure is reported as 300 with the raw exception message; any other
			// failure, such as a reply without HEADER reaching parseResponse, becomes 600.
			resultObject.put("RESULT_CODE", "300");
			resultObject.put("RESULT_MSG", e.getMessage());

		} catch (Exception e) {
			e.printStackTrace();
			resultObject.put("RESULT_CODE", "600");
			resultObject.put("RESULT_MSG", "\"읽음 확인 오류 발생\"");

		}
		return resultObject;
	}

	private Map<String, String> registerUserGroupUser(Context context, Object groupSeqObject)
	{
		String sendUrl = "";
		// The argument is the group sequence as a String; any other type throws ClassCastException
		// before the try blocks and becomes 600 in runTask.
		String groupSeq = (String) groupSeqObject;
		String callServer = "rcv_register_usergroup_user.ctl";

		String receiverServerUrl = PushUtils.getStoredString("RECEIVER_SERVER_URL", context, "");
		sendUrl = receiverServerUrl + callServer;

		String result_code = "200";
		String result_msg = "SUCCESS";

		Map<String, String> resultObject = new HashMap<>();
		resultObject.put("RESULT_CODE", result_code);
		resultObject.put("RESULT_MSG", result_msg);

		// The push network comes from the stored API_TYPE; any value other than "GCM", empty
		// included, selects UPNS_PSID.
		String pnsid = PushUtils.getConfigString("API_TYPE", context);
		String psid = PushUtils.getConfigString(pnsid.equals("GCM") ? "GCM_PSID" : "UPNS_PSID", context);
		String cuid = PushUtils.getCuid(context, "", pnsid);
		try {
			// An auth failure returns 400 at once; runTask treats that code as a stale key, clears
			// the stored keys and runs this operation once more.
			authKey = requestAuthKey(context, cuid, psid, receiverServerUrl, pnsid);
		} catch (Exception e) {
			resultObject.put("RESULT_CODE", "400");
			resultObject.put("RESULT_MSG", "인증키 요청 오류: " + e.getMessage());
			return resultObject;
		}

		Map<String, String> callServer2 = new HashMap<String,String>();

		try
		{

			// The group request carries only the auth key, CUID, PSID and group sequence.
			callServer2.put("AUTHKEY", authKey);
			callServer2.put("CUID", cuid);
			callServer2.put("PSID", psid);
			callServer2.put("GROUPSEQ", groupSeq);
			HttpRequester http = new HttpRequester();
			int connTimeout = PushUtils.getIntValue("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
			http.setTimeout(connTimeout);
			String response = http.request(sendUrl, callServer2, context);
			parseResponse(response, resultObject);
		}
		catch (IOException ioe)
		{
			resultObject.put("RESULT_CODE", "300");
			resultObject.put("RESULT_MSG", ioe.getMessage());
		}
		catch (Exception e) {
			e.printStackTrace();
			resultObject.put("RESULT_CODE", "600");
			resultObject.put("RESULT_MSG", "\"그룹 등록 오류가 발생\"");
		}
		return resultObject;

	}

	private Map<String, String> registerService(Context context, Object pushRegisterInfo)
	{
		PushInfo pushInfo = (PushInfo) pushRegisterInfo;
		String callServer = "";
		String sendUrl = "";

		Map<String, String> resultObject = new HashMap<>();
		String result_code = "200";
		String result_msg = "SUCCESS";

		resultObject.put("RESULT_CODE", result_code);
		resultObject.put("RESULT_MSG", result_msg);

		// A GCM registration needs the token carried as psid, so an empty one fails at once with
		// 600; a UPNS registration may start with no psid, since the PSID in the server's reply is
		// stored for UPNS below.
		if(TextUtils.isEmpty(pushInfo.getPsid()) && pushInfo.getPnsId().equals("GCM"))
		{
			resultObject.put("RESULT_CODE", "600");
			resultObject.put("RESULT_MSG", "\"token is empty\"");
			return resultObject;
		}

		String regId = pushInfo.getPsid();
		DebugLogger.info(TAG, "registering device (regId = " + regId + ")");

        String url = PushUtils.getStoredString("RECEIVER_SERVER_URL", context, pushInfo.getServerUrl());
        sendUrl = url;
		callServer = sendUrl + "rcv_register_service.ctl";
		String cuid = pushInfo.getCuid();

        // Without a CUID, or before a psid exists, the device registers as GUEST.
        if(TextUtils.isEmpty(cuid) || TextUtils.isEmpty(pushInfo.getPsid()))
        	cuid = "GUEST";

		try {
			// requestAuthKey itself switches to TMP0GUEST when the psid is empty, so for a new
			// UPNS device the key is requested under that name whatever cuid was chosen here.
			authKey = requestAuthKey(context, cuid, pushInfo.getPsid(), sendUrl, pushInfo.getPnsId());
		} catch (Exception e) {
			resultObject.put("RESULT_CODE", "400");
			resultObject.put("RESULT_MSG", "인증키 오류: " + e.getMessage());
			return resultObject;
		}

		// A non-GCM device that already has a psid is not registered again: the method only starts
		// the push service and reports 200 with the key. So the request below is sent only for GCM
		// with a token, or for a non-GCM device without a psid.
		if(!pushInfo.getPnsId().equals("GCM") && pushInfo.getPsid() != null && !pushInfo.getPsid().equals(""))
		{
			// PSID 가 이미 있으면 등록 요청 없이 푸시 서비스를 시작한다.
			resultObject.put("RESULT_CODE", "200");
			resultObject.put("RESULT_MSG", "SUCCESS");
			resultObject.put("AUTHKEY", authKey);
			PushHandler.getInstance().startPushService(context);
			return resultObject;
		}

		Map<String, String> callServer2 = new HashMap<String, String>();
        callServer2.put("AUTHKEY", authKey);
        callServer2.put("APP_ID", pushInfo.getAppId());
        callServer2.put("CUID", cuid);
        callServer2.put("DEVICE_ID", pushInfo.getDeviceId());
        callServer2.put("DEVICE_TYPE", pushInfo.getDeviceType());
        callServer2.put("PNSID", pushInfo.getPnsId());
		callServer2.put("PSID", pushInfo.getPsid());

        callServer2.put("PHONENUM", pushInfo.getPhoneNum());
		callServer2.put("CNAME", pushInfo.getCname());

		// If any of the three device lookups throws, all three are sent as UNKNOWN.
		try {
			callServer2.put("DEVICE_MD", Build.MODEL);
			callServer2.put("OS_VER", String.valueOf(Build.VERSION.SDK_INT));
			callServer2.put("APP_VER", PushUtils.getVersionName(context));
		} catch (Exception pe) {
			callServer2.put("DEVICE_MD", "UNKNOWN");
			callServer2.put("OS_VER", "UNKNOWN");
			callServer2.put("APP_VER", "UNKNOWN");
		}

		// The first sleep is 2000 plus 0 to 999 milliseconds, doubling after each failed attempt;
		// this loop applies no upper bound.
		long backoff = retryDelay + random.nextInt(1000); // add some randomness
		// As the server might be down, retry it a couple of times.

		for (int i = 1; i <= retryLimit; i++) {
			// Only exceptions lead to another attempt, for example a timeout or a reply missing
			// HEADER, AUTHKEY or PSID; a readable reply with a non-0000 code ends the loop at once
			// without retrying.
			try {

				DebugLogger.debug(TAG, "Attempt #" + i + " to register");
				HttpRequester http = new HttpRequester();
				int connTimeout = PushUtils.getIntValue("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
				http.setTimeout(connTimeout);
				String response = http.request(callServer, callServer2, context);
				// the response carries the auth key, so it is not logged
				DebugLogger.debug(TAG, "#### 푸쉬서비스 등록 요청 응답값:");
				parseResponse(response, resultObject);
				JsonParser parser = new JsonParser();
				JsonObject json = parser.parse(response).getAsJsonObject();
				JsonObject header = json.getAsJsonObject("HEADER");

				JsonArray jarray = json.getAsJsonArray("BODY");
				if (header.get("RESULT_CODE").getAsString().trim().equals("0000")) {

					// BODY is an array whose first element must carry AUTHKEY and PSID; an empty
					// array or a missing field throws and goes through the retry path.
					JsonObject obj = jarray.get(0).getAsJsonObject();
                    // This local shadows the authKey field, so the key returned here goes only
                    // into the result map and the field keeps the key used for the request.
                    String authKey = obj.get("AUTHKEY").getAsString();
                    String psid = obj.get("PSID").getAsString();

					AuthKeyGenerator gen = new AuthKeyGenerator();
					if(pushInfo.getPnsId().equals("GCM") == false && PushUtils.isUpnsType(pushInfo.getPnsId())) {

						Context con = context.getApplicationContext();
						// The previous psid is read before it is overwritten, so the reconnect
						// choice below can tell whether the server moved the device to a different
						// psid.
						String oldPsid = PushUtils.getStoredString("UPNS_PSID", con, null);

                        PushUtils.setStringValue("UPNS_PSID", psid, context.getApplicationContext());
						// Writes the first eight characters of a freshly generated value under the
						// "0" key, as the GCM branch below also does.
						PushUtils.setStringValue("0", gen.generate().substring(0, 8), context);

						String upnsIp = null;
                        if(obj.has("UPNSIP"))
                            upnsIp = obj.get("UPNSIP").getAsString();

						String upnsPort = null;
                        if(obj.has("PORT"))
                            upnsPort = obj.get("PORT").getAsString();


                        String preUpnsIp = null;
                        if(obj.has("PRE_UPNSIP"))
                            preUpnsIp = obj.get("PRE_UPNSIP").getAsString();

                        String prePort = null;
                        if(obj.has("PRE_PORT"))
                            prePort =  obj.get("PRE_PORT").getAsString();



                        DebugLogger.info("UPNS IP", "upnServerUrl " + "tcp://" + upnsIp + ":" + upnsPort);
                        DebugLogger.info("UPNS IP", "preUpnServerUrl " + "tcp://" + preUpnsIp + ":" + prePort);

						if(upnsIp != null && upnsPort != null) {
							upnsIp = upnsIp.replaceAll("tcp://","");
							upnsIp = upnsIp.replaceAll("tcp//","");
							// The current URL must be read before the new one is saved, or the
							// comparison below would always find them equal.
							String currentUpnsServerUrl = PushUtils.getStoredString("UPNS_SERVER_URL", context, null);
							String upnServerUrl = "tcp://" + upnsIp +":"+ upnsPort;
							PushUtils.setStringValue("UPNS_SERVER_URL", upnServerUrl, context);

							String preUpnsServerUrl = "tcp://" + preUpnsIp +":"+prePort;

							//#### 연결 체크
							if(TextUtils.isEmpty(currentUpnsServerUrl)) {
								DebugLogger.warn("UPNS IP", "#### call startPushService");
								// No address was stored before, so the push service is started
								// fresh. The checks run in order, so when both psid and address
								// changed the reconnect cause given is CHANGED_PSID, and an
								// unchanged psid and address still asks for
								// RECONNECT_IF_NECESSARY.
								PushHandler.getInstance().startPushService(context);

							} else if(TextUtils.isEmpty(oldPsid) == false && oldPsid.equals(psid) == false) {
								//#### 소속이 변경 되면 reconnect
								DebugLogger.warn("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_PSID)");
								UPNSJobService.serverInfoRequested().actionReconnect(context, "CHANGED_PSID", preUpnsServerUrl);

							} else if(currentUpnsServerUrl.equals(upnServerUrl) == false) {
								//#### 주소가 변경 되면 reconnect
								DebugLogger.warn("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_UPNS_URL)");
								UPNSJobService.serverInfoRequested().actionReconnect(context, "CHANGED_UPNS_URL", preUpnsServerUrl);

							} else {
								DebugLogger.warn("UPNS IP", "#### call actionReconnect (CAUSE: RECONNECT_IF_NECESSARY)");
								UPNSJobService.serverInfoRequested().actionReconnect(context, "RECONNECT_IF_NECESSARY", preUpnsServerUrl);
							}
						}
					}
					else if(pushInfo.getPnsId().equals("GCM"))
					{

                        // For GCM the token sent by the caller is stored as the psid, not the PSID
                        // in the reply.
                        PushUtils.setStringValue("GCM_PSID", pushInfo.getPsid(), context);
						PushUtils.setStringValue("0", gen.generate().substring(0, 8), context);

					}

					// CUID storage policy: with push type ALL, a GCM registration leaves the
					// stored CUID alone and any other network stores it; with any other push type
					// it is always stored.
					if(PushHandler.getInstance().getConfig(context).getPushType().equals("ALL"))
                    {
                    	if(pushInfo.getPnsId().equals("GCM") == false)
						{
							PushUtils.setStringValue("CUID", pushInfo.getCuid(), context.getApplicationContext());
						}
                    }
                    else
                    {
                        PushUtils.setStringValue("CUID", pushInfo.getCuid(), context.getApplicationContext());
                    }

					// Although parseResponse already mapped 0000 to 200, code and message are set
					// explicitly here together with the key from the reply.
					resultObject.put("RESULT_CODE", "200");
					resultObject.put("RESULT_MSG", "SUCCESS");

					resultObject.put("AUTHKEY", authKey);
					break;

				}
				else
				{
					// A server refusal keeps the server's code, untrimmed, and its RESULT_BODY in
					// JSON form.
					resultObject.put("RESULT_CODE", header.get("RESULT_CODE").getAsString());
					resultObject.put("RESULT_MSG", header.get("RESULT_BODY").toString());

					break;
				}
			} catch (Exception e) {

				if (i == retryLimit) {

					resultObject.put("RESULT_CODE", "600");
					resultObject.put("RESULT_MSG", "\"푸시 등록 오류가 발생: " + e.getMessage() + "\"");
					break;
				} else {
					// If the sleep is interrupted, the interrupt flag is restored and 600 is
					// recorded, but the loop still moves on to the next attempt, whose outcome
					// replaces that 600.
					try {
						Thread.sleep(backoff);
					} catch (InterruptedException e1) {
						Thread.currentThread().interrupt();

						resultObject.put("RESULT_CODE", "600");
						resultObject.put("RESULT_MSG", "\"푸시 등록 오류가 발생\"");
					}
					// increase backoff exponentially
					backoff *= 2;
				}

			}

		}

		// Runs after every outcome that leaves the loop, success or not: the stored key entry for
		// this network is cleared, so the next operation asks the server for a new one. The three
		// early returns above do not reach this.
		String pnsid = pushInfo.getPnsId();
		pnsid = pnsid.equals("GCM") ? "GCM_AUTHKEY" : "UPNS_AUTHKEY";
		PushUtils.setStoredString(context, pnsid, "");

		return resultObject;
	}

	private Map<String, String> registerUser(Context context, Object object)
	{
		PushInfo pushInfo = (PushInfo) object;

		// With no psid on the request, the stored UPNS_PSID is used, or GCM_PSID for GCM.
		String psid = pushInfo.getPsid();
		if (TextUtils.isEmpty(psid))
		{
			psid = PushUtils.getConfigString("UPNS_PSID", context.getApplicationContext());

			if (pushInfo.getPnsId().equals("GCM"))
				psid = PushUtils.getConfigString("GCM_PSID", context.getApplicationContext());
		}

        String url = PushUtils.getStoredString("RECEIVER_SERVER_URL", context, pushInfo.getServerUrl());

        String sendUrl = url;
		String callServer = sendUrl + "rcv_register_user.ctl";
		String result_code = "200";
		String result_msg = "SUCCESS";

		Map<String, String> resultObject = new HashMap<>();
		resultObject.put("RESULT_CODE", result_code);
		resultObject.put("RESULT_MSG", result_msg);

		// A failed auth-key request is only printed; the registration is still sent with the key
		// an earlier operation left in the field.
		try {
			authKey = requestAuthKey(context, pushInfo.getCuid(), psid, sendUrl, pushInfo.getPnsId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String, String> callServer2 = new HashMap<String, String>();
        callServer2.put("AUTHKEY", authKey);
		callServer2.put("PSID", psid);

        callServer2.put("APP_ID", pushInfo.getAppId());
        callServer2.put("DEVICE_ID", pushInfo.getDeviceId());
        callServer2.put("DEVICE_TYPE", pushInfo.getDeviceType());
        callServer2.put("PNSID", pushInfo.getPnsId());

        callServer2.put("PHONENUM", pushInfo.getPhoneNum());

		// CNAME and CUID are URL-encoded as UTF-8, so "a b" is sent as "a+b". If either is null,
		// encode throws and both are sent unencoded; registerService sends them unencoded in every
		// case.
		try
		{
			callServer2.put("CNAME", URLEncoder.encode(pushInfo.getCname(), "utf-8"));
			callServer2.put("CUID", URLEncoder.encode(pushInfo.getCuid(), "utf-8"));
		}
		catch (Exception npe)
		{
			callServer2.put("CNAME", pushInfo.getCname());
			callServer2.put("CUID", pushInfo.getCuid());
		}

		try {
			HttpRequester http = new HttpRequester();
			int connTimeout = PushUtils.getIntValue("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
			http.setTimeout(connTimeout);

			String response = http.request(callServer, callServer2, context);
			parseResponse(response, resultObject);
			DebugLogger.debug(TAG, "#### 사용자 등록:" + response);

			JsonParser parser = new JsonParser();
			JsonObject json = parser.parse(response).getAsJsonObject();
			JsonObject header = json.getAsJsonObject("HEADER");

			JsonArray jarray = json.getAsJsonArray("BODY");
			if (header.get("RESULT_CODE").getAsString().trim().equals("0000"))
			{
				AuthKeyGenerator gen = new AuthKeyGenerator();

				// Push type decides what is saved: with neither ALL nor MULTI only the CUID is
				// stored; with ALL or MULTI a non-GCM registration stores the CUID and, for UPNS
				// types, the psid and server address from the reply; a GCM registration under ALL
				// or MULTI stores neither.
				String pushType = PushHandler.getInstance().getConfig(context).getPushType();
				if (!pushType.equals("ALL") && !pushType.equals("MULTI"))
				{
					PushUtils.setStringValue("CUID", pushInfo.getCuid(), context);
				}
				else if (!pushInfo.getPnsId().equals("GCM"))
				{
					PushUtils.setStringValue("CUID", pushInfo.getCuid(), context);
					// BODY must be a non-empty array here; an empty one throws and is reported as
					// 600, with no retry in this method.
					JsonObject obj = jarray.get(0).getAsJsonObject();
					if(PushUtils.isUpnsType(pushInfo.getPnsId()))
					{
						Context con = context.getApplicationContext();
						String oldPsid = PushUtils.getStoredString("UPNS_PSID", con, null);

						// Unlike registerService, the psid stored here is the one resolved
						// locally, not a PSID taken from the reply.
						PushUtils.setStringValue("UPNS_PSID", psid, context.getApplicationContext());

						PushUtils.setStringValue("0", gen.generate().substring(0, 8), context);

						String upnsIp = null;
						if(obj.has("UPNSIP"))
							upnsIp = obj.get("UPNSIP").getAsString();

						String upnsPort = null;
						if(obj.has("PORT"))
							upnsPort = obj.get("PORT").getAsString();

						String preUpnsIp = null;
						if(obj.has("PRE_UPNSIP"))
							preUpnsIp = obj.get("PRE_UPNSIP").getAsString();

						String prePort = null;
						if(obj.has("PRE_PORT"))
							prePort = obj.get("PRE_PORT").getAsString();

						DebugLogger.info("UPNS IP", "upnServerUrl " + "tcp://" + upnsIp + ":" + upnsPort);

						if(upnsIp != null && upnsPort != null)
						{
							upnsIp = upnsIp.replaceAll("tcp://", "");
							upnsIp = upnsIp.replaceAll("tcp//", "");
							String currentUpnsServerUrl = PushUtils.getStoredString("UPNS_SERVER_URL", context, null);
							String upnServerUrl = "tcp://" + upnsIp +":" + upnsPort;
							PushUtils.setStringValue("UPNS_SERVER_URL", upnServerUrl, context);

							String preUpnsServerUrl = "tcp://" + preUpnsIp +":"+prePort;

							//#### 연결 체크
							if(TextUtils.isEmpty(currentUpnsServerUrl))
							{
								DebugLogger.warn("UPNS IP", "#### call startPushService");
								PushHandler.getInstance().startPushService(context);
							} else if(TextUtils.isEmpty(oldPsid) == false && oldPsid.equals(psid) == false)
							{
								//#### 소속이 변경 되면 reconnect
								DebugLogger.warn("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_PSID)");
								UPNSJobService.serverInfoRequested().actionReconnect(context, "CHANGED_PSID", preUpnsServerUrl);

							} else if(currentUpnsServerUrl.equals(upnServerUrl) == false)
							{
								//#### 주소가 변경 되면 reconnect
								DebugLogger.warn("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_UPNS_URL)");
								UPNSJobService.serverInfoRequested().actionReconnect(context, "CHANGED_UPNS_URL", preUpnsServerUrl);
							} else
							{

								DebugLogger.warn("UPNS IP", "#### call actionReconnect (CAUSE: RECONNECT_IF_NECESSARY)");
								// In the unchanged case the reconnect is posted to the main
								// thread's looper after 100 milliseconds rather than called on
								// this background thread as registerService does; the other three
								// cases still run at once on the background thread.
								new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
									@Override
									public void run() {
										UPNSJobService.serverInfoRequested().actionReconnect(context, "RECONNECT_IF_NECESSARY", preUpnsServerUrl);
									}
								}, 100);

							}
						}
					}
				}

				// On any successful reply the "0" key is written twice, each time with a new
				// eight-character value, whatever the push type.
				PushUtils.setStringValue("0", gen.generate().substring(0, 8), context);
				PushUtils.setStringValue("0", gen.generate().substring(0, 8), context);

			}
			else
			{
				resultObject.put("RESULT_CODE", header.get("RESULT_CODE").getAsString());
				resultObject.put("RESULT_MSG", header.get("RESULT_BODY").toString());

				// A server refusal sets the "0" key to "0" instead.
				PushUtils.setStringValue("0", "0", context);
				PushUtils.setStringValue("0", "0", context);
			}


		} catch (IOException ex) {
			resultObject.put("RESULT_CODE", "300");
			resultObject.put("RESULT_MSG", "\"" + ex.getMessage() + "\"");

		} catch (Exception e) {
			e.printStackTrace();

			resultObject.put("RESULT_CODE", "600");
			resultObject.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
		}
		return resultObject;
	}

	private Map<String, String> registerServiceAndUser(Context context, Object object)
	{
		PushInfo pushInfo = (PushInfo) object;

		Map<String, String> resultObject = new HashMap<>();
		resultObject.put("RESULT_CODE", "200");
		resultObject.put("RESULT_MSG", "SUCCESS");

		// Same token rule as registerService: GCM needs a non-empty psid, checked before any
		// request.
		if (TextUtils.isEmpty(pushInfo.getPsid()) && pushInfo.getPnsId().equals("GCM"))
		{

			resultObject.put("RESULT_CODE", "600");
			resultObject.put("RESULT_MSG", "\"token is empty\"");

			return resultObject;

		}
        String url = PushUtils.getStoredString("RECEIVER_SERVER_URL", context, pushInfo.getServerUrl());

        // One combined endpoint registers the service and the user in a single request.
        String callServer = url + "new_rcv_register_service_and_user.ctl";

		long backoff = retryDelay + random.nextInt(1000);

		// The default is 2 attempts. PushSettings.retryRegistCount can set a number, or "auto" for
		// no practical limit (Integer.MAX_VALUE). A value that is not a number keeps 2. The
		// backoff is capped at maxRetryDelay (120000 ms), so "auto" retries about every two
		// minutes indefinitely.
		int maxCount = 2;
		try{
			String countForServiceAndUserReg = PushSettings.retryRegistCount;
			if("auto".equals(countForServiceAndUserReg)){
				maxCount = Integer.MAX_VALUE;
			}else{
				// A null setting also throws NumberFormatException from parseInt and keeps 2. A
				// value of 0 or below skips the loop, so the method returns its initial 200
				// SUCCESS without contacting the server.
				maxCount = Integer.parseInt(countForServiceAndUserReg);
			}
		}catch (NumberFormatException ne) {
			DebugLogger.debug(TAG, "retry-regist-count check!!");

		}


		// Each pass rebuilds the whole request, auth-key step included, so a key entry cleared by
		// a failed attempt is fetched again on the next one.
		for (int i = 1; i <= maxCount; i++) {
		try {

			DebugLogger.debug(TAG, "Attempt registerServiceAndUser#"+i+" to register");
			String cuid = pushInfo.getCuid();
            String psid = pushInfo.getPsid();

            String pnsid = pushInfo.getPnsId();

            // Auth failures arrive as a plain Exception and so are retried with backoff like
            // network errors; on the last attempt they are reported as 600, never 400, so runTask
            // does not schedule its stored-key rerun for this operation.
            authKey = requestAuthKeyWithTempId(context, cuid, psid, url, pnsid);

			Map<String, String> callServer2 = new HashMap<String, String>();
			callServer2.put("AUTHKEY", authKey);

			callServer2.put("APP_ID", pushInfo.getAppId());
            callServer2.put("DEVICE_ID", pushInfo.getDeviceId());
            callServer2.put("DEVICE_TYPE", pushInfo.getDeviceType());
            callServer2.put("PNSID", pushInfo.getPnsId());
            callServer2.put("PSID", pushInfo.getPsid());
            callServer2.put("PHONENUM", pushInfo.getPhoneNum());
			callServer2.put("DEVICE_MD", Build.MODEL);
			callServer2.put("OS_VER", String.valueOf(Build.VERSION.SDK_INT));
			callServer2.put("APP_VER", PushUtils.getVersionName(context));


			// With push type MULTI the request also carries PUB_TOKEN from PushUtils.getGcmToken.
			if(PushHandler.getInstance().getConfig(context).getPushType().equals("MULTI"))
			{
				callServer2.put("PUB_TOKEN", PushUtils.getGcmToken(context, null));
			}


			try
			{
				// Same encoding rule as registerUser: UTF-8 URL-encoding, with both raw values if
				// either is null.
				callServer2.put("CNAME", URLEncoder.encode(pushInfo.getCname(), "utf-8"));
				callServer2.put("CUID", URLEncoder.encode(pushInfo.getCuid(), "utf-8"));
			}
			catch (Exception npe)
			{
				callServer2.put("CNAME", pushInfo.getCname());
				callServer2.put("CUID", pushInfo.getCuid());
			}

			HttpRequester http = new HttpRequester();
			int connTimeout = PushUtils.getIntValue("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
			http.setTimeout(connTimeout);
			String response = http.request(callServer, callServer2, context);

			parseResponse(response, resultObject);
			// the response carries the auth key, so it is not logged
			DebugLogger.debug(TAG, "#### regServiceAndUser: 푸쉬서비스 등록 and 사용자 등록 요청 응답값:");

			JsonParser parser = new JsonParser();
			JsonObject json = parser.parse(response).getAsJsonObject();
			JsonObject header = json.getAsJsonObject("HEADER");
			JsonArray jarray = json.getAsJsonArray("BODY");


			if (header.get("RESULT_CODE").getAsString().trim().equals("0000"))
			{
				JsonObject obj = jarray.get(0).getAsJsonObject();
				// Shadows the authKey field, as in registerService; the reply's key reaches the
				// caller only through the result map.
				String authKey = obj.get("AUTHKEY").getAsString();
				String serverPsid = obj.get("PSID").getAsString();

				AuthKeyGenerator gen = new AuthKeyGenerator();

				if(!pushInfo.getPnsId().equals("GCM") && (PushUtils.isUpnsType(pushInfo.getPnsId())))
				{

					Context con = context.getApplicationContext();
					String oldPsid = PushUtils.getStoredString("UPNS_PSID", con, null);

                    // Here the psid stored is the PSID the server returned, and the psid
                    // comparison below uses that value as well.
                    PushUtils.setStringValue("UPNS_PSID", serverPsid, context.getApplicationContext());

					PushUtils.setStringValue("0", gen.generate().substring(0, 8), context);

					String upnsIp = null;
					if(obj.has("UPNSIP"))
						upnsIp = obj.get("UPNSIP").getAsString();

					String upnsPort = null;
					if(obj.has("PORT"))
						upnsPort = obj.get("PORT").getAsString();


					String preUpnsIp = null;
					if(obj.has("PRE_UPNSIP"))
						preUpnsIp = obj.get("PRE_UPNSIP").getAsString();

					String prePort = null;
					if(obj.has("PRE_PORT"))
						prePort = obj.get("PRE_PORT").getAsString();


					DebugLogger.info("UPNS IP", "upnServerUrl " + "tcp://" + upnsIp + ":" + upnsPort);

					if(upnsIp != null && upnsPort != null)
					{
                        // Read before the new address is saved so the comparison below still sees
                        // the old value.
                        String currentUpnsServerUrl = PushUtils.getStoredString("UPNS_SERVER_URL", context, null);
						upnsIp = upnsIp.replaceAll("tcp://", "");
						upnsIp = upnsIp.replaceAll("tcp//", "");
						String upnServerUrl = "tcp://" + upnsIp +":"+ upnsPort;
                        PushUtils.setStringValue("UPNS_SERVER_URL", upnServerUrl, context);

						String preUpnsServerUrl = "tcp://" + preUpnsIp +":"+ prePort;

						//#### 연결 체크
						if(TextUtils.isEmpty(currentUpnsServerUrl))
						{
							DebugLogger.warn("UPNS IP", "#### call startPushService");
							// Same four-way choice as registerService: start when no address was
							// stored, otherwise reconnect with cause CHANGED_PSID,
							// CHANGED_UPNS_URL or, through the main looper after 100 milliseconds,
							// RECONNECT_IF_NECESSARY.
							PushHandler.getInstance().startPushService(context);
						}
						else if(TextUtils.isEmpty(oldPsid) == false && oldPsid.equals(serverPsid) == false)
						{
							//#### 소속이 변경 되면 reconnect
							DebugLogger.warn("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_PSID)");
							UPNSJobService.serverInfoRequested().actionReconnect(context, "CHANGED_PSID", preUpnsServerUrl);
						}
						else if(currentUpnsServerUrl.equals(upnServerUrl) == false)
						{
							//#### 주소가 변경 되면 reconnect
							DebugLogger.warn("UPNS IP", "#### call actionReconnect (CAUSE: CHANGED_UPNS_URL)");
							UPNSJobService.serverInfoRequested().actionReconnect(context, "CHANGED_UPNS_URL", preUpnsServerUrl);
						}
						else
						{
							DebugLogger.warn("UPNS IP", "#### call actionReconnect (CAUSE: RECONNECT_IF_NECESSARY)");
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									UPNSJobService.serverInfoRequested().actionReconnect(context, "RECONNECT_IF_NECESSARY", preUpnsServerUrl);
								}
							}, 100);
						}

					}
				}
				else if(pushInfo.getPnsId().equals("GCM")) //GCM
				{
                    PushUtils.setStringValue("GCM_PSID", pushInfo.getPsid(), context);
                    PushUtils.setStringValue("0", gen.generate().substring(0, 8), context);
				}

				/**
				 * CUID 를 받았어도, 저장시에는 정책에 따라서 결정된다.
				 * */
				if(PushHandler.getInstance().getConfig(context).getPushType().equals("ALL"))
				{
					// All 인데, GCM 이라면 CUID를 저장하지 않는다.
					if(!pushInfo.getPnsId().equals("GCM")) {
                        PushUtils.setStringValue("CUID", pushInfo.getCuid(), context.getApplicationContext());
					}
				} else {
                    PushUtils.setStringValue("CUID", pushInfo.getCuid(), context.getApplicationContext());
				}

				DebugLogger.debug(TAG, "#### regServiceAndUser: 정상등록 등록아이디:" +  pushInfo.getCuid());

				resultObject.put("RESULT_CODE", "200");
				resultObject.put("RESULT_MSG", "SUCCESS");
				// The key goes into the result only when the reply's AUTHKEY is non-empty.
				if (!TextUtils.isEmpty(authKey))
				{
					resultObject.put("AUTHKEY", authKey);
				}
				// Returning from inside the loop ends the retries on success.
				return resultObject;
			}
			else
			{
				DebugLogger.debug(TAG, "#### regServiceAndUser: 등록 실패 등록아이디:" +  pushInfo.getCuid());
				resultObject.put("RESULT_CODE", header.get("RESULT_CODE").getAsString());
				resultObject.put("RESULT_MSG", header.get("RESULT_BODY").toString());

				// A refusal is returned at once without another attempt.
				return resultObject;
			}


		} catch (IllegalArgumentException e) {
			// IllegalArgumentException, including its subclass NumberFormatException, ends the
			// method at once with 600 rather than being retried.
			e.printStackTrace();

			resultObject.put("RESULT_CODE", "600");
			resultObject.put("RESULT_MSG", "\"사용자 등록 내부 오류 발생: " + e.getMessage() + "\"");
			return resultObject;
		} catch (Exception e) {
			e.printStackTrace();

			// On the last attempt the 600 is recorded and the loop then ends by its own condition.
			if (i == maxCount) {

				resultObject.put("RESULT_CODE", "600");
				resultObject.put("RESULT_MSG", "\"사용자 등록 내부 오류 발생: " + e.getMessage() + "\"");

			} else {
				// An interrupted sleep restores the interrupt flag and records 600, and the loop
				// still goes on to its next attempt.
				try {
					Thread.sleep(backoff);

				} catch (InterruptedException e1) {
					Thread.currentThread().interrupt();
					resultObject.put("RESULT_CODE", "600");
					resultObject.put("RESULT_MSG", "\"사용자 등록 내부 오류 발생\"");
				}
				// increase backoff exponentially

				backoff *= 2;
				// For example 2400 doubles to 4800, 9600, 19200, 38400, 76800, then 153600 is cut
				// to 120000, which becomes the steady wait between further attempts.
				if (backoff >= maxRetryDelay){
					backoff = maxRetryDelay;
				}

			}

		}



		}


		// Reached only after every attempt failed with an exception, or when maxCount is 0 or
		// below.
		return resultObject;
	}

	private Map<String, String> appAlive(Context context, Object object) {
		// The argument is a JSONObject whose optional PNSID selects the network; without it pnsid
		// stays empty, which every comparison below treats as UPNS.
		JSONObject o = (JSONObject) object;
		String deviceId = PushUtils.getDeviceId(context);
		String pnsid= "";

		try {
			if(o.has("PNSID")) {
				pnsid = o.getString("PNSID");
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}

		String recUrl = PushUtils.getStoredString("RECEIVER_SERVER_URL", context, "");
		String aliveUrl = recUrl+"rcv_appAlive.ctl";
		String cuid = PushUtils.getCuid(context, "", pnsid);

		Map<String, String> resultObject = new HashMap<>();
		resultObject.put("RESULT_CODE", "200");
		resultObject.put("RESULT_MSG", "SUCCESS");

		String psid = pnsid.equals("GCM") ? "GCM_PSID" : "UPNS_PSID";
		psid = PushUtils.getConfigString(psid, context);
		// An auth failure here is reported as 600, not 400, so runTask does not clear the key and
		// rerun; initBadgeNo and registerMessage behave the same way.
		try {
			authKey = requestAuthKey(context, cuid, psid, recUrl, pnsid);
		} catch (Exception e) {
			e.printStackTrace();
			resultObject.put("RESULT_CODE", "600");
			resultObject.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
			return resultObject;
		}

		try {
			Map<String,String> callServer = new HashMap<String,String>();
			callServer.put("AUTHKEY", authKey);
			callServer.put("APP_ID",  PushUtils.getAppPackageName(context));
			callServer.put("PSID", psid);
			callServer.put("CUID", cuid);
			callServer.put("DEVICE_ID", deviceId);
			callServer.put("PNSID", pnsid);

			HttpRequester http = new HttpRequester();
			int connTimeout = PushUtils.getIntValue("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
			http.setTimeout(connTimeout);

			String response = http.request(aliveUrl, callServer, context);
			parseResponse(response, resultObject);
			DebugLogger.debug(TAG, "### appalive result : "+response);
		} catch (Exception e) {
			e.printStackTrace();
			resultObject.put("RESULT_CODE", "600");
			resultObject.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
		}

		return resultObject;
	}

	private Map<String, String> registerMessage(Context context, Object sendmsg)
	{

		SendMessageInfo sendmi = (SendMessageInfo) sendmsg;
		// Posts to the server URL carried by the message info, not to the stored receiver URL.
		String callserver = sendmi.getServerUrl() + "rcv_register_message.ctl";

		Map<String, String> resultObject = new HashMap<>();
		resultObject.put("RESULT_CODE", "200");
		resultObject.put("RESULT_MSG", "SUCCESS");

		String psid = sendmi.getPsid();

		if(TextUtils.isEmpty(psid))
		{
			psid = PushUtils.getConfigString("UPNS_PSID", context);

			if (sendmi.getPnsId().equals("GCM"))
			{
				psid = PushUtils.getConfigString("GCM_PSID", context);
			}

		}

		try {
			authKey = requestAuthKey(context, sendmi.getCuid(), psid, sendmi.getServerUrl(), sendmi.getPnsId());
		} catch (Exception e) {
			e.printStackTrace();

			resultObject.put("RESULT_CODE", "600");
			resultObject.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
			return resultObject;
		}

        Map<String, String> callServer = new HashMap<String, String>();
		try
        {
            callServer.put("AUTHKEY", authKey);
            callServer.put("CUID", sendmi.getCuid());
            // The request sends the message's own psid, which may be empty; the stored psid looked
            // up above is used only for the auth-key request.
            callServer.put("PSID", sendmi.getPsid());

            callServer.put("APP_ID", sendmi.getAppId());
            // The message text is URL-encoded as UTF-8; a null message throws and becomes 600.
            callServer.put("MESSAGE", URLEncoder.encode(sendmi.getMessage(), "UTF-8"));
            callServer.put("SOUNDFILE", sendmi.getSoundFile());
            callServer.put("BADGENO", sendmi.getBadgeNo());
            callServer.put("PRIORITY", sendmi.getPriority());
            callServer.put("RESERVEDATE", sendmi.getReserveDate());
            callServer.put("TYPE", sendmi.getType());
            callServer.put("EXT", sendmi.getExt());
            callServer.put("SENDERCODE", sendmi.getSenderCode());
            callServer.put("ISPUBLICPUSH", sendmi.getIsPublicPush());
            callServer.put("SERVICECODE", sendmi.getServiceCode());
            // Every message is registered with DB_IN "Y" and targeted by CUID.
            callServer.put("DB_IN", "Y");
            callServer.put("TARGET", "CUID");

			HttpRequester http = new HttpRequester();
			int connTimeout = PushUtils.getIntValue("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
			http.setTimeout(connTimeout);

			String response = http.request(callserver, callServer, context);

			// The raw BODY text goes into RESULT_BODY before parseResponse runs; a reply that is
			// not JSON throws here and becomes 600.
			JSONObject o = new JSONObject(response);
			resultObject.put("RESULT_BODY", o.optString("BODY"));
			parseResponse(response, resultObject);

		} catch (IOException ex) {
			resultObject.put("RESULT_CODE", "300");
			resultObject.put("RESULT_MSG", "\"" + ex.getMessage() + "\"");
		} catch (Exception e) {
			e.printStackTrace();

			resultObject.put("RESULT_CODE", "600");
			resultObject.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
		}
		return resultObject;
	}

	private Map<String, String> sendAck(Context context, Object readMessageInfo)
	{

		ReadMessageInfo rmi = (ReadMessageInfo) readMessageInfo;
		String sendUrl = "";
		String callServer = "rcv_register_sent_ack.ctl";
		sendUrl = PushUtils.getStoredString("RECEIVER_SERVER_URL", context, rmi.getServerUrl());

		sendUrl = sendUrl + callServer;

		String result_code = "200";
		String result_msg = "SUCCESS";

		Map<String, String> resultObject = new HashMap<>();
		resultObject.put("RESULT_CODE", result_code);
		resultObject.put("RESULT_MSG", result_msg);

		// Same fields as sendReadConfirm minus MESSAGEUNIQUEKEY, BADGENO and KEY_PUSH_KEY, and
		// likewise without an auth key.
		Map<String, String> callServer2 = new HashMap<String, String>();
		callServer2.put("SEQNO", rmi.getSeqNo());
		callServer2.put("CUID", rmi.getCuid());
		callServer2.put("APP_ID", rmi.getAppId());
		callServer2.put("PSID", rmi.getPsid());
		callServer2.put("PNSID", rmi.getPnsId());
		callServer2.put("SENDDATE", rmi.getSendDate());
		callServer2.put("SENDERCODE", rmi.getSenderCode());
		callServer2.put("STATUS_KIND", rmi.getStatusKind());
		callServer2.put("DB_IN", rmi.getDbIn());
		callServer2.put("DEVICE_ID", PushUtils.getDeviceId(context));

		try
		{

			// No timeout is set here, unlike the other requests in this class, so HttpRequester's
			// own setting applies.
			HttpRequester http = new HttpRequester();
			String response = http.request(sendUrl, callServer2, context);
			parseResponse(response, resultObject);
			DebugLogger.debug(TAG, "###수신확인 응답: " + response);

		} catch (IOException ex) {
			ex.printStackTrace();
			resultObject.put("RESULT_CODE", "300");
			resultObject.put("RESULT_MSG", "\"" + ex.getMessage() + "\"");

		} catch (Exception e) {
			e.printStackTrace();

			resultObject.put("RESULT_CODE", "600");
			resultObject.put("RESULT_MSG", "\"수신 확인 오류 발생\"");

		}
		return resultObject;
	}

	private Map<String, String> deleteUserGroupUser(Context context, Object groupSeqObject)
	{
		String sendUrl = "";
		String groupSeq = (String) groupSeqObject;
		String callServer = "rcv_delete_usergroup_user.ctl";
		// Mirrors registerUserGroupUser against the delete endpoint: same stored URL, network,
		// psid and CUID lookup, and the same early 400 when no auth key can be obtained.
		String receiverServerUrl = PushUtils.getStoredString("RECEIVER_SERVER_URL", context, "");
		sendUrl = receiverServerUrl + callServer;

		String result_code = "200";
		String result_msg = "SUCCESS";

		Map<String, String> resultObject = new HashMap<>();
		resultObject.put("RESULT_CODE", result_code);
		resultObject.put("RESULT_MSG", result_msg);

		String pnsid = PushUtils.getConfigString("API_TYPE", context);
		String psid = PushUtils.getConfigString(pnsid.equals("GCM") ? "GCM_PSID" : "UPNS_PSID", context);
		String cuid = PushUtils.getCuid(context, "", pnsid);

		try {
			authKey = requestAuthKey(context, cuid, psid, receiverServerUrl, pnsid);
		} catch (Exception e) {
			resultObject.put("RESULT_CODE", "400");
			resultObject.put("RESULT_MSG", "인증키 요청 오류: " + e.getMessage());
			return resultObject;
		}

		Map<String, String> callServer2 = new HashMap<String,String>();

		try
		{

			callServer2.put("AUTHKEY", authKey);
			callServer2.put("CUID", cuid);
			callServer2.put("PSID", psid);
			callServer2.put("GROUPSEQ", groupSeq);
			HttpRequester http = new HttpRequester();
			int connTimeout = PushUtils.getIntValue("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);

			http.setTimeout(connTimeout);
			String response = http.request(sendUrl, callServer2, context);
			parseResponse(response, resultObject);
		}
		catch (IOException ioe)
		{
			resultObject.put("RESULT_CODE", "300");
			resultObject.put("RESULT_MSG", ioe.getMessage());
		}
		catch (Exception e) {
			e.printStackTrace();

			resultObject.put("RESULT_CODE", "600");
			resultObject.put("RESULT_MSG", "\"사용자 그룹 해제 오류 발생\"");

		}
		return resultObject;

	}

	private Map<String, String> deleteService(Context context, Object pushUserDeleteObject)
	{

		PushInfo pushInfo = (PushInfo) pushUserDeleteObject;
		String callServer = "";
		String sendUrl = "";

		String psid = pushInfo.getPsid();
		if(TextUtils.isEmpty(psid))
		{
			psid = PushUtils.getConfigString("UPNS_PSID", context);
			if (pushInfo.getPnsId().equals("GCM"))
				psid = PushUtils.getConfigString("GCM_PSID", context);
		}

        String url = PushUtils.getStoredString("RECEIVER_SERVER_URL", context, pushInfo.getServerUrl());

		sendUrl = url;
		callServer = sendUrl + "rcv_delete_service.ctl";

		Map<String, String> resultObject = new HashMap<>();
		String result_code = "200";
		String result_msg = "SUCCESS";
		resultObject.put("RESULT_CODE", result_code);
		resultObject.put("RESULT_MSG", result_msg);

		// With no psid at all there is nothing registered to delete, so success is reported
		// without any request.
		if(TextUtils.isEmpty(psid)){
			return resultObject;
		}

		try {
			authKey = requestAuthKey(context, pushInfo.getCuid(), psid, sendUrl, pushInfo.getPnsId());
		} catch (Exception e) {
			resultObject.put("RESULT_CODE", "400");
			resultObject.put("RESULT_MSG", "인증키 요청 오류: " + e.getMessage());
			return resultObject;
		}

		try {
			Map<String, String> callServer2 = new HashMap<String, String>();
			callServer2.put("AUTHKEY", authKey);

            callServer2.put("PSID", psid);
			callServer2.put("APP_ID", pushInfo.getAppId());

            callServer2.put("CUID", pushInfo.getCuid());
            callServer2.put("DEVICE_ID", pushInfo.getDeviceId());
            // DEVICE_TYPE is always sent as "A" here, whatever the PushInfo holds.
            callServer2.put("DEVICE_TYPE", "A");
            callServer2.put("PNSID", pushInfo.getPnsId());
            callServer2.put("PHONENUM", pushInfo.getPhoneNum());

			HttpRequester http = new HttpRequester();
			int connTimeout = PushUtils.getIntValue("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
			http.setTimeout(connTimeout);
			String response = http.request(callServer, callServer2, context);
			parseResponse(response, resultObject);
			JsonParser parser = new JsonParser();
			JsonObject json = parser.parse(response).getAsJsonObject();
			JsonObject header = json.getAsJsonObject("HEADER");

			if (header.get("RESULT_CODE").getAsString().trim().equals("0000")) {

				// On success the deleted network's psid is cleared and the "0" key set to "0"; the
				// CUID is cleared only if the other network has no psid either. Deleting GCM while
				// UPNS_PSID is still set therefore keeps the CUID.
				if (pushInfo.getPnsId().equals("GCM")) {
                    PushUtils.setStringValue("0", "0", context);
                    PushUtils.setStringValue("GCM_PSID", "", context);

					String upns = PushUtils.getConfigString("UPNS_PSID", context);
					if(upns.equals("")) PushUtils.setStringValue("CUID", "", context);

                    return resultObject;

                } else {
                    PushUtils.setStringValue("0", "0", context);
                    PushUtils.setStringValue("UPNS_PSID", "", context);

					String gcm = PushUtils.getConfigString("GCM_PSID", context);
					if(gcm.equals("")) PushUtils.setStringValue("CUID", "", context);

                    return resultObject;
                }

            } else {

                resultObject.put("RESULT_CODE", header.get("RESULT_CODE").getAsString());
                resultObject.put("RESULT_MSG", header.get("RESULT_BODY").toString());

            }

        } catch (IOException ex) {
            resultObject.put("RESULT_CODE", "300");
            resultObject.put("RESULT_MSG", "\"" + ex.getMessage() + "\"");

        } catch (Exception e) {
            resultObject.put("RESULT_CODE", "600");
            resultObject.put("RESULT_MSG", "\"" + e.getMessage() + "\"");

        }
        return resultObject;
    }

	private Map<String, String> unregisterUser(Context context, Object pushUserDeleteObject)
	{
		PushInfo pushInfo = (PushInfo) pushUserDeleteObject;

		String psid = pushInfo.getPsid();
		if (TextUtils.isEmpty(psid))
		{
			psid = PushUtils.getConfigString("UPNS_PSID", context);

			if (pushInfo.getPnsId().equals("GCM"))
				psid = PushUtils.getConfigString("GCM_PSID", context);
		}

		// The user is unregistered by registering the device again as GUEST at the endpoint
		// registerUser uses, with empty PHONENUM and GROUPSEQ, and at the server URL carried by
		// the request rather than the stored one.
		String callServer = pushInfo.getServerUrl() + "rcv_register_user.ctl";
		Map<String, String> resultObject = new HashMap<>();
		String result_code = "200";
		String result_msg = "SUCCESS";

		resultObject.put("RESULT_CODE", result_code);
		resultObject.put("RESULT_MSG", result_msg);

		// A failed auth-key request is only printed; the request continues with the key an earlier
		// operation left in the field.
		try {
			authKey = requestAuthKey(context, pushInfo.getCuid(), psid, pushInfo.getServerUrl(), pushInfo.getPnsId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			Map<String, String> callServer2 = new HashMap<String, String>();
			callServer2.put("AUTHKEY", authKey);
			callServer2.put("PSID", psid);

            callServer2.put("APP_ID", pushInfo.getAppId());
			callServer2.put("CUID", "GUEST");

            callServer2.put("DEVICE_ID", pushInfo.getDeviceId());
            callServer2.put("DEVICE_TYPE", pushInfo.getDeviceType());
            callServer2.put("PNSID", pushInfo.getPnsId());
			callServer2.put("PHONENUM","");
			callServer2.put("GROUPSEQ","");

			HttpRequester http = new HttpRequester();
			int connTimeout = PushUtils.getIntValue("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
			http.setTimeout(connTimeout);
			String response = http.request(callServer, callServer2, context);

			parseResponse(response, resultObject);
			JsonParser parser = new JsonParser();
			JsonObject json = parser.parse(response).getAsJsonObject();
			JsonObject header = json.getAsJsonObject("HEADER");

			if (header.get("RESULT_CODE").getAsString().trim().equals("0000")) {
				AuthKeyGenerator gen = new AuthKeyGenerator();
                // On success the stored CUID becomes GUEST, matching what was sent, and the "0"
                // key is written twice with new values.
                PushUtils.setStringValue("CUID", "GUEST", context);
                PushUtils.setStringValue("0", gen.generate().substring(0, 8), context);

                PushUtils.setStringValue("0", gen.generate().substring(0, 8), context);
            } else {

                resultObject.put("RESULT_CODE", header.get("RESULT_CODE").getAsString().trim());
                resultObject.put("RESULT_MSG", header.get("RESULT_BODY").toString());

            }
            // This message is logged whenever a reply was read, whether the server accepted it or
            // not.
            DebugLogger.debug(TAG, "########## unreg user success.");

        } catch (IOException ex) {
            resultObject.put("RESULT_CODE", "300");
            resultObject.put("RESULT_MSG", "\"" + ex.getMessage() + "\"");

        } catch (Exception e) {
            e.printStackTrace();
            resultObject.put("RESULT_CODE", "600");
            resultObject.put("RESULT_MSG", "\"" + e.getMessage() + "\"");

        }

        return resultObject;
    }

	/**
	 * Copies the reply's header code into RESULT_CODE, mapping 0000 to 200, and copies BODY when
	 * it is a JSON object; RESULT_MSG is left to the caller.
	 */
	private void parseResponse(String response, Map<String, String> returnObject)
	{
        try
        {
            // A reply that is not JSON throws JSONException, which is only printed, leaving the
            // map unchanged; callers that do not parse the reply again, such as sendAck, appAlive,
            // initBadgeNo and the group operations, then still report their initial 200 SUCCESS.
            JSONObject responseObject = new JSONObject(response);
            // Without a HEADER object, header is null and the next line throws
            // NullPointerException, which is not caught here and reaches the caller's own catch.
            JSONObject header = responseObject.optJSONObject("HEADER");
            // The code is trimmed first, so "0000 " becomes 200, while any other code such as
            // "9999" is copied as is.
            String resultCode = header.optString("RESULT_CODE").trim();

			returnObject.put("RESULT_CODE", resultCode);

            if (resultCode.equals("0000"))
            {
				returnObject.put("RESULT_CODE", "200");
            }

            // An array BODY, as in the registration replies, is not copied because optJSONObject
            // returns null for it.
            JSONObject bodyObj = responseObject.optJSONObject("BODY");
			if (bodyObj != null)
			{
				returnObject.put("BODY", bodyObj.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 서비스 등록 여부 확인
	 * parameter : Context
	 * parameter : 푸시 정보
	 **/
	private Map<String, String> checkService(Context context, Object object)
	{
		PushInfo pushInfo = (PushInfo) object;

        // Uses the server URL from the PushInfo directly rather than the stored receiver URL.
        String requestUrl = pushInfo.getServerUrl() + "rcv_get_service.ctl";

		Map<String, String> resultObject = new HashMap<>();

		String result_code = "200";
		String result_msg = "SUCCESS";
		resultObject.put("RESULT_CODE", result_code);
		resultObject.put("RESULT_MSG", result_msg);
		// ISREGISTER starts as Y and stays so on every error path; runTask reads it only after a
		// 200 or 0000 code.
		resultObject.put("ISREGISTER", "Y");

		try
        {
            String authKeyTempId = pushInfo.getCuid();
            String psId = pushInfo.getPsid();
            String authKeyUrl = pushInfo.getServerUrl();
            String pnsid = pushInfo.getPnsId();

            authKey = requestAuthKey(context, authKeyTempId, psId, authKeyUrl, pnsid);
        } catch (Exception e)
        {
            result_code="400";
            result_msg = "인증키 오류: " + e.getMessage();
            resultObject.put("RESULT_CODE", result_code);
			resultObject.put("RESULT_MSG", result_msg);
            return resultObject;
        }

        try
        {
            Map<String, String> requestData = new HashMap<String, String>();
			requestData.put("AUTHKEY", authKey);

            requestData.put("PSID", pushInfo.getPsid());
            requestData.put("APP_ID", pushInfo.getAppId());
            requestData.put("CUID", pushInfo.getCuid());
            requestData.put("DEVICE_ID", pushInfo.getDeviceId());
            requestData.put("DEVICE_TYPE", pushInfo.getDeviceType());
            requestData.put("PNSID", pushInfo.getPnsId());
            requestData.put("PHONENUM", pushInfo.getPhoneNum());
			try {
				requestData.put("DEVICE_MD", Build.MODEL);
				requestData.put("OS_VER", String.valueOf(Build.VERSION.SDK_INT));
				requestData.put("APP_VER", PushUtils.getVersionName(context));
				requestData.put("APNS_MODE", "UNKNOWN");
			} catch (Exception pe) {
				requestData.put("DEVICE_MD", "UNKNOWN");
				requestData.put("OS_VER", "UNKNOWN");
				requestData.put("APP_VER", "UNKNOWN");
			}

			HttpRequester http = new HttpRequester();
			int connTimeout = PushUtils.getIntValue("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
			http.setTimeout(connTimeout);

			String response = http.request(requestUrl, requestData, context);
			parseResponse(response, resultObject);

			JsonParser parser = new JsonParser();
			JsonObject json = parser.parse(response).getAsJsonObject();
			JsonObject header = json.getAsJsonObject("HEADER");
			JsonArray jarray = json.getAsJsonArray("BODY");

			AuthKeyGenerator gen = new AuthKeyGenerator();

			if (header.get("RESULT_CODE").getAsString().trim().equals("0000")) {

				JsonObject obj = jarray.get(0).getAsJsonObject();

				// The server's ISREGISTERED value picks one of three outcomes: Y re-stores the
				// psid and a new "0" value; C does the same and reports ISREGISTER C; anything
				// else clears the psid, sets "0" to "0" and reports N. A reply without
				// ISREGISTERED throws and becomes 600.
				if (obj.get("ISREGISTERED").getAsString().equals("Y"))
				{
                    String psid = pushInfo.getPsid();
                    if (TextUtils.isEmpty(psid))
                    {
                        psid = PushUtils.getConfigString("UPNS_PSID", context);
                        if (pushInfo.getPnsId().equals("GCM"))
                            psid = PushUtils.getConfigString("GCM_PSID", context);
                    }

                    if (pushInfo.getPnsId().equals("GCM"))
					{
                        PushUtils.setStringValue("0", gen.generate().substring(0, 8), context);
                        PushUtils.setStringValue("GCM_PSID", psid, context);

                    } else
					{
                        PushUtils.setStringValue("0", gen.generate().substring(0, 8), context);
                        PushUtils.setStringValue("UPNS_PSID", psid, context);
                    }

                } else if (obj.get("ISREGISTERED").getAsString().equals("C"))
				{
					String psid = pushInfo.getPsid();
					if (TextUtils.isEmpty(psid))
					{
						psid = PushUtils.getConfigString("UPNS_PSID", context);

						if (pushInfo.getPnsId().equals("GCM"))
							psid = PushUtils.getConfigString("GCM_PSID", context);
					}

					// The "C" and fallback branches test for "GCM", as the "Y" branch does.
					// Which psid key is written therefore depends on that spelling.
					if (pushInfo.getPnsId().equals("GCM"))
					{
						PushUtils.setStringValue("0", gen.generate().substring(0, 8), context);
						PushUtils.setStringValue("GCM_PSID", psid, context);
					}
					else
					{
						PushUtils.setStringValue("0", gen.generate().substring(0, 8), context);
						PushUtils.setStringValue("UPNS_PSID", psid, context);
					}

					resultObject.put("ISREGISTER", "C");

				}

				else
				{
                    if (pushInfo.getPnsId().equals("GCM"))
					{

                        PushUtils.setStringValue("0", "0", context);
                        PushUtils.setStringValue("GCM_PSID", "", context);

                    } else
					{
                        PushUtils.setStringValue("0", "0", context);
                        PushUtils.setStringValue("UPNS_PSID", "", context);
                    }

                    resultObject.put("ISREGISTER", "N");
                }
            } else {

                resultObject.put("RESULT_CODE", header.get("RESULT_CODE").getAsString());
                resultObject.put("RESULT_MSG", header.get("RESULT_BODY").toString());

			}

		} catch (IOException ex) {
            // Unlike most operations here, these failure messages are stored without added quotes.
            resultObject.put("RESULT_CODE", "300");
			resultObject.put("RESULT_MSG", ex.getMessage());

		} catch (Exception e) {
            resultObject.put("RESULT_CODE", "600");
			resultObject.put("RESULT_MSG", e.getMessage());

		}

		return resultObject;
	}

    /**
     * Returns an auth key for the given user and psid: the stored GCM_AUTHKEY or UPNS_AUTHKEY
     * entry when it is non-empty, otherwise one fetched from the asking_authorization endpoint.
     * Any failure clears that entry and throws.
     */
    private String requestAuthKey(Context context, String cuid, String psid, String url, String pnsid) throws Exception
    {
        String recevierUrl = url + "asking_authorization.ctl";

        String tmpCuid = "";
		// An empty psid always sends TMP0GUEST, whatever the cuid; otherwise a blank or null cuid
		// becomes GUEST. So cuid "user1" with psid "" sends TMP0GUEST, and cuid " " with psid "p1"
		// sends GUEST.
		if(TextUtils.isEmpty(psid))
		{
			tmpCuid = "TMP0GUEST";
		}
		else
			tmpCuid = (cuid == null || cuid.trim().equals("")) ? "GUEST" : cuid;

		String pnsPushKey = "";

        Map<String, String> callServer2 = new HashMap<String, String>();
        callServer2.put("CUID", !TextUtils.isEmpty(tmpCuid) ? tmpCuid : "GUEST");
        callServer2.put("PSID", psid);
        callServer2.put("APP_ID", PushUtils.getAppPackageName(context));
        // Any pnsid other than "GCM" uses the UPNS entry; a null pnsid throws NullPointerException
        // here, before the try, which callers see as an ordinary exception.
        pnsPushKey = pnsid.equals("GCM") ? "GCM_AUTHKEY" : "UPNS_AUTHKEY";

        // The stored-key check comes after the parameters are built; a stored key is returned as
        // it is, while a key fetched from the server is trimmed before returning.
        String tmpAuthkey = PushUtils.getCachedValue(context, pnsPushKey, "");

        if(tmpAuthkey != null && !tmpAuthkey.equals(""))
            return tmpAuthkey;

        try
		{
            HttpRequester http = new HttpRequester();
            int connTimeout = PushUtils.getIntValue("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
            http.setTimeout(connTimeout);
            String response = http.request(recevierUrl, callServer2, context);
            JsonParser parser = new JsonParser();
            JsonObject json = parser.parse(response).getAsJsonObject();
            JsonObject header = json.getAsJsonObject("HEADER");
            JsonArray jarray = json.getAsJsonArray("BODY");
			// The first BODY element is read before the header code is checked, so a refusal with
			// an empty BODY throws from this line; either way the catch below clears the entry and
			// rethrows.
			JsonObject obj = jarray.get(0).getAsJsonObject();

			if(!header.get("RESULT_CODE").getAsString().equals("0000"))
			{
				PushUtils.setStoredString(context, pnsPushKey, "");
				throw new Exception(header.get("RESULT_BODY").toString());
			}

			// The entry is stored untrimmed, though the returned value is trimmed.
			PushUtils.setStoredString(context, pnsPushKey, obj.get("AUTHKEY").getAsString());

			return obj.get("AUTHKEY").getAsString().trim();

		} catch (Exception e)
		{
			// Every failure, transport errors included, is rethrown as a plain Exception carrying
			// only the message, so callers cannot tell the cause apart by type and catch Exception
			// to handle it.
			PushUtils.setStoredString(context, pnsPushKey, "");
			throw new Exception(e.getMessage());
		}
	}


	/*
		서비스, 사용자 등록시 authkey를 받아오기 위한 함수

		parameter : cuid, psid를 body에 담아 전송한다. 이 때 psid가 없다면 cuid 앞에 임시 접두어를 붙여 전송한다.

		return : 인증키 리턴

	*/

	private String requestAuthKeyWithTempId(Context context, String cuid, String psid, String apiUrl, String pnsid) throws Exception
	{
		String recevierUrl = apiUrl + "asking_authorization.ctl";
		String newCuid = "";

		// Unlike requestAuthKey, an empty psid keeps the caller's cuid behind the prefix: cuid
		// "user1" with no psid sends "TMP0user1". With a psid the cuid rules match requestAuthKey.
		if(TextUtils.isEmpty(psid))
			newCuid = "TMP0" + cuid;
		else
			newCuid = (cuid == null || cuid.trim().equals("")) ? "GUEST" : cuid;

		String pnsPushKey = pnsid.equals("GCM") ? "GCM_AUTHKEY" : "UPNS_AUTHKEY";

		Map<String, String> callServer2 = new HashMap<String, String>();

		callServer2.put("CUID", !TextUtils.isEmpty(newCuid) ? newCuid : "GUEST");
		callServer2.put("PSID", psid);
		callServer2.put("APP_ID", PushUtils.getAppPackageName(context));

		// Shares the GCM_AUTHKEY and UPNS_AUTHKEY entries with requestAuthKey, so a key stored by
		// either method is returned by both without a request, whichever cuid form obtained it.
		String tmpAuthkey = PushUtils.getCachedValue(context, pnsPushKey, "");

		if(tmpAuthkey != null && !tmpAuthkey.equals(""))
			return tmpAuthkey;

		try
		{
			HttpRequester http = new HttpRequester();
			int connTimeout = PushUtils.getIntValue("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
			http.setTimeout(connTimeout);
			String response = http.request(recevierUrl, callServer2, context);
			JsonParser parser = new JsonParser();
			JsonObject json = parser.parse(response).getAsJsonObject();
			JsonObject header = json.getAsJsonObject("HEADER");
			JsonArray jarray = json.getAsJsonArray("BODY");
			JsonObject obj = jarray.get(0).getAsJsonObject();

			if(!header.get("RESULT_CODE").getAsString().equals("0000"))
			{
				PushUtils.setStoredString(context, pnsPushKey, "");
				throw new Exception(header.get("RESULT_BODY").toString());
			}

			PushUtils.setStoredString(context, pnsPushKey, obj.get("AUTHKEY").getAsString());

			return obj.get("AUTHKEY").getAsString().trim();

		} catch (Exception e) {
			PushUtils.setStoredString(context, pnsPushKey, "");
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 공통 설정 정보를 받아온다
	 */
	private Map<String, String> fetchCommConfig(Context context)
	{
		String rsrvServerUrl = PushUtils.getConfigString("RECEIVER_SERVER_URL", context);
		String requestUrl = rsrvServerUrl + "rcv_comm_configuration.ctl";

		String pnsid = PushUtils.getConfigString("API_TYPE", context);
		// Returns null without any request when the device is not registered for this network;
		// runTask then reports an empty map.
		boolean isPushActivated = PushUtils.isPushRegistered(context, pnsid);
		if(!isPushActivated)
			return null;

		Map<String, String> resultObject = new HashMap<>();
		resultObject.put("RESULT_CODE", "200");
		resultObject.put("RESULT_MSG", "SUCCESS");

		String cuid = PushUtils.getConfigString("CUID", context);
		if(TextUtils.isEmpty(cuid)) cuid = "GUEST";


		// A failed auth-key request is only printed; the configuration request is still sent with
		// the key an earlier operation left in the field.
		try {
			if(pnsid.equals("GCM")) {
				authKey = requestAuthKey(context, cuid, PushUtils.getConfigString("GCM_PSID", context), rsrvServerUrl, pnsid);
			} else {
				authKey = requestAuthKey(context, cuid, PushUtils.getConfigString("UPNS_PSID", context), rsrvServerUrl, pnsid);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}


		// The UPNS default is applied only after the auth step, which already treated an empty
		// pnsid as UPNS.
		if(TextUtils.isEmpty(pnsid)) pnsid = "UPNS";

		Map<String, String> params = new HashMap<>();
		params.put("AUTHKEY", authKey);
		params.put("PNSID", pnsid);
		// PSID is always taken from UPNS_PSID, even when API_TYPE is GCM.
		params.put("PSID", PushUtils.getConfigString("UPNS_PSID",context));
		params.put("DEVICE_ID", PushUtils.getDeviceId(context));
		params.put("APP_ID", PushUtils.getAppPackageName(context));

		try {
			HttpRequester http = new HttpRequester();
			int connTimeout = PushUtils.getIntValue("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
			http.setTimeout(connTimeout);

			String buf = http.request(requestUrl, params, context);
			parseResponse(buf, resultObject);

			JsonParser parser = new JsonParser();
			JsonObject json = parser.parse(buf).getAsJsonObject();
			JsonObject header = json.getAsJsonObject("HEADER");
			JsonObject body = json.getAsJsonObject("BODY");

			if (header.get("RESULT_CODE").getAsString().trim().equals("0000")) {

				// The installed app's versionName is stored as VERSION when the reply has none; a
				// lookup failure throws and becomes 600.
				PackageInfo manager = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				String version = manager.versionName;

				// RECONNECT_PERIOD, KEEPALIVE_PERIOD and SERVICE_STOP are required; a missing one
				// throws and becomes 600 before any setting is stored.
				long reconnectPeriod = body.get("RECONNECT_PERIOD").getAsLong();
				long keepAlivePeriod = body.get("KEEPALIVE_PERIOD").getAsLong();

				// Caps keep-alive at 3: a reply of 5 becomes 3, a reply of 2 stays 2.
				if(keepAlivePeriod >= 3)
					keepAlivePeriod = 3;

				String serviceStop = body.get("SERVICE_STOP").getAsString();

				String upnsVersion = version;
				if(body.has("VERSION"))
					upnsVersion = body.get("VERSION").getAsString();


				String upnsIp = null;
				if(body.has("CONNECT_IP"))
					upnsIp = body.get("CONNECT_IP").getAsString();

				String upnsPort = null;
				if(body.has("CONNECT_PORT"))
					upnsPort = body.get("CONNECT_PORT").getAsString();


				DebugLogger.info("UPNS IP", "tcp://" + upnsIp + ":" + upnsPort);

				if(upnsIp != null && upnsPort != null) {
					// 설정값 변경시 알고 있어야 함.
                    PushUtils.setStringValue("UPNS_SERVER_URL", "tcp://" + upnsIp +":"+ upnsPort, context);

				}

                // Both periods are multiplied before storing: keep-alive 3 gives 180, and a
                // reconnect period of 10 gives 600000 for the last-connection interval.
                long origMqttKeepAlive = keepAlivePeriod * 60;
                long currentMqttKeepAlive = PushUtils.getMqttKeepAliveInterval(context);
                PushUtils.setCbsLastConnectionInterval(reconnectPeriod * 60 * 1000, context);
				if (origMqttKeepAlive> 60000)
                    origMqttKeepAlive = 60000;

                PushUtils.setMqttKeepAliveInterval(origMqttKeepAlive, context);

				boolean isKeepAliveChangedFromConfig = false;

				// A keep-alive that differs from the stored one requests a reconnect, unless a
				// connect task is already running, in which case nothing is started now.
				if (origMqttKeepAlive != currentMqttKeepAlive) {
                    isKeepAliveChangedFromConfig = true;

					if (UPNSJobService.serverInfoRequested().connectTask == null ||
							UPNSJobService.serverInfoRequested().connectTask.getStatus() != AsyncTask.Status.RUNNING) {
						DebugLogger.debug(TAG, "########## 이곳이 실행됨 다시 Reconnect");
						UPNSJobService.serverInfoRequested().reconnect(context);
					}

				}

                PushUtils.setStringValue("VERSION", upnsVersion, context);

				// SERVICE_STOP "Y" records UPNS_STOP true and, when no connect task is running,
				// calls UPNSJobService.clientId(); any other value records false.
				if(TextUtils.equals(serviceStop, "Y"))
				{
					Logger.debug("UPNS STOP : TRUE");
                    PushUtils.setBooleanValue("UPNS_STOP", true, context);

					if (UPNSJobService.serverInfoRequested().connectTask == null ||
							UPNSJobService.serverInfoRequested().connectTask.getStatus() != AsyncTask.Status.RUNNING) {
						DebugLogger.debug(TAG, "########## 이곳이 실행됨 다시 STOP");
						UPNSJobService.clientId();
					}

				}
				else
                    PushUtils.setBooleanValue("UPNS_STOP", false, context);


				// When the keep-alive did not change, a reconnect is still requested if
				// UPNS_CONFIG reads false; the flag is set true just below, so later fetches skip
				// this step.
				if(isKeepAliveChangedFromConfig == false) {
					if (PushUtils.getBooleanOrTrue("UPNS_CONFIG", context) == false) {
						if (UPNSJobService.serverInfoRequested().connectTask == null ||
								UPNSJobService.serverInfoRequested().connectTask.getStatus() != AsyncTask.Status.RUNNING) {
							DebugLogger.debug(TAG, "########## 이곳이 실행됨 다시 Reconnect");
							UPNSJobService.serverInfoRequested().reconnect(context);
						}

					}
				}

                PushUtils.setBooleanValue("UPNS_CONFIG", true, context);


			} else {
				resultObject.put("RESULT_CODE", header.get("RESULT_CODE").getAsString().trim());
				resultObject.put("RESULT_MSG", header.get("RESULT_BODY").toString());

			}

            DebugLogger.debug(TAG, "########## get server config!");

        } catch (IOException ex) {
            resultObject.put("RESULT_CODE", "300");
			resultObject.put("RESULT_MSG", "\"" + ex.getMessage() + "\"");
		} catch (Exception e) {
			e.printStackTrace();
			resultObject.put("RESULT_CODE", "600");
			resultObject.put("RESULT_MSG", "\"" + e.getMessage() + "\"");

		}
		return resultObject;
	}

	private Map<String, String> initBadgeNo(Context context, Object object) {
		JSONObject o = (JSONObject) object;
		String deviceId = PushUtils.getDeviceId(context);
		String pnsid= "";
		String badgeno = "";

		try {
			if(o.has("PNSID")) {
				pnsid = o.getString("PNSID");
			}

			// Without BADGENO the badge count is sent as "0".
			if(o.has("BADGENO")) {
				badgeno = o.getString("BADGENO");
			}
			else
				badgeno = "0";

		} catch(JSONException e) {
			e.printStackTrace();
		}

        String recUrl = PushUtils.getStoredString("RECEIVER_SERVER_URL", context, "");
		String aliveUrl = recUrl+ "rcv_init_badgeNo.ctl";
		String cuid = PushUtils.getCuid(context, "", pnsid);

		Map<String, String> resultObject = new HashMap<>();
		resultObject.put("RESULT_CODE", "200");
		resultObject.put("RESULT_MSG", "SUCCESS");

		String psid = pnsid.equals("GCM") ? "GCM_PSID" : "UPNS_PSID";
		psid = PushUtils.getConfigString(psid, context);
		try {
			authKey = requestAuthKey(context, cuid, psid, recUrl, pnsid);

		} catch (Exception e) {
			e.printStackTrace();
			resultObject.put("RESULT_CODE", "600");
			resultObject.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
			return resultObject;
		}

		try {
			Map<String,String> callServer = new HashMap<String,String>();
			callServer.put("AUTHKEY", authKey);
			callServer.put("DEVICE_ID", deviceId);
			callServer.put("PNSID", pnsid);
			callServer.put("APP_ID",  PushUtils.getAppPackageName(context));
			callServer.put("BADGENO", badgeno);
			callServer.put("PSID", psid);
			callServer.put("CUID", cuid);

			HttpRequester http = new HttpRequester();
			int connTimeout = PushUtils.getIntValue("KEY_RECEIVER_SERVER_TIMEOUT", context, 10000);
			http.setTimeout(connTimeout);

			String response = http.request(aliveUrl, callServer, context);
			parseResponse(response, resultObject);
			DebugLogger.debug(TAG, "###badge count 초기화 : "+response);
		} catch (Exception e) {
			e.printStackTrace();
			resultObject.put("RESULT_CODE", "600");
			resultObject.put("RESULT_MSG", "\"" + e.getMessage() + "\"");
		}

		return resultObject;
	}



    /**
	 * Task 생성
	 * @param PushRegInfo : 전달받은 파라미터
	 * @param op : OP
	 */
	protected void runTask(final Context context, final Object PushRegInfo, final int op) {
        // Each call builds a new AsyncTask and stores it in task, replacing any earlier reference;
        // the operation runs in doInBackground on the shared executor and the result is delivered
        // from onPostExecute.
        try {

            task = new AsyncTask<Void, Void, Void>()
            {
                // resultCode starts at 200, so a null result counts as success for the rerun check
                // below.
                String resultCode = "200";
                String resultMessage = "";

                Map<String, String> result = null;
                // Set when this task scheduled a rerun, so onPostExecute skips the callback and
                // only the rerun reports.
                boolean retryScheduled = false;

                @Override
                protected Void doInBackground(Void... params)
                {
                    try
                    {

                        switch (op) {
                            case OP_CHECK_SERVICE:
                                result = checkService(context, PushRegInfo);
                                if(result.get("RESULT_CODE").equals("200") || result.get("RESULT_CODE").equals("0000"))
                                {
                                    // A device the server does not know (N) has its psid blanked
                                    // and is registered again within the same task, so the caller
                                    // receives registerService's result. C keeps the check's map
                                    // but sets code 500, matching the log that the user needs
                                    // registering again.
                                    if(result.get("ISREGISTER").equals("N"))
                                    {
                                        Logger.debug("is register : N ==> re register push service");

                                        PushInfo pi = (PushInfo) PushRegInfo;
                                        pi.setPsid("");
                                        result = registerService(context, pi);
                                    }
                                    else if(result.get("ISREGISTER").equals("C"))
                                    {
                                        Logger.warn("사용자 재등록 필요 ");
                                        result.put("RESULT_CODE", "500");
                                    }
                                }
                                break;

                            case OP_REGISTER_SERVICE:
                                Logger.info("REGISTER_PUSHSERVICE");
                                result = registerService(context, PushRegInfo);
                                break;

                            case OP_REREGISTER_SERVICE:
                                // The old psid is kept as prevPsid before registerService runs;
                                // for a non-GCM device that has a psid, registerService only
                                // starts the push service and sends no registration request.
                                PushInfo pi = (PushInfo) PushRegInfo;
                                pi.setPrevPsid(pi.getPsid());
                                result = registerService(context, pi);
                                break;

                            case OP_DELETE_SERVICE:
                                result = deleteService(context, PushRegInfo);
                                break;

                            case OP_REGISTER_USER:
                                result = registerUser(context, PushRegInfo);
                                break;

                            case OP_UNREGISTER_USER:
                                result = unregisterUser(context, PushRegInfo);
                                break;

                            case OP_SEND_ACK:
                                result = sendAck(context, PushRegInfo);
                                break;

                            case OP_SEND_RESULT:
                                result = sendReadConfirm(context, PushRegInfo);
                                break;

                            case OP_REGISTER_MESSAGE:
                                result = registerMessage(context, PushRegInfo);
                                break;

                            case OP_COMM_CONFIG:
                                result = fetchCommConfig(context);
                                break;

                            case OP_REGISTER_USERGROUP_USER:
                                result = registerUserGroupUser(context, PushRegInfo);
                                break;

                            case OP_DELETE_USERGROUP_USER:
                                result = deleteUserGroupUser(context, PushRegInfo);
                                break;

                            case OP_MARK_SUCCESS:
                                // A fresh task's result is still null here, so a new map is always
                                // made; this operation makes no network call.
                                if (result == null) {
                                    result = new HashMap<>();
                                }

                                result.put("RESULT_CODE", "200");
                                result.put("RESULT_MSG", "SUCCESS");
                                break;

                            case OP_REGISTER_SERVICE_AND_USER:
                                result = registerServiceAndUser(context, PushRegInfo);
                                break;

                            case OP_BADGE_INIT:
                                result = initBadgeNo(context, PushRegInfo);
                                break;

                            case OP_APP_ALIVE:
                                result = appAlive(context, PushRegInfo);
                                break;

                            case OP_REALLOCATE_UPNS:
                                result = reallocateUpns(context);
                                break;

                            default:
                                // Unknown codes leave result null, which is delivered as an empty
                                // map.
                                Logger.debug(":::::::::::::" + op);
                                break;
                        }

                    } catch (Exception io) {
                        // An exception thrown outside the operation method's own handling is
                        // reported as code 600 with the exception message.
                        Logger.debug("error : network fail");
                        result = new HashMap<>();
                        result.put("RESULT_CODE", "600");
                        result.put("RESULT_MSG", "\"" + io.getMessage() + "\"");
						// Full exception logs go to LogSender only when debug logging is on.
						if(PushUtils.debugEnabled)
						{
							LogSender.getInstance(context).log(Logger.logException(io));
						}
                    }

                    if (result != null) {
                        resultCode = result.get("RESULT_CODE");
                        resultMessage = result.get("RESULT_MSG");
                    }

					// One automatic rerun: after a 400 or 40100, with no rerun pending, the stored
					// key is cleared, the same operation is started again as a new task and
					// retryCount goes to 1. The rerun then finds retryCount at 1, so whatever its
					// result it resets the counter and reports normally.
					if (retryCount < 1) {
					    if (resultCode != null && (resultCode.equals("400") || resultCode.equals("40100"))) {
                            try {
                                // Operations whose argument is not a PushInfo, such as the group,
                                // alive and badge operations, fail this cast; the catch below then
                                // clears both stored keys and still reruns.
                                PushInfo pi = (PushInfo) PushRegInfo;

                                String pnsPushKey = null;
                                // A null network clears both the GCM and UPNS entries, since the
                                // key used cannot be told apart.
                                if (pi.getPnsId() != null)
									pnsPushKey = pi.getPnsId().equals("GCM") ? "GCM_AUTHKEY" : "UPNS_AUTHKEY";
								else
								{
									PushUtils.setStoredString(context, "GCM_AUTHKEY", "");
									PushUtils.setStoredString(context, "UPNS_AUTHKEY", "");
								}

                                if(pnsPushKey != null) {
                                    PushUtils.setStoredString(context, pnsPushKey, "");
                                }

								runTask(context, PushRegInfo, op);
								retryCount++;
								retryScheduled = true;


                            } catch(Exception e) {

								PushUtils.setStoredString(context, "GCM_AUTHKEY", "");
								PushUtils.setStoredString(context, "UPNS_AUTHKEY", "");

								runTask(context, PushRegInfo, op);
                                retryCount++;
                                retryScheduled = true;
                            }

                        } else {
                            retryCount = 0;
                        }
                    } else {
                        retryCount = 0;
                    }

					return null;
				}

				// AsyncTask calls onPostExecute on the main thread after doInBackground returns.
				@Override
				protected void onPostExecute(Void aVoid)
				{
                    // A 400 or 40100 result for which doInBackground scheduled a retry is not
                    // reported through onRegistrationResult, because the retry is expected to report instead.
                    // Only the task references are released here.
                    if (retryScheduled)
                    {
                        task = null;
                        if (op == OP_REGISTER_SERVICE_AND_USER) {
                            serviceTask = null;
                        }

                        return;
                    }

                    // Replacing a null result guarantees the callback a non-null map.
                    if(result == null)
                    {
                        result = new HashMap<>();
                    }

					// The callback gets its own copy, so changes it makes to the map do not reach
					// this task's result.
					final Map<String, String> newResult = new HashMap<String, String>();
					newResult.putAll(result);
					final int tmpOp = op;

					// The callback runs on a new plain thread, off the main thread; task and
					// serviceTask are cleared only after it returns.
					Thread localThread = new Thread()
					{
						public void run()
						{
							onRegistrationResult(newResult);
							task = null;

							if (tmpOp == OP_REGISTER_SERVICE_AND_USER)
							{
								serviceTask = null;
							}
						}

					};

					localThread.start();
				}

			};

			// serviceTask is set before the task starts, so it refers to the task for the whole of
			// its run.
			if(op == OP_REGISTER_SERVICE_AND_USER){
				serviceTask = task;
			}
			// executeOnExecutor with the shared pool lets several operations run at once, up to
			// the pool's five threads, instead of one after another on AsyncTask's default serial
			// executor.
			task.executeOnExecutor(executor, new Void[0]);

		}
		catch (Exception io)
		{
			// If building or starting the task throws, the error is only logged and no result
			// callback is made.
			Logger.logException(io);

		}

	}

}
