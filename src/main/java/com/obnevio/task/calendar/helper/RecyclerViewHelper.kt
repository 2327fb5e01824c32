/*
 * Calls onLoadMore near the list's end or when scrolling stops on an empty list. Without a
 * LinearLayoutManager the cast fails and nothing is attached.
 */
package com.obnevio.task.calendar.helper

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.attachLoadMoreListener(onLoadMore: () -> Unit) {
    try {
        val linearLayoutManager = layoutManager as LinearLayoutManager
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lastVisibleIndex = linearLayoutManager.findLastVisibleItemPosition()
                val count = linearLayoutManager.itemCount
                if (count == 0) {
                    return
                }
                // Fires when fewer than three positions lie past the last visible one, on every
                // scroll callback there. For example, 20 items with index 18 visible gives 2.
                if (count - lastVisibleIndex < 3) {
                    onLoadMore.invoke()
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == 0 && linearLayoutManager.itemCount == 0) {
                    onLoadMore.invoke()
                }
            }
        })
    } catch (th: Throwable) {
    }
}
