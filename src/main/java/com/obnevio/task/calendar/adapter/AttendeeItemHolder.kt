/*
 * Holds the views of one attendee row. Each view is found by id on first access and then cached.
 * LazyThreadSafetyMode.NONE adds no locking, so these properties are meant to be read from a
 * single thread.
 */
package com.obnevio.task.calendar.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R

class AttendeeItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val avatar: ImageView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.iv_attendee_avatar) }
    val nameHolder: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.tv_attendee_name)}
    val organizerHolder: TextView by lazy(LazyThreadSafetyMode.NONE) {itemView.findViewById(R.id.tv_attendee_organizer) }
    val setRightButton: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.btn_set_right) }
}
