/*
 * Emits, once per subscription, the task the owner's repository returns for the owner's current
 * task guid, then completes.
 */
package com.evernote.task.ui.presenter

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class TaskGuidEmitter(
    private val owner: TaskCompletePresenter
) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        val task = TaskCompletePresenter.fetchTaskRepository(owner).getTaskByGuid(owner.task.guid)
        emitter.onNext(task)
        emitter.onComplete()
    }
}
