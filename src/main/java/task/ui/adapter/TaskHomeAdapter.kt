/*
 * Binds ITaskList entries into item_task_home rows by passing each item and the shared
 * TaskItemClick to ItemHolder.bind.
 */
package task.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evernote.task.model.ITaskList
import com.evernote.task.ui.binder.ItemHolder
import com.obnevio.R
import me.drakeet.multitype.ItemViewBinder
import task.ui.listener.TaskItemClick

class TaskHomeAdapter<T : ITaskList>(private val itemClick: TaskItemClick) : ItemViewBinder<T, RecyclerView.ViewHolder>() {

    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: T) {
        // The cast assumes every holder came from onCreateViewHolder below.
        val vh = holder as ItemHolder
        val vm: ITaskList = item as ITaskList
        vh.bind(vm, itemClick)
    }

    public override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        // Inflates with attachToRoot false, since the RecyclerView adds the row itself.
        return ItemHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_task_home,
                parent,
                false
            )
        )
    }
}
