/*
 * Connects a WebView page to a certificate signing service. Page JavaScript calls the
 * @JavascriptInterface methods, which build JSON requests and pass them to sendCommand;
 * sendCommand posts a call to the JavaScript function named by callbackName, giving it a command
 * name and JSON text. Results come back through success or fail. success dispatches on the
 * response's shape and its "cmd" value to update shared state: certificate, certInfo, the
 * certificate serial, the simple-key token, signResults and the auto-connect flags. Simple-key
 * tokens and auto-connect info are encrypted through KeyStoreHelper and kept as Base64 text in
 * preferences, keyed by the serial and a one-character type. After a CMS signature, certificate is
 * filled in only when a second GET_CERT_FROM_SIGN round trip completes.
 */
package com.dalleria.keystore;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RSKSWFinCertManager {
    WebView webView;
    KswException lastError;
    KeyStoreHelper cryptoHelper;
    Context context;
    String certificate;
    Map<String, Object> certInfo;
    /**
     * Serial held in memory; setCertSeqNum always updates it, while getCertSeqNum returns it only
     * when certSeqNumStorage is not 1.
     */
    long certSeqNumCache;
    /**
     * Token set by SignResult parsing or by an ISSUE/RENEW response, then encrypted and saved by
     * regSimpleKeyToken.
     */
    String simpleKeyToken;
    /**
     * JSON texts collected by addSignParam and sent together as one array by signWithSignParams;
     * initSignParams empties it.
     */
    ArrayList<String> signParams;
    String signMode;
    /**
     * Name of the page's JavaScript function; sendWebCallback appends "_success" or "_fail" to it.
     */
    String callbackName;
    /**
     * When 1, the serial is also written to preferences under "LAST_USED_CERT_SERIAL" and read
     * back from there.
     */
    int certSeqNumStorage;
    /**
     * Filled by success from sign responses; cleared before each new single, mixed or my-data
     * result.
     */
    public ArrayList<SignResult> signResults;

    public static String CMD_INIT = "INIT";
    public static String CMD_GET_CERT_FROM_SIGN = "GET_CERT_FROM_SIGN";
    public static String CMD_GET_CERT_INFO = "GET_CERT_INFO";
    public static String CMD_MANAGE = "MANAGE";
    public static String CMD_ISSUE = "ISSUE";
    public static String CMD_RENEW = "RENEW";
    public static String CMD_MIXED_SIGN = "MIXED_SIGN";
    public static String CMD_MIXED_SIGN_NO_UI = "MIXED_SIGN_noUI";
    public static String CMD_MYDATA_SIGN = "MYDATA_SIGN";
    public static String CMD_MYDATA_SIGN_NO_UI = "MYDATA_SIGN_noUI";
    public static String CMD_MAKE_AUTOCONN_INFO = "MAKE_AUTOCONN_INFO";
    public static String CMD_SET_AUTOCONN_INFO = "SET_AUTOCONN_INFO";
    public static String CMD_REG_SIMPLE_KEY = "REG_SIMPLE_KEY";
    public static String SIGN_TYPE_CMS = "CMS";
    public static String SIGN_TYPE_PKCS1 = "PKCS1";
    /**
     * Preference entries and key aliases are built as this prefix, the serial, "_" and a type; for
     * example, serial 42 and type "F" give "RSKSW_YESKEY_SIMPLEKEY_TOKEN_42_F".
     */
    private static String SIMPLE_KEY_TOKEN_PREFIX = "RSKSW_YESKEY_SIMPLEKEY_TOKEN_";

    public boolean needAutoConnInfo;
    public String apiTranId;
    /**
     * Raw response text of the last my-data sign; other sign results reset it to null.
     */
    public String lastSignResponse;

    private Handler handler;

    /**
     * Used both as the preference entry name and as the key alias for auto-connect info.
     */
    private String autoConnKey;

    /**
     * 서명 결과 정보를 저장
     */
    public class SignResult {
        ArrayList<String> signedVals;
        ArrayList<String> hashedVals;
        String rValue;
        String hashAlg;
        String simpleKeyToken;
        String certificate;

        /**
         * Parses one sign response object. A missing "signedVals" array makes getJSONArray throw;
         * the exception is caught, and every field parsed after that point stays null.
         */
        public SignResult(JSONObject signParam) {
            try {
                // Only a positive serial replaces the manager's current serial; an absent or zero
                // value keeps the previous one.
                long certSeqNumLong = signParam.isNull("certSeqNum") ? 0 : signParam.getLong("certSeqNum");
                if (certSeqNumLong > 0) {
                    setCertSeqNum(certSeqNumLong);
                }
                DebugLog.log("raon", "sign certSeqNum : " + getCertSeqNum());
                signedVals = new ArrayList<String>();
                JSONArray jsonVals = signParam.getJSONArray("signedVals");
                for (int i = 0; i < jsonVals.length(); i++) {
                    signedVals.add(jsonVals.get(i).toString());
                }
                // Also updates the outer manager's token, overwriting it with null when the
                // response has none.
                simpleKeyToken = signParam.isNull("simpleKeyToken") ? null : signParam.getString("simpleKeyToken");
                setSimpleKeyToken(simpleKeyToken);
                rValue = signParam.isNull("rValue") ? null : signParam.getString("rValue");
                hashedVals = new ArrayList<String>();
                // "hashedVals" is optional; without it the list stays empty rather than null.
                JSONArray hashVals = signParam.isNull("hashedVals") ? null : signParam.getJSONArray("hashedVals");
                if (hashVals != null) {
                    for (int i = 0; i < hashVals.length(); i++) {
                        hashedVals.add(hashVals.get(i).toString());
                    }
                }
                hashAlg = signParam.isNull("hashAlg") ? null : signParam.getString("hashAlg");
                certificate = signParam.isNull("certificate") ? null : signParam.getString("certificate");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns null instead of throwing when the index is out of range or signedVals was never
         * built.
         */
        public String getSignedVal(int nIndex) {
            String retVal = null;
            if (signedVals != null && signedVals.size() > nIndex && nIndex >= 0) {
                retVal = signedVals.get(nIndex);
            }
            return retVal;
        }

        public String getCertificate() {
            return certificate;
        }
    }


    /**
     * Builds the REG_SIMPLE_KEY request from the current serial, the token and the type. If JSON
     * building fails it returns null, and sendCommand passes that on, so the page receives only
     * the command name.
     */
    private String buildSimpleKeyParam(String simpleKeyToken, String simplekeyType) {
        String param = null;

        try {
            JSONObject params = new JSONObject();
            params.put("certSeqNum", getCertSeqNum());
            params.put("simpleKeyToken", simpleKeyToken);
            params.put("simpleKeyType", simplekeyType);
            param = params.toString();
        } catch (JSONException e) {
            DebugLog.log("error", "간편인증 등록 원문생성 실패 ");
            DebugLog.logException(e);
        }

        return param;
    }

    /**
     * Reads the Base64 cipher text stored for the current serial and type, decrypts it with the
     * RSA key under the same alias, and returns the token as text; it returns null when decryption
     * raises KswException.
     */
    private String loadSimpleKeyToken(String keySuffix) {
        byte[] plain = null;
        String sCrypt = CryptoUtils.loadStringPref(SIMPLE_KEY_TOKEN_PREFIX + getCertSeqNum() + "_" + keySuffix, context);
        DebugLog.log("raon", "load sCrypt : " + sCrypt);
        byte[] crySimpleKeyToken = new byte[0];
        try {
            crySimpleKeyToken = CryptoUtils.decodeText(sCrypt, Base64.NO_WRAP);
            plain = cryptoHelper.decryptRsa(SIMPLE_KEY_TOKEN_PREFIX + getCertSeqNum() + "_" + keySuffix, crySimpleKeyToken);
        } catch (KswException e) {
            DebugLog.logException(e);
        }
        String strSimpleKeyToken = null;
        if (plain != null) {
            // Uses the platform default charset, matching getBytes in saveSimpleKeyToken.
            strSimpleKeyToken = new String(plain);
            DebugLog.log("raon", "load token");
        }
        return strSimpleKeyToken;
    }

    /**
     * Encrypts the token with the RSA key whose alias equals the preference name, then stores it
     * Base64-encoded; loadSimpleKeyToken reverses these steps.
     */
    private void saveSimpleKeyToken(String strSimpleKeyToken, String keySuffix) throws KswJsonException {
        DebugLog.log("raon", "save token");
        byte[] cry = cryptoHelper.encryptRsa(SIMPLE_KEY_TOKEN_PREFIX + getCertSeqNum() + "_" + keySuffix, strSimpleKeyToken.getBytes());
        if (cry == null)
            throw new KswJsonException(-2100, "지문 등록 실패 - 암호화 실패");
        // The serial is checked only after encryption; with a serial of zero or less nothing is
        // written and -2100 is thrown.
        if (getCertSeqNum() <= 0)
            throw new KswJsonException(-2100, "지문 등록 실패 - 시리얼이 잘못됨");
        String encTxt = CryptoUtils.encodeText(cry, Base64.NO_WRAP);
        CryptoUtils.saveStringPref(SIMPLE_KEY_TOKEN_PREFIX + getCertSeqNum() + "_" + keySuffix, encTxt, context);
    }

    /**
     * Replaces certInfo with a new map that holds the whole response under "allCertInfo" plus
     * selected fields. Absent fields become 0 or null, and a type error stops filling at that
     * field.
     */
    private void parseCertInfo(JSONObject certInfoRes) {
        this.certInfo = new HashMap<>();
        certInfo.put("allCertInfo", certInfoRes);
        try {
            certInfo.put("certSeqNum", certInfoRes.isNull("certSeqNum") ? 0 : certInfoRes.getLong("certSeqNum"));
            certInfo.put("certSubjectDn", certInfoRes.isNull("certSubjectDn") ? null : certInfoRes.getString("certSubjectDn"));
            certInfo.put("notBeforeDtm", certInfoRes.isNull("notBeforeDtm") ? null : certInfoRes.getString("notBeforeDtm"));
            certInfo.put("notAfterDtm", certInfoRes.isNull("notAfterDtm") ? null : certInfoRes.getString("notAfterDtm"));
            certInfo.put("policyOid", certInfoRes.isNull("policyOid") ? null : certInfoRes.getString("policyOid"));
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Returns the error's JSON text, using KswJsonException's own toJson when the error is of that
     * type.
     */
    private String extractErrorMessage(KswException e) {
        String res;
        if (e instanceof KswJsonException) {
            res = ((KswJsonException) e).toJson();
        } else {
            res = e.toJson();
        }

        return res;
    }

    /**
     * Every request goes to the same page function named by callbackName, with the command as the
     * first argument.
     */
    void sendCommand(String cmd, String param) {
        sendCallback(callbackName, cmd, param);
    }

    /**
     * 서명용 파라미터를 저장해둔다 (mixedSign 용)
     */
    @JavascriptInterface
    public void addSignParam(String cmd, String strSignParam) {
        // Stores the edited parameter text, including any loaded token, not the caller's original
        // text.
        String param = setSignParam(cmd, strSignParam);
        signParams.add(param);
    }

    /**
     * exception이 발생하였을 때의 callback 함수
     */
    @JavascriptInterface
    public void fail(String res) {
        DebugLog.log("raon", "fail res : " + res);
        // Only records the page's error; nothing is sent back.
        lastError = new KswJsonException(res);
    }

    /**
     * 앱에서 발생한 에러를 저장한다
     */
    void setError(int errCode, String msg) {
        // Errors set here are read later through lastError; regSimpleKeyToken also sends them to
        // the page's fail callback.
        lastError = new KswException(errCode, msg);
    }

    /**
     * 자동 접속을 위한 정보(getAutoConnInfo)
     */
    @JavascriptInterface
    public byte[] getAutoConnInfo() {
        // Returns the decrypted auto-connect bytes, or null when nothing is stored or decryption
        // raises KswException.
        byte[] out = null;
        KeyStoreHelper keyHelper = cryptoHelper;
        byte[] cry = null;
        // 저장 형식: IV|암호문
        String stored = CryptoUtils.loadStringPref(autoConnKey, context);
        if (stored == null)
            return null;
        // Standard Base64 has no "|" character, so the first split part is the IV and the second
        // is the cipher text.
        String aesIV = stored.split("\\|")[0];
        String strCry = stored.split("\\|")[1];
        try {
            byte[] aesIVByte = CryptoUtils.decodeText(aesIV, Base64.NO_WRAP);
            cry = CryptoUtils.decodeText(strCry, Base64.NO_WRAP);
            // Decrypts with the IV stored beside the cipher text, both written by the
            // MAKE_AUTOCONN_INFO branch of success.
            out = keyHelper.decryptAes(autoConnKey, aesIVByte, cry);
        } catch (KswException e) {
            DebugLog.logException(e);
        }
        return out;
    }

    /**
     * 인증서의 기본정보(getCertInfo)를 가져온다
     */
    @JavascriptInterface
    public void getCertInfo(String certificate) {
        // The answer arrives later in success under GET_CERT_INFO and is parsed into certInfo.
        try {
            JSONObject request = new JSONObject();
            request.put("certificate", certificate);
            sendCommand(CMD_GET_CERT_INFO, request.toString());
        } catch (JSONException e) {
            DebugLog.log("error", "인증서 정보 요청 원문생성 실패 ");
            DebugLog.logException(e);
        }
    }

    /**
     * 마지막에 등록된 인증서의 시리얼을 얻는다
     */
    @JavascriptInterface
    public long getCertSeqNum() {
        // certSeqNumStorage가 1이면 preference에 저장된 값을 사용한다
        if (certSeqNumStorage != 1) {
            DebugLog.log("raon", "getCertSeqNum:" + certSeqNumCache);
            return certSeqNumCache;
        }

        // In this mode the in-memory cache is not consulted; the value comes from preferences
        // alone.
        return CryptoUtils.loadLongPref("LAST_USED_CERT_SERIAL", context);
    }

    /**
     * 서명에 사용된 인증서를 얻는다
     */
    @JavascriptInterface
    public void getSignerCertFromSignedVal(String signedVal) {
        DebugLog.log("raon", "in getSignerCertFromSignedVal : " + signedVal);
        // An empty or null signature records error -1100 and sends nothing.
        if(signedVal == null || signedVal.length() <= 0){
            lastError = new KswJsonException(-1100, "서명이 없습니다.");
            return;
        }
        // This posts the request, and sendCommand posts again, so the page call runs on a later
        // turn of the handler; certificate is set only when the GET_CERT_FROM_SIGN response
        // reaches success.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject request = new JSONObject();
                    request.put("signedVal", signedVal);
                    DebugLog.log("raon", "init param" + request.toString());
                    sendCommand(CMD_GET_CERT_FROM_SIGN, request.toString());
                } catch (JSONException e) {
                    DebugLog.logException(e);
                }
            }
        });
    }

    /**
     * 간편인증용 지문토큰을 설정한다
     */
    public void setSimpleKeyToken(String simpleKeyToken) {
        this.simpleKeyToken = simpleKeyToken;
    }

    /**
     * sdk 기본 필요한 값들을 초기화한다 (clientType은 ANDROID로 셋팅한다)
     */
    @JavascriptInterface
    public void initSdk(final String strParam) {
        DebugLog.log("raon", "res : " + strParam);

        try {
            // Adds the package name, the fixed client type and a device identifier to the page's
            // parameters, overwriting any existing keys with these names.
            JSONObject params = new JSONObject(strParam);
            params.put("clientOrigin", context.getPackageName());
            params.put("clientType", "ANDROID");
            String did = CryptoUtils.getDeviceId2(context);
            params.put("uniqVal", did);
            sendCommand(CMD_INIT, params.toString());
        } catch (KswException | JSONException e) {
            DebugLog.log("raon", "ERR!! " + e.getMessage());
            DebugLog.logException(e);
            // On failure no INIT command is sent, and error -8602 is recorded with no message.
            setError(-8602, null);
        }
    }

    /**
     * 이전의 저장해 두었던 signParams를 초기화 한다
     */
    @JavascriptInterface
    public void initSignParams() {
        // Call this before a new series of addSignParam calls, otherwise earlier parameters are
        // sent again.
        signParams.clear();
    }

    /**
     * 인증서의 발급을 요청한다
     */
    @JavascriptInterface
    public void issue(String strParam) {
        try {
            // Parsing and re-serializing checks that the text is valid JSON; invalid input records
            // -8602 and sends nothing.
            JSONObject params = new JSONObject(strParam);
            sendCommand(CMD_ISSUE, params.toString());
        } catch (JSONException e) {
            DebugLog.logException(e);
            setError(-8602, null);
        }
    }

    /**
     * 자동접속을 위한 정보(AutoConnInfo)의 생성을 요청한다
     */
    @JavascriptInterface
    public void makeAutoConnInfo() {
        JSONObject request = new JSONObject();
        // The request has no fields, so the page receives "{}".
        sendCommand(CMD_MAKE_AUTOCONN_INFO, request.toString());
    }

    /**
     * 인증서 관리 화면을 호출한다
     */
    @JavascriptInterface
    public void manage() {
        // With a null param, sendCallback calls the page function with the command name only.
        sendCommand(CMD_MANAGE, null);
    }

    /**
     * 전자서명 시 자동연결을 위한 정보(AutoConnInfo)를 설정한다
     */
    @JavascriptInterface
    public void setAutoConnInfo() {
        // Forwards the stored auto-connect info; when none is stored or decryption fails, nothing
        // is sent.
        setAutoConnInfo(getAutoConnInfo());
    }

    /**
     * 전자서명 시 자동연결을 위한 정보(autoConnInfo)를 설정한다
     */
    @JavascriptInterface
    public void setAutoConnInfo(byte[] autoConnInfo) {
        if (autoConnInfo == null)
            return;

        try {
            JSONObject request = new JSONObject();
            // Turns the bytes back into text with the default charset, the reverse of getBytes in
            // the MAKE_AUTOCONN_INFO branch.
            request.put("autoConnInfo", new String(autoConnInfo));
            sendCommand(CMD_SET_AUTOCONN_INFO, request.toString());
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * 마지막으로 사용한 인증서의 시리얼을 설정한다
     */
    @JavascriptInterface
    public void setCertSeqNum(long newSerial) {
        DebugLog.log("raon", "setCertSeqNum:" + newSerial);
        // In storage mode 1 the value is written to preferences first; the in-memory copy is
        // updated in either mode.
        if (certSeqNumStorage == 1) {
            CryptoUtils.saveLongPref("LAST_USED_CERT_SERIAL", newSerial, context);
        }
        this.certSeqNumCache = newSerial;
    }

    /**
     * 전자서명 요청용 파라미터를 설정한다
     */
    @JavascriptInterface
    public String setSignParam(String cmd, String strParam) {
        String param = null;

        try {
            // Only parameters containing "simpleKeyType" are changed; others come back
            // re-serialized as they were. When strParam is not valid JSON, this records -8602 and
            // returns null.
            JSONObject params = new JSONObject(strParam);

            //간편인증 준비
            if (params.has("simpleKeyType"))
            {
                // certSeqNum이 있으면 저장하고, 없으면 저장된 값으로 채운다
                if (params.has("certSeqNum")) {
                    // An explicit serial becomes the current one, so the token below is looked up
                    // under it; for example, certSeqNum 42 with simpleKeyType "F" loads the entry
                    // ending "_42_F".
                    setCertSeqNum(params.getLong("certSeqNum"));
                } else {
                    // A stored serial of zero or less is not added, and the lookup below then uses
                    // that serial as it stands.
                    if (getCertSeqNum() > 0) {
                        params.put("certSeqNum", getCertSeqNum());
                    }
                }

                // 저장된 SimpleKeyToken을 불러와 채운다
                String simpletoken = loadSimpleKeyToken(params.getString("simpleKeyType"));
                // A token that fails to load or is empty is left out, and any "simpleKeyToken" the
                // caller passed is kept.
                if (simpletoken != null && simpletoken.length() > 0) {
                    params.put("simpleKeyToken", simpletoken);
                }
            }


            DebugLog.log("raon", "signparam : " + params.toString());
            param = params.toString();
        } catch (JSONException e) {
            DebugLog.logException(e);
            setError(-8602, null);
        }
        return param;
    }

    /**
     * 인증서로 전자서명을 시작한다
     */
    @JavascriptInterface
    public void sign(String cmd, String strParam) {
        // If setSignParam fails, param is null and the page is called with the command name only.
        String param = setSignParam(cmd, strParam);
        DebugLog.log("raon", "sign : " + param);
        sendCommand(cmd, param);
    }

    /**
     * addSignParam()으로 미리 등록한 signParams를 이용한 전자서명(MIXED에 사용)
     */
    @JavascriptInterface
    public int signWithSignParams(boolean silent) {

        // Returns 0 once the array is handed to sendCommand, -8602 when a stored entry fails to
        // parse, and -8002 when no parameters were added; the list is not cleared here.
        if (signParams.size() > 0) {
            try {
                JSONArray params = new JSONArray();
                for (int idx = 0; idx < signParams.size(); idx++) {
                    params.put(new JSONObject(signParams.get(idx)));
                }
                DebugLog.log("raon", "signparam for mixedSign : " + params.toString());
                // silent selects the no-UI variant of the mixed sign command.
                if (silent) {
                    sendCommand(CMD_MIXED_SIGN_NO_UI, params.toString());
                } else {
                    sendCommand(CMD_MIXED_SIGN, params.toString());
                }
                return 0;
            } catch (JSONException e) {
                DebugLog.logException(e);
                setError(-8602, null);
                return -8602;
            }
        } else {
            setError(-8002, "서명 파라미터가 입력되지 않았습니다.");
            return -8002;
        }
    }

    /**
     * 마이데이터용 서명을 시작한다
     */
    @JavascriptInterface
    public void myDataSign(String strParam, boolean noUi) {
        // setSignParam receives a null command here; only noUi decides between the two my-data
        // commands.
        String param = setSignParam(null, strParam);
        sendCommand(noUi ? CMD_MYDATA_SIGN_NO_UI : CMD_MYDATA_SIGN, param);
    }

    /**
     * 간편인증 토큰을 저장하고 등록을 요청한다
     */
    @JavascriptInterface
    public void regSimpleKeyToken(String keySuffix)
    {
        // Reset so that the check below reflects only this call's validations.
        lastError = null;
        String msg = null;

        if(simpleKeyToken == null || simpleKeyToken.length() <= 0){
            msg = "필수파라미터(simpleKeyToken)가 설정되지 않았습니다.";
            setError(-8002, msg);
        } else {
            // The type must be exactly one character, since it forms the last part of the storage
            // key.
            if (keySuffix == null || keySuffix.length() != 1) {
                msg = "필수파라미터(type)가 설정되지 않았습니다.";
                setError(-8002, msg);
            } else {
                if (getCertSeqNum() <= 0) {
                    msg = "필수파라미터(mCertSeqNum)가 설정되지 않았습니다.";
                    setError(-8002, msg);
                }
            }
        }

        // Validation failures go to the page's "_fail" callback with the error's JSON text, and
        // nothing is stored.
        if(lastError != null){
            DebugLog.log("raon", "failFromApp param : " + extractErrorMessage(lastError));
            sendWebCallback(extractErrorMessage(lastError), false);
        } else {
            try {
                // The token is saved before the registration request, so a stored token exists
                // even if the page later rejects the registration.
                saveSimpleKeyToken(simpleKeyToken, keySuffix);
            } catch (KswException e) {
                // Errors from saving are copied into lastError as a plain KswException before
                // being reported.
                setError(e.code, e.getMessage());
                sendWebCallback(extractErrorMessage(lastError), false);
                DebugLog.logException(e);
                return;
            }

            String param = buildSimpleKeyParam(simpleKeyToken, keySuffix);
            DebugLog.log("raon", "param : " + param);
            sendCommand(CMD_REG_SIMPLE_KEY, param);
        }
    }

    /**
     * 인증서의 갱신을 요청한다
     */
    @JavascriptInterface
    public void renew(String strParam) {
        try {
            // Unlike setSignParam, this ignores any "certSeqNum" in the parameters; the token is
            // looked up under the current serial.
            JSONObject params = new JSONObject(strParam);
            if (params.has("simpleKeyType")) {
                String token = loadSimpleKeyToken(params.getString("simpleKeyType"));
                if (token != null && token.length() > 0) {
                    params.put("simpleKeyToken", token);
                }
            }
            DebugLog.log("raon", "renew : " + params.toString());
            sendCommand(CMD_RENEW, params.toString());
        } catch (JSONException e) {
            DebugLog.logException(e);
            setError(-8602, null);
        }
    }

    /**
     * WebView의 JS 함수를 호출한다
     */
    void sendCallback(String command, String cmd, String param) {
        // Uses three call shapes, each argument quoted by toJsLiteral: with cmd null it calls
        // command(param), with param null command(cmd), and otherwise command(cmd, param).
        handler.post(new Runnable() {
            @Override
            public void run() {
            if (cmd == null) {
                DebugLog.log("FINCERT", command + "('" + param + "')");
                webView.evaluateJavascript(command + "(" + toJsLiteral(param) + ")", null);
            } else {
                if(param == null) {
                    webView.evaluateJavascript(command + "(" + toJsLiteral(cmd) + ")", null);
                } else {
                    DebugLog.log("FINCERT", command + "& cmd : " + cmd + " &param ; " + param);
                    DebugLog.log("FINCERT", command + "& cmd : " + cmd + " &param ; " + param);
                    webView.evaluateJavascript(command + "(" + toJsLiteral(cmd) + ", " + toJsLiteral(param) + ")", null);
                }
            }
            }
        });
    }

    /**
     * 문자열을 JS 문자열 리터럴로 변환한다
     */
    private static String toJsLiteral(String value) {
        // JSONObject.quote escapes quotes and backslashes and wraps the text in quotes, giving a
        // valid JS string literal; a null value becomes the string "null", not JS null.
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * 메세지를 성공 또는 실패 callback으로 웹에 전달한다
     */
    void sendWebCallback(String message, boolean isSuccess) {
        // For example, callbackName "onCert" gives "onCert_success" or "onCert_fail", called with
        // message as its only argument.
        String strCallback = callbackName;
        String strParam = message;
        if (isSuccess) {
            strCallback += "_success";
        } else {
            strCallback += "_fail";
        }
        sendCallback(strCallback, null, strParam);
    }

    /**
     * JS에서 success를 호출하였을 때 실행되는 instance메소드
     */
    @JavascriptInterface
    public void success(String res) {
        DebugLog.log("raon", "success res :" + res);
        try {
            // The first token decides the path: an array holds mixed-sign results, while an object
            // is dispatched on its "cmd" string.
            Object t = new JSONTokener(res).nextValue();
            if (t instanceof JSONArray) {
                JSONArray signResultArrays = new JSONArray(res);
                // signMode is set only here, and these results replace any earlier ones.
                signMode = CMD_MIXED_SIGN;
                signResults.clear();
                lastSignResponse = null;
                for (int idx = 0; idx < signResultArrays.length(); idx++) {
                    SignResult signResulation = new SignResult(signResultArrays.getJSONObject(idx));
                    signResults.add(signResulation);
                }
                if (signResults.size() > 0) {
                    SignResult signResult = signResults.get(0);
                    // When the first result lacks a certificate, a GET_CERT_FROM_SIGN request is
                    // sent and certificate is filled by its later response; until then it keeps
                    // its old value.
                    if(signResult.getCertificate() == null) {
                        getSignerCertFromSignedVal(signResult.getSignedVal(0));
                    } else {
                        certificate = signResult.getCertificate();
                    }
                }

            } else if (t instanceof JSONObject) {
                JSONObject result = new JSONObject(res);
                String cmd = result.getString("cmd");
                // The INIT response changes no state.
                if (cmd.equals(CMD_INIT)) {
                    return;
                }
                // Prefix matching covers any command starting with CMS or PKCS1. A CMS result
                // needs an extra round trip to learn the signer certificate, while a PKCS1 result
                // carries it.
                if (cmd.startsWith(SIGN_TYPE_CMS) || cmd.startsWith(SIGN_TYPE_PKCS1)) {
                    signResults.clear();
                    lastSignResponse = null;
                    SignResult signResult = new SignResult(result);
                    signResults.add(signResult);

                    if (cmd.startsWith(SIGN_TYPE_CMS)) {
                        // An empty or missing signedVals list throws here; the outer catch logs
                        // it, and the new result stays in signResults.
                        String signedVal = signResult.signedVals.get(0);
                        getSignerCertFromSignedVal(signedVal);
                    } else if (cmd.startsWith(SIGN_TYPE_PKCS1)) {
                        certificate = signResult.getCertificate();
                    }
                } else if (cmd.startsWith(CMD_MYDATA_SIGN)) {
                    // The prefix also matches MYDATA_SIGN_noUI. Here signResults stays empty and
                    // the raw response is kept instead.
                    signResults.clear();
                    lastSignResponse = res;

                    // Without "signedDataList" the raw response is kept, but no certificate lookup
                    // is made.
                    if(!result.has("signedDataList")) return;
                    JSONArray signedDataLists = result.getJSONArray("signedDataList");
                    // Only the first entry's "signedConsent" is used to find the signer
                    // certificate.
                    JSONObject signedDataList = signedDataLists.getJSONObject(0);
                    String signedConsent = signedDataList.getString("signedConsent");
                    getSignerCertFromSignedVal(signedConsent);
                } else if (cmd.equals(CMD_ISSUE) || cmd.equals(CMD_RENEW)) {
                    // For ISSUE and RENEW the response carries the certificate, and a positive
                    // serial becomes the current one.
                    certificate = result.isNull("certificate") ? null : result.getString("certificate");
                    long certSeqNumLong = result.isNull("certSeqNum") ? 0 : result.getLong("certSeqNum");
                    if (certSeqNumLong > 0)
                        setCertSeqNum(certSeqNumLong);
                    DebugLog.log("raon", "sign certSeqNum : " + getCertSeqNum());
                    // A token received here is held only in memory until regSimpleKeyToken saves
                    // it.
                    if (result.has("simpleKeyToken") && !result.isNull("simpleKeyToken")) {
                        simpleKeyToken = result.getString("simpleKeyToken");
                        DebugLog.log("raon", "cmp simpleKeyToken received");
                    }
                } else if (cmd.equals(CMD_GET_CERT_FROM_SIGN)) {
                    // Completes the lookup started by getSignerCertFromSignedVal.
                    certificate = result.isNull("certificate") ? null : result.getString("certificate");
                } else if (cmd.equals(CMD_GET_CERT_INFO)) {
                    parseCertInfo(result);
                } else if (cmd.equals(CMD_REG_SIMPLE_KEY)) {
                } else if (cmd.equals(CMD_MAKE_AUTOCONN_INFO)) {
                    // The IV is read back from KeyStoreHelper.ivSpec after encryption, not taken
                    // from this array, and saved with the cipher text as "IV|cipher" for
                    // getAutoConnInfo.
                    byte[] strIv = new byte[16];
                    byte[] cry = cryptoHelper.encryptAes(autoConnKey, strIv, result.getString("autoConnInfo").getBytes());
                    byte[] aesIV = KeyStoreHelper.ivSpec.getIV();
                    String strIV = CryptoUtils.encodeText(aesIV, Base64.NO_WRAP);
                    String strCry = CryptoUtils.encodeText(cry, Base64.NO_WRAP);
                    CryptoUtils.saveStringPref(autoConnKey, strIV + "|" + strCry, context);
                } else if (cmd.equals(CMD_SET_AUTOCONN_INFO)) {
                    // If "needAutoConnInfo" is present but "apiTranId" is absent, getString throws
                    // and only the flag changes.
                    needAutoConnInfo = result.getBoolean("needAutoConnInfo");
                    apiTranId = result.getString("apiTranId");
                }
            }
        } catch (JSONException e) {
            // JSON and other errors are only logged. fail is not called, and any state already
            // changed stays changed.
            DebugLog.logException(e);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }
}
