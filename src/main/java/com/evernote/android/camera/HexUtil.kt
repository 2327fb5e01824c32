/*
 * Groups stateless helpers in one singleton object: Triple DES encryption and decryption that
 * return null instead of throwing, UTF-8 and hex conversions that map null or bad input to null or
 * empty results, a Wi-Fi SSID lookup, float kernels over block-stored submatrices, RxJava's
 * once-only disposable assignment, and tag-gated debug logging. The three submatrix kernels share
 * one walk: start splits into an offset inside its block and a block-aligned column, the loop
 * advances one block width at a time, and only the first block skips its leading elements.
 */
package com.evernote.android.camera

import android.content.Context
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.text.TextUtils
import android.util.Log
import com.obnevio.everheadset.helper.EverBudsApolloHelper
import io.reactivex.disposables.Disposable
import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.Objects
import java.util.concurrent.atomic.AtomicReference
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.min
import org.ejml.data.FMatrixD1
import org.ejml.data.FSubmatrixD1
import logging3.Timber

object HexUtil {

    /** Triple DES in CBC mode with a zero IV; returns null on any failure. */
    @JvmStatic fun encryptDesEde(key: String?, data: ByteArray?): ByteArray? {
        // Stays null when key is null (the !! throws inside the try), when init rejects the key
        // length, or when doFinal fails.
        var ret: ByteArray? = null
        try {
            val secretKey = SecretKeySpec(key!!.toByteArray(), "DESede")
            val iv = IvParameterSpec(ByteArray(8))
            val cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv)
            ret = cipher.doFinal(data)
        } catch (e: Exception) {
        }

