package com.obnevio.honorCollect.note

import android.net.Uri
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo
import draft.DraftDataProvider
import logging3.Timber as AppLogger
import save.SaveOptions
import java.io.File
import java.io.FileOutputStream

/**
 * Adapts HonorCollectNote to DraftDataProvider. Every getter recomputes its value from the note on
 * each call.
 */
class DraftSource(private val note: HonorCollectNote) : DraftDataProvider() {
    override fun getContent(): String = note.getEnmlContent()

    override fun getTags(): MutableList<String>? = null

    override fun getDraftResources(): MutableList<DraftResource> = note.getDraftResources()

    override fun fillDraft(metaInfo: MetaInfo?) {
        // A null metaInfo is left untouched.
        metaInfo?.apply {
            title3 = note.getNoteTitle()
            sourceApplication = note.sourceName
            // Tells drag-and-drop saves apart from share saves; the value comes from the flag
            // passed to save.
            source = if (note.dragDrop) "honorcollect.dragdrop.android" else "honorcollect.share.android"
            contentClass = note.pelteLioType
        }
    }

    /**
     * Writes the current ENML to content.enml in the note folder, replacing any existing file. Any
     * failure is logged and gives null instead of a URI.
     */
    override fun getSourceEnmlUri(): Uri? {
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
            // Creates the note folder when it does not exist yet, so createNewFile has a parent.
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

    override fun handleEmpty(value: String?, otherValue: String?, flag: Boolean) {}

    override fun getSaveMode(options: SaveOptions?): Int {
        return 1
    }
}
