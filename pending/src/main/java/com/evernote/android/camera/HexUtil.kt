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
import logging3.Timber

object HexUtil {

    /** Triple DES in CBC mode with a zero IV; returns null on any failure. */
    @JvmStatic fun encryptDesEde(key: String?, data: ByteArray?): ByteArray? {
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

    fun toHexString(msg: ByteArray?): String {
        if (msg == null || msg.size == 0) return ""
        val sb = StringBuilder()
        for (i in msg.indices) {
            var s = Integer.toHexString(msg[i].toInt() and 0xFF)
            if (s.length == 1) sb.append('0')
            sb.append(s)
        }
        return sb.toString()
    }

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

    fun hexToBytes(hex: String?): ByteArray {
        if (TextUtils.isEmpty(hex)) {
            return ByteArray(0)
        }
        val hex2 = try {
            hex!!.uppercase(Locale.ENGLISH)
        } catch (th: Throwable) {
            EverBudsApolloHelper.loge("HexUtil", "hex string toUpperCase exception : " + th.message)
            return ByteArray(0)
        }
        val a = ByteArray(hex2.length / 2)
        try {
            val bytes = hex2.toByteArray(charset("UTF-8"))
            for (i in 0 until hex2.length / 2) {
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
    fun dotProductSection(blockSize: Int, a: pw.r_2, aOffset: Int, b: pw.r_2, bOffset: Int, start: Int, end: Int): Float {
        val off0 = start % blockSize
        val jStart = start - off0
        val ad = a.a.data
        val bd = b.a.data
        val yy = a.b + aOffset - (aOffset % blockSize)
        val yz = b.b + bOffset - (bOffset % blockSize)
        val yEnd = min(blockSize, a.d - yy)
        val zEnd = min(blockSize, b.d - yz)

        var sum = 0f
        val as1 = a.e - a.c
        val bs1 = b.e - b.c
        if (as1 != bs1) {
            throw RuntimeException()
        }
        var j = jStart
        while (j < end) {
            val jEnd = min(blockSize, end - j)

            val offsetAy = androidx.constraintlayout.core.motion.a_2.e(a.e, a.c, j, blockSize)
            val offsetBy = androidx.constraintlayout.core.motion.a_2.e(b.e, b.c, j, blockSize)
            val aOff = offsetAy * (aOffset % blockSize) + android.support.v4.media.b_2.g(a.c, j, yEnd, a.a.numCols * yy)
            val bOff = offsetBy * (bOffset % blockSize) + android.support.v4.media.b_2.g(b.c, j, zEnd, b.a.numCols * yz)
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
    fun mixBuffers(blockSize: Int, x: pw.r_2, xOffset: Int, xScale: Float, y: pw.r_2, yOffset: Int, yScale: Float, z: pw.r_2, zOffset: Int, start: Int, end: Int) {
        val off0 = start % blockSize
        val jStart = start - off0
        val xd = x.a.data
        val yd = y.a.data
        val zd = z.a.data
        val yEnd = min(blockSize, x.d - x.b)
        val zEnd = min(blockSize, y.d - y.b)
        val xEnd = min(blockSize, z.d - z.b)

        var j = jStart
        while (j < end) {
            val jEnd = min(blockSize, end - j)

            val offsetXz = androidx.constraintlayout.core.motion.a_2.e(x.e, x.c, j, blockSize)
            val offsetYz = androidx.constraintlayout.core.motion.a_2.e(y.e, y.c, j, blockSize)
            val offsetZz = androidx.constraintlayout.core.motion.a_2.e(z.e, z.c, j, blockSize)
            val xBase = offsetXz * xOffset + android.support.v4.media.b_2.g(x.c, j, yEnd, x.b * x.a.numCols)
            val yBase = offsetYz * yOffset + android.support.v4.media.b_2.g(y.c, j, zEnd, y.b * y.a.numCols)
            val zBase = offsetZz * zOffset + android.support.v4.media.b_2.g(z.c, j, xEnd, z.b * z.a.numCols)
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
    fun scaleCopy(blockSize: Int, x: pw.r_2, xOffset: Int, xScale: Float, y: pw.r_2, yOffset: Int, start: Int, end: Int) {
        val xd = x.a.data
        val yd = y.a.data
        val off0 = start % blockSize
        val jStart = start - off0
        val yy = x.b + xOffset - (xOffset % blockSize)
        val yz = y.b + yOffset - (yOffset % blockSize)
        val yEnd = min(blockSize, x.d - yy)
        val zEnd = min(blockSize, y.d - yz)

        var j = jStart
        while (j < end) {
            val jEnd = min(blockSize, end - j)

            val offsetXz = androidx.constraintlayout.core.motion.a_2.e(x.e, x.c, j, blockSize)
            val offsetYz = androidx.constraintlayout.core.motion.a_2.e(y.e, y.c, j, blockSize)
            val xBase = offsetXz * (xOffset % blockSize) + android.support.v4.media.b_2.g(x.c, j, yEnd, x.a.numCols * yy)
            val yBase = offsetYz * (yOffset % blockSize) + android.support.v4.media.b_2.g(y.c, j, zEnd, y.a.numCols * yz)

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

    fun vectorDotProduct(a: pw.f_2, b: pw.f_2): Double {
        val result = (0 until a.numElements).sumOf { i -> a[i].toDouble() * b[i] }
        return result
    }

    fun reportMultipleSubscription(observer: Class<*>) {
        io.reactivex.plugins.RxJavaPlugins.onError(io.reactivex.exceptions.d_2("It is not allowed to subscribe with a(n) " + observer.name + " multiple times. Please create a fresh instance of " + observer.name + " and subscribe that to the target source instead."))
    }


    fun setOnce(field: AtomicReference<Disposable?>, observer: Disposable, observerClass: Class<*>): Boolean {
        Objects.requireNonNull(observer, "next is null")
        if (!field.compareAndSet(null, observer)) {
            observer.dispose()
            if (field.get() !== ks.c_2.DISPOSED) {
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
