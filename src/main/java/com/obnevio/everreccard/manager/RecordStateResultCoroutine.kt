/*
 * Suspends until the deferred holds the device's recording-state response and returns it. A
 * deferred completed with an exception rethrows it here.
 */
package com.obnevio.everreccard.manager

import com.obnevio.everreccard.protocol.DeviceRecordStateResponse
import kotlinx.coroutines.CompletableDeferred

/**
 * 协程：录音状态结果
 *
 */
class RecordStateResultCoroutine(private val deferred: CompletableDeferred<DeviceRecordStateResponse>) {
  suspend operator fun invoke(): DeviceRecordStateResponse = deferred.await()
}
