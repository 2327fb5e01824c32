/*
 * Reports shakes from accelerometer samples. A sample counts when its acceleration magnitude
 * reaches 2.7 g, and the callback fires at most once per second. reset clears the cooldown.
 */
package com.obnevio.ai.assistant

import android.hardware.SensorManager
import kotlin.math.sqrt

class ShakeDetector(
    private val callback: () -> Unit
) {
    private var lastShakeNanos = Long.MIN_VALUE

    fun onAcceleration(x: Float, y: Float, z: Float, timestampNanos: Long): Boolean {
        val gForce = sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH
        if (gForce < SHAKE_GFORCE_THRESHOLD) {
            return false
        }
        // Long.MIN_VALUE means no shake yet. Example: after a shake at 0 ns, a sample at 0.6 s is
        // ignored, while one at 1.0 s fires.
        if (lastShakeNanos != Long.MIN_VALUE && timestampNanos - lastShakeNanos < SHAKE_COOLDOWN_NANOS) {
            return false
        }
        lastShakeNanos = timestampNanos
        callback.invoke()
        return true
    }

    fun reset() {
        lastShakeNanos = Long.MIN_VALUE
    }

    private companion object {
        private const val SHAKE_GFORCE_THRESHOLD = 2.7f
        private const val SHAKE_COOLDOWN_NANOS = 1_000_000_000L
    }
}
