/*
 * Handles one task update's result by combining its success into a shared flag and counting down
 * the latch on every call.
 */
package com.evernote.task.ui.presenter

import com.evernote.task.model.Task
import com.obnevio.task.calendar.helper.logDue
import kotlin.jvm.internal.Ref
import java.util.concurrent.CountDownLatch

internal class TaskUpdateResultCallback(
    private val result: Ref.BooleanRef,
    private val updateCounter: CountDownLatch,
    private val modifyTask: Task
) : (TaskOperateResult) -> Unit {
    override fun invoke(operateResult: TaskOperateResult) {
        // Once any update fails, the flag stays false, so it ends true only if all updates
        // succeed.
        if (result.element) {
            result.element = operateResult.isSuccess
        }
        updateCounter.countDown()
        modifyTask.logDue("update task list result: ${operateResult.isSuccess}, countDown: ${updateCounter.count}")
    }
}
