package com.evernote.util

import com.evernote.client.Account2
import com.obnevio.localreminder.handler.NoteReminderHandler
import com.obnevio.localreminder.model.NoteLocalReminderWrapper
import logging2.Logger2
import java.util.Date

/**
 * Reminder notifications of notes: a reminder set in the note editor gets its local notification
 * scheduled at once, without waiting for the next full reschedule.
 */
object NotificationPrefs {

    private val LOG = Logger2.forClass(NotificationPrefs::class.java)

    /**
     * Schedules the notification of a personal note's reminder due at [date]. A date already past
     * schedules nothing. The WorkManager lookup blocks, so it runs off the caller's thread.
     */
    @JvmStatic
    fun scheduleReminder(account: Account2, noteGuid: String?, title: String?, date: Date?) {
        if (noteGuid == null || date == null || date.time <= System.currentTimeMillis()) {
            return
        }
        LOG.debug("scheduleReminder: $noteGuid of ${account.userId} at $date", null)
        val wrapper = NoteLocalReminderWrapper(noteGuid, null, date.time, title ?: "")
        BackgroundExecutors.executor.execute {
            try {
                NoteReminderHandler.sharedInstance.scheduleReminder(wrapper)
            } catch (e: Exception) {
                LOG.error("scheduleReminder failed", e)
            }
        }
    }
}
