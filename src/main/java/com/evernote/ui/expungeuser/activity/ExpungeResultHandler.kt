/*
 * Ends the expunge request's loading state, then either logs success and shows a success dialog,
 * or shows a failure alert.
 */
package com.evernote.ui.expungeuser.activity

import com.obnevio.R
import fragmentdialog.dismissLoading
import logging3.Timber as AppLogger
import org.jetbrains.anko.alert

internal class ExpungeResultHandler(private val activity: VerifyExpungeUserActivity) : (Pair<Boolean, String>) -> Unit {
    override fun invoke(result: Pair<Boolean, String>) {
        // Only the flag is destructured, and the pair's string is ignored.
        val (success) = result
        activity.dismissLoading()
        if (success) {
            AppLogger.i { "expunge user success, goodbye" }
            activity.alert(ExpungeSuccessDialog(activity)).show()
        } else {
            activity.showAlert(activity.getString(R.string.expunge_user_failed))
        }
    }
}
