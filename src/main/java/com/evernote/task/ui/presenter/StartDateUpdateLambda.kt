/*
 * Works out the rule's start date and asks the presenter to update the rule count with it.
 */
package com.evernote.task.ui.presenter

import com.evernote.task.model.TaskRule
import io.reactivex.ObservableSource

internal class StartDateUpdateLambda(private val newStartDate: kotlin.jvm.internal.Ref.LongRef, private val presenter: TaskCompletePresenter) :
        kotlin.jvm.internal.Lambda<ObservableSource<out Boolean>>(1),
        (Boolean) -> ObservableSource<out Boolean> {
    override fun invoke(it: Boolean): ObservableSource<out Boolean> {
        val rule: TaskRule? = presenter.taskRule
        // The shared LongRef is overwritten in place, so whoever holds it sees the rule's
        // rfcStartDate afterwards. Without a rule, the earlier value is kept.
        newStartDate.element = if (rule != null) rule.rfcStartDate else newStartDate.element
        // The incoming Boolean is not used.
        return presenter.updateRuleCount(newStartDate.element)
    }
}
