package kr.or.fendabex.smart.ui.root

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.View
import android.widget.Toast
import app.util.PermissionHelper
import app.util.TraceLogger
import kr.or.fendabex.smart.R
import zc.CertDialog

/**
 * Base of the app's screens: permission results, finishing and starting screens, and the dialogs
 * and messages every screen shows.
 */
open class RootActivity : Activity() {

    /** Set by PermissionHelper while a permission request is out. */
    var permissionResultCallback: PermissionHelper.PermissionResultCallback? = null

    private var progressDialog: CertDialog? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The callback is called after the platform handling, only when PermissionHelper has set
        // one.
        permissionResultCallback?.onPermissionResult(requestCode, permissions, grantResults)
    }

    open fun initView() {}

    open fun initViews() {}

    open fun setupViews() {}

    // --------------------------------------------------------------------------------
    // Finishing
    // --------------------------------------------------------------------------------

    /** Closes this screen; the message says why. */
    fun finishActivity(msg: String) {
        TraceLogger.debug(">> finishActivity() $msg")
        // The progress dialog is closed first so it does not outlive the window.
        hideProgress()
        finish()
    }

    fun finishWithMessage(msg: String) = finishActivity(msg)

    /** Closes every screen of the app's task. */
    fun exitApp() {
        TraceLogger.debug(">> exitApp()")
        hideProgress()
        // finishAffinity closes this screen and the screens below it in the task that share its
        // affinity.
        finishAffinity()
    }

    fun exitAppWithLog(msg: String) {
        TraceLogger.debug(">> exitApp() $msg")
        exitApp()
    }

    fun exitWithMessage(msg: String) = exitAppWithLog(msg)

    /** Starts the screen and closes this one. */
    fun moveToActivity(intent: Intent) {
        startActivitySafely(intent)
        // This screen finishes even when no app could take the intent.
        finish()
    }

    /**
     * Closes the screen and logs the fixed "닫기" reason.
     */
    fun onClickClose(view: View) = finishActivity("닫기")

    // --------------------------------------------------------------------------------
    // Starting
    // --------------------------------------------------------------------------------

    /** @return false when no app can take the intent */
    fun startActivitySafely(intent: Intent): Boolean {
        return try {
            startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            TraceLogger.debug("-- startActivitySafely() ${e.message}")
            false
        }
    }

    fun startActivitySafely(intent: Intent, failMsg: String) {
        if (!startActivitySafely(intent)) showToast(failMsg)
    }

    /** Asks first; the confirm button starts the intent. */
    fun startWithMessage(intent: Intent, msg: String) {
        // Back can cancel the dialog, and the cancel button gets no action.
        showConfirmDialog(msg, true, { startActivitySafely(intent) }, null)
    }

    // --------------------------------------------------------------------------------
    // Messages and dialogs
    // --------------------------------------------------------------------------------

    fun showToast(msg: String) {
        // The application context lets the toast outlive this screen.
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    fun showMessage(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_LONG).show()
    }

    fun showAlert(msg: String) {
        // A finishing screen shows no dialog, since it may already be detached.
        if (isFinishing) return
        CertDialog.newAlert(this).showMessage(msg)
    }

    fun showErrorMessage(msg: String?) {
        // Null or empty text falls back to the generic server error string.
        showAlert(if (msg.isNullOrEmpty()) getString(R.string.unknown_error_server_interface) else msg)
    }

    fun showDialog(msg: String, buttonText: String, listener: View.OnClickListener?) {
        if (isFinishing) return
        val dialog = CertDialog.newAlert(this)
        dialog.setButtonText(buttonText)
        dialog.setButtonListener(listener)
        dialog.showMessage(msg)
    }

    fun showNoticeDialog(msg: String, cancelable: Boolean, listener: View.OnClickListener?) =
        showAlertDialog(msg, cancelable, listener)

    fun showAlertDialog(msg: String, cancelable: Boolean, listener: View.OnClickListener?) {
        if (isFinishing) return
        val dialog = CertDialog.newAlert(this)
        dialog.setBackCancelable(cancelable)
        dialog.setButtonListener(listener)
        dialog.showMessage(msg)
    }

    fun showConfirmDialog(msg: String, cancelable: Boolean, ok: View.OnClickListener?, cancel: View.OnClickListener?) {
        if (isFinishing) return
        val dialog = CertDialog.newConfirm(this)
        dialog.setBackCancelable(cancelable)
        dialog.setButtonListeners(ok, cancel)
        dialog.showConfirmMessage(msg)
    }

    fun showProgress() {
        // At most one progress dialog is shown at a time. A call while one is showing does
        // nothing.
        if (isFinishing || progressDialog?.isShowing == true) return
        progressDialog = CertDialog.open(this)
    }

    fun hideProgress() {
        // The dialog is dismissed only if showing, and the reference is cleared either way so
        // showProgress makes a new one.
        progressDialog?.let { if (it.isShowing) it.dismiss() }
        progressDialog = null
    }
}
