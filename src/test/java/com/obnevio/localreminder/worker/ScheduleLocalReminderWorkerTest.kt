package com.obnevio.localreminder.worker

import android.app.Notification
import android.app.NotificationManager
import androidx.work.ListenableWorker
import com.evernote.android.job.ScheduledJobRunner
import com.evernote.signIn
import com.obnevio.R
import com.obnevio.localreminder.model.ScheduleLocalReminderWrapper
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ScheduleLocalReminderWorkerTest {

    @Test
    fun dueReminderOfAStoredAllDayEventIsPostedWithItsDay() {
        val app = RuntimeEnvironment.getApplication()
        signIn()
        // a local (never synced) all-day event of today with a reminder, organized by the user as EventViewModel creates it
        val now = System.currentTimeMillis()
        val midnight = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        val event = ScheduleEvent(guid = UUID.randomUUID().toString(), title = "Holiday", allDay = true,
            timeZone = TimeZone.getDefault().id, eventStartTime = midnight, eventEndTime = midnight + 2 * 86_400_000L,
            reminderTime = now, reminderType = 1, organizerId = "42")
        ScheduleEventDbHelper().updateOrInsertEvent(event)
        // ScheduleQueryAllLambda enqueues the worker with these tags
        val reminder = ScheduleLocalReminderWrapper(event)
        val params = ScheduledJobRunner.workerParameters(reminder.toInputData(),
            listOf(reminder.uniqueReminderTag, "immediate_${reminder.reminderTime}"))

        assertEquals(ListenableWorker.Result.success(), ScheduleLocalReminderWorker(app, params).doWork())
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java))
            .getNotification(reminder.uniqueReminderTag, reminder.uniqueIntId)
        val text = SimpleDateFormat(app.getString(R.string.task_reminder_time_format_all_day), Locale.getDefault()).format(midnight)
        assertEquals(text, posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }
}
