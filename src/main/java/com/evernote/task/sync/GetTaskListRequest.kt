/*
 * Request body listing the guids of the task lists to fetch.
 */
package com.evernote.task.sync

import androidx.annotation.Keep

@Keep
data class GetTaskListRequest(val taskListGuids: List<String>)
