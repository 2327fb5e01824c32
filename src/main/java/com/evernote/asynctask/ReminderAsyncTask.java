/*
 * Writes a note's reminder fields (task_date, task_due_date, task_complete_date) through the
 * account's provider and then reports the change. Each write picks the linked-notes table when
 * linkedNotebookGuid is non-null and the personal note table otherwise. It calls onNoteChanged
 * first, marks the row dirty and ends in notifyReminderChanged, which may request a sync and send
 * a reminder-changed broadcast. The four instance methods run their work in an AsyncTask and
 * report to the TaskCallback: onPostExecute with any caught exception, or onPreExecute on
 * cancellation. moveReminder and completeReminderInDb do their writes on the caller's thread, and
 * moveReminder can also swap dates between two notes.
 */
package com.evernote.asynctask;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.publicinterface.NoteEventBuilder;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.localreminder.handler.NoteReminderHandler;

import app.ext.BroadcastKt;
import app.types.NotificationLevel;
import noteupdate.EvernoteDatabaseUpdateHelper;
import logging2.Logger2;

import java.util.Calendar;
import java.util.Date;

public class ReminderAsyncTask
{
    protected static final  Logger2 logger       = Logger2.forClass(ReminderAsyncTask.class);
    protected               Account2 account;
    protected               Context  context;
    protected               String   guid;
    /**
     * Null means a personal note. A non-null value sends every note update to the linked-notes
     * table, and in setReminderDate it also selects the linked notebook row to update.
     */
    protected               String   linkedNotebookGuid;
    /**
     * Rows of the linked notebook changed by setReminderDate's subscription update. It is written
     * on the worker thread and read in onPostExecute to decide whether to show the toast.
     */
    protected               int      updateCount = 0;
    /**
     * Receives onPostExecute with the caught exception, or null, after each background task, and
     * onPreExecute when a task is cancelled.
     */
    protected               TaskCallback callback;

    /**
     * Every argument except linkedNotebookGuid must be non-null, or an IllegalArgumentException
     * with no message is thrown. linkedNotebookGuid may be null and only chooses the table.
     */
    public ReminderAsyncTask(final Context context, final Account2 account, final String guid, final String linkedNotebookGuid, final TaskCallback callback)
    {
        if (callback == null || context == null || account == null || guid == null)
        {
            throw new IllegalArgumentException();
        }
        else
        {
            this.context = context;
            this.account = account;
            this.guid = guid;
            this.linkedNotebookGuid = linkedNotebookGuid;
            this.callback = callback;
            updateCount = 0;
        }
    }

    /**
     * TOP and BOTTOM rewrite only the moved note's task_date. UP and DOWN also write a second
     * note, given by swap guid and swap date.
     */
    public static enum MoveDirection
    {
        TOP, UP, DOWN, BOTTOM;

        private MoveDirection()
        {
        }
    }

