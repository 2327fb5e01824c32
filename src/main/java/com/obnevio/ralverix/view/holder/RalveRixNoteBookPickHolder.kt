package com.obnevio.ralverix.view.holder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.ralverix.notebook.PageDrawView

/**
 * A page of ralverix_notebook_item in the page picker: the drawn page, its select toggle and the
 * mark shown over a picked page.
 */
class RalveRixNoteBookPickHolder(view: View) : RecyclerView.ViewHolder(view) {
    val pageDrawView: PageDrawView = itemView.findViewById(R.id.page_draw_view)
    val selectButton: ImageView = itemView.findViewById(R.id.iv_select)
    val selectedMark: View = itemView.findViewById(R.id.selected_mark)
}
