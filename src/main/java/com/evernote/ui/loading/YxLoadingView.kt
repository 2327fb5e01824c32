/*
 * Shows a three-part Lottie loading animation inflated from a layout. startAnimation rewinds the
 * elephant animation, shows the second animation, hides the third and plays the first two.
 * onFadeAnimationUpdate swaps the second animation for the third once it is given an update whose
 * fraction is exactly 1. resetAnimations stops all three and parks them at fixed frames without
 * changing visibility.
 */
package com.evernote.ui.loading

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView
import com.obnevio.R
import loadingdialog.LoadingEndListener

class YxLoadingView : FrameLayout {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The view lookups need the layout to be inflated first; the lateinit fields would throw if
     * they were read before this.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_yx_common_loading, this)
        elephantAnimationView = findViewById(R.id.animation_view_elephant)
        animationViewTwo = findViewById(R.id.animation_view_two)
        animationViewThree = findViewById(R.id.animation_view_three)
    }

    private lateinit var elephantAnimationView: LottieAnimationView
    private lateinit var animationViewTwo: LottieAnimationView
    private lateinit var animationViewThree: LottieAnimationView

    fun resetAnimations() {
        elephantAnimationView.cancelAnimation()
        animationViewTwo.cancelAnimation()
        animationViewThree.cancelAnimation()
        // The first two animations are left on their last frame and the third on its first, so a
        // stopped view shows a settled image.
        elephantAnimationView.setProgress(1f)
        animationViewTwo.setProgress(1f)
        animationViewThree.setProgress(0f)
    }

    fun startAnimation() {
        elephantAnimationView.setProgress(0f)
        animationViewTwo.setVisibility(View.VISIBLE)
        animationViewThree.setVisibility(View.GONE)
        elephantAnimationView.playAnimation()
        animationViewTwo.playAnimation()
        // Clearing the listeners first keeps repeated startAnimation calls from stacking several
        // LoadingEndListener instances on the same animation.
        animationViewTwo.removeAllUpdateListeners()
        animationViewTwo.addAnimatorUpdateListener(LoadingEndListener(this, 0))
    }

    companion object {
        /**
         * Switches from the second to the third animation once the second one has finished.
         */
        @JvmStatic
        fun onFadeAnimationUpdate(loadingView: YxLoadingView, animator: ValueAnimator) {
            // Only the final update, at a fraction of exactly 1.0, triggers the swap. Earlier
            // frames are ignored.
            if (animator.animatedFraction == 1.0f) {
                loadingView.animationViewTwo.setVisibility(View.GONE)
                loadingView.animationViewThree.setVisibility(View.VISIBLE)
                loadingView.animationViewThree.playAnimation()
            }
        }
    }
}
