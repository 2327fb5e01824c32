/*
 * Event reporting a sync ResultType, UNKNOWN by default, with optional per-category counts.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep

/**
 * 同步事件
 *
 */
@Keep
class SyncEvent {
    var syncResult: ResultType = ResultType.UNKNOWN
    var syncedData: SyncResult? = null
}
