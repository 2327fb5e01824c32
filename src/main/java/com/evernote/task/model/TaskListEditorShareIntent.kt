/*
 * Describes one outcome of the task-list editor: creating or editing a list, converting a task, or
 * an AI-generated list. A companion factory picks the action code and fills only the fields that
 * action uses. The other fields keep their defaults: empty strings, TaskOperateResult(false) or a
 * fresh TaskListAiResult. Receivers test the action with the is… predicates before reading the
 * matching fields.
 */
package com.evernote.task.model

import androidx.annotation.Keep
import com.evernote.task.ui.presenter.TaskOperateResult
import com.obnevio.task.task.model.TaskListAiResult

@Keep
data class TaskListEditorShareIntent(val action: Int) {

    var taskListGuid = ""
    var taskListTitle = ""
    var taskOperateResult: TaskOperateResult = TaskOperateResult(false)
    var taskListAiResult: TaskListAiResult = TaskListAiResult()

    companion object {
        private const val CREATE = 0
        private const val EDIT = 1
        private const val TASK_CONVERTED = 3
        private const val AI_RESULT = 4

        fun create(taskListGuid: String, taskListTitle: String): TaskListEditorShareIntent {
            return TaskListEditorShareIntent(CREATE).also {
                it.taskListGuid = taskListGuid
                it.taskListTitle = taskListTitle
            }
        }

        fun edit(taskListGuid: String, taskListTitle: String): TaskListEditorShareIntent {
            return TaskListEditorShareIntent(EDIT).also {
                it.taskListGuid = taskListGuid
                it.taskListTitle = taskListTitle
            }
        }

        fun taskConverted(taskOperateResult: TaskOperateResult): TaskListEditorShareIntent {
            return TaskListEditorShareIntent(TASK_CONVERTED).also {
                it.taskOperateResult = taskOperateResult
            }
        }

        fun aiResult(
            taskListGuid: String,
            taskListTitle: String,
            taskTitles: List<String>,
            tabType: Int
        ): TaskListEditorShareIntent {
            // The AI data goes into the nested taskListAiResult, so for this action the top-level
            // taskListGuid and taskListTitle stay empty.
            val taskListEditorShareIntent = TaskListEditorShareIntent(AI_RESULT)
            taskListEditorShareIntent.taskListAiResult.taskListTitle = taskListTitle
            taskListEditorShareIntent.taskListAiResult.tasks = taskTitles
            taskListEditorShareIntent.taskListAiResult.taskListGuid = taskListGuid
            taskListEditorShareIntent.taskListAiResult.tabType = tabType
            return taskListEditorShareIntent
        }
    }

    //是否为创建清单
    fun isCreate(): Boolean = action == CREATE

    //是否为编辑清单
    fun isEdit(): Boolean = action == EDIT

    //是否为任务转化
    fun isTaskConverted(): Boolean = action == TASK_CONVERTED

    //是否为AI生成清单
    fun isAiResult(): Boolean = action == AI_RESULT

}
