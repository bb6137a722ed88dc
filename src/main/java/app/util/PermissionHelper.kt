/*
 * Requests one Android runtime permission at a time (location, notifications or storage) and
 * reports the outcome to a Boolean listener. Each public request method picks a request code and
 * permission, skips asking on API levels where the code treats the permission as granted, and then
 * calls checkAndRequest. If the permission is already held, the listener runs at once. Otherwise,
 * when the activity is a RootActivity, a PermissionResultHandler is stored on it before the system
 * dialog is launched, so the later result can reach the listener; for any other activity the
 * listener is not kept.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import kr.or.fendabex.smart.ui.root.RootActivity

object PermissionHelper {

    /**
     * Receives a forwarded permission result; the arrays may be null, so implementations must
     * check them.
     */
    interface PermissionResultCallback {
        fun onPermissionResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?)
    }

    /**
     * 위치 권한 요청
     */
    fun requestLocation(activity: Activity, listener: (Boolean) -> Unit) {
        val requestCode = 301
        val permission = Manifest.permission.ACCESS_FINE_LOCATION
        checkAndRequest(activity, requestCode, permission, listener)
    }

    /**
     * 푸시알림 권한 요청
     */
    fun requestNotification(activity: Activity, listener: (Boolean) -> Unit) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices report
        // true without a dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val requestCode = 302
            val permission = Manifest.permission.POST_NOTIFICATIONS
            checkAndRequest(activity, requestCode, permission, listener)
        } else {
            listener(true)
        }
    }

    /**
     * 저장소 접근 권한 요청
     */
    fun requestStorage(activity: Activity, listener: (Boolean) -> Unit) {
        // From API 30 this permission is not requested, and the listener gets true straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            listener(true)
            return
        }
        val requestCode = 300
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        checkAndRequest(activity, requestCode, permission, listener)
    }

    fun hasLocationPermission(context: Context?): Boolean {
        // The !! throws NullPointerException when context is null.
        return ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    fun hasStoragePermission(context: Context?): Boolean {
        // 30 is the same threshold as VERSION_CODES.R in requestStorage, so both answer true
        // together.
        if (Build.VERSION.SDK_INT >= 30) return true
        return ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    fun shouldShowRationale(activity: Activity?, permission: String?): Boolean {
        // The !! on both arguments means a null activity or permission throws instead of returning
        // false.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity!!, permission!!)
    }

    private fun checkAndRequest(activity: Activity, requestCode: Int, permission: String, listener: (Boolean) -> Unit) {
        if (hasPermission(activity, permission)) {
            listener(true)
        } else {
            // This overwrites any pending handler, so only the most recent request's listener gets
            // a result.
            if (activity is RootActivity) activity.permissionResultCallback = PermissionResultHandler(activity, listener)
            launchRequest(activity, requestCode, permission)
        }
    }

    private fun hasPermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    private fun launchRequest(activity: Activity, requestCode: Int, permission: String) {
        if (!hasPermission(activity, permission)) ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
    }
}
