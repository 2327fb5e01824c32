package binder

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.note.model.VelviTraListItem
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity
import com.obnevio.R
import me.drakeet.multitype.ItemViewBinder

/**
 * A space row of the co-space list: name, and the date of the list's order (0 last synced, 1 last modified; by name
 * the last modified); a tap opens the space.
 */
class CoSpaceItemBinder : ItemViewBinder<VelviTraListItem, CoSpaceItemBinder.ViewHolder>() {

    private var sortType = 0

    fun setSortType(sortType: Int) {
        this.sortType = sortType
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.co_space_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: VelviTraListItem) {
        holder.icon.setImageResource(R.drawable.ic_co_space_member_icon)
        holder.title.text = item.name
        val time = if (sortType == 0) item.lastSyncTime else item.lastModifiedTime
        holder.detail.text = if (time > 0) {
            DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
        } else {
            item.ownerName ?: ""
        }
        holder.itemView.setOnClickListener { view ->
            CooperationSpaceDetailActivity.start(view.context, item.guid, item.name, false)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.item_icon)
        val title: TextView = itemView.findViewById(R.id.item_title)
        val detail: TextView = itemView.findViewById(R.id.item_detail)
    }
}
