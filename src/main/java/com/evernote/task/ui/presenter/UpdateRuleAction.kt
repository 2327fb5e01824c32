/*
 * Runs deferred after the presenter's checks have passed. It adds a rule update for the moved task
 * to the shared observable list and then hands the whole list to the presenter for consumption
 * under the "update rule" label.
 */
package com.evernote.task.ui.presenter

import app.functional.NullaryFunction
import com.evernote.task.model.Task
import com.evernote.task.model.TaskRule
import io.reactivex.Observable as Observable2
import kotlin.jvm.internal.Lambda
import java.util.ArrayList

internal class UpdateRuleAction(
    private val updateObservables: ArrayList<Observable2<Boolean>>,
    private val presenter: TaskMoveOperation,
    private val applyType: Int,
    private val originalTask: Task,
    private val newTaskRule: TaskRule
) : Lambda<Unit>(0), NullaryFunction<Unit> {

    override fun invoke() {
        addUpdate()
    }

    private fun addUpdate() {
        // The add must come before consumeObservablesStatic, or the rule update would not be part
        // of the batch the presenter consumes.
        updateObservables.add(TaskMoveOperation.updateRuleFor(presenter, applyType, originalTask, newTaskRule))
        TaskMoveOperation.consumeObservablesStatic(presenter, updateObservables, "update rule")
    }
}
