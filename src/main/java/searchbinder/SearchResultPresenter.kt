package searchbinder

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.notes.VelviTraRef
import com.obnevio.R
import me.drakeet.multitype.ItemViewBinder

/**
 * A result of the co-space search: a notebook (index 0) or note (index 1) with its name, the searched keyword in
 * bold; a tap goes to the [OnItemClickListener] with the kind, guid and name.
 */
class SearchResultPresenter : ItemViewBinder<VelviTraRef, SearchResultPresenter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(type: Int, id: String, name: String)
    }

    private var listener: OnItemClickListener? = null
    private var keyword: String? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    /** The text searched for, marked in the names shown from now on. */
    fun setKeyword(keyword: String?) {
        this.keyword = keyword
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.co_space_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, item: VelviTraRef) {
        holder.icon.setImageResource(
            if (item.getIndex() == 0) R.drawable.ic_cooperation_space_notebook_icon else R.drawable.ic_cooperation_space_note_icon
        )
        val name = item.getName() ?: ""
        val text = SpannableString(name)
        val key = keyword
        if (!key.isNullOrEmpty()) {
            var start = name.indexOf(key, ignoreCase = true)
            while (start >= 0) {
                text.setSpan(StyleSpan(Typeface.BOLD), start, start + key.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                start = name.indexOf(key, start + key.length, ignoreCase = true)
            }
        }
        holder.title.text = text
        holder.itemView.setOnClickListener { listener?.onItemClick(item.getIndex(), item.getGuid() ?: "", name) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.item_icon)
        val title: TextView = itemView.findViewById(R.id.item_title)

        init {
            itemView.findViewById<View>(R.id.item_detail).visibility = View.GONE
        }
    }
}
