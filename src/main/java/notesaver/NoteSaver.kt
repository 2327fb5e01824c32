package notesaver

import android.net.Uri
import app.image.Note
import com.evernote.note.composer.draft.DraftCallback
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo

/**
 * The draft of a new note whose owner gives its ENML as text ([getContent]) rather than as a file,
 * with no resources: [applyDraftTitle] fills the meta info, [getSortOrder] answers whether a stored
 * note that changed meanwhile is kept beside the draft (1) or written over, [isFinished] is the
 * answer to the save's start, and [onResult] hears the error (null on success), the note's guid
 * and whether the save went to a conflict copy. Tags are the subclass's.
 */
abstract class NoteSaver : DraftCallback() {

    abstract fun getSortOrder(note: Note): Int

    abstract fun getContent(): String

    abstract fun applyDraftTitle(g1: MetaInfo?)

    abstract fun isFinished(): Boolean

    abstract fun onResult(s: String?, s1: String?, z: Boolean)

    override fun getMetaInfo(metaInfo: MetaInfo) = applyDraftTitle(metaInfo)

    /** No file: the saver then asks [getSimpleRichTextContent]. */
    override fun getSourceENMLUri(): Uri? = null

    override fun getSimpleRichTextContent(): String = getContent()

    override fun getResources(): List<DraftResource>? = null

    override fun onSaveStart(): Boolean = isFinished()

    override fun onConflictDetection(storedNote: Note): Int = getSortOrder(storedNote)

    override fun onSaveFinish(error: String?, noteGuid: String?, conflictingSave: Boolean) =
        onResult(error, noteGuid, conflictingSave)
}
