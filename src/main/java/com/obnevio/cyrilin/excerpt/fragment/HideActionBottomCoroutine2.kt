/*
 * Sets bookItemCreateLayout's root to GONE; skipped when viewBinding or that layout is null.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.view.View
import kotlinx.coroutines.coroutineScope

suspend fun EMBookSearchFragmentV2.hideActionBottom() = coroutineScope {
        viewBinding?.bookItemCreateLayout?.root?.visibility = View.GONE
}
