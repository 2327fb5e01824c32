/*
 * Handles one due-time update reply among several that a latch counts. It folds each success flag
 * into a shared result and logs the progress.
 */
package com.evernote.task.ui.presenter

import com.evernote.task.model.Task
import com.obnevio.task.calendar.helper.logDue
import kotlin.jvm.internal.Ref
import java.util.concurrent.CountDownLatch

/**
 * Records the due time update result and counts down the latch.
 */
internal class UpdateDueTimeCallback(private val result: Ref.BooleanRef, private val updateCounter: CountDownLatch, private val modifyTask: Task) : kotlin.jvm.internal.Lambda<Unit>(1), (TaskOperateResult) -> Unit {
    override fun invoke(operateResult: TaskOperateResult) {
        // Only a result that is still true is overwritten, so one failure stays false. For
        // example, replies true, false, true leave false.
        if (result.element) {
            result.element = operateResult.isSuccess
        }
        // The latch is counted down before logging, so the logged count is the number of replies
        // still expected.
        updateCounter.countDown()
        modifyTask.logDue(StringBuilder().run {
            append("update due time result: ")
            append(operateResult.isSuccess)
            append(", countDown: ")
            append(updateCounter.count)
        }.toString())
    }
}
