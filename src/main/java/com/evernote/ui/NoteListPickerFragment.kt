package com.evernote.ui

import android.view.View
import com.evernote.ui.helper.NoteListCursor
import com.evernote.util.ThreadUtil
import logging2.Logger2

/**
 * The note list of EvernoteNotePickerActivity (another app's note-picker request): a click on a
 * note does not open it but hands the note (guid, linked notebook and its first image) back to the
 * caller as the activity's result (PickerResultRunnable, off the main thread as it reads the note).
 */
class NoteListPickerFragment : NoteListFragment() {

    /** The cursor of the listed notes that the result is read from. */
    val noteListHelper: NoteListCursor
        get() = noteListAdapter!!

    override fun onAdapterItemClick(view: View?, position: Int, id: Long) {
        LOG.debug("onAdapterItemClick - picking position = $position", null)
        ThreadUtil.runInBackground(PickerResultRunnable(this, listAdapter!!.getChildIdAt(position)))
    }

    companion object {
        @JvmField
        val LOG: Logger2 = Logger2.forClass(NoteListPickerFragment::class.java)
    }
}
