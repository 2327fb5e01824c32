package com.evernote.ui.note.history

import com.evernote.note.composer.draft.DraftResource
import com.evernote.util.ToastUtils
import com.obnevio.R
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

/**
 * Runs on the main thread once the version's ENML and resources are read (VersionDetailFragment's
 * "save as note"): saves them as a new note under tempGuid in the note's notebook with DraftSaver.
 * When the note is saved, the progress dialog closes and the user is told, as the native history's
 * "save to note" does.
 */
class SaveNoteCallback(
    private val fragment: VersionDetailFragment,
    private val content: Ref.ObjectRef<String>,
    private val resources: Ref.ObjectRef<List<DraftResource>>,
    private val tempGuid: String
) : Consumer<Boolean> {

    override fun accept(ready: Boolean) {
        val enml = content.element
        DraftSaver().saveDraft(fragment.getNoteTitle(), fragment.notebookGuid, tempGuid, enml, enml, resources.element,
            DraftSaver.SaveCallback {
                fragment.activity?.runOnUiThread {
                    fragment.progressDialog3?.dismiss()
                    ToastUtils.show(R.string.note_history_save_to_note_success)
                }
            })
    }
}
