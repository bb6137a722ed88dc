/*
 * Runs the browser-chrome callbacks for a WebView hosted in MainActivity. Pop-up requests create a
 * new WebView that is stacked into the opener's FrameLayout and removed again when closed.
 * JavaScript alert and confirm calls are shown through CertDialog, and location prompts go through
 * a permission check and then a GPS check. Progress updates and file-chooser requests are handed
 * to the activity. Each pop-up reuses this same client, so nested pop-ups and their close requests
 * come back through the same code. Most callbacks dereference activity with !!, so a null activity
 * throws there; only the geolocation prompt returns early instead.
 */
package app.jsbridge

import app.util.AppPrefs
import app.util.LocationPermissions
import app.util.PermissionHelper
import app.util.TraceLogger

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout

import kr.or.fendabex.smart.ui.main.MainActivity

import zc.CertDialog

@Suppress("DEPRECATION")
class MainWebChromeClient(private val activity: MainActivity?) : WebChromeClient() {

    /**
     * The checks run in order. A docViewPopup.do page with history steps back and stops there. A
     * page whose original URL lacks "dpaper.kr" also asks the activity to run com.windowClose().
     * After that, the view is torn down unless it is the only child of its parent.
     */
    override fun onCloseWindow(webView: WebView) {
        TraceLogger.debug( ">> onCloseWindow() #NEW_WEBVIEW ")
        val originalUrl: String? = webView.originalUrl

        if (!originalUrl.isNullOrEmpty()) {
            if (originalUrl.contains("docViewPopup.do") && webView.canGoBack()) {
                webView.goBack()
                return
            }

            // indexOf returns -1 only when the substring is absent, and the match is
            // case-sensitive.
            if (originalUrl.indexOf("dpaper.kr", ignoreCase = false) == -1) {
                activity!!.runOnUiThread {
                    activity.runJavaScript("javascript:com.windowClose();")
                }
            }
        }

        val parent = webView.parent as ViewGroup
        if (parent.childCount == 1) {
            // Last remaining WebView: rewind to the first history entry instead of removing it
            val backForwardList = webView.copyBackForwardList()
            // A negative offset equal to the current index always lands on entry 0. For example,
            // currentIndex 3 becomes goBackOrForward(-3).
            webView.goBackOrForward(-backForwardList.currentIndex)
            return
        }

        // The view is detached from the layout first, then loading is stopped, its children are
        // cleared and it is hidden. destroy() comes last, so nothing touches the WebView after it
        // is released.
        super.onCloseWindow(webView)
        parent.removeView(webView)
        webView.stopLoading()
        webView.removeAllViews()
        webView.visibility = View.GONE
        webView.destroy()
    }

    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        TraceLogger.debug(">> onCreateWindow()")

        // The pop-up uses the opener's context and starts with empty history and a cleared cache.
        val newWebView = WebView(view.context).apply {
            clearHistory()
            clearCache(true)

            settings.apply {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                setSupportMultipleWindows(true)
                saveFormData = false
                domStorageEnabled = true
                allowFileAccess = true
                allowContentAccess = true

                // The markers are appended to the default user agent rather than replacing it.
                val additionalUserAgent = " NPS_A nps_a NPS_LD"
                userAgentString += additionalUserAgent
            }

            // Sharing this client routes the pop-up's own pop-ups, dialogs, progress and close
            // events through the same handlers.
            webChromeClient = this@MainWebChromeClient

            webViewClient = object : WebViewClient() {

                override fun onPageFinished(view: WebView, url: String) {
                    TraceLogger.debug(">> onPageFinished() #FAST_START #NEW_WEBVIEW url: $url")
                    activity!!.doShowLoading(false, "")
                    super.onPageFinished(view, url)
                }

                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    TraceLogger.debug( ">> onPageStarted() #FAST_START #NEW_WEBVIEW url: $url")
                    activity!!.doShowLoading(true, "")
                    super.onPageStarted(view, url, favicon)
                }

                override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String
                ) {
                    TraceLogger.debug("++ onReceivedError() #FAST_START #NEW_WEBVIEW message: $description url: $failingUrl"
                    )
                    activity!!.doShowLoading(false, "")
                    super.onReceivedError(view, errorCode, description, failingUrl)
                }

