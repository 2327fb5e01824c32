/*
 * Finds personal and linked note tasks due within the window from getNextDayRange and enqueues one
 * WorkManager request per note, unless one is already queued for the same time. Boot and
 * time-change checks arrive on the base class's handler thread, while refresh and scheduleReminder
 * run on the caller's thread. Every path ends in scheduleImmediateReminder, which blocks on
 * WorkManager futures. Each request is unique work named by the note's reminder tag and carries an
 * immediate_ tag holding its reminder time, which later calls read back to skip duplicates.
 */
package com.obnevio.localreminder.handler

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.evernote.Evernote
import com.evernote.provider.ProviderQueries
import com.evernote.publicinterface.ProviderContract
import com.evernote.util.AccountUtils
import com.obnevio.localreminder.model.NoteLocalReminderWrapper
import com.obnevio.localreminder.worker.NoteLocalReminderWorker
import com.obnevio.task.calendar.helper.formatTime
import logging.LocalReminderLogger
import java.util.concurrent.TimeUnit

/**
 * Schedules one-time WorkManager reminders for personal and linked notes due within the next day.
 */
class NoteReminderHandler : ReminderHandler() {

    companion object {
        @Volatile
        private var instance: NoteReminderHandler? = null

        @JvmStatic
        val sharedInstance: NoteReminderHandler
            get() = instance ?: synchronized(this) {
                instance ?: NoteReminderHandler().also {
                    instance = it
                }
            }
    }

    private fun scheduleImmediateReminder(wrapper: NoteLocalReminderWrapper) {
        // Stays false when no work exists or no immediate tag is found, so scheduling goes ahead.
        var hasImmediateReminder = false
        synchronized(this) {
            // get() blocks until WorkManager returns the infos for this unique work name. The lock
            // is the same monitor that rescheduleAllReminders holds, and it is reentrant.
            WorkManager.getInstance(Evernote.getAppContext()).getWorkInfosForUniqueWork(wrapper.uniqueReminderTag).get()?.let {
                if (it.isNotEmpty()) {
                    LocalReminderLogger.logIfEnabled("${wrapper.noteTitle} hasImmediateReminder workInfos: ${it.joinToString(transform = WorkInfoTagFormatter)}")
                    // Only the first tag containing immediate on the first work info is read. For
                    // immediate_5000, the text after the first underscore parses to 5000, so a
                    // reminder time of 5000 counts as already scheduled, while a different or
                    // unparseable value gives false.
                    hasImmediateReminder = it.first().tags.firstOrNull { it.contains("immediate") }?.let { personalNoteIdTag ->
                        personalNoteIdTag.substringAfter("_").toLongOrNull().let { existingNoteReminderTime ->
                            val already = wrapper.reminderTime == existingNoteReminderTime
                            if (already) {
                                LocalReminderLogger.logIfEnabled("${wrapper.noteTitle} already hasImmediateReminder at ${existingNoteReminderTime?.formatTime()} in WorkManager")
                            } else {
                                LocalReminderLogger.logIfEnabled("${wrapper.noteTitle} replaceImmediateReminder at ${existingNoteReminderTime?.formatTime()} in WorkManager, new time is ${wrapper.reminderTime.formatTime()}")
                            }
                            already
                        }
                    } ?: hasImmediateReminder
                }
            }
        }
        if (!hasImmediateReminder) {
            // Time left until the reminder; a reminder time already in the past gives a negative
            // delay.
            val diff = (wrapper.reminderTime - System.currentTimeMillis())
            val builder = OneTimeWorkRequest.Builder(NoteLocalReminderWorker::class.java)
                    .setInputData(wrapper.toInputData())
                    .addTag(wrapper.uniqueReminderTag)
                    .setInitialDelay(diff, TimeUnit.MILLISECONDS)
            // Uses the format the check above parses back, e.g. immediate_5000 for a reminder time
            // of 5000.
            builder.addTag(
                    StringBuilder("immediate")
                            .append('_')
                            .append(wrapper.reminderTime).toString()
            )
            val oneTimeWorkRequest = builder.build()
            LocalReminderLogger.logInfo(StringBuilder("add ").append(wrapper.uniqueReminderTag).append(" - ").append(wrapper.title).append(" to ").append("NoteLocalReminderWorker").append(" remind at ").append(LocalReminderLogger.formatTime(wrapper.reminderTime) + " by immediate").toString())
            // REPLACE cancels whatever is queued under this name, so a changed reminder time
            // supersedes the old request.
            WorkManager.getInstance(Evernote.getAppContext())
                    .beginUniqueWork(wrapper.uniqueReminderTag, ExistingWorkPolicy.REPLACE, oneTimeWorkRequest)
                    .enqueue()
        }
    }

