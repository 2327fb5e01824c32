/*
 * Callbacks for an audio sync: start, typed progress, completion, failure code and message,
 * cancellation, and file info.
 */
package com.obnevio.calrazo.sync

import com.obnevio.calrazo.bean.AudioFileInfo

interface AudioSyncListener {
    fun onStart()

    fun onProgress(type: Int, progress: Float)

    fun onComplete()

    fun onFailure(errorCode: Int, msg: String?)

    fun onCancel()

    fun onFileInfo(audioFileInfo: AudioFileInfo?)
}
