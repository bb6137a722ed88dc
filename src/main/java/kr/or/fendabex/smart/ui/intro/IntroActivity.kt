/*
 * Runs the app's startup sequence behind a splash screen. It checks the network, asks the server
 * for intro data, applies the returned start URL and PKI settings to the shared AppConfig, and
 * then either shows an update popup or moves on to a vaccine check. The result of that check
 * arrives through onActivityResult and leads to a first-launch permission guide or straight to
 * MainActivity, carrying any push message or URL-scheme data from the launching intent. When the
 * server fails, an error dialog appears, and its confirm button resumes startup without any server
 * settings.
 */
package kr.or.fendabex.smart.ui.intro

import app.util.AppPrefs
import app.util.PermissionHelper
import app.util.TraceLogger
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.databinding.DataBindingUtil
import bd.SplashBinding
import app.update.LogConfig
import gd.VaccineChecker
import java.io.File
import app.apps.ToastHelper
import kr.or.fendabex.smart.R
import kr.or.fendabex.smart.ui.intro.vo.IntroResultVO
import kr.or.fendabex.smart.ui.main.MainActivity
import kr.or.fendabex.smart.ui.root.RootActivity
import ld.ServerRequest
import common.DebugLogger
import common.Logger
import yc.AppConfig
import zc.CertDialog

/**
 * Extends RootActivity, and uses its finishActivity, showAlertDialog, showSplash-related initView
 * and startActivitySafely rather than defining them here.
 */
class IntroActivity : RootActivity() {

    /**
     * Set in onCreate before initialize() runs, because showSplash reads seasonImage and
     * rootLayout from it; any view work placed before setContentView would hit an uninitialised
     * lateinit.
     */
    private lateinit var binding: SplashBinding

    /**
     * Copied from VaccineChecker so the vaccine result can be told apart from
     * MAIN_ACTIVITY_REQUEST_CODE in onActivityResult.
     */
    private val VACCINE_REQUEST_CODE = VaccineChecker.REQUEST_CODE

    /**
     * 서버에 인트로 데이터(버전 정보) 요청
     */
    private fun requestServer() {
        TraceLogger.debug(">> requestServer() 버전 체크 단계")

        // Only a successful response continues startup, through processIntroData. A callback
        // failure or an exception while building or sending the request opens the error dialog,
        // and the suffix [200], [300] or [400] shows which of the three paths was taken.
        try {
            val request = ServerRequest()
            request.requestIntro(object : ServerRequest.ServerCallback {
                override fun onSuccess(responseObject: Any) {
                    TraceLogger.debug(">> onCompleted()")
                    // The cast assumes the callback delivers an IntroResultVO; any other type
                    // throws ClassCastException at this point.
                    processIntroData(responseObject as IntroResultVO)
                }

                override fun onFail(resultCode: Int, responseData: String) {
                    TraceLogger.debug(">> onFail() message: $responseData")

                    // Without this guard, a failure arriving after finish() has begun would try to
                    // show a dialog on a closing activity.
                    if (isFinishing) {
                        TraceLogger.warn("-- onFail() 앱이 종료중이라서 다음과정을 실행할 수 없습니다.")
                        return
                    }
                    showErrorDialog(getString(R.string.unknown_error_server_interface) + "\n[200]")
                }
            })
        } catch (e: ExceptionInInitializerError) {
            TraceLogger.error("-- requestServer() error: " + e.cause)
            showErrorDialog(getString(R.string.unknown_error_server_interface) + "\n[300]")
        } catch (e: Exception) {
            TraceLogger.error("-- requestServer() error: " + e.cause)
            showErrorDialog(getString(R.string.unknown_error_server_interface) + "\n[400]")
        }
    }

