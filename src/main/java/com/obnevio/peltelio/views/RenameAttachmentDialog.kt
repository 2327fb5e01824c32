/*
 * Renames an attachment by reusing the formula input dialog with rename texts. The input starts as
 * the old name without its extension. On confirm, it writes the new filename and a dirty flag on
 * an IO thread. Back on the main thread, it updates an AttachmentCe's name, resends it through the
 * dispatcher and dismisses.
 */
package com.obnevio.peltelio.views

import android.content.Context
import com.evernote.android.edam.EdamEncoder
import com.evernote.eninkcontrol.model.ResultEmitter
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.publicinterface.ProviderContract
import com.evernote.util.AccountUtils.accountManager
import com.evernote.util.StringUtils2
import com.obnevio.R
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.util.CommonUtils

class RenameAttachmentDialog(
        private val noteGuid: String?,
        private val attachment: Attachment?,
        private val sendSync: Boolean,
        context: Context?,
        commandDispatcher: CeCommandDispatcher?,
        private val keepAlive: Boolean
) : FormulaInputDialog(context, commandDispatcher) {

    override fun getTitleRes(): Int = R.string.rename_attach_title

    /**
     * There is no secondary title string; this pairs with shouldShowSecondaryTitle returning
     * false.
     */
    override fun getSecondaryTitleRes(): Int = -1

    override fun getHintRes(): Int = R.string.create_task_hint

    override fun shouldShowSecondaryTitle(): Boolean = false

    override fun getInsertTextRes(): Int = R.string.done

    override fun getCancelTextRes(): Int = R.string.create_task_cancel

    override fun getInitialText(): String? {
        // For example, "a.b.png" gives "a.b" and "notes" gives "notes". A null attachment gives
        // null.
        return attachment?.mFileName?.substringBeforeLast(".")
    }

    override fun onInsert(input: String) {
        // Empty input does nothing, and the dialog stays open.
        if (input.isEmpty()) {
            return
        }
        // Keeps the old extension: "photo.jpg" renamed to "trip" gives "trip.jpg". With no dot in
        // the old name the input is used as is.
        val fileName = if (attachment?.mFileName?.contains('.') == false) input else StringBuilder(input).append('.').append(attachment?.mFileName?.substringAfterLast(".")).toString()
        // If the name is unchanged, the dialog is dismissed without any database write or resend.
        if (!StringUtils2.isEqual(attachment?.mFileName, fileName)) {
            (attachment?.let { att ->
                Observable.create<Int> { emitter ->
                    val db = accountManager().account.timeProvider
                    // sendSync picks NoteResourcesTable, otherwise ResourcesTable. Rows match on
                    // note guid and the lowercased hex of the stored hash, so bytesToHex output
                    // must be lowercase to match.
                    val count = if (sendSync) {
                        db.update(ProviderContract.NoteResourcesTable.CONTENT_URI, CommonUtils.newContentValues("filename", fileName).apply { put("dirty", true) }, "note_guid =? AND lower(hex(hash)) =?", arrayOf(noteGuid, EdamEncoder.bytesToHex(att.mResourceHash)))
                    } else {
                        db.update(ProviderContract.ResourcesTable.CONTENT_URI, CommonUtils.newContentValues("filename", fileName).apply { put("dirty", true) }, "note_guid =? AND lower(hex(hash)) =?", arrayOf(noteGuid, EdamEncoder.bytesToHex(att.mResourceHash)))
                    }
                    // Emits the number of updated rows.
                    ResultEmitter.emit(count, emitter)
                }
            } ?: Observable.just(0))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(-1)
                    .subscribe {
                        // Only an AttachmentCe gets its in-memory name changed and resent; other
                        // attachments change only in the database.
                        if (attachment is AttachmentCe) {
                            attachment.mFileName = fileName

                            commandDispatcher?.sendResources(listOf(attachment), sendSync, true, true, fileName, keepAlive)
                        }

                        dismiss()
                    }
        } else {
            dismiss()
        }
    }
}
