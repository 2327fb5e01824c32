/*
 * Event carrying an integer lock status and an optional notebook id.
 */
package com.obnevio.privatelock.bean

import androidx.annotation.Keep

@Keep
data class PrivateLockRxEvent(
  val lockStatus: Int,
  val noteBookId: String = ""
)
