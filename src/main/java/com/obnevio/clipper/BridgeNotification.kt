/*
 * Connects a note save to an RxJava stream. When the save asks for content, it copies the file at
 * sourcePath into the note's directory as content.enml and returns that file's Uri. When the save
 * finishes, it pushes the success flag to the emitter and then completes it.
 */
package com.obnevio.clipper

import android.net.Uri
import app.image.Note
import broadcast.ContentClass
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.util.AccountUtils
import com.evernote.util.FileUtils2
import io.reactivex.ObservableEmitter
import notesaver.NoteSaveHandler
import java.io.File
import java.io.IOException

class BridgeNotification(private val noteGuid: String, private val linked: Boolean, private val sourcePath: String, private val emitter: ObservableEmitter<Boolean>) : NoteSaveHandler() {
    override fun onSaveFinished(guid: String?, notebookGuid: String?, success: Boolean) {
        emitter.onNext(success)
        emitter.onComplete()
    }

    override fun getSaveMode(note: Note?): Int {
        return 1
    }

    override fun updateMetaInfo(metaInfo: MetaInfo?) {
        metaInfo?.setContentClass(ContentClass.EMPTY)
    }

    @Throws(IOException::class)
    override fun getContentUri(): Uri? {
        val noteDir = AccountUtils.defaultAccount().fileHelper.getNoteDirPath(noteGuid, linked, true)
        val finalContentPath = "$noteDir/content.enml"
        val finalContentFile = File(finalContentPath)
        // A failed copy throws IOException out of this method, so no Uri is returned.
        FileUtils2.copyFileByPath(sourcePath, finalContentFile.absolutePath)
        return Uri.fromFile(finalContentFile)
    }
}
