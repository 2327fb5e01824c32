/*
 * Handles the result of moving a single note from a personal notebook into co_space. All its state
 * lives in the wrapped MoveNoteToSpaceCallback, so every callback sharing that shouldMoveList sees
 * the same progress, and whichever records the outcome that completes the batch starts the move.
 */
package com.evernote.ui;

import com.caverock.androidsvg.g;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.retrofit.error.ApiErrors;

import app.errors.RetryHandler;

/**
 * Records one note's outcome under noteId in shouldMoveList. cancel() is the success path and onError
 * the failure path.
 */
class VelviTraMoveToPersonalCallback implements RetryHandler {
    final MoveNoteToSpaceCallback moveTask;

    VelviTraMoveToPersonalCallback(MoveNoteToSpaceCallback moveNoteToSpaceCallback) {
        this.moveTask = moveNoteToSpaceCallback;
    }

    @Override
    public void cancel() {
        MoveNoteToSpaceCallback moveNoteToSpaceCallback = this.moveTask;
        moveNoteToSpaceCallback.shouldMoveList.put(moveNoteToSpaceCallback.noteId, Boolean.TRUE);
        NoteListFragment.LOG.debug("coop_space: move note from personal notebook to co_space successful. ", null);
        // Only success is tracked and toasted; the toast names sharedGuid through the
        // co_space_move_notes_tip string.
        Tracker.trackEvent("SPACE", "move_note", "move_in_success", null);
        MoveNoteToSpaceCallback moveNoteToSpaceCallback2 = this.moveTask;
        ToastUtils.show(moveNoteToSpaceCallback2.fragment.getString(R.string.co_space_move_notes_tip, moveNoteToSpaceCallback2.sharedGuid), 1);
        // The batch is complete once shouldMoveList has as many keys as resultMap; only then is the
        // whole map passed to moveNoteToSpace.
        if (this.moveTask.shouldMoveList.size() >= this.moveTask.resultMap.size()) {
            NoteListFragment.moveNoteToSpace(this.moveTask.fragment, this.moveTask.shouldMoveList);
        }
    }

    @Override
    public void onError(ApiErrors.ApiError apiError) {
        MoveNoteToSpaceCallback moveNoteToSpaceCallback = this.moveTask;
        moveNoteToSpaceCallback.shouldMoveList.put(moveNoteToSpaceCallback.noteId, Boolean.FALSE);
        NoteListFragment.LOG.debug("coop_space: move note from personal notebook to co_space failed. ", null);
        // Failure applies the same completeness check, so a failed note still counts toward the
        // batch. Example: with a resultMap of 2 and one success already recorded, this failure
        // makes 2 >= 2 and the move starts.
        if (this.moveTask.shouldMoveList.size() >= this.moveTask.resultMap.size()) {
            NoteListFragment.moveNoteToSpace(this.moveTask.fragment, this.moveTask.shouldMoveList);
        }
        g.d(apiError.getCode());
    }
}
