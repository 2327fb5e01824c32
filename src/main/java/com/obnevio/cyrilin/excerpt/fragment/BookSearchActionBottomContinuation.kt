/*
 * Shows the book-create layout of EMBookSearchFragment, and does nothing when binding is null.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.view.View

private fun EMBookSearchFragment.showActionBottom() {
    binding?.bookItemCreateLayout?.root?.visibility = View.VISIBLE
}
