/*
 * Click handler behind the undo action: each click starts a restore task for the notes the delete
 * recorded as succeeded, using the delete task's fragment and its includeLinked flag.
 */
package com.evernote.asynctask;

import android.view.View;

import com.evernote.ui.EvernoteFragment;

class UndoClickListener implements View.OnClickListener {

    final UndoAction undoAction;

    UndoClickListener(UndoAction undoAction) {
        this.undoAction = undoAction;
    }

    @Override
    public void onClick(View v) {
        try {
            // The succeeded list is read at click time through the shared reference, which the
            // delete task set to this same summary, so it holds the resolved guids collected by
            // the delete loop.
            new RestoreNoteAsyncTask((EvernoteFragment) undoAction.deleteTask.fragment, undoAction.account,
                    ((MultiNoteAsyncTask.TaskSummary) undoAction.undoAction.get()).getSucceededItems(),
                    undoAction.deleteTask.includeLinked)
                        .executeMultiNoteTask();
        } catch (Exception e) {
            // A failed restore is only logged, together with its exception.
            DeleteNotesAsyncTask.LOG.error("DeleteNotesAsyncTask(): error while trying to restore notes", e);
        }
    }
}
