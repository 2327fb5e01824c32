package task.ui.listener

/**
 * Callbacks of a task list row: a tap (onItemClick, from TaskClickListener and TaskListAdapter2)
 * selects or opens the list, and the long-click menu (TaskListMenuListener) asks to edit or delete it.
 */
interface TaskItemClick {

    /** A tap on the row hands its list on as the selection. */
    fun onItemClick(guid: String, title: String) {
        onItemSelected(guid, title)
    }

    fun onItemSelected(guid: String, title: String)

    fun onEditClick(guid: String, title: String)

    fun onDeleteClick(guid: String, title: String)
}
