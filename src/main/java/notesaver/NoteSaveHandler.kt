package notesaver

import android.net.Uri
import app.image.Note
import com.evernote.note.composer.draft.DraftCallback
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo
import java.io.IOException

/**
 * The draft of a note whose whole content its owner gives as one ENML file ([getContentUri]), with
 * no resources or tags of its own: [updateMetaInfo] sets its attributes, [getSaveMode] answers
 * whether a stored note that changed meanwhile is kept beside the draft (1) or written over, and
 * [onSaveFinished] hears the saved note's guid, its notebook and whether the save succeeded.
 */
abstract class NoteSaveHandler : DraftCallback() {

    /** The meta info the saver filled last, for the notebook the note went to. */
    private var lastMetaInfo: MetaInfo? = null

    abstract fun onSaveFinished(guid: String?, notebookGuid: String?, success: Boolean)

    abstract fun getSaveMode(note: Note?): Int

    abstract fun updateMetaInfo(metaInfo: MetaInfo?)

    @Throws(IOException::class)
    abstract fun getContentUri(): Uri?

    override fun getMetaInfo(metaInfo: MetaInfo) {
        lastMetaInfo = metaInfo
        updateMetaInfo(metaInfo)
    }

    override fun getSourceENMLUri(): Uri? = getContentUri()

    override fun getResources(): List<DraftResource>? = null

    override fun getTags(): List<String>? = null

    override fun onConflictDetection(storedNote: Note): Int = getSaveMode(storedNote)

    override fun onSaveFinish(error: String?, noteGuid: String?, conflictingSave: Boolean) {
        onSaveFinished(noteGuid, lastMetaInfo?.notebookGuid, error == null)
    }
}
