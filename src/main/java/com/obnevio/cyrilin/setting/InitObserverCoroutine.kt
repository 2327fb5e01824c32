package com.obnevio.cyrilin.setting

import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import cyrilin.model.BleConnectionState
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map

/**
 * Follows the marker's connection while the settings screen is open: when the marker becomes
 * ready the settings are read from the cache or the device, when it goes away the screen falls
 * back to the stored device record. The state at the start is left to onCreate, which has drawn it.
 * Runs until the activity's scope is cancelled.
 */
suspend fun initObserverCoroutine(activity: CyriLinSettingActivity) {
    MarkerStatusControllerComponent.markerStateFlow
        .map { it is BleConnectionState.ReadyToTalk }
        .distinctUntilChanged()
        .drop(1)
        .collect { ready ->
            if (ready) {
                activity.initData()
            } else {
                activity.refreshSettingsFromDevice()
            }
        }
}
