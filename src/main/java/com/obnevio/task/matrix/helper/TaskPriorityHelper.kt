/*
 * Loads tasks for a task list and filter from TaskRepository on the IO dispatcher. Any failure
 * other than cancellation yields an empty list. Settings saving is passed on to TaskSettingHelper.
 */
package com.obnevio.task.matrix.helper

import app.task.TaskRepository
import com.evernote.task.model.Task
import com.obnevio.task.main.helper.TaskSettingHelper
import com.obnevio.task.main.model.TaskSettingModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object TaskPriorityHelper {

    private val store by lazy {
        TaskRepository()
    }

    suspend fun loadTaskByWhereClause(taskListGuid: String?,
                                      filter: Int): List<Task> {
        return try {
            val tasks = mutableListOf<Task>()
            // blockingFirst waits on an IO thread for the repository's first emission, so the
            // caller's thread is never blocked.
            withContext(Dispatchers.IO) {
                tasks.addAll(store.getTasksInRange(
                        taskListGuid,
                        filter,
                        null,
                        false
                ).blockingFirst())
            }
            tasks
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            emptyList()
        }
    }

    fun applySettings(model: TaskSettingModel) {
        TaskSettingHelper.saveSetting(model)
    }
}