    /**
     * The caller supplies the new dates and nothing here reads the current ones. For UP or DOWN
     * the note gets taskDate and swapNoteGuid gets swapNoteDate, e.g. taskDate=200 and
     * swapNoteDate=100 leave the note at 200 and the other note at 100. A null direction matches
     * no branch, so nothing is written, yet the notification at the end still runs.
     */
    public static void moveReminder(final Context context, @NonNull final Account2 account, final String noteGuid, final String linkedNotebookGuid, final MoveDirection direction, final boolean doSync, final boolean sendUpdateBroadcast, final long swapNoteDate, final String swapNoteGuid, final long taskDate)
    {
        if (direction != MoveDirection.UP && direction != MoveDirection.DOWN)
        {
            if (direction == MoveDirection.BOTTOM || direction == MoveDirection.TOP)
            {
                final ContentValues contentValues = new ContentValues();
                // Called before the row update, with whether the note belongs to a linked
                // notebook.
                EvernoteDatabaseUpdateHelper.onNoteChanged(account, noteGuid, linkedNotebookGuid != null);
                if (linkedNotebookGuid != null)
                {
                    contentValues.put("task_date", taskDate);
                    contentValues.put("dirty", String.valueOf(1));
                    account.getTimeProvider().update(ProviderContract.LinkedNotesContract.CONTENT_URI, contentValues, "guid=?", new String[] { noteGuid });
                }
                else
                {
                    contentValues.put("task_date", taskDate);
                    contentValues.put("dirty", String.valueOf(1));
                    account.getTimeProvider().update(ProviderContract.NoteDirectUris.NOTE_URI, contentValues, "guid=?", new String[] { noteGuid });
                }
            }
        }
        else
        {
            // Checked before either row is touched, so a null or empty swap guid fails with
            // nothing written and no notification.
            if (TextUtils.isEmpty(swapNoteGuid))
            {
                throw new IllegalArgumentException("swapNoteGuid is null or empty");
            }
            else
            {
                final ContentValues contentValues2 = new ContentValues();
                // First pass updates this note, second pass the note it swaps places with
                for (int i = 0; i < 2; i++)
                {
                    // Boxed so both branches feed the same put(String, Long) call below.
                    Long taskDate1;
                    String rowGuid;
                    if (i == 0)
                    {
                        rowGuid = noteGuid;
                        taskDate1 = taskDate;
                    }
                    else
                    {
                        rowGuid = swapNoteGuid;
                        taskDate1 = swapNoteDate;
                    }
                    EvernoteDatabaseUpdateHelper.onNoteChanged(account, rowGuid, linkedNotebookGuid != null);
                    if (linkedNotebookGuid != null)
                    {
                        contentValues2.put("task_date", taskDate1);
                        contentValues2.put("dirty", String.valueOf(1));
                        account.getTimeProvider().update(ProviderContract.LinkedNotesContract.CONTENT_URI, contentValues2, "guid=?", new String[] { rowGuid });
                    }
                    else
                    {
                        contentValues2.put("task_date", taskDate1);
                        contentValues2.put("dirty", String.valueOf(1));
                        account.getTimeProvider().update(ProviderContract.NoteDirectUris.NOTE_URI, contentValues2, "guid=?", new String[] { rowGuid });
                    }
                    // Reset so the second pass starts from an empty set of values.
                    contentValues2.clear();
                }
            }
        }
        // Only noteGuid is named in the broadcast, even after a swap that also changed
        // swapNoteGuid's row.
        notifyReminderChanged(context, account, doSync, sendUpdateBroadcast, noteGuid);
    }

    /**
     * Stamps task_complete_date with the current time, notifies, then cancels the local reminder
     * for the note. It runs on the caller's thread, which is why completeReminder calls it from
     * its worker.
     */
    public static void completeReminderInDb(final Context context, final Account2 account, final String noteGuid, final String linkedNotebookGuid, final boolean doSync, final boolean sendUpdateBroadcast)
    {
        final ContentValues contentValues = new ContentValues();
        final Date date = new Date();
        EvernoteDatabaseUpdateHelper.onNoteChanged(account, noteGuid, linkedNotebookGuid != null);
        if (linkedNotebookGuid != null)
        {
            contentValues.put("task_complete_date", date.getTime());
            contentValues.put("dirty", String.valueOf(1));
        }
        else
        {
            contentValues.put("task_complete_date", date.getTime());
            contentValues.put("dirty", String.valueOf(1));
        }
        if (linkedNotebookGuid != null)
        {
            account.getTimeProvider().update(ProviderContract.LinkedNotesContract.CONTENT_URI, contentValues, "guid=?", new String[] { noteGuid });
        }
        else
        {
            account.getTimeProvider().update(ProviderContract.NoteDirectUris.NOTE_URI, contentValues, "guid=?", new String[] { noteGuid });
        }
        notifyReminderChanged(context, account, doSync, sendUpdateBroadcast, noteGuid);
        NoteReminderHandler.getSharedInstance().cancelReminder(noteGuid);
    }

    /**
     * The two steps are independent. doSync requests a sync of the given account,
     * sendUpdateBroadcast sends a reminder-changed note event for note_guid, and with both false
     * nothing happens.
     */
    protected static void notifyReminderChanged(final Context context, final Account2 account, final boolean doSync, final boolean sendUpdateBroadcast, final String note_guid)
    {
        if (doSync)
        {
            final Class<ReminderAsyncTask> clazz = ReminderAsyncTask.class;
            final Context appContext = Evernote.getAppContext();
            // the reminder's own account: a change to a note of another account syncs that account
            final com.evernote.client.SyncService.SyncOptions options = new com.evernote.client.SyncService.SyncOptions(account, false, com.evernote.client.SyncService.SyncOptionSource.BY_APP_IMP, false);
            // The reason string carries this class's name, e.g.
            // "updateSync,com.evernote.asynctask.ReminderAsyncTask".
            com.evernote.client.SyncService.requestSync(appContext, options, "updateSync," + clazz.getName());
        }
        if (sendUpdateBroadcast)
        {
            final NoteEventBuilder builder = new NoteEventBuilder();
            builder.setAccount(account);
            builder.setGuid(note_guid);
            builder.setNoteType(2);
            builder.setReminderChanged(true);
            BroadcastKt.sendAppBroadcast(context, builder.build());
        }
    }

