package anim

import android.view.animation.Animation

/**
 * An animation listener that does nothing by default; a subclass overrides only the events it
 * handles.
 */
open class AnimationListenerAdapter : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {}
    override fun onAnimationRepeat(animation: Animation) {}
}
