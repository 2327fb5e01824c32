/*
 * Shows a share sheet pinned to the bottom of the screen at full width, which can also show an
 * indeterminate progress dialog over the host activity. Callers must set activity before
 * showProgress; with no live activity, no progress appears. The progress dialog is built once and
 * reused. Both cancelling it and dismissing this sheet cancel event-bus work tagged with the
 * ShareNoteDialog class.
 */
package com.obnevio.share.dialog

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import interceptor.AppEventBusHolder
import com.obnevio.R
import share.dialog.ShareDialogDismissListener

open class ShareBaseDialog(context: Context) : AlertDialog(context, R.style.ShareNoteDialog) {
    private var progressDialog: ProgressDialog? = null
    var activity: Activity? = null

    /**
     * Returns false if no progress dialog has been created yet.
     */
    open fun isProgressShowing(): Boolean {
        return progressDialog != null && progressDialog?.isShowing == true
    }

    open fun onProgressDismissed() {

    }

    override fun dismiss() {
        AppEventBusHolder.getInstance().cancelTag(ShareNoteDialog::class.java)
        super.dismiss()
    }

    /**
     * The message is set only when the dialog is first built, so later calls with a different
     * messageId still show the first message.
     */
    open fun showProgress(@StringRes messageId: Int) {
        val mActivity = activity
        if (mActivity != null && !mActivity.isDestroyed) {
            try {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog(mActivity)
                    progressDialog?.setMessage(mActivity.getString(messageId))
                    progressDialog?.isIndeterminate = true
                    //此处只允许返回键【Activity.onKeyDown】消失，其他情况不允许自动消失
                    progressDialog?.setCanceledOnTouchOutside(false)
                    progressDialog?.setOnDismissListener(ShareDialogDismissListener(this))
                    // A back-key cancel drops the tagged event-bus work before closing, as dismiss
                    // does for this sheet.
                    progressDialog?.setOnCancelListener { dialogInterface: DialogInterface? ->
                        AppEventBusHolder.getInstance().cancelTag(ShareNoteDialog::class.java)
                        progressDialog!!.dismiss()
                    }
                }
                // This check stops repeated calls from showing the same dialog twice.
                if (progressDialog?.isShowing == false) {
                    progressDialog?.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A touch outside cancels this sheet, unlike the progress dialog.
        setCanceledOnTouchOutside(true)
        val window = window
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)
            val params = window.attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = params
        }
    }

    open fun dismissProgress() {
        try {
            // Off the main thread this does nothing, so background callers must post to the main
            // looper.
            if (Looper.myLooper() == Looper.getMainLooper() && progressDialog?.isShowing == true) {
                progressDialog?.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        const val DEFAULT_CODE = 0
    }
}
