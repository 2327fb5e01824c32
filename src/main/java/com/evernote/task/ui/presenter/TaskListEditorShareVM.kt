/*
 * Broadcasts task list editor events as TaskListEditorShareIntent values through one
 * UnPeekLiveData, which TaskListObserver kind 0 reads and dispatches on. Each post method builds a
 * single intent and sends it with postValue, so the methods can be called off the main thread.
 */
package com.evernote.task.ui.presenter

import androidx.lifecycle.ViewModel
import com.evernote.task.model.TaskListEditorShareIntent
import com.obnevio.everheadset.translate.unpeek.UnPeekLiveData

class TaskListEditorShareVM : ViewModel() {
    val shareIntentLiveData = UnPeekLiveData<TaskListEditorShareIntent>()

    fun postCreate(taskListUuid: String?, taskListTitle: String?) {
        // Null guid or title become empty strings before they reach the intent factory.
        shareIntentLiveData.postValue(TaskListEditorShareIntent.create(taskListUuid.orEmpty(), taskListTitle.orEmpty()))
    }

    fun postEdit(taskListGuid: String?, taskListTitle: String?) {
        shareIntentLiveData.postValue(TaskListEditorShareIntent.edit(taskListGuid.orEmpty(), taskListTitle.orEmpty()))
    }

    fun postTaskConverted(taskOperateResult: TaskOperateResult) {
        shareIntentLiveData.postValue(TaskListEditorShareIntent.taskConverted(taskOperateResult))
    }

    fun postAiResult(
        taskListGuid: String?,
        taskListTitle: String?,
        taskResult: List<String>?,
        dateRange: Int
    ) {
        shareIntentLiveData.postValue(TaskListEditorShareIntent.aiResult(taskListGuid.orEmpty(), taskListTitle.orEmpty(), taskResult.orEmpty(), dateRange))
    }

}
