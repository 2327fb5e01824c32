/*
 * Turns a chosen apply type for a moved task into the next step. Type 5 stops the flow with an
 * empty-result notice to the presenter. Any other type, null included, goes through the
 * presenter's inactivate check for the task's current due time. That check is handed a deferred
 * action, which later appends a due-time update to the shared observable list.
 */
package com.evernote.task.ui.presenter

import android.content.Context
import app.functional.NullaryFunction
import app.functional.UnaryFunction
import com.evernote.task.model.Task
import io.reactivex.Observable as Observable2
import kotlin.jvm.internal.Lambda
import java.util.ArrayList

/**
 * The caller owns updateObservables, and the nested action mutates it later, so the caller must
 * not consume the list before that action has run.
 */
internal class ApplyTypeHandler(
    private val presenter: TaskMoveOperation,
    private val context: Context,
    private val originalTask: Task,
    private val updateObservables: ArrayList<Observable2<Boolean>>
) : Lambda<Unit>(1), UnaryFunction<Int?, Unit> {

    override fun invoke(applyType: Int?) {
        when (applyType) {
            // Apply type 5 queues no update, so updateObservables is left untouched.
            5 -> TaskMoveOperation.notifyEmptyResult(presenter)
            else -> TaskMoveOperation.runAfterInactivateCheckFor(
                presenter, context, originalTask, originalTask.dueTime, applyType,
                ApplyTypeDeleteAction(presenter, updateObservables, applyType, originalTask)
            )
        }
    }

    /**
     * Runs only when runAfterInactivateCheckFor invokes it, so the due-time update is added after
     * the inactivate check and never before it.
     */
    internal class ApplyTypeDeleteAction(
        private val presenter: TaskMoveOperation,
        private val updateObservables: ArrayList<Observable2<Boolean>>,
        private val applyType: Int?,
        private val originalTask: Task
    ) : Lambda<Unit>(0), NullaryFunction<Unit> {

        override fun invoke() {
            runAction()
        }

        private fun runAction() {
            // The true argument is always passed from this path, and applyType is forwarded as the
            // nullable value the handler received.
            TaskMoveOperation.addDueTimeUpdateStatic(presenter, updateObservables, applyType, originalTask, true)
        }
    }
}
