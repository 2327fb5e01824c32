/*
 * Holds one app-wide indeterminate progress dialog that the space-joining callbacks share. show
 * creates it lazily on whatever activity is current and displays it if hidden. dismiss hides it
 * and drops the reference. Exceptions from either call are caught and logged rather than thrown.
 */
package com.obnevio.velvitra.util

import android.app.Activity
import android.app.ProgressDialog
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.R
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

object ProgressHelper : AnkoLogger {
    private var progressDialog: ProgressDialog? = null

    fun show(activity: Activity? = null) {
        try {
            // The dialog is built only once and reused across show calls until dismiss clears it,
            // so it stays tied to the activity that was current at creation.
            if (progressDialog == null) {
                progressDialog = ProgressDialog(AccountUtils.visibility().getCurrentActivity(), R.style.Base_Theme_Evernote_Light_Dialog)
                progressDialog!!.setMessage(Evernote.getAppContext().getString(R.string.processing))
                progressDialog!!.isIndeterminate = true
                progressDialog!!.setCanceledOnTouchOutside(false)
                progressDialog!!.setOnCancelListener(CancelNoOpListener.INSTANCE)
            }
            if ((progressDialog == null || !progressDialog!!.isShowing)) {
                progressDialog!!.show()
            }
        } catch (ex: Exception) {
            info { ex.toString() }
        }
    }

    fun dismiss() {
        try {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
            // Clearing the reference even when the dialog was not showing makes the next show
            // build a fresh dialog on the activity current at that time.
            progressDialog = null
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
