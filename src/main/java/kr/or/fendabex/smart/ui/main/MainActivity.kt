package kr.or.fendabex.smart.ui.main

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.PersistableBundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.databinding.DataBindingUtil
import bd.MainWebBinding
import com.quarira.transkey.TransKeyCipher
import kr.or.fendabex.smart.R
import kr.or.fendabex.smart.ui.intro.IntroActivity
import kr.or.fendabex.smart.ui.root.RootActivity
import m.client.push.library.PushManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import app.jsbridge.MainWebChromeClient
import app.jsbridge.RetryWebViewClient
import app.jsbridge.WebBridge
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import app.web.FileDownloader
import app.web.UploadCallback
import app.web.FileUploadHandler
import zc.CertDialog
import gd.VaccineChecker
import hd.Onepass
import hd.OnepassListener
import app.util.AppPrefs
import app.util.TraceLogger
import app.util.PermissionHelper
import app.util.LocationPermissions
import ed.AppIronHelper
import od.AppIronListener
import od.WebPageListener
import common.DebugLogger
import common.Logger
import yc.AppUrls

/**
 * 			메인 액티비티
 */
class MainActivity : RootActivity() {
	private var binding: MainWebBinding? = null
	private var fileChooser: UploadCallback? = null
	private var webViewClient: RetryWebViewClient? = null
	private var jsBridge: WebBridge? = null
	private var lastBackPressTime: Long = 0
	private var firstScreenPending = true
	private var resumedFromPause = false
	private var authSucceeded = false
	private var loadingDialog: CertDialog? = null
	private var secureHelper: VaccineChecker? = null
	private var authInProgress = false
	private var homePageLoaded = false
	private var loggedIn = false
	private var returnToHomeRequested = false
	private var scheduler: ScheduledExecutorService? = null
	private var loadingTimeoutFuture: Future<*>? = null
	private var fastStartListener: WebPageListener? = object : WebPageListener {
		private var fastStartRequested = false

		/**
		 * 페이지 시작시
		 * @param view WebView
		 * @param url 요청 URL
		 * @param favicon Bitmap
		 */
		override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
			TraceLogger.debug(">> onPageStarted() #FAST_START req url: $url")
			// The overlay is shown only for the first screen of a normal start. Once onFastStart
			// has requested the home page, it is skipped.
			if (firstScreenPending && !fastStartRequested) {
				//로딩 화면 실행
				showLoading(true)
			}
		}

		/**
		 * 페이지 로딩 오류시
		 * @param view WebView
		 * @param errorCode 에러코드
		 * @param errorMessage 에러 메시지
		 * @param failingUrl 에러가 발생한 URL
		 */
		override fun onReceivedError(view: WebView?, errorCode: Int, errorMessage: String?, failingUrl: String?) {
			TraceLogger.debug("++ onReceivedError() #FAST_START message: $errorMessage url: $failingUrl")
			// Once finishing has begun, no dialog is shown.
			if (isFinishing) {
				return
			}
			dismissLoading()
			loadUrl("")

			if (!isFinishing) {
				// 서버에 접속할 수 없습니다.
				// 다시 접속을 하시겠습니까?
				// 선택 (예)   된 경우    재접속
				//       아니요 된  경우    앱종료
				showConfirmDialog(getString(R.string.not_access_server_and_retry), true, { view ->
					if (failingUrl != null) {
						loadUrl(failingUrl)
					}

				}) { view -> exitAppWithLog("페이지 로딩 실패로 앱 종료") }
			}
		}

		override fun onPageFinished(view: WebView?, url: String?) {
			TraceLogger.debug(">> onPageFinished() #FAST_START url: $url")
			// The first finished page only clears the flag. Every later finish asks the page for
			// the login state.
			if (firstScreenPending) {
				TraceLogger.debug("++ onPageFinished() #FAST_START 첫번째 화면 노출이다. url: $url")
				firstScreenPending = false
			}else{
				requestLoginCheck()
			}
			// 시작화면 노출 진입시 history 없어지도록 처리
			if (AppUrls.getHomePageStartUrl() ==  url) {
				TraceLogger.debug("++ onPageFinished() 시작화면 노출시 히스토리 삭제 처리. Back Key시 종료 처리")
                view?.clearHistory()
			}
		}

