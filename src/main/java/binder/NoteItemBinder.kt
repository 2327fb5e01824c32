package binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.note.model.SyncStatus
import com.obnevio.R
import me.drakeet.multitype.ItemViewBinder

/**
 * A section header among the notes of a co-space notebook: its title (syncName).
 */
class NoteItemBinder : ItemViewBinder<SyncStatus, NoteItemBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.co_space_section_header_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: SyncStatus) {
        holder.title.text = item.syncName
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.section_title)

        init {
            itemView.findViewById<View>(R.id.section_sort).visibility = View.GONE
        }
    }
}
