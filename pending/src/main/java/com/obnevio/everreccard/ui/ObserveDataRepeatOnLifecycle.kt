/*
 * Hands the device manager's state flows to the activity UI: each of five flows is collected in
 * its own coroutine, and each value reaches an activity callback on the main thread. A Connected
 * state also updates the shown device and starts a wait for device info on IO.
 */
package com.obnevio.everreccard.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.obnevio.cyrilin.utils.repeatOnLifecycle
import com.obnevio.everreccard.manager.ConnectionState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Collects the device flows while the activity is at least STARTED and applies each value on the main thread.
internal suspend fun ObserveDataRepeatOnLifecycle(activity: EverRecCardDeviceActivity) {
    activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // Separate coroutines let the flows collect concurrently, because collectLatest suspends
        // until its flow completes and would stall any later flow in the same coroutine.
        launch {
            activity.getManagerOf().connectionState.collectLatest { state ->
                withContext(Dispatchers.Main) {
                    activity.onConnectionStateChanged(state)
                    if (state is ConnectionState.Connected) {
                        activity.onDeviceChanged(state.device)
                        // Launched in lifecycleScope, so a newer state cancelling this
                        // collectLatest block does not cancel the wait; each Connected value
                        // starts another one.
                        activity.lifecycleScope.launch(Dispatchers.IO) {
                            activity.waitForDeviceInfo()
                        }
                    }
                }
            }
        }

        launch {
            activity.getManagerOf().battery.collectLatest { bat ->
                withContext(Dispatchers.Main) {
                    // Null battery values are skipped, so the last applied value stays; serial
                    // number and firmware follow the same rule.
                    if (bat != null) {
                        activity.updateBattery(bat)
                    }
                }
            }
        }

        launch {
            activity.getManagerOf().serialNumber.collectLatest { sn ->
                withContext(Dispatchers.Main) {
                    if (sn != null) {
                        activity.getBindingOf().n.setText(sn)
                    }
                }
            }
        }

        launch {
            activity.getManagerOf().capacity.collectLatest { cap ->
                withContext(Dispatchers.Main) {
                    // Capacity is forwarded without a null check, so onCapacityUpdated receives
                    // every emitted value.
                    activity.onCapacityUpdated(cap)
                }
            }
        }

        launch {
            activity.getManagerOf().firmwareVersion.collectLatest { fw ->
                withContext(Dispatchers.Main) {
                    if (fw != null) {
                        activity.onFirmwareVersion(fw)
                    }
                }
            }
        }
    }
}
