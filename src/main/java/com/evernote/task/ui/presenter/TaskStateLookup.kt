/*
 * Ignores the upstream boolean and saves the stored task state through the presenter, so the save
 * begins only after the previous step emits.
 */
package com.evernote.task.ui.presenter

import app.functional.UnaryFunction
import io.reactivex.ObservableSource
import kotlin.jvm.internal.Lambda

internal class TaskStateLookup(
    private val presenter: TaskCompletePresenter,
    private val taskState: Int
) : Lambda<ObservableSource<out Boolean>>(1), UnaryFunction<Boolean, ObservableSource<out Boolean>> {

    override fun invoke(it: Boolean): ObservableSource<out Boolean> {
        return TaskCompletePresenter.saveTaskStateRx(presenter, taskState)
    }
}
