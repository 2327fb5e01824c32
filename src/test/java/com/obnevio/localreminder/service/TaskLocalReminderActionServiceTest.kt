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
import com.evernote.task.ui.presenter.TaskOperateResult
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

    @Test
    fun aCompletionReportedAfterAnotherReminderWasSnoozedTakesAwayItsOwnNotification() {
        val app = RuntimeEnvironment.getApplication()
        val executor = SynchronousExecutor()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, Configuration.Builder().setExecutor(executor).setTaskExecutor(executor).build(),
            WorkManagerTaskExecutor(executor), true))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val doneGuid = "0b7e5a52-3c1d-4f7a-9a43-2d6c1e8b9f10"
        val snoozedGuid = "5d2c8f0e-6b4a-4c9e-8f31-7a1b2c3d4e5f"
        val done = TaskLocalReminderWrapper(Task.newTask().guid(doneGuid).title("Call Anna").reminderTime(5000L).build())
        val snoozed = TaskLocalReminderWrapper(Task.newTask().guid(snoozedGuid).title("Water the plants").reminderTime(6000L).build())
        manager.notify("task_$doneGuid", done.uniqueIntId, Notification.Builder(app, "reminders").build())
        manager.notify("task_$snoozedGuid", snoozed.uniqueIntId, Notification.Builder(app, "reminders").build())

        // the other reminder's snooze action is handled while the first one's completion is still running
        val intent = Intent(app, TaskLocalReminderActionService::class.java).setAction("com.obnevio.task.action.DELAY")
            .putExtra("com.obnevio.task.extra.TASK", snoozed)
        val service = Robolectric.buildService(TaskLocalReminderActionService::class.java, intent).create().get()
        ReflectionHelpers.callInstanceMethod<Unit>(service, "onHandleIntent", from(Intent::class.java, intent))
        // then TaskCompletePresenter reports the completion to the handler TaskDoneRunnable gave it
        TaskOperateResultHandler(done, service).invoke(TaskOperateResult(true))

        assertNull(shadowOf(manager).getNotification("task_$doneGuid", done.uniqueIntId))
    }
}
