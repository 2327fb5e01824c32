/*
 * Moves the header pager to a requested page on the next layout pass. The listener detaches
 * itself, clamps the page to the pager's last page, updates the indicator and the pager to match,
 * and then refreshes the header's task icon.
 */
package com.obnevio.home.view

import android.util.Log
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.obnevio.R
import com.zhpan.indicator.IndicatorView
import logging3.Timber as AppLogger

class LayoutPageSelector(private val pageIndex : Int, private val headerView: HomeHeaderViewV2) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        // Removing the listener first makes it run once, so later layouts don't snap the pager
        // back to this page.
        view.removeOnLayoutChangeListener(this)
        var lastItemPageIndex = pageIndex
        // The pager's adapter must already be set. With 3 pages and pageIndex 5, the selection is
        // clamped to 2.
        val pageCount = headerView.findViewById<ViewPager2>(R.id.view_pager).adapter!!.itemCount
        val lastPageIndex = pageCount - 1
        if (lastItemPageIndex > lastPageIndex) {
            lastItemPageIndex = lastPageIndex
        }
        if (AppLogger.isLoggable(Log.DEBUG, null)) {
            AppLogger.log(Log.DEBUG, null, null, "current lastItemPageIndex = $lastItemPageIndex")
        }
        headerView.findViewById<IndicatorView>(R.id.indicator_view).onPageSelected(lastItemPageIndex)
        headerView.findViewById<ViewPager2>(R.id.view_pager).currentItem = lastItemPageIndex
        headerView.updateTaskIcon()
    }
}
