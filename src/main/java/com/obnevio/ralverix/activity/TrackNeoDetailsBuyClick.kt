/*
 * Stateless tracker hook that sets the builder's action to the Neo details buy-click event name.
 */
package com.obnevio.ralverix.activity

import com.obnevio.ralverix.RalveRixTracker.RalveRixTrackParam as TrackParam

internal object TrackNeoDetailsBuyClick : (TrackParam.TrackParamBuilder) -> Unit {
    override fun invoke(builder: TrackParam.TrackParamBuilder) {
        builder.action = "neo_details_buy_click"
    }
}
