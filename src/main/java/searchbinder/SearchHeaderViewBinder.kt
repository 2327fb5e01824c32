package searchbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.note.model.TypedLabel
import com.obnevio.R
import me.drakeet.multitype.ItemViewBinder

/**
 * A group header of the co-space search results: the group's icon (TypedLabel.type, a drawable) and name (label).
 */
class SearchHeaderViewBinder : ItemViewBinder<TypedLabel, SearchHeaderViewBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.co_space_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: TypedLabel) {
        if (item.type != 0) {
            holder.icon.setImageResource(item.type)
        } else {
            holder.icon.setImageDrawable(null)
        }
        holder.title.text = item.label
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.item_icon)
        val title: TextView = itemView.findViewById(R.id.item_title)

        init {
            itemView.findViewById<View>(R.id.item_detail).visibility = View.GONE
        }
    }
}
