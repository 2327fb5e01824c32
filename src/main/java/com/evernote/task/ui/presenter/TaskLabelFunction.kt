/*
 * Formats a task label as guid=title, for example g1=Buy milk.
 */
package com.evernote.task.ui.presenter

import com.evernote.task.model.Task

internal object TaskLabelFunction : (Task) -> CharSequence {
    override fun invoke(task: Task): CharSequence = "${task.guid}=${task.title}"
}
