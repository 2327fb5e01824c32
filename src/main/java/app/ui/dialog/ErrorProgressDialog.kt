/*
 * Shows join-failure messages in an alert built on the current activity, plus a lazily built,
 * reusable indeterminate progress spinner. showJoinError maps an error code through the
 * companion's errorCodeIndex table to title and message resources, then shows the alert with one
 * OK button; codes it does not handle produce a toast and a dismiss instead. showProgress and
 * dismissProgress share the progressDialog field. Cancelling the spinner goes through
 * dismissOnCancel, which cancels this dialog's event-bus tag before hiding the spinner.
 */
package app.ui.dialog

import android.app.AlertDialog
import android.app.ProgressDialog
import android.os.Looper
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.calrazo.ui.upgrade.UpgradeDialogClickListener
import interceptor.AppEventBusHolder

/**
 * The alert's context is whatever activity AccountUtils reports as current at construction time,
 * styled with the light dialog theme.
 */
public open class ErrorProgressDialog : AlertDialog(AccountUtils.visibility().getCurrentActivity(), R.style.Base_Theme_Evernote_Light_Dialog) {
    val defaultMessage: String
    val failedCode: Int
    val guidKey: String
    val ownerIdKey: String
    val pendingCode: Int
    val shardIdKey: String
    val spaceOwnerIdKey: String
    private var progressDialog: ProgressDialog? = null
    init {
        // defaultMessage is the fallback text when a code maps to no message resource.
        this.defaultMessage = ""
        this.pendingCode = 4011
        this.failedCode = 4001
        this.guidKey = "guid"
        this.shardIdKey = "shardId"
        this.ownerIdKey = "ownerId"
        this.spaceOwnerIdKey = "spaceOwnerId"
    }

    fun dismissProgress() {
        try {
            // Off the main thread this returns without touching the spinner, so a call from a
            // worker thread leaves it showing.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                return
            }
            if (this.progressDialog != null) {
                val progressDialog = this.progressDialog!!
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss()
                }
            }
        } catch (error: java.lang.Exception) {
            error.printStackTrace()
        }
    }

    fun showJoinError(error: Int) {
        var messageId: Int
        var titleId: Int
        // Only codes 1, 2, 4, 5 and 6 get a dialog; any other code, 3 included, shows a
        // network-unreachable toast instead and dismisses this never-shown dialog, which ends the
        // join and takes it off the event bus.
        if (error != 1 && error != 2 && error != 4 && error != 5 && error != 6) {
            ToastUtils.show(
                Evernote.getAppContext().getResources().getString(R.string.network_is_unreachable),
                1
            )
            dismiss()
            return
        }
        // Example: code 4 reads slot 3, which holds 3, giving the no-permission message and,
        // below, the no-permission title; codes 1, 2, 5 and 6 read slots holding 1, 2, 4 and 5.
        messageId =
            if (errorCodeIndex[error - 1] == 1) {
                R.string.dialog_please_login_to_join
            } else if (errorCodeIndex[error - 1] == 2) {
                R.string.dialog_en_account_message
            } else if (errorCodeIndex[error - 1] == 3) {
                R.string.dialog_no_permission_message
            } else if (errorCodeIndex[error - 1] == 4) {
                R.string.dialog_unable_join_message
            } else if (errorCodeIndex[error - 1] == 5) {
                R.string.note_not_found
            } else {
                -1
            }
        // Only branch 3 sets a title; for every other code setTitle is not called and the title
        // stays as it was.
        titleId =
            if (errorCodeIndex[error - 1] == 3) {
                R.string.dialog_no_permission_title
            } else {
                -1
            }
        if (titleId != -1) {
            this.setTitle(this.getContext().getResources().getString(titleId))
        }
        this.setMessage(
            if (messageId == -1)
                this.defaultMessage
            else
                this.getContext().getResources().getString(messageId)
        )
        // Slot -1 is DialogInterface.BUTTON_POSITIVE, so this is the alert's single OK button.
        this.setButton(
            -1,
            this.getContext().getResources().getString(R.string.ok),
            UpgradeDialogClickListener(this, 1)
        )
        this.show()
    }

    fun showProgress() {
        try {
            // The spinner is built once and reused on later calls; its cancel listener is attached
            // here, which is why dismissOnCancel can rely on progressDialog being set.
            if (this.progressDialog == null) {
                this.progressDialog = ProgressDialog(this.getContext())
                this.progressDialog!!.setMessage(
                    this.getContext().getString(R.string.processing)
                )
                this.progressDialog!!.setIndeterminate(true)
                this.progressDialog!!.setCanceledOnTouchOutside(false)
                this.progressDialog!!.setOnCancelListener { dismissOnCancel(this) }
            }
            // Calling showProgress while the spinner is already up does nothing further.
            if (!this.progressDialog!!.isShowing()) {
                this.progressDialog!!.show()
            }
        } catch (error: java.lang.Exception) {
            error.printStackTrace()
        }
    }

    internal companion object {
        // Maps an error code (minus one) to the branch used by showJoinError.
        private val errorCodeIndex: IntArray

        init {
            // Slots no try block fills stay 0, which showJoinError turns into no message and no
            // title.
            // Six slots: showJoinError reads only codes 1 to 6.
            val errorCodeIndex: IntArray = IntArray(6)
            try {
                errorCodeIndex[0] = 1
            } catch (ex: NoSuchFieldError) {
            }
            try {
                errorCodeIndex[1] = 2
            } catch (ex: NoSuchFieldError) {
            }
            try {
                errorCodeIndex[3] = 3
            } catch (ex: NoSuchFieldError) {
            }
            try {
                errorCodeIndex[4] = 4
            } catch (ex: NoSuchFieldError) {
            }
            try {
                errorCodeIndex[5] = 5
            } catch (ex: NoSuchFieldError) {
            }
            this.errorCodeIndex = errorCodeIndex
        }

        /**
         * Runs when the user cancels the spinner: this dialog itself is the tag passed to
         * cancelTag, and only then is the spinner dismissed.
         */
        private fun dismissOnCancel(dialog: ErrorProgressDialog): Unit {
            AppEventBusHolder.getInstance().cancelTag(dialog)
            dialog.progressDialog!!.dismiss()
        }
    }
}
