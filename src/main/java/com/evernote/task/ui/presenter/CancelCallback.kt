/*
 * When invoked, reports a canceled TaskOperateResult to the wrapped callback.
 */
package com.evernote.task.ui.presenter

internal class CancelCallback(private val onResult: Function1<TaskOperateResult, Unit>) : Function0<Unit> {

    override fun invoke() {
        onResult.invoke(TaskOperateResult.canceled())
    }
}