        return ret
    }

    /**
     * Reverses encryptDesEde with the same key bytes and IV, and returns null on any failure.
     */
    @JvmStatic fun decryptDesEde(key: String?, data: ByteArray?): ByteArray? {
        var ret: ByteArray? = null
        try {
            val secretKey = SecretKeySpec(key!!.toByteArray(), "DESede")
            val iv = IvParameterSpec(ByteArray(8))
            val cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv)
            ret = cipher.doFinal(data)
        } catch (e: Exception) {
        }

        return ret
    }

    fun toUtf8String(bytes: ByteArray?): String? {
        return bytes?.let { String(it, StandardCharsets.UTF_8) }
    }

    fun toUtf8Bytes(string: String?): ByteArray? {
        return string?.toByteArray(StandardCharsets.UTF_8)
    }

    /**
     * Null or empty input gives an empty string.
     */
    fun toHexString(msg: ByteArray?): String {
        if (msg == null || msg.size == 0) return ""
        val sb = StringBuilder()
        for (i in msg.indices) {
            // Masking with 0xFF keeps negative bytes in 0..255, and single digits get a leading
            // zero, e.g. -1 gives ff and 10 gives 0a.
            var s = Integer.toHexString(msg[i].toInt() and 0xFF)
            if (s.length == 1) sb.append('0')
            sb.append(s)
        }
        return sb.toString()
    }

    /**
     * Returns an empty string unless the supplicant state is COMPLETED; all double quotes are
     * stripped from the reported SSID.
     */
    fun getWifiSsid(context: Context): String {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        if (wifiInfo.supplicantState === SupplicantState.COMPLETED) {
            val ssid = wifiInfo.ssid
            val name = ssid.replace("\"", "")
            if (Timber.isLoggable(4, null)) {
                Timber.log(4, null, null, "[SCAN_PEN] - " + "everscan ssid = $ssid, result = $name")
            }
            return name
        }
        return ""
    }

    /**
     * Null or empty input, an uppercasing failure or a non-hex character all give an empty array,
     * never a partial one.
     */
    fun hexToBytes(hex: String?): ByteArray {
        if (TextUtils.isEmpty(hex)) {
            return ByteArray(0)
        }
        val hex2 = try {
            // A fixed locale keeps the letters a to f mapping to A to F on every device.
            hex!!.uppercase(Locale.ENGLISH)
        } catch (th: Throwable) {
            EverBudsApolloHelper.loge("HexUtil", "hex string toUpperCase exception : " + th.message)
            return ByteArray(0)
        }
        // Length is halved with integer division, so an odd trailing character is ignored.
        val a = ByteArray(hex2.length / 2)
        try {
            val bytes = hex2.toByteArray(charset("UTF-8"))
            for (i in 0 until hex2.length / 2) {
                // Each character is decoded alone as 0x plus one digit, giving 0..15, and the pair
                // is combined as high shl 4 xor low, e.g. 1F gives 16 xor 15 = 31.
                a[i] = (java.lang.Byte.decode("0x" + String(byteArrayOf(bytes[(i * 2) + 0]), charset("UTF-8"))).toInt().shl(4) xor java.lang.Byte.decode("0x" + String(byteArrayOf(bytes[(i * 2) + 1]), charset("UTF-8"))).toInt()).toByte()
            }
        } catch (e: UnsupportedEncodingException) {
            EverBudsApolloHelper.loge("HexUtil", "hex string 2 byte array exception : " + e.message)
            return ByteArray(0)
        } catch (e2: NumberFormatException) {
            EverBudsApolloHelper.loge("HexUtil", "hex string 2 byte array exception : " + e2.message)
            return ByteArray(0)
        }
        return a
    }

    /** Dot product of one row segment of two block submatrices. */
    fun dotProductSection(blockSize: Int, a: FSubmatrixD1, aOffset: Int, b: FSubmatrixD1, bOffset: Int, start: Int, end: Int): Float {
        // Example with blockSize 4, start 6 and end 10: off0 is 2 and jStart is 4. At j = 4, jEnd
        // is 4 and indices 2..3 are summed. At j = 8, jEnd is 2 and indices 0..1 are summed, so
        // there are four products for columns 6 to 9.
        val off0 = start % blockSize
        val jStart = start - off0
        val ad = a.original.data
        val bd = b.original.data
        // The row is rounded down to the start of its block, e.g. row0 2, aOffset 5 and blockSize
        // 4 give 2 + 5 - 1 = 6.
        val yy = a.row0 + aOffset - (aOffset % blockSize)
        val yz = b.row0 + bOffset - (bOffset % blockSize)
        // Height of that block row, clipped when the submatrix ends inside it.
        val yEnd = min(blockSize, a.row1 - yy)
        val zEnd = min(blockSize, b.row1 - yz)

        var sum = 0f
        val as1 = a.col1 - a.col0
        val bs1 = b.col1 - b.col0
        // Both submatrices must span the same number of columns, otherwise a bare RuntimeException
        // is thrown.
        if (as1 != bs1) {
            throw RuntimeException()
        }
        var j = jStart
        while (j < end) {
            val jEnd = min(blockSize, end - j)

            val offsetAy = min(blockSize, a.col1 - a.col0 - j)
            val offsetBy = min(blockSize, b.col1 - b.col0 - j)
            // The flat index adds the current block column's clipped width times the row inside
            // the block, the block column start times the block height, and numCols times the
            // block row start.
            val aOff = offsetAy * (aOffset % blockSize) + (a.col0 + j) * yEnd + a.original.numCols * yy
            val bOff = offsetBy * (bOffset % blockSize) + (b.col0 + j) * zEnd + b.original.numCols * yz
            // Only the first block starts at off0; later blocks begin at their first element.
            if (j == jStart) {
                var aIdx = aOff + off0
                var bIdx = bOff + off0
                (off0 until jEnd).forEach { _ ->
                    sum += ad[aIdx++] * bd[bIdx++]
                }
            } else {
                var aIdx = aOff
                var bIdx = bOff
                (0 until jEnd).forEach { _ ->
                    sum += ad[aIdx++] * bd[bIdx++]
                }
            }

            j += blockSize
        }
        return sum
    }

    /** Writes x * xScale + y * yScale into z along one row segment of block submatrices. */
    fun mixBuffers(blockSize: Int, x: FSubmatrixD1, xOffset: Int, xScale: Float, y: FSubmatrixD1, yOffset: Int, yScale: Float, z: FSubmatrixD1, zOffset: Int, start: Int, end: Int) {
        val off0 = start % blockSize
        val jStart = start - off0
        val xd = x.original.data
        val yd = y.original.data
        val zd = z.original.data
        // Unlike the other two kernels, the row base is row0 itself and the offsets enter the
        // index unreduced.
        val yEnd = min(blockSize, x.row1 - x.row0)
        val zEnd = min(blockSize, y.row1 - y.row0)
        val xEnd = min(blockSize, z.row1 - z.row0)

        var j = jStart
        while (j < end) {
            val jEnd = min(blockSize, end - j)

            val offsetXz = min(blockSize, x.col1 - x.col0 - j)
            val offsetYz = min(blockSize, y.col1 - y.col0 - j)
            val offsetZz = min(blockSize, z.col1 - z.col0 - j)
            val xBase = offsetXz * xOffset + (x.col0 + j) * yEnd + x.row0 * x.original.numCols
            val yBase = offsetYz * yOffset + (y.col0 + j) * zEnd + y.row0 * y.original.numCols
            val zBase = offsetZz * zOffset + (z.col0 + j) * xEnd + z.row0 * z.original.numCols
            if (j == jStart) {
                var xIdx = xBase + off0
                var yIdx = yBase + off0
                var zIdx = zBase + off0
                (off0 until jEnd).forEach { _ ->
                    zd[zIdx++] = xd[xIdx++] * xScale + yd[yIdx++] * yScale
                }
            } else {
                var xIdx = xBase
                var yIdx = yBase
                var zIdx = zBase
                (0 until jEnd).forEach { _ ->
                    zd[zIdx++] = xd[xIdx++] * xScale + yd[yIdx++] * yScale
                }
            }

            j += blockSize
        }
    }

    /** Writes x * xScale into y along one row segment of block submatrices. */
    fun scaleCopy(blockSize: Int, x: FSubmatrixD1, xOffset: Int, xScale: Float, y: FSubmatrixD1, yOffset: Int, start: Int, end: Int) {
        val xd = x.original.data
        val yd = y.original.data
        val off0 = start % blockSize
        val jStart = start - off0
        val yy = x.row0 + xOffset - (xOffset % blockSize)
        val yz = y.row0 + yOffset - (yOffset % blockSize)
        val yEnd = min(blockSize, x.row1 - yy)
        val zEnd = min(blockSize, y.row1 - yz)

        var j = jStart
        while (j < end) {
            val jEnd = min(blockSize, end - j)

            val offsetXz = min(blockSize, x.col1 - x.col0 - j)
            val offsetYz = min(blockSize, y.col1 - y.col0 - j)
            val xBase = offsetXz * (xOffset % blockSize) + (x.col0 + j) * yEnd + x.original.numCols * yy
            val yBase = offsetYz * (yOffset % blockSize) + (y.col0 + j) * zEnd + y.original.numCols * yz

            if (j == jStart) {
                var xIdx = xBase + off0
                var yIdx = yBase + off0
                (off0 until jEnd).forEach { _ ->
                    yd[yIdx++] = xd[xIdx++] * xScale
                }
            } else {
                var xIdx = xBase
                var yIdx = yBase
                (0 until jEnd).forEach { _ ->
                    yd[yIdx++] = xd[xIdx++] * xScale
                }
            }

            j += blockSize
        }
    }

    /**
     * Loops over a's element count, so b must hold at least as many elements. Each float product
     * is widened and summed as a Double.
     */
    fun vectorDotProduct(a: FMatrixD1, b: FMatrixD1): Double {
        val result = (0 until a.numElements).sumOf { i -> a[i].toDouble() * b[i] }
        return result
    }

    /**
     * Hands a ProtocolViolationException that names the observer class to the global RxJavaPlugins
     * error handler instead of throwing it.
     */
    fun reportMultipleSubscription(observer: Class<*>) {
        io.reactivex.plugins.RxJavaPlugins.onError(io.reactivex.exceptions.ProtocolViolationException("It is not allowed to subscribe with a(n) " + observer.name + " multiple times. Please create a fresh instance of " + observer.name + " and subscribe that to the target source instead."))
    }


    fun setOnce(field: AtomicReference<Disposable?>, observer: Disposable, observerClass: Class<*>): Boolean {
        Objects.requireNonNull(observer, "next is null")
        // Only the first set on a null field succeeds, and a losing disposable is disposed at
        // once.
        if (!field.compareAndSet(null, observer)) {
            observer.dispose()
            // A field already holding DISPOSED is treated as a normal late arrival, so only a
            // genuine second subscription is reported.
            if (field.get() !== io.reactivex.internal.disposables.DisposableHelper.DISPOSED) {
                reportMultipleSubscription(observerClass)
            }
            return false
        }

        return true
    }


    /**
     * Determines whether a given TAG can log at a given level.
     *
     * @see Log.isLoggable
     */
    fun isLoggable(level: Int): Boolean {
        return (Log.isLoggable("FirebaseAppIndex", level)
                || Log.isLoggable("FirebaseAppIndex", level))
    }

    /** Helper method for logging a message at level debug.  */
    fun logDebug(message: String): Int {
        return if (isLoggable(Log.DEBUG)) {
            Log.d("FirebaseAppIndex", message)
        } else {
            0
        }
    }
}
