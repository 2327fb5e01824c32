// Stand-in for the pen maker's firmware-update (DFU) task over Bluetooth, which no registry serves.
// No pen can be reached through it: start() reports a failed finish (status 1) to the callback
// unless the task was stopped; stop() ends the task.
package dfu

import android.content.Context

class DfuTask(
    private val context: Context?,
    private val address: String?,
    private val filePath: String,
    private val callback: Callback
) {
    interface Callback {
        fun onProgress(progress: Int, max: Int)
        fun onFinish(status: Int)
    }

    private var stopped = false

    fun start() {
        if (!stopped) {
            callback.onFinish(STATUS_FAILED)
        }
    }

    fun stop() {
        stopped = true
    }

    companion object {
        const val STATUS_FAILED = 1
    }
}
