/*
 * Holds one accelerate-decelerate interpolator shared by the switcher's indicator animations.
 */
package com.evernote.android.collect.view

import android.view.animation.AccelerateDecelerateInterpolator

internal object AnimationInterpolators {
    val interpolator = AccelerateDecelerateInterpolator()
}