    /**
     * 백신 검사 결과 및 메인화면 종료 결과 처리
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        TraceLogger.debug(">> onActivityResult()")
        super.onActivityResult(requestCode, resultCode, data)

        // Two request codes are handled: the vaccine check started in startVaccineCheck and
        // MainActivity started in startMainActivity. Any other code is ignored.
        when (requestCode) {

            VACCINE_REQUEST_CODE -> {
                when (resultCode) {

                    // Codes 1000, 1010 and 1100 continue to the permission step, while 1200, 1210
                    // and 1240 close the app. Every other code also continues, so a code such as
                    // 1300 behaves like 1000.
                    1000,
                    1010,
                    1100 -> {
                        TraceLogger.debug("++ onActivityResult() 백신 검사 완료.")
                        proceedAfterUpdateCheck()
                    }
                    1200,
                    1210 -> {
                        TraceLogger.debug("++ onActivityResult() 백신액티비티에서 루팅폰 안내 팝업 노출됨.")
                        finishActivity("앱 루팅으로 종료")
                    }
                    1240 -> {
                        TraceLogger.debug("++ onActivityResult() 백신액티비티에서 루팅폰 안내 팝업 노출됨.")
                        finishActivity("백신 DB파일 무결성 검증 실패")
                    }
                    else -> {
                        TraceLogger.debug("++ onActivityResult() 백신 검사 완료.")
                        proceedAfterUpdateCheck()
                        return
                    }
                }
            }
            // MainActivity is launched for result under this code, so its return finishes the
            // intro as well instead of leaving the splash on screen.
            MAIN_ACTIVITY_REQUEST_CODE -> {
                // 메인화면에서 종료
                finishActivity("앱 종료")
            }

            else -> {

            }
        }
    }

    /**
     * inintProcess
     */
    private fun initProcess() {
        TraceLogger.debug(">> initProcess()")

        // With no network the server request is never sent, and the dialog's button closes the app
        // via onNetworkErrorClick.
        if (!isNetworkAvailable()) {
            showAlertDialog(getString(R.string.not_available_network), false
            ) { view ->
                onNetworkErrorClick(this, view)
            }
            return
        }

        // 디버깅 권한
        AppConfig.getInstance().debugMode = AppPrefs.isDebuggable()

        // Startup continues only from the callbacks of this request; nothing else in initProcess
        // moves it forward.
        requestServer()
    }

    /**
     * preloadHomePage
     */
    private fun preloadHomePage() {
        // Builds a throwaway WebView on the application context only so its cache and history can
        // be cleared; the WebView is never attached to a layout.
        TraceLogger.debug(">> preloadHomePage()")

        // 웹캐시 삭제
        clearWebCache(WebView(applicationContext))
    }

    /**
     * processIntroData
     * @param vo Intro Data
     */
    private fun processIntroData(vo: IntroResultVO?) {
        TraceLogger.debug(">> processIntroData()")

        try {
            // A null vo skips every server setting, the splash theme download, the update check
            // and the serverResponded flag, and goes directly to continueStartup.
            if (vo != null) {

                vo.printLog()

                val startUrl = vo.startUrl

                // 시작 URL 설정
                if (!TextUtils.isEmpty(startUrl)) {
                    TraceLogger.debug("++ processIntroData() Start URL를 파싱한다.")

                    // startHost keeps only the host part of the parsed URL, without scheme, path
                    // or query, alongside the full startUrl.
                    val startUri = Uri.parse(startUrl)

                    AppConfig.getInstance().apply {
                        this.startUrl = startUrl                        // 기본 시작 URL
                        startHost = startUri.host     // Start URL의 Host 값이 보관됨.
                    }
                }

                // API 보안서버 설정 시
                if (!TextUtils.isEmpty(vo.pkiAddr)) {
                    // The port is copied only together with a non-empty address, so an empty
                    // pkiAddr leaves both earlier AppConfig values untouched.
                    AppConfig.getInstance().apply {
                        pkiAddr = vo.pkiAddr
                        pkiPort = vo.pkiPort
                    }
                }

                // 서버로 부터 응답 받음
                AppConfig.getInstance().serverResponded = true

                // 스플래시 이미지 변경 다운로드
                downloadSplashTheme(vo)

                // 버전비교: 서버전문의 버전과 현재 앱 버전을 비교하여 Upgrade 경고기능 제공
                if (3030 < vo.appVer) {

                    // 강제 업그레이드 필요한 경우
                    if ("Y".equals(vo.updateYn, ignoreCase = true)) {
                        // This runs when vo.appVer is above 3030, for example 3031. An updateYn of
                        // "Y" or "y" gives the forced single-button popup; any other value,
                        // including null, gives the optional two-button popup.
                        showUpdatePopup(true)
                    } else {
                        showUpdatePopup(false)
                    }
                    // Startup pauses here and resumes only through onUpdateSkipClick, since the
                    // update button closes the app. An appVer of 3030 or lower falls through to
                    // continueStartup instead.
                    return
                }
            }

            // 다음 프로세스 시작
            continueStartup()

        } catch (e1: NullPointerException) {
            TraceLogger.error("-- processIntroData() error")
        } catch (e2: Exception) {
            TraceLogger.error("-- processIntroData() error: " + e2.message)
            // Any exception other than a NullPointerException skips the vaccine check and goes
            // straight to the permission or main-screen step.
            checkPermissionAndStart()
        }
    }

