/*
 * Builds the alert shown on a successful expunge; its single OK button shows a signing-out loading
 * indicator and asks the activity's view model to sign out.
 */
package com.evernote.ui.expungeuser.activity

import android.content.DialogInterface
import com.obnevio.R
import fragmentdialog.showLoading
import org.jetbrains.anko.AlertBuilder

internal class ExpungeSuccessDialog(
    private val activity: VerifyExpungeUserActivity
) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.run {
            message = activity.getString(R.string.expunge_user_success)
            // Without this, the user could dismiss the dialog without ever triggering sign-out.
            isCancelable = false
            positiveButton(R.string.ok, SignOutDialogAction(activity))
        }
    }

    private class SignOutDialogAction(private val activity: VerifyExpungeUserActivity) : (DialogInterface) -> Unit {
        override fun invoke(it: DialogInterface) {
            activity.showLoading(false, R.string.signing_out)
            activity.expungeUserVm.signOut()
        }
    }
}
