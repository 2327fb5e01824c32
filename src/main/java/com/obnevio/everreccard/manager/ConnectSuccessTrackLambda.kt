/*
 * Fills a tracking-parameter builder in place with fixed category, label and action values that
 * record a successful connection.
 */
package com.obnevio.everreccard.manager

import com.obnevio.everreccard.helper.EverRecCardTracker

/**
 * 连接成功的埋点参数
 *
 */
object ConnectSuccessTrackLambda : (EverRecCardTracker.EverRecCardTrackParam.Builder) -> Unit {
  override operator fun invoke(builder: EverRecCardTracker.EverRecCardTrackParam.Builder) {
    builder.apply {
      setCategory("hardware")
      setLabel("xiangyu")
      setAction("connect_success")
    }
  }
}
