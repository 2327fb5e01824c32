/*
 * Supplies the replacement body and title when saveToNote rewrites an existing scan-excerpt note,
 * then refreshes that note's stored hash record. The draft editor started in saveToNote calls back
 * into this class for content, metadata and conflict handling, and calls onSaveFinish last. It
 * uses ScanExcerptUtil's account and update helper, so the record it writes is the one the next
 * saveToNote reads and compares.
 */
package com.obnevio.everscan.material

import app.image.Note as ServerNote
import com.evernote.edam.util.EDAMUtil
import com.evernote.note.composer.draft.DraftCallback
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo as NoteEditor
import enml.EnmlSnippetParser as TextUtil
import logging3.Timber as Logger
import org.json.JSONObject

class UpdateNoteDraft(private val title: String, private val callback : FormDialogRequest,
                      private val id : String, private val hash : String,
                      private val data: String
) : DraftCallback() {
    /**
     * An error stops at onError and leaves the old record in place. On success the note's new
     * content hash replaces note_hash, along with the new uuid and content_hash. The next
     * saveToNote with this title then matches the rewritten note rather than the old content.
     */
    override fun onSaveFinish(error: String?, noteGuid: String?, done: Boolean) {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - onUpdateFinish error = $error, noteGuid = $noteGuid, done = $done")
        }
        if(error != null){
            callback.onError(error)
        }else{
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - updateToNote().onSaveFinish() noteGuid=$noteGuid}")
            }
            callback.onSuccess()
            if(noteGuid != null) {
                val noteHash = ScanExcerptUtil.accountOf(ScanExcerptUtil).notes().getContentHash(noteGuid, false)
                val noteHashString = EDAMUtil.bytesToHex(noteHash,false,false).toLowerCase()
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[SCAN_PEN] - contentString=$noteHashString contentHash=$noteHash")
                }
                val json = JSONObject()
                json.put("type",0)
                json.put("uuid",id)
                json.put("content_hash",hash)
                json.put("note_hash",noteHashString)
                // An update is used because this path is reached only when a "telmero" record
                // already exists.
                ScanExcerptUtil.updateAppData(ScanExcerptUtil, noteGuid, json.toString())
            }
        }
    }

    override fun getSourceENMLUri(): android.net.Uri? = null

    override fun getResources(): List<DraftResource>? = null

    override fun getTags(): List<String>? = null

    /**
     * Builds the replacement body the same way SaveNoteDraft does, so a rewritten note keeps the
     * single escaped div layout.
     */
    override fun getSimpleRichTextContent(): String {
        val result = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\"><div>${TextUtil.escapeText(data, true)}</div></en-note>"
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - $result")
        }
        return result
    }

    /**
     * Only the title is set, and no note source is set here, unlike SaveNoteDraft.
     */
    override fun getMetaInfo(editor: NoteEditor?) {
        if (editor == null) {
            return
        }
        editor.setTitle(title)
    }

    override fun onConflictDetection(serverNote: ServerNote?): Int {
        return 1
    }

    /**
     * Returns true unconditionally, as isSyncAllowed does.
     */
    fun isUpdateAllowed(): Boolean {
        return true
    }

    fun isSyncAllowed(): Boolean {
        return true
    }

}
