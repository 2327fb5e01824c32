package com.evernote.task.ui.activity

import android.widget.TextView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TaskInputActivityTest {

    @Test
    fun aNewTaskGoesToTheListItWasOpenedFrom() {
        val intent = TaskInputActivity.createIntent(RuntimeEnvironment.getApplication(), -1L,
            "0b5c6f3e-list-groceries", "Groceries", "task_home")
        val activity = Robolectric.buildActivity(TaskInputActivity::class.java, intent).create().start().get()

        assertEquals("Groceries", activity.findViewById<TextView>(R.id.tv_task_list).text.toString())
    }
}
