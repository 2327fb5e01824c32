/*
 * Ignores the upstream boolean and hands the stored task rule to the presenter's inactive-rule
 * check, whose boolean stream replaces the upstream one.
 */
package com.evernote.task.ui.presenter

import app.functional.UnaryFunction
import com.evernote.task.model.TaskRule
import io.reactivex.ObservableSource
import kotlin.jvm.internal.Lambda

internal class RuleTaskLookup(
    private val presenter: TaskMoveOperation,
    private val taskRule: TaskRule
) : Lambda<ObservableSource<out Boolean>>(1), UnaryFunction<Boolean, ObservableSource<out Boolean>> {

    override fun invoke(it: Boolean): ObservableSource<out Boolean> {
        return TaskMoveOperation.checkIfRuleInactive(presenter, taskRule)
    }
}
