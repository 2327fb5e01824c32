/*
 * A mutable holder for a task list's title, guid, tab type and task strings.
 */
package com.obnevio.task.task.model

import androidx.annotation.Keep

@Keep
class TaskListAiResult {
    var taskListTitle: String? = null
    var taskListGuid: String? = null
    var tabType: Int = 0
    var tasks: List<String>? = null
}
