package com.evernote.task.ui.activity

import android.app.Activity
import android.view.View
import com.evernote.Evernote
import com.evernote.signIn
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskListActivityTest {

    @Test
    fun confirmingReturnsTheSelectedListToTheCaller() {
        (Evernote.getAppContext() as Evernote).initializeApplication()
        signIn()
        // the task input screen opens the list picker this way, for a result
        val intent = TaskListActivity.createIntent(RuntimeEnvironment.getApplication(), "list-guid", "Work")
        val activity = Robolectric.buildActivity(TaskListActivity::class.java, intent).create().start().get()

        activity.findViewById<View>(R.id.btn_commit).performClick()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("list-guid", shadowOf(activity).resultIntent.getStringExtra("selected_task_list_guid_extra"))
        assertEquals("Work", shadowOf(activity).resultIntent.getStringExtra("selected_task_list_title_extra"))
    }
}
