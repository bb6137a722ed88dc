/*
 * Turns OnePass server replies into SDK data objects: JSON text for QR push, secure channel,
 * server info and simple auth results, an already parsed JSONObject or JSONArray for version info
 * and notices, and a delimited key/value string for QR push tokens. Every parser follows the same
 * shape: a debug log on entry, a null or empty input check that throws OPException 206021, JSON
 * reads inside a try whose JSONException becomes OPException 206020, then a debug log on exit.
 * parseServerInfo also writes its results into the static SessionState and may start server-driven
 * logging, so calling it changes shared state. resolveStringResource maps a code to a localized
 * string through the Android Context.
 */
package com.priretec.onepass.common;

import android.content.Context;

import com.priretec.onepass.MainProcessor;
import com.priretec.onepass.common.error.OPException;
import com.priretec.onepass.common.logger.OPLoggerManager;
import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.config.JobListManager;
import com.priretec.onepass.config.SessionState;
import com.priretec.onepass.context.InfoSecureChannelContext;
import com.priretec.onepass.struct.AuthenticatorTypeList;
import com.priretec.onepass.struct.AuthenticatorVendorInfo;
import com.priretec.onepass.struct.InfoNotice;
import com.priretec.onepass.struct.InfoQRPUSH;
import com.priretec.onepass.struct.InfoVersion;
import com.priretec.onepass.struct.ResultSimpleAuth;
import com.priretec.onepass.token.biotoken.OPBioAuthKeyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OnePassSDK Java 응답 파서 유틸리티
 * 
 * 서버로부터 수신된 JSON 응답 및 QR 토큰 문자열을 분석하여
 * 내부 데이터 객체(Struct)로 변환합니다.
 */
public class OnePassResponseParser {

    private static final String TAG = "";

