/*
 * Byte-array counterpart of RealTimeEvent: a raw payload plus a NotifyType command, YX_N_UNKNOWN
 * by default.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep
import com.obnevio.everscan.NotifyType

@Keep
class RealTimeRecordingEvent {

    var data: ByteArray? = null
    var cmd: NotifyType = NotifyType.YX_N_UNKNOWN

}