    /**
     * 세션 삭제
     */
    private fun removeSession() {
        try {
            val cookieManager = CookieManager.getInstance()
            // Cookies are accepted before removal. removeAllCookies with a null callback does not
            // wait for completion, and flush then persists the cookie store.
            cookieManager.setAcceptCookie(true)
            cookieManager.removeAllCookies(null)
            cookieManager.flush()
        } catch (e: Exception) {
            TraceLogger.error("-- removeSession() error session remove")
        }
    }

    /**
     * 웹뷰 캐시와 히스토리를 삭제하고, 필요 시 세션 삭제 후 앱 캐시를 삭제
     * @param view WebView
     */
    private fun clearWebCache(view: WebView) {
        view.clearCache(true)
        view.clearHistory()
        // The flag is reset right after clearing, so sessions are removed once per request and
        // later launches keep cookies until something sets the flag again.
        if (AppPrefs.isSessionClearRequired()) {
            removeSession()
            AppPrefs.setSessionClearRequired(false)
        }
        // Passing null makes clearApplicationCache start from the context's cache directory.
        clearApplicationCache(applicationContext, null)
    }

    private fun onNetworkErrorClick(activity: IntroActivity, view: View){
        activity.finishActivity("네트워크 상태가 유효하지 않아 앱 종료")
    }

    private fun onErrorDialogClick(activity: IntroActivity, v:View){
        // Passing null makes processIntroData skip all server settings and go straight to
        // continueStartup().
        activity.processIntroData(null)
    }

    private fun onPermissionConfirmClick(activity: IntroActivity, v: View) {
        TraceLogger.debug(">> onClick()")
        activity.goToMainActivity()
    }

    /**
     * The store page is opened by package id, and the activity finishes whether or not a store app
     * could be started.
     */
    private fun onUpdateClick(activity: IntroActivity, v: View) {
        val appPackageName = activity.packageName
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("market://details?id=$appPackageName")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivitySafely(intent, activity.getString(R.string.need_store_app))

        activity.finishActivity("upgrade 로 인해 앱 종료")
    }

    /**
     * Only the optional update popup offers this path, and it continues with the vaccine check as
     * if no update had been found.
     */
    private fun onUpdateSkipClick(activity: IntroActivity, v: View) {
        activity.continueStartup()
    }

    /**
     * 백신 검증 시작 및 홈 화면 사전 로드
     */
    private fun continueStartup() {
        // The vaccine result comes back later through onActivityResult, while the web cache
        // clearing runs right away in the same call.
        startVaccineCheck()
        preloadHomePage()
    }

