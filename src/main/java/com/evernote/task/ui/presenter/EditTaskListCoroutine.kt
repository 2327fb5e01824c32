/*
 * Compares the list's stored color and title with the editor's input, saves only what changed, and
 * posts a (result, taskList) pair to the view model's convertResultLiveData. A color-only edit is
 * saved through taskListHelper. Any title edit first runs the conversion check and updates only
 * when the list is already converted. A successful save starts a sync, and each blockingFirst
 * holds the coroutine's thread until the save or check emits.
 */
package com.evernote.task.ui.presenter

import com.evernote.task.model.TaskList
import com.evernote.task.sync.TaskSyncService

/**
 * 更新清单标题和颜色
 */
internal suspend fun editTaskList(
        taskList: TaskList,
        taskListColor: TaskListColor?,
        inputTitle: String,
        vm: TaskListEditorVM
) {
    val originalColor = taskList.color
    // A null taskListColor keeps the original color, so colorChanged is false and only a title
    // edit can cause a save.
    val newColor = taskListColor?.getMainColorRgb() ?: originalColor
    val colorChanged = originalColor != newColor
    val taskTitleChanged = taskList.title != inputTitle

    val convertResultValue = when {
        colorChanged && !taskTitleChanged -> {
            /**
             * 颜色变化
             */
            taskList.color = newColor
            vm.trackEvent("edit_list_color", newColor)
            val booleanSingle = vm.taskListHelper.saveTaskList(taskList)
            booleanSingle.blockingFirst().let { ret ->
                if (ret) {
                    // 任务转换调整成功，立即触发同步
                    TaskSyncService.startSync()
                    TaskOperateResult.succeeded()
                } else {
                    TaskOperateResult.failed()
                }
            }
        }
        // This branch also takes a changed color, so editing both title and color goes through
        // updateTaskList in one save instead of saveTaskList.
        taskTitleChanged -> {
            /**
             * 标题变化，需要先检查是否有效，有效再进行更新
             */
            taskList.color = newColor
            // The list is changed before the check, so even when the check fails the posted
            // taskList carries the new title and color.
            taskList.title = inputTitle
            val result = TaskListPresenter2.checkConvertObservable(taskList.guid).blockingFirst()
            when {
                result.isConvertAlready -> {
                    TaskListPresenter2.updateTaskList(taskList).blockingFirst().let { ret ->
                        if (ret) {
                            // 任务转换调整成功，立即触发同步
                            TaskSyncService.startSync()
                            TaskOperateResult.succeeded()
                        } else {
                            TaskOperateResult.failed()
                        }
                    }
                }
                else -> result
            }
        }
        else -> {
            // Nothing changed: success is reported with no save and no sync.
            TaskOperateResult.succeeded()
        }
    }
    // postValue can be called from a background thread; the pair holds the same, possibly changed,
    // taskList instance.
    vm.convertResultLiveData.postValue(Pair(convertResultValue, taskList))
}
