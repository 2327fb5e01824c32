package com.obnevio.task

import com.evernote.Evernote
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class TaskActivityTest {

    @Test
    fun backOnAStoredTaskListClosesTheScreen() {
        // the task list view models live in the app's store, set when the privacy agreement is accepted
        (Evernote.getAppContext() as Evernote).initializeApplication()
        // a task list opened as the reminder notification opens it
        val intent = TaskActivity.createIntent(RuntimeEnvironment.getApplication(), "Groceries", "list-1", null)
        val activity = Robolectric.buildActivity(TaskActivity::class.java, intent).create().start().get()
        ShadowLooper.idleMainLooper()
        assertFalse(activity.isFinishing)

        // back goes to the task fragment, which closes the screen for any list but the expired one
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
