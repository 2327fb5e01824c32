/*
 * Spaces the columns of grid rows in an AiAssistantAdapter list so every gap equals spacing and
 * the outer edges get none; other rows get zero offsets.
 */
package com.obnevio.peltelio.ai.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpaceItemDecoration(
    private val spanCount: Int,
    private val spacing: Int // horizontal spacing
    ): RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION) {
            (parent.adapter as? AiAssistantRecyclerView.AiAssistantAdapter)?.let {
                if (it.getItemViewType(position) == 2) {
                    // Scans backward for the nearest earlier item whose scenarioItemData is null;
                    // nextIndex() after previous() is that item's index. With no such item start
                    // stays -1, so columns count from position 0.
                    var start = -1
                    val itemsBefore = it.items.subList(0, position)
                    itemsBefore.listIterator(itemsBefore.size).let {
                        while (it.hasPrevious()) {
                            if (it.previous().scenarioItemData == null) {
                                start = it.nextIndex()
                                break
                            }
                        }
                    }
                    // Example with spanCount 3 and spacing 30: columns 0, 1 and 2 get left/right
                    // of 0/20, 10/10 and 20/0, so every gap is 20 + 10 = 30.
                    val column = (position - (start + 1)) % spanCount
                    outRect.left = column * spacing / spanCount
                    outRect.right = spacing - (column + 1) * spacing / spanCount
                } else {
                    outRect.left = 0
                    outRect.right = 0
                }
            }
        }
    }
}