    /**
     * clearDueDate=true nulls task_due_date and sets task_date to now. Otherwise task_due_date
     * becomes timeInMillis rounded down to the minute and task_date is left alone. Either way
     * task_complete_date is nulled, so a completed reminder is open again.
     */
    @SuppressLint({"StaticFieldLeak"})
    public void setReminderDate(final long timeInMillis, final boolean doSync, final boolean sendUpdateBroadcast, final boolean clearDueDate)
    {
        try
        {
            final Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(timeInMillis);
            // Fields 13 and 14 are Calendar.SECOND and Calendar.MILLISECOND, so 10:15:42.517
            // becomes 10:15:00.000 in the default time zone.
            instance.set(13, 0);
            instance.set(14, 0);
            final long dueDate = instance.getTimeInMillis();
            // Taken on the calling thread, so task_date records when the call was made, not when
            // the worker runs.
            final Date date = new Date();
            // The anonymous task holds this ReminderAsyncTask for its whole run and reads and
            // writes its fields, which the StaticFieldLeak suppression above covers.
            new AsyncTask<Void, Void, Void>() {
                Exception exception;
                
                // A cancelled AsyncTask skips onPostExecute. Cancellation therefore reaches the
                // callback only as onPreExecute, with no onPostExecute.
                protected void onCancelled() {
                    ReminderAsyncTask.this.callback.onPreExecute();
                }
                
                protected Void doInBackground(final Void... array) {
                    try {
                        final ContentValues contentValues = new ContentValues();
                        if (ReminderAsyncTask.this.linkedNotebookGuid != null) {
                            if (clearDueDate) {
                                contentValues.put("task_due_date", (Integer)null);
                                contentValues.put("task_date", date.getTime());
                            }
                            else {
                                contentValues.put("task_due_date", dueDate);
                            }
                            contentValues.put("task_complete_date", (Integer)null);
                            contentValues.put("dirty", String.valueOf(1));
                        }
                        else {
                            if (clearDueDate) {
                                contentValues.put("task_due_date", (Integer)null);
                                contentValues.put("task_date", date.getTime());
                            }
                            else {
                                contentValues.put("task_due_date", dueDate);
                            }
                            contentValues.put("task_complete_date", (Integer)null);
                            contentValues.put("dirty", String.valueOf(1));
                        }
                        // Called before the row update, with whether the note is linked.
                        EvernoteDatabaseUpdateHelper.onNoteChanged(ReminderAsyncTask.this.account, ReminderAsyncTask.this.guid, ReminderAsyncTask.this.linkedNotebookGuid != null);
                        if (ReminderAsyncTask.this.linkedNotebookGuid != null) {
                            if (ReminderAsyncTask.this.account != null) {
                                ReminderAsyncTask.this.account.getTimeProvider().update(ProviderContract.LinkedNotesContract.CONTENT_URI, contentValues, "guid=?", new String[] { ReminderAsyncTask.this.guid });
                            }
                            contentValues.clear();
                            // For a linked note the notebook's subscription is raised to
                            // NOTIFICATION only where it is currently NONE. Other levels are left
                            // untouched by the where clause.
                            contentValues.put("subscription_settings", Integer.valueOf(NotificationLevel.NOTIFICATION.getValue()));
                            contentValues.put("are_subscription_settings_dirty", Integer.valueOf(1));
                            // The returned row count becomes updateCount, and it is 0 when the
                            // notebook was not at NONE.
                            ReminderAsyncTask.this.updateCount = ReminderAsyncTask.this.account.getTimeProvider().update(ProviderContract.LinkedNotebookUri.CONTENT_URI, contentValues, "guid=? AND subscription_settings=" + NotificationLevel.NONE.getValue(), new String[] { ReminderAsyncTask.this.linkedNotebookGuid });
                        }
                        else {
                            ReminderAsyncTask.this.account.getTimeProvider().update(ProviderContract.NoteDirectUris.NOTE_URI, contentValues, "guid=?", new String[] { ReminderAsyncTask.this.guid });
                        }
                        ReminderAsyncTask.notifyReminderChanged(ReminderAsyncTask.this.context, ReminderAsyncTask.this.account, doSync, sendUpdateBroadcast, ReminderAsyncTask.this.guid);
                        // Reschedules local reminders once the new due date is in the database.
                        NoteReminderHandler.getSharedInstance().refresh();
                    }
                    catch (Exception exception) {
                        this.exception = exception;
                    }
                    return null;
                }
                
                protected void onPostExecute(final Void result) {
                    // The toast shows only when the subscription update changed a row. updateCount
                    // starts at 0 in the constructor and only the linked path writes it. Toast
                    // errors are swallowed so the callback below still runs.
                    if (ReminderAsyncTask.this.updateCount > 0) {
                        try {
                            ToastUtils.show(R.string.reminder_settings_updated, 0, 0);
                        }
                        catch (Exception ignored) {}
                    }
                    ReminderAsyncTask.this.callback.onPostExecute(this.exception, null);
                }
            }.execute(new Void[0]);
        }
        catch (Exception ex) {
            // Reached when building or starting the task throws on the calling thread. The
            // callback then gets onPostExecute directly, with no background work done.
            this.callback.onPostExecute(ex, null);
        }
    }

