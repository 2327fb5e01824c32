/*
 * Event pairing an optional string payload with a NotifyType command, YX_N_UNKNOWN by default.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep
import com.obnevio.everscan.NotifyType

@Keep
class RealTimeEvent {

    var data: String? = null
    var cmd: NotifyType = NotifyType.YX_N_UNKNOWN

}
