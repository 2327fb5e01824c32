/*
 * Dispatches a click to one of six actions chosen by the action code, and each action uses two
 * captured values, target and argument, whose types depend on the code. Both values are nullable.
 * Code 0 passes argument as a nullable String, and code 3 skips a null listener but still
 * dismisses the dialog. Code 2 pushes the workspace item into the relay. Any code above 4 calls
 * the String callback with a fixed tag, then asks the second callback for a file attachment.
 */
package com.evernote.engine.gnome

import android.app.Dialog
import android.view.View
import com.evernote.database.dao.NotebookWorkspaceItem
import com.evernote.ui.NoteAttachmentDialog
import com.evernote.ui.long_image.watermark.WatermarkItem
import com.evernote.ui.long_image.watermark.WatermarkItemBinder
import com.evernote.util.DialogFactory
import com.jakewharton.rxrelay2.PublishRelay
import com.obnevio.ai.talk.session.ObjectCreatedEvent
import com.obnevio.ai.talk.ui.TalkAiViewBinder

class PairedClickListener(val target: Any?, val argument: Any?, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                (target as GnomeFreeTrialFragment).onErrorRetryClicked(argument as String?, view)
            }
            1 -> {
                WatermarkItemBinder.onItemClicked(target as WatermarkItem, argument as WatermarkItemBinder, view)
            }
            2 -> {
                (target as PublishRelay<Any>)

                val data = argument as NotebookWorkspaceItem

                target.accept(data)
            }
            3 -> {
                val listener = target as DialogFactory.TranslateNoteStyleListener?

                val dialog = argument as Dialog

                listener?.onTextStyleSelected()
                dialog.dismiss()
            }
            4 -> {
                TalkAiViewBinder.onCreatedNoteClick(target as ObjectCreatedEvent, argument as TalkAiViewBinder, view)
            }
            else -> {
                (target as (String) -> Unit)

                val notebookPicker = argument as (NoteAttachmentDialog.AttachmentType) -> Unit
                target.invoke("insert_block_attachment")
                notebookPicker.invoke(NoteAttachmentDialog.AttachmentType.ATTACH_FILE)
            }
        }
    }
}
