package task.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evernote.task.model.FixedTaskList
import com.evernote.util.StringUtils2
import com.obnevio.R
import me.drakeet.multitype.ItemViewBinder

/**
 * Binds the fixed task lists (today, seven days, inbox, completed) in the list picker, on the same
 * row as TaskListAdapter2 binds the user's lists. The row whose guid is selectedGuid shows the
 * check mark; a click selects the row and reports its guid and title.
 */
class TaskListAdapter(
    private var selectedGuid: String?,
    private val listener: OnTaskListClickListener?
) : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    fun interface OnTaskListClickListener {
        fun onListSelected(guid: String?, title: String?)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return TaskListAdapter2.TaskListViewHolder(inflater.inflate(R.layout.task_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        holder as TaskListAdapter2.TaskListViewHolder
        val list = item as FixedTaskList
        holder.icon.setImageResource(list.icon)
        holder.name.setText(list.title)
        holder.size.text = if (list.count > 0) list.count.toString() else ""
        holder.checkMark.visibility = if (StringUtils2.isEqual(list.guid, selectedGuid)) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            selectedGuid = list.guid
            listener?.onListSelected(list.guid, list.getItemTitle())
        }
    }

    fun setSelectedGuid(selectedGuid: String?) {
        this.selectedGuid = selectedGuid
    }
}
