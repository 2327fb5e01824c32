package com.evernote.task.ui.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.task.TaskRepository
import com.evernote.signIn
import com.evernote.task.ui.fragment.TaskInputFragment
import com.evernote.waitFor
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

    @Test
    fun aTaskWhoseTypedTimeIsDeletedBeforeSavingHasNoReminder() {
        signIn()
        val intent = TaskInputActivity.createIntent(RuntimeEnvironment.getApplication(), -1L,
            "0b5c6f3e-list-groceries", "Groceries", "task_home")
        val activity = Robolectric.buildActivity(TaskInputActivity::class.java, intent).setup().get()
        val guid = (activity.supportFragmentManager.fragments.first { it is TaskInputFragment } as TaskInputFragment).taskGuid

        // "call mom tomorrow at 3 pm": the clock time turns on a reminder; then the time part is selected and deleted
        val input = activity.findViewById<EditText>(R.id.et_input)
        input.setText("给妈妈打电话明天下午3点")
        input.text.delete(6, input.text.length)
        activity.findViewById<View>(R.id.iv_save).performClick()

        val repository = TaskRepository()
        waitFor { repository.existsTask(guid) }
        val task = repository.getTaskByGuid(guid).blockingFirst()
        assertEquals("给妈妈打电话", task.title)
        assertEquals(-1L, task.reminderTime)
        assertEquals(0, task.reminderType)
    }
}
