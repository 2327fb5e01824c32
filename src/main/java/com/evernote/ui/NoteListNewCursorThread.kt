/*
 * Worker-thread half of building a new note list cursor. It loads a helper, records whether more
 * than one notebook exists, and checks whether the current notebook's guid maps to an updated guid
 * with no local record. The results are posted to NoteListNewCursorRunnable on the UI handler.
 */
package com.evernote.ui

import com.evernote.ui.helper.NoteListCursor
import com.evernote.client.EvernoteService
import lock.DraftLockManager

internal class NoteListNewCursorThread(private val handler: NoteListHandler, val showList: Boolean) : Runnable {
    val fragment: NoteListFragment
        get() = handler.fragment

    override fun run() {
        val fragment = handler.fragment
        if (fragment.mbExited) {
            NoteListFragment.LOG.debug("MSG_REFRESH_CURSOR: NEW_CURSOR -- mbExited so exit out", null)
            return
        }
        // Passes true only when no helper is installed yet.
        val noteFetchHelper: NoteListCursor? = fragment.getNoteListHelper(fragment.noteListAdapter == null)
        val nsp = fragment.getAccount().getNoteStoreProvider()
        val count = nsp.getNotebookCount(true)
        fragment.canDeleteNotebook = count > 1
        var showDialog = false
        val notebookGuid = fragment.currentNotebookGuid

        // Putting this in a try so we never leak a lock
        val unlockedGuid: String?
        try {
            // The notebook guid is locked only while its updated guid is looked up. Unlock
            // failures are ignored, so the runnable is still posted.
            DraftLockManager.getInstance().lock(notebookGuid)
            unlockedGuid = EvernoteService.getUpdatedGuid(fragment.getAccount(), notebookGuid, 0)
            // A dialog is requested only if an updated guid exists but has no local record: the
            // notebook record for linked notebooks, the dirty info otherwise.
            if (unlockedGuid != null) {
                if (fragment.isLinked) {
                    val linkedNsp = fragment.getAccount().getNoteStoreProvider()
                    val exists = linkedNsp.getNotebookRecord(unlockedGuid) != null
                    showDialog = !exists
                } else {
                    val exists = fragment.getAccount().getNoteStoreProvider().getNotebookDirtyInfo(unlockedGuid) != null
                    showDialog = !exists
                }
            }
        } finally {
            try {
                DraftLockManager.getInstance().unlock(notebookGuid)
            } catch (e: Exception) {
                // Ignore
            }

        }
        fragment.uiHandler.post(NoteListNewCursorRunnable(this, showDialog, noteFetchHelper))
    }
}
