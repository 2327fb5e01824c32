/*
 * Moves a note's reminder to the top of the reminder order. It first shifts the notebook's
 * reminders by -5000 relative to the given time. It then moves the note's reminder to a due time
 * 5000 below that time while holding the note's draft lock. Finally it decrements the fragment's
 * active task count on the UI handler.
 */
package com.evernote.ui;

import com.evernote.Evernote;
import com.evernote.MiscUtils;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.util.ReminderUtils;
import lock.DraftLockManager;

class BulkReminderMoveTask implements Runnable {

	final NoteListFragment fragment;
	final long reminderTime;
	final String notebookGuid;
	final String noteGuid;
	final String linkedNotebookGuid;

	BulkReminderMoveTask(NoteListFragment fragment, long reminderTime, String notebookGuid, String linkedNotebookGuid, String noteGuid) {
		this.fragment = fragment;
		this.reminderTime = reminderTime;
		this.notebookGuid = notebookGuid;
		this.linkedNotebookGuid = linkedNotebookGuid;
		this.noteGuid = noteGuid;
	}

	@Override
	public void run() {
		if (NoteListFragment.DEBUG_ENABLED) {
			MiscUtils.appendAndLog(
					new StringBuilder("bulk moving reminders down if they are <= ")
							.append(reminderTime)
							.append(" for ")
							.append(notebookGuid)
							.append(" and linked nb: "),
					linkedNotebookGuid,
					NoteListFragment.LOG,
					null
			);
		}
		// The -5000 offset matches bottomDueTime below: for reminderTime 100000, bottomDueTime is
		// 95000, passed as both due-time arguments of moveReminder.
		fragment.bulkMoveReminders(notebookGuid, linkedNotebookGuid, reminderTime, true, -5000);
		long bottomDueTime = reminderTime - 5000L;
		try {
			// The lock is held only around the move, and the finally block releases it even when
			// moveReminder or the broadcast throws.
			DraftLockManager.getInstance().lock(noteGuid);
			ReminderAsyncTask.moveReminder(Evernote.getAppContext(), fragment.getAccount(), noteGuid, linkedNotebookGuid, ReminderAsyncTask.MoveDirection.TOP, false, false, bottomDueTime, noteGuid, bottomDueTime);
			ReminderUtils.sendReminderViewOrderChanged(Evernote.getAppContext());
		} finally {
			// Make sure the note is unlocked
			try {
				DraftLockManager.getInstance().unlock(noteGuid);
			} catch (Exception exce) {
				NoteListFragment.LOG.debug(new StringBuilder("note ").append(noteGuid)
						.append("should have been locked but wasn't").toString(), exce);
			}
		}

		fragment.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				NoteListFragment fragment = BulkReminderMoveTask.this.fragment;
				int i = fragment.activeTasks - 1;
				fragment.activeTasks = i;
				// Progress is cleared only when this was the last active task and the fragment is
				// still attached, e.g. with two tasks running the first to finish leaves it shown.
				if (i == 0 && fragment.isAttachedToActivity()) {
					BulkReminderMoveTask.this.fragment.setProgressWhenFocused(false);
				}
			}
		});
	}
}
