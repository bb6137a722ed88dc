/*
 * Creates an empty JPEG file in the public Pictures directory, named from the local time to the
 * second, for a camera app to write into. Returns null on failure, logging any exceptions.
 */
package app.web

import android.os.Environment
import app.util.TraceLogger
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ImageFileCreator {
	fun createImageFile(): File? {
		val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
		val imageFileName = "JPEG_" + timeStamp + "_"
		val storageDir =
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
		var image: File? = null
		try {
			image = File(storageDir, "$imageFileName.jpg")
			// createNewFile returns false if the name already exists, for example when two calls
			// happen in the same second.
			if (!image.createNewFile()) {
				return null
			}
		} catch (ex: IOException) {
			TraceLogger.error("-- createImageFile() " + ex.message)
			return null
		} catch (ex: SecurityException) {
			TraceLogger.error("-- createImageFile() " + ex.message)
			return null
		}
		return image
	}
}
