/*
 * Checks a schedule event's stored state before posting its reminder. The event, loaded by guid
 * through a lazily created ScheduleEventDbHelper, must exist, be local data or dirty, be active,
 * have a reminder and not be finished. Each failed check logs the reason and ends the job.
 */
package com.obnevio.localreminder.worker

import android.content.Context
import androidx.work.WorkerParameters
import com.obnevio.localreminder.model.AbsLocalReminder
import com.obnevio.localreminder.model.ScheduleLocalReminderWrapper
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper
import com.obnevio.task.calendar.helper.formatTime
import logging.LocalReminderLogger

class ScheduleLocalReminderWorker(
    context: Context,
    workerParameters: WorkerParameters
) : BaseReminderWorker<AbsLocalReminder>(context, workerParameters) {

    private val calendarHelper by lazy {
        ScheduleEventDbHelper()
    }
    override fun handleReminder(reminder: AbsLocalReminder) {
        reminder as ScheduleLocalReminderWrapper
        val scheduleEvent = calendarHelper.findEventByGuid(
            reminder.scheduleEvent.guid
        )
        if (scheduleEvent == null) {
            LocalReminderLogger.logInfo("event:${reminder.title} is not exist in db, skip")
            return
        }

        if (!scheduleEvent.isLocalData() && !scheduleEvent.isDirty()) {
            LocalReminderLogger.logInfo("event:${reminder.title} is not local data and not dirty, skip")
            return
        }

        if (!scheduleEvent.isActive) {
            LocalReminderLogger.logInfo("event:${reminder.title} is not active in db, skip")
            return
        }

        if (!scheduleEvent.hasReminder()) {
            LocalReminderLogger.logInfo("event:${reminder.title} has no reminder in db, skip")
            return
        }

        if (scheduleEvent.isFinished) {
            LocalReminderLogger.logInfo("event:${reminder.title} is already done in db, skip")
            return
        }

        val immediateReminderTime = getImmediateReminderTime()
        // Notifies only when the tag time exactly equals the stored reminder time. A job without
        // an immediate tag reads 0, so it is skipped unless the stored time is also 0. Example: a
        // tag of 5000 with a stored time of 7000 means the reminder moved, so this run shows
        // nothing.
        if (immediateReminderTime != scheduleEvent.reminderTime) {
            LocalReminderLogger.logInfo("event:${reminder.title} reminder in tag is " +
                "${immediateReminderTime.formatTime()} but in db is " +
                "${scheduleEvent.reminderTime.formatTime()}, skip")
            return
        }

        showReminderNotification(
            reminder,
            ScheduleReminderBuilder(
                this,
                reminder
            )
        )
    }
}
