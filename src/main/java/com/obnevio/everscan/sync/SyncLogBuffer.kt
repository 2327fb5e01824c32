/*
 * Holds one process-wide text buffer and a NotifyType state, which starts at the stop value, both
 * shared through getInstance. StringBuffer keeps each append and clear atomic on its own.
 */
package com.obnevio.everscan.sync

import com.obnevio.everscan.NotifyType

class SyncLogBuffer {
    internal val buffer = StringBuffer()
    var state: NotifyType = NotifyType.YX_N_REAL_TIME_NOTE_STOP

    fun append(data: String) {
        buffer.append(data)
    }

    fun clearBuffer() {
        buffer.setLength(0)
    }

    fun getBuffer() = buffer.toString()

    companion object {
        private val instance = SyncLogBuffer()

        @JvmStatic
        fun getInstance() = instance
    }
}
