package com.evernote.ui

import app.errors.RetryHandler
import com.caverock.androidsvg.g
import com.obnevio.retrofit.error.ApiErrors

/**
 * The answer to moving the selected notes of a co-space into another notebook of that space, as
 * one request: every note of the selection is recorded under its guid in results (true on success,
 * false on failure), and the batch is then reported through NoteListFragment.moveNoteToSpace, as
 * the one-note callbacks (VelviTraMoveToPersonalCallback) do. cancel() is the success path.
 */
internal class NoteListLoadCallback(
    val fragment: NoteListFragment,
    val notes: HashMap<Int, String>,
    val results: HashMap<String, Boolean>
) : RetryHandler {

    override fun cancel() {
        record(true)
        NoteListFragment.LOG.debug("coop_space: move notes to notebook of co_space successful. ", null)
    }

    override fun onError(error: ApiErrors.ApiError) {
        record(false)
        NoteListFragment.LOG.debug("coop_space: move notes to notebook of co_space failed. ", null)
        g.d(error.code)
    }

    private fun record(moved: Boolean) {
        for (guid in notes.values) {
            results[guid] = moved
        }
        NoteListFragment.moveNoteToSpace(fragment, results)
    }
}
