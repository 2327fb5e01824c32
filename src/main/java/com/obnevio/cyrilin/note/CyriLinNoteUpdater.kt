package com.obnevio.cyrilin.note

import android.net.Uri
import app.cyrilin.buildSummaryHtml
import com.evernote.Evernote
import com.evernote.note.composer.draft.DraftCallback
import com.evernote.note.composer.draft.DraftNoteEditor
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.DraftSaver
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.util.AccountUtils
import com.obnevio.cyrilin.note.model.CyriLinExtractData

/**
 * Appends an excerpt from the marker to the end of an existing marker note (the stored content, or its open draft)
 * and saves it in place. The callback hears a finished save; a failure goes to noteUpdaterContinuation.
 */
class CyriLinNoteUpdater(private val extractData: CyriLinExtractData, private val noteGuid: String) {

    suspend fun save(callback: DraftSaver.SaveCallback, noteUpdaterContinuation: suspend (Throwable) -> Unit) {
        try {
            val account = AccountUtils.defaultAccount()
            val isLinked = account.notes().isLinked(noteGuid)
            var content: String? = null
            val editor = DraftNoteEditor(
                Evernote.getAppContext(), noteGuid, account.notes().getNotebookGuidForNote(noteGuid, isLinked), isLinked,
                object : DraftCallback() {
                    // the note keeps its title, class and app data
                    override fun getMetaInfo(metaInfo: MetaInfo) {}

                    override fun getSourceENMLUri(): Uri? = null

                    override fun getSimpleRichTextContent(): String? = content

                    override fun getResources(): List<DraftResource>? = null

                    override fun getTags(): List<String>? = null

                    override fun onSaveFinish(error: String?, noteGuid: String?, conflictingSave: Boolean) {
                        if (error == null) {
                            callback.onComplete()
                        }
                    }
                },
                account
            )
            val enml = editor.openReader(false).use { it.readText() }
            val end = enml.lastIndexOf("</en-note>")
            if (end < 0) {
                throw IllegalStateException("no </en-note> in note $noteGuid")
            }
            content = enml.substring(0, end) + extractData.buildSummaryHtml() + enml.substring(end)
            editor.saveDone()
        } catch (throwable: Throwable) {
            noteUpdaterContinuation(throwable)
        }
    }
}
