/*
 * Caches one mention item's name text and delete container so MentionAdapter binds them without
 * repeated lookups.
 */
package com.obnevio.peltelio.comment.view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R

class MentionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val nameView: TextView = view.findViewById(R.id.name)
    val deleteView: ViewGroup = view.findViewById(R.id.delete)
}
