/*
 * Hands a library import result to the save task's operation. Success finishes the sync, and an
 * error fails it with the given or a default message.
 */
package com.obnevio.everscan.sync2

import com.obnevio.everscan.material.ImportListener
import com.obnevio.library.bean.Material

internal class AudioSaveCallback(private val task: ScanAudioRecordingSyncOperation.SaveTask) :
    ImportListener {
    override fun onSuccess(material: Material) {
        task.operation.finishSync(task.callback, true)
    }

    override fun onError(e: String?) {
        task.operation.failWithMessage(e ?: "save to library failed.", task.callback)
    }
}
