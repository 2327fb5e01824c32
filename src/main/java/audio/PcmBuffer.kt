package audio

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack

/**
 * Plays raw PCM as it is written: 16-bit mono at the earbuds' 8000 Hz (SoldeLioAudioFormat's
 * default), streamed to an AudioTrack that starts playing when the buffer is made.
 */
class PcmBuffer {
    private val sampleRate = 8000
    private val track: AudioTrack = AudioTrack(
        AudioManager.STREAM_MUSIC,
        sampleRate,
        AudioFormat.CHANNEL_OUT_MONO,
        AudioFormat.ENCODING_PCM_16BIT,
        AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
        AudioTrack.MODE_STREAM
    ).apply { play() }

    /** Writes the bytes to the track; blocks until they are queued for playback. */
    fun write(data: ByteArray) {
        track.write(data, 0, data.size)
    }
}
