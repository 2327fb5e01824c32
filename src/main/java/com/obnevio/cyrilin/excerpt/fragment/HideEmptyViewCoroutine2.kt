/*
 * Shows bookList and hides searchResultEmptyLayout, the reverse of showEmptyView; each step is
 * skipped separately on a null view.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.view.View
import kotlinx.coroutines.coroutineScope

suspend fun EMBookSearchFragmentV2.hideEmptyView() = coroutineScope {
        viewBinding?.bookList?.visibility = View.VISIBLE
 viewBinding?.searchResultEmptyLayout?.visibility = View.GONE
}
