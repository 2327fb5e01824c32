package com.evernote.todo.constant

object TaskConstant {
    /**
     * The filter type of the task home list for app.task.TaskRepository.getTasksByType: the open
     * tasks of all lists (type 6).
     */
    const val QUERY_TASK_HOME_PARAM = 6
}
