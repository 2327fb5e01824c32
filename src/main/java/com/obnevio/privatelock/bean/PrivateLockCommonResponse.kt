/*
 * Holds a response's message, numeric status code and protocol code.
 */
package com.obnevio.privatelock.bean

import androidx.annotation.Keep

@Keep
data class PrivateLockCommonResponse(
  val msg: String? = "",
  val code: Int? = 0,
  val protoCode: String? = ""
)
