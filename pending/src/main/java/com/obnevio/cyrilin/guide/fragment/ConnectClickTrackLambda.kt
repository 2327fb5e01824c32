package com.obnevio.cyrilin.guide.fragment

import com.obnevio.cyrilin.utils.CyriLinTrackHelper

/**
 * clickCount is read each time the lambda runs, not when it is created; 3 becomes "3".
 */
internal fun CyriLinGuideFragment.connectClickTrackLambda():
        (CyriLinTrackHelper.TrackParam.TrackParamBuilder) -> Unit = { builder ->
    builder.setCategory("connect_click")
    builder.setLabel(clickCount.toString())
}
