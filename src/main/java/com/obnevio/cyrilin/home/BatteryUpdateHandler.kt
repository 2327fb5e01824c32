/*
 * Polls the connected marker device for its remaining battery every 30 seconds on an IO coroutine
 * and reports each reading through a callback. startUpdateBattery launches the loop in a scope
 * supplied by the caller and ignores repeat calls while a loop is still running. The loop ends
 * when the connection state flow is no longer ReadyToTalk, when stopUpdateBattery cancels it, or
 * when the owning scope is cancelled. updateJob is the only state, shared by start and stop.
 */
package com.obnevio.cyrilin.home

import android.util.Log
import app.ble.request.GetRemainPowerReq
import com.obnevio.cyrilin.ble.MarkerCommandApi
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import app.cyrilin.CyriLinRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import cyrilin.model.BleConnectionState

/**
 * 每30s更新一次电量
 */
class BatteryUpdateHandler(val markerCommand: MarkerCommandApi) {
    /**
     * Still refers to a cancelled or finished job after stopping, which is why start checks
     * isActive and not just null.
     */
    private var updateJob: Job? = null
    val TAG = "BatteryUpdateHandler"


    fun startUpdateBattery(lifeCycleScope: CoroutineScope, batteryCallback: ((Int?) -> Unit)?) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: $TAG startUpdateBattery")
        }
        // Local copy so the mutable property can be smart-cast for the isActive check.
        val updateJob = updateJob
        if (updateJob != null && updateJob.isActive) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "EVER_MARKER: $TAG startUpdateBattery job started, abort this time" )
            }
            return
        }

        this.updateJob?.cancel()
        // The caller's scope owns this job, so cancelling that scope also ends polling without
        // stopUpdateBattery.
        this.updateJob = lifeCycleScope.launch(Dispatchers.IO) {
            while (true) {
                // The state is read once per pass, first right away, so a disconnect is noticed up
                // to about 30 s late.
                if (MarkerStatusControllerComponent.markerStateFlow.value is BleConnectionState.ReadyToTalk) {

                    // A reading is requested only when the repository reports the marker not
                    // enabled and a callback exists; with a null callback no command is sent.
                    if (!CyriLinRepository.isMakerEnabled()) {
                        batteryCallback?.let {
                            val remainPowerRsp = markerCommand.getRemainPower(
                                GetRemainPowerReq()
                            )
                            // A null response or a null remainPower reaches the callback as null,
                            // and the callback runs on an IO thread, so any UI work must switch
                            // threads.
                            batteryCallback.invoke(remainPowerRsp?.remainPower)
                        }
                    }
                } else {
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "EVER_MARKER: $TAG startUpdateBattery, marker disconnect, break")
                    }
                    // Cancels this very job; the break then leaves the loop at once instead of
                    // waiting for the next suspension point to notice the cancellation.
                    stopUpdateBattery()
                    break
                }

                // delay is cancellable, so a stop during the wait ends the loop here with a
                // CancellationException.
                delay(30000)
                if (!isActive) {
                    break
                }
            }
        }

    }

    fun stopUpdateBattery() {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "EVER_MARKER: $TAG stopUpdateBattery")
        }
        // Only cancels; the field keeps the dead job until the next start replaces it.
        updateJob?.cancel()
    }

}
