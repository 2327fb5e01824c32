/*
 * Event carrying whether to show a mask and the notebook's guid.
 */
package com.obnevio.privatelock.bean

import androidx.annotation.Keep

@Keep
data class PrivateLockMaskEvent(
  val showMask: Boolean,
  val notebookGuid: String? = ""
)
