/*
 * Shows the empty-result layout of EMExcerptSearchFragment, and does nothing when binding is null.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.view.View

private fun EMExcerptSearchFragment.showEmptyView() {
    binding?.emptyResultLayout?.visibility = View.VISIBLE
}
