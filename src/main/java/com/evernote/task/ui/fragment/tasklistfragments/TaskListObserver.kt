/*
 * Routes each value this observer receives to a handler chosen by kind. Kind 0 treats target as a
 * task list fragment and dispatches on the shared editor intent. Kind 1 calls target as a
 * function. Kind 2 passes the value to the book search fragment's static handler, and any other
 * kind passes it to the AI result fragment's handler. If kind and target don't match, the casts
 * fail at runtime.
 */
package com.evernote.task.ui.fragment.tasklistfragments

import androidx.lifecycle.Observer
import com.evernote.task.model.TaskListEditorShareIntent
import com.obnevio.cyrilin.excerpt.fragment.EMBookSearchFragment
import com.obnevio.task.ai.core.fragment.TaskAiResultFragment

// One observer class shared by several call sites; kind selects the handler for target.
class TaskListObserver(val target: Any, val kind: Int) : Observer<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val fragment = target as BaseTaskListFragment<*>
                val intent = value as TaskListEditorShareIntent
                // The checks run as an else-if chain, so only the first matching intent type is
                // handled. A converted task finishes the presenter unless its result was canceled.
                if (intent.isTaskConverted()) {
                    if (!intent.taskOperateResult.isCanceled) {
                        fragment.presenter?.onFinished()
                    }
                } else if (intent.isCreate()) {
                    fragment.updateSelection(intent.taskListGuid, intent.taskListTitle, true)
                } else if (intent.isEdit()) {
                    fragment.updateSelection(intent.taskListGuid, intent.taskListTitle, false)
                } else if (intent.isAiResult()) {
                    fragment.applyAiResult(intent.taskListAiResult)
                }
            }
            1 -> (target as Function1<Any?, Any?>).invoke(value)
            2 -> EMBookSearchFragment.onLoadingStateChanged(target as EMBookSearchFragment, value as Boolean?)
            else -> TaskAiResultFragment.onItemsChanged(target as TaskAiResultFragment, value as List<*>?)
        }
    }
}
