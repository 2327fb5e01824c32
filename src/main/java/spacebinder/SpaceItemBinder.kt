package spacebinder

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.note.model.NoteListItem
import com.obnevio.R
import me.drakeet.multitype.ItemViewBinder

/**
 * A notebook (type 0) or note (type 1) row of a co-space's page: icon, title and the date of the current order
 * (date updated, or date created when sorted by it); a tap goes to the [Listener].
 */
class SpaceItemBinder : ItemViewBinder<NoteListItem, SpaceItemBinder.ViewHolder>() {

    interface Listener {
        fun onItemClick(item: NoteListItem)
    }

    private var listener: Listener? = null
    private var sortType = 0

    fun setOnItemClickListener(listener: Listener?) {
        this.listener = listener
    }

    /** The page's order: 0 date updated, 1 date created, 2 title. */
    fun setSortType(sortType: Int) {
        this.sortType = sortType
    }

    /** Drops the page's listener when its view goes. */
    fun release() {
        listener = null
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.co_space_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: NoteListItem) {
        holder.icon.setImageResource(
            if (item.type == 0) R.drawable.ic_cooperation_space_notebook_icon else R.drawable.ic_cooperation_space_note_icon
        )
        holder.title.text = item.title
        val time = if (sortType == CREATED) item.createTime else item.updateTime
        holder.detail.text = if (time > 0) {
            DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
        } else {
            ""
        }
        holder.itemView.setOnClickListener { listener?.onItemClick(item) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.item_icon)
        val title: TextView = itemView.findViewById(R.id.item_title)
        val detail: TextView = itemView.findViewById(R.id.item_detail)
    }

    companion object {
        private const val CREATED = 1
    }
}
