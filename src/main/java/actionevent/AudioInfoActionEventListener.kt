package actionevent

import com.obnevio.calrazo.audio.AudioRecorder
import command.CommandListener
import logging3.Timber as Logger

/**
 * Command 104 (live audio): the high nibble of the first byte is the mode; modes 0 (start) and
 * 1 (going on) carry a 4-byte counter and then the audio, which goes to the recorder.
 */
class AudioInfoActionEventListener : CommandListener {

    override fun cmd(): Byte = 104

    override fun onReceive(data: ByteArray?) {
        if (data == null || data.size < 5) {
            return
        }
        when ((data[0].toInt() and 0xF0) shr 4) {
            0, 1 -> AudioRecorder.addAudioData(data.copyOfRange(5, data.size))
            else -> if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[EVER_PIN] - get real time data unknown error")
            }
        }
    }
}
