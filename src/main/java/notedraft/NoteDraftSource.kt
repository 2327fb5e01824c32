package notedraft

import android.net.Uri
import app.image.Note
import com.evernote.note.composer.draft.DraftCallback
import com.evernote.note.composer.draft.MetaInfo
import logging3.Timber as Logger

/**
 * The draft of a note written whole by its owner (an ENML file made from text it received): the
 * content comes from [getContentUri], the title and content class from [fillMetaInfo], and
 * [getNoteType] answers whether a stored note that changed meanwhile is kept beside the draft (1)
 * or written over. Such a note has no tags; its resources are the subclass's. How the save ended
 * stays readable in [saveError] and [savedNoteGuid] for whoever waits on the saver's callback.
 */
abstract class NoteDraftSource : DraftCallback() {

    /** The error of the last save, null when it stored the note (or before any save ended). */
    @Volatile
    var saveError: String? = null
        private set

    /** The guid the last save wrote to, null before any save ended. */
    @Volatile
    var savedNoteGuid: String? = null
        private set

    abstract fun getContentUri(): Uri?

    abstract fun fillMetaInfo(metaInfo: MetaInfo?)

    abstract fun getNoteType(note: Note): Int

    override fun getMetaInfo(metaInfo: MetaInfo) = fillMetaInfo(metaInfo)

    override fun getSourceENMLUri(): Uri? = getContentUri()

    override fun getTags(): List<String> = emptyList()

    override fun onConflictDetection(storedNote: Note): Int = getNoteType(storedNote)

    override fun onSaveFinish(error: String?, noteGuid: String?, conflictingSave: Boolean) {
        saveError = error
        savedNoteGuid = noteGuid
        if (error != null && Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "NoteDraftSource save of $noteGuid failed: $error")
        }
    }
}
