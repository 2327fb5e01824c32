package com.obnevio.task.ai.core.event

/**
 * Posted on the RxBus when an AI dialog closes. [isCreateTaskList] is true when the AI flow
 * created a task list, so that the dialogs opened for adding a list close too.
 */
data class AIDialogDismissEvent(val isCreateTaskList: Boolean)
