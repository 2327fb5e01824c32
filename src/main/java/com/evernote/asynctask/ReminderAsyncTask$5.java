package com.evernote.asynctask;

import android.os.AsyncTask;

/**
 * Runs moveReminder in the background for the outer task's note and notebook. A thrown exception,
 * including the empty swapGuid case for UP and DOWN, reaches the callback through onPostExecute.
 * Cancellation reaches it as onPreExecute.
 */
class ReminderAsyncTask$5
        extends AsyncTask<Void, Void, Void>
{
    Exception exception;
    final ReminderAsyncTask task;
    final ReminderAsyncTask.MoveDirection direction;
    final boolean doSync;
    final boolean sendUpdateBroadcast;
    final long swapDate;
    final String swapGuid;
    final long taskDate;

    ReminderAsyncTask$5(final ReminderAsyncTask task, final ReminderAsyncTask.MoveDirection direction, final boolean doSync, final boolean sendUpdateBroadcast, final long swapDate, final String swapGuid, final long taskDate) {
        super();
        this.task = task;
        this.direction = direction;
        this.doSync = doSync;
        this.sendUpdateBroadcast = sendUpdateBroadcast;
        this.swapDate = swapDate;
        this.swapGuid = swapGuid;
        this.taskDate = taskDate;
    }

    protected void onCancelled() {
        this.task.callback.onPreExecute();
    }

    protected Void doInBackground(final Void... array) {
        try {
            ReminderAsyncTask.moveReminder(this.task.context, this.task.account, this.task.guid, this.task.linkedNotebookGuid, this.direction, this.doSync, this.sendUpdateBroadcast, this.swapDate, this.swapGuid, this.taskDate);
        } catch (Exception ex) {
            this.exception = ex;
        }
        return null;
    }

    protected void onPostExecute(final Void result) {
        this.task.callback.onPostExecute(this.exception, null);
    }
}
