/*
 * Task summary for a multi-note delete that adds an undo action: a localized undo label and a
 * click listener that restores the notes that were deleted. It keeps the delete task for its
 * fragment and linked flag, a context for the label string, and the shared reference through which
 * the listener reads the summary.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.evernote.client.Account2;
import com.obnevio.R;

import java.util.concurrent.atomic.AtomicReference;

class UndoAction extends MultiNoteAsyncTask.TaskSummary {

    final DeleteNotesAsyncTask deleteTask;
    final Context context;
    final AtomicReference undoAction;

    UndoAction(DeleteNotesAsyncTask deleteTask, Account2 account, MultiNoteAsyncTask.TaskMode mode,
               int taskCount, Context context, AtomicReference undoAction) {
        super(account, mode, taskCount);
        this.deleteTask = deleteTask;
        this.context = context;
        this.undoAction = undoAction;
    }

    @Nullable
    @Override
    protected String getActionText() {
        return context.getString(R.string.undo);
    }

    @Nullable
    @Override
    protected View.OnClickListener getActionListener() {
        // A new listener is created on each call, and each one holds this summary.
        return new UndoClickListener(this);
    }
}
