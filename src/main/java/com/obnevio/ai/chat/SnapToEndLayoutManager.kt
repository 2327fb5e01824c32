package com.obnevio.ai.chat

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * Chat list layout whose smooth scrolls align the target item's end with the list's end, so a
 * growing answer stays readable at the bottom while it streams in.
 */
class SnapToEndLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun getVerticalSnapPreference(): Int = SNAP_TO_END

            override fun getHorizontalSnapPreference(): Int = SNAP_TO_END
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}
