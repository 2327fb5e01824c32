/*
 * ViewPager2 page-change callback. Its scrolled and selected handlers first call the base
 * implementation and then throw NullPointerException, so the exception reaches whatever dispatches
 * those events.
 */
package com.obnevio.main.view

import androidx.viewpager2.widget.ViewPager2

class SimpleAiPrivacyAndGuidDialogPopulateAd3 : ViewPager2.OnPageChangeCallback() {
    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int,
    ) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        throw NullPointerException()
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        throw NullPointerException()
    }
}
