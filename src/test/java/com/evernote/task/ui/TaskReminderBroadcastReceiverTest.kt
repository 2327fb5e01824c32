package com.evernote.task.ui

import android.content.Intent
import com.evernote.task.model.Task
import com.evernote.task.ui.activity.TaskReminderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskReminderBroadcastReceiverTest {

    @Test
    fun aDueTaskOpensItsReminderScreen() {
        val app = RuntimeEnvironment.getApplication()
        val task = Task.newTask().guid("t1").title("Call Bob").build()

        TaskReminderBroadcastReceiver().onReceive(app, Intent(app, TaskReminderBroadcastReceiver::class.java).putExtra("task", task))

        val started = shadowOf(app).nextStartedActivity
        assertEquals(TaskReminderActivity::class.java.name, started.component!!.className)
        assertEquals("Call Bob", (started.getSerializableExtra("extra_task") as Task).title)
        // without a task there is nothing to remind of
        TaskReminderBroadcastReceiver().onReceive(app, Intent(app, TaskReminderBroadcastReceiver::class.java))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
