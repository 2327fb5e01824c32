/*
 * Adapts a Task to the base contract and is Serializable for Intent extras. As a data class, copy,
 * equality and hashCode follow the wrapped task, so a task clone can replace it.
 */
package com.obnevio.localreminder.model

import androidx.annotation.Keep
import com.evernote.task.model.Task
import com.obnevio.task.calendar.helper.hasEffectiveRuleId
import java.io.Serializable

@Keep
data class TaskLocalReminderWrapper(val task: Task) : AbsLocalReminder(), Serializable {
    override val title: String
        get() = task.title ?: ""

    override val guid: String
        get() = task.guid

    override val reminderTime: Long
        get() = task.reminderTime

    override val uniqueReminderTag: String
        get() = task.buildUniqueTag()

    companion object {
        // A task with an effective rule id is tagged by identifyInRule rather than by its guid.
        fun Task.buildUniqueTag(): String = when {
            hasEffectiveRuleId -> "task_$identifyInRule"
            else -> "task_$guid"
        }
    }
}
