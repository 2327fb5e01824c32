/*
 * Shows a flat list of DetailListItem rows in a RecyclerView. Each row kind maps to a view type,
 * and each view type maps to a layout. Text is bound from string resources. Only item rows react
 * to taps, passing their PersonalInfoItem to the callback. The row list is fixed at construction,
 * and the adapter offers no way to replace it.
 */
package com.obnevio.personalinfo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R

class PersonalInfoAdapter(
    private val rows: List<DetailListItem>,
    private val onItemClick: (PersonalInfoItem) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class RowViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = rows.size

    /**
     * These numbers must match the branches in onCreateViewHolder, where a Divider row gets the
     * intro layout.
     */
    override fun getItemViewType(position: Int): Int = when (rows[position]) {
        DetailListItem.Divider -> 0
        is DetailListItem.SectionHeader -> 1
        is DetailListItem.ItemEntry -> 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            0 -> R.layout.item_personal_info_intro
            1 -> R.layout.item_personal_info_section
            else -> R.layout.item_personal_info_row
        }
        return RowViewHolder(
            LayoutInflater.from(parent.context).inflate(layout, parent, false),
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = rows[position]) {
            // Divider rows carry no data, so they always show the fixed collection intro text.
            DetailListItem.Divider -> {
                holder.itemView.findViewById<TextView>(R.id.text).setText(R.string.personal_info_collection_intro)
            }
            is DetailListItem.SectionHeader -> {
                holder.itemView.findViewById<TextView>(R.id.text).setText(row.title)
            }
            is DetailListItem.ItemEntry -> {
                holder.itemView.findViewById<TextView>(R.id.title).setText(row.item.title)
                // The listener is reset on every bind, so a recycled holder reports the item now
                // in that position.
                holder.itemView.setOnClickListener { onItemClick(row.item) }
            }
        }
    }
}
