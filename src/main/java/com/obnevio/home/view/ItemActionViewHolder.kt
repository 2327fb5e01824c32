/*
 * Holds one page view for ItemActionAdapter, which casts holders to this type.
 */
package com.obnevio.home.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemActionViewHolder(itemView:View): RecyclerView.ViewHolder(itemView) {
}
