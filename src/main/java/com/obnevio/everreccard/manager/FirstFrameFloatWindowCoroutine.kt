/*
 * Looks up the record-card floating window in the registry and shows it when called from a
 * coroutine.
 */
package com.obnevio.everreccard.manager

import com.obnevio.everheadset.floatwindow.FloatWindowRegistry
import com.obnevio.everheadset.floatwindow.FloatWindowType

/**
 * 协程：首帧浮窗
 *
 */
class FirstFrameFloatWindowCoroutine {
  suspend operator fun invoke() {
    FloatWindowRegistry.getWindow(FloatWindowType.REC_CARD).show()
  }
}
