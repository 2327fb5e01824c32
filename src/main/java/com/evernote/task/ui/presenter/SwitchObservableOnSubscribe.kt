/*
 * Supplies the body of a one-shot Observable. Kind 0 deletes a list of tasks and emits whether
 * every deletion succeeded. Any other kind filters cover ids down to the active covers. Each
 * branch runs on the subscribing thread and emits one value, then completes.
 */
package com.evernote.task.ui.presenter

import com.evernote.task.model.Task
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.notebook.RalveRixCoverListFragment
import com.obnevio.task.calendar.helper.hasEffectiveRuleId
import com.obnevio.task.calendar.helper.logSyncAction
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

class SwitchObservableOnSubscribe(
    val source: Any?,
    val kind: Int,
) : ObservableOnSubscribe<Any> {
    @Suppress("UNCHECKED_CAST")
    @Throws(Exception::class)
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        when (kind) {
            0 -> {
                val tasks: List<Task> = source as List<Task>
                // There is one count per task. With an empty list the count is zero, so await
                // returns at once and true is emitted.
                val countDownLatch = CountDownLatch(tasks.size)
                val deleteResult = Ref.BooleanRef()
                deleteResult.element = true
                logSyncAction("there are ${tasks.size} tasks need to delete, detail: ${tasks.joinToString { task -> task.guid + "\t" + task.title }}")
                tasks.forEach { task ->
                    val presenter = TaskDeletePresenter(task, null) { result ->
                        if (!result.isSuccess) {
                            deleteResult.element = false
                        }
                        countDownLatch.countDown()
                    }
                    // Tasks with a rule id take the repeat-task path; both paths skip the per-task
                    // sync (the list's deletion syncs once).
                    if (task.hasEffectiveRuleId) {
                        presenter.deleteRepeatTask(applyType = 1, fromSecondProject = true)
                    } else {
                        presenter.deleteSingleTask(fromSecondProject = true)
                    }
                }
                // Blocks the subscribing thread until every task's callback has counted down, so
                // those callbacks must be able to run while this thread waits.
                countDownLatch.await()
                emitter.onNext(deleteResult.element)
                emitter.onComplete()
            }

            else -> {
                RalveRixCoverListFragment.DEFAULT_ID
                val result: ArrayList<Number> = ArrayList()

                (source as ArrayList<Number>).forEach {
                    if (CoverManager.getCoverDetail(
                            it.toInt(),
                        )?.isActive == 1
                    ) {
                        result.add(it)
                    }
                }
                emitter.onNext(result)
                emitter.onComplete()
            }
        }
    }
}
