/*
 * Event payload that tells subscribers to reload, together with the page index to reload.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import androidx.annotation.Keep

@Keep
data class RefreshList(
  val needRefresh: Boolean,
  val pageIndex: Int
)
