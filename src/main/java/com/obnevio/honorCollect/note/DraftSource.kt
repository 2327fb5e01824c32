/*
 * Feeds a HonorCollectNote's ENML body, attachments, title and source metadata to the note
 * composer, and passes the save outcome on to a SaveCallback. HonorCollectNote.save assigns
 * saveCallback and then hands this object to a NoteCreator. That creator pulls content through
 * these getters and ends by calling onSaveFinish. getSourceENMLUri also writes the same ENML to a
 * content.enml file in the note's folder.
 */
package com.obnevio.honorCollect.note

import android.net.Uri
import com.evernote.note.composer.draft.DraftCallback
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo
import logging3.Timber as AppLogger
import app.image.Note
import java.io.File
import java.io.FileOutputStream

/**
 * Adapts HonorCollectNote to DraftCallback. Every getter recomputes its value from the note on
 * each call.
 */
class DraftSource(private val note: HonorCollectNote) : DraftCallback() {

    /** Told the outcome when the save ends; set by HonorCollectNote.save before saving. */
    var saveCallback: SaveCallback? = null

    override fun getSimpleRichTextContent(): String = note.getEnmlContent()

    override fun getTags(): MutableList<String>? = null

    override fun getResources(): MutableList<DraftResource> = note.getDraftResources()

    /**
     * A null metaInfo leaves everything unset. The source string depends on note.dragDrop, which
     * HonorCollectNote.save sets before the draft is created.
     */
    override fun getMetaInfo(metaInfo: MetaInfo?) {
        metaInfo?.apply {
            setTitle(note.getNoteTitle())
            setSourceApplication(note.sourceName)
            setSource(if (note.dragDrop) "honorcollect.dragdrop.android" else "honorcollect.share.android")
            setContentClass(note.pelteLioType)
        }
    }

    /**
     * Writes the ENML to content.enml in the note folder, replacing any existing file and creating
     * missing parent folders, then returns that file's Uri. Any failure is logged and turned into
     * a null Uri, including the FileNotFoundException that getNoteFolderPath can throw.
     */
    override fun getSourceENMLUri(): Uri? {
        return runCatching {
            val content = note.getEnmlContent()
            val path = "${note.getNoteFolderPath()}/content.enml"
            val file = File(path)
            val filePath = file.absolutePath
            val data = content.toByteArray()
            val targetFile = File(filePath)
            if (targetFile.exists()) {
                targetFile.delete()
            }
            val parentFile = targetFile.parentFile
            if (!parentFile.isDirectory) {
                parentFile.mkdirs()
            }
            targetFile.createNewFile()
            FileOutputStream(targetFile).use {
                it.write(data)
                it.flush()
            }
            Uri.fromFile(file)
        }.onFailure {
            if (AppLogger.isLoggable(6, null)) {
                AppLogger.log(6, null, null, "[HonorCollect] getSourceENMLUri onFailure:::$it")
            }
        }.getOrNull()
    }

    fun handleEmpty(value: String?, otherValue: String?, flag: Boolean) {}

    override fun onConflictDetection(storedNote: Note?): Int {
        return 1
    }

    /** A null error means the note was written: 0 for the callback, else 1. */
    override fun onSaveFinish(error: String?, noteGuid: String?, conflictingSave: Boolean) {
        // A null guid or error becomes an empty string. The failed-resource list is always empty
        // here, so on success the listener receives an empty list.
        saveCallback?.onUploadResult(noteGuid ?: "", if (error == null) 0 else 1, error ?: "", emptyList())
    }
}
