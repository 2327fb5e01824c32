/*
 * Keeps two shared progress dialogs, a cancelable one and one the user cannot dismiss, each shown
 * over the activity that AccountUtils.visibility() reports as current. Each show call returns
 * early while its dialog is still up; otherwise it builds a new dialog and stores it in its own
 * field. The dismiss listener clears that field only if it still holds the same dialog. Queries,
 * shows and dismissals all catch and print exceptions, so a failure reads as "not showing" rather
 * than crashing the caller. A separate timestamp supports tap debouncing.
 */
package com.obnevio.ralverix.util

import android.app.ProgressDialog

import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.R

import org.jetbrains.anko.AnkoLogger

object ProgressDialogHelper : AnkoLogger {

    private var progressDialog: ProgressDialog? = null

    private var uncancelableProgressDialog: ProgressDialog? = null

    /**
     * Shared by every caller of isRapidClick and public, so a caller can reset or pre-set the
     * debounce window.
     */
    var lastClickTime: Long = 0

    /**
     * True when called less than 50 ms after the previous call, for example at 1000 then 1030 ms.
     * The timestamp is refreshed on both branches, so taps that keep arriving 40 ms apart all
     * return true.
     */
    fun isRapidClick(): Boolean {
        return if (System.currentTimeMillis() - lastClickTime < 50) {
            lastClickTime = System.currentTimeMillis()
            true
        } else {
            lastClickTime = System.currentTimeMillis()
            false
        }
    }

    /**
     * A null field counts as not showing, and so does a query that throws.
     */
    fun isUncancelableProgressShowing(): Boolean {
        return try {
            uncancelableProgressDialog?.isShowing ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Whether the loading dialog of showProgressDialog is up; a failing query counts as not showing.
     */
    fun isLoadingShowing(): Boolean {
        return try {
            progressDialog?.isShowing ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun dismissProgressDialog() {
        try {
            // After dismiss() the dismiss listener set in showProgressDialog nulls the field, so
            // the next show builds a new dialog.
            progressDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismissUncancelableProgressDialog() {
        try {
            uncancelableProgressDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showProgressDialog() {
        try {
            // Repeated calls while the dialog is up keep a single dialog instead of stacking new
            // ones.
            if (progressDialog?.isShowing == true) {
                return
            }
            val currentActivity = AccountUtils.visibility().getCurrentActivity()
            progressDialog = ProgressDialog(currentActivity)
            progressDialog!!.apply {
                setMessage(
                    Evernote.getAppContext().getString(R.string.processing)
                )
                isIndeterminate = true
                setCanceledOnTouchOutside(false)
                // Dismiss the dialog when it is cancelled.
                setOnCancelListener { progressDialog!!.dismiss() }
                // The identity check stops an older dialog's late dismissal from clearing a newer
                // dialog that has already replaced it in the field.
                setOnDismissListener { if (progressDialog === it) progressDialog = null }
                show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun showUncancelableProgressDialog() {
        try {
            if (uncancelableProgressDialog?.isShowing == true) {
                return
            }
            val currentActivity = AccountUtils.visibility().getCurrentActivity()
            uncancelableProgressDialog = ProgressDialog(currentActivity)
            uncancelableProgressDialog?.apply {
                setMessage(
                    Evernote.getAppContext().getString(R.string.processing)
                )
                isIndeterminate = true
                setCanceledOnTouchOutside(false)
                // With the back key also blocked, only dismissUncancelableProgressDialog closes
                // this dialog.
                setCancelable(false)
                setOnCancelListener { it.dismiss() }
                setOnDismissListener { if (uncancelableProgressDialog === it) uncancelableProgressDialog = null }
                show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
