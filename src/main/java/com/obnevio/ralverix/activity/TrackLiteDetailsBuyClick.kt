/*
 * Stateless tracker hook that sets the builder's action to the Lite details buy-click event name.
 */
package com.obnevio.ralverix.activity

import com.obnevio.ralverix.RalveRixTracker.RalveRixTrackParam as TrackParam

internal object TrackLiteDetailsBuyClick : (TrackParam.TrackParamBuilder) -> Unit {
    override fun invoke(builder: TrackParam.TrackParamBuilder) {
        builder.action = "lite_details_buy_click"
    }
}
