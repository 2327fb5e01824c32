/*
 * Fills the note search list each time a result is rendered. It clears the adapter and adds one
 * header row: recently used notes, or note content with a tap-to-insert hint. It then appends the
 * results and tells the view whether any were found.
 */
package com.obnevio.mindmap.link

import androidx.annotation.StringRes
import app.tasks.callbacks.SyncStatusListener
import com.evernote.Evernote
import com.evernote.task.model.TaskNoteSearchWrapper
import com.evernote.task.ui.presenter.TaskNoteSearchPresenter
import com.obnevio.R

class NoteSearchPresenter(syncStatusListener: SyncStatusListener) :
    TaskNoteSearchPresenter(syncStatusListener) {

    /**
     * Resolves strings from the application context, so no view context is needed.
     */
    private fun getString(@StringRes strRes: Int): String =
        Evernote.getAppContext().getString(strRes)

    override fun renderResult(taskNoteSearchWrapper: TaskNoteSearchWrapper) {
        adapter.run {
            clear()
            val titleItem = if (taskNoteSearchWrapper.isRecentlyUsedNotes) {
                TitleItem(getString(R.string.recently_note))
            } else {
                TitleItem(
                    getString(R.string.notes_content),
                    getString(R.string.click_to_insert_note)
                )
            }
            add(titleItem)
            taskNoteSearchWrapper.taskNoteSearchInfos?.let {
                addAll(it)
            }
            // Only the title item means there are no results.
            val hasResults = this.size > 1
            // For example, a header plus three notes gives size 4: results are reported as present
            // and the empty flag is false.
            view.onSyncStatusChanged(
                hasResults,
                !hasResults,
                taskNoteSearchWrapper.isRecentlyUsedNotes
            )
        }
    }

    /**
     * Caps each search at eight results.
     */
    override fun getSearchLimit(): Int = 8
}
