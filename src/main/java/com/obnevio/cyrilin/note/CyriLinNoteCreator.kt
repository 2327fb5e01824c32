package com.obnevio.cyrilin.note

import android.net.Uri
import app.cyrilin.buildSummaryHtml
import app.image.Note
import broadcast.ContentClass
import com.evernote.Evernote
import com.evernote.note.composer.draft.DraftCallback
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.DraftSaver
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.draft.NoteCreator
import com.evernote.util.AccountUtils
import com.evernote.util.Base64Util
import com.obnevio.cyrilin.note.model.CyriLinAppData
import com.obnevio.cyrilin.note.model.CyriLinExtractData
import logging3.Timber

/**
 * Creates a marker book note under the given guid in the default notebook: the book's title, content class MARKER
 * (the quick-note book's note also gets source "obnevio.marker.ssc", which the marker queries look for), the book data
 * as app data "obnevio.marker" (Base64 of its JSON, as CyriLinRepository reads it) and, when an excerpt is given, the
 * excerpt as its first content. The callback hears the end of the save (DraftSaver.dispatchResult on failure).
 */
class CyriLinNoteCreator private constructor(
    private val noteGuid: String,
    private val bookData: CyriLinAppData,
    private val isSSC: Boolean,
    private val extractData: CyriLinExtractData?
) {

    class QuickNoteBuilder {
        private var noteGuid: String? = null
        private var bookData: CyriLinAppData = CyriLinAppData.defaultData()
        private var isSSC = false
        private var extractData: CyriLinExtractData? = null

        fun setGuid(guid: String) = apply { noteGuid = guid }

        fun setBookData(data: CyriLinAppData) = apply { bookData = data }

        fun setSSC(ssc: Boolean) = apply { isSSC = ssc }

        fun setExtractData(data: CyriLinExtractData) = apply { extractData = data }

        fun build(): CyriLinNoteCreator = CyriLinNoteCreator(noteGuid ?: Evernote.randomUuid(), bookData, isSSC, extractData)
    }

    /** Saves the note on a thread of its own. */
    fun createNote(callback: DraftSaver.SaveCallback) {
        val account = AccountUtils.defaultAccount()
        bookData.isShorthand = isSSC
        NoteCreator(
            Evernote.getAppContext(), noteGuid, account.accountInfo.defaultNotebookGuid(), false, true,
            object : DraftCallback() {
                override fun getMetaInfo(metaInfo: MetaInfo) {
                    metaInfo.setTitle(bookData.title)
                    metaInfo.setContentClass(ContentClass.MARKER)
                    metaInfo.setSource(if (isSSC) "obnevio.marker.ssc" else ContentClass.MARKER.contentClass)
                    metaInfo.putAppData("obnevio.marker", Base64Util.encodeBase64(bookData.toJson()))
                }

                override fun getSourceENMLUri(): Uri? = null

                override fun getSimpleRichTextContent(): String = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                    "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>" +
                    (extractData?.buildSummaryHtml() ?: "<div><br /></div>") + "</en-note>"

                override fun getResources(): List<DraftResource>? = null

                override fun getTags(): List<String>? = null

                override fun onConflictDetection(storedNote: Note?): Int = 1

                override fun onSaveFinish(error: String?, noteGuid: String?, conflictingSave: Boolean) {
                    if (error == null) {
                        callback.onComplete()
                    } else {
                        Timber.e { "创建marker笔记失败:$noteGuid $error" }
                        DraftSaver.dispatchResult(callback, null)
                    }
                }
            },
            account
        ).start()
    }
}
