/*
 * Exposes native features to a WebView page: each method marked @JavascriptInterface can be called
 * from the page's JavaScript, and the others serve as helpers. Calls either start another screen
 * with startActivityForResult on the hosting MainActivity (request codes 105, 109 and 131 come
 * back to that activity), read or write SharedPreferences and the AppConfig singleton, or answer
 * later by calling a named page function through activity.runJavaScript with a javascript: URL.
 * WebView invokes bridge methods on its own background thread, so UI work is posted with
 * runOnUiThread. Most methods dereference activity with !!, so they need a non-null activity.
 */
package app.jsbridge

import app.util.BadgeHelper
import app.util.TraceLogger
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.webkit.JavascriptInterface

import com.navercorp.nid.NaverIdLoginSDK
import com.dalleria.keystore.CryptoUtils
import com.dalleria.keystore.KswException

import java.io.IOException
import java.net.URISyntaxException
import java.util.UUID

import kr.or.fendabex.smart.R
import kr.or.fendabex.smart.ui.cert.CertImportActivity
import kr.or.fendabex.smart.ui.cert.CertListActivity
import kr.or.fendabex.smart.ui.main.MainActivity
import kr.or.fendabex.smart.ui.root.RootActivity

import m.client.push.library.PushManager

import org.json.JSONException
import org.json.JSONObject

import app.push.util.PushUtils

import playservices.AdIdNotFoundException

import adid.AdvertisingIdHelper

import yc.AppConfig

import keypad.KeypadIntents

import kakao.KakaoLogin

import zc.CertDialog

import naver.OAuthLoginCallback

/**
 * 앱투웹의 클라이언트 기능들을 제공
 */
open class JsBridge(val activity: MainActivity?) {

    /**
     * 공동인증서 센터 표시
     */
    @JavascriptInterface
    fun callCertCenter() {
        TraceLogger.debug(">> callCertCenter()")

        // Both callCertCenter overloads use request code 105, so the result handler can tell them
        // apart only by the extras below.
        val intent = Intent(activity, CertListActivity::class.java)
        activity!!.startActivityForResult(intent, 105)
    }

    /**
     * 공동인증서 센터 표시 (idv 전달)
     */
    @JavascriptInterface
    fun callCertCenter(idv: String) {
        TraceLogger.debug(">> callCertCenter() idv: $idv")

        val intent = Intent(activity, CertListActivity::class.java)
        // The idv string and a KEY_VERIFY value of 102 go to CertListActivity as extras.
        intent.putExtra("idv", idv)
        intent.putExtra("KEY_VERIFY", 102)
        activity!!.startActivityForResult(intent, 105)
    }

    /**
     * 인증서 가져오기 화면 호출
     */
    @JavascriptInterface
    fun callCertImport() {
        TraceLogger.debug(">> callCertImport()")
        val intent = Intent(activity, CertImportActivity::class.java)
        activity!!.startActivityForResult(intent, 109)
    }

    /**
     * 보안 키패드 호출
     */
    @JavascriptInterface
    fun callmTransKey() {
        TraceLogger.debug(">> callmTransKey()")

        var hashBytes: ByteArray?
        try {
            // On KswException hashBytes falls back to null and the keypad is still launched, with
            // null as its last argument.
            hashBytes = CryptoUtils.randomBytes(20)
        } catch (e: KswException) {
            TraceLogger.debug("++ callmTransKey() ${e.cause}")
            hashBytes = null
        }

        // KeypadIntents : 키보드 생성시에 필요한 인자값들을 설정하고 인텐트를 생성
        val intent = KeypadIntents.createIntent(
            activity,
            4,
            2,
            "주민등록번호 뒷자리 입력",
            "",
            7,
            "7자리까지 입력 가능합니다.",
            7,
            "7자리까지 입력 가능합니다.",
            5,
            20,
            false,
            hashBytes
        )
        TraceLogger.debug("-- callmTransKey() callmTransKey: ")
        // The keypad's result returns to the host activity under request code 131.
        activity!!.startActivityForResult(intent, 131)

    }

