/*
 * A row holder for a favorite page that finds the delete button and the page drawing view once,
 * when it is created, so the adapter can reuse them on every bind.
 */
package com.obnevio.ralverix.view.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.ralverix.notebook.PageDrawView

class RalveRixFavoritePageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val deleteButton: ImageView = itemView.findViewById(R.id.iv_delete)
    val drawView: PageDrawView = itemView.findViewById(R.id.page_draw_view)

    /**
     * Writes the number as plain text into the drawing view's page-number label.
     */
    fun setPageNumber(pageNumber: Int) {
        drawView.tvPageNum.text = pageNumber.toString()
    }
}
