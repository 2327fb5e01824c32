package com.obnevio.localreminder.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.evernote.task.model.Task
import com.obnevio.localreminder.model.TaskLocalReminderWrapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

@RunWith(RobolectricTestRunner::class)
class TaskLocalReminderActionServiceTest {

    private val savedWorkManager = ReflectionHelpers.getStaticField<WorkManagerImpl?>(WorkManagerImpl::class.java, "sDelegatedInstance")

    @After
    fun restoreWorkManager() = WorkManagerImpl.setDelegate(savedWorkManager)

    @Test
    fun snoozeQueuesTheReminderAgainAndTakesAwayItsNotification() {
        val app = RuntimeEnvironment.getApplication()
        // WorkManager on the test thread, with an in-memory database
        val executor = SynchronousExecutor()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, Configuration.Builder().setExecutor(executor).setTaskExecutor(executor).build(),
            WorkManagerTaskExecutor(executor), true))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val guid = "7c9e6679-7425-40de-944b-e07fc1f90ae7"
        val reminder = TaskLocalReminderWrapper(Task.newTask().guid(guid).title("Call Anna").reminderTime(5000L).build())
        manager.notify("task_$guid", reminder.uniqueIntId, Notification.Builder(app, "reminders").build())

        // the intent behind the notification's snooze action (createDelayIntent)
        val intent = Intent(app, TaskLocalReminderActionService::class.java).setAction("com.obnevio.task.action.DELAY")
            .putExtra("com.obnevio.task.extra.TASK", reminder)
        val service = Robolectric.buildService(TaskLocalReminderActionService::class.java, intent).create().get()
        ReflectionHelpers.callInstanceMethod<Unit>(service, "onHandleIntent", from(Intent::class.java, intent))

        assertNull(shadowOf(manager).getNotification("task_$guid", reminder.uniqueIntId))
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("task_$guid").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertTrue(work.tags.contains("snooze_5000"))
    }
}