    /**
     * showErrorDialog
     * - Server Interface 오류시 노출됨
     * - 확인 시 processIntroData(null) 을 실행함
     * @param message 팝업 메시지
     */
    private fun showErrorDialog(message: String) {
        val dialog = CertDialog.newAlert(this)
        // Back-cancel is allowed here, unlike the update and permission dialogs, which set it to
        // false.
        dialog.setBackCancelable(true)
        dialog.setButtonListener { v ->
            onErrorDialogClick(this@IntroActivity,v)
        }
        dialog.showMessage(message)
    }

    private fun startVaccineCheck() {
        TraceLogger.debug(">> startVaccineCheck() 백신 검증 단계")
        // Nothing after this call waits for the check; startup resumes in onActivityResult under
        // VACCINE_REQUEST_CODE.
        VaccineChecker.start(this@IntroActivity)

        // 다음과정 실행 = onActivityResult()
        LogConfig.enabled = false
    }

    /**
     * checkPermissionAndStart
     * - 초도 권한 팝업 체크
     */
    private fun checkPermissionAndStart() {
        // The guide appears when AppPrefs reports a first launch. Back is disabled, so the only
        // way forward is its button, which leads to goToMainActivity.
        if (shouldShowPermissionDialog()) {
            val d = CertDialog.newThemed(this, R.style.PermissionDialogTheme)
            d.setBackCancelable(false)

            d.showPermissionGuide()

            // 이벤트
            d.setButtonListener { v ->
                onPermissionConfirmClick(this@IntroActivity, v)
            }
        } else {
            goToMainActivity()
        }
    }



    /**
     * isNetworkAvailable
     * @return 네트워크 사용가능 여부
     */
    private fun isNetworkAvailable(): Boolean {
        return AppPrefs.isNetworkConnected(applicationContext)
    }

    /**
     * shouldShowPermissionDialog
     * @return 초도 권한 설정팝업 설정 여부 flag
     */
    private fun shouldShowPermissionDialog(): Boolean {
        return AppPrefs.isFirstLaunchPermission(applicationContext)
    }

    /**
     * showUpdatePopup
     * - 버전 업그레이드 사용자 확인 단계
     * @param isMajorUpdate 강제 업그레이드인 경우 확인 버튼만 있는 popup dialog 노출
     */
    private fun showUpdatePopup(isMajorUpdate: Boolean) {
        // Both popup forms disable back, so the user must press a button. The update button opens
        // the store and finishes the app in either form.
        val d = CertDialog.newConfirm(this)
        d.setBackCancelable(false)

        // Event
        val listener = View.OnClickListener { v ->
            onUpdateClick(this@IntroActivity, v)
        }

        if (isMajorUpdate) {
            // >> 강제 업그레이드 조건 Popup
            d.setButtonText(getString(R.string.common_popup_update))
            d.showMessage(getString(R.string.common_popup_update_major))

            // Event
            d.setButtonListener(listener)
        } else {
            // >> 알림 Popup 업그레이드 선택 알림
            d.setButtonTexts(getString(R.string.common_popup_ok), getString(R.string.common_popup_close))
            d.showConfirmMessage(getString(R.string.common_popup_update_minor))

            // Event
            d.setButtonListeners(listener, View.OnClickListener { v ->
                onUpdateSkipClick(this@IntroActivity, v) })
        }
    }

