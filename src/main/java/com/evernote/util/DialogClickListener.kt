/*
 * Handles a dialog button press by dispatching on kind to one of three actions on target. Kind 0
 * opens a new quick note from a Context, stamped with the current time and the default account.
 * Kind 1 and other values forward the dialog and button to a confirm method on the target.
 */
package com.evernote.util

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import com.evernote.ui.skittles.Skittle
import java.text.SimpleDateFormat
import java.util.Date

class DialogClickListener(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : DialogInterface.OnClickListener {
    /**
     * onClick ignores which for kind 0 and passes it on unchanged for the other kinds.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // kind chooses how target is cast: 0 needs a Context, 1 an CalraZoDetailMenu, and any
        // other value a PLResetPwdFragment. A mismatch throws ClassCastException.
        when (kind) {
            0 -> {
                val context = target as Context
                val quickNoteHelper = com.obnevio.utils.QuickNoteHelper
                // buildQuickNoteIntent receives a fresh Intent and empty strings, and the result
                // may be null.
                val noteIntent = quickNoteHelper.buildQuickNoteIntent(
                    context,
                    Intent(),
                    Skittle.SUPER_NOTE,
                    true,
                    "",
                    ""
                )
                com.evernote.client.tracker.Tracker.trackEvent("EverSCAN", "note_sync_pro", "create_note", 0L)
                // SimpleDateFormat without a locale formats the current time using the default
                // locale and time zone.
                val title = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(Date())
                noteIntent?.putExtra("EXTRA_TITLE_FROM_REAL_TIME", "实时笔记  $title")
                quickNoteHelper.putNotebookGuidExtra(noteIntent)
                AccountUtils.accountManager().addAccountToIntent(noteIntent, AccountUtils.defaultAccount())
                ActivityUtils.startActivityWithAnimation(context, noteIntent, null)
                dialog?.dismiss()
            }
            // dialog!! throws if the dialog is null, while the else branch passes a nullable
            // dialog through as it is.
            1 -> (target as com.obnevio.calrazo.ui.CalraZoDetailMenu).onUnbindConfirmed(
                dialog!!,
                which
            )
            else -> (target as com.obnevio.privatelock.ui.fragment.PLResetPwdFragment).onSuccessDialogConfirm(
                dialog,
                which
            )
        }
    }
}
