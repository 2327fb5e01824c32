/*
 * Chooses the start date used to update the rule count. The rule's rfcStartDate is preferred, and
 * the value already in the shared LongRef is kept when there is no rule.
 */
package com.evernote.task.ui.presenter

import app.functional.UnaryFunction
import io.reactivex.ObservableSource
import kotlin.jvm.internal.Lambda

internal class StartDateUpdater(
    private val newStartDate: kotlin.jvm.internal.Ref.LongRef,
    private val presenter: TaskCompletePresenter
) : Lambda<ObservableSource<out Boolean>>(1), UnaryFunction<Boolean, ObservableSource<out Boolean>> {

    override fun invoke(it: Boolean): ObservableSource<out Boolean> {
        // The chosen value is written back into the shared ref, so later steps that read
        // newStartDate see the same date passed to updateRuleCount.
        newStartDate.element = presenter.taskRule?.rfcStartDate ?: newStartDate.element
        return TaskCompletePresenter.updateRuleCount(presenter, newStartDate.element)
    }
}
