/*
 * Waits 500 ms, then hides the search loading layout on the main thread. If the coroutine is
 * cancelled during the delay, the layout stays visible.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.view.View
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun EMExcerptSearchFragment.hideLoading() {
    delay(500L)
    withContext(Dispatchers.Main) {
        binding?.loadingLayout?.visibility = View.GONE
    }
}
