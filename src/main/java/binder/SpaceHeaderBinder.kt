package binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.note.model.SyncStatus
import com.evernote.ui.cooperation.RefreshableListFragment
import com.obnevio.R
import me.drakeet.multitype.ItemViewBinder

/**
 * The header of the co-space list: the current order of the spaces (changeCount: 0 last synced, 1 last modified,
 * 2 name), shown while hasChanges; a tap on it offers the three and re-sorts the list of [setFragment].
 */
class SpaceHeaderBinder : ItemViewBinder<SyncStatus, SpaceHeaderBinder.ViewHolder>() {

    private var fragment: RefreshableListFragment? = null

    fun setFragment(fragment: RefreshableListFragment?) {
        this.fragment = fragment
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.co_space_section_header_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SyncStatus) {
        holder.itemView.visibility = if (item.hasChanges) View.VISIBLE else View.GONE
        holder.title.setText(R.string.sort_options)
        holder.sort.setText(SORT_LABELS.getOrElse(item.changeCount) { SORT_LABELS[0] })
        holder.sort.setOnClickListener { view ->
            val menu = PopupMenu(view.context, view)
            SORT_LABELS.forEachIndexed { order, label -> menu.menu.add(0, order, order, label) }
            menu.setOnMenuItemClickListener { choice ->
                fragment?.applySortType(choice.itemId)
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
        private val SORT_LABELS = intArrayOf(R.string.co_space_sort_synced, R.string.co_space_sort_modified, R.string.co_space_sort_name)
    }
}
