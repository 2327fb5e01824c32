/*
 * Takes the next start date emitted by the previous step and updates the presenter's rule count
 * with it.
 */
package com.evernote.task.ui.presenter

import app.functional.UnaryFunction
import io.reactivex.ObservableSource
import kotlin.jvm.internal.Lambda

internal class UpdateNextStartDate(
    private val presenter: TaskCompletePresenter
) : Lambda<ObservableSource<out Boolean>>(1), UnaryFunction<Long, ObservableSource<out Boolean>> {

    override fun invoke(nextStartDate: Long): ObservableSource<out Boolean> {
        return TaskCompletePresenter.updateRuleCount(presenter, nextStartDate)
    }
}