    /**
     * addNewTaskFlag
     * - 실행되고 있는 메인이 있을 경우에만
     *  | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP |
     * @param intent Intent
     */
    private fun addNewTaskFlag(intent: Intent) {
        // 실행되고 있는 메인이 있을 경우에만
        if (isMainActivityRunning()) {
            // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and removes activities above
            // it, delivering the intent to that instance instead of creating a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
    }

    /**
     * @return 메인 액티비티 실행 여부
     */
    protected fun isMainActivityRunning(): Boolean {
        // A non-null static mainHandler on MainActivity is taken to mean that the main screen is
        // alive.
        return MainActivity.mainHandler != null
    }

    /**
     * 초기화를 지정합니다.
     */
    private fun initialize() {
        // view control
        initView()

        // initView shows the splash first, then initProcess runs the network check and starts the
        // server request.
        initProcess()
    }

    /**
     * resetSettings
     */
    private fun resetSettings() {
        // Sets logging and toast pausing to fixed values. onCreate calls this after initialize(),
        // so it runs after the server request has already been started.
        try {
            TraceLogger.configure("NPS_APP", false)
            ToastHelper.paused = false
            LogConfig.enabled = false

            // Logger
            DebugLogger.setLogYn("N", null)
            DebugLogger.setEnabled(false)
            DebugLogger.refresh()
            Logger.enabled = false
        } catch (e: Exception) {
            TraceLogger.error("\uB85C\uADF8 \uC124\uC815\uC911 \uC624\uB958")
        }
    }

    /**
     * clearApplicationCache
     * @param context context
     * @param dir cache directory
     */
    fun clearApplicationCache(context: Context, dir: File?) {
        try {
            // The parameter is shadowed so that a null argument can be replaced by the context's
            // cache directory.
            var dir = dir
            if (dir == null) dir = context.cacheDir
            if (dir == null) {
                TraceLogger.debug("++ clearApplicationCache() dir is null")
                return
            }
            // listFiles returns null for a non-directory or on an I/O error, and in that case
            // nothing is deleted.
            val files = dir.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file == null) {
                        throw NullPointerException("File item is null")
                    }
                    // Subdirectories are recursed into and emptied, but the directories themselves
                    // stay in place; only plain files are deleted.
                    if (file.isDirectory) {
                        clearApplicationCache(context, file)
                    } else {
                        // A false result is only logged, and deletion carries on with the next
                        // file.
                        val result = file.delete()
                        TraceLogger.debug("++ clearApplicationCache() path: " + file.path)
                        TraceLogger.debug("++ clearApplicationCache() delete result: $result")
                    }
                }
            }
        } catch (e1: NullPointerException) {
            TraceLogger.debug("++ clearApplicationCache() error: " + e1.cause)
        } catch (e2: Exception) {
            TraceLogger.debug("++ clearApplicationCache() error: " + e2.cause)
        }
    }



    // --------------------------------------------------------------------------------
    // Lifecycle
    // --------------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TraceLogger.debug(">> onCreate()")

        binding = DataBindingUtil.setContentView(this, R.layout.layout_intro_activity)

        // 초기화 처리
        initialize()

        // 앱 설정
        resetSettings()

        // The storage permission result is only logged; startup neither waits for it nor changes
        // course when it is denied.
        PermissionHelper.requestStorage(this) { granted: Boolean ->
            if (granted) {
                TraceLogger.info("B -> ($granted)")
            } else {
                TraceLogger.info("b is false !!!!!!!!!")
            }
        }
    }

    override fun onDestroy() {
        TraceLogger.debug(">> onDestroy()")
        super.onDestroy()
    }

    override fun onStop() {
        TraceLogger.debug(">> onStop()")
        super.onStop()
    }

    /**
     * goToMainActivity
     * - Push, 외부연동 데이터를 담아 메인 액티비티 실행
     */
    private fun goToMainActivity() {
        TraceLogger.debug(">> doStartMainActivity()")

        // Guards against starting the main screen once the activity is already closing.
        if (isFinishing) {
            TraceLogger.warn("-- doStartMainActivity() 앱이 종료중이라서 다음과정을 실행할 수 없습니다.")
            return
        }

        // Push, 외부연동 데이터 확인
        var intent = Intent(this, MainActivity::class.java)
        intent = fillPushOrExternalData(intent)

        // Passes isResult true, so MainActivity starts under MAIN_ACTIVITY_REQUEST_CODE, and this
        // activity is finished right after.
        startMainActivity(intent, true)

        finishActivity("인트로화면 종료")
    }

    /**
     * isResult chooses between startActivityForResult with MAIN_ACTIVITY_REQUEST_CODE and a plain
     * start. A missing target activity is only logged.
     */
    fun startMainActivity(intent: Intent, isResult: Boolean) {
        TraceLogger.debug(">> startMainActivity() MainActivity ")

        try {
            if (isResult) {
                startActivityForResult(intent, MAIN_ACTIVITY_REQUEST_CODE)
            } else {
                startActivity(intent)
            }
        } catch (e: ActivityNotFoundException) {
            TraceLogger.debug("-- startMainActivity() 실행할 Activity가 존재하지 않습니다.")
        }
    }

    /**
     * fillPushOrExternalData
     * - 메인액티비티를 실행하기 위한 Intent 객체에
     * Push Message 또는 외부 연동을 위한 데이터 UI
     * @param intent Intent Object
     * @return Intent 다른 Page 이동을 지원하기 위한 Intent
     */
    private fun fillPushOrExternalData(intent: Intent): Intent {
        if (getIntent() == null) {
            TraceLogger.debug("-- fillPushOrExternalData() getIntent() 데이터가 존재하지 않습니다.")
            return intent
        }

        val uriData = getIntent().data
        var param: String? = null

        // 푸시 데이터가 아닌 경우는 외부앱으로부터 URL Scheme을 이용하여 앱 실행 약속된 정보가 있는 경우
        if (uriData != null) {
            TraceLogger.debug("++ fillPushOrExternalData() uriData: $uriData")

            if (uriData.toString().startsWith("smartnps://external")) {
                // URL 주소 스키마 = smartnps://external
                param = uriData.getQueryParameter("page_url")

                // 외부연동 데이터가 없는 경우 다음 과정 중단
                if (TextUtils.isEmpty(param)) return intent

                // MainActivity receives the kind of launch under "action" and the value under
                // "param". The running-main flags are added only for URL-scheme launches, never
                // for push.
                intent.putExtra("action", "ACTION_EXTERNAL")
                intent.putExtra("param", param)
                addNewTaskFlag(intent)

                TraceLogger.debug("++ fillPushOrExternalData() 외부연동 데이터: $param")
            } else if (uriData.toString().startsWith("npsappscheme")) {
                // URL 주소 스키마 = npsappscheme
                param = uriData.getQueryParameter("param")

                // 외부연동 데이터가 없는 경우 다음 과정 중단
                if (TextUtils.isEmpty(param)) return intent

                intent.putExtra("action", "ACTION_NPS_APP_SCHEME")
                intent.putExtra("param", param)
                addNewTaskFlag(intent)

                TraceLogger.debug("++ fillPushOrExternalData() 외부로부터 앱 실행: $param")
            }
        } else {
            // Push 데이터 확인
            param = getIntent().getStringExtra("MESSAGE")
            // Push data is read only when the launching intent has no URI. A missing or empty
            // MESSAGE returns the intent unchanged.
            if (TextUtils.isEmpty(param)) return intent

            intent.putExtra("action", "ACTION_PUSH_MESSAGE")
            intent.putExtra("MESSAGE", param)

            TraceLogger.debug("++ fillPushOrExternalData() Push 데이터: $param")
        }

        return intent
    }

    override fun initView() {
        super.initView()
        TraceLogger.debug(">> initView()")

        showSplash()
    }

    /**
     * showSplash
     */
    private fun showSplash() {
        // A new DisplaySplash is created here and another in downloadSplashTheme, so the two calls
        // share no instance.
        val displaySplash = DisplaySplash()
        displaySplash.display(binding.seasonImage, binding.rootLayout)
    }

    /**
     * 스플래시 테마 정보 저장 및 이미지 다운로드
     */
    private fun downloadSplashTheme(vo: IntroResultVO) {
        val displaySplash = DisplaySplash()
        // Called from processIntroData before the version check, so the theme is saved even when
        // an update popup then stops startup.
        displaySplash.saveThemeVOAndDownload(applicationContext, vo)
    }

    private fun proceedAfterUpdateCheck() {
        // Reached only from the vaccine result, as the single step between that result and the
        // permission guide or main screen.
        checkPermissionAndStart()
    }

    private companion object {
        // 메인 액티비티 실행 요청 코드
        const val MAIN_ACTIVITY_REQUEST_CODE = 410
    }
}
