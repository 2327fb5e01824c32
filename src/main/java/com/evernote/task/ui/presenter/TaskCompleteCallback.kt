/*
 * Forwards a completion outcome to the presenter's result block as a TaskOperateResult, then logs
 * the end marker with the task state and apply type.
 */
package com.evernote.task.ui.presenter

import com.obnevio.task.calendar.helper.logDue

class TaskCompleteCallback(private val presenter: TaskCompletePresenter,
                           private val taskState: Int,
                           private val applyType: Int) : (Boolean) -> Unit {
  override fun invoke(p1: Boolean) {
    presenter.resultBlock.invoke(TaskOperateResult(p1))
    presenter.task.logDue(
      "======================  complete task state $taskState, applyType $applyType  end  ======================"
    )
  }
}
