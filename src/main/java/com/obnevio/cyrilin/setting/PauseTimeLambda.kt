package com.obnevio.cyrilin.setting

import com.obnevio.cyrilin.ble.BleDeviceCache
import kotlin.jvm.internal.Lambda

/**
 * Applies the selected pause time, falling back to the paused time of the current device.
 */
private class PauseTimeLambda(private val activity: CyriLinPauseTimeActivity) : Lambda<Unit>(1),
    (Long?) -> Unit {
    /**
     * A null selection falls back to the current device's paused time, so the activity always
     * receives a value.
     */
    override fun invoke(pauseTime: Long?) {
        activity.updateSelection(
            pauseTime ?: BleDeviceCache.getCurrentDevice().pausedTime
        )
    }
}
