/*
 * Holds app-wide objects in mutable static fields that other code assigns and then reads, plus
 * static helpers callable from Java. The non-null accessors depend on their backing fields being
 * assigned first. The tracker and navigation services are created when the companion loads and can
 * be replaced. Constructing an instance only runs the init block with the given context. Every
 * helper lives in the companion and needs no instance.
 */
package com.evernote.android.ce.formdialogrequest

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import com.evernote.AppConfig
import com.google.android.gms.internal.measurement.ba_2
import com.obnevio.ai.talk.service.TalkService
import com.obnevio.ai.talk.service.TalkServiceClient
import org.koin.core.module.Module
import org.koin.dsl.module
import streams.Base642.encode
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.HashMap
import java.util.regex.Pattern

open class AppInitHelper(context: Context) {

    init {
        HashMap<Any?, Any?>()
        ba_2(context)
        HashMap<Any?, Any?>()
    }

    companion object {

        @JvmField
        var talkServiceClient: TalkServiceClient? = null
        @JvmField
        var talkService: TalkService? = null
        @JvmField
        var glideManager: com.bumptech.glide.h_2? = null
        @JvmField
        var application: Application? = null
        @JvmField
        var evernoteConfig: AppConfig? = null

        /**
         * The names the AI talk callers read the fields above by; each fails fast while its field
         * is unset.
         */
        val app: Application
            get() = application!!
        val accountService: TalkService
            get() = talkService!!
        val noteService: TalkServiceClient
            get() = talkServiceClient!!
        /**
         * Created when the companion is first loaded, so it is never null, and reassigning it
         * changes what every later reader sees.
         */
        @JvmField
        var trackerService: com.evernote.TrackerService = com.evernote.TrackerService()
        @JvmField
        var navigationService: com.obnevio.ai.talk.service.TalkNavigationService =
            com.obnevio.ai.talk.service.TalkNavigationService()

        /**
         * Passes both flags by position to Koin's module builder, so they mean whatever its first
         * two parameters mean. Both default to false.
         */
        @JvmStatic
        fun buildModule(
            output: Boolean = false,
            nullability: Boolean = false,
            moduleDeclaration: Module.() -> Unit
        ) =
            module(output, nullability, moduleDeclaration)

        /**
         * Returns null for a null bitmap or when an IOException is caught. Otherwise it returns
         * the bitmap's JPEG bytes at quality 100, encoded to text.
         */
        @JvmStatic
        fun bitmapToBase64(bitmap: Bitmap?): String? {
            var result: String? = null
            var baos: ByteArrayOutputStream? = null
            try {
                if (bitmap != null) {
                    baos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG,
                        100, baos)
                    baos.flush()
                    baos.close()
                    val bitmapBytes = baos.toByteArray()
                    result = bitmapBytes.encode()
                }
            } catch (ignored: IOException) {
                ignored.printStackTrace()
            } finally {
                try {
                    baos?.flush()
                    baos?.close()
                } catch (ignored2: IOException) {
                    ignored2.printStackTrace()
                }
            }
            // Strips whitespace such as line breaks from the encoded text. Because \s* can match
            // the empty string, find() succeeds on any non-empty string, so replaceAll always runs
            // here.
            if (result != null && !result.isEmpty()) {
                val pattern = Pattern.compile("\\s*|\t|\r|\n")
                val matcher = pattern.matcher(result)
                if (matcher.find()) {
                    result = matcher.replaceAll("")
                }
            }
            return result
        }
        /**
         * Lower-cases only ASCII A–Z (codes 65–90) by adding 32, and leaves every other character
         * as it is, including non-ASCII letters. When no upper-case letter is found, the same
         * string instance is returned without copying.
         */
        @JvmStatic
        fun toLowerCase(str: String): String {
            val chars = str.toCharArray()
            val len = chars.size
            var flag = false
            var pos = 0
            while (pos < len) {
                if (chars[pos].toInt() >= 65 && chars[pos].toInt() <= 90) {
                    flag = true
                    break
                }
                pos++
            }
            if (!flag) {
                return str
            }
            // Starts at the first upper-case position found above, since the characters before it
            // need no change. For example, "abC1" gives pos 2, and 'C' (67) becomes 'c' (99), so
            // the result is "abc1".
            for (i in pos until len) {
                val c = chars[i]
                chars[i] = if (c.toInt() >= 65 && c.toInt() <= 90) (c + 32) else c
            }
            return String(chars)
        }
        @JvmStatic
        fun initPush(context: Context?) {
            com.meizu.cloud.pushsdk.b.g.b().a(context)
        }

        @JvmStatic
        fun subscribePush(str: String?, str2: String?) {
            com.meizu.cloud.pushsdk.b.g.b().b(str, str2)
        }

        @JvmStatic
        fun registerPush(str: String?, str2: String?) {
            com.meizu.cloud.pushsdk.b.g.b().a(str, str2)
        }

        @JvmStatic
        fun unsubscribePush(str: String?, str2: String?) {
            com.meizu.cloud.pushsdk.b.g.b().d(str, str2)
        }
    }
}
