package com.obnevio.ralverix.video

import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.io.IOException

/**
 * Encodes the frames a [VideoProgressListener] draws into an H.264 MP4 at [outputFile]: listener.size()
 * frames, each a Bitmap from listener.next(), shown for 1/[frameRate] s. Progress goes to the
 * listener after every frame. execute() blocks until the file is written, so it runs off the main
 * thread.
 */
class VideoFrameTask(
    private val listener: VideoProgressListener,
    private val frameRate: Int,
    private val outputFile: File
) {

    @Throws(IOException::class)
    fun execute() {
        val frameCount = listener.size()
        if (frameCount <= 0) {
            return
        }
        outputFile.parentFile?.mkdirs()
        val first = listener.next() as Bitmap
        // The encoder takes even dimensions only; an odd edge loses its last pixel row or column.
        val width = first.width and 1.inv()
        val height = first.height and 1.inv()
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height).apply {
            setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
            setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4)
            setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
        }
        val encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
        val muxer = MediaMuxer(outputFile.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        val info = MediaCodec.BufferInfo()
        var track = -1
        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            encoder.start()
            var frame = 0
            var inputDone = false
            var outputDone = false
            while (!outputDone) {
                if (!inputDone) {
                    val inIndex = encoder.dequeueInputBuffer(TIMEOUT_US)
                    if (inIndex >= 0) {
                        val ptsUs = frame * 1_000_000L / frameRate
                        if (frame == frameCount) {
                            encoder.queueInputBuffer(inIndex, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            val bitmap = if (frame == 0) first else listener.next() as Bitmap
                            val image = encoder.getInputImage(inIndex)!!
                            writeYuv(bitmap, width, height, image)
                            encoder.queueInputBuffer(inIndex, 0, width * height * 3 / 2, ptsUs, 0)
                            frame++
                            listener.onProgressChanged(frame.toFloat() / frameCount)
                        }
                    }
                }
                val outIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US)
                when {
                    outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        track = muxer.addTrack(encoder.outputFormat)
                        muxer.start()
                    }
                    outIndex >= 0 -> {
                        val data = encoder.getOutputBuffer(outIndex)!!
                        // Codec config data travels in the track format, not as a sample.
                        if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && info.size > 0 && track >= 0) {
                            data.position(info.offset)
                            data.limit(info.offset + info.size)
                            muxer.writeSampleData(track, data, info)
                        }
                        encoder.releaseOutputBuffer(outIndex, false)
                        outputDone = info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                    }
                }
            }
        } finally {
            encoder.stop()
            encoder.release()
            if (track >= 0) {
                muxer.stop()
            }
            muxer.release()
        }
    }

    /** Converts the bitmap's top-left width×height pixels to YUV 4:2:0 (BT.601) in the codec's image. */
    private fun writeYuv(bitmap: Bitmap, width: Int, height: Int, image: android.media.Image) {
        val argb = IntArray(width * height)
        bitmap.getPixels(argb, 0, width, 0, 0, minOf(width, bitmap.width), minOf(height, bitmap.height))
        val planes = image.planes
        for (y in 0 until height) {
            for (x in 0 until width) {
                val c = argb[y * width + x]
                val r = Color.red(c)
                val g = Color.green(c)
                val b = Color.blue(c)
                val luma = ((66 * r + 129 * g + 25 * b + 128) shr 8) + 16
                planes[0].buffer.put(y * planes[0].rowStride + x * planes[0].pixelStride, luma.toByte())
                if (y % 2 == 0 && x % 2 == 0) {
                    val u = ((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128
                    val v = ((112 * r - 94 * g - 18 * b + 128) shr 8) + 128
                    val cy = y / 2
                    val cx = x / 2
                    planes[1].buffer.put(cy * planes[1].rowStride + cx * planes[1].pixelStride, u.toByte())
                    planes[2].buffer.put(cy * planes[2].rowStride + cx * planes[2].pixelStride, v.toByte())
                }
            }
        }
    }

    private companion object {
        const val TIMEOUT_US = 10_000L
    }
}
