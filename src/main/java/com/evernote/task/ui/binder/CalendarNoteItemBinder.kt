/*
 * Binds a CalendarNote to a row built from its view binding for a MultiType list: the holder keeps
 * the binding, and each bind sets the title, the summary and a click listener.
 */
package com.evernote.task.ui.binder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.evernote.adapter.ActionClickListener
import com.obnevio.databinding.ItemCalendarNoteBinding
import com.obnevio.task.calendar.common.CalendarNote
import me.drakeet.multitype.ItemViewBinder

class CalendarNoteItemBinder : ItemViewBinder<CalendarNote, CalendarNoteItemBinder.VH>() {

    class VH(val binding: ItemCalendarNoteBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onBindViewHolder(holder: VH, item: CalendarNote) {
        holder.binding.tvNoteTitle.text = item.title
        /**
         * The summary is shown only when it is non-null and non-empty; a null or empty summary
         * hides it.
         */
        holder.binding.tvNoteSummary.isVisible =
            item.summary?.isNotEmpty() == true
        holder.binding.tvNoteSummary.text = item.summary
        /**
         * A new listener is built on every bind, so a recycled holder always refers to the item it
         * currently shows.
         */
        holder.itemView.setOnClickListener(ActionClickListener(holder, item, 1))
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): VH {
        return VH(ItemCalendarNoteBinding.inflate(inflater, parent, false))
    }

}
