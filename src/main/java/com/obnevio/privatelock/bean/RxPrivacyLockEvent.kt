/*
 * Event carrying only whether the privacy mask should be shown.
 */
package com.obnevio.privatelock.bean

import androidx.annotation.Keep

@Keep
data class RxPrivacyLockEvent(
  val showMask: Boolean
)
