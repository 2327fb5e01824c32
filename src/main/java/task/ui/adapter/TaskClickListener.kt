/*
 * Handles a tap on a task-home entry by mapping the entry's type and guid to an analytics action
 * name, reporting it through trackTaskHomeClick, and then either opening the guid as a mini
 * program path or passing guid and title to the TaskItemClick callback, as navigate decides.
 */
package task.ui.adapter

import android.view.View
import com.evernote.task.model.FixedTaskList
import com.evernote.task.model.ITaskList
import com.evernote.task.model.TaskHomeMenu
import com.evernote.task.model.TaskList
import app.config2.ConfigManager
import com.obnevio.coupon.controller.launchMiniProgram
import com.obnevio.coupon.controller.trackTaskHomeClick
import task.ui.listener.TaskItemClick

class TaskClickListener(val task: ITaskList, val navigate: Boolean, val itemClick: TaskItemClick) : View.OnClickListener {
    override fun onClick(v: View) {
        // Entries that match no case are still tracked, with an empty action.
        var action = ""
        if (task is FixedTaskList) {
            when (task.getItemGuid()) {
                FixedTaskList.TODAY.guid -> action = "today_button"
                FixedTaskList.RECENT_SEVEN_DAY.guid -> action = "7days_button"
                FixedTaskList.INBOX.guid -> action = "unorganized_button"
                FixedTaskList.COMPLETED.guid -> action = "finish_button"
            }
        } else if (task is TaskHomeMenu) {
            when (task.getItemGuid()) {
                "/pages/index/index?tabIndex=1" -> action = "taskcooprate_button"
                "/pages/templ/template" -> action = "tasktemplate_button"
            }
        } else if (task is TaskList) {
            action = "list_view"
        }
        trackTaskHomeClick(action)
        if (navigate) {
            // For the cooperation path, the show_new_assist_path config flag (default false)
            // switches to the collaborative list path.
            if (task.getItemGuid() == "/pages/index/index?tabIndex=1") {
                val open = ConfigManager.getInstance().getValue("show_new_assist_path", false)
                launchMiniProgram(v.context, if (open) "/pages/collaborative/list" else "/pages/index/index?tabIndex=1")
            } else {
                launchMiniProgram(v.context, task.getItemGuid())
            }
        } else {
            // Non-navigating entries hand both guid and title to the callback.
            itemClick.onItemClick(task.getItemGuid(), task.getItemTitle())
        }
    }

}
