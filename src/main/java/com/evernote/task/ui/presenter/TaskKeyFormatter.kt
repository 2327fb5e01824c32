/*
 * Builds a "guid=title" key for a task.
 */
package com.evernote.task.ui.presenter

import com.evernote.task.model.Task

internal object TaskKeyFormatter :
        kotlin.jvm.internal.Lambda<CharSequence>(1),
        (Task) -> CharSequence {
    override fun invoke(task: Task): CharSequence {
        // For example, guid "a1" and title "Buy milk" give "a1=Buy milk".
        return task.guid + "=" + task.title
    }
}
