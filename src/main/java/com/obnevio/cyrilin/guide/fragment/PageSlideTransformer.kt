/*
 * Offsets each page by minus its position times width, cancelling the pager's horizontal slide.
 */
package com.obnevio.cyrilin.guide.fragment

import android.view.View
import androidx.viewpager2.widget.ViewPager2

object PageSlideTransformer : ViewPager2.PageTransformer {

    override fun transformPage(view: View, position: Float) {
        view.translationX = -position * view.width
    }
}
