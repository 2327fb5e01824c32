package task.ui.adapter

import android.view.View
import com.evernote.task.model.Task
import com.evernote.task.ui.binder.holder.TaskHolder

/**
 * A click on a task row: reports the task as selected, with the row's position.
 */
class TaskItemCheckListener(
    private val adapter: TaskAdapter,
    private val holder: TaskHolder,
    private val task: Task
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.itemCallback.onTaskSelected(holder.adapterPosition, task)
    }
}
