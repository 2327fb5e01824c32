/*
 * Response handler for restoring a note from history. On failure it logs and shows the
 * note_history_recover_failed toast; on success it logs and tracks restore_success with the note
 * guid and user id, showing no toast.
 */
package com.evernote.ui.note

import app.net.callback.ResponseHandler as Callback
import com.evernote.client.tracker.Tracker
import com.evernote.util.ToastUtils
import com.obnevio.R

class NoteHistoryRestoreCallback internal constructor(private val target: NoteRestoreTarget) : Callback() {
    override fun onFailure(code: Int, message: String?) {
        CeNoteFragment.LOG17.debug("###### saveHistoryNoteWithSnapShot onFailure", null)
        ToastUtils.makeText(R.string.note_history_recover_failed, 1).show()
    }

    override fun onSuccess(code: Int, message: String?) {
        // target must also implement FragmentRefHolder, or this cast throws on success.
        val f = (target as FragmentRefHolder).fragment
        CeNoteFragment.LOG17.debug("###### saveHistoryNoteWithSnapShot onSuccess", null)
        Tracker.trackEvent("RTE", "restore_success", "",
            "note_id=${f.getNoteGuid2()},user_id=${f.account.userId}")
    }
}
