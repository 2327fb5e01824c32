package com.obnevio.utils

import android.net.Uri
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftCallback
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.draft.NoteCreator
import com.evernote.util.AccountUtils
import com.obnevio.everscan.note.ResultCallback
import java.io.File
import java.io.FileNotFoundException

/**
 * Saves an exported PDF file as a new note: the PDF is the note's only attachment, under an
 * empty body. The saved note's guid (or the save error) goes to the callback.
 */
class PdfExporter {

    /**
     * [title] is the new note's title; when empty, [sourceTitle] (the exported note's title) with
     * "(PDF)" stands for it. An empty [notebookGuid] puts the note into the account's default
     * notebook.
     */
    @Throws(Exception::class)
    fun export(title: String?, notebookGuid: String?, sourceTitle: String, pdfFile: File?, callback: ResultCallback) {
        if (pdfFile == null || !pdfFile.exists()) {
            throw FileNotFoundException("pdf file missing: ${pdfFile?.path}")
        }
        val account = AccountUtils.defaultAccount()
        val notebook = if (TextUtils.isEmpty(notebookGuid)) account.info().defaultNotebookGuid() else notebookGuid
        val noteTitle = if (TextUtils.isEmpty(title)) "$sourceTitle(PDF)" else title!!
        NoteCreator(Evernote.getAppContext(), null, notebook, false, true,
                PdfNoteDraft(noteTitle, pdfFile, callback), account).start()
    }

    /** The draft of the PDF note: an empty body with the PDF attached. */
    private class PdfNoteDraft(
            private val title: String,
            private val file: File,
            private val callback: ResultCallback) : DraftCallback() {

        override fun onSaveFinish(error: String?, noteGuid: String?, conflictingSave: Boolean) {
            if (error == null) {
                callback.onSuccess(noteGuid)
            } else {
                callback.onError(error)
            }
        }

        override fun getSimpleRichTextContent(): String =
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                        "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" +
                        "<en-note><div></div></en-note>"

        override fun getResources(): MutableList<DraftResource> {
            val list = ArrayList<DraftResource>()
            list.add(Attachment(Evernote.getAppContext(), Uri.fromFile(file), "application/pdf"))
            return list
        }

        override fun getMetaInfo(metaInfo: MetaInfo) {
            metaInfo.setTitle(title)
        }

        // The body comes from getSimpleRichTextContent, so there is no ENML file.
        override fun getSourceENMLUri(): Uri? = null

        override fun getTags(): List<String>? = null
    }
}
