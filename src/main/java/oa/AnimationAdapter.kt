package oa

import android.view.animation.Animation

/**
 * An animation listener whose finish action can be called off: after [cancel], the running
 * animation ends without [onAnimationFinished]; the next start of an animation arms it again.
 */
abstract class AnimationAdapter : Animation.AnimationListener {

    @Volatile
    private var cancelled = false

    fun cancel() {
        cancelled = true
    }

    override fun onAnimationStart(animation: Animation) {
        cancelled = false
    }

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        if (!cancelled) {
            onAnimationFinished(animation)
        }
    }

    abstract fun onAnimationFinished(animation: Animation)
}
