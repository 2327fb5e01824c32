package com.obnevio.cyrilin.excerpt.fragment

import android.view.View
import kotlinx.coroutines.coroutineScope

suspend fun EMBookSearchFragmentV2.hideEmptyView() = coroutineScope {
        // Shows the list and hides the empty layout together, reversing showEmptyView.
        binding?.bookList?.visibility = View.VISIBLE
 binding?.searchResultEmptyLayout?.visibility = View.GONE
}
