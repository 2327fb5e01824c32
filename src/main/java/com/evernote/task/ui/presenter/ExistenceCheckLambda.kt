/*
 * Continues a task move chain, updating the task's rule id only when the task still exists.
 */
package com.evernote.task.ui.presenter

import io.reactivex.ObservableSource

internal class ExistenceCheckLambda(private val presenter: TaskMoveOperation) :
        kotlin.jvm.internal.Lambda<ObservableSource<out Boolean>>(1),
        (Boolean) -> ObservableSource<out Boolean> {
    override fun invoke(it: Boolean): ObservableSource<out Boolean> {
        // When existsTask reports false, the incoming value is passed on unchanged as a one-item
        // source wrapped by the RxJava assembly hook. Any other answer leads to updateTaskRuleId.
        return if (TaskMoveOperation.taskHelperOf(presenter).existsTask(presenter.getTask().guid) == false) {
            io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.observable.ObservableJust(it))
        } else {
            TaskMoveOperation.taskHelperOf(presenter).updateTaskRuleId(presenter.getTask().guid)
        }
    }
}
