package zc

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import kr.or.fendabex.smart.R

/**
 * The app's one dialog: alerts (one button), confirms (two buttons), the permission guide and the
 * loading popup. A button click closes the dialog first, then runs its listener.
 */
open class CertDialog(activity: Activity, themeResId: Int) : Dialog(activity, themeResId) {

    private val titleView: TextView
    private val messageView: TextView
    private val subMessageView: TextView
    private val progressView: ProgressBar
    private val confirmButton: Button
    private val cancelButton: Button
    private var confirmListener: View.OnClickListener? = null
    private var cancelListener: View.OnClickListener? = null

    init {
        // Every id must exist in dialog_cert; a missing view throws here, at construction.
        setContentView(R.layout.dialog_cert)
        titleView = findViewById(R.id.dialogTitle)!!
        messageView = findViewById(R.id.dialogMessage)!!
        subMessageView = findViewById(R.id.dialogSubMessage)!!
        progressView = findViewById(R.id.dialogProgress)!!
        confirmButton = findViewById(R.id.dialogConfirm)!!
        cancelButton = findViewById(R.id.dialogCancel)!!
        // The dialog is dismissed before the listener runs, so a listener that shows this dialog
        // again is not closed by the same click.
        confirmButton.setOnClickListener { v -> dismiss(); confirmListener?.onClick(v) }
        cancelButton.setOnClickListener { v -> dismiss(); cancelListener?.onClick(v) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A touch outside never closes the dialog. Whether Back closes it is left to
        // setBackCancelable.
        setCanceledOnTouchOutside(false)
    }

    fun setBackCancelable(cancelable: Boolean) = setCancelable(cancelable)

    fun setButtonListener(listener: View.OnClickListener?) {
        confirmListener = listener
    }

    fun setButtonListeners(confirm: View.OnClickListener?, cancel: View.OnClickListener?) {
        confirmListener = confirm
        cancelListener = cancel
    }

    /**
     * Changes the text only; it neither shows this button nor hides the cancel one.
     */
    fun setButtonText(text: String) {
        confirmButton.text = text
    }

    /**
     * Also shows the cancel button, which gives the dialog two buttons.
     */
    fun setButtonTexts(confirmText: String, cancelText: String) {
        confirmButton.text = confirmText
        cancelButton.text = cancelText
        cancelButton.visibility = View.VISIBLE
    }

    fun setButtonText(confirmText: String, cancelText: String) = setButtonTexts(confirmText, cancelText)

    fun setButtons(confirmText: String, cancelText: String) = setButtonTexts(confirmText, cancelText)

    /**
     * Also shows the confirm button, which open() hides on the loading popup.
     */
    fun setConfirmText(text: String) {
        confirmButton.text = text
        confirmButton.visibility = View.VISIBLE
    }

    /**
     * This and the setters that follow all replace the same single confirm listener, so the last
     * call wins.
     */
    fun setOnConfirmClickListener(listener: View.OnClickListener?) {
        confirmListener = listener
    }

    fun setOnConfirm(listener: View.OnClickListener?) {
        confirmListener = listener
    }

    fun setPositiveListener(listener: View.OnClickListener?) {
        confirmListener = listener
    }

    fun setConfirmListener(listener: View.OnClickListener?): CertDialog {
        confirmListener = listener
        return this
    }

    /**
     * Shows the cancel button too, and returns this for chaining.
     */
    fun setConfirmCancelListeners(confirm: View.OnClickListener?, cancel: View.OnClickListener?): CertDialog {
        setButtonListeners(confirm, cancel)
        cancelButton.visibility = View.VISIBLE
        return this
    }

    fun setProgressVisible(visible: Boolean) {
        progressView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Sets the text and shows the dialog if it is not showing yet. */
    fun setMessage(message: String) {
        messageView.text = message
        showIfHidden()
    }

    /**
     * The sub-message is set before setMessage, so it is already in place when the dialog first
     * shows.
     */
    fun setMessage(message: String, subMessage: String) {
        subMessageView.text = subMessage
        subMessageView.visibility = View.VISIBLE
        setMessage(message)
    }

    fun setTitleMessage(title: String, message: String) {
        // The title is set before setMessage, so it is already in place when the dialog first
        // shows.
        titleView.text = title
        titleView.visibility = View.VISIBLE
        setMessage(message)
    }

    /** One button. */
    fun showMessage(message: String) {
        // The cancel button is hidden before showing, so a dialog reused after a confirm shows one
        // button.
        cancelButton.visibility = View.GONE
        setMessage(message)
    }

    /** Two buttons. */
    fun showConfirmMessage(message: String) {
        cancelButton.visibility = View.VISIBLE
        setMessage(message)
    }

    fun showAlert(message: String) = showMessage(message)

    fun showConfirm(message: String) = showConfirmMessage(message)

    fun showPermissionGuide() {
        setTitleMessage(context.getString(R.string.permission_guide_title), context.getString(R.string.permission_guide_message))
    }

    private fun showIfHidden() {
        if (!isShowing) show()
    }

    companion object {
        /** The loading popup last opened, closed by release(). */
        private var loading: CertDialog? = null

        @JvmStatic
        fun create(activity: Activity): CertDialog = CertDialog(activity, R.style.CertDialogTheme)

        @JvmStatic
        fun newAlert(activity: Activity): CertDialog = create(activity)

        /**
         * Two buttons from the start.
         */
        @JvmStatic
        fun newConfirm(activity: Activity): CertDialog = create(activity).also { it.cancelButton.visibility = View.VISIBLE }

        @JvmStatic
        fun newThemed(activity: Activity, themeResId: Int): CertDialog = CertDialog(activity, themeResId)

        /** A loading popup, shown at once: spinner, message, no buttons until a confirm text is set. */
        @JvmStatic
        fun open(activity: Activity): CertDialog {
            val dialog = create(activity)
            // Not cancelable, so Back cannot close the loading popup; it stays until release() or
            // dismiss. setMessage shows it at once.
            dialog.setCancelable(false)
            dialog.confirmButton.visibility = View.GONE
            dialog.setProgressVisible(true)
            dialog.setMessage(activity.getString(R.string.loading_message))
            // Replaces any earlier reference without closing that dialog, so release() closes only
            // the popup opened last.
            loading = dialog
            return dialog
        }

        @JvmStatic
        fun release() {
            // Dismisses only a popup that is showing, so calling release twice, or with no popup
            // open, does nothing.
            loading?.let { if (it.isShowing) it.dismiss() }
            loading = null
        }
    }
}
