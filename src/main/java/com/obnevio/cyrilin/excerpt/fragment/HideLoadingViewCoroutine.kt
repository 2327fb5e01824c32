/*
 * Sets the loading view to GONE; does nothing when binding or loading is null.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.view.View
import kotlinx.coroutines.coroutineScope

suspend fun EMExcerptSyncFragment.hideLoadingView() = coroutineScope {
        binding?.loading?.visibility = View.GONE
}