    /**
     * Runs completeReminderInDb in the background. Any exception is passed to onPostExecute;
     * cancellation is reported as onPreExecute.
     */
    public void completeReminder(final boolean doSync, final boolean sendUpdateBroadcast)
    {
        logger.debug("completeReminder()::doSync=" + doSync + "::sendUpdateBroadcast=" + sendUpdateBroadcast, null);
        try
        {
            new AsyncTask<Void, Void, Void>() {
                Exception exception;

                protected Void doInBackground(final Void... array)
                {
                    try
                    {
                        // The database write, sync request and local reminder cancel all happen on
                        // the worker thread. Any exception from them is kept for onPostExecute.
                        completeReminderInDb(context, account, ReminderAsyncTask.this.guid, linkedNotebookGuid, doSync, sendUpdateBroadcast);
                    }
                    catch (Exception exception)
                    {
                        this.exception = exception;
                    }
                    return null;
                }

                protected void onCancelled()
                {
                    ReminderAsyncTask.this.callback.onPreExecute();
                }

                protected void onPostExecute(final Void result)
                {
                    ReminderAsyncTask.this.callback.onPostExecute(this.exception, null);
                }
            }.execute(new Void[0]);
        }
        catch (Exception ex)
        {
            this.callback.onPostExecute(ex, null);
        }
    }

