/*
 * Shows the device-disconnected toast and reports the outcome as a Result. Any Throwable from the
 * toast call is caught and returned, not propagated.
 */
package com.obnevio.everreccard.manager

import com.evernote.util.ToastUtils
import com.obnevio.R

/**
 * 协程：设备断开提示
 *
 */
class DisconnectedToastCoroutine {
  suspend operator fun invoke(): Result<Unit> {
    return try {
      ToastUtils.show(R.string.everreccard_device_disconnected)
      Result.success(Unit)
    } catch (ex: Throwable) {
      Result.failure(ex)
    }
  }
}
