/*
 * Contract between the activity and a handler for a WebView upload chooser, its result and its
 * cancellation.
 */
package app.web

import android.content.Intent
import android.webkit.ValueCallback
import kr.or.fendabex.smart.ui.main.MainActivity

interface UploadCallback {
	fun onUploadResult(data: Intent?)
	fun onUploadCancel()
	fun setActivity(activity: MainActivity?)
	fun showChooser(uploadMsg: ValueCallback<*>?, acceptType: String?)
}
