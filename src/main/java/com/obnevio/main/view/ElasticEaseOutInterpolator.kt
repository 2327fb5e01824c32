package com.obnevio.main.view

import android.view.animation.Interpolator
import kotlin.math.pow
import kotlin.math.sin

class ElasticEaseOutInterpolator(value: Float) : Interpolator {
    override fun getInterpolation(f: Float): Float {
        // Damped sine wave that settles at 1
        val damping = 2.0.pow(f * -10.0)
        // At f = 1: 2^-10 ≈ 0.001 and sin(1.5π) = -1, so the result is about 0.999.
        return (sin(((f - 1.0f / 4) * (2 * 3.141592653589793)) / 1.0f) * damping + 1).toFloat()
    }
}
