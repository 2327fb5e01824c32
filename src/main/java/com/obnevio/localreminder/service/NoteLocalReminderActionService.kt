/*
 * Handles the done action from a note reminder notification on the IntentService worker thread. It
 * reads the serialized note wrapper and starts the reminder completion through ReminderAsyncTask
 * with a logging callback. It then cancels the matching notification by its tag and int id.
 */
package com.obnevio.localreminder.service

import android.app.IntentService
import android.content.Intent
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.util.AccountUtils
import com.obnevio.localreminder.model.NoteLocalReminderWrapper
import com.evernote.util.DisplayUtil

private const val ACTION_NOTE_DONE = "com.obnevio.note.action.DONE"
private const val EXTRA_NOTE = "com.obnevio.note.extra.NOTE"

class NoteLocalReminderActionService : IntentService("com.obnevio.localreminder.service.NoteLocalReminderActionService") {
    override fun onHandleIntent(intent: Intent?) {
        // A missing extra, or one of another type, gives null, and the action then does nothing.
        val reminder = intent?.getSerializableExtra(EXTRA_NOTE) as? NoteLocalReminderWrapper
        when (intent?.action) {
            ACTION_NOTE_DONE -> {
                reminder?.run {
                    ReminderAsyncTask(
                            applicationContext,
                            AccountUtils.accountManager().getAccount(),
                            this.noteGuid,
                            this.linkedNotebookGuid,
                            NoteCompleteCallback(this)
                    ).completeReminder(true, true)

                    DisplayUtil.getNotificationManager(applicationContext)?.cancel(uniqueReminderTag, uniqueIntId)
                }
            }
        }
    }
}
