/*
 * Event flagging a timeout together with a count that defaults to zero.
 */
package com.obnevio.privatelock.bean

import androidx.annotation.Keep

@Keep
data class RxEventCountBean(
  val isTimeout: Boolean,
  val count: Long = 0L
)
