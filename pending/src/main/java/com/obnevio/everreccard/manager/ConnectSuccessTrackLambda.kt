package com.obnevio.everreccard.manager

import com.obnevio.everreccard.helper.EverRecCardTracker

/**
 * 连接成功的埋点参数
 *
 */
object ConnectSuccessTrackLambda : (EverRecCardTracker.TrackParam.Builder) -> Unit {
  /**
   * Fills the builder with the fixed category, label and action of this event.
   */
  override operator fun invoke(builder: EverRecCardTracker.TrackParam.Builder) {
    builder.apply {
      category = "hardware"
      label = "xiangyu"
      action = "connect_success"
    }
  }
}
