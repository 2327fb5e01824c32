package binder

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
 * A notebook (type 0) or note (type 1) row of a co-space's trash: icon, title and date updated; a tap goes to the
 * [OnItemClickListener].
 */
class TrashItemBinder : ItemViewBinder<NoteListItem, TrashItemBinder.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(item: NoteListItem)
    }

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.co_space_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: NoteListItem) {
        holder.icon.setImageResource(
            if (item.type == 0) R.drawable.ic_cooperation_space_notebook_icon else R.drawable.ic_cooperation_space_note_icon
        )
        holder.title.text = item.title
        holder.detail.text = if (item.updateTime > 0) {
            DateUtils.getRelativeTimeSpanString(item.updateTime, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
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
}
