/*
 * Mutable pair of received and total counters that ObjectPool can handle; reset sets both to zero.
 */
package com.obnevio.everscan.tcp

import com.obnevio.everscan.ObjectPool

internal class TransferProgressInfo(
    var received: Long,
    var total: Long
) : ObjectPool.Poolable {
    override fun reset() {
        received = 0
        total = 0
    }

    override fun equals(other: Any?) =
        this === other || other is TransferProgressInfo && other.received == this.received &&
                other.total == this.total

    /**
     * Equality and hash use both counters; for example, received 2 and total 5 give 2 * 31 + 5 =
     * 67.
     */
    override fun hashCode() =
        received.hashCode() * 31 + total.hashCode()

    override fun toString() = "ProgressInfo(received=$received, total=$total)"
}
