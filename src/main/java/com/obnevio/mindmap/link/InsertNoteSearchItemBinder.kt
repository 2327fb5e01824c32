/*
 * Binds note search results into list rows for a multi-type RecyclerView adapter. Each row is
 * inflated from the note search item layout and shows the note title. A tap passes that row's
 * result to the onItemClick callback given at construction.
 */
package com.obnevio.mindmap.link

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.task.model.TaskNoteSearchInfo
import com.obnevio.R
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

class InsertNoteSearchItemBinder(
    val onItemClick: (TaskNoteSearchInfo) -> Unit
) : ItemViewBinder<TaskNoteSearchInfo, InsertNoteSearchItemBinder.ItemHolder>() {

    override fun onBindViewHolder(holder: ItemHolder, item: TaskNoteSearchInfo) {
        holder.bind(item)
    }

    /**
     * Inflates through the parent's context rather than the supplied inflater, and passes false so
     * the adapter attaches the row itself.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder =
        ItemHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_insert_note_search,
                parent,
                false
            )
        )

    inner class ItemHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        fun bind(info: TaskNoteSearchInfo) {
            itemView.findViewById<TextView>(R.id.tv_content).text = info.noteTitle
            // Setting the listener on each bind replaces the old one, so a recycled row reports
            // the item it was last bound to.
            itemView.setOnClickListener { onItemClick(info) }
        }
    }

}
