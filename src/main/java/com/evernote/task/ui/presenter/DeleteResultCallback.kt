/*
 * Collects the result of one delete from several parallel task operations into a shared flag and
 * releases one latch count for each callback.
 */
package com.evernote.task.ui.presenter

import app.functional.UnaryFunction
import com.evernote.task.model.Task
import com.obnevio.task.calendar.helper.logDue
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import java.util.concurrent.CountDownLatch

internal class DeleteResultCallback(
    private val result: Ref.BooleanRef,
    private val updateCounter: CountDownLatch,
    private val modifyTask: Task
) : Lambda<Unit>(1), UnaryFunction<TaskOperateResult, Unit> {

    override fun invoke(operateResult: TaskOperateResult) {
        // Once any result has set the flag to false it stays false, so a later success cannot hide
        // an earlier failure.
        if (result.element) {
            result.element = operateResult.isSuccess
        }
        // The flag is written before countDown, so a thread that returns from await on the latch
        // sees the final value.
        updateCounter.countDown()
        modifyTask.logDue(
            "delete task result: ${operateResult.isSuccess}, countDown: ${updateCounter.count}"
        )
    }
}
