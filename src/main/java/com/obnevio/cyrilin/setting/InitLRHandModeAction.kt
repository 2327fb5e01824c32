/*
 * Suspending action that reads the device's left/right hand mode.
 */
package com.obnevio.cyrilin.setting

import com.obnevio.cyrilin.ble.CyriLinDeviceInfo

internal class InitLRHandModeAction {

    suspend operator fun invoke() {
        CyriLinDeviceInfo.getLRHandMode()
    }
}
