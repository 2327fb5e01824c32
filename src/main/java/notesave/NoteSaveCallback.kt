package notesave

import android.net.Uri
import app.image.Note
import com.evernote.note.composer.draft.DraftCallback
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo

/**
 * The draft of a note whose owner writes its whole ENML as text ([getEnmlContent]), with no
 * resources or tags: [fillMetaInfo] sets its attributes and [getSaveMode] answers whether a stored
 * note that changed meanwhile is kept beside the draft (1) or written over. The outcome comes to
 * DraftCallback.onSaveFinish, which the subclass writes.
 */
abstract class NoteSaveCallback : DraftCallback() {

    abstract fun getSaveMode(note: Note?): Int

    abstract fun getEnmlContent(): String

    abstract fun fillMetaInfo(metaInfo: MetaInfo?)

    override fun getMetaInfo(metaInfo: MetaInfo) = fillMetaInfo(metaInfo)

    /** No file: the saver then asks [getSimpleRichTextContent]. */
    override fun getSourceENMLUri(): Uri? = null

    override fun getSimpleRichTextContent(): String = getEnmlContent()

    override fun getResources(): List<DraftResource>? = null

    override fun getTags(): List<String>? = null

    override fun onConflictDetection(storedNote: Note): Int = getSaveMode(storedNote)
}
