/*
 * Turns a forwarded permission result into a listener call and a message shown on the
 * RootActivity. Only the first permission and grant entry are read.
 */
package app.util

import android.app.Activity
import android.content.pm.PackageManager

import kr.or.fendabex.smart.R
import kr.or.fendabex.smart.ui.root.RootActivity

class PermissionResultHandler(
    val activity: Activity,
    val listener: (Boolean) -> Unit,
) : PermissionHelper.PermissionResultCallback {

    override fun onPermissionResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        // An empty result returns early without calling the listener or clearing the callback.
        if (grantResults == null || grantResults.isEmpty()) {
            TraceLogger.warn("-- onRequestPermissionsResult() 권한 승인 값이 존재하지 않는다.")
            return
        }
        val isGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED
        val msgId = when {
            isGranted -> R.string.permission_get_success
            // A denial that can still show a rationale gets the plain failure text; otherwise the
            // settings text is used.
            PermissionHelper.shouldShowRationale(activity, permissions?.get(0)) -> R.string.permission_get_fail
            else -> R.string.permission_get_fail_and_setting
        }
        val msg = activity.getString(msgId)
        listener(isGranted)
        // This cast throws if the activity is not a RootActivity, after the listener has already
        // run.
        activity as RootActivity
        activity.showMessage(msg)
        activity.permissionResultCallback = null
    }
}
