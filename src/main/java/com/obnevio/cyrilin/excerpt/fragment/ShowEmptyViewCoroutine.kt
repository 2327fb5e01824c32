/*
 * Hides bookList and shows searchResultEmptyLayout so only one is visible; hideEmptyView restores
 * the opposite state.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.view.View
import kotlinx.coroutines.coroutineScope

suspend fun EMBookSearchFragmentV2.showEmptyView() = coroutineScope {
        viewBinding?.bookList?.visibility = View.GONE
 viewBinding?.searchResultEmptyLayout?.visibility = View.VISIBLE
}
