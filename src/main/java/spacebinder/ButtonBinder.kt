package spacebinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.note.model.ListRow
import com.obnevio.R
import me.drakeet.multitype.ItemViewBinder

/**
 * The hint of an empty section of a co-space's page: what can go there (title, subtitle) and a button (key) that
 * does it (clickListener).
 */
class ButtonBinder : ItemViewBinder<ListRow, ButtonBinder.ViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.co_space_hint_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: ListRow) {
        holder.title.text = item.title
        holder.subtitle.text = item.subtitle
        holder.button.text = item.key
        holder.button.visibility = if (item.key.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.button.setOnClickListener(item.clickListener)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.hint_title)
        val subtitle: TextView = itemView.findViewById(R.id.hint_subtitle)
        val button: Button = itemView.findViewById(R.id.hint_button)
    }
}
