/*
 * Ignores the incoming Boolean and updates the rule count from a start date stored in a shared
 * LongRef.
 */
package com.evernote.task.ui.presenter

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class NewStartDateLambda(
        private val newStartDate: Ref.LongRef,
        private val outer: TaskCompletePresenter
) : Lambda<io.reactivex.ObservableSource<out Boolean>>(1), (Boolean) -> io.reactivex.ObservableSource<out Boolean> {
    override fun invoke(it: Boolean): io.reactivex.ObservableSource<out Boolean> {
        // Uses the rule's rfcStartDate when both the rule and the date are non-null, and otherwise
        // keeps the current value. Writing it back lets other holders of the same ref see the date
        // that was used.
        newStartDate.element =
                outer.taskRule?.rfcStartDate ?: newStartDate.element
        return outer.updateRuleCount(newStartDate.element)
    }

}
