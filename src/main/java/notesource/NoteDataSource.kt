package notesource

import android.net.Uri
import app.image.Note
import com.evernote.note.composer.draft.DraftCallback
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo
import logging3.Timber as Logger
import java.io.IOException

/**
 * The source of a new note made from content its owner writes to a file ([createUri]): the
 * attributes come from [configure], [getType] answers whether a stored note that changed meanwhile
 * is kept beside the draft (1) or written over. It has no resources or tags. How the save ended is
 * kept in [saveError] / [savedNoteGuid].
 */
abstract class NoteDataSource : DraftCallback() {

    /** The error of the last save, null when it stored the note (or before any save ended). */
    @Volatile
    var saveError: String? = null
        private set

    /** The guid the last save wrote to, null before any save ended. */
    @Volatile
    var savedNoteGuid: String? = null
        private set

    abstract fun configure(metaInfo: MetaInfo?)

    @Throws(IOException::class)
    abstract fun createUri(): Uri

    abstract fun getType(note: Note?): Int

    override fun getMetaInfo(metaInfo: MetaInfo) = configure(metaInfo)

    override fun getSourceENMLUri(): Uri = createUri()

    override fun getResources(): List<DraftResource>? = null

    override fun getTags(): List<String>? = null

    override fun onConflictDetection(storedNote: Note): Int = getType(storedNote)

    override fun onSaveFinish(error: String?, noteGuid: String?, conflictingSave: Boolean) {
        saveError = error
        savedNoteGuid = noteGuid
        if (error != null && Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "NoteDataSource save of $noteGuid failed: $error")
        }
    }
}
