/*
 * Groups unrelated top-level helpers that Java callers reach as static methods of the AppUtils
 * class named by JvmName. The largest, encodeMp3, streams a raw PCM file through the native MP3
 * encoder in chunks of inSampleRate * 2 bytes. It holds back any error until the encoder flush and
 * stream closing have run, then rethrows it. The other helpers log tracker events, map a type code
 * to a label and fetch system services. They also convert between RectF bounds and flat point
 * arrays. No state is shared between helpers; encodeMp3 alone depends on Mp3Encoder's init,
 * encode, flush and close order.
 */
@file:JvmName("AppUtils")
package app.util5

import android.content.ClipboardManager
import android.content.Context
import android.graphics.RectF
import android.util.Log
import android.view.WindowManager
import com.evernote.client.tracker.Tracker
import app.codec.bytes.AudioUtils
import com.obnevio.everheadset.audio.SoldeLioAudioFormat as AudioFormat
import com.obnevio.lame.Mp3Encoder
import com.obnevio.library.Filter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale
import logging3.Timber as Logger

fun logError(tag: String, message: String) {
    Log.e(tag, message)
}

fun encodeMp3(inputPath: String, outPutPath: String, audioFormat: AudioFormat, limitSamples: Boolean) {
    val startTime = System.currentTimeMillis()
    if (Logger.isLoggable(Log.ERROR, null)) {
        Logger.log(Log.ERROR, null, null, "[EVER_PIN] - encode mp3 start time stamp:" + startTime.toString())
    }
    val srcFile = File(inputPath)
    // A missing input returns quietly after a warning, before the encoder is initialised or
    // anything is written.
    if (!srcFile.exists()) {
        if (Logger.isLoggable(Log.WARN, null)) {
            Logger.log(Log.WARN, null, null, "[EVER_PIN] - src file not exist!")
        }
        return
    }
    // Output buffer sized from the sample rate: at 44100 Hz it is 88200 * 1.25 + 7200 = 117450
    // bytes. Every encode and the final flush write into it.
    val mp3BufferByte = ByteArray(((audioFormat.inSampleRate * 2) * 1.25 + 7200).toInt())
    // Init runs before the files are opened, so the cleanup block that closes the encoder still
    // runs when opening fails.
    Mp3Encoder.init(audioFormat.inSampleRate,
        audioFormat.channelCount,
        audioFormat.inSampleRate,
        audioFormat.mp3OutBitrate,
        audioFormat.quality)

    var inputStream: FileInputStream? = null
    var outputStream: FileOutputStream? = null
    // Errors are captured rather than thrown so cleanup runs first; the Throwable catches only see
    // errors that are not Exceptions.
    var exception: Exception? = null
    var throwable: Throwable? = null
    var encodeResult: Int
    try {
        inputStream = FileInputStream(srcFile)
        outputStream = FileOutputStream(outPutPath)
    } catch (e: Exception) {
        exception = e
    } catch (e: Throwable) {
        throwable = e
    }
    // If either stream failed to open, encoding is skipped and control goes to logging and cleanup
    // with possibly null streams.
    if (exception == null && throwable == null) {
        try {
            // For example, 88200 bytes at 44100 Hz, matching the inSampleRate samples counted per
            // full chunk.
            val readBuffer = ByteArray(audioFormat.inSampleRate * 2)

            var bytesRead = inputStream!!.read(readBuffer)
            // The loop stops when read returns -1 at end of file, or returns 0.
            while (bytesRead > 0 && throwable == null) {

                val channelData: ShortArray
                val shortSampleCount: Int
                // a short last chunk is cut to the bytes actually read only when limitSamples is set
                if (!limitSamples || bytesRead >= readBuffer.size) {
                    channelData = AudioUtils.bytesToShorts(readBuffer)
                    shortSampleCount = audioFormat.inSampleRate
                } else {
                    channelData = AudioUtils.bytesToShorts(readBuffer.copyOf(bytesRead))
                    // Example at 44100 Hz: a last read of 1000 bytes with limitSamples yields a
                    // 1000-byte copy and a count of 500. Without limitSamples the count stays
                    // 44100 and the whole buffer is passed.
                    shortSampleCount = bytesRead / 2
                }
                encodeResult = -1
                if (limitSamples) {
                    if (shortSampleCount > 0) {
                        // The same samples are passed as both channel arguments; an empty chunk
                        // leaves the result at -1.
                        encodeResult = Mp3Encoder.encode(channelData,
                            channelData,
                            Math.min(shortSampleCount,
                                Math.min(channelData.size, channelData.size)),
                            mp3BufferByte)
                    }
                } else {
                    encodeResult = Mp3Encoder.encode(channelData,
                        channelData,
                        shortSampleCount,
                        mp3BufferByte)
                }
                // A negative result is only logged here.
                if (encodeResult < 0) {
                    if (Logger.isLoggable(Log.WARN, null)) {
                        Logger.log(Log.WARN, null, null, "[EVER_PIN] - encode mp3 size invalidate!")
                    }
                }
                outputStream!!.write(mp3BufferByte, 0, encodeResult)
                bytesRead = inputStream!!.read(readBuffer)
            }
        } catch (e: Exception) {
            exception = e
        } catch (e: Throwable) {
            throwable = e
        }
    }
    // An Exception is logged here and rethrown after cleanup, as is a non-Exception Throwable.
    if (exception != null && throwable == null) {
        try {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "[EVER_PIN] - encode mp3  error:e" + exception.message)
            }
        } catch (e: Throwable) {
            throwable = e
        }
    }
    // Runs whether or not encoding failed: drains remaining encoder output, closes the encoder,
    // then the streams that were opened.
    try {
        encodeResult = Mp3Encoder.flush(mp3BufferByte)
        if (encodeResult > 0 && outputStream != null) {
            outputStream.write(mp3BufferByte, 0, encodeResult)
        }
        Mp3Encoder.close()
        if (inputStream != null) {
            inputStream.close()
        }
        if (outputStream != null) {
            outputStream.flush()
        }
        if (outputStream != null) {
            outputStream.close()
        }
    } catch (e: Exception) {
        if (Logger.isLoggable(Log.ERROR, null)) {
            Logger.log(Log.ERROR, null, null, "[EVER_PIN] - close mp3 encode error:e" + e.message)
        }
        // A cleanup failure is kept only if no earlier Exception was captured, so the first error
        // is rethrown.
        if (exception == null) {
            exception = e
        }
    }

    // A non-Exception Throwable is rethrown in preference to any Exception.
    if (throwable != null) {
        throw throwable
    }
    if (exception != null) {
        throw exception
    }
    // Reached only on success; the size is whole kilobytes of the input, e.g. 2048000 bytes logs
    // as 2000k.
    val endTime = System.currentTimeMillis()
    if (Logger.isLoggable(Log.ERROR, null)) {
        Logger.log(Log.ERROR, null, null,
            "[EVER_PIN] - encode mp3 end encode time is " + (endTime - startTime).toString() + " ms file size is " + (srcFile.length() / 1024).toString() + 'k')
    }
}

