/*
 * Shows both task labels when the loaded list has at least one item and hides both when the list
 * is empty, so the two views always share one visibility.
 */
package com.obnevio.task.prompt

import android.view.View
import android.widget.TextView
import com.evernote.task.util.TaskAsyncCallback as TaskCallback

class TaskListVisibilityObserver(private val landView: TextView, private val view: TextView) : TaskCallback<Any>() {
    override fun onNext(o: Any) {
        val taskList = o as List<*>

        if (taskList.isNotEmpty()) {
            landView.visibility = View.VISIBLE
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
            landView.visibility = View.GONE
        }
    }

}
