/*
 * Opens the task list editor from the home fragment only when the pay wall check reports that the
 * limit is not hit.
 */
package com.evernote.task.ui.fragment

import com.evernote.task.paywall.PayWallChecker
import com.evernote.task.ui.activity.TaskListEditorActivity

class TaskHomePaywallCallback(private val thisRef: TaskHomeFragment) : PayWallChecker.PayWallCallback {

    override fun onResult(overLimit: Boolean) {
        if (!overLimit) {
            TaskListEditorActivity.launch(thisRef.mActivity, null, true)
        }
    }
}
