package com.obnevio.cyrilin.excerpt.fragment

import android.view.View
import kotlinx.coroutines.coroutineScope

suspend fun EMBookSearchFragmentV2.showEmptyView() = coroutineScope {
        // Hides the list and shows the empty layout together, reversing hideEmptyView.
        binding?.bookList?.visibility = View.GONE
 binding?.searchResultEmptyLayout?.visibility = View.VISIBLE
}
