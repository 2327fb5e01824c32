/*
 * Does the same as the due-time-only handler, but the deferred step also carries a replacement
 * task rule. Apply type 5 ends with an empty-result notice. Any other type runs the presenter's
 * inactivate check on the original task's due time and then adds one combined due-time-and-rule
 * update to the caller's observable list.
 */
package com.evernote.task.ui.presenter

import android.content.Context
import app.functional.NullaryFunction
import app.functional.UnaryFunction
import com.evernote.task.model.Task
import com.evernote.task.model.TaskRule
import io.reactivex.Observable as Observable2
import kotlin.jvm.internal.Lambda
import java.util.ArrayList

/**
 * newTaskRule is kept unchanged until the deferred action passes it on, so any change made to it
 * before the check finishes is what gets saved.
 */
internal class ApplyTypeHandlerWithRule(
    private val presenter: TaskMoveOperation,
    private val context: Context,
    private val originalTask: Task,
    private val updateObservables: ArrayList<Observable2<Boolean>>,
    private val newTaskRule: TaskRule
) : Lambda<Unit>(1), UnaryFunction<Int?, Unit> {

    override fun invoke(applyType: Int?) {
        when (applyType) {
            // Type 5 stops here, so neither newTaskRule nor updateObservables is touched.
            5 -> TaskMoveOperation.notifyEmptyResult(presenter)
            else -> TaskMoveOperation.runAfterInactivateCheckFor(
                presenter, context, originalTask, originalTask.dueTime, applyType,
                ApplyTypeActionWithRule(presenter, updateObservables, applyType, originalTask, newTaskRule)
            )
        }
    }

    /**
     * It is private, so the only way to reach it is through invoke above.
     */
    private class ApplyTypeActionWithRule(
        private val presenter: TaskMoveOperation,
        private val updateObservables: ArrayList<Observable2<Boolean>>,
        private val applyType: Int?,
        private val originalTask: Task,
        private val newTaskRule: TaskRule
    ) : Lambda<Unit>(0), NullaryFunction<Unit> {

        override fun invoke() {
            runAction()
        }

        private fun runAction() {
            // The update is appended to updateObservables, not run here, so nothing is saved until
            // the presenter consumes that list.
            TaskMoveOperation.addDueTimeAndRuleUpdateStatic(
                presenter, updateObservables, applyType, originalTask, true, newTaskRule
            )
        }
    }
}
