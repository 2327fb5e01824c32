/*
 * Makes bookItemCreateLayout's root visible, undoing hideActionBottom; skipped when viewBinding or
 * that layout is null.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.view.View
import kotlinx.coroutines.coroutineScope

suspend fun EMBookSearchFragmentV2.showActionBottom() = coroutineScope {
        viewBinding?.bookItemCreateLayout?.root?.visibility = View.VISIBLE
}
