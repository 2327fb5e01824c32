package notecreation

import android.net.Uri
import com.evernote.note.composer.draft.DraftCallback
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo

/**
 * The draft callback of a note made whole from one ENML file (a personal template): the content
 * comes from [getContentUri], the note's attributes are set in [applyToNote], and [onComplete]
 * hears how the save ended. Such a note brings no separate resources or tags.
 */
abstract class NoteCreatorCallback : DraftCallback() {

    abstract fun getContentUri(): Uri

    abstract fun applyToNote(note: MetaInfo?)

    abstract fun onComplete(errorMsg: String?, guid: String?, justSuccess: Boolean)

    override fun getMetaInfo(metaInfo: MetaInfo) = applyToNote(metaInfo)

    override fun getSourceENMLUri(): Uri = getContentUri()

    override fun getResources(): List<DraftResource> = emptyList()

    override fun getTags(): List<String> = emptyList()

    override fun onSaveFinish(error: String?, noteGuid: String?, conflictingSave: Boolean) =
        onComplete(error, noteGuid, conflictingSave)
}
