/*
 * Paywall callback that makes the presenter force-update the task's basic properties when the
 * check fails; success does nothing.
 */
package com.evernote.task.ui.presenter

import com.evernote.task.model.Task
import com.evernote.task.paywall.PayWallChecker

class PaywallResultListener(
    val presenter: TaskMoveOperation,
    val task: Task
) : PayWallChecker.PayWallCallback {
    override fun onResult(success: Boolean) {
        if (!success) presenter.forceUpdateBasicProp(task)
    }

}
