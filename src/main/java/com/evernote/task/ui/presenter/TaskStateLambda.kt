/*
 * Ignores the incoming Boolean and switches to the presenter's saveTaskState stream for the stored
 * state, in the shape of a flatMap mapper.
 */
package com.evernote.task.ui.presenter

import kotlin.jvm.internal.Lambda

internal class TaskStateLambda(private val outer: TaskCompletePresenter, private val taskState: Int) :
        Lambda<io.reactivex.ObservableSource<out Boolean>>(1),
        (Boolean) -> io.reactivex.ObservableSource<out Boolean> {
    override fun invoke(it: Boolean): io.reactivex.ObservableSource<out Boolean> {
        return outer.saveTaskState(taskState)
    }

}
