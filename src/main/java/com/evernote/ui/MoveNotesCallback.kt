/*
 * Handles the result of the pre-check that runs before notes are moved or copied between accounts.
 * It either asks the user to confirm with a warning dialog or moves the notes at once.
 * Multi-select mode ends as soon as the check starts. The constructor values are public properties
 * so the confirm and cancel listeners can later pass the same values to moveNotesToAccount.
 */
package com.evernote.ui

import com.evernote.asynctask.MoveNotePreCheckAsyncTask
import com.evernote.asynctask.TaskCallback
import com.evernote.client.Account2
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R

internal class MoveNotesCallback(
        val fragment: NoteListFragment,
        val map: HashMap<Int, String>,
        val source: Account2,
        val target: Account2,
        val copy: Boolean,
        val key: String?,
        val value: String?,
        val flag: Boolean,
        val extra: String?) : TaskCallback<Any?> {

    override fun onPreExecute() {
        fragment.endMultiSelect(true)
    }

    override fun onPostExecute(e: Exception?, result: Any?) {
        // If the result is not a MoveNotePreCheckAsyncTask.Result, or the fragment has no
        // activity, multi-select ends and nothing moves. The exception argument is never read.
        if (result !is MoveNotePreCheckAsyncTask.Result || fragment.mActivity == null) {
            NoteListFragment.LOG.warn("moveNotesAfterPickingNotebook - result data is null or not an instance of MultiNoteTaskResult", null)
            fragment.endMultiSelect(true)
            return
        }

        // Each dialog text is a plural string with N replaced by the number of entries in map; for
        // example, 3 selected notes give "3".
        if (result.showWarning) {
            val count = map.size
            ENAlertDialogBuilder(fragment.mActivity)
                    .setTitle(fragment.plurals!!.format(R.string.plural_move_notes_warn_title, "N", Integer.toString(count)))
                    .setMessage(fragment.plurals!!.format(R.string.plural_move_notes_warn_message, "N", Integer.toString(count)))
                    .setPositiveButton(
                            fragment.plurals!!.format(R.string.plural_move_notes_warn_btn_ok, "N", Integer.toString(count)),
                            MoveNotesConfirmListener(this))
                    .setNegativeButton(fragment.mActivity!!.getString(R.string.cancel), MoveNotesCancelListener(this))
                    .create().show()
        } else {
            fragment.moveNotesToAccount(source, target, map, copy, key, value, flag, extra)
        }
    }
}
