package com.evernote.task.ui.activity

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TaskReminderActivityTest {

    @Test
    fun aReminderWhoseTaskIsMissingClosesAtOnce() {
        val intent = TaskReminderActivity.createIntent(RuntimeEnvironment.getApplication(), null, false)

        val activity = Robolectric.buildActivity(TaskReminderActivity::class.java, intent).create().start().get()

        assertTrue(activity.isFinishing)
    }
}
