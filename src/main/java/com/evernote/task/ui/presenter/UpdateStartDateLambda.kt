/*
 * Saves a new start date on the presenter's current task rule.
 */
package com.evernote.task.ui.presenter

import io.reactivex.ObservableSource

internal class UpdateStartDateLambda(private val presenter: TaskCompletePresenter) :
        kotlin.jvm.internal.Lambda<ObservableSource<out Boolean>>(1),
        (Long) -> ObservableSource<out Boolean> {
    override fun invoke(nextStartDate: Long): ObservableSource<out Boolean> {
        // With no task rule, this emits false and does not call the repository.
        return presenter.taskRule?.let { presenter.ruleRepository.updateStartDate(it, nextStartDate) } ?: io.reactivex.Observable.just(false)
    }
}
