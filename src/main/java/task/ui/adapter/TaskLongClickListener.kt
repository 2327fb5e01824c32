package task.ui.adapter

import android.view.View
import com.evernote.task.model.TaskList

/**
 * A long press on a task list row: opens the list's menu (TaskListAdapter2.onTaskListLongClick).
 */
class TaskLongClickListener(
    private val adapter: TaskListAdapter2,
    private val list: TaskList,
    private val holder: TaskListAdapter2.TaskListViewHolder
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        return TaskListAdapter2.onTaskListLongClick(adapter, list, holder, v)
    }
}
