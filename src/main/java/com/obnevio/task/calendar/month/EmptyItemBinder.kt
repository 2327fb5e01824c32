/*
 * Binds the placeholder row shown for an EmptyCell, choosing its text and top drawable from the
 * showTomato flag fixed at construction.
 */
package com.obnevio.task.calendar.month

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import me.drakeet.multitype.ItemViewBinder

class EmptyItemBinder(private val showTomato: Boolean = false) : ItemViewBinder<EmptyCell, EmptyItemBinder.EmptyHolder>() {

    override fun onBindViewHolder(
        holder: EmptyHolder,
        item: EmptyCell
    ) {
        // Both branches set the text and the drawable, so a recycled holder never keeps the other
        // mode's look; the EmptyCell item itself is not read.
        if (showTomato) {
            holder.emptyText.setText(R.string.task_empty_tomato)
            holder.emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_task_empty_yet, 0, 0)
        } else {
            holder.emptyText.setText(R.string.event_empty_day)
            // The drawable goes on top; the zeros mean no left, right or bottom drawable.
            holder.emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_list_for_calendar_task, 0, 0)
        }
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): EmptyHolder {
        val view =
            inflater.inflate(R.layout.list_item_empty_task_layout, parent, false)
        return EmptyHolder(view)
    }

    class EmptyHolder(view: View) : RecyclerView.ViewHolder(view) {
        val emptyText: TextView = itemView.findViewById(R.id.tv_empty)
    }
}