    /**
     * 앱 처은 실행 여부 반환
     *
     * @return 첫 실행이면, "Y" 실행된 적이 있으면 "N"
     */
    @JavascriptInterface
    fun checkAppFirstExec(): String {
        TraceLogger.debug(">> checkAppFirstExec()")

        val sharedPref = activity!!.getSharedPreferences(
            "IsFirstAppExec", Context.MODE_PRIVATE
        )
        // A missing key reads as true, so the first call ever returns "Y" and stores false.
        // apply() updates the in-memory preferences at once, so every later call, even in the same
        // process, returns "N".
        val isFirstAppExec = sharedPref.getBoolean("IsFirstAppExec", true)
        if (isFirstAppExec) {
            val editor = sharedPref.edit()
            editor.putBoolean("IsFirstAppExec", false)
            editor.apply()
        }
        return if (isFirstAppExec) "Y" else "N"
    }

    /**
     * 캐쉬된 웹리소스 지우기
     */
    @JavascriptInterface
    fun clearCache() {
        TraceLogger.debug(">> clearCache")
        activity!!.clearWebCache()
    }

    /**
     * 파일 선택 창 오픈
     */
    @JavascriptInterface
    fun fileOpen(idx: String?): String {
        TraceLogger.debug(">> fileOpen()")
        // Always returns "" at once; the chosen file is handled by openFileChooser, not by this
        // return value.
        activity!!.openFileChooser(null, idx)
        return ""
    }

    /**
     * 앱의 처음 실행 여부 반환
     * 
     * @return 첫 실행이면 "Y" 반환, 아니면 "N" 반환
     */
    @JavascriptInterface
    fun firstExecChk(): String {
        TraceLogger.debug(">> firstExecChk()")
        var firstExecChk = "N" // 처음에는 "N"

        // Reads and clears the flag in the AppConfig singleton rather than in SharedPreferences,
        // so only the first call after the flag is set returns "Y".
        if (AppConfig.getInstance().firstExec) {
            firstExecChk = "Y"
            AppConfig.getInstance().firstExec = false
        }
        return firstExecChk
    }

    /**
    광고 아이디 정보
     */
    @JavascriptInterface
    fun getADID() {
        TraceLogger.debug(">> getADID()")

        // The lookup runs on AsyncTask's executor, and the answer reaches the page only through
        // its getADID(active, id) function; the bridge method itself returns nothing.
        AsyncTask.execute {
            try {
                val adInfo = AdvertisingIdHelper.getAdvertisingIdInfo(activity!!.applicationContext)
                val adid = adInfo.id

                val adidActive: String
                // A null or empty id gives "N"; with a null id the template still inserts the text
                // null, giving getADID('N','null').
                if (adid?.isNotEmpty() == true) {
                    adidActive = "Y"
                } else {
                    adidActive = "N"
                }

                activity.runOnUiThread { activity.runJavaScript("javascript:getADID('$adidActive','$adid')") }

            } catch (e2: IOException) {

                // IOException and AdIdNotFoundException both report getADID('N',''); other
                // exceptions are not caught here.
                TraceLogger.error("error: ${e2.cause}")
                activity!!.runOnUiThread {
                    activity.runJavaScript("javascript:getADID('N','')")
                }

            } catch (e3: AdIdNotFoundException) {
                TraceLogger.error("error: ${e3.cause}")
                activity!!.runOnUiThread{
                    activity.runJavaScript("javascript:getADID('N','')")
                }

            }
        }
    }

    /**
     * Android OS 버전 (SDK_INT)
     */
    @JavascriptInterface
    fun getAndroidVer(): Int {
        TraceLogger.debug(">> getAndroidVer()")
        // Returns the platform API level as a number, for example 33 on Android 13.
        return Build.VERSION.SDK_INT
    }

    /**
     * 앱 버전 정보 (앱 버전/스토어 버전)
     */
    @JavascriptInterface
    fun getAppVer(): String {
        TraceLogger.debug(">> getAppVer()")

        val appVer = AppConfig.getInstance().VER_APP
        val appStoreVer = AppConfig.getInstance().VER_STORE

        // Joins the local and store versions with a slash, for example "1.2.0/1.3.0".
        return "$appVer/$appStoreVer"
    }

