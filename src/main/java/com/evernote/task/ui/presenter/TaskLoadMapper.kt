/*
 * Ignores the incoming Boolean and replaces it with the observable that saves the held task
 * through the presenter's task helper.
 */
package com.evernote.task.ui.presenter

import com.evernote.task.model.Task

internal class TaskLoadMapper(private val presenter: TaskMoveOperation, private val task: Task) : (Boolean) -> io.reactivex.ObservableSource<out Boolean> {
    override fun invoke(it: Boolean): io.reactivex.ObservableSource<out Boolean> {
        return TaskMoveOperation.taskHelperOf(presenter).saveTask(task)
    }
}
