package com.obnevio.opus

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.ptr.IntByReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Opus decoding through the native libopus (loaded with JNA, as the pen's dot filter is). A decoder
 * is handed out as a handle: the address of its OpusDecoder, or 0 when none could be made.
 */
object OpusUtils {

    private interface OpusLibrary : Library {
        fun opus_decoder_create(sampleRate: Int, channels: Int, error: IntByReference): Pointer?
        fun opus_decode(decoder: Pointer, data: ByteArray, len: Int, pcm: ShortArray, frameSize: Int, decodeFec: Int): Int
        fun opus_decoder_destroy(decoder: Pointer)
    }

    private val opus: OpusLibrary by lazy { Native.load("opus", OpusLibrary::class.java) }

    // The channel count of each decoder, by handle: opus_decode takes the frame size per channel.
    private val channelsByHandle = ConcurrentHashMap<Long, Int>()

    fun createDecoder(sampleRate: Int, channels: Int): Long {
        val error = IntByReference()
        val decoder = opus.opus_decoder_create(sampleRate, channels, error)
        if (decoder == null || error.value != 0) {
            return 0L
        }
        val handle = Pointer.nativeValue(decoder)
        channelsByHandle[handle] = channels
        return handle
    }

    /**
     * Decodes one packet into pcm, which is filled interleaved by channel. Returns the samples
     * decoded per channel, or a negative Opus error code.
     */
    fun decode(handle: Long, data: ByteArray, pcm: ShortArray): Int {
        val channels = channelsByHandle[handle] ?: return -1
        return opus.opus_decode(Pointer(handle), data, data.size, pcm, pcm.size / channels, 0)
    }

    fun destroyDecoder(handle: Long) {
        if (channelsByHandle.remove(handle) != null) {
            opus.opus_decoder_destroy(Pointer(handle))
        }
    }
}
