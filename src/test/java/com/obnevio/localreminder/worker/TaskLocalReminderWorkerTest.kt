package com.obnevio.localreminder.worker

import android.app.Notification
import android.app.NotificationManager
import android.os.PowerManager
import androidx.work.ListenableWorker
import com.evernote.signIn
import com.evernote.task.model.Task
import com.evernote.android.job.ScheduledJobRunner
import com.obnevio.localreminder.model.TaskLocalReminderWrapper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class TaskLocalReminderWorkerTest {

    @Test
    fun dueReminderOfAStoredOpenAllDayTaskIsPostedWhileTheScreenIsOn() {
        val app = RuntimeEnvironment.getApplication()
        // user 42 is stored and made active as EvernoteService.finishLogIn does; the open all-day task stands in its database
        val account = signIn()
        val due = System.currentTimeMillis() + 3_600_000
        val task = Task.newTask().guid(UUID.randomUUID().toString()).title("Call the plumber").taskListId("default")
            .dueTime(due).reminderTime(due - 600_000).isIncludeTimeInDueTime(false).taskState(1).active(0).build()
        account.databaseHelper.writableDatabase.insertOrThrow("task", null, task.toContentValues())
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(true)

        // the work request as TaskLocalReminderHandler enqueues it: the reminder as input, its time in a tag
        val reminder = TaskLocalReminderWrapper(task)
        val params = ScheduledJobRunner.workerParameters(reminder.toInputData(),
            listOf(reminder.uniqueReminderTag, "immediate_${task.reminderTime}"))

        assertEquals(ListenableWorker.Result.success(), TaskLocalReminderWorker(app, params).doWork())
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java))
            .getNotification(reminder.uniqueReminderTag, reminder.uniqueIntId)
        assertEquals("Call the plumber", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }
}
