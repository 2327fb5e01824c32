/*
 * Fills a notification builder for a calendar event reminder. Tapping opens the event detail
 * screen, the ticker is the reminder title, and the content text is the event start time. That
 * time is formatted with a pattern chosen by how near the event is. Each pattern is a string
 * resource used as a SimpleDateFormat pattern in the default locale.
 */
package com.obnevio.localreminder.worker

import android.text.format.DateUtils
import androidx.core.app.NotificationCompat
import com.obnevio.R
import com.obnevio.localreminder.model.ScheduleLocalReminderWrapper
import com.obnevio.task.calendar.EventDetailActivity
import com.obnevio.task.calendar.common.ScheduleEvent
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal class ScheduleReminderBuilder(
    private val worker: ScheduleLocalReminderWorker,
    private val localReminder: ScheduleLocalReminderWrapper,
) :
    (NotificationCompat.Builder) -> Unit {
    override fun invoke(builder: NotificationCompat.Builder) {
        builder.apply {
            val event: ScheduleEvent = localReminder.scheduleEvent
            setContentIntent(
                worker.createReminderPendingIntent(
                    EventDetailActivity.createIntent(
                        worker.applicationContext,
                        event, false
                    )
                )
            )
            // The checks run in order: all-day first, then today, then same calendar year, else
            // the year pattern. For example, a timed event tomorrow in the current year uses
            // task_reminder_time_format, and one next January uses the year pattern.
            val reminderTemplate: Int = if (event.isAllDay) {
                R.string.task_reminder_time_format_all_day
            } else if (DateUtils.isToday(event.eventStartTime)) {
                R.string.task_reminder_time_format_today
            } else {
                val currYear = Calendar.getInstance().let {
                    it.get(Calendar.YEAR)
                }
                // A second Calendar is set to the start time so its YEAR can be compared with the
                // current year read just above.
                if (Calendar.getInstance()
                        .let {
                            it.timeInMillis = event.eventStartTime
                            currYear == it.get(Calendar.YEAR)
                        }
                ) {
                    R.string.task_reminder_time_format
                } else {
                    R.string.task_reminder_time_format_year
                }
            }
            setContentText(
                SimpleDateFormat(
                    worker.applicationContext.getString(reminderTemplate), Locale.getDefault()
                )
                    .format(event.eventStartTime)
            )

            setTicker(localReminder.title)
        }
    }
}
