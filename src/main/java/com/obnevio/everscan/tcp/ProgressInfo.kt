/*
 * Holds a received/total count pair that ObjectPool can reuse. reset() zeroes both for reuse, and
 * equality and hashing compare both values.
 */
package com.obnevio.everscan.tcp

import com.obnevio.everscan.ObjectPool

class ProgressInfo(
    var received: Long,
    var total: Long
) : ObjectPool.Poolable {
    override fun reset() {
        received = 0
        total = 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProgressInfo) return false

        if (received != other.received) return false
        return total == other.total
    }

    override fun hashCode(): Int {
        var result = received.hashCode()
        // For received=1 and total=2 this gives 31*1+2=33.
        result = 31 * result + total.hashCode()
        return result
    }

    override fun toString(): String {
        return "ProgressInfo(received=$received, total=$total)"
    }
}
