/*
 * Adapts DragDropNoteBuilder to the DraftCallback contract used to save a draft note. Content,
 * resources, title and source fields are all fetched from the builder on demand, and tags are
 * always empty. The content is also written as content.enml in the builder's note folder so that
 * its file URI can be returned. When the save ends, onSaveFinish reduces the outcome to a guid, a
 * status code and an error text for saveCallback.
 */
package com.obnevio.honorCollect.dragDrop

import android.net.Uri
import android.util.Log
import com.evernote.note.composer.draft.DraftCallback
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.util.FileUtils2
import com.obnevio.everreccard.helper.AudioNoteDraftSource
import logging3.Timber as Logger
import app.image.Note
import java.io.File

class DragDropNote(private val source: DragDropNoteBuilder) : DraftCallback() {

    /** Told the outcome when the save ends; set by DragDropNoteBuilder.saveNote before saving. */
    var saveCallback: SaveFinishCallback? = null

    override fun getSimpleRichTextContent(): String {
        // The content is built anew on each call; getSourceENMLUri calls buildContent again rather
        // than reusing this result.
        return source.buildContent()
    }

    override fun getTags(): List<String> {
        return ArrayList()
    }

    override fun getResources(): List<DraftResource> {
        return source.createDraftResources()
    }

    // 是不是听见卡片笔记，true:否  false:是
    fun isNotEverreccard(): Boolean {
        return !((this as Any) is AudioNoteDraftSource)
    }

    override fun getMetaInfo(metaInfo: MetaInfo?) {
        // A null MetaInfo is ignored, and nothing is set.
        if (metaInfo != null) {
            metaInfo.setTitle(source.createNoteTitle())
            metaInfo.setSourceApplication(source.sourceApp)
            metaInfo.setSource(source.sourceTag)
            metaInfo.setContentClass(source.pelteLioType)
        }
    }

    override fun getSourceENMLUri(): Uri? {
        // Any failure, such as a write error, is logged and yields null instead of a URI.
        return runCatching {
            val content = source.buildContent()
            val fileName = "${source.getNotePath()}/content.enml"
            val targetFile = File(fileName)
            FileUtils2.writeBytesToFile(targetFile.absolutePath, content.toByteArray())
            Uri.fromFile(targetFile)
        }.onFailure {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "[HonorCollect] getSourceENMLUri onFailure:::$it")
            }
        }.getOrNull()
    }

    override fun onConflictDetection(note: Note?): Int {
        return 1
    }

    fun setNoteInfo(text: String?, extraText: String?, flag: Boolean) {
    }

    /** A null error means the note was written: 0 for the callback, else 1. */
    override fun onSaveFinish(error: String?, noteGuid: String?, conflictingSave: Boolean) {
        // Null values become empty strings: error "timeout" with a null guid gives ("", 1,
        // "timeout", empty list).
        saveCallback?.onUploadResult(noteGuid ?: "", if (error == null) 0 else 1, error ?: "", emptyList())
    }
}
