/*
 * Holds the checkbox, title and date views of one reminder row, found once when the row is
 * inflated so that binding does not search the layout again.
 */
package com.obnevio.reminder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obnevio.R

/**
 * The inflated layout must contain reminder_checkbox, reminder_title and reminder_date.
 */
class ReminderViewHolder(viewInflated: View) : RecyclerView.ViewHolder(viewInflated) {
    val checkBox: ImageView
    val dateView: TextView
    val titleView: TextView

    init {
        checkBox = viewInflated.findViewById(R.id.reminder_checkbox)
        titleView = viewInflated.findViewById(R.id.reminder_title)
        dateView = viewInflated.findViewById(R.id.reminder_date)
    }
}