    /**
     * QR PUSH JSON 응답을 파싱합니다.
     */
    public static InfoQRPUSH parseQrPush(String response) throws OPException {
        // Logs entry, then the raw response text at info level, before any validation.
        OnePassLogger.d("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));
        OnePassLogger.i("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode("") + response);

        InfoQRPUSH qrpushData = new InfoQRPUSH();
        // Empty input is rejected before any JSON work, so the InfoQRPUSH created above is dropped
        // and the caller only sees the 206021 exception.
        if (response == null || response.isEmpty()) {
            OnePassLogger.e("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));
            OnePassLogger.e("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));
            OnePassLogger.d("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));
            throw new OPException(206021, OPBioAuthKeyManager.decode(""));
        }

        try {
            JSONObject jsonObj = new JSONObject(response);
            // topsUrl and svrId are optional; when their keys are absent the fields keep whatever
            // InfoQRPUSH starts with.
            if (jsonObj.has(OPBioAuthKeyManager.decode(""))) {
                qrpushData.topsUrl = jsonObj.getString(OPBioAuthKeyManager.decode(""));
            }
           
            if (jsonObj.has(OPBioAuthKeyManager.decode(""))) {
            	qrpushData.svrId = jsonObj.getString(OPBioAuthKeyManager.decode(""));
            }
            
            // transactionID is always assigned here: a missing key gives the fallback literal
            // rather than leaving the field untouched.
            qrpushData.transactionID = jsonObj.has("") ? jsonObj.getString("") : "";
        } catch (JSONException j) {
            // Malformed JSON text is reported as 206020 with the parser's message; the partially
            // filled qrpushData is discarded.
            OnePassLogger.e("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode("") + j.getMessage());
            OnePassLogger.d("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));
            throw new OPException(206020, j.getMessage());
        }
        OnePassLogger.i("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode("") + qrpushData.transactionID);
        OnePassLogger.d("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));
        return qrpushData;
    }

    /**
     * 보안 채널 컨텍스트 응답을 파싱합니다.
     */
    public static InfoSecureChannelContext parseSecureChannelContext(String response) throws OPException {

        // Reads a secure channel reply: checks the result code, requires a body object, and
        // returns a context only when both values in it are read.
        OnePassLogger.d("", OPBioAuthKeyManager.decode(""),
        		OPBioAuthKeyManager.decode(""));	
        OnePassLogger.i("", OPBioAuthKeyManager.decode(""),
        		OPBioAuthKeyManager.decode("") + response);

        if (response == null || response.isEmpty()) {
            OnePassLogger.e("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));
            OnePassLogger.d("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));
            throw new OPException(206021, 
            		OPBioAuthKeyManager.decode(""));
        }

        InfoSecureChannelContext chContext;
        try {
            JSONObject jsonObj = new JSONObject(response);
            // A missing result code key throws JSONException here and ends up as 206020, not as a
            // server error.
            String resultCode = jsonObj.getString("");

            // Any result code other than the literal compared here counts as a server failure: the
            // message is read and thrown with the code parsed as an int, so a non-numeric code
            // raises NumberFormatException, which the JSONException handler below does not catch.
            if (!"".equals(resultCode)) {
                String resultMsg = jsonObj.getString(OPBioAuthKeyManager.decode(""));
                OnePassLogger.e("", OPBioAuthKeyManager.decode(""),
                		OPBioAuthKeyManager.decode("") + resultMsg);
                OnePassLogger.d("", OPBioAuthKeyManager.decode(""),
                		OPBioAuthKeyManager.decode(""));
                throw new OPException(Integer.valueOf(resultCode), resultMsg);
            }

            // The body object is required; if it is absent or is not an object, getJSONObject
            // throws and the error becomes 206020.
            JSONObject bodyObj = jsonObj.getJSONObject(OPBioAuthKeyManager.decode(""));

            // Only this key is checked up front and reported as 206029; the two reads below still
            // fail with 206020 if their own keys are missing.
            if (!bodyObj.has(OPBioAuthKeyManager.decode(""))) {
                OnePassLogger.e("", OPBioAuthKeyManager.decode(""),
                		OPBioAuthKeyManager.decode(""));
                OnePassLogger.d("", OPBioAuthKeyManager.decode(""),
                		OPBioAuthKeyManager.decode(""));
                throw new OPException(206029, OPBioAuthKeyManager.decode(""));
            }

            chContext = new InfoSecureChannelContext();
            // 값은 본문 객체에서 읽는다
            chContext.setNonce(bodyObj.getString(OPBioAuthKeyManager.decode("")));
            // chContext is assigned only inside the try and every failure path throws, so the
            // returned context always has both nonce and server public key set.
            chContext.setServerPuk(bodyObj.getString(OPBioAuthKeyManager.decode("")));
        }
        catch (JSONException j) {
            OnePassLogger.e("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode("") + j.getMessage());
            OnePassLogger.d("", OPBioAuthKeyManager.decode(""),
            		OPBioAuthKeyManager.decode(""));
            throw new OPException(206020, j.getMessage());
        }

        OnePassLogger.d("", OPBioAuthKeyManager.decode(""), 
	   			 OPBioAuthKeyManager.decode(""));		
        return chContext;
    }



    /**
     * 서버 정보 응답을 파싱하고 세션 상태에 반영합니다.
     */
    public static JobListManager parseServerInfo(String response, Context aContext) throws OPException {

        // 1. 입력 데이터 검증 및 로깅 시작
        OnePassLogger.d("", 
        		OPBioAuthKeyManager.decode(""),
        		OPBioAuthKeyManager.decode(""));

        // parseServerInfo fills a JobListManager from the body and then mirrors parts of it into
        // SessionState; the object is created before validation but returned only on success.
        JobListManager jobList = new JobListManager();

        if (response == null || response.isEmpty()) {
            OnePassLogger.e("", 
            		OPBioAuthKeyManager.decode(""), 
            		OPBioAuthKeyManager.decode(""));

            OnePassLogger.d("", 
            		OPBioAuthKeyManager.decode(""), 
            		OPBioAuthKeyManager.decode(""));

            throw new OPException(206021, 
            		OPBioAuthKeyManager.decode(""));
        } 

        try {
            // 2. JSON 루트 객체 분석 및 Result Code 처리
            JSONObject jsonObj = new JSONObject(response);
            // Same result code contract as parseSecureChannelContext: a missing key gives 206020,
            // and a different code is thrown with the server's message.
            String resultCode = jsonObj.getString("");

            if (!"".equals(resultCode)) {
                String resultMsg = jsonObj.getString(OPBioAuthKeyManager.decode(""));
                OnePassLogger.e("", 
                		OPBioAuthKeyManager.decode(""), 
                		OPBioAuthKeyManager.decode("") + resultMsg);
                OnePassLogger.d("", 
                		OPBioAuthKeyManager.decode(""), 
                		OPBioAuthKeyManager.decode(""));
                throw new OPException(Integer.valueOf(resultCode), resultMsg);
            }

            // 3. 데이터 파싱
            JSONObject bodyObj = jsonObj.getJSONObject(OPBioAuthKeyManager.decode(""));
            // These body fields are required, in this order; the first missing one stops parsing
            // with 206020, and by then the setters before it have already run on jobList.
            jobList.setMainJobName(bodyObj.getString(OPBioAuthKeyManager.decode("")));
            jobList.parseJobs(bodyObj.getJSONArray(OPBioAuthKeyManager.decode("")));
            jobList.setRequestData(bodyObj.getString(""));
            jobList.setServerUrl(bodyObj.getString(OPBioAuthKeyManager.decode("")));
            jobList.setAccessToken(bodyObj.getString(OPBioAuthKeyManager.decode("")));
            jobList.setPayload(bodyObj.getString(OPBioAuthKeyManager.decode("")));

            // The client id is optional, so the session token set at the end may be whatever
            // JobListManager holds by default.
            if (bodyObj.has(OPBioAuthKeyManager.decode(""))) 
                jobList.setClientId(bodyObj.getString(OPBioAuthKeyManager.decode("")));
                        
            // 4. 로깅 관련 설정 처리
            if( MainProcessor.getLogCollectBlock() == false )
            	OPLoggerManager.getInstance(aContext, OPBioAuthKeyManager.decode(""))
            	.initLoggerWithServer(bodyObj);
            
            // 5. 인증기 리스트 처리
            if (!bodyObj.has(OPBioAuthKeyManager.decode(""))) {
                // This check comes after the logger setup above, so server logging can already be
                // initialised from this body even when the reply is then rejected with 206029.
                OnePassLogger.e("", 
                		OPBioAuthKeyManager.decode(""), 
                		OPBioAuthKeyManager.decode(""));
                OnePassLogger.d("", 
                		OPBioAuthKeyManager.decode(""), 
                		OPBioAuthKeyManager.decode(""));
                throw new OPException(206029, 
                		OPBioAuthKeyManager.decode(""));
            }

            // Each element of the authenticator array becomes one AuthenticatorVendorInfo; an
            // element that is not an object, or lacks a required key, aborts the whole list with
            // 206020.
            AuthenticatorTypeList authenticatorList = new AuthenticatorTypeList(aContext);
                    JSONArray aLicenseArray = bodyObj.getJSONArray(OPBioAuthKeyManager.decode(""));
                    for (int j = 0; j < aLicenseArray.length(); j++) {
                    	JSONObject aLicenseObj = aLicenseArray.getJSONObject(j);
                    	AuthenticatorVendorInfo info = 
                    			new AuthenticatorVendorInfo();
                    	// aaid, verificationType and vendorId are required for every element; the
                    	// name and vendor are optional.
                    	info.aaid = aLicenseObj.getString(OPBioAuthKeyManager.decode(""));  
                    	
                    	info.verificationType = aLicenseObj.getString(OPBioAuthKeyManager.decode("")); 
                    	
                    	// When the name key is absent, verificationNm keeps its default value.
                    	if (aLicenseObj.has(OPBioAuthKeyManager.decode("")) ) 
                    		info.verificationNm = aLicenseObj.getString(OPBioAuthKeyManager.decode("")); 

                    	if (aLicenseObj.has(OPBioAuthKeyManager.decode("")) ) 
                    		info.vendor = aLicenseObj.getString(OPBioAuthKeyManager.decode("")); 
                    	else{
                    		OnePassLogger.i("", 
  	      	      			  OPBioAuthKeyManager.decode(""), 
  	      	      			info.aaid + OPBioAuthKeyManager.decode(""));
                    		// A missing vendor is logged with the aaid and replaced by the
                    		// fallback literal, so vendor is never left at its initial value on
                    		// this path.
                    		info.vendor = "";
                    	}
                  
                    	info.vendorId = aLicenseObj.getString(OPBioAuthKeyManager.decode(""));
                    	// Entries are added in array order; an empty array still yields an
                    	// AuthenticatorTypeList with no server vendors.
                    	authenticatorList.addServerVendorInfo(info);
                    }

            // This store happens inside the try, so it stays in SessionState even if the aaid
            // section below throws; the setters after the try do not run in that case.
            SessionState.setAuthenticatorTypes(authenticatorList);
            
            // aaid 목록 초기화
            SessionState.setAaidList((String[]) null);
           
            // 입력된 aaid 리스트 처리
            if( bodyObj.has(OPBioAuthKeyManager.decode("")) ){
            	// The aaid list sits in a nested object; either level can be absent, leaving the
            	// list null as reset just above.
            	JSONObject listFip = bodyObj.getJSONObject(OPBioAuthKeyManager.decode(""));
            	if(listFip.has(OPBioAuthKeyManager.decode("")) ){
            		JSONArray listAaid = listFip.getJSONArray(OPBioAuthKeyManager.decode(""));
            		ArrayList<String> parsedList = new ArrayList<String>();
            		// Each aaid is logged and copied in order; an element that cannot be read as a
            		// string throws and becomes 206020.
            		for (int i = 0; i < listAaid.length(); i++) {
          	  	      OnePassLogger.i("", 
        	    			  OPBioAuthKeyManager.decode(""), 
        	    			  OPBioAuthKeyManager.decode("") + listAaid.getString(i));

              	  	  parsedList.add(listAaid.getString(i));
            		   }
            		// 비어 있지 않을 때만 저장
            		if( parsedList.size() != 0 )
            			SessionState.setAaidList( 
            					(String[])parsedList.toArray( new String[parsedList.size()] ) );
            	}
            }
        } catch (JSONException j) {
      	  // JSON failures anywhere in the body become 206020; earlier SessionState writes in this
      	  // try are not rolled back.
      	  OnePassLogger.e("", 
  			OPBioAuthKeyManager.decode(""), 
  			OPBioAuthKeyManager.decode("") + j.getMessage());
      	  OnePassLogger.d("", 
  			OPBioAuthKeyManager.decode(""), 
  			OPBioAuthKeyManager.decode(""));
            throw new OPException(206020, j.getMessage());
        }

        // 서버 전달 정보 SessionState Setting
        SessionState.setMessage(jobList.getServerUrl());
        // These four SessionState setters, including setMessage above, run only when the whole
        // body parsed, and they take their values from jobList rather than from the JSON again.
        SessionState.setDescription(jobList.getAccessToken());
        SessionState.setCaption(jobList.getPayload());        
        SessionState.setSessionToken(jobList.getClientId());

        // 6. 종료 로깅
        OnePassLogger.d("", 
        		OPBioAuthKeyManager.decode(""), 
        		OPBioAuthKeyManager.decode(""));
        
        // The returned jobList holds the same values just copied into SessionState, plus the job
        // list and request data.
        return jobList;
    }
    
    /**
     * QR PUSH 토큰 문자열을 키/값으로 나누어 파싱합니다.
     */
    public static InfoQRPUSH parseQrPushTokens(String response) throws OPException {

        // parseQrPushTokens reads a delimited string instead of JSON: it splits it into pieces,
        // splits each piece into key and value, and picks three known keys into an InfoQRPUSH.
        OnePassLogger.d("",
        		OPBioAuthKeyManager.decode(""),
        		 OPBioAuthKeyManager.decode(""));

        if (response == null || response.isEmpty()) {
            OnePassLogger.e("",
            		OPBioAuthKeyManager.decode(""),
            		OPBioAuthKeyManager.decode(""));
            OnePassLogger.e("",
            		OPBioAuthKeyManager.decode(""),
            		OPBioAuthKeyManager.decode(""));
            OnePassLogger.d("",
            		OPBioAuthKeyManager.decode(""),
            		 OPBioAuthKeyManager.decode(""));
            throw new OPException(206021,
            		 OPBioAuthKeyManager.decode(""));
        }

        // Unlike parseQrPush, the raw text is logged only after the empty check has passed.
        OnePassLogger.i("",
        		OPBioAuthKeyManager.decode(""),
        		OPBioAuthKeyManager.decode("") + response);

        // 2. 문자열 토큰을 HashMap Data로 변환하기.
        InfoQRPUSH qrpushData = new InfoQRPUSH();
        String token = OPBioAuthKeyManager.decode("");
        String equal = OPBioAuthKeyManager.decode("");
        // StringTokenizer treats the delimiter string as a set of single characters and never
        // returns empty tokens, so repeated or leading delimiters produce no empty pieces.
        StringTokenizer s = new StringTokenizer(response, token);
        Map<String, String> respMap = new HashMap<>();
        String tmpToken = null;
        StringTokenizer ig = null;
        while (s.hasMoreTokens()) {
            tmpToken = s.nextToken();
            // Each piece is split on the separator set; only the first two tokens are kept, so a
            // piece with three parts drops the third, and a piece with one part gets a null value.
            ig = new StringTokenizer(tmpToken, equal);
            String sKey = null;
            String sValue = null;
            if ( ig.hasMoreTokens() == true)
                sKey = ig.nextToken();
            if ( ig.hasMoreTokens() == true)
                sValue = ig.nextToken();

            // A piece made only of separator characters yields no key and is skipped.
            if ( sKey == null || sKey.isEmpty() )
                continue;

            // Duplicate keys overwrite earlier ones, so the last occurrence in the string wins.
            respMap.put(sKey, sValue);
        }

        // 3. key 값으로 필요한 데이터만 파싱하기.
        String strValue = null;
        // topsUrl is taken only when non-empty; otherwise the InfoQRPUSH default remains.
        strValue = respMap.get(OPBioAuthKeyManager.decode(""));
        if( strValue != null && strValue.isEmpty() == false )
            qrpushData.topsUrl = strValue;

        // transactionID is taken whenever present, so an absent key leaves the object's default
        // rather than a fallback as in parseQrPush.
        strValue = respMap.get("");
        if( strValue != null )
            qrpushData.transactionID = strValue;

        strValue = respMap.get(OPBioAuthKeyManager.decode(""));
        if( strValue != null )
        	qrpushData.svrId = respMap.get(OPBioAuthKeyManager.decode(""));

        OnePassLogger.i("",
        		OPBioAuthKeyManager.decode(""),
        		OPBioAuthKeyManager.decode("") + qrpushData.topsUrl);
        OnePassLogger.d("",
        		OPBioAuthKeyManager.decode(""),
        		OPBioAuthKeyManager.decode(""));

        // This path throws nothing after the empty check: unknown or missing keys just leave
        // defaults.
        return qrpushData;
    }

    /**
     * 버전 정보 응답을 파싱합니다.
     */
    public static InfoVersion parseVersionInfo(JSONObject jsonObj) throws OPException {
        // parseVersionInfo reads three optional fields from a JSONObject the caller has already
        // parsed.
        OnePassLogger.d("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));

        // Only null is rejected; an empty object returns an InfoVersion with all defaults.
        if (jsonObj == null) {
            OnePassLogger.e("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));
            OnePassLogger.d("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));
            throw new OPException(206021, OPBioAuthKeyManager.decode(""));
        }

        InfoVersion version = new InfoVersion();
        try {
            if (jsonObj.has(OPBioAuthKeyManager.decode("")) ) {
                // Every field is guarded by has(), so the catch below only sees failures of
                // getString on a present key.
                version.updateFlag = jsonObj.getString(OPBioAuthKeyManager.decode(""));
            }
            if (jsonObj.has(OPBioAuthKeyManager.decode(""))) {
                version.marketURL = jsonObj.getString(OPBioAuthKeyManager.decode(""));
            }
            if (jsonObj.has(OPBioAuthKeyManager.decode("")) ) {
                version.installURL = jsonObj.getString(OPBioAuthKeyManager.decode(""));
            }
        } catch (JSONException j) {
            OnePassLogger.e("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode("") + j.getMessage());
            OnePassLogger.d("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));
            throw new OPException(206020, j.getMessage());
        }
        OnePassLogger.d("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));

        return version;
    }

    /**
     * 간편 인증 결과 응답을 파싱합니다.
     */
    public static ResultSimpleAuth parseSimpleAuthResult(String response) throws OPException {

        // Reads a simple auth reply into ResultSimpleAuth; the result code is stored without being
        // checked, leaving its meaning to the caller.
        OnePassLogger.d("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));
        OnePassLogger.i("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode("") + response);

        if (response == null || response.isEmpty()) {
            OnePassLogger.e("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));
            OnePassLogger.d("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));
            throw new OPException(206021, OPBioAuthKeyManager.decode(""));
        }

        ResultSimpleAuth result = new ResultSimpleAuth();

        try {
            JSONObject jsonObj = new JSONObject(response);
            // Both code and message are required; if either is missing the whole reply becomes
            // 206020 and no partial result is returned.
            result.setResultCode(jsonObj.getString(""));
            result.setResultMsg(jsonObj.getString(OPBioAuthKeyManager.decode("")));
        } catch (JSONException j) {
            OnePassLogger.e("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode("") + j.getMessage());
            OnePassLogger.d("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));
            throw new OPException(206020, j.getMessage());
        }

        OnePassLogger.d("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));

        return result;
    }

    /**
     * 코드에 따른 문자열 리소스를 찾아 반환합니다.
     */
    public static String resolveStringResource(String errCode, Context mContext) {

        // resolveStringResource maps a code in two steps, code to index and index to resource
        // name, then asks the Context for that string.
        OnePassLogger.d("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));
        OnePassLogger.i("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode("") + errCode);

        // 코드 문자열을 리소스 인덱스로 변환
        int index;
        // A null errCode throws NullPointerException here. Switching on hashCode first picks a
        // case cheaply, and the equals check inside confirms the exact text, so any string whose
        // hash matches but whose text differs still maps to -1.
        switch (errCode.hashCode()) {
            case 49:
                index = errCode.equals("") ? 0 : -1;
                break;
            case 50:
                index = errCode.equals("") ? 1 : -1;
                break;
            case 51:
                index = errCode.equals("") ? 2 : -1;
                break;
            case 52:
                index = errCode.equals("") ? 3 : -1;
                break;
            case 53:
                index = errCode.equals("") ? 4 : -1;
                break;
            case 54:
                index = errCode.equals(OPBioAuthKeyManager.decode("")) ? 5 : -1;
                break;
            case 55:
                index = errCode.equals(OPBioAuthKeyManager.decode("")) ? 6 : -1;
                break;
            default:
                index = -1;
                break;
        }

        // Indexes 0 to 6 pick a resource name; -1 and anything else fall to the default name, so
        // every code yields a lookup.
        String resourceType = OPBioAuthKeyManager.decode("");
        String resourceName;
        switch (index) {
            case 0:
                resourceName = "";
                break;
            case 1:
                resourceName = "";
                break;
            case 2:
                resourceName = "";
                break;
            case 3:
                resourceName = "";
                break;
            case 4:
                resourceName = "";
                break;
            case 5:
                resourceName = "";
                break;
            case 6:
                resourceName = "";
                break;
            default:
                resourceName = "";
                break;
        }

        // The chosen name is decoded and turned into an id; if that id does not name a string
        // resource, Context.getString throws Resources.NotFoundException.
        String resultMsg = mContext.getString(RaonUtil.getResourceId(resourceType, OPBioAuthKeyManager.decode(resourceName), mContext));

        OnePassLogger.d("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));

        return resultMsg;
    }

    /**
     * OnePass 서비스 관련 Notice ArrayList를 파싱합니다.
     * @param jsonArr 서비스 공지 JSONArray 정보가 포함된 객체
     * @return ArrayList Notice 정보를 list 형태로 담은 객체
     * @throws OPException 예외가 발생한 경우 예외 처리
     */
    public static ArrayList parseNoticeList(JSONArray jsonArr) throws OPException {
        // parseNoticeList turns each array element into an InfoNotice with optional title,
        // contents and sequence.
        OnePassLogger.d("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));

        if (jsonArr == null) {
            OnePassLogger.e("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));
            OnePassLogger.d("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));
            throw new OPException(206021, OPBioAuthKeyManager.decode(""));
        }

        // Length is read once before the loop; an empty array returns an empty list rather than an
        // error.
        int arLength = jsonArr.length();
        ArrayList<InfoNotice> arrayList = new ArrayList<InfoNotice>();
        OnePassLogger.i("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode("") + arLength);

        try {
            // One element that is not an object aborts the whole parse with 206020; no partial
            // list is returned.
            for (int j = 0; j < arLength; j++) {
                JSONObject jsonObj = jsonArr.getJSONObject(j);
                InfoNotice values = new InfoNotice();

                if (jsonObj.has(OPBioAuthKeyManager.decode("")) ) {
                    values.title = jsonObj.getString(OPBioAuthKeyManager.decode(""));
                }
                if (jsonObj.has(OPBioAuthKeyManager.decode(""))  ) {
                    values.contents = jsonObj.getString(OPBioAuthKeyManager.decode(""));
                }
                if (jsonObj.has(OPBioAuthKeyManager.decode("")) ) {
                    values.sequence = jsonObj.getString(OPBioAuthKeyManager.decode(""));
                }
                // Every element is added even if none of its keys were present, so the list size
                // always equals the array length.
                arrayList.add(values);
            }
        } catch (JSONException j) {
            OnePassLogger.e("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode("") + j.getMessage());
            OnePassLogger.d("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));
            throw new OPException(206020, j.getMessage());
        }

        OnePassLogger.d("", OPBioAuthKeyManager.decode(""), OPBioAuthKeyManager.decode(""));

        // The declared type is a raw ArrayList, but every element is an InfoNotice in array order.
        return arrayList;
    }
}
