package com.evernote.task.ui.presenter

import io.reactivex.internal.operators.observable.l_2
import kotlin.jvm.internal.Lambda
import app.task.SaveCompletedTaskSubscriber

internal class CombineStartDateLambda(private val outer: AppServices) :
        Lambda<fs.w_2<out Boolean>>(1),
        (Long) -> fs.w_2<out Boolean> {
    override fun invoke(nextStartDate: Long): fs.w_2<out Boolean> {
        // Saves the completed task and updates the rule count for nextStartDate, then joins both
        // results with BooleanAndLambda, so the outcome is true only when both are.
        return fs.t_2.Y0(
                ps.a_2.j(
                        l_2(
                                SaveCompletedTaskSubscriber(
                                        outer.fetchTaskRepository(),
                                        outer.task,
                                        0
                                )
                        )
                ).G0(qs.a_2.c())
                        .n0(hs.a_2.b())
                        .s0(false)
                ,
                outer.fetchRuleRepository().updateCount(outer.taskRule, nextStartDate),
                BooleanAndLambda)
    }

}