    /**
     * When paid is true this reads personal notes with three columns. Otherwise it reads linked
     * notes in notebooks whose subscription_settings is above zero, adding the notebook guid as a
     * fourth column that NoteLocalReminderConverter reads only when four columns exist. Both keep
     * unfinished tasks due inside the range, earliest first.
     */
    private fun queryReminders(paid: Boolean): List<NoteLocalReminderWrapper> {
        try {
            val range = getNextDayRange()
            val queryBuilder = ProviderQueries.UriQueryBuilder()
            if (paid) {
                queryBuilder.from(ProviderContract.NoteDirectUris.CONTENT_URI).columns("guid", "title", "task_due_date").where("task_date IS NOT NULL AND task_due_date IS NOT NULL AND task_complete_date IS NULL AND task_due_date>= ? AND task_due_date<= ?")
                        .orderBy("task_due_date ASC")
            } else {
                queryBuilder.from(ProviderContract.LinkedNotesContract.NOTEBOOK_JOIN_URI).columns("linked_notes.guid", "linked_notes.title", "linked_notes.task_due_date", "linked_notes.linked_notebook_guid").where("remote_notebooks.subscription_settings > 0 AND linked_notes.task_date IS NOT NULL AND linked_notes.task_due_date IS NOT NULL AND linked_notes.task_complete_date IS NULL AND linked_notes.task_due_date>= ? AND linked_notes.task_due_date<= ?")
                        .orderBy("linked_notes.task_due_date ASC")
            }
            val queryResult = queryBuilder.args(range.first.toString(), range.second.toString())
                    .execute(AccountUtils.accountManager().account)
            return queryResult.toList(NoteLocalReminderConverter)
        } catch (t: Throwable) {
            // Any failure is logged and yields an empty list, so a failing personal query still
            // lets the linked query run.
            LocalReminderLogger.logError("fetch ${if (paid) {
                "personal"
            } else {
                "linked"
            }} note reminders error", t)
        }
        return emptyList()
    }

    /**
     * Holds the same monitor as scheduleImmediateReminder, so the lookup of a direct
     * scheduleReminder call waits until a whole pass has finished.
     */
    @Synchronized
    private fun rescheduleAllReminders() {
        val noteReminderList = ArrayList<NoteLocalReminderWrapper>()
        noteReminderList.addAll(queryReminders(true))
        noteReminderList.addAll(queryReminders(false))
        if (noteReminderList.isEmpty()) {
            LocalReminderLogger.logIfEnabled("no note reminders")
            return
        }
        for (noteLocalReminderWrapper in noteReminderList) {
            scheduleImmediateReminder(noteLocalReminderWrapper)
        }
    }

    override fun onTimeChangedMessage() {
        rescheduleAllReminders()
    }

    override fun onBootMessage() {
        rescheduleAllReminders()
    }

    /** Reschedules every note reminder, after the notes' reminders changed (a subscription flush). */
    fun refresh() {
        rescheduleAllReminders()
    }

    fun scheduleReminder(wrapper: NoteLocalReminderWrapper) {
        scheduleImmediateReminder(wrapper)
    }

    override fun cancelReminder(uniqueReminderTag: String) {
        // Callers pass the tag without its prefix; the unique work cancelled is note_ followed by
        // that tag.
        super.cancelReminder("note_$uniqueReminderTag")
    }
}
