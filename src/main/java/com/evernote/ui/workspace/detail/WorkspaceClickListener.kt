/*
 * One click listener serves seven actions chosen by kind, with first and second holding that
 * action's objects as untyped values that are cast only when a click happens. A wrong pairing of
 * kind and objects therefore fails at click time, not at construction. Any kind outside 0 to 5
 * takes the else branch, which passes a fixed string to first and the MATERIAL attachment type to
 * second.
 */
package com.evernote.ui.workspace.detail

import android.app.Dialog
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.evernote.database.dao.NoteWorkspaceItem
import com.evernote.ui.NoteAttachmentDialog
import com.evernote.util.DialogFactory
import com.jakewharton.rxrelay2.PublishRelay
import com.obnevio.everheadphone.ui.fragment.base.SoldeLioBaseFragment
import com.obnevio.everheadset.ui.scan.SoldeLioScanIntroActivity

class WorkspaceClickListener(
        val first: Any?,
        val second: Any?,
        val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when(kind){
            // Kind 0 pushes the item into the relay, so each click reaches the relay's
            // subscribers.
            0 -> (first as PublishRelay<NoteWorkspaceItem>).accept(second as NoteWorkspaceItem)
            // Kind 1 skips a null listener but still dismisses the dialog.
            1 -> {
                (first as DialogFactory.TranslateNoteStyleListener?)?.onTimeStyleSelected()
                (second as Dialog).dismiss()
            }
            // Kinds 2 and 3 dismiss the dialog first, then open the system Bluetooth settings from
            // a fragment or an activity.
            2 -> {
                (first as AlertDialog).dismiss()
                (second as SoldeLioBaseFragment).startActivity(Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS))
            }
            3 -> {
                (first as AlertDialog).dismiss()
                (second as SoldeLioScanIntroActivity).startActivity(Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS))
            }
            // Kind 4 passes the dialog to an optional callback; if the callback is null, nothing
            // happens and the dialog stays open.
            4 -> {
                val dialog = second as AlertDialog
                (first as ((AlertDialog) -> Unit)?)?.invoke(dialog)
            }
            // Kind 5 runs the menu item's action by its id, with flags 0.
            5 -> {
                (first as Menu).performIdentifierAction((second as MenuItem).itemId, 0)
            }
            else -> {
                (first as (String) -> Unit).invoke("insert_block_library")
                (second as (NoteAttachmentDialog.AttachmentType) -> Unit).invoke(NoteAttachmentDialog.AttachmentType.MATERIAL)
            }
        }
    }
}
