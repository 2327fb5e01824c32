package com.obnevio.lame

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer

/**
 * MP3 encoding through the native LAME library (loaded with JNA). One encoder at a time: init sets
 * it up, encode and flush write into the caller's buffer and return the bytes written (negative on
 * an error), close frees it.
 */
object Mp3Encoder {

    private interface LameLibrary : Library {
        fun lame_init(): Pointer?
        fun lame_set_in_samplerate(gfp: Pointer, sampleRate: Int): Int
        fun lame_set_num_channels(gfp: Pointer, channels: Int): Int
        fun lame_set_out_samplerate(gfp: Pointer, sampleRate: Int): Int
        fun lame_set_brate(gfp: Pointer, bitrate: Int): Int
        fun lame_set_quality(gfp: Pointer, quality: Int): Int
        fun lame_init_params(gfp: Pointer): Int
        fun lame_encode_buffer(gfp: Pointer, left: ShortArray, right: ShortArray, samples: Int, mp3buf: ByteArray, mp3bufSize: Int): Int
        fun lame_encode_flush(gfp: Pointer, mp3buf: ByteArray, size: Int): Int
        fun lame_close(gfp: Pointer): Int
    }

    private val lame: LameLibrary by lazy { Native.load("mp3lame", LameLibrary::class.java) }

    private var encoder: Pointer? = null

    @Synchronized
    fun init(inSampleRate: Int, outChannel: Int, outSampleRate: Int, outBitrate: Int, quality: Int) {
        close()
        val gfp = lame.lame_init() ?: throw IllegalStateException("lame_init failed")
        lame.lame_set_in_samplerate(gfp, inSampleRate)
        lame.lame_set_num_channels(gfp, outChannel)
        lame.lame_set_out_samplerate(gfp, outSampleRate)
        lame.lame_set_brate(gfp, outBitrate)
        lame.lame_set_quality(gfp, quality)
        if (lame.lame_init_params(gfp) < 0) {
            lame.lame_close(gfp)
            throw IllegalArgumentException("lame_init_params refused the format")
        }
        encoder = gfp
    }

    @Synchronized
    fun encode(bufferLeft: ShortArray, bufferRight: ShortArray, samples: Int, mp3buf: ByteArray): Int {
        val gfp = encoder ?: return -1
        return lame.lame_encode_buffer(gfp, bufferLeft, bufferRight, samples, mp3buf, mp3buf.size)
    }

    @Synchronized
    fun flush(mp3buf: ByteArray): Int {
        val gfp = encoder ?: return -1
        return lame.lame_encode_flush(gfp, mp3buf, mp3buf.size)
    }

    @Synchronized
    fun close() {
        encoder?.let { lame.lame_close(it) }
        encoder = null
    }
}
