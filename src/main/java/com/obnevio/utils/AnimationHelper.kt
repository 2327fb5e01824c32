/*
 * Helpers for view animations: one makes views drop their animation when it ends, the other loads
 * an animation resource.
 */
package com.obnevio.utils

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

fun clearAnimationOnEnd(vararg views: View?) {
    for (view in views) {
        view ?: continue
        try {
            // Throws for a view with no current animation; the catch prints it and the loop
            // continues. This replaces any listener already set.
            view.animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    view.clearAnimation()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

fun loadAnimation(context: Context, id: Int): Animation {
    val temp = AnimationUtils.loadAnimation(context, id)
    return temp
}