                @Suppress("DEPRECATION")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    TraceLogger.debug( ">> shouldOverrideUrlLoading() #FAST_START #NEW_WEBVIEW url: $url")

                    // On API 26 and above, this delegates to the view's chrome client
                    // onCloseWindow. Below 26, it repeats the same rewind-or-remove logic inline.
                    // Both branches return false.
                    if (url == "dpaper://close") {
                        if (Build.VERSION.SDK_INT >= 26) {
                            val webChromeClient = view.webChromeClient
                            webChromeClient!!.onCloseWindow(view)
                        } else {
                            val parent = view.parent as ViewGroup
                            if (parent.childCount == 1) {
                                val backForwardList = view.copyBackForwardList()
                                view.goBackOrForward(-backForwardList.currentIndex)
                                return false
                            }
                            parent.removeView(view)
                            view.apply {
                                stopLoading()
                                removeAllViews()
                                visibility = View.GONE
                                destroy()
                            }
                        }
                        return false
                    } else if (url.startsWith("intent:")) {
                        // The boolean from AppPrefs.openIntentUrl decides whether the WebView
                        // skips loading the intent URL.
                        return AppPrefs.openIntentUrl(activity, url)
                    }

                    return super.shouldOverrideUrlLoading(view, url)
                }
            }

            // This exposes a WebBridge bound to the same activity to the pop-up's scripts under
            // the name webViewBridge.
            addJavascriptInterface(WebBridge(activity), "webViewBridge")
            // -1 is MATCH_PARENT, so the pop-up fills its parent in both directions.
            layoutParams = LinearLayout.LayoutParams(-1, -1)
        }

        (view.parent as FrameLayout).addView(newWebView)
        TraceLogger.error("++ onCreateWindow() 새로운 WebView를 추가함. $newWebView")

        (resultMsg.obj as WebView.WebViewTransport).let {
            it.webView = newWebView
            resultMsg.sendToTarget()
        }

        return true
    }

    override fun onGeolocationPermissionsHidePrompt() {
        TraceLogger.debug(">> onGeolocationPermissionsHidePrompt()")
        super.onGeolocationPermissionsHidePrompt()
    }

    /**
     * If the activity is null, the callback is never invoked. When permission is granted but GPS
     * is off, the callback is handed to requestGpsOn to answer. Otherwise it is answered here with
     * the permission result and retain set to false, so the decision is not remembered.
     */
    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback)
        TraceLogger.debug(">> onGeolocationPermissionsHidePrompt() origin: $origin")
        val activity = this.activity ?: return
        PermissionHelper.requestLocation(activity) { hasPermission ->
            TraceLogger.debug(">> checkLocationPermission() hasPermission: $hasPermission")
            if (hasPermission && !LocationPermissions.isGpsEnabled(activity.applicationContext)) {
                TraceLogger.debug("++ checkLocationPermission() request(broadcast) GPS turn on")
                LocationPermissions.requestGpsOn(activity, origin, callback)
            } else {
                callback.invoke(origin, hasPermission, false)
            }
        }
    }


    /**
     * Returning true means the page stays blocked until result.confirm() runs from the dialog's
     * confirm listener.
     */
    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        CertDialog.create(view.context as Activity)
            .setConfirmListener { confirmAlert(result, it) }
            .showAlert(message)
        return true
    }

    private fun confirmAlert(result: JsResult, view: View) {
        result.confirm()
    }

    /**
     * The confirm button maps to result.confirm() and the cancel button to result.cancel(). The
     * page's confirm() call returns true or false accordingly.
     */
    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        CertDialog.create(view.context as Activity)
            .setConfirmCancelListeners({ confirmConfirm(result, it) }, { cancelConfirm(result, it) })
            .showConfirm(message)
        return true
    }

    private fun confirmConfirm(result: JsResult, view: View) {
        result.confirm()
    }

    private fun cancelConfirm(result: JsResult, view: View) {
        result.cancel()
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)

        // originalUrl can be null before a page has loaded, and it is passed on as-is.
        activity!!.updateLoadingProgress(view.originalUrl, newProgress)
    }

    override fun onShowFileChooser(
        webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams
    ): Boolean {
        TraceLogger.debug("onShowFileChooser()")
        // Returning true hands ownership of filePathCallback to the activity, which must invoke it
        // before another chooser can open.
        activity!!.openFileChooser(filePathCallback, "")
        return true
    }
}
