/*
 * Logs the given file's name when a draft save reports completion, acting as a
 * DraftSaver.SaveCallback.
 */
package com.obnevio.everreccard.helper

import com.evernote.note.composer.draft.DraftSaver
import com.evernote.ui.gallery.GalleryUtils
import java.io.File

/**
 * Note created callback logger
 */
internal class NoteCreatedLogger(private val file: File) : DraftSaver.SaveCallback {
    override fun onComplete() {
        GalleryUtils.logEverRecCardInfo("EverRecCardNoteHelper ${file.name} 创建笔记完成")
    }
}
