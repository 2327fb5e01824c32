package task.ui.listener

import android.view.MenuItem
import android.widget.PopupMenu
import com.evernote.task.model.TaskList
import com.obnevio.R

/**
 * The long-click menu of a task list row (R.menu.task_list_menu): edit or delete the list through
 * the row's TaskItemClick, then close the menu. With no itemClick nothing is done.
 */
class TaskListMenuListener(
    private val itemClick: TaskItemClick?,
    private val list: TaskList,
    private val popMenu: PopupMenu
) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val guid = list.guid ?: ""
        val title = list.title ?: ""
        when (item.itemId) {
            R.id.task_list_menu_edit -> itemClick?.onEditClick(guid, title)
            R.id.task_list_menu_delete -> itemClick?.onDeleteClick(guid, title)
            else -> return false
        }
        popMenu.dismiss()
        return true
    }
}