    /**
     * 로컬 빌드상의 앱 버전 정보
     */
    @JavascriptInterface
    fun getAppVerLocal(): String {
        TraceLogger.debug(">> getAppVerLocal()")

        return AppConfig.getInstance().VER_APP
    }

    /**
     * 스토어 상의 앱 버전 정보
     */
    @JavascriptInterface
    fun getAppVerStore(): String {
        TraceLogger.debug(">> getAppVerStore()")

        return AppConfig.getInstance().VER_STORE
    }

    /**
     * 배지의 카운트를 조회하여 반환
     *
     * @return 푸시 수신 확인하지 않은 알림 카운트
     */
    @JavascriptInterface
    fun getBadge(): Int {
        TraceLogger.debug(">> getBadge()")

        val badgeNo = BadgeHelper.getBadgeCount(activity)
        TraceLogger.debug("-- getBadge() badgeNo: $badgeNo")

        return badgeNo
    }

    /**
     * 디바이스 토큰 조회
     *
     * @return 디바이스 토큰
     */
    @JavascriptInterface
    fun getDeviceToken(): String {
        TraceLogger.debug(">> getDeviceToken()")

        return PushUtils.getDeviceId(activity)
    }

    /**네이버 버전정보 ()
     */
    @JavascriptInterface
    fun getNaverVersionInfo(): String {
        // Uses no activity, so it works even when activity is null.
        val naverVersionInfo = NaverIdLoginSDK.getVersion()
        TraceLogger.debug(">> getNaverVersionInfo : $naverVersionInfo")
        return naverVersionInfo
    }

    /**
     * 로컬 스토리지에 설정된 화면 텍스트 배율 조회
     * 
     * @return 텍스트 배율
     */
    @JavascriptInterface
    fun getTextZoom(): String? {
        TraceLogger.debug(">> getTextZoom()")

        val sharedPref = activity!!.getSharedPreferences("textSize", Context.MODE_PRIVATE)
        val defaultValue = ""
        // Uses the same file and key that setTextZoom writes; returns "" until setTextZoom has
        // been called.
        val textSize = sharedPref.getString("textSize", defaultValue)
        TraceLogger.debug("-- getTextZoom() textSize: $textSize")

        return textSize
    }

    /**
     * 공동인증서 비밀번호 실패횟수 초기화
     */
    @JavascriptInterface
    fun initPwdFailCnt() {
        TraceLogger.debug(">> initPwdFailCnt()")

        // Writes 0 under key failPwdCnt in the preferences file of the same name.
        val sharedPref = activity!!.getSharedPreferences("failPwdCnt", Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            putInt("failPwdCnt", 0)
            apply()
        }
    }

