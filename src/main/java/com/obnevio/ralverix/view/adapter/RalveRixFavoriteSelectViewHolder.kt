/*
 * Holds the views of one favorite row: the cover image, an indicator image shown for the chosen
 * favorite, and the name and page-count texts, all looked up once when the holder is created.
 */
package com.obnevio.ralverix.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R

class RalveRixFavoriteSelectViewHolder(view: View) :
    RecyclerView.ViewHolder(view) {
    val coverView: ImageView = itemView.findViewById(R.id.iv_favorite_cover)

    val selectIndicator: ImageView = itemView.findViewById(R.id.iv_favorite_cover_select)
    val nameView: TextView = itemView.findViewById(R.id.tv_favorite_name)
    val countView: TextView = itemView.findViewById(R.id.tv_favorite_count)
}
