package com.obnevio.main.view

import android.view.animation.Interpolator
import kotlin.math.pow
import kotlin.math.sin

class ElasticEaseOutInterpolator(value: Float) : Interpolator {
    override fun getInterpolation(f: Float): Float {
        // Damped sine wave that settles at 1
        val damping = 1.5.pow(f * -10.0) * 0.3
        // At f = 1: 0.3 × 1.5^-10 ≈ 0.0052 and sin(0.75π) ≈ 0.707, so the result is about 1.004.
        return (sin(((f - 1.0f / 4) * 3.141592653589793) / 1.0f) * damping + 1).toFloat()
    }
}
