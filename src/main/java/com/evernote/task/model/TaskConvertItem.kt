/*
 * Links an original task rule to its first and second rfc rules, any of which may be null.
 */
package com.evernote.task.model

import androidx.annotation.Keep

@Keep
data class TaskConvertItem(
    val originalRule: TaskRule?,
    val firstRfcRule: TaskRule?,
    val secondRfcRule: TaskRule?
)
