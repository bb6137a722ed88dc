/*
 * Implements UploadCallback to answer a WebView file-chooser request. showChooser or openChooser
 * stores the array callback and opens a system chooser that offers content of any type plus a
 * camera capture into a new file. setActivity must come first, because startChooser and the media
 * scan use that activity. cameraUri is shared state: startChooser sets it, and onUploadResult
 * passes it on when the result carries no data. onUploadResult and onUploadCancel both answer the
 * stored array callback and then clear it.
 */
package app.web

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.webkit.ValueCallback
import androidx.core.content.FileProvider
import app.util.TraceLogger
import app.util.UriPathResolver
import kr.or.fendabex.smart.ui.main.MainActivity

class FileUploadHandler : UploadCallback {

	private var uriCallback: ValueCallback<Uri>? = null
	/**
	 * Holds the pending request's callback; once it is cleared, later results and cancels skip it.
	 */
	private var urisCallback: ValueCallback<Array<Uri?>>? = null


	private var activity: MainActivity? = null

	private var photoPath: String? = null
	/**
	 * The FileProvider URI of the capture target, handed to the camera as EXTRA_OUTPUT.
	 */
	private var cameraUri: Uri? = null

	private fun startChooser() {
		var takePictureIntent: Intent? = null
		takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
		if (takePictureIntent.resolveActivity(activity!!.packageManager) != null) {
			val photoFile = ImageFileCreator.createImageFile()
			if (photoFile != null) {
				takePictureIntent.putExtra("PhotoPath", photoPath)
				cameraUri = FileProvider.getUriForFile(
					activity!!.applicationContext,
					"kr.or.fendabex.smart.fileprovider",
					photoFile
				)
				photoPath = UriPathResolver.resolve(activity, cameraUri)
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
			} else {
				TraceLogger.warn("imageChooser() 권한 승인 등의 이유로 처리가 중단됨.")
				onUploadCancel()
				return
			}
		}
		var contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
		contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
		contentSelectionIntent.type = "*/*"
		takePictureIntent?.let {
			val intentArray = arrayOf(it)
			val chooserIntent = Intent(Intent.ACTION_CHOOSER)
			chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
			chooserIntent.putExtra(Intent.EXTRA_TITLE, "전송할 파일 선택")
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
			try {
				activity!!.startActivityForResult(chooserIntent, 120)
			} catch (e: ActivityNotFoundException) {
				TraceLogger.debug("-- imageChooser() Error:  " + e.message)
				// If no app can show the chooser, a cancelled result with the same request code
				// 120 goes through the activity's result path, so the request ends as if the user
				// had cancelled.
				activity!!.onActivityResult(120, Activity.RESULT_CANCELED, null)
			}
		}
	}

	private fun scanMediaFile(photoPath: String) {
		MediaScannerConnection.scanFile(
			activity,
			arrayOf(photoPath),
			null
		) { path, uri -> onScanCompleted(path, uri) }
	}

	private fun onScanCompleted(p: String?, uri: Uri?) {}

	private fun clearUrisCallback() {
		urisCallback = null
	}

	private fun clearUriCallback() {
		uriCallback = null
	}

	override fun onUploadResult(data: Intent?) {
		TraceLogger.debug("++ uploadFileResult()  롤리팝 이상")
		urisCallback?.let {
			// Returns one URI either way. With no data or an empty dataString, the result is
			// [cameraUri] from the capture; otherwise it is the single picked URI parsed from
			// dataString.
			val result = if (data == null || TextUtils.isEmpty(data.dataString)) {
				arrayOf(cameraUri)
			} else {
				arrayOf(Uri.parse(data.dataString))
			}
			TraceLogger.debug("++ uploadFileResult() getResultUri: " + result[0])
			it.onReceiveValue(result)
			clearUrisCallback()
            // The scan path is the Pictures directory plus the result URI's last segment. This
            // matches the file ImageFileCreator made only when that segment is the file name.
            scanMediaFile(
                (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .absolutePath + '/' + result[0]?.lastPathSegment)
            )
		}
	}

	override fun onUploadCancel() {
		TraceLogger.debug("++ uploadFailResult() Result_CANCEL 경우")
		// The WebView treats null as "nothing chosen". Clearing both callbacks afterwards makes
		// any repeated cancel do nothing.
		urisCallback?.onReceiveValue(null)
		uriCallback?.onReceiveValue(null)
		clearUriCallback()
		clearUrisCallback()
	}

	override fun setActivity(activity: MainActivity?) {
		this.activity = activity
	}

	override fun showChooser(uploadMsg: ValueCallback<*>?, acceptType: String?) {
		openChooser(uploadMsg as ValueCallback<Array<Uri?>>?)
	}

	fun openChooser(uriArrayCallback: ValueCallback<Array<Uri?>>?) {
		urisCallback = uriArrayCallback
		startChooser()
	}

}
