package updater

import android.net.Uri
import app.image.Note
import com.evernote.note.composer.draft.DraftCallback
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo

/**
 * The draft that rewrites a stored note (DraftNoteEditor): [buildContent] gives its new ENML as
 * text, written only when [isContentChanged] (else the note keeps its content), and
 * [updateMetaInfo] sets its attributes, called only when [isMetaInfoChanged]. [resolveConflict]
 * answers whether a stored note that changed meanwhile is kept beside the draft (1) or written
 * over, and [onUpdateFinish] hears the error (null on success), the note's guid and whether the
 * save went to a conflict copy. The note's resources and tags stay as they are.
 */
abstract class NoteUpdater : DraftCallback() {

    abstract fun buildContent(): String

    abstract fun isContentChanged(): Boolean

    abstract fun updateMetaInfo(metaInfo: MetaInfo?)

    abstract fun resolveConflict(serverNote: Note): Int

    abstract fun isMetaInfoChanged(): Boolean

    abstract fun onUpdateFinish(error: String?, noteGuid: String?, done: Boolean)

    override fun getMetaInfo(metaInfo: MetaInfo) {
        if (isMetaInfoChanged()) {
            updateMetaInfo(metaInfo)
        }
    }

    /** No file: the saver then asks [getSimpleRichTextContent]. */
    override fun getSourceENMLUri(): Uri? = null

    /** Null keeps the note's stored content. */
    override fun getSimpleRichTextContent(): String? = if (isContentChanged()) buildContent() else null

    override fun getResources(): List<DraftResource>? = null

    override fun getTags(): List<String>? = null

    override fun onConflictDetection(storedNote: Note): Int = resolveConflict(storedNote)

    override fun onSaveFinish(error: String?, noteGuid: String?, conflictingSave: Boolean) =
        onUpdateFinish(error, noteGuid, conflictingSave)
}
