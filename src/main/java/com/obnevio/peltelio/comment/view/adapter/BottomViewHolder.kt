package com.obnevio.peltelio.comment.view.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The footer row of the comment list (comment_footer_item_layout): it shows the same content for
 * every thread, so nothing is bound to it.
 */
class BottomViewHolder(view: View) : RecyclerView.ViewHolder(view)
