package spacelist

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.note.model.SyncItem
import com.obnevio.R
import me.drakeet.multitype.ItemViewBinder

/**
 * The space rows of the co-space trash, and the picking of spaces for its action mode: in select mode each row shows
 * a check box, and a tap picks or drops the space (SyncItem.deleted, which the page clears when the mode ends)
 * before the listener hears of it; otherwise a tap goes straight to the listener.
 */
class SpaceSelectionManager : ItemViewBinder<SyncItem, SpaceSelectionManager.ViewHolder>() {

    private var listener: SpaceSelectionListener? = null
    private var selectMode = false

    fun setOnItemClickListener(listener: SpaceSelectionListener?) {
        this.listener = listener
    }

    fun isSelectMode(): Boolean = selectMode

    fun setSelectMode(selectMode: Boolean) {
        this.selectMode = selectMode
    }

    fun getSelectedGuids(): ArrayList<String> {
        val guids = ArrayList<String>()
        for (item in selectedItems()) {
            item.guid?.let { guids.add(it) }
        }
        return guids
    }

    fun getSelectedCount(): Int = selectedItems().size

    private fun selectedItems(): List<SyncItem> =
        adapter.items.filterIsInstance<SyncItem>().filter { it.deleted }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.co_space_note_select_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SyncItem) {
        holder.icon.setImageResource(R.drawable.ic_co_space_member_icon)
        holder.title.text = item.name
        holder.detail.text = if (item.lastModifiedTime > 0) {
            DateUtils.getRelativeTimeSpanString(item.lastModifiedTime, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
        } else {
            ""
        }
        holder.check.visibility = if (selectMode) View.VISIBLE else View.GONE
        holder.check.isChecked = item.deleted
        holder.check.setOnClickListener {
            item.deleted = holder.check.isChecked
            listener?.onItemClick(item)
        }
        holder.itemView.setOnClickListener {
            if (selectMode) {
                holder.check.toggle()
                item.deleted = holder.check.isChecked
            }
            listener?.onItemClick(item)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val check: CheckBox = itemView.findViewById(R.id.item_check)
        val icon: ImageView = itemView.findViewById(R.id.item_icon)
        val title: TextView = itemView.findViewById(R.id.item_title)
        val detail: TextView = itemView.findViewById(R.id.item_detail)
    }
}
