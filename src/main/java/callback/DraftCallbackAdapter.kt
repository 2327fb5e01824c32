package callback

import android.net.Uri
import app.image.Note
import com.evernote.note.composer.draft.DraftCallback
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo
import java.io.IOException

/**
 * A [DraftCallback] for a save that changes only a note's attributes: the content, resources and
 * tags stay those of the draft (no ENML file, text, resources or tags of its own), [onMetaInfoCreated]
 * changes the meta info, [getSaveMode] answers what happens when the stored note changed meanwhile
 * (1 keeps both), and a failed save reaches [onError], a finished one [onSaved].
 */
abstract class DraftCallbackAdapter : DraftCallback() {

    /** The save failed: [errorType] names the step ([ERROR_SAVE] for the save itself), [errorMessage] the cause. */
    open fun onError(errorType: String?, errorMessage: String?, needAlert: Boolean) {
    }

    /** The note was written to [noteGuid] ([conflictingSave]: to a new conflict note beside the stored one). */
    open fun onSaved(noteGuid: String?, conflictingSave: Boolean) {
    }

    /** 1 keeps the stored note beside the draft when it changed meanwhile; any other answer writes over it. */
    open fun getSaveMode(note: Note?): Int = 1

    /** Changes the meta info the saver filled, before the note is written. */
    open fun onMetaInfoCreated(metaInfo: MetaInfo?) {
    }

    override fun getMetaInfo(metaInfo: MetaInfo) {
        onMetaInfoCreated(metaInfo)
    }

    @Throws(IOException::class)
    override fun getSourceENMLUri(): Uri? = null

    override fun getResources(): List<DraftResource>? = null

    override fun getTags(): List<String>? = null

    override fun onConflictDetection(storedNote: Note): Int = getSaveMode(storedNote)

    override fun onSaveFinish(error: String?, noteGuid: String?, conflictingSave: Boolean) {
        if (error != null) {
            onError(ERROR_SAVE, error, false)
        } else {
            onSaved(noteGuid, conflictingSave)
        }
    }

    companion object {
        const val ERROR_SAVE = "save_failed"
    }
}
