package com.obnevio.ralverix.view.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R

/**
 * Holds one favorite cover row's views: the cover image that takes taps and the check image shown
 * on the selected one.
 */
class RalveRixChangeFavoriteCoverViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val coverImage: ImageView = itemView.findViewById(R.id.iv_cover)
    val checkedImage: ImageView = itemView.findViewById(R.id.iv_checked)
}
