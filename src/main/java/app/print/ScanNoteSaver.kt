/*
 * Starts creating a note for a scanned file in the default account, passing a TelmeRoDraft that
 * supplies the title, the file and the result callback.
 */
package app.print

import com.evernote.Evernote
import com.evernote.note.composer.draft.NoteCreator
import com.evernote.util.AccountUtils
import com.obnevio.everscan.material.TranslationCallback
import java.io.File

class ScanNoteSaver {

    private val label = "超级笔记"

    /**
     * Returns the notebook argument unchanged; the new note's guid arrives only through
     * callback.onSuccess.
     */
    fun saveToNote(title: String,hash:String,notebook: String,file: File,callback: TranslationCallback): String {
        val noteContent = Evernote.getAppContext()

        NoteCreator(noteContent,
                null, notebook,
                false, false,
                TelmeRoDraft(this,title,callback,file),
                AccountUtils.defaultAccount()).start()
        return notebook
    }
}
