/*
 * Runs as an Rx Action that asks the paywall checker whether the given tasks hit the task limit,
 * then passes the result and all the captured list data to the editor activity's static handler.
 */
package com.evernote.task.ui.activity

import io.reactivex.functions.Action as ActionRunnable
import com.evernote.task.paywall.PayWallChecker

/**
 * Checks the task count against the paywall and hands the result back to [TaskListEditorActivity].
 */
class TaskListPaywallRunnable(
  val activity: TaskListEditorActivity,
  val taskListGuid: String?,
  val taskTitles: List<String>,
  val taskListTitle: String,
  val taskListIndex: Int
) : ActionRunnable {
  override fun run() {
    PayWallChecker.getInstance().checkTaskCountHitPayWall(
      activity, taskListGuid ?: "", taskTitles.size
    ) { hit ->
      TaskListEditorActivity.onPayWallChecked(
        activity,
        taskListGuid,
        taskListTitle,
        taskTitles,
        taskListIndex,
        hit
      )
    }
  }
}
