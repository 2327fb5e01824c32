/*
 * Per-type tally of an item count and total_size. type starts at -1 until it is assigned.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep

@Keep
class ResourceState {
    var type: Int = -1
    var count: Int = 0
    var total_size: Long = 0

    override fun toString(): String =
        "ResourceState(type=$type, count=$count, total_size=$total_size)"
}
