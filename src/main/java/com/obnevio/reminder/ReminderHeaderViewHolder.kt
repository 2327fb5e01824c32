/*
 * Holds the title view of a group header row, which the reminder adapter fills with the group
 * title.
 */
package com.obnevio.reminder

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import android.view.View

class ReminderHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = itemView.findViewById(R.id.reminder_list_header_title)
}
