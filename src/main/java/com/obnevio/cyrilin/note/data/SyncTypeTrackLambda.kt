/*
 * Builds a tracking-parameter block with action "sync_type" and label "1" online, "0" offline.
 */
package com.obnevio.cyrilin.note.data

import com.obnevio.cyrilin.utils.CyriLinTrackHelper

internal fun syncTypeTrackLambda(isOnline: Boolean): CyriLinTrackHelper.CyriLinTrackParam.TrackParamBuilder.() -> Unit = {
    action = "sync_type"
    label = if (isOnline) "1" else "0"
}
