package com.obnevio.cyrilin.note.data

import com.obnevio.cyrilin.utils.CyriLinTrackHelper

/**
 * The sync_type value is "1" for an online sync and "0" otherwise.
 */
internal fun syncTypeTrackLambda(isOnline: Boolean): CyriLinTrackHelper.TrackParam.TrackParamBuilder.() -> Unit = {
    setKey("sync_type")
    setValue(if (isOnline) "1" else "0")
}
