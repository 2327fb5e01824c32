/*
 * A ViewPager2 page transformer whose every call throws NullPointerException instead of changing
 * the page.
 */
package com.obnevio.noteReview

import android.view.View
import androidx.viewpager2.widget.ViewPager2

class StackPageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        throw NullPointerException()
    }
}
