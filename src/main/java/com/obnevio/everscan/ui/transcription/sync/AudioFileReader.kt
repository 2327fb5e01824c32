package com.obnevio.everscan.ui.transcription.sync

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

/**
 * Reads 16-bit little-endian PCM samples from a RIFF/WAVE file, for the MP3 encoder.
 * open() parses the header (fmt and data chunks) and leaves the stream at the first sample.
 */
class AudioFileReader(private val file: File) {

    private var input: InputStream? = null
    private var byteBuffer = ByteArray(0)

    var sampleRate = 0
        private set
    var channelCount = 0
        private set
    var bitsPerSample = 0
        private set
    /** Bytes of sample data left to read in the data chunk. */
    private var dataRemaining = 0L

    @Throws(IOException::class)
    fun open() {
        val stream = BufferedInputStream(FileInputStream(file))
        input = stream
        if (readTag(stream) != "RIFF") throw IOException("Not a RIFF file: ${file.path}")
        readInt(stream) // RIFF size
        if (readTag(stream) != "WAVE") throw IOException("Not a WAVE file: ${file.path}")
        while (true) {
            val tag = readTag(stream)
            val size = readInt(stream).toLong() and 0xFFFFFFFFL
            when (tag) {
                "fmt " -> {
                    val format = readShort(stream)
                    if (format != 1) throw IOException("Unsupported WAVE format $format")
                    channelCount = readShort(stream)
                    sampleRate = readInt(stream)
                    readInt(stream) // byte rate
                    readShort(stream) // block align
                    bitsPerSample = readShort(stream)
                    if (bitsPerSample != 16) throw IOException("Unsupported bits per sample $bitsPerSample")
                    skipFully(stream, size - 16 + (size and 1))
                }
                "data" -> {
                    if (channelCount == 0) throw IOException("data chunk before fmt chunk")
                    dataRemaining = size
                    return
                }
                else -> skipFully(stream, size + (size and 1))
            }
        }
    }

    /** Reads up to [numSamples] interleaved stereo frames; returns the frames read, 0 at the end. */
    @Throws(IOException::class)
    fun readStereo(left: ShortArray, right: ShortArray, numSamples: Int): Int {
        val frames = readBytes(numSamples * 4) / 4
        for (i in 0 until frames) {
            left[i] = sampleAt(i * 4)
            right[i] = sampleAt(i * 4 + 2)
        }
        return frames
    }

    /** Reads up to [numSamples] mono samples; returns the samples read, 0 at the end. */
    @Throws(IOException::class)
    fun readMono(buffer: ShortArray, numSamples: Int): Int {
        val samples = readBytes(numSamples * 2) / 2
        for (i in 0 until samples) {
            buffer[i] = sampleAt(i * 2)
        }
        return samples
    }

    @Throws(IOException::class)
    fun close() {
        input?.close()
        input = null
    }

    private fun sampleAt(offset: Int): Short =
        ((byteBuffer[offset].toInt() and 0xFF) or (byteBuffer[offset + 1].toInt() shl 8)).toShort()

    private fun readBytes(count: Int): Int {
        val stream = input ?: throw IOException("AudioFileReader is not open")
        if (byteBuffer.size < count) byteBuffer = ByteArray(count)
        val wanted = minOf(count.toLong(), dataRemaining).toInt()
        var read = 0
        while (read < wanted) {
            val n = stream.read(byteBuffer, read, wanted - read)
            if (n < 0) break
            read += n
        }
        dataRemaining -= read
        return read
    }

    private fun readTag(stream: InputStream): String {
        val bytes = ByteArray(4)
        if (readFully(stream, bytes) < 4) throw IOException("Unexpected end of ${file.path}")
        return String(bytes, Charsets.US_ASCII)
    }

    private fun readInt(stream: InputStream): Int {
        val bytes = ByteArray(4)
        if (readFully(stream, bytes) < 4) throw IOException("Unexpected end of ${file.path}")
        return (bytes[0].toInt() and 0xFF) or ((bytes[1].toInt() and 0xFF) shl 8) or
            ((bytes[2].toInt() and 0xFF) shl 16) or ((bytes[3].toInt() and 0xFF) shl 24)
    }

    private fun readShort(stream: InputStream): Int {
        val bytes = ByteArray(2)
        if (readFully(stream, bytes) < 2) throw IOException("Unexpected end of ${file.path}")
        return (bytes[0].toInt() and 0xFF) or ((bytes[1].toInt() and 0xFF) shl 8)
    }

    private fun readFully(stream: InputStream, bytes: ByteArray): Int {
        var read = 0
        while (read < bytes.size) {
            val n = stream.read(bytes, read, bytes.size - read)
            if (n < 0) break
            read += n
        }
        return read
    }

    private fun skipFully(stream: InputStream, count: Long) {
        var left = count
        while (left > 0) {
            val n = stream.skip(left)
            if (n <= 0) {
                if (stream.read() < 0) throw IOException("Unexpected end of ${file.path}")
                left--
            } else {
                left -= n
            }
        }
    }
}
