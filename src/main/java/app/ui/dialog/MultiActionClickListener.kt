/*
 * Handles a dialog click in one of two modes chosen by type: nonzero forwards it as a delete
 * confirmation to a MindMapBlockBottomBar, and zero sends a sharing notification from optional
 * text and label strings.
 */
package app.ui.dialog

import android.content.DialogInterface
import android.content.DialogInterface.OnClickListener
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.util.AccountUtils
import com.google.gson.JsonArray
import com.obnevio.peltelio.outline.ui.MindMapBlockBottomBar
import sharing.SharingService

public class MultiActionClickListener(
    private val text: Any?,
    private val label: Any?,
    private val type: Int
) : OnClickListener {
    public override fun onClick(dialog: DialogInterface?, which: Int) {
        // In this mode label must be a CeCommand and dialog non-null, or the cast or !! throws.
        if (type != 0) {
            (this.text as MindMapBlockBottomBar).onDeleteConfirmed(
                this.label as CeJavascriptCommand.CeCommand,
                dialog!!,
                which
            )
        } else {
            val text: String? = this.text as String?
            val label: String? = this.label as String?
            val userEmail: String = AccountUtils.accountManager().account.info().email
            val item: JsonArray = JsonArray()
            if (text != null) {
                item.add(text)
            }
            if (label != null) {
                // SharingService.instance is created on first use and reused afterwards.
                if (SharingService.instance == null) {
                    synchronized(SharingService::class.java) {
                        SharingService.instance = SharingService()
                    }
                }
                val instance: SharingService = SharingService.instance!!
                instance.sendNotification(
                    item,
                    userEmail,
                    6,
                    label,
                    AccountUtils.accountManager().account.info().userId.toString()
                )
            }
        }
    }
}
