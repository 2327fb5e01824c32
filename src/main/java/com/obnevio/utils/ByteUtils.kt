/*
 * Collects small helpers: big-endian reads and writes of Int and Long values in byte arrays,
 * data-URI decoding, string-to-byte conversion, a few extension functions, a lookup of the
 * notification service that depends on the platform version, and a POST helper that builds its URL
 * and auth header from the default account. None of them keep state; callers pass the array and
 * offset and must leave room for 4 or 8 bytes.
 */
package com.obnevio.utils

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Base64
import app.net.callback.ResponseHandler as Callback
import app.calrazo.store.codec.StringCodec
import com.evernote.Evernote
import com.evernote.android.collect.image.CollectImage
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import interceptor.AppEventBusHolder
import app.query.ClassQuery
import reflection.fullName
import java.io.UnsupportedEncodingException

object ByteUtils {
    /**
     * Takes the content type from the text between the first ':' and the first ';', and the
     * payload from everything after the first ',' decoded as Base64, so
     * "data:text/plain;base64,..." yields "text/plain". Returns null if there is no ';' or if
     * slicing or decoding throws.
     */
    fun parseDataUri(dataUri: String): Pair<String, ByteArray>? {
        val indexOfSplit = dataUri.indexOf(';')
        if (indexOfSplit < 0) {
            return null
        }

        return try {
            val contentType = dataUri.substring(dataUri.indexOf(':') + 1, indexOfSplit)
            val dataStartIndex = dataUri.indexOf(',')
            val base64Data = dataUri.substring(dataStartIndex + 1)
            val data = Base64.decode(base64Data, Base64.DEFAULT)
            Pair(contentType, data)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Stops at the first differing byte. A length of 0 returns true. If an offset plus length runs
     * past either array, an ArrayIndexOutOfBoundsException is thrown.
     */
    fun regionMatches(
        array: ByteArray, offsetInArray: Int, other: ByteArray,
        offsetInOther: Int, length: Int,
    ): Boolean {
        for (i in 0 until length) {
            if (array[offsetInArray + i] != other[offsetInOther + i]) {
                return false
            }
        }
        return true
    }

    /**
     * Each step shifts the result left 8 bits and ORs in the next byte masked with 0xFF, which
     * stops negative bytes from sign-extending. For example, bytes 00 00 00 00 00 00 01 02 give
     * 258.
     */
    fun readLong(array: ByteArray, offset: Int): Long {
        var result = 0L
        var currentOffset = offset
        for (i in 0 until 8) {
            result = result shl 8
            result = result or (array[currentOffset++].toLong() and 0xFF)
        }
        return result
    }

    fun List<CollectImage>.findImageById(id: Int): CollectImage? {
        return find { it.id == id }
    }

    /**
     * Two instances share this id only when their hash codes are equal.
     */
    fun Any.scopeId(): String {
        return "${this::class.fullName}@${this.hashCode()}"
    }

    fun Any.scopeName(): ClassQuery {
        return ClassQuery(this::class)
    }

    /**
     * Uses the typed getSystemService on API 23 and above. Older versions cast the result of the
     * string-keyed lookup and get null if that result is not a NotificationManager.
     */
    val notificationManager: NotificationManager?
        get() {
            var notificationManager: NotificationManager? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                notificationManager =
                    Evernote.getAppContext().getSystemService(NotificationManager::class.java)
            } else {
                val service = Evernote.getAppContext().getSystemService(
                    Context.NOTIFICATION_SERVICE
                )
                if (service is NotificationManager) {
                    notificationManager = service
                }
            }
            return notificationManager
        }

    fun encodeString(str: String): ByteArray = StringCodec().toBytes(str)

    /**
     * When isPCDevices is true, the callback gets failure 404 with an empty message and nothing is
     * sent. Otherwise the request posts to "<serviceUrl>/third/<path>" with the account token in
     * the "auth" header. If reading the account throws, an empty base URL or token is used.
     * paramInvoke runs only here, just before execute.
     */
    fun sendThirdPartyRequest(path: String, paramInvoke: () -> String, callback: Callback) {
        if (DisplayUtils.isPCDevices(Evernote.getAppContext())) {
            callback.onFailure(404, "")
            return
        }
        val request = AppEventBusHolder.getInstance().post()
        val baseUrl = if (!DisplayUtils.isPCDevices(Evernote.getAppContext())) {
            try {
                AccountUtils.defaultAccount().info().serviceUrl()
            } catch (ex: Exception) {
                ex.printStackTrace()
                ""
            }
        } else ""
        request.url("$baseUrl/third/$path")
        request.addHeader(
            "auth",
            if (!DisplayUtils.isPCDevices(Evernote.getAppContext())) {
                try {
                    AccountUtils.defaultAccount().info().authToken()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    ""
                }
            } else ""
        )
        request.body(paramInvoke.invoke())
        request.execute(callback)
    }

    fun CharSequence?.isNullOrEmpty(): Boolean {
        return this == null || length == 0
    }

    /**
     * Returns null only when the UTF-8 charset lookup throws UnsupportedEncodingException.
     */
    fun toUtf8Bytes(str: String): ByteArray? {
        return try {
            str.toByteArray(charset("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Writes the value big-endian into four bytes starting at offset, so 0x01020304 becomes 01 02
     * 03 04.
     */
    fun writeInt(value: Int, array: ByteArray, offset: Int) {
        array[offset] = (value shr 24 and 0xFF).toByte()
        array[offset + 1] = (value shr 16 and 0xFF).toByte()
        array[offset + 2] = (value shr 8 and 0xFF).toByte()
        array[offset + 3] = (value shr 0 and 0xFF).toByte()
    }

    /**
     * This is the eight-byte version of writeInt. Calling readLong at the same offset returns the
     * original value.
     */
    fun writeLong(value: Long, array: ByteArray, offset: Int) {
        array[offset] = (value shr 56 and 0xFF).toByte()
        array[offset + 1] = (value shr 48 and 0xFF).toByte()
        array[offset + 2] = (value shr 40 and 0xFF).toByte()
        array[offset + 3] = (value shr 32 and 0xFF).toByte()
        array[offset + 4] = (value shr 24 and 0xFF).toByte()
        array[offset + 5] = (value shr 16 and 0xFF).toByte()
        array[offset + 6] = (value shr 8 and 0xFF).toByte()
        array[offset + 7] = (value shr 0 and 0xFF).toByte()
    }
}