    /**
     * 브라우져가 없을 경우 인스톨 유도 얼럿 호출
     * @param activity RootActivity
     */
    fun promptBrowserInstall(activity: RootActivity) {
        val intent = Intent(Intent.ACTION_VIEW)
        // Points the Play Store market: URI at this app's own package.
        intent.data = Uri.parse("market://details?id=" + activity.packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // The text comes from the bridge's own activity, while the intent and message go to the
        // activity passed in.
        val message = this.activity!!.getString(R.string.need_browser_app_want_install)
        activity.startWithMessage(intent, message)
    }

    /**
     * 브라우저 선택창으로 url 열기, 열 수 없으면 브라우저 설치 유도
     *
     * @param url 표시할 url 주소
     */
    private fun openUrlExternally(url: String) {
        // With no activity nothing opens; this and showToastMsg are the methods that tolerate a
        // null activity.
        if (activity == null) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = Uri.parse(url)
        // Wraps the intent in a chooser; when startActivitySafely reports false, the user is asked
        // to install a browser instead.
        if (!activity.startActivitySafely(
                Intent.createChooser(intent, activity.getString(R.string.select_browser_when_multi))
            )
        ) {
            promptBrowserInstall(activity)
        }
    }

    /**
     * 새창으로 외부앱 표시
     *
     * @param url 표시할 url 주소
     */
    @JavascriptInterface
    fun popupUrl(url: String) {
        TraceLogger.debug(">> popupUrl() : $url")
        var strUrl = url

        if (!strUrl.startsWith("http://") && !strUrl.startsWith("https://")) {
            strUrl = "http://$strUrl"
        }

        openUrlExternally(strUrl)
    }

    /**
     * 네이버 앱 설치 여부 확인
     *
     * @return 네이버 앱 설치 true, 미설치 false
     */
    fun isNaverAppInstalled(): Boolean {
        TraceLogger.debug("naverAppIsExist 1")
        // A null launch intent is treated as the Naver app not being installed.
        val naverApp = activity!!.packageManager.getLaunchIntentForPackage("com.nhn.android.search")
        if (naverApp == null) {
            TraceLogger.debug("naverAppIsExist 2")
            // The install prompt is built on the UI thread, while this method returns false at
            // once without waiting for the user's choice.
            activity.runOnUiThread {
                val dialog = CertDialog.create(activity)
                dialog.setButtons("확인", "취소")
                dialog.setPositiveListener {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("market://details?id=com.nhn.android.search")
                    activity.startActivitySafely(intent)
                }
                dialog.setMessage("네이버 인증 로그인을 위해서는\n최신버전의 네이버 앱 설치가 필요합니다.\n설치 하시겠습니까?")
            }
            return false
        }
        TraceLogger.debug("naverAppIsExist 3")
        return true
    }

    /**
     * 사용하지 않는 메소드 (로그만 출력)
     */
    @JavascriptInterface
    fun registerPush() {
        // Does nothing but log.
        TraceLogger.debug(">> registerPush() Deprecated method")
    }

    /**
     * 앱 투 웹에서 외부앱 호출
     *
     * @param url 인자값 URL
     */
    @JavascriptInterface
    fun reqOpenUrl(url: String) {
        TraceLogger.debug(">> reqOpenUrl() : $url")

        // Unlike popupUrl, the URL is passed on without adding a scheme.
        openUrlExternally(url)
    }

    /**
     * 앱 투 웹에서 외부앱 호출
     *
     * @param url 인자값 URL
     */
    @JavascriptInterface
    fun reqOpenUrlScheme(url: String) {
        TraceLogger.debug(">> reqOpenUrlScheme() : $url")

        try {
            // Parses an intent: URI into an Intent; a malformed string throws URISyntaxException.
            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            // Clearing component and selector, adding CATEGORY_BROWSABLE and masking out the four
            // URI-grant flags means the page-supplied URI resolves only to activities that accept
            // browsable implicit intents and carries no URI permission grants.
            intent.component = null
            intent.selector = null
            intent.flags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
            activity!!.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            TraceLogger.debug(">> reqOpenUrlScheme() ActivityNotFoundException : $e")
            // When nothing can handle the URI and it mentions naversearchapp, the Naver install
            // prompt is shown; other failures only log.
            if (url.indexOf("naversearchapp") > -1) {
                isNaverAppInstalled()
            }
        } catch (e: URISyntaxException) {
            // A malformed URI is printed and the page gets no reply.
            e.printStackTrace()
        }
    }

    /**
     * 앱에서 네이버 SDK를 사용하여 accessToken 을 받아
     * 앱 to 웹 브릿지(resultAppNaverAT) 호출
     */
    @JavascriptInterface
    fun requestAppGetNaverAT() {
        TraceLogger.debug(">> requestAppGetNaverAT()")
        // If the Naver app is missing, only the install prompt appears and resultAppNaverAT is
        // never called.
        val chk = isNaverAppInstalled()
        if (chk) {
            val context = activity!!.applicationContext
            NaverIdLoginSDK.initialize(
                context,
                "YOUR_NAVER_CLIENT_ID",
                "YOUR_NAVER_CLIENT_SECRET",
                "샘플 앱"
            )
            val mOAuthLoginInstance = NaverIdLoginSDK

            // The page learns the outcome through resultAppNaverAT: ('success', token) on success,
            // or ('fail', message followed by the SDK's last error code in brackets) on failure.
            val mOAuthLoginHandler: OAuthLoginCallback = object : OAuthLoginCallback {
                override fun onSuccess() {
                    TraceLogger.debug(">> onPageStarted() #FAST_START req url: ")
                    val accessToken = mOAuthLoginInstance.getAccessToken()
                    TraceLogger.debug(">> requestAppGetNaverAT() accessToken : [masked]")
                    activity.runJavaScript(
                        "javascript:resultAppNaverAT('" + "success" + "', '" + accessToken + "')"
                    )
                }

                override fun onFailure(httpStatus: Int, msg: String) {
                    val errorCode = mOAuthLoginInstance.getLastErrorCode()
                    mOAuthLoginInstance.getLastErrorDescription()
                    val errMsg = msg + "[" + errorCode + "]"
                    activity.runJavaScript(
                        "javascript:resultAppNaverAT('" + "fail" + "', '" + errMsg + "')"
                    )
                }

                override fun onError(errorCode: Int, message: String) {
                    TraceLogger.debug(">> [NAVER] OAuthLoginCallback onError: ")
                    // Errors are reported the same way as failures, using the message and the
                    // SDK's last error code.
                    onFailure(errorCode, message)
                }
            }
            mOAuthLoginInstance.authenticate(activity, mOAuthLoginHandler)
        }
    }

    /**
     * 웹에서 카카오톡 인증로그인 호출
     */
    @JavascriptInterface
    fun requestKakaoLogin() {
        TraceLogger.debug(">> requestKakaoLogin()")

        // Checks for the KakaoTalk package; a null launch intent means it cannot be launched.
        val naverApp = activity!!.packageManager.getLaunchIntentForPackage("com.kakao.talk")
        if (naverApp == null) {
            activity.runOnUiThread {
                val dialog = CertDialog.create(activity)
                dialog.setButtons("바로가기", "취소")
                dialog.setPositiveListener {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("market://details?id=com.kakao.talk")
                    activity.startActivitySafely(intent)
                }
                // The page is told resultAppKakaoLogin('N', message) from the UI thread, and the
                // method returns before any login attempt.
                activity.runJavaScript("javascript:resultAppKakaoLogin('N', '카카오톡 설치후 이용하실 수 있습니다.')")
            }
            return
        }

        // A fresh random UUID goes to the login call and is echoed back on success with the
        // transaction id, so the page receives ('Y', token, txId).
        val token = UUID.randomUUID().toString()
        TraceLogger.debug(">> requestKakaoLogin token: $token")

        KakaoLogin.login(activity, token) { result ->
            result.onSuccess {
                TraceLogger.debug(">> requestKakaoLogin txId: ${it.txId}")
                activity.runJavaScript(
                    "javascript:resultAppKakaoLogin('" + "Y" + "', '" + token + "', '" + it.txId + "')"
                )
            }

            result.onFailure {
                // On failure the page gets 'N' and the exception's localized message.
                activity.runJavaScript(
                    "javascript:resultAppKakaoLogin('" + "N" + "', '" + it.localizedMessage + "')"
                )
            }
        }
    }

    /**
     * 웹 뷰에서 서버로 부터 로딩한 설정 정보를 연동
     *
     * @param data 앱의 설정에 사용할 목록
     */
    @JavascriptInterface
    fun setAppConfig(data: String) {
        TraceLogger.debug(">> setAppConfig() jsonData: $data")

        try {
            // The payload is a single JSON object despite the variable name; each required key
            // read below throws JSONException if it is missing or has the wrong type.
            val jsonArray = JSONObject(data)
            TraceLogger.debug("++ setAppConfig() jsonArray.length(): " + jsonArray.length())

            // 파일 업로드 사이즈
            val fileUploadSize = jsonArray.getInt("file_upload_size")
            // Converts megabytes to bytes: 10 gives 10 * 1024 * 1024 = 10485760.
            AppConfig.getInstance().maxUploadSize = fileUploadSize * 1024 * 1024

            // 파일 업로드 Doc
            val fileUploadTypeList = jsonArray.getJSONArray("file_upload_type")
            // Replaces the whole array with a new one sized to the JSON list, then fills it in
            // order.
            AppConfig.getInstance().docTypes = arrayOfNulls(fileUploadTypeList.length())

            for (i in 0 until fileUploadTypeList.length()) {
                AppConfig.getInstance().docTypes[i] =fileUploadTypeList.getString(i)
                TraceLogger.debug("++ setAppConfig() Constant.UPLOAD_MIME_TYPES_DOC: ${AppConfig.getInstance().docTypes[i]}")
            }

            // 파일 업로드 Image
            val fileUploadImgList = jsonArray.getJSONArray("file_upload_imgtype")
            // Image types are replaced in the same way as document types.
            AppConfig.getInstance().imgTypes = arrayOfNulls(fileUploadImgList.length())

            for (i in 0 until fileUploadImgList.length()) {
                AppConfig.getInstance().imgTypes[i] =fileUploadImgList.getString(i)
                TraceLogger.debug("++ setAppConfig() Constant.UPLOAD_MIME_TYPES_IMG: ${AppConfig.getInstance().imgTypes[i]}")
            }

            // 파일 업로드 이미지 최대 크기
            val fileUploadImgSize = jsonArray.getJSONArray("file_upload_imgsize")
            // Element 0 is the width and element 1 the height; a list with fewer than two entries
            // throws.
            AppConfig.getInstance().imgWidth = fileUploadImgSize.getInt(0)
            AppConfig.getInstance().imgHeight = fileUploadImgSize.getInt(1)

            // 앱 세션 시간
            AppConfig.getInstance().sessionTimeout = jsonArray.getLong("app_session_time") * 1000
            // Converts seconds to milliseconds: 1800 becomes 1800000.
            TraceLogger.debug("++ setAppConfig() Constant.UPLOAD_MIME_TYPES_IMG: ${AppConfig.getInstance().sessionTimeout}")

            // NPKI 모듈
            if (AppConfig.getInstance().npkiEnabled) {
                // Server address and port are read only when NPKI is enabled, so those keys may be
                // absent otherwise.
                AppConfig.getInstance().npkiServerIp = jsonArray.getString("npki_server_ip")
                AppConfig.getInstance().npkiServerPort = jsonArray.getInt("npki_server_port")
            }
        } catch (e: JSONException) {
            // A JSON error stops the remaining steps, but AppConfig fields set before it keep
            // their new values.
            TraceLogger.error("++ setAppConfig() fileupload" + e.cause)
        }
    }

    /**
     * 앱 배지를 0으로 초기화하고 웹에 배지 상태 전달
     *
     * @return 항상 0
     */
    @JavascriptInterface
    fun setBadgeZero(): Int {
        TraceLogger.debug(">> setBadgeZero()")

        // Clears the badge and sets it to 0 at once, then on the UI thread tells the page
        // returnBadge('0') and clears the badge again; the caller also gets 0 directly.
        BadgeHelper.clearBadge(activity)
        BadgeHelper.setBadge(activity, 0, 0)

        activity!!.runOnUiThread {
            activity.runJavaScript("javascript:returnBadge('0')")
            BadgeHelper.clearBadge(activity)
        }
        return 0
    }

    /**
     * 로컬 스토리지에 화면 배율 설정 정보 저장
     *
     * @param data 배율 텍스트
     */
    @JavascriptInterface
    fun setTextZoom(data: String) {
        TraceLogger.debug(">> setTextZoom() data: $data")

        val sharedPref = activity!!.getSharedPreferences("textSize", Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            // Stores the raw text unchanged; getTextZoom returns it as is.
            putString("textSize", data)
            apply()
        }
    }

    /**
     * 토스트 메시지 표시
     *
     * @param msg 화면에 출력할 텍스트
     */
    @JavascriptInterface
    fun showToastMsg(msg: String) {
        TraceLogger.debug(">> showToastMsg() msg: $msg")

        activity?.let {
            // No toast appears when activity is null or finishing.
            if (!it.isFinishing) {
                it.showToast(msg)
            }
        }
    }

    /**
     * 푸시 수신하지 않도록 설정
     */
    @JavascriptInterface
    fun unregisterPush() {
        TraceLogger.debug(">> unregisterPush()")

        // Asks the push library's singleton to unregister the service for this activity.
        PushManager.getInstance().unregisterService(activity)
    }
}
