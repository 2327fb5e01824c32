/*
 * Main-thread half of building a new note list cursor: it installs the helper loaded by
 * NoteListNewCursorThread. If the worker asked for a dialog, it shows dialog 2135 and leaves the
 * helper untouched. Otherwise it updates the title, may announce a just-joined notebook, and
 * replaces the old helper with the new one. It then refreshes the note count or hides the empty
 * state, animates the list in and sends message 7.
 */
package com.evernote.ui

import android.widget.RelativeLayout
import com.evernote.ui.helper.NoteListCursor

internal class NoteListNewCursorRunnable(private val newCursorThread: NoteListNewCursorThread, private val showDialog: Boolean, private val entityHelper: NoteListCursor?) : Runnable {
    override fun run() {
        val fragment = newCursorThread.fragment
        if (showDialog) {
            fragment.betterShowDialog(2135)
            return
        }
        if (fragment.notebookName != null) {
            if (fragment.isListModeActive() || fragment.isHelperActive()) {
                fragment.updateScreenTitle(fragment.notebookName)
            }
            val notebookName = fragment.notebookName
            val launchIntent = fragment.effectiveIntent
            // EXTRA_JUST_JOINED is removed after the notice is posted, so each intent triggers the
            // one-second-delayed notice only once.
            if (launchIntent != null && launchIntent.getBooleanExtra("EXTRA_JUST_JOINED", false) && fragment.isListModeActive()) {
                fragment.uiHandler.postDelayed(JoinedNotebookRunnable(fragment, notebookName), 1000L)
                launchIntent.removeExtra("EXTRA_JUST_JOINED")
            }
        }
        // If the fragment exited or detached while the worker ran, the UI is left alone and the
        // new helper is reset. This step dereferences entityHelper without a null check.
        if (fragment.mbExited || !fragment.isAttachedToActivity()) {
            NoteListFragment.LOG.debug("MSG_REFRESH_CURSOR -- after getting helper, mbExited was true or fragment wasn't attached, so cleaning helper and returning", null)
            entityHelper!!.reset()
            return
        }
        fragment.mActivity.closeContextMenu()
        // The adapter is built from the new helper before the previous helper is reset and
        // replaced.
        fragment.createAdapter(entityHelper, false)
        if (fragment.noteListAdapter != null) {
            NoteListFragment.LOG.debug("MSG_REFRESH_CURSOR cleaning existing entity helper", null)
            fragment.noteListAdapter!!.reset()
        }
        fragment.setNoteListAdapter(entityHelper)
        fragment.updateNoteList()
        fragment.launchNoteFromTablet()
        if (fragment.isListModeActive()) {
            fragment.refreshNoteCount()
        } else {
            val emptyContainer = fragment.emptyStateLayout
            emptyContainer?.visibility = RelativeLayout.GONE
        }
        NoteListFragment.animateListIn(newCursorThread.fragment, newCursorThread.showList)
        val handler = fragment.uiHandler
        handler.sendEmptyMessage(7)
    }
}
