/*
 * Shows a non-cancelable alert over the current activity, with a message and one positive button;
 * SchemeHandler posts it as a Runnable for URLs it does not otherwise route.
 */
package com.obnevio.scheme

import android.app.AlertDialog
import com.evernote.util.AccountUtils
import com.obnevio.R

object SchemeDialog : Runnable {
    override fun run() {
        val builder = AlertDialog.Builder(AccountUtils.visibility().getCurrentActivity())
                .setPositiveButton(R.string.scheme_dialog_ok, DismissDialogListener.INSTANCE)
                .setCancelable(false)
                .setMessage(R.string.scheme_dialog_content)
        val dialog = builder.create()
        dialog.show()
    }
}
