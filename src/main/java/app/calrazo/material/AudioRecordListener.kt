/*
 * Callbacks for an audio recording: start, progress with a data length, stop, finish with the file
 * info, and errors with a code.
 */
package app.calrazo.material

import com.obnevio.calrazo.bean.AudioFileInfo

interface AudioRecordListener {

    fun onProgress(dataLength: Int, s: Float)

    fun onError(errorCode: Int, message: String?)

    fun onStop()

    fun onFinish(info: AudioFileInfo)

    fun onStart()
}
