package binder

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.note.model.NoteListItem
import com.obnevio.R
import me.drakeet.multitype.ItemViewBinder

/**
 * The note rows of a co-space notebook, and the picking of notes for the page's action mode: while [isSelecting],
 * each row shows a check box, and a tap (or the check box) picks or drops the note (NoteListItem.selected) before the
 * [Listener] hears of it; otherwise a tap opens it through the listener. A long press starts picking.
 */
class SelectionManager : ItemViewBinder<NoteListItem, SelectionManager.ViewHolder>() {

    interface Listener {
        fun onItemClick(item: NoteListItem)

        fun onItemLongClick(item: NoteListItem, checkBox: View)
    }

    private var listener: Listener? = null
    private var selecting = false

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun isSelecting(): Boolean = selecting

    fun setSelecting(selecting: Boolean) {
        this.selecting = selecting
    }

    fun getSelectedGuids(): ArrayList<String> {
        val guids = ArrayList<String>()
        for (item in selectedItems()) {
            item.guid?.let { guids.add(it) }
        }
        return guids
    }

    fun getSelectedCount(): Int = selectedItems().size

    /** The title of the first picked note (the one named when a single note is deleted). */
    val selectedTitle: String?
        get() = selectedItems().firstOrNull()?.title

    private fun selectedItems(): List<NoteListItem> =
        adapter.items.filterIsInstance<NoteListItem>().filter { it.selected }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.co_space_note_select_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: NoteListItem) {
        holder.icon.setImageResource(R.drawable.ic_cooperation_space_note_icon)
        holder.title.text = item.title
        holder.detail.text = if (item.updateTime > 0) {
            DateUtils.getRelativeTimeSpanString(item.updateTime, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
        } else {
            ""
        }
        holder.check.visibility = if (selecting) View.VISIBLE else View.GONE
        holder.check.setOnCheckedChangeListener(null)
        holder.check.isChecked = item.selected
        holder.check.setOnClickListener {
            item.selected = holder.check.isChecked
            listener?.onItemClick(item)
        }
        holder.itemView.setOnClickListener {
            if (selecting) {
                holder.check.toggle()
                item.selected = holder.check.isChecked
            }
            listener?.onItemClick(item)
        }
        holder.itemView.setOnLongClickListener {
            listener?.onItemLongClick(item, holder.check)
            true
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val check: CheckBox = itemView.findViewById(R.id.item_check)
        val icon: ImageView = itemView.findViewById(R.id.item_icon)
        val title: TextView = itemView.findViewById(R.id.item_title)
        val detail: TextView = itemView.findViewById(R.id.item_detail)
    }
}
