/*
 * Gathers static helpers in a companion object beside a BitmapProcessor whose methods do nothing
 * and whose prepare returns false. buildCommand frames a command byte and an optional payload into
 * a byte array. The array helpers allocate arrays, resize them and set slots to null, and
 * resetRange calls resetAt for each index it covers.
 */
package com.obnevio.everheadset

import android.content.Context
import android.graphics.Bitmap
import com.obnevio.R
import imaging.BitmapProcessor

class SoldeLioArrayUtils : BitmapProcessor {

    override fun process(input: Bitmap?, output: Bitmap?) {}

    override fun prepare(context: Context?, bitmap: Bitmap?, amount: Float): Boolean {
        return false
    }

    override fun release() {}

    companion object {
        @JvmField
        var encodedString: String = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDENksAVqDoz5SMCZq0bsZwE+I3NjrANyTTwUVSf1+ec1PfPB4tiocEpYJFCYju9MIbawR8ivECbUWjpffZq5QllJg+19CB7V5rYGcEnb/M7CS3lFF2sNcRFJUtXUUAqyR3/l7PmpxTwObZ4DLG258dhE2vFlVGXjnuLs+FI2hg4QIDAQAB"

        @JvmField
        var enabled: Boolean = false

        /**
         * Order matters here. A TypedArray obtained with this array returns values at the same
         * indices, so inserting or reordering ids shifts every index read from it.
         */
        @JvmField
        val flowLayoutAttrs: IntArray = intArrayOf(
            android.R.attr.gravity, R.attr.flChildSpacing, R.attr.flChildSpacingForLastRow,
            R.attr.flFlow, R.attr.flMaxRows, R.attr.flMinChildSpacing, R.attr.flRowSpacing, R.attr.flRowVerticalGravity,
            R.attr.flRtl, R.attr.itemSpacing, R.attr.lineSpacing
        )

        @JvmStatic
        fun newArray(capacity: Int): Array<Any?> {
            // A negative capacity throws IllegalArgumentException. Zero gives an empty array.
            require(capacity >= 0) { "capacity must be non-negative." }
            return arrayOfNulls(capacity)
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <E> Array<E>.copyResized(newSize: Int): Array<E> {
            // copyOf truncates when newSize is smaller and pads with nulls when it is larger. For
            // example, resizing from 3 to 5 leaves indices 3 and 4 null.
            return copyOf(newSize) as Array<E>
        }

        /**
         * 组装 SoldeLio 命令：0xA0 | 命令 | 数据长度 | 数据（无数据时补一个 0）
         */
        @JvmStatic
        fun buildCommand(command: Byte, data: ByteArray?): ByteArray {
            val length = data?.size ?: 0
            if (data == null && length != 0) {
                throw RuntimeException("SoldeLio Command error occurs: length should be 0 coz data is null")
            }
            if (data != null && data.size != length) {
                throw RuntimeException("SoldeLio Command error occurs: data's size (${data.size}) should be $length")
            }
            // The payload area is at least one byte long, so null or empty data gives a 4-byte
            // frame [0xA0, command, 0, 0]. Command 0x05 with data [1, 2] gives the 5-byte frame
            // [0xA0, 0x05, 2, 1, 2].
            val result = ByteArray((if (length < 1) 1 else length) + 3)
            // -96 is 0xA0 written as a signed byte.
            result[0] = -96
            result[1] = command
            // toByte keeps only the low 8 bits, so lengths above 127 are stored as negative bytes
            // and lengths above 255 wrap.
            result[2] = length.toByte()
            if (length == 0) {
                result[3] = 0
            } else {
                val bytes = data!!
                for (i in bytes.indices) {
                    result[i + 3] = bytes[i]
                }
            }
            return result
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <E> Array<E>.resetAt(index: Int) {
            (this as Array<Any?>)[index] = null
        }

        @JvmStatic
        fun <E> Array<E>.resetRange(fromIndex: Int, toIndex: Int) {
            // toIndex is exclusive, and the call does nothing when fromIndex >= toIndex. An
            // out-of-range index throws from resetAt.
            for (index in fromIndex until toIndex) {
                resetAt(index)
            }
        }
    }
}
