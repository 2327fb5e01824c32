/*
 * Builds a task list with a new guid, the given title and the chosen or default main color, saves
 * it through the view model, and starts a sync only on success; observers then receive the list,
 * or null on failure.
 */
package com.evernote.task.ui.presenter

import com.evernote.Evernote
import com.evernote.task.model.TaskList
import com.evernote.task.sync.TaskSyncService
import com.obnevio.task.calendar.helper.logDataError

/**
 * 创建新的 TaskList
 * @param taskListTitle 输入的名称
 * @param taskListColor 选择的颜色
 */
fun createTaskListAction(taskListTitle: String, taskListColor: TaskListColor?, vm: TaskListEditorVM) {
    val list = TaskList.newTaskList().build()
    list.guid = Evernote.randomUuid()
    list.title = taskListTitle
    list.color = (taskListColor ?: TaskListColors.defaultColor).getMainColorRgb()
    // Blocks until the save emits its first value; any thrown error is logged and counts as
    // failure.
    val createSuccess: Boolean = try {
      vm.saveTaskList(list).blockingFirst()
    } catch (throwable: Throwable) {
      logDataError("createTaskList onFailure", throwable)
      false
    }

    if (createSuccess) {
      TaskSyncService.startSync()
    }
    vm.editedTaskListLiveData.postValue(if (createSuccess) list else null)
    vm.trackEvent("create_list_color", list.color)
}
