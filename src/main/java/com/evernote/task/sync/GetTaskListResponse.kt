/*
 * Response holding a result code and the fetched task lists, either of which may be null.
 */
package com.evernote.task.sync

import androidx.annotation.Keep
import com.evernote.task.model.TaskList

@Keep
data class GetTaskListResponse(val code: Int?, val tasklists: List<TaskList>?)
