package task.ui.adapter

import android.view.View
import com.evernote.task.model.Task
import com.evernote.task.ui.binder.holder.TaskHolder

/**
 * A click on a task row's state icon: reports that the task's finished state is to be toggled,
 * with the row's position.
 */
class TaskItemClickListener(
    private val adapter: TaskAdapter,
    private val holder: TaskHolder,
    private val task: Task
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.itemCallback.onTaskFinishToggled(holder.adapterPosition, task)
    }
}
