/*
 * Writes plain text into a note as a NoteUpdater subclass. buildContent wraps the escaped text in
 * a minimal ENML document. Both change checks always report true, and conflicts always resolve
 * with the fixed value 1. When the update finishes, the listener is told of success or failure. On
 * success, the note's stored content hash is read back and saved as JSON app data for that note,
 * together with the given uuid and contentHash.
 */
package com.obnevio.everscan.note

import com.evernote.android.edam.EdamEncoder
import com.evernote.note.composer.draft.MetaInfo
import enml.EnmlSnippetParser
import logging3.Timber as Logger
import app.image.Note
import org.json.JSONObject
import updater.NoteUpdater

class PenNoteUpdater(
    private val notebookGuid: String,
    private val listener: NoteUpdateListener,
    private val uuid: String,
    private val contentHash: String,
    private val content: String
) : NoteUpdater() {

    override fun buildContent(): String {
        val sb = StringBuilder()
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
        sb.append("<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">")
        sb.append("<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">")
        sb.append("<div>")
        // The content goes through EnmlSnippetParser.escapeText rather than being appended raw,
        // because it sits inside the ENML markup.
        val encodeContent = EnmlSnippetParser.escapeText(content, true)
        sb.append(encodeContent)
        sb.append("</div>")
        sb.append("</en-note>")
        val enml = sb.toString()
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - $enml")
        }
        return enml
    }

    override fun isContentChanged(): Boolean {
        return true
    }

    override fun updateMetaInfo(metaInfo: MetaInfo?) {
        if (metaInfo == null) {
            return
        }
        // The title is set to the value passed in as notebookGuid; a null metaInfo leaves the
        // title unchanged.
        metaInfo.setTitle(notebookGuid)
    }

    override fun resolveConflict(serverNote: Note): Int {
        return 1
    }

    override fun isMetaInfoChanged(): Boolean {
        return true
    }

    override fun onUpdateFinish(error: String?, noteGuid: String?, done: Boolean) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - onUpdateFinish error = $error, noteGuid = $noteGuid, done = $done")
        }
        // An error ends the method here, so no app data is written for a failed save.
        if (error != null) {
            listener.onError(error)
            return
        }
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - updateToNote().onSaveFinish() noteGuid=$noteGuid}")
        }
        // onComplete fires before the app-data step, so the listener hears of success even when
        // noteGuid is null or that later step throws.
        listener.onComplete()
        val noteGuid1 = noteGuid ?: return
        val contentHash = contentHash
        val noteGuid2 = uuid
        val contentHashBytes = ScanExcerptUtil.getAccount().notes().getContentHash(noteGuid1, false)
        // The hash bytes are hex-encoded and lowercased, so note_hash always has lowercase digits
        // whatever case the encoder produces.
        val contentString = EdamEncoder.bytesToHex(contentHashBytes, false, false).toLowerCase()
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - contentString=$contentString contentHash=$contentHashBytes")
        }
        val jsonObject = JSONObject()
        jsonObject.put("type", 0)
        jsonObject.put("uuid", noteGuid2)
        jsonObject.put("content_hash", contentHash)
        jsonObject.put("note_hash", contentString)
        ScanExcerptUtil.updateAppData(noteGuid1, jsonObject.toString())
    }
}
