/*
 * Shows the loading layout only while loading is true; otherwise nothing changes.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.view.View

fun EMExcerptSearchFragment.showContent() {
        if (loading) {
            binding?.loadingLayout?.visibility = View.VISIBLE
        }
}
