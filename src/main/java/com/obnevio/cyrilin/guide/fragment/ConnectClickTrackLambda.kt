/*
 * Returns a builder callback that sets action connect_click and a label of clickCount, read when
 * the callback runs.
 */
package com.obnevio.cyrilin.guide.fragment

import com.obnevio.cyrilin.utils.CyriLinTrackHelper

internal fun CyriLinGuideFragment.connectClickTrackLambda():
        (CyriLinTrackHelper.CyriLinTrackParam.TrackParamBuilder) -> Unit = { builder ->
    builder.action = "connect_click"
    builder.label = clickCount.toString()
}