    /**
     * keepTaskDate=true nulls only task_due_date and task_complete_date, while false also nulls
     * task_date. Unlike setReminderDate, the local reminder is cancelled rather than refreshed.
     */
    public void clearReminder(final boolean doSync, final boolean sendUpdateBroadcast, final boolean keepTaskDate)
    {
        try
        {
            new AsyncTask<Void, Void, Void>() {
                Exception exception;
                
                protected void onCancelled() {
                    ReminderAsyncTask.this.callback.onPreExecute();
                }
                
                protected Void doInBackground(final Void... array) {
                    try {
                        final ContentValues contentValues = new ContentValues();
                        if (ReminderAsyncTask.this.linkedNotebookGuid != null) {
                            if (keepTaskDate) {
                                // putNull and put with a null Integer both store NULL for the
                                // column, so the two branches differ only in whether task_date is
                                // included.
                                contentValues.putNull("task_due_date");
                                contentValues.putNull("task_complete_date");
                            }
                            else {
                                contentValues.put("task_due_date", (Integer)null);
                                contentValues.put("task_date", (Integer)null);
                                contentValues.put("task_complete_date", (Integer)null);
                            }
                            contentValues.put("dirty", String.valueOf(1));
                        }
                        else {
                            if (keepTaskDate) {
                                contentValues.putNull("task_due_date");
                                contentValues.putNull("task_complete_date");
                            }
                            else {
                                contentValues.put("task_due_date", (Integer)null);
                                contentValues.put("task_date", (Integer)null);
                                contentValues.put("task_complete_date", (Integer)null);
                            }
                            contentValues.put("dirty", String.valueOf(1));
                        }
                        EvernoteDatabaseUpdateHelper.onNoteChanged(ReminderAsyncTask.this.account, ReminderAsyncTask.this.guid, ReminderAsyncTask.this.linkedNotebookGuid != null);
                        if (ReminderAsyncTask.this.linkedNotebookGuid != null) {
                            ReminderAsyncTask.this.account.getTimeProvider().update(ProviderContract.LinkedNotesContract.CONTENT_URI, contentValues, "guid=?", new String[] { ReminderAsyncTask.this.guid });
                        }
                        else {
                            ReminderAsyncTask.this.account.getTimeProvider().update(ProviderContract.NoteDirectUris.NOTE_URI, contentValues, "guid=?", new String[] { ReminderAsyncTask.this.guid });
                        }
                        ReminderAsyncTask.notifyReminderChanged(ReminderAsyncTask.this.context, ReminderAsyncTask.this.account, doSync, sendUpdateBroadcast, ReminderAsyncTask.this.guid);
                        NoteReminderHandler.getSharedInstance().cancelReminder(ReminderAsyncTask.this.guid);
                    }
                    catch (Exception exception) {
                        this.exception = exception;
                    }
                    return null;
                }
                
                protected void onPostExecute(final Void result) {
                    ReminderAsyncTask.this.callback.onPostExecute(this.exception, null);
                }
            }.execute(new Void[0]);
        }
        catch (Exception ex) {
            this.callback.onPostExecute(ex, null);
        }
    }

    /**
     * Clears only task_complete_date and leaves task_date and the due date as they were. The local
     * reminders are then rescheduled.
     */
    public void undoReminderDone(final boolean doSync, final boolean sendUpdateBroadcast)
    {
        logger.debug("undoReminderDone()::doSync=" + doSync + "::sendUpdateBroadcast=" + sendUpdateBroadcast, null);
        try
        {
            new AsyncTask<Void, Void, Void>() {
                Exception exception;

                protected void onCancelled()
                {
                    ReminderAsyncTask.this.callback.onPreExecute();
                }

                protected Void doInBackground(final Void... array)
                {
                    try
                    {
                        final ContentValues contentValues = new ContentValues();
                        if (ReminderAsyncTask.this.linkedNotebookGuid != null)
                        {
                            contentValues.put("task_complete_date", (Integer)null);
                            contentValues.put("dirty", String.valueOf(1));
                        }
                        else
                        {
                            contentValues.put("task_complete_date", (Integer)null);
                            contentValues.put("dirty", String.valueOf(1));
                        }
                        EvernoteDatabaseUpdateHelper.onNoteChanged(ReminderAsyncTask.this.account, ReminderAsyncTask.this.guid, ReminderAsyncTask.this.linkedNotebookGuid != null);
                        if (ReminderAsyncTask.this.linkedNotebookGuid != null)
                        {
                            ReminderAsyncTask.this.account.getTimeProvider().update(ProviderContract.LinkedNotesContract.CONTENT_URI, contentValues, "guid=?", new String[]{ReminderAsyncTask.this.guid});
                        }
                        else
                        {
                            ReminderAsyncTask.this.account.getTimeProvider().update(ProviderContract.NoteDirectUris.NOTE_URI, contentValues, "guid=?", new String[]{ReminderAsyncTask.this.guid});
                        }
                        // Notification runs before the refresh. A failure in either is caught and
                        // handed to onPostExecute.
                        notifyReminderChanged(ReminderAsyncTask.this.context, ReminderAsyncTask.this.account, doSync, sendUpdateBroadcast, ReminderAsyncTask.this.guid);
                        NoteReminderHandler.getSharedInstance().refresh();
                    }
                    catch (Exception exception)
                    {
                        this.exception = exception;
                    }
                    return null;
                }

                protected void onPostExecute(final Void result)
                {
                    ReminderAsyncTask.this.callback.onPostExecute(this.exception, null);
                }
            }.execute(new Void[0]);
        }
        catch (Exception ex)
        {
            this.callback.onPostExecute(ex, null);
        }
    }
}
