/*
 * Converts an audio file at inputPath into an MP3 file at outPutPath. MediaExtractor reads the
 * first audio track's channel count and sample rate for a debug log. AudioFileReader then streams
 * PCM in blocks of up to 8192 samples into Mp3Encoder, whose output bytes go to a
 * FileOutputStream, and the encoder is flushed after the last block. I/O errors inside the
 * conversion are printed rather than thrown, and the stream and reader are closed in the finally
 * block.
 */
@file:JvmName("Mp3Converter")

package com.obnevio.everscan.ui.transcription.sync

import android.media.MediaExtractor
import android.media.MediaFormat
import com.obnevio.everheadset.audio.SoldeLioAudioFormat as AudioFormat
import com.obnevio.lame.Mp3Encoder
import logging3.Timber as Logger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

fun convertToMp3(inputPath: String, outPutPath: String){
    var audioFormat: MediaFormat? = null
    // mp3Format
    val mp3Format = AudioFormat()
    val mediaExtractor = MediaExtractor()
    try {
        mediaExtractor.setDataSource(inputPath)
        // If no track's MIME type contains "audio/", the last track's format is kept; with zero
        // tracks audioFormat stays null and the !! below throws.
        for (index in 0 until mediaExtractor.trackCount) {
            audioFormat = mediaExtractor.getTrackFormat(index)
            if (audioFormat!!.getString(MediaFormat.KEY_MIME)?.contains("audio/") == true) {
                mediaExtractor.selectTrack(index)
                break
            }
        }
    } finally {
        // Only the track format is needed, so the extractor is released as soon as the scan ends.
        mediaExtractor.release()
    }
    mp3Format.channelCount = audioFormat!!.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
    mp3Format.inSampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
    if (Logger.isLoggable(3, null)) {
        Logger.log(
            3,
            null,
            null,
            "[SCAN_PEN] - encode mp3 ----${mp3Format.channelCount} ---${mp3Format.inSampleRate}"
        )
    }

    val file = File(inputPath)
    // 初始化读取器
    val audioReader = AudioFileReader(file)
    // An open failure is printed and the conversion is abandoned.
    try {
        // Must succeed before Mp3Encoder.init, which takes its sample rate and channel count from
        // this reader.
        audioReader.open()
    } catch (e: java.io.IOException) {
        e.printStackTrace()
        runCatching { audioReader.close() }
        return
    }

    // 初始化Mp3Encoder
    Mp3Encoder.init(audioReader.sampleRate,audioReader.channelCount,audioReader.sampleRate,16,5)
    var fout: FileOutputStream? = null
    try {
        val leftArray = ShortArray(8192)
        val rightArray = ShortArray(8192)
        val mp3Buf = ByteArray(8192)
        // Exactly 2 channels take the stereo path; any other count is read and encoded as mono.
        val count = audioReader.channelCount
        var readCount = 0

        fout = FileOutputStream(outPutPath)
        // Ends when a read returns zero or less or a read throws an IOException; write
        // IOExceptions are printed and the next read is attempted.
        loop@ while (true) {
            // 读取失败时打印异常并停止读取
            try {
                // encode returns how many MP3 bytes it placed in mp3Buf, and only those are
                // written.
                val bytes = if (count == 2) {
                    // 立体声(读取)
                    readCount = audioReader.readStereo(leftArray, rightArray, 8192)
                    if (readCount <= 0){
                        break@loop
                    }
                    Mp3Encoder.encode(leftArray, rightArray, readCount, mp3Buf)
                } else {
                    // 单声道(读取)
                    readCount = audioReader.readMono(leftArray, 8192)
                    if (readCount <=0){
                        break@loop
                    }
                    // Mono audio feeds the same buffer as both left and right input.
                    Mp3Encoder.encode(leftArray, leftArray, readCount, mp3Buf)
                }
                // 写到(MP3文件)
                if (bytes > 0) {
                    try {
                        fout.write(mp3Buf, 0, bytes)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                break@loop
            }

        }
        // 完成(清除)
        val finishBytes = Mp3Encoder.flush(mp3Buf)
        // 最后一点写到文件
        if (finishBytes > 0) {
            try {
                fout.write(mp3Buf, 0, finishBytes)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

    }catch (e:Exception){
        e.printStackTrace()
    } finally {
        try {
            fout?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // 关闭读取器
        try {
            audioReader.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
