package od

import android.graphics.Bitmap
import android.webkit.WebView

/** What the main WebView's client tells the screen about page loads. */
interface WebPageListener {
    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
    /**
     * failingUrl and errorMessage may be null, as the WebView client passes them.
     */
    fun onReceivedError(view: WebView?, errorCode: Int, errorMessage: String?, failingUrl: String?)
    fun onPageFinished(view: WebView?, url: String?)

    /** The first page has not loaded in time: load it again. */
    fun onFastStart()
}
