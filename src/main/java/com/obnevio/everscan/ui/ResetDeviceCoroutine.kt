/*
 * Asks EverScanAutoConnect whether the device with this MAC is in reset state. It then connects
 * through ScanningActivity.connectDevice with that answer and the name from the shared reference.
 */
package com.obnevio.everscan.ui

import com.obnevio.everscan.autoconnect.EverScanAutoConnect
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.cancellation.CancellationException
import logging3.Timber as Logger

internal class ResetDeviceCoroutine(
  private val activity: ScanningActivity,
  private val deviceMac: String,
  private val deviceName: Ref.ObjectRef<String>
) {
  suspend operator fun invoke() {
    // A ten-second timeout or any other error counts as not reset. The timeout clause must precede
    // CancellationException, its supertype, and other cancellations are rethrown so cancelling the
    // scope still stops this work.
    val isResetDevice = try {
      withTimeout(10000L) {
        EverScanAutoConnect.getIsResetDevice(deviceMac)
      }
    } catch (e: TimeoutCancellationException) {
      false
    } catch (e: CancellationException) {
      throw e
    } catch (e: Throwable) {
      false
    }
    if (Logger.isLoggable(4, null)) {
      Logger.log(4, null, null, "[SCAN_PEN] - everscan pro plus isResetDevice:$isResetDevice")
    }
    ScanningActivity.connectDevice(
        activity,
        deviceMac,
        deviceName.element,
        isResetDevice
    )
  }
}
