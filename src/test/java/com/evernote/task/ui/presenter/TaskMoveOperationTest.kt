package com.evernote.task.ui.presenter

import com.evernote.task.model.Task
import com.evernote.task.model.TaskRule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class TaskMoveOperationTest {

    @Test
    fun movingARepeatingTaskWithACustomReminderKeepsTheReminderTimeOnTheNewDay() {
        fun at(day: Int, hour: Int, minute: Int) =
            Calendar.getInstance().apply { clear(); set(2024, Calendar.JUNE, day, hour, minute) }.timeInMillis
        // due on the 12th at 10:00 after the move; the custom reminder was set for 08:30 on the 10th
        val task = Task.newTask().dueTime(at(12, 10, 0)).reminderTime(at(10, 8, 30))
            .taskReminderType(6).taskRuleId("rule-water").build()

        TaskMoveOperation(task, null) {}.saveTask(null, task, TaskRule(), false, false)

        assertEquals(at(12, 8, 30), task.reminderTime)
    }
}
