/*
 * Builds an Android DownloadManager request for a WebView download and queues it into the public
 * Downloads directory. downloadFile picks the file name, attaches the WebView cookies and the user
 * agent, then passes the request to enqueueDownload. enqueueDownload adds the notification and
 * media-scan settings, shows a toast and returns the DownloadManager id.
 */
package app.web

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.URLUtil
import android.widget.Toast
import app.util.TraceLogger

class FileDownloader {

	companion object {

		/**
		 * The same text is used for the notification description and the toast. The returned id is
		 * the handle DownloadManager uses to query or cancel this download.
		 */
		private fun enqueueDownload(context: Context, request: DownloadManager.Request): Long {
			val resultMsg = "첨부파일을 다운로드 중입니다."
			request.setDescription(resultMsg)
			request.allowScanningByMediaScanner()
			request.setNotificationVisibility(
				DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
			)
			request.setVisibleInDownloadsUi(true)
			val dm = context
				.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
			Toast.makeText(context, resultMsg, Toast.LENGTH_LONG).show()
			return dm.enqueue(request)
		}

		/**
		 * Keeps only the part after the last '/' or '\', so "a/b\c.pdf" gives "c.pdf". A name
		 * ending in a separator, ".", or ".." gives "", which makes the caller fall back to
		 * guessing, and null stays null.
		 */
		private fun baseFileName(name: String?): String? {
			if (name == null) return null
			val base = name.substringAfterLast('/').substringAfterLast('\\')
			return if (base == "." || base == "..") "" else base
		}

		fun downloadFile(
			context: Context,
			url: String,
			userAgent: String?,
			contentDisposition: String?,
			mimeType: String?,
		) : Long {

			val myUrl = Uri.parse(url)

			// Prefer the "fileName" query parameter, otherwise guess from the headers
			var file_name = baseFileName(myUrl.getQueryParameter("fileName"))
			// isEmpty treats both null and the "" from baseFileName as missing.
			if (TextUtils.isEmpty(file_name)) {
				file_name = URLUtil.guessFileName(url, contentDisposition, mimeType)
			}

			TraceLogger.debug("++ downloadFile() URL_: $url")
			TraceLogger.debug("++ downloadFile() 1NAME: $file_name")
			TraceLogger.debug("++ downloadFile() 2NAME: " + myUrl.getQueryParameter("fileName"))
			val request = DownloadManager.Request(myUrl)
			val cookieManager = CookieManager.getInstance()
			// Passes the WebView's cookies for this URL so the download request carries the same
			// session as the page.
			request.addRequestHeader("cookie", cookieManager.getCookie(url))
			request.setMimeType(mimeType)
			request.addRequestHeader("User-Agent", userAgent)
			request.setTitle(file_name)
			request.setDestinationInExternalPublicDir(
				Environment.DIRECTORY_DOWNLOADS,
				file_name
			)

			return enqueueDownload(context, request)
		}
	}

}
