package com.obnevio.ralverix.connect.guide.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.ralverix.connect.guide.model.RalveRixTypeItemModel

/**
 * The pen types to pick from, one row each (icon and name). A tap on a row hands its model to
 * [onTypeSelected].
 */
class RalveRixTypeAdapter(
    private val items: List<RalveRixTypeItemModel>,
    private val onTypeSelected: (RalveRixTypeItemModel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val row = TextView(parent.context)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(row) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val row = holder.itemView as TextView
        row.text = item.name
        row.setCompoundDrawablesWithIntrinsicBounds(item.imageResId, 0, 0, 0)
        // The row's position travels as its tag, so that one click handler serves every row.
        row.tag = position
        row.setOnClickListener { onItemClick(this, it) }
    }

    override fun getItemCount(): Int = items.size

    companion object {
        /** A row's click: the type at the row's position (its tag) is the one picked. */
        @JvmStatic
        fun onItemClick(adapter: RalveRixTypeAdapter, view: View?) {
            val position = view?.tag as? Int ?: return
            adapter.items.getOrNull(position)?.let(adapter.onTypeSelected)
        }
    }
}
