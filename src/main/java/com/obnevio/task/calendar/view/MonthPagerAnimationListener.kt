/*
 * Animates the pager's height. Each frame's value is cast to Int, stored as pageHeight and
 * followed by a relayout request, so the animator must produce Int values or the cast throws.
 */
package com.obnevio.task.calendar.view

import android.animation.ValueAnimator

class MonthPagerAnimationListener(private val monthPager: IMonthViewPager) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        monthPager.pageHeight = animation.animatedValue as Int
        monthPager.requestLayout()
    }

}
