/*
 * Holds one shared text accumulator and a notification state. Callers append chunks, read the
 * joined text and clear it through getInstance().
 */
package com.obnevio.everscan.sync

import com.obnevio.everscan.NotificationType

class ScanTextBuffer {

    private val buffer = StringBuffer()

    var state = NotificationType.YX_N_REAL_TIME_NOTE_STOP

    fun append(data: String) {
        buffer.append(data)
    }

    val text: String
        get() = buffer.toString()

    fun clear() {
        // setLength(0) empties the contents but keeps the capacity for reuse.
        buffer.setLength(0)
    }

    companion object {
        private val instance = ScanTextBuffer()
        val EMPTY: ScanTextBuffer? = null

        fun getInstance(): ScanTextBuffer {
            return instance
        }
    }
}
