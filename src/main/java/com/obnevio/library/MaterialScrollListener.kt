/*
 * Fades the fragment's view out while the list scrolls and back in once scrolling goes idle,
 * unless more items are loading or isSearchModel2 is set.
 */
package com.obnevio.library

import androidx.recyclerview.widget.RecyclerView

internal class MaterialScrollListener(
    private val fragment: MyLibraryFragment
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(
        recyclerView: RecyclerView,
        newState: Int
    ) {
        // In those states, scroll changes make no fade call at all.
        if (fragment.loadingMore || fragment.isSearchModel2) return
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            fragment.fadeInView()
        } else {
            fragment.fadeOutView()
        }
    }

    override fun onScrolled(
        recyclerView: RecyclerView,
        dx: Int,
        dy: Int
    ) {
    }

}
