/*
 * Moves a note's reminder to the top of a notebook's reminder order. It first pushes existing
 * reminders up, then places this note in the freed gap, then tells listeners the order changed and
 * clears the fragment's progress once no tasks remain.
 */
package com.evernote.ui;

import com.evernote.Evernote;
import com.evernote.MiscUtils;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.util.ReminderUtils;
import lock.DraftLockManager;
import logging2.Logger2;

import java.io.IOException;

final class ReminderMoveRunnable implements Runnable {

    final NoteListFragment fragment;

    final String linkedNotebookGuid;

    final String noteGuid;

    final String notebookGuid;

    final long reminderTime;

    ReminderMoveRunnable(NoteListFragment noteListFragment, long reminderTime, String notebookGuid, String linkedNotebookGuid, String noteGuid) {
        this.fragment = noteListFragment;
        this.reminderTime = reminderTime;
        this.notebookGuid = notebookGuid;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.noteGuid = noteGuid;
    }

    @Override
    public void run() {
        // The debug line is built only when debugging is enabled.
        if (NoteListFragment.DEBUG_ENABLED) {
            Logger2 logger = NoteListFragment.LOG;
            StringBuilder builder = new StringBuilder("bulk moving reminders up if they are >= ");
            builder.append(this.reminderTime);
            builder.append(" for ");
            builder.append(this.notebookGuid);
            builder.append(" and linked nb: ");
            MiscUtils.appendAndLog(builder, this.linkedNotebookGuid, logger, null);
        }
        NoteListFragment noteListFragment = this.fragment;
        // Reminders at or after reminderTime are shifted with a step of 5000, which opens a window
        // starting at reminderTime for the moved note.
        noteListFragment.bulkMoveReminders(this.notebookGuid, this.linkedNotebookGuid, this.reminderTime, false, 5000);
        try {
            // The last millisecond of that window. For example, a reminderTime of 1000 gives 5999,
            // which is passed as both time values of the move.
            long time = this.reminderTime + 5000L - 1L;
            // The note stays locked only for the move. The finally block releases it even when the
            // move throws, and a failure on unlock is only logged.
            DraftLockManager.getInstance().lock(this.noteGuid);
            ReminderAsyncTask.moveReminder(Evernote.getAppContext(), this.fragment.getAccount(), this.noteGuid, this.linkedNotebookGuid, ReminderAsyncTask.MoveDirection.TOP, false, false, time, this.noteGuid, time);
            // The order-changed broadcast is sent only after the move returns. An exception from
            // the move leaves after the finally block, so neither this nor the post below runs.
            ReminderUtils.sendReminderViewOrderChanged(Evernote.getAppContext());
        } finally {
            try {
                DraftLockManager.getInstance().unlock(this.noteGuid);
            } catch (RuntimeException e) {
                NoteListFragment.LOG.debug("note " + this.noteGuid + "should have been locked but wasn't", e);
            }
        }
        // Posted to the fragment's uiHandler, so the task counter and progress state change
        // through that handler.
        this.fragment.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                NoteListFragment noteListFragment = ReminderMoveRunnable.this.fragment;
                noteListFragment.activeTasks--;
                // Progress is turned off only when the fragment is attached and this was the last
                // active task. Otherwise other tasks still show it.
                if (ReminderMoveRunnable.this.fragment.isAttachedToActivity() && ReminderMoveRunnable.this.fragment.activeTasks == 0) {
                    ReminderMoveRunnable.this.fragment.setProgressWhenFocused(false);
                }
            }
        });
    }
}
