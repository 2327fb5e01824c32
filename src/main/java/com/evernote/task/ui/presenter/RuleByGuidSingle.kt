/*
 * Ignores the incoming boolean and inactivates the rule with the stored guid through the
 * presenter's rule helper, so it runs only after the earlier step emits.
 */
package com.evernote.task.ui.presenter

import app.functional.UnaryFunction
import io.reactivex.ObservableSource
import kotlin.jvm.internal.Lambda

internal class RuleByGuidSingle(
    private val presenter: TaskMoveOperation,
    private val ruleGuid: String
) : Lambda<ObservableSource<out Boolean>>(1), UnaryFunction<Boolean, ObservableSource<out Boolean>> {

    override fun invoke(it: Boolean): ObservableSource<out Boolean> {
        return TaskMoveOperation.taskRuleHelperOf(presenter).inactiveRule(ruleGuid)
    }
}
