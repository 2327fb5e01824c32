/*
 * A result code together with a possibly null list of converted rule items.
 */
package com.evernote.task.model

import androidx.annotation.Keep

@Keep
data class TaskConvertResponse(
    val code: Int,
    val successRules: List<TaskConvertItem>? = null
)
