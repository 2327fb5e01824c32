package com.obnevio.clipper

import android.view.animation.Animation
import android.widget.ImageView
import com.obnevio.R

/**
 * Restarts the progress animation on the progress image
 * each time it ends, so the image keeps spinning.
 */
class ProgressAnimationListener(val activity: ClipperNoteActivity): Animation.AnimationListener {
    override fun onAnimationEnd(animation: Animation) {
        // Restarting from its own end keeps the progress image spinning for as long as this
        // listener is attached.
        activity.findViewById<ImageView>(R.id.image_progress).startAnimation(activity.animation)
    }

    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationRepeat(animation: Animation) {}
}
