package com.obnevio.task.calendar

import android.animation.ValueAnimator
import android.view.View
import androidx.core.view.updateLayoutParams

class ViewHeightUpdateListener(val view: View) : ValueAnimator.AnimatorUpdateListener {
    /**
     * The animator must produce Int values, or this cast throws ClassCastException.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.updateLayoutParams {
            height = animation.animatedValue as Int
        }
    }
}
