/*
 * Gives header items a fixed horizontal offset, recognised by their view tag equalling the
 * fragment's headerTag; other items get none.
 */
package com.obnevio.library

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class OffsetItemDecoration(
    private val fragment: MyLibraryFragment,
    private val offset: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        if (view.tag == fragment.headerTag) {
            // Rect.offset adds to both left and right, so a zeroed outRect with offset 16 gets
            // 16px on each side.
            outRect.offset(offset, 0)
        }
    }
}
