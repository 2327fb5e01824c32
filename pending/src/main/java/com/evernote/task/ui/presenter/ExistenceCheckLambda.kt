package com.evernote.task.ui.presenter

import fs.w_2

internal class ExistenceCheckLambda(private val presenter: TaskSavePresenter) :
        kotlin.jvm.internal.Lambda<w_2<out Boolean>>(1),
        (Boolean) -> w_2<out Boolean> {
    override fun invoke(it: Boolean): w_2<out Boolean> {
        // Only when taskExists reports false is the update skipped and the incoming flag
        // re-emitted unchanged.
        return if (presenter.taskHelperOf().taskExists(presenter.task.guid) == false) {
            ps.a_2.j(io.reactivex.internal.operators.observable.o0_2(it))
        } else {
            presenter.taskHelperOf().updateExistingTask(presenter.task.guid)
        }
    }
}
