package draftprovider

import android.net.Uri
import app.image.Note
import com.evernote.note.composer.draft.DraftCallback
import com.evernote.note.composer.draft.MetaInfo

/**
 * A draft source that a DraftSaver (NoteCreator) saves, in the form its subclasses write: the
 * content file, meta info and priority of the note, and hooks for the save's start and end.
 * Resources and tags come from DraftCallback itself.
 */
abstract class BaseDraftProvider : DraftCallback() {

    abstract fun writeContentFile(): Uri

    abstract fun fillMetaInfo(metaInfo: MetaInfo)

    abstract fun getNotebookGuid(): String?

    abstract fun setSyncing(b: Boolean)

    abstract fun canSaveDraft(): Boolean

    abstract fun onStart()

    abstract fun onMetaChanged(metaInfo: MetaInfo)

    abstract fun onDraftSaved(error: String?, noteGuid: String?, done: Boolean)

    /** 1 lets this draft overwrite a stored note that changed meanwhile (DraftCallback's default). */
    abstract fun getPriority(note: Note): Int

    override fun getMetaInfo(metaInfo: MetaInfo) {
        fillMetaInfo(metaInfo)
        onMetaChanged(metaInfo)
    }

    override fun getSourceENMLUri(): Uri = writeContentFile()

    /** A provider that refuses the draft stops the save before anything is written. */
    override fun onSaveStart(): Boolean {
        if (!canSaveDraft()) {
            return false
        }
        setSyncing(true)
        onStart()
        return true
    }

    override fun onConflictDetection(storedNote: Note): Int = getPriority(storedNote)

    /** A conflicting save wrote a copy, so this draft is not done. */
    override fun onSaveFinish(error: String?, noteGuid: String?, conflictingSave: Boolean) {
        setSyncing(false)
        onDraftSaved(error, noteGuid, !conflictingSave)
    }
}
