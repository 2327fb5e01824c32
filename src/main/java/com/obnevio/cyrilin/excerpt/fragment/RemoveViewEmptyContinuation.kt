/*
 * Shows the empty view and hides the list of EMExcerptRemoveFragment, and does nothing when
 * binding is null.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.view.View

private fun EMExcerptRemoveFragment.showViewEmpty() {
    binding?.emptyView?.visibility = View.VISIBLE
    binding?.recyclerView?.visibility = View.GONE
}
