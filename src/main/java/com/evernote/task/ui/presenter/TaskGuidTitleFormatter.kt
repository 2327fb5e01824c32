/*
 * Formats a task as "guid=title", for example "a1=Buy milk". A null title is shown as the text
 * null.
 */
package com.evernote.task.ui.presenter

import app.functional.UnaryFunction
import com.evernote.task.model.Task
import kotlin.jvm.internal.Lambda

internal object TaskGuidTitleFormatter : Lambda<CharSequence>(1), UnaryFunction<Task, CharSequence> {
    override fun invoke(task: Task): CharSequence {
        return "${task.guid}=${task.title}"
    }
}
