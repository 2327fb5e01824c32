/*
 * Static helpers for fixed state arrays, offset arithmetic, null-checked cursor reads, debug
 * logging and mapping integer codes to names.
 */
package com.evernote

import android.database.Cursor
import logging2.Logger2

object MiscUtils {
    @JvmStatic
    fun fourStateValues(): IntArray {
        return intArrayOf(1, 2, 3, 4)
    }

    @JvmStatic
    fun sixStateValues(): IntArray {
        return intArrayOf(1, 2, 3, 4, 5, 6)
    }

    @JvmStatic
    fun computeOffset(index: Long, stride: Long, base: Long, offset: Long): Long {
        // For example, index 3, stride 10, base 100 and offset 5 give 3*10+100+5 = 135; Long
        // overflow wraps silently.
        return index * stride + base + offset
    }

    // expression is the text reported when the column value is null
    @JvmStatic
    fun getColumnString(cursor: Cursor, columnName: String, expression: String): String {
        // A null column value throws NullPointerException with the message "<expression> must not
        // be null".
        val value = cursor.getString(cursor.getColumnIndex(columnName))
            ?: throw NullPointerException("$expression must not be null")
        return value
    }

    @JvmStatic
    fun appendAndLog(
        builder: StringBuilder,
        prefix: String,
        logger: Logger2,
        throwable: Throwable?
    ) {
        // Mutates the caller's builder and logs its whole content, not just the prefix.
        builder.append(prefix)
        logger.debug(builder.toString(), throwable)
    }

    @JvmStatic
    fun getStatusName(status: Int): String {
        return when (status) {
            2 -> "FAILED"
            1 -> "SUCCESS"
            else -> throw NullPointerException()
        }
    }

    @JvmStatic
    fun getTypeName(type: Int): String {
        // Codes outside 1 to 6 return the text "null", not a null reference.
        return when (type) {
            1 -> "PLAIN"
            2 -> "SUPER"
            3 -> "MIND_MAP"
            4 -> "AI_MEDIA"
            5 -> "RTE"
            6 -> "OTHER"
            else -> "null"
        }
    }
}
