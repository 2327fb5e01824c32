package task.ui.adapter

import android.content.Context
import android.widget.PopupMenu
import android.widget.TextView
import android.view.View
import com.evernote.task.model.ITaskList
import com.evernote.task.model.TaskList
import com.obnevio.R
import task.ui.listener.TaskItemClick
import task.ui.listener.TaskListMenuListener

class TaskListLongClickListener(val task: ITaskList, val anchorView: TextView?, val itemClick: TaskItemClick) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        // With no anchorView, the long-pressed view serves as context and anchor.
        val context: Context = anchorView?.context ?: v.context
        val popMenu = PopupMenu(context, anchorView ?: v)
        popMenu.inflate(R.menu.task_list_menu)
        // Throws ClassCastException unless task is a TaskList.
        popMenu.setOnMenuItemClickListener(TaskListMenuListener(itemClick, task as TaskList, popMenu))
        popMenu.show()
        // Returning true consumes the long press, so the view's click listener does not fire on
        // release.
        return true
    }
}
