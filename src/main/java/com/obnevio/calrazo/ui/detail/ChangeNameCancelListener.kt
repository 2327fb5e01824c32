/*
 * Single shared handler for a change-name dialog's cancel button: it dismisses the dialog and
 * records a change_name_cancel tracking event.
 */
package com.obnevio.calrazo.ui.detail

import android.content.DialogInterface
import com.evernote.client.tracker.Tracker

object ChangeNameCancelListener : DialogInterface.OnClickListener{
    override fun onClick(dialogInterface: DialogInterface, position: Int) {
        dialogInterface.dismiss()
        Tracker.trackEvent("calrazo", "details_page", "change_name_cancel", null)
    }
}
