/*
 * Makes smooth scrolling in a linear RecyclerView bring the target item to the middle of the list
 * instead of just into view, at a speed set by screen density.
 */
package com.obnevio.discoveryinxiang.ui

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote

class CustomLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(context, orientation, reverseLayout) {
    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        val scroller = CenterSmoothScroller(Evernote.getAppContext())
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    // 继承LinearSmoothScroller定制一个滚动工具
    private class CenterSmoothScroller internal constructor(context: Context) : LinearSmoothScroller(context) {
        // Scrolls so that the target view ends up centered in the parent.
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            // This is the distance from the view's center to the box's center. For example, box
            // 0..1000 and view 100..300 give 500 - 200 = 300, which moves the view so that its
            // center lands at 500.
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
            // Milliseconds per pixel are 100 / densityDpi, which is 0.25 at 400 dpi. Without
            // metrics the divisor is 1, which gives 100.
            return 100f / (displayMetrics?.densityDpi ?: 1)
        }
    }
}
