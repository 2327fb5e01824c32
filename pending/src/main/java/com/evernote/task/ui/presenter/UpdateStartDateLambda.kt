package com.evernote.task.ui.presenter

import fs.w_2

internal class UpdateStartDateLambda(private val presenter: TaskCompletePresenter) :
        kotlin.jvm.internal.Lambda<w_2<out Boolean>>(1),
        (Long) -> w_2<out Boolean> {
    override fun invoke(nextStartDate: Long): w_2<out Boolean> {
        // Writes nextStartDate to the presenter's current task rule through the rule repository.
        return presenter.fetchRuleRepository().updateStartDate(presenter.taskRule, nextStartDate)
    }
}
