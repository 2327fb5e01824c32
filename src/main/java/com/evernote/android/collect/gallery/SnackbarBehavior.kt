package com.evernote.android.collect.gallery

import android.animation.TimeInterpolator
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.google.android.material.snackbar.Snackbar

/**
 * Behaviour of the collect screens' bottom container: while a snackbar shows in the same
 * CoordinatorLayout, the buttons move up above it and the scroll view (if any) gets as much extra
 * bottom padding, so nothing stays hidden under the snackbar; both return when it leaves.
 */
class SnackbarBehavior(private val buttonContainer: View, private val scrollView: View?) :
    CoordinatorLayout.Behavior<View>() {

    private val scrollPaddingBottom = scrollView?.paddingBottom ?: 0

    companion object {
        /** The easing of the snackbar's own motion, for animations that go along with it. */
        @JvmField
        val INTERPOLATOR: TimeInterpolator = FastOutSlowInInterpolator()
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean =
        dependency is Snackbar.SnackbarLayout

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        val offset = minOf(0f, dependency.translationY - dependency.height)
        buttonContainer.translationY = offset
        scrollView?.let { it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, scrollPaddingBottom - offset.toInt()) }
        return true
    }

    override fun onDependentViewRemoved(parent: CoordinatorLayout, child: View, dependency: View) {
        buttonContainer.translationY = 0f
        scrollView?.let { it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, scrollPaddingBottom) }
    }
}
