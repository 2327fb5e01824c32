/*
 * Builds the task home list. Fixed lists are first given home-screen icons. Then a heading, two
 * menu entries and the user's task lists are appended, with a placeholder added when there are no
 * user lists.
 */
package com.evernote.task.ui.presenter

import app.tasks.callbacks.RefreshListener
import com.evernote.Evernote
import com.evernote.task.model.EmptyObj
import com.evernote.task.model.FixedTaskList
import com.evernote.task.model.TaskHomeMenu
import com.evernote.task.model.TaskList
import com.obnevio.R
import me.drakeet.multitype.Items
import taskpresenter.TaskListViewPresenterImpl

class TaskHomeListPresenter(refreshListener: RefreshListener) : TaskListViewPresenterImpl(refreshListener) {

    private val emptyListItem : EmptyObj

    /**
     * fixedTaskLists must be set before addTaskListItems walks it; the placeholder is built once
     * and reused on every call.
     */
    init {
        fixedTaskLists = FixedTaskList.getFixedList()
        emptyListItem = EmptyObj(R.drawable.empty_list_for_custom_task,null,R.string.empty_custom_task_content)
    }

    override fun addTaskListItems(taskListsWrapper: Items, taskLists: List<TaskList>) {
        fixedTaskLists.forEach {
            it?.let { taskList ->
                var icon : Int = taskList.icon
                // Icons are matched by value against the FixedTaskList constants, and unmatched
                // icons are written back unchanged; the list objects are changed in place.
                when(icon){
                    FixedTaskList.TODAY.icon -> icon = R.drawable.ic_task_home_today
                    FixedTaskList.RECENT_SEVEN_DAY.icon -> icon = R.drawable.ic_task_home_recent_seven_day
                    FixedTaskList.INBOX.icon -> icon = R.drawable.ic_task_home_inbox
                    FixedTaskList.COMPLETED.icon -> icon = R.drawable.ic_task_home_complete
                }
                taskList.icon = icon
            }
        }
        // The order sets the layout: heading string, template menu, assistant menu, then user
        // lists; each menu entry carries its page route.
        taskListsWrapper.add(Evernote.getInstance().resources.getString(R.string.task_list))
        taskListsWrapper.add(TaskHomeMenu(R.string.task_template,R.drawable.ic_task_home_module,"/pages/templ/template"))
        taskListsWrapper.add(TaskHomeMenu(R.string.task_assist,R.drawable.ic_task_home_assist,"/pages/index/index?tabIndex=1"))
        taskListsWrapper.addAll(taskLists)
        if (taskLists.isEmpty()) taskListsWrapper.add(emptyListItem)
    }
}
