/*
 * Row holder that looks up the title text and checkbox image once, when the holder is created, so
 * binding reuses them.
 */
package com.obnevio.shortcut

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R

class ShortcutViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.shortcut_title)
    val checkbox: ImageView = itemView.findViewById(R.id.shortcut_checkbox)
}
