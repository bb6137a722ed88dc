/*
 * Watches WebView page loads and routes links that are not plain web pages. Each page start, until
 * the first page finishes and for at most three starts, replaces a background RetryTask. If that
 * task waits the full five seconds without being stopped, it calls onFastStart on the listener.
 * onPageFinished and onReceivedError both stop the running task, but only the first finish ends
 * the watchdog for good. Mail and phone links go to system apps, http and https reload in the same
 * view, and other schemes go to AppPrefs or an intent parse.
 */
package app.jsbridge

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import app.util.AppPrefs
import app.util.TraceLogger
import od.WebPageListener as PageListener
import kr.or.fendabex.smart.ui.main.MainActivity
import java.net.URISyntaxException

/**
 * Title : RetryWebViewClient
 * Description : Html 로딩 실패시 재시도 처리
 */
class RetryWebViewClient(private val activity: MainActivity) : WebViewClient() {
    /**
     * Receives each page event and the retry callback; when null, events are only logged and
     * handled here.
     */
    private var listener: PageListener? = null
    /**
     * Set by the first onPageFinished and never cleared, so no later page start begins a new
     * watchdog.
     */
    private var pageLoaded = false
    /**
     * Counts watchdogs started; onPageStarted starts none once this reaches MAX_RETRY (3).
     */
    private var retryCount = 0
    private var retryTask: RetryTask? = null

    private class RetryTask(private val webViewClient: RetryWebViewClient) : AsyncTask<Void?, Void?, Boolean>() {
        /**
         * Set on the main thread before cancelling; read by the worker on each pass and again in
         * onPostExecute.
         */
        var loaded = false
        /**
         * AsyncTask calls onCancelled rather than this for a cancelled task, so this runs only for
         * an uncancelled one, and it still skips the callback if loaded was set.
         */
        override fun onPostExecute(retry: Boolean) {
            TraceLogger.debug(">> onPostExecute() #RETRY loaded: $loaded retry: $retry")
            if (!loaded && retry) {
                webViewClient.fireRetryListener()
            }
        }

        override fun doInBackground(vararg params: Void?): Boolean {
            TraceLogger.debug(">> doInBackground() #RETRY")
            val maxRetryTime = RETRY_FOR
            // 0 until 5000 step 100 gives 50 passes of 100 ms, about five seconds; cancel(true)
            // interrupts the sleep, and the check below then ends the loop.
            for (i in 0 until maxRetryTime step RETRY_INTERVAL) {
                try {
                    Thread.sleep(RETRY_INTERVAL.toLong())
                } catch (e: InterruptedException) {
                    TraceLogger.debug("++ doInBackground() #RETRY Interrunted")
                }
                if (isCancelled) {
                    TraceLogger.debug("++ doInBackground() #RETRY isCancelled loaded: $loaded")
                    return false
                } else if (loaded) {
                    TraceLogger.debug("++ doInBackground() #RETRY isCancelled loaded: $loaded")
                    return false
                }
            }
            return true
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        TraceLogger.debug(">> onPageFinished() #RETRY URL: ${view.url}")
        listener?.onPageFinished(view, url)
        if (!pageLoaded) {
            pageLoaded = true
            retryTask?.run {
                loaded = true
                cancel(true)
                retryTask = null
            }
        }
    }


    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        listener?.onPageStarted(view, url, favicon)
        if (!pageLoaded && retryCount < MAX_RETRY) {
            TraceLogger.debug("++ onPageStarted() #RETRY URL: ${view.url} R-Count: $retryCount")
            retryCount++
            retryTask?.run {
                loaded = true
                cancel(true)
            }
            retryTask = RetryTask(this).apply {
                execute()
            }
        }
    }


    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        TraceLogger.debug(">> onReceivedError() #RETRY")
        listener?.onReceivedError(view, errorCode, description, failingUrl)
        // pageLoaded stays false here, so a following page start can begin a new watchdog while
        // retryCount is below three.
        retryTask?.run {
            loaded = true
            cancel(true)
            retryTask = null
        }
    }

    /**
     * Email, Tel, Intent, Uri(http, https) 처리
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        TraceLogger.debug(">> shouldOverrideUrlLoading() url: $url")
        when {
            url.startsWith(SCHEME_EMAIL) -> {
                val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                startIntentSafely(view.context, intent)
                return true
            }

            url.startsWith(SCHEME_TEL) -> {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                startIntentSafely(view.context, intent)
                return true
            }

            url.startsWith(SCHEME_INTENT) -> {
                // The result of AppPrefs.handleIntentUrl is returned as is; false lets the WebView
                // load the URL itself.
                return AppPrefs.handleIntentUrl(activity, url)
            }

            url.startsWith(SCHEME_HTTP) ||
                    url.startsWith(SCHEME_HTTPS) -> {
                view.loadUrl(url)
                return true
            }

            else -> {
                return if (AppPrefs.handleIntentUrl(activity, url)) {
                    true
                } else {
                    try {
                        val flag = Intent.URI_INTENT_SCHEME
                        val intent = Intent.parseUri(url, flag)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                        // With no package in the intent, nothing is started, and the URL is still
                        // reported as handled.
                        val packageName = intent.`package` ?: return true
                        val launchIntent: Intent? = activity.packageManager.getLaunchIntentForPackage(packageName)
                        // The parsed intent, not the launch intent, is started, and only when the
                        // package has a launch intent; true is returned either way.
                        if (launchIntent != null) {
                            activity.startActivity(intent)
                        }
                        true
                    } catch (ignore: URISyntaxException) {
                        TraceLogger.debug(">> shouldOverrideUrlLoading() URISyntaxException !!")
                        true
                    }
                }
            }
        }
    }

    private fun startIntentSafely(context: Context, intent: Intent) {
        intent.run {
            // Checking resolveActivity first means an intent no app can take is not started; a
            // short toast is shown instead.
            if (resolveActivity(context.packageManager) != null) {
                context.startActivity(this)
            } else {
                Toast.makeText(context, "해당 기능을 실행할 앱이 존재하지 않습니다.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * retry callback fire
     */
    private fun fireRetryListener() {
        listener?.onFastStart()
    }

    companion object {
        // for Retry
        const val RETRY_FOR = 5000
        const val RETRY_INTERVAL = 100
        private const val MAX_RETRY = 3

        private const val SCHEME_EMAIL = "mailto:"
        private const val SCHEME_TEL = "tel:"
        private const val SCHEME_INTENT = "intent:"
        private const val SCHEME_HTTP = "http:"
        private const val SCHEME_HTTPS = "https:"
    }

    fun setListener(listener: PageListener?) {
        this.listener = listener
    }
}
