package com.evernote.task.ui.presenter

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class NewStartDateLambda(
        private val newStartDate: Ref.LongRef,
        private val outer: AppServices
) : Lambda<fs.w_2<out Boolean>>(1), (Boolean) -> fs.w_2<out Boolean> {
    override fun invoke(it: Boolean): fs.w_2<out Boolean> {
        // A missing rule or a null rfcStartDate keeps the previous value in the shared ref.
        newStartDate.element =
                outer.taskRule?.rfcStartDate ?: newStartDate.element
        return outer.updateRuleCount(newStartDate.element)
    }

}
