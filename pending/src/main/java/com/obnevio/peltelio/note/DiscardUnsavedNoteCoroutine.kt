/*
 * Marks mentions loaded, logs the note GUID, reloads note content, then hides the formatting bar
 * if it exists.
 */
package com.obnevio.peltelio.note

import android.view.View

private suspend fun PelteLioFragment.discardUnsavedNoteCoroutine() {
    setMentionLoaded(true)
    logging3.Timber.i { getNoteGuid() + " is current note but not visible ,discardUnsavedNoteAndLeaveEditMode" }
    refreshNoteContent()
    formattingBar?.run {
        visibility = View.GONE
    }
}
