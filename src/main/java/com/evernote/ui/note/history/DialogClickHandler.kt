package com.evernote.ui.note.history

import android.app.Activity
import android.content.DialogInterface
import com.obnevio.login.LoginHelper

/**
 * The positive button of the "bind a phone number first" dialog. kind 2 (sharing a schedule) closes
 * the dialog and opens the phone number management screen with "share_event" as its source.
 */
class DialogClickHandler(
    private val activity: Activity,
    private val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        if (activity.isFinishing) return
        LoginHelper.startPhoneNumberManagement(activity, if (kind == 2) "share_event" else "")
    }
}
