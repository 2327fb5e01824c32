/*
 * Supplies the content of a new note as a DraftCallback: a fixed ENML body with one empty div, the
 * file as a PDF attachment, and the title. getMetaInfo sets the title and records the draft's guid
 * in noteGuid, and onSaveFinish passes the save result to the TranslationCallback.
 */
package app.print

import android.net.Uri
import com.evernote.Evernote
import app.image.Note
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftCallback
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo
import com.obnevio.everscan.material.TranslationCallback
import logging3.Timber as Logger
import java.io.File

class TelmeRoDraft(
        val owner: ScanNoteSaver,
        val title: String,
        val callback : TranslationCallback,
        val file: File) : DraftCallback() {
    var noteGuid: String? = null


    /**
     * A null error means success, and onSuccess gets the noteGuid parameter, which may itself be
     * null. Otherwise onError gets the error text. done is only logged.
     */
    override fun onSaveFinish(error: String?, noteGuid: String?, done: Boolean) {
        val logger = Logger
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "[SCAN_PEN] - onSaveFinish error = $error, noteGuid = $noteGuid, done = $done")
        }
        if(error == null) {
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "[SCAN_PEN] - saveToNote().onSaveFinish() noteGuid=$noteGuid}")
            }
            callback.onSuccess(noteGuid)
        } else {
            callback.onError(error)
        }
    }

    /**
     * Returns 1 for every response, including null.
     */
    override fun onConflictDetection(response: Note?): Int {
        return 1
    }

    /**
     * also() logs the body when loggable and returns the same string unchanged.
     */
    override fun getSimpleRichTextContent()  =
            ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                    "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" +
                    "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">" +
                    "<div></div>" +
                    "</en-note>")
                    .also {
                        val logger = Logger
                        if (logger.isLoggable(3, null)) {
                            logger.log(3, null, null, "[SCAN_PEN] - $it")
                        }
                    }


    override fun getResources(): MutableList<DraftResource> {
        val list = ArrayList<DraftResource>()
        // Always declared as application/pdf whatever the file's extension. Uri.fromFile gives a
        // file: URI.
        list.add(Attachment(Evernote.getAppContext(), Uri.fromFile(file), "application/pdf"))
        return list
    }

    /**
     * With a null MetaInfo the title is never set and noteGuid stays null. noteGuid is kept
     * separately from the guid passed to onSaveFinish.
     */
    override fun getMetaInfo(noteDraft: MetaInfo?) {
        if(noteDraft == null){
            return
        }
        noteDraft.setTitle(title)
        noteGuid = noteDraft.getGuid()
    }

    // The content comes as text (getSimpleRichTextContent) and the note gets no tags.
    override fun getSourceENMLUri(): Uri? = null

    override fun getTags(): List<String>? = null

}
