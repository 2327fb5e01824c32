/*
 * Keeps one shared Gson that leaves out fields annotated with PreserveAnnotation. Its wrappers
 * turn errors into an empty string, null, or an empty list instead of throwing.
 */
package com.obnevio.utils

import android.util.Log
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import logging3.Timber as Logger
import java.lang.reflect.Type

object GsonUtils {

    private val exclusionStrategy = object : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
            // Any field carrying this annotation is skipped both when writing and when reading
            // JSON.
            return f.getAnnotation(PreserveAnnotation::class.java) != null
        }

        override fun shouldSkipClass(clazz: Class<*>?): Boolean {
            return false
        }
    }

    val gson: Gson = GsonBuilder()
        .setExclusionStrategies(exclusionStrategy)
        .create()

    fun toJson(bean: Any): String {
        return try {
            gson.toJson(bean)
        } catch (e: Throwable) {
            ""
        }
    }

    /**
     * Malformed JSON or a type mismatch is logged at error level and returns null.
     */
    @JvmStatic fun <T> fromJson(jsonStr: String, type: Type): T? {
        return try {
            return gson.fromJson<T>(jsonStr, type)
        } catch (e: Throwable) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, e, "error:${e.message}")
            }
            null
        }
    }

    /**
     * Elements are converted with a new default Gson, which does not use the exclusion strategy
     * above. If the text is not an array or any element fails, the result is an empty list rather
     * than a partial one.
     */
    fun <T> fromJsonList(s: String, c: Class<T>): List<T> {
        val gson = Gson()
        return try {
            val list = java.util.ArrayList<T>()
            val array = JsonParser().parse(s).asJsonArray
            for (elem in array) {
                list.add(gson.fromJson(elem, c))
            }
            list
        } catch (e: Throwable) {
            java.util.ArrayList()
        }
    }
}
