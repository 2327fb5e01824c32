/*
 * Binds TaskList entries into rows that show an icon, a name, a task count and a check mark on the
 * entry whose guid equals selectedGuid. Taps and long presses go to listener objects built with
 * this adapter, and the static companion functions take the adapter as a parameter so they can
 * update selectedGuid, reach the TaskItemClick callback and open the list popup menu. The list
 * with guid "default" is treated as the inbox: it gets the inbox icon and name, and no long-press
 * menu.
 */
package task.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.messages.card.CardClickListener
import com.evernote.task.model.TaskList
import com.evernote.util.StringUtils2
import com.obnevio.R
import me.drakeet.multitype.ItemViewBinder
import task.ui.listener.TaskItemClick
import task.ui.listener.TaskListMenuListener
import kotlin.properties.Delegates

/**
 * 存所有清单的适配器
 */
class TaskListAdapter2 : ItemViewBinder<Any, RecyclerView.ViewHolder> {
  /**
   * Guid of the row that shows the check mark; changing it does not redraw rows until they are
   * bound again.
   */
  private var selectedGuid: String? = null
  /**
   * Delegates.notNull throws IllegalStateException if this is read before it is assigned; the only
   * constructor assigns it.
   */
  private var showLongClickMenu by Delegates.notNull<Boolean>()
  /**
   * May be null; onTaskListClick then skips the callback, and the popup menu listener receives the
   * null as it is.
   */
  private var itemClick: TaskItemClick? = null

  class TaskListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val icon: ImageView = itemView.findViewById(R.id.iv_task_list_icon)
    val name: TextView = itemView.findViewById(R.id.tv_task_list_name)
    val size: TextView = itemView.findViewById(R.id.tv_task_list_size)
    val checkMark: ImageView = itemView.findViewById(R.id.iv_check_mark)
  }

  constructor(selectedGuid: String?, showLongClickMenu: Boolean, itemClick: TaskItemClick?) : super() {
    this.selectedGuid = selectedGuid
    this.showLongClickMenu = showLongClickMenu
    this.itemClick = itemClick
  }


  override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
    return TaskListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.task_list_item, parent, false))
  }

  protected override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
    holder as TaskListViewHolder
    val taskList: TaskList = item as TaskList
    if (StringUtils2.isEqual(taskList.guid, "default")) {
      holder.icon.setImageResource(R.drawable.ic_inbox_tasklist)
      // Overwrites the model's title with the localized inbox name, so later reads of the title,
      // such as the one in onTaskListClick, see the localized text.
      taskList.title = holder.itemView.context.getString(R.string.task_inbox)
    } else {
      holder.icon.setImageResource(R.drawable.ic_task_list)
    }

    //set name
    if (!TextUtils.isEmpty(taskList.title)) {
      holder.name.setText(taskList.title)
    } else {
      holder.name.setText("")
    }

    //set task count
    if (taskList.taskCount > 0) {
      // A count of zero or less shows an empty label instead of a number.
      holder.size.setText(taskList.taskCount.toString())
    } else {
      holder.size.setText("")
    }


    // Only the row whose guid equals selectedGuid gets the check mark; every other row hides it,
    // which also resets recycled rows.
    if (StringUtils2.isEqual(taskList.guid, selectedGuid)) {
      holder.checkMark.visibility = View.VISIBLE
    } else {
      holder.checkMark.visibility = View.GONE
    }


    holder.itemView.setOnClickListener(CardClickListener(this, taskList, 1))

    // When showLongClickMenu is false, no long-click listener is set or cleared here.
    if (showLongClickMenu) {
      if (!StringUtils2.isEqual(taskList.guid, "default")) {
        holder.itemView.setOnLongClickListener(
            TaskLongClickListener(
                this,
                taskList,
                holder
            )
        )
      } else {
        // The inbox row gets no long-click listener, so it never opens the list menu.
        holder.itemView.setOnLongClickListener(null)
      }
    }
  }

  fun setSelectedGuid(selectedGuid: String?) {
    this.selectedGuid = selectedGuid
  }

  companion object {
    @JvmStatic
    fun onTaskListClick(adapter: TaskListAdapter2, list: TaskList, view: View) {
      // Records the tapped list as selected before the callback; check marks change only when rows
      // are bound again.
      adapter.selectedGuid = list.guid
      if (adapter.itemClick != null) {
        adapter.itemClick!!.onItemClick(list.guid, list.title)
      }
    }

    @JvmStatic
    fun onTaskListLongClick(
        adapter: TaskListAdapter2,
        list: TaskList,
        view: TaskListViewHolder,
        v: View
    ): Boolean {
      // The popup uses the name view's context and is anchored to the name view; the app context
      // is only a fallback.
      val context: Context = view.name.context ?: Evernote.getAppContext()
      val popMenu = PopupMenu(context, view.name)
      popMenu.inflate(R.menu.task_list_menu)
      // Menu item clicks go to TaskListMenuListener together with the adapter's callback, the list
      // and the menu itself.
      popMenu.setOnMenuItemClickListener(TaskListMenuListener(adapter.itemClick, list, popMenu))
      popMenu.show()
      // Returning true consumes the long press.
      return true
    }
  }
}
