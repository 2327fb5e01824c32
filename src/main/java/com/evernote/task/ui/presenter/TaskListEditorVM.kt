/*
 * Backs the task list editor. queryTaskList loads an existing list into taskListLiveData.
 * submitTaskList then either edits that loaded list or, if none was loaded, builds a new one,
 * saving through TaskListRepository on the IO dispatcher and publishing the result in
 * editedTaskListLiveData. The createTaskList overloads save a new list with a caller-supplied guid
 * and report back through an Action or a Boolean callback. When editing, call queryTaskList before
 * submitTaskList, because submit picks edit or create from whether taskListLiveData holds a value.
 */
package com.evernote.task.ui.presenter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.client.tracker.Tracker
import com.evernote.task.model.TaskList
import com.obnevio.ai.talk.vm.unpeek.UnPeekLiveData
import com.obnevio.task.calendar.helper.logDataError
import com.obnevio.task.calendar.helper.logSyncAction
import app.task.TaskListRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging3.Timber as Logger

class TaskListEditorVM : ViewModel() {
    val taskListHelper: TaskListRepository = TaskListRepository()
    val taskListLiveData: UnPeekLiveData<TaskList> = UnPeekLiveData()
    val editedTaskListLiveData: UnPeekLiveData<TaskList> = UnPeekLiveData()
    val convertResultLiveData: UnPeekLiveData<Pair<TaskOperateResult, TaskList>> =
        UnPeekLiveData()

    /**
     * Sends the event to Tracker under category task, with the integer label turned into text, and
     * logs it when debug logging is enabled.
     */
    internal fun trackEvent(action: String?, labelValue: Int) {
        val label = labelValue.toString()
        Tracker.trackEvent("task", action, label, null)
        // 3: debug priority
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "\u3010Task\u3011trackEvent: action=$action, label=$label")
        }
    }

    internal fun saveTaskList(taskList: TaskList) = taskListHelper.createTaskList(taskList)

    fun queryTaskList(taskListGuid: String) {
        viewModelScope.launch(Dispatchers.IO) {
            taskListLiveData.postValue(
                runCatching {
                    // blockingFirst waits for the first emitted list. On any error the failure is
                    // logged and null is posted, so observers must accept a null list.
                    taskListHelper.getTaskListByGuid(taskListGuid).blockingFirst()
                }.onFailure {
                    logDataError("queryTaskList onFailure", it)
                }.getOrNull()
            )
        }
    }

    /**
     * Builds a list stamped with the current time, syncState -1 and dirty 1, and runs action once
     * the save completes. A null color falls back to TaskListColors.defaultColor.
     */
    fun createTaskList(guid: String?, title: String?, color: TaskListColor?, action: Action?) {
        saveTaskList(
            TaskList.newTaskList().title(title).guid(guid)
                .color((color ?: TaskListColors.defaultColor).getMainColorRgb())
                .createTime(System.currentTimeMillis())
                .clientUpdatedTime(System.currentTimeMillis()).syncState(-1)
                .dirty(1).build()
        ).doOnComplete(action).subscribe()
    }

    /**
     * The same new list as above; the callback gets, on the main thread, whether the list was written.
     */
    fun createTaskList(guid: String?, title: String?, color: TaskListColor?, callback: (Boolean) -> Unit) {
        saveTaskList(
            TaskList.newTaskList().title(title).guid(guid)
                .color((color ?: TaskListColors.defaultColor).getMainColorRgb())
                .createTime(System.currentTimeMillis())
                .clientUpdatedTime(System.currentTimeMillis()).syncState(-1)
                .dirty(1).build()
        ).observeOn(AndroidSchedulers.mainThread()).subscribe { created -> callback(created) }
    }

    fun updateTaskList(
        taskListGuid: String,
        taskListTitle: String,
        taskTitles: List<String>,
        action: Action
    ) {
        taskListHelper.pushTasks(taskListGuid, taskListTitle, taskTitles, action)
    }

    fun submitTaskList(taskListTitle: String, color: TaskListColor?) {
        val value = taskListLiveData.value
        if (value != null) {
            logSyncAction("edit ${value.title} to $taskListTitle with color ${value.color} to ${color?.getMainColorRgb()}")
            viewModelScope.launch(Dispatchers.IO) {
                // Mutates the loaded TaskList in place, so the object held by taskListLiveData
                // changes too.
                value.title = taskListTitle
                if (color != null) {
                    value.color = color.getMainColorRgb()
                }
                value.updatedTime = System.currentTimeMillis()
                value.dirty = 1
                // blockingFirst waits for the save to finish before tracking and posting, so
                // observers receive the list only after it is stored.
                taskListHelper.saveTaskList(value).blockingFirst()
                trackEvent("edit_list", value.color)
                editedTaskListLiveData.postValue(value)
            }
        } else {
            logSyncAction("create new task list $taskListTitle with color $color")
            viewModelScope.launch(Dispatchers.IO) {
                // A new list gets a random UUID as its guid. Unlike createTaskList, this path sets
                // no createTime, syncState or dirty.
                val taskList = TaskList.newTaskList().title(taskListTitle).guid(UUID.randomUUID().toString())
                    .color((color ?: TaskListColors.defaultColor).getMainColorRgb())
                    .clientUpdatedTime(System.currentTimeMillis())
                    .build()
                // Unlike the edit path, nothing here waits on the save's result before the list is
                // tracked and posted.
                saveTaskList(taskList).subscribe()
                trackEvent("create_list", taskList.color)
                editedTaskListLiveData.postValue(taskList)
            }
        }
    }

}
