/*
 * Handles real-time audio packets. The high nibble of the first byte selects the mode. Modes 0 and
 * 1 both drop a 5-byte header and pass the remaining bytes to AudioRecorder.addAudioData, and any
 * other mode is only logged.
 */
package app.calrazo.receive

import app.calrazo.store.codec.LongCodec
import app.calrazo.store.audio.AudioRecorder
import logging3.Timber as Logger

class RealTimeAudioReceiver : BaseReceiver(104) {

    override fun onReceive(data: ByteArray?) {
        Logger.d { "[EVER_PIN] - get real time audio data!" }

        if (data == null || data.isEmpty()) {
            return
        }

        // toInt() sign-extends, but the 0xF0 mask removes that: byte 0xF3 gives -13, masked to
        // 0xF0, shifted to 15, which falls to the else branch. The low nibble is ignored.
        val headerByte = data[0].toInt()
        // the high nibble of the first byte holds the mode
        when ((headerByte and 0xF0).shr(4)) {
            0 -> {
                Logger.i { "[EVER_PIN] - start get real time data!" }
                // bytes 1..4 are decoded but not used
                LongCodec.decodeLong(data.copyOfRange(1, 5))
                // Modes 0 and 1 need at least 5 bytes, since copyOfRange(1, 5) throws on shorter
                // data. A 5-byte packet gives an empty body.
                val dataBody = data.copyOfRange(5, data.size)
                AudioRecorder.addAudioData(dataBody)
            }
            1 -> {
                Logger.d { "[EVER_PIN] - get real time progressing!" }
                // bytes 1..4 are decoded but not used
                LongCodec.decodeLong(data.copyOfRange(1, 5))
                val dataBody = data.copyOfRange(5, data.size)
                AudioRecorder.addAudioData(dataBody)
            }
            else -> {
                // Covers modes 2 to 15. Their data is dropped.
                Logger.e { "[EVER_PIN] - get real time data  unknown error" }
            }
        }
    }
}
