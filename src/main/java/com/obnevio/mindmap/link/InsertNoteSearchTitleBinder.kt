/*
 * Renders the section header rows of the note search list, inflated from the title layout. Each
 * header has a title line and an optional subtitle line that only shows when there is subtitle
 * text.
 */
package com.obnevio.mindmap.link

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

class InsertNoteSearchTitleBinder :
    ItemViewBinder<TitleItem, InsertNoteSearchTitleBinder.ItemHolder>() {

    override fun onBindViewHolder(holder: ItemHolder, item: TitleItem) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder =
        ItemHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.title_insert_note_search,
                parent,
                false
            )
        )

    inner class ItemHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(item: TitleItem) {
            itemView.findViewById<TextView>(R.id.tv_title).text = item.title
            // The subtitle view may be missing from the layout, so it is handled as nullable and
            // skipped when absent.
            val tvSubTitle = itemView.findViewById<TextView>(R.id.tv_sub_title)
            tvSubTitle?.apply {
                // A null or empty subtitle hides the view with GONE so it takes no space. For
                // example, "" gives false and null gives null, and neither equals true.
                visibility = item.subtitle?.isNotEmpty().let {
                    if (it == true) View.VISIBLE else View.GONE
                }
                // Text is written only when the view is shown, so a hidden subtitle view keeps
                // whatever text it had from an earlier bind.
                if (visibility == View.VISIBLE) {
                    text = item.subtitle
                }
            }
        }
    }
}