fun typeLabel(type: Int?): String {
    return when (type) {
        1 -> "Outline"
        2 -> "Inspiration"
        else -> "ToDo"
    }
}

/**
 * Both task loggers use the fixed category task; the second also forwards a parameter map.
 */
fun logTask(action: String?, eventName: String?) {
    Tracker.trackEvent("task", action, eventName, null)
}

fun logTaskWithParams(action: String?, label: String, param: MutableMap<String, Any>?) {
    Tracker.trackEvent("task", action, label, null, param)
}

/**
 * Gives corners as x,y pairs: top-left, top-right, bottom-right, bottom-left. For example, rect
 * (0,0,4,2) gives [0,0, 4,0, 4,2, 0,2].
 */
fun cornerPoints(bounds: RectF): FloatArray {
    val points = FloatArray(8)
    points[0] = bounds.left
    points[1] = bounds.top
    points[2] = bounds.right
    points[3] = bounds.top
    points[4] = bounds.right
    points[5] = bounds.bottom
    points[6] = bounds.left
    points[7] = bounds.bottom
    return points
}

fun centerPoint(bounds: RectF): FloatArray {
    return floatArrayOf(bounds.centerX(), bounds.centerY())
}

/**
 * The cast is to a non-null type, so a null service lookup throws.
 */
fun getClipboardManager(context: Context): ClipboardManager =
    context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

fun getWindowManager(context: Context): WindowManager =
    context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

/**
 * Reads x,y pairs; a trailing odd value is ignored, so a 5-element array uses only (0,1) and
 * (2,3).
 */
fun boundingRect(coordinates: FloatArray): RectF {
    // Starts inverted at infinity so the first point sets all four edges.
    val rect = RectF(Float.POSITIVE_INFINITY,
        Float.POSITIVE_INFINITY,
        Float.NEGATIVE_INFINITY,
        Float.NEGATIVE_INFINITY)
    var i = 1
    while (i < coordinates.size) {
        // Each coordinate is rounded to one decimal, e.g. 3.14 becomes 3.1 and 2.96 becomes 3.0.
        val x0 = Math.round(coordinates[i - 1] * 10.0f) / 10.0f
        val y0 = Math.round(coordinates[i] * 10.0f) / 10.0f
        rect.left = if (x0 < rect.left) x0 else rect.left
        rect.top = if (y0 < rect.top) y0 else rect.top
        rect.right = if (x0 > rect.right) x0 else rect.right
        rect.bottom = if (y0 > rect.bottom) y0 else rect.bottom
        i += 2
    }
    // With no points the edges stay inverted, and sort swaps them to (-inf, -inf, +inf, +inf).
    rect.sort()
    return rect
}

/**
 * Case-sensitive: true only when type is exactly lowercase select, so SELECT does not match.
 */
fun Filter.isSelectQuery(): Boolean =
    this.type == "SELECT".lowercase(Locale.ROOT)