		/**
		 * 패스트 로딩 처리
		 */
		override fun onFastStart() {
			// Skipped once the home page has reached 100 percent, so a late fast start does not
			// reload it.
			if (!homePageLoaded) {
				fastStartRequested = true
				loadHomePage()
			}
		}
	}

	private var authListener: AppIronListener? = object : AppIronListener {
		/**
		 * 앱 위변조 검증 시작
		 */
		override fun onStartAuth() {
			TraceLogger.debug(">> onStartAuth() AppIron")
			// While this is true, showPushNotiDialog drops push messages. nextAppIronStep clears
			// it.
			authInProgress = true
		}

		/**
		 * 앱 위변조 검증 완료 후
		 */
		override fun onCompletedAuth(errorMessage: String) {
			TraceLogger.debug(">> onCompletedAuth() AppIron errorMessage: $errorMessage")
			// 로딩 창을 닫는다.
			dismissLoading()

			// 검증 성공
			if (TextUtils.isEmpty(errorMessage))
			{
				handleAppIronSuccess()
			} else {
				// 검증 실패
				failAppIronCheck(errorMessage)
			}
		}
	}
	private var loadingTimeoutTask: Runnable? = Runnable { onLoadingTimeout() }

	/**
	 * WebView Layer one pass 결과 호출
	 */
	fun onOnepassResult(message_type: Int, resultCode: Int, message: String, sessionKey: String) {
		var jsonMessage = ""
		// Types 1 to 3 each pick their own page callback. Any other type is dropped, and nothing
		// reaches the page.
		when (message_type) {
			1 -> {
				jsonMessage = jsBridge?.makeOnepassResult("resultAppReqOpassReg", resultCode.toString(), message, sessionKey) ?: ""
			}

			2 -> {
				jsonMessage = jsBridge?.makeOnepassResult("resultAppReqOpassDReg", resultCode.toString(), message, sessionKey) ?: ""
			}

			3 -> {
				jsonMessage = jsBridge?.makeOnepassResult("resultAppReqOpassLogin", resultCode.toString(), message, sessionKey) ?: ""
			}

			else -> {
				return
			}
		}
		runJavaScript(jsonMessage)

	}

	// 앱 위변조 검증 시작
	private fun startAppIronCheck() {
		TraceLogger.debug(">> startAppIronCheck()")
		// 로딩 화면을 노출한다.
		showLoading(false)

		// 앱 위변조 검증 요청
		AppIronHelper.startCheck(authListener, applicationContext)
	}

	/**
	 * mainHandler is static, so the activity is held in a settable field that clearActivityMembers
	 * clears. Messages arriving afterwards are logged and dropped. The looper must not be null.
	 */
	class MainHandler(looper: Looper?) : Handler(looper!!) {
		private var activity: MainActivity? = null
		fun setActivity(mainActivity: MainActivity?) {
			activity = mainActivity
		}

		override fun handleMessage(msg: Message) {
			TraceLogger.debug("handleMessage()")
			if (activity == null) {
				TraceLogger.warn("handlerMessage() mainActivity is null")
				return
			}
			when (msg.what) {
				// 푸시 메시지 팝업
				FIREBASE_UPDATE -> activity!!.showPushNotiDialog(msg.obj as String)
				FIREBASE_BADGE -> {
					activity!!.runJavaScript("javascript:returnBadge('" + msg.obj + "')")
				}
			}
		}
	}

	/**
	 * 초기화
	 */
	private fun initialize() {
		mainHandler = MainHandler(Looper.getMainLooper())
		mainHandler!!.setActivity(this)
		initView()
		// debug is a compile-time false, so every start goes through the app-iron check. The
		// finish step is reached from its success callback.
		initSolution(if (debug) INIT_STEP_FINISH else INIT_STEP_APP_IRON)
		registerOnePassListener()
	}

	/**
	 * 홈페이지 로딩
	 */
	private fun loadHomePage() {
		loadUrl(getHomePageUrl())
	}

	/**
	 * 앱 위변조 검증 성공후
	 */
	private fun handleAppIronSuccess() {
		TraceLogger.debug(">> successAppIronCheck()")
		authSucceeded = true
		nextAppIronStep()
	}

	/**
	 * Loading 타임아웃 타이머를 취소한다.
	 */
	private fun cancelLoadingTimeoutTimer() {
		if (loadingTimeoutFuture != null) {
			if (!loadingTimeoutFuture!!.isCancelled) {
				TraceLogger.debug("++ cancelLoadingPopupTimeoutTimer() #LOADING")
				// cancel(true) may interrupt a timeout that is already running.
				loadingTimeoutFuture!!.cancel(true)
			}
		}
		// The future is always cleared here, even if it had already run.
		loadingTimeoutFuture = null
	}

	/**
	 * 로그인 상태 확인 요청
	 */
	private fun requestLoginCheck() {
		runJavaScript("javascript:reqAppLoginCheck();")
	}

	private fun clearActivityMembers() {
		TraceLogger.debug(">> clearActivityMembers()")
		dismissLoading()
				if(binding!=null){
                    if(binding!!.mainWebView!= null) {
                        val webView: WebView = binding!!.mainWebView
                        webView.stopLoading()
                        // Webview History를 reset 한다.
                        webView.clearHistory()
                        // 세션 종료 처리
                        endSession()
						// 부모 뷰에서 WebView를 분리한다.
						val container: ViewGroup = binding!!.container
						container.removeView(binding!!.mainWebView)
						// 하위 뷰들도 같이 정리함
						binding!!.mainWebView.removeAllViews()
                    }
                }
		// Detaching the handler turns late push messages into a no-op.
		if (mainHandler != null) {
			mainHandler!!.setActivity(null)
			mainHandler = null
		}
		if (fileChooser != null) {
			fileChooser!!.setActivity(null)
		}
		fileChooser = null
		jsBridge = null
		webViewClient = null
		fastStartListener = null
		authListener = null
		if (secureHelper != null) {
			secureHelper!!.release(applicationContext)
		}
		releaseExecutor()
		CertDialog.release()
	}

	/**
	 * 캐시된 웹 리소스를 지운다 (JS clearCache).
	 */
	fun clearWebCache() {
		runOnUiThread { binding?.mainWebView?.clearCache(true) }
	}

	private fun closeWindow(webView: WebView) {
		webView.loadUrl("javascript:window.open('','_self').close()")
	}

	private fun releaseExecutor() {
		cancelLoadingTimeoutTimer()
		// The scheduler reference is dropped. scheduleLoadingTimeout would create a new one but
		// returns early once finishing.
		scheduler = null
		loadingTimeoutTask = null
	}

	/**
	 * 로딩 창을 닫고 타임아웃 타이머를 취소한다.
	 */
	private fun dismissLoading() {
		TraceLogger.debug(">> dismissLoading()")
		try {
			// loadingDialog is cleared only when it was showing.
			if (loadingDialog!=null) {
				if (loadingDialog!!.isShowing()) {
					loadingDialog!!.dismiss()
					loadingDialog = null
				}
			}
			// The timeout is cancelled even when no dialog exists.
			cancelLoadingTimeoutTimer()
		} catch (e: Exception) {
			TraceLogger.error("++ showLoading() error")
		}
	}

	/**
	 * Loading 타임아웃 이벤트
	 */
	private fun onLoadingTimeout() {
		TraceLogger.debug(">> dismissLoadingPopupTimeout() #LOADING END: " + SystemClock.currentThreadTimeMillis())
		dismissLoading()
	}

	/**
	 * 세션 종료 처리
	 * 저장된 로그인 시간을 0으로 초기화한다.
	 */
	private fun endSession() {
		TraceLogger.debug(">> doCloseSession()")
		// A login time of 0 marks no session. onLogoutCompleted writes the same value.
		AppPrefs.putLong(applicationContext, "login", 0L)
		if (jsBridge != null) {
			TraceLogger.debug("++ doCloseSession() lo_killSessionExit 실행 ")
			jsBridge!!.killSessionExit()
		}
	}

	/**
	 * 스케줄 객체 생성
	 */
	private fun createScheduler() {
		try {
			// 5개의 쓰레드를 가진 스케줄 실행기
			scheduler = Executors.newScheduledThreadPool(5)
		} catch (e: IllegalArgumentException) {
			TraceLogger.error("-- executorScheduled() error")
		}
	}

	/**
	 * 앱 위변조 검증 실패후
	 * @param s String
	 */
	private fun failAppIronCheck(s: String) {
		TraceLogger.debug(">> failAppIronCheck()")
		showAlertDialog(s, false) { view -> exitAppWithLog("앱 무결성 검증 오류") }
	}

	/**
	 * 현재 화면의 History 번호을 알려준다.
	 * @param webView WebView
	 * @return Int
	 */
	private fun currentHistoryIndex(webView: WebView): Int {
		// 0 is the oldest entry.
		return webView.copyBackForwardList().currentIndex
	}

	/**
	 * 홈페이지 URL을 알려준다.
	 * @return String
	 */
	private fun getHomePageUrl(): String {
		return AppUrls.getHomePageStartUrl()
	}

	/**
	 * 푸시 메시지 QueryString에서 page_url 값을 Parser 해준다.
	 * @param body String
	 * @return String
	 */
	private fun extractPageUrl(body: String): String {
		// QueryString(?) 끝 URL 처리
		val idx = body.indexOf("jsp?page_url=")
		if (idx != -1) {
			val splitMsg = body.split("jsp?page_url=")
			if (splitMsg.size < 2) {
				return ""
			} else {
				// Only the text after the first marker is used, cut at whichever comes first of a
				// space or a newline. Example: "a.jsp?page_url=/b.do x\n" gives "/b.do". With
				// neither, the whole remainder is returned.
				var endSpace = splitMsg[1].indexOf(" ")
				val endEnter = splitMsg[1].indexOf("\n")
				// 공백이 없거나 줄바꿈이 먼저 나오면 줄바꿈 위치까지
				if (endSpace == -1 || (endEnter != -1 && endSpace > endEnter)) {
					endSpace = endEnter
				}
				// URL길이 처리
				if (endSpace != -1) {
					return splitMsg[1].substring(0, endSpace)
				}
				return splitMsg[1]
			}
		}
		// Returns "" when the marker is absent.
		return ""
	}

	/**
	 * 외부 연동 처리
	 * @param url String
	 */
	private fun openExternalUrl(url: String?) {
		TraceLogger.debug(">> goExternalTargetUrl() URL: $url")
		if (TextUtils.isEmpty(url)) {
			TraceLogger.debug("-- goExternalTargetUrl() url is null")
			return
		}

		// url is a path appended to the fixed base. An empty url is ignored above.
		loadUrl("https://ma.service.example/$url")
		showLoading(true)
	}

	/**
	 * 백버튼 이벤트 처리
	 * @param webView WebView
	 * @param isMainWebView Boolean
	 */
	private fun navigateBack(webView: WebView, isMainWebView: Boolean) {
		TraceLogger.debug(">> historyBack() isMainWebView: $isMainWebView")
		// 히스토리 번호를 가져옵니다.
		val count = currentHistoryIndex(webView)
		TraceLogger.debug("++ historyBack() Page History count$count")
		// 현재 화면의 URL를 가져옵니다.
		val url = webView.url
		// Page 백이 없다면
		if (count <= 0 && !webView.canGoBack()) {
			TraceLogger.debug("++ historyBack() HomePage 라서 종료 안내 처리 한다.")
			if (isMainWebView) {
				// 메인 웹뷰일때만 처리
				val current = System.currentTimeMillis()
				val diff = current - lastBackPressTime
				// Away from the home URL, the first back press goes home instead of starting the
				// exit countdown.
				if (!TextUtils.isEmpty(url)) {
					if (!url!!.startsWith(AppUrls.getHomePageStartUrl())) {
						// 홈이 아니라면 홈으로 이동한다.
						loadUrl(AppUrls.getHomePageStartUrl())
						return
					}
				}
				// 2초이내 두번째 백버튼을 누를 경우 종료한다.
				if (0L <= diff && 2000L >= diff) {
					TraceLogger.debug("앱 종료")
					exitApp()
				} // Back Key를 누를때 시간을 기록한다.
				else {
					// 안내 메시지 처리
					showToast("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.")
					webView.clearHistory()
					lastBackPressTime = current
				}
				return
			} else {
				// A stacked WebView with no history closes itself through window.close.
				closeWindow(webView)
			}
		} // 첫 화면 노출 시점이 아니면 히스토리를 1 차감한다.
		else {
			// 로그인 후 홈 화면을 다시 호출한다.
			if (isMainWebView && loggedIn && returnToHomeRequested) {
				TraceLogger.debug("++ historyBack() HomePage 아닌 곳에서 로그인해서 홈화면을 다시 호출 한다.")
				// 기존 히스토리를 삭제한다.
				returnToHomeRequested = false
				webView.clearHistory()
				showLoading(true)
				// 홈 화면으로 이동한다.
				loadUrl(AppUrls.getHomePageStartUrl())
			} // 이전 화면으로 이동한다.
			else {
				TraceLogger.debug("++ historyBack() 이전 화면으로 이동한다.")
				// 호스트 URL이면 히스토리 처음으로 이동 후 히스토리를 삭제한다.
				if (!TextUtils.isEmpty(url) and url!!.contains(AppUrls.getHostName())) {
					webView.goBackOrForward(-count)
					webView.clearHistory()
				} else {
					webView.goBack()
				}
			}
		}
	}

	/**
	 * 파일 선택기 생성
	 */
	private fun createFileChooser() {
		fileChooser = FileUploadHandler()
		fileChooser!!.setActivity(this)
	}

	/**
	 * 단계별 초기화
	 * @param step
	 */
	private fun initSolution(step: Int) {
		when (step) {
			INIT_STEP_APP_IRON -> {
				TraceLogger.debug("++ initSolution() 앱 위변조 검증 단계")
				startAppIronCheck()
			}
			INIT_STEP_FINISH -> {
				// Without a successful check, the finish step shows an error and exits instead of
				// loading anything.
				if (!debug && !authSucceeded) {
					showAlertDialog("앱 무결성 검증 오류.", false) { view -> exitAppWithLog("앱 무결성 검증 오류") }
					return
				}
				// 보안 모듈
				initSecureHelper()
				// 푸시 알림 수신을 위한 Channel 생성
				createNotificationChannel()
				// Push 메시지 수신 Server URL 을 설정한다.
				sendPushReceiverUrl()
				// Home is requested before the launch intent is handled, so a URL from a push or
				// external intent is loaded after it.
				loadHomePage()
				processIntent(intent)
			}
			else -> {
				TraceLogger.debug("++ initSolution() 3단계 잘못된 스탭")
			}
		}
	}

	private fun isLoadingVisible(): Boolean {
		return if (loadingDialog != null) {
			loadingDialog!!.isShowing()
		} else false
	}

	/**
	 * URL을 로딩한다.
	 */
	private fun loadUrl(url: String?) {
		// A null url is ignored. binding must already be set.
		if (url != null) {
			TraceLogger.debug(">> loadUrl() URL: $url")
			binding!!.mainWebView.loadUrl(url)
		}
	}

	/**
	 * 다음 앱 위변조 검증 단계
	 */
	private fun nextAppIronStep() {
		TraceLogger.debug(">> nextStepAppIonCheck()")
		authInProgress = false
		initSolution(INIT_STEP_FINISH)
	}

	/**
	 * Push 또는 외부 연동 메시지 처리(공통 기능)
	 * @param intent Intent
	 */
	private fun processIntent(intent: Intent?) {
		// Intents without extras are ignored.
		if (intent == null || intent.extras == null) {
			TraceLogger.debug("-- processPushOrExternalMessage() intent is null")
			return
		}

		val action = intent.getStringExtra("action")
		TraceLogger.debug("++ processPushOrExternalMessage() action: $action")
		if (TextUtils.isEmpty(action)) {
			TraceLogger.debug("++ processPushOrExternalMessage() 외부로부터 실행된 경우로 액션 정보가 없음")
		} else {

			// 외부 연동 처리 및 푸시 처리
			when (action) {
				"ACTION_PUSH_MESSAGE" -> {
					val message = intent.getStringExtra("MESSAGE")
					TraceLogger.debug("++ processPushOrExternalMessage() Push message: $message")
					if (!TextUtils.isEmpty(message)) {
						// 푸시 정보 시작 처리
						showPushNotiDialog(message)
					}
				}

				"ACTION_EXTERNAL", "ACTION_NPS_APP_SCHEME" -> {
					// ACTION_EXTERNAL loads a page under the base URL. ACTION_NPS_APP_SCHEME
					// passes param to appScheme in the page. An empty param shows no dialog.
					val param = intent.getStringExtra("param")
					TraceLogger.debug("++ processPushOrExternalMessage() 외부연동 param: $param")

					showExternalLaunchInfoDialog(action, param)
				}
			}
		}
	}

	/**
	 * 알림 채널을 생성하고 알림 권한을 확인한다.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private fun createNotificationChannel() {
		// DebugLogger and Logger are switched off before push setup.
		DebugLogger.setMode("N", null)
		DebugLogger.setDebug(false)
		Logger.enabled = false
		// Channels exist only from API 26. Older versions skip this, but the notification
		// permission request still runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val name: CharSequence = getString(R.string.app_name)
			val description = getString(R.string.app_name)
			val importance = NotificationManager.IMPORTANCE_HIGH
			val channel = NotificationChannel(getString(R.string.default_notification_channel_id),
					name, importance)
			channel.description = description
			// Configure the notification channel.
			channel.enableLights(true)
			// Sets the notification light color for notifications posted to this
			// channel, if the device supports this feature.
			channel.lightColor = Color.RED
			channel.enableVibration(true)
			// Waits 100 ms, then vibrates for 200 ms.
			channel.vibrationPattern = longArrayOf(100, 200)
			val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
			notificationManager.createNotificationChannel(channel)
		}
		PermissionHelper.requestNotification(this, PostNotificationPermissionCallback)
	}

	private fun scheduleLoadingTimeout() {
		TraceLogger.debug(">> setLoadingPopupTimeoutTimer()")

		if (isFinishing) {
			// 이미 종료 상태로 진입하였다.
			return
		}
		// executor 객체가 없다면 다시 생성한다.
		if (scheduler == null) {
			createScheduler()
		}
		// 기존 설정된 timer가 있다면 취소한다.
		cancelLoadingTimeoutTimer()
		// If the scheduler could not be created, the NullPointerException is caught and no timeout
		// is set.
		try {
			// 60초가 지나면 로딩 팝업을 닫는다.
			loadingTimeoutFuture = scheduler!!.schedule(loadingTimeoutTask, 60, TimeUnit.SECONDS)
		} catch (e: NullPointerException) {
			TraceLogger.error("-- setLoadingPopupTimeoutTimer() error NullPointerException")
		} catch (e: RejectedExecutionException) {
			TraceLogger.error("-- setLoadingPopupTimeoutTimer() error RejectedExecutionException")
		}
		TraceLogger.debug("++ setLoadingPopupTimeoutTimer() #LOADING START: " + SystemClock.currentThreadTimeMillis())
	}

	/**
	 * Push Receiver URL을 전송해 준다.
	 */
	private fun sendPushReceiverUrl() {
		TraceLogger.debug(">> setPushReceiverServerUrl()")

		try {
			val url = AppUrls.getPushReceiverServerUrl()
			val json = JSONObject()
			json.put("CUSTOM_RECEIVER_SERVER_URL", url)
			PushManager.getInstance().initWithConfig(applicationContext, json)
		} catch (ignored: JSONException) {
			TraceLogger.debug("-- setPushReceiverServerUrl() JSON exception")
		}
	}

	/**
	 * 보안 모듈 초기화
	 */
	private fun initSecureHelper() {
		secureHelper = VaccineChecker(this)
	}

	@TargetApi(21)
	private fun configureWebView(webView: WebView) {
		// Web view 버전 정보를 로그에 기록
		val is64Over = Build.VERSION.SDK_INT > 25
		// getCurrentWebViewPackage needs API 26, which SDK > 25 guarantees.
		if (is64Over) {
			val currentWebViewPackageInfo = WebView.getCurrentWebViewPackage()
			if (currentWebViewPackageInfo != null) {
				TraceLogger.debug("WebView version: " + currentWebViewPackageInfo.versionName)
			}
		}
		webView.clearHistory()
		webView.clearCache(true)
		val webSettings = webView.settings
		webSettings.javaScriptEnabled = true
		// 다중 윈도우 허용
		webSettings.setSupportMultipleWindows(true)
		webSettings.javaScriptCanOpenWindowsAutomatically = true
		webSettings.cacheMode = -0x1
		webSettings.domStorageEnabled = true
		webSettings.mixedContentMode = 0x2
		// 위치 허용
		webSettings.setGeolocationEnabled(true)
		webSettings.setGeolocationDatabasePath(filesDir.path)
		// user agent 추가
		webSettings.userAgentString = webSettings.userAgentString + " NPS_A nps_a" + " NPS_LD"
		webSettings.defaultTextEncodingName = "utf-8"
		webView.webChromeClient = MainWebChromeClient(this)
		jsBridge = WebBridge(this)
		// Page scripts reach the bridge as window.webViewBridge.
		webView.addJavascriptInterface(jsBridge!!, "webViewBridge")
		webView.settings.textZoom = 100
		webView.settings.allowFileAccess = true

		// 다운로드시 해당 파일을 연계 해서 호출할 수 있게 전달해 주어야 한다.
		val webType = DownloadListener { url: String, userAgent: String?, contentDisposition: String, mimetype: String?, contentLength: Long ->
			TraceLogger.debug(">> onDownloadStart() url: $url contentDisposition: $contentDisposition")
			downloadFile(url, userAgent, contentDisposition, mimetype)
		}
		webView.setDownloadListener(webType)
		webViewClient = RetryWebViewClient(this)
		webView.webViewClient = webViewClient!!
		// fastStartListener becomes null after clearActivityMembers. Clients created later would
		// get no listener.
		webViewClient!!.setListener(fastStartListener)
	}

	private fun onExternalLaunchConfirmed(param: String?, action: String, activity: MainActivity, view: View) {
		TraceLogger.debug("++ showExternalLaunchInfoDialog() 확인 버튼 param: $param")
		// 이동 화면에 따라 웹 호출 or 외부 연계를 구분 한다.
		if ("ACTION_EXTERNAL" == action) {
			activity.openExternalUrl(param)
		} else {
			activity.runJavaScript("javascript:appScheme(" + toScriptArgument(param) + ")")
		}
	}

	/**
	 * 외부 연계 파라미터를 JavaScript 인자 값으로 변환한다.
	 * @param param String?
	 * @return String
	 */
	private fun toScriptArgument(param: String?): String {
		// A param that parses as JSON keeps its type; anything else becomes a quoted JS string.
		// Examples: {"a":1} stays {"a":1}, true stays true, abc becomes "abc". A null or empty
		// param fails to parse and becomes "".
		val value: Any? = try {
			JSONTokener(param ?: "").nextValue()
		} catch (e: JSONException) {
			param
		}
		val literal = when (value) {
			JSONObject.NULL -> "null"
			is JSONObject, is JSONArray, is Boolean, is Number -> value.toString()
			else -> JSONObject.quote(value?.toString() ?: "")
		}
		return literal.replace("%", "\\u0025")
	}

	private fun onExternalLaunchCancelled(view: View) {
		TraceLogger.debug("++ showExternalLaunchInfoDialog() 취소 버튼")
	}

	/**
	 * 외부 연계 안내 팝업
	 * @param param String
	 */
	private fun showExternalLaunchInfoDialog(action: String?, param: String?) {
		TraceLogger.debug(">> showExternalLaunchInfoDialog()")
		if (!TextUtils.isEmpty(param)) {
			val activity = this
			// action is non-empty here, because processIntent calls this only from its non-empty
			// branch.
			showConfirmDialog(getString(R.string.external_launch_info), true, { view -> onExternalLaunchConfirmed(param, action!!, activity, view) }) { view -> onExternalLaunchCancelled(view) }
		}
	}

	/**
	 * * Loading Popup 노출
	 * @param show Boolean
	 */
	private fun showLoading(show: Boolean) {
		TraceLogger.debug(">> showLoading()")
		showLoadingWithMessage(show, null)
	}

	/**
	 * Loading Popup 노출
	 * @param show Boolean
	 * @param msg String?
	 */
	private fun showLoadingWithMessage(show: Boolean, msg: String?) {
		TraceLogger.debug(">> showLoading() message: $msg")
		// With no message, an existing dialog is kept as is and its timer is not restarted. With a
		// message, it is replaced so the new text shows.
		if (loadingDialog != null) {
			if (!TextUtils.isEmpty(msg)) {
				dismissLoading()
			} else {
				return
			}
		}
		// 이미 종료 상태로 진입하였다.
		if (isFinishing) {
			TraceLogger.debug("-- showLoading() 앱 종료중에서 실행할 수 없음")
			return
		}
		try {
			loadingDialog = CertDialog.open(this)
			if (loadingDialog != null) {
				// 로딩 SpinImage를 노출한다.
				loadingDialog!!.setProgressVisible(show)
				// 외부 호출로 메시지를 처리한 경우 메시지를 설정한다.
				if (!TextUtils.isEmpty(msg)) {
					loadingDialog!!.setMessage(msg!!)
				} else {
					loadingDialog!!.setMessage("요청하신 사항을 처리중입니다.")
				}
			}
			// Each new dialog gets a 60-second timeout, after which onLoadingTimeout dismisses it.
			scheduleLoadingTimeout()
		} catch (e: Exception) {
			TraceLogger.error("++ showLoading() error")
		}
	}

	private fun onUpdateClicked(activity: MainActivity, view: View) {
		activity.openExternalUrl("UM_1J0008_00.do")
	}

	private fun onPushLinkClicked(activity: MainActivity, body: String, view: View) {
		val url = activity.extractPageUrl(body)
		if (!TextUtils.isEmpty(url)) {
			activity.openExternalUrl(url)
		}
	}

	/**
	 * Push Message Dialog
	 * Push popup 처리 기능 구현
	 * @param msg
	 */
	fun showPushNotiDialog(msg: String?) {
		TraceLogger.debug(">> showPushNotiDialog() msg: $msg")
		if (authInProgress) {
			// 앱 위변조 검증 단계에서는 Push 노출을 하지 않는다.
			TraceLogger.debug("-- showPushNotiDialog() 앱아아언 검증에 오류 검출로 노티를 출력할 수 없음")
			return
		}
		val pushMessage = AppPrefs.toJsonObject(msg)
		var title = ""
		var push_msg = ""
		try {
			// 푸시 메시지의 MESSAGE 항목도 JSON 데이터임
			val messageJson = AppPrefs.toMessageJson(pushMessage!!.getString("MESSAGE"))
			title = if (!messageJson.isNull("title")) messageJson.getString("title") else ""
			push_msg = if (!messageJson.isNull("body")) messageJson.getString("body") else ""
			title.trim { it <= ' ' }
			push_msg.trim { it <= ' ' }
		} catch (ignored: JSONException) {
			TraceLogger.debug("++ showPushNotiDialog() JSONException !!")
		}
		// 본문 끝에서 다섯번째 문자가 $ 인지 확인
		var isExist = false
		if (push_msg.length >= 5) {
			// Takes the fifth character from the end. Example: "abc$1234" has length 8, so
			// substring(3, 4) is "$". Bodies shorter than five characters never match.
			val checktext = push_msg.substring(push_msg.length - 5, push_msg.length - 4)
			if ("\$" == checktext) {
				isExist = true
			}
		}
		val dialog = CertDialog.open(this)
		// 로딩 SpinImage를 노출하지 않음
		dialog.setProgressVisible(false)
		// A matching body gets the notice title, and its confirm button opens the fixed page. Any
		// other body gets the info title, and its confirm button follows the page_url in the body,
		// if there is one.
		if (isExist) {
			title = if (title == "") {
				"[통지 요약]"
			} else {
				"[통지 요약]\n" + title
			}
			dialog.setConfirmText("확인")
			dialog.setProgressVisible(false)
			dialog.setTitleMessage(title, push_msg)
			val activity = this
			dialog.setOnConfirmClickListener { view -> activity.onUpdateClicked(activity, view) }
			TraceLogger.debug("-- showPushNotiDialog() message: $push_msg")
		} else {
			title = if (title == "") {
				"[안내 요약]"
			} else {
				"[안내 요약]\n $title"
			}
			dialog.setConfirmText("확인")
			dialog.setProgressVisible(false)
			dialog.setTitleMessage(title, push_msg)
			val activity = this
			dialog.setOnConfirmClickListener { view -> activity.onPushLinkClicked(activity, push_msg, view) }
		}
		TraceLogger.debug("-- showPushNotiDialog() message: $push_msg")
	}

	/**
	 * 파일 다운로드
	 * @param url String
	 * @param userAgent String?
	 * @param contentDisposition String
	 * @param mimetype String?
	 */
	fun downloadFile(url: String, userAgent: String?, contentDisposition: String, mimetype: String?) {
		TraceLogger.debug(">> doDownload() url: $url contentDisposition: $contentDisposition")
		// 네트워크 상태 확인
		if (!AppPrefs.isNetworkConnected(applicationContext)) {
			TraceLogger.debug("-- doDownload() 네트워크 상태가 유효하지 않습니다.")
			showToast("네트워크 상태가 유효하지 않습니다.")
			return
		}
		// 저장공간 권한 확인 후 다운로드
		PermissionHelper.requestStorage(this) { result: Boolean -> if (result) FileDownloader.downloadFile(applicationContext, url, userAgent, contentDisposition, mimetype) }
	}

	fun doShowLoading(show: Boolean, msg: String?) {
		TraceLogger.debug(">> doShowLoading() #LOADING show: $show")
		if (show) {
			showLoadingWithMessage(false, msg)
		} else {
			dismissLoading()
		}
	}

	fun registerOnePassListener() {
		val onePass: Onepass = Onepass.getInstance(this)
		onePass.setListener(object : OnepassListener {
			override fun onFailure(messageType: Int, resultCode: Int, message: String, bundle: Bundle?) {
				TraceLogger.error("code=" + resultCode + ", message=" + message)
				var subjectDN: String
				subjectDN = ""
				onOnepassResult(messageType, resultCode, message, subjectDN)
				// After a type 1 failure, the stored ONEPASS_CLIENTID is removed, once the page
				// has been told.
				if (messageType == 1) {
					AppPrefs.removeValue(this@MainActivity, "ONEPASS_CLIENTID")
				}
			}


			override fun onSuccess(messageType: Int, message: String, bundle: Bundle?) {
				TraceLogger.error("type=$messageType, message=$message")
				var subjectDN = ""
				if (bundle != null) {
					TraceLogger.error(bundle.keySet().toString())
					// sessionKey is passed on only when the bundle carries it; otherwise "" is
					// sent.
					if (bundle.containsKey("sessionKey")) {
						subjectDN = bundle.getString("sessionKey") ?: ""
					}
				}
				onOnepassResult(messageType, 0, message, subjectDN)
			}
		})
	}

	/**
	 * 페이지 로딩 진행률 처리
	 * @param url String?
	 * @param newProgress Int
	 */
	fun updateLoadingProgress(url: String?, newProgress: Int) {
		TraceLogger.debug("$url>>>>percent=$newProgress")
		// Any value below 100 shows the overlay, which does nothing if one already exists. 100
		// closes it.
		if (newProgress == 100) { //로딩완료시
			dismissLoading()
			// homePageLoaded blocks later onFastStart reloads.
			if (getHomePageUrl() == url) {
				// 홈페이지 로딩이 완료된 상태다
				homePageLoaded = true
			}
		} else {
			showLoading(false)
		}
	}

	/**
	 * 파일 업로드 처리
	 *
	 * @param filePathCallback 파일 선택 결과 콜백
	 * @param data 파일 선택 정보
	 */
	fun openFileChooser(filePathCallback : ValueCallback<*>?, data: String?) {
		TraceLogger.debug(">> openFileChooser() data: $filePathCallback")
		// 저장공간 권한 확인
		PermissionHelper.requestStorage(this) { result: Boolean ->
			TraceLogger.debug(">> openFileChooser::onHasPermission() hasPermission: $result")
			if (result) {
				// The chooser is created on the first granted request and then reused.
				if (fileChooser == null) {
					createFileChooser()
				}
				fileChooser!!.showChooser(filePathCallback, data)
			}
		}
	}

	/**
	 * Web Layer 호출
	 * @param javaScriptUrl String
	 */
	fun runJavaScript(javaScriptUrl: String) {
		TraceLogger.debug(">> resultAppToWeb() javaScriptUrl: $javaScriptUrl")
		// This goes through loadUrl, so callers pass a full "javascript:" URL.
		loadUrl(javaScriptUrl)
	}

	fun setupMainWebView() {
		AppPrefs.setupWebView(binding!!.mainWebView, this)
	}

	@SuppressLint("MissingSuperCall")
	public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {

		TraceLogger.debug("onActivityResult() resultCode :" + resultCode + "   requestCode : " + requestCode)
		when (requestCode) {
			131 -> {
				if (resultCode == RESULT_OK && intent != null) {

					val cipherDataEx = intent.getStringExtra("mTK_cipherDataEx")

					val secureKey = intent.getByteArrayExtra("mTK_secureKey")
					// Without a key, or with a zero length, nothing is sent to the page.
					if (secureKey == null) {
						TraceLogger.error("-- onActivityResult() secureKey is null")
						return
					}
					val cs = TransKeyCipher("SEED")
					// SEED 알고리즘으로 복호화
					cs.setSecureKey(secureKey)
					// Decrypt CipherDataEx
					val dataLength = intent.getIntExtra("mTK_dataLength", 0)
					if (dataLength == 0) {
						return
					}
					// The plain buffer is sized from mTK_dataLength.
					val plainData = ByteArray(dataLength)
					val result = cs.getDecryptCipherDataEx(cipherDataEx, plainData)
					var strs: String
					strs = if (result) {
						String(plainData, Charsets.UTF_8)
					} else {
						"plainData decode fail..."
					}
					runJavaScript("javascript:resultmTransKey('" + strs.replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\u0025") + "')")
				}
			}
			105 -> {
				val strs: String
				// For this request, 106 is the only result treated as success.
				strs = if (resultCode == 106) {
					TraceLogger.debug("onActivityResult() login success ")
					"javascript:completeCertSign('SUCCESS')"
				} else {
					"javascript:completeCertSign('ERROR')"
				}
				runJavaScript(strs)
			}
			// Results are ignored when no chooser exists.
			120 -> if (fileChooser != null) {
				if (resultCode == RESULT_OK) {
					// 선택한 이미지가 있는 경우만 처리한다.
					TraceLogger.debug("++ onActivityResult() REQUEST_CODE.INPUT_FILE Result_OK")
					fileChooser!!.onUploadResult(intent)
				} else {
					// 선택하지 않은 경우는 초기화 처리한다.
					TraceLogger.debug("++ onActivityResult() REQUEST_CODE.INPUT_FILE_** Result_CANCEL")
					fileChooser!!.onUploadCancel()
				}
			}
			LocationPermissions.REQUEST_GPS_SETTINGS -> LocationPermissions.handleActivityResult(requestCode, resultCode)
			111 ->
				if (jsBridge != null && intent != null) {
					// KEY_TYPE defaults to 101, and missing strings are sent as "".
					val type = intent.getIntExtra("KEY_TYPE", 101)
					if (resultCode == 106) {
						TraceLogger.debug("onActivityResult() login success........... ")
						jsBridge!!.doPkiLoginSuccess(type, intent.getStringExtra("signMsg")?: "", intent.getStringExtra("vidRandom") ?: "", intent.getStringExtra("subjectDN") ?: "")
					} else {
						jsBridge!!.doPkiLoginFail(type)
					}
				}
			else -> TraceLogger.debug("-- onActivityResult() 처리할 결과값은 존재하지 않습니다.")
		}
	}

	override fun onBackPressed() {
		TraceLogger.debug(">> onBackPressed()")
		handleBackPressed()
	}

	fun handleBackPressed() {
		if (binding == null) {
			TraceLogger.info("-- doBackPressed() mBinding is null")
		} else {
			// Loading Popup이 떠 있으면 처리하지 않는다.
			if (!isLoadingVisible()) {
				// 1) MainActivity 메인 WebView
				// 2) 메인 WebView 위에 추가된 WebView 화면
				val webView = binding!!.mainWebView
				val childCount = binding!!.container.childCount
				// More than one child means WebViews are stacked over the main one. Only the
				// topmost is handled.
				if (childCount > 1) {
					// 추가된 WebView가 있다면 Back 처리시 해당 WebView만 처리한다.
					val emsWebView = binding!!.container.getChildAt(childCount - 1)
					if (!(binding!!.mainWebView === emsWebView) && emsWebView is WebView) {
						val subView = emsWebView
						val emsUrl = subView.originalUrl
						// 주소팝업
						if (emsUrl != null && emsUrl.lastIndexOf("addrMobileLinkUrl.do") != -1) {
							// 주소팝업 창 종료
							val idx = emsUrl.lastIndexOf("/") + 1
							emsUrl.substring(idx)
							subView.loadUrl("javascript:window.open('','_self').close()")
						} else {
							navigateBack(subView, false)
						}
					} else {
						// A top child that is not a separate WebView is simply removed.
						binding!!.container.removeView(emsWebView)
					}
				} else {
					// 공통 메인 WebView 처리 기능
					navigateBack(webView, true)
				}
			} else {
				TraceLogger.info("-- doBackPressed() loading popup이 노출중이다.")
			}
		}
	}

	/**
	 * WebView 초기화 및 설정
	 */
	override fun initView() {
		super.initView()
		val webView = binding!!.mainWebView
		configureWebView(webView)


	}

	/**
	 * MainActivity 생성
	 * @param savedInstanceState Bundle
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// 앱이 재실행되는 경우 인트로 화면부터 다시 시작한다.
		if (savedInstanceState != null) {
			TraceLogger.debug("++ onCreate() 앱이 재 실행합니다.")
			var intent = Intent(this, IntroActivity::class.java)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
			moveToActivity(intent)
		} else {
			TraceLogger.debug("++ onCreate() 앱이 새로 시작합니다.")
			binding = DataBindingUtil.setContentView(this, R.layout.layout_main_activity)
			initialize()
		}
	}

	/**
	 * 실행 중인 액티비티로 전달된 Intent 처리
	 * @param intent Intent
	 */
	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		TraceLogger.debug(">> onNewIntent()")
		val data = intent.data
		// Intents with a data URI are only checked for the sign scheme; their extras are not
		// processed.
		if (data != null) {
			TraceLogger.debug("++ onNewIntent() scheme data: $data")
			// 네이버 인증 결과 scheme 처리
			if (data.toString().contains("smartnps://naverSignV3")) {
				// txId를 웹뷰로 전달할때 encoding
				runJavaScript("javascript:resultAppNaverTxId('" + AppPrefs.encode(data.getQueryParameter("txId")) + "')")
			}
		} else {
			if (intent.extras != null) {
				processIntent(intent)
			}
		}
	}

	override fun onPause() {
		TraceLogger.debug(">> onPause() ")
		super.onPause()
		resumedFromPause = true
	}

	override fun onRestart() {
		TraceLogger.debug(">> onRestart()")
		super.onRestart()
	}

	override fun onRestoreInstanceState(instate: Bundle?, persistState: PersistableBundle?) {
		super.onRestoreInstanceState(instate, persistState)
		TraceLogger.debug(">> onRestoreInstanceState() lifeStatus: " + instate!!.get("life_status"))
	}

	override fun onResume() {
		TraceLogger.debug(">> onResume() ")
		super.onResume()
		// The login state is re-checked only when returning from a pause, not on the first resume.
		if (resumedFromPause) {
			// 로그인 상태 확인 처리
			requestLoginCheck()
		}
		resumedFromPause = false
	}

	override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
		super.onSaveInstanceState(outState, outPersistentState)
		TraceLogger.debug(">> onSaveInstanceState()")
		outState.putString("life_status", "restart")
	}

	override fun onStart() {
		TraceLogger.debug(">> onStart()")
		super.onStart()
	}

	override fun onStop() {
		TraceLogger.debug(">> onStop() ")
		super.onStop()
		// 앱을 종료하는 경우에는 이쪽 로직을 타게 된다.
		if (isFinishing) {
			TraceLogger.debug("++ onStop() 앱 종료.")

			// Activity가 Stop되는 상태에서 소유한 Member 정리 처리
			clearActivityMembers()
		}
	}

	/**
	 * 로그아웃/세션만료 아웃
	 */
	fun onLogoutCompleted() {
		TraceLogger.debug(">> completedLogout() 로그아웃/세션타임 아웃")
		loggedIn = false
		// 홈 화면에서 로그인 처리후 홈 화면 재 호출을 처리하지 않는다.
		returnToHomeRequested = false

		// 로그인 시간 0으로 기록
		AppPrefs.putLong(applicationContext, "login", 0L)
	}

	/**
	 * 로그인 처리
	 */
	fun onLoginCompleted() {
		TraceLogger.debug(">> completedLogin()")
		loggedIn = true
		if (binding != null) {
			val url = binding!!.mainWebView.url
			val historyIndex = currentHistoryIndex(binding!!.mainWebView)
			TraceLogger.debug("++ completedLogin() 현재 화면 URL: $url 히스토리: $historyIndex")
			// Index 1 on the login URL means the login page sits one entry above the start. The
			// next back press then reloads home instead of returning to the login page.
			if (1 == historyIndex && AppUrls.getLoginUrl() == url) {
				TraceLogger.debug("++ completedLogin() 현재 화면 URL: Login!!!!")
				returnToHomeRequested = true
			}
		}
		// 로그인 시간 기록
		AppPrefs.putLong(applicationContext, "login", SystemClock.currentThreadTimeMillis())
	}

	companion object {
		private const val FIREBASE_UPDATE = 0
		private const val FIREBASE_BADGE = 1
		private const val INIT_STEP_APP_IRON = 100
		private const val INIT_STEP_FINISH = 200

		private const val debug = false
		@JvmField
		var mainHandler: MainHandler? = null
	}

	/**
	 * Only logs the result; a denial does not stop startup.
	 */
	private object PostNotificationPermissionCallback : (Boolean) -> Unit {
		fun logPostNotificationPermission(hasPermission: Boolean) {
			TraceLogger.debug(">> checkPostNotificationPermission() hasPermission: $hasPermission")
		}

		override fun invoke(hasPermission: Boolean) {
			logPostNotificationPermission(hasPermission)
		}
	}
}
