/*
 * Sets the new due time and include-time flag on each task, then hands each task to its own
 * TaskMoveOperation. Each operation gets a callback that shares one result flag and one latch. The
 * subscribing thread blocks until the latch reaches zero, then emits the shared flag.
 */
package com.evernote.task.ui.presenter

import com.evernote.task.model.Task
import com.obnevio.task.calendar.helper.formatTime
import com.obnevio.task.calendar.helper.logSyncAction
import app.task.BooleanEmitter
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * Updates the due time of every task and waits on a countdown latch until all tasks have been
 * updated.
 */
class DueTimeUpdateSubscriber(
        private val tasks: List<Task>,
        private val dueTime: Long,
        private val includeTime: Boolean
) : io.reactivex.ObservableOnSubscribe<Boolean> {

    override fun subscribe(it: io.reactivex.ObservableEmitter<Boolean>) {
        // The latch is sized to the list. For an empty list it starts at zero, so await returns at
        // once and true is emitted.
        val latch = CountDownLatch(tasks.size)
        // Shared with every callback. It starts true, so the result is true unless a callback
        // changes it.
        val finalResult = Ref.BooleanRef()
        finalResult.element = true
        logSyncAction("""there are ${tasks.size} tasks need to update due time: ${dueTime.formatTime()}, detail: ${tasks.joinToString(transform = TaskKeyFormatter)}""")
        tasks.forEach {
            // The old due time must be read before the overwrite below, because doUpdateDueTime
            // receives it alongside the mutated task.
            val originDueTime = it.dueTime
            it.dueTime = dueTime
            it.isIncludeTimeInDueTime = includeTime
            TaskMoveOperation(
                    it,
                    null,
                    callback = UpdateDueTimeCallback(
                            finalResult,
                            latch,
                            it)
            ).doUpdateDueTime(originDueTime, 1, false, true)
        }
        // Blocks the thread that subscribed until every callback has counted down the latch.
        latch.await()
        BooleanEmitter.emit(finalResult.element, it)
    }

}
