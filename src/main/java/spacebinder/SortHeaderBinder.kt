package spacebinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.note.model.SyncStatus
import com.obnevio.R
import me.drakeet.multitype.ItemViewBinder

/**
 * A section header of a co-space's page (its notebooks, its notes): the title (syncName) and, where the section can
 * be sorted (hasChanges), the current order (changeCount: 0 date updated, 1 date created, 2 title); a tap on the
 * order offers the three, and the [Listener] re-sorts.
 */
class SortHeaderBinder : ItemViewBinder<SyncStatus, SortHeaderBinder.ViewHolder>() {

    interface Listener {
        fun sortByModified()

        fun sortByCreated()

        fun sortByTitle()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.co_space_section_header_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SyncStatus) {
        holder.title.text = item.syncName
        holder.sort.visibility = if (item.hasChanges) View.VISIBLE else View.GONE
        holder.sort.setText(SORT_LABELS.getOrElse(item.changeCount) { SORT_LABELS[0] })
        holder.sort.setOnClickListener { view ->
            val menu = PopupMenu(view.context, view)
            SORT_LABELS.forEachIndexed { order, label -> menu.menu.add(0, order, order, label) }
            menu.setOnMenuItemClickListener { choice ->
                when (choice.itemId) {
                    0 -> listener?.sortByModified()
                    1 -> listener?.sortByCreated()
                    else -> listener?.sortByTitle()
                }
                true
            }
            menu.show()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.section_title)
        val sort: TextView = itemView.findViewById(R.id.section_sort)
    }

    companion object {
        private val SORT_LABELS = intArrayOf(R.string.date_updated, R.string.date_created, R.string.title)
    }
}
