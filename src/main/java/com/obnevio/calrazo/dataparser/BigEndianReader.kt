/*
 * Turns a byte array into a Long by reading it most significant byte first; readUnsigned routes
 * every call through one lazily created instance, which the other parsers use.
 */
package com.obnevio.calrazo.dataparser

import app.calrazo.store.codec.Codec

class BigEndianReader : Codec<Long>() {
    
    companion object {
        internal val instanceLazy by lazy { BigEndianReader() }
        
        fun readUnsigned(byteArray: ByteArray): Long {
            return instanceLazy.parseBytes(byteArray)
        }
    }
    
    // Reads 1, 2, 4 or 8 bytes as an unsigned big-endian number; any other size gives 0
    fun parseBytes(data: ByteArray): Long {
        // The guard also lets a size of 6 through; the when then maps it to 0.
        var value = if (data.isEmpty()) {
            0L
        } else if (data.size == 1 ||
            (data.size and 0x01) == 0 &&
            data.size <= 8
        ) {
            when (data.size) {
                1 -> (data[0].toInt() and 0xFF).toLong()
                // Masking with 0xFF stops sign extension: [0x01, 0x02] gives 258 and [0xFF, 0xFF]
                // gives 65535, not -1.
                2 -> (((data[0].toInt() and 0xFF) shl 8) or (data[1].toInt() and 0xFF)).toLong()
                // Shifting as Long keeps results above the Int range positive: [0xFF, 0xFF, 0xFF,
                // 0xFF] gives 4294967295.
                4 -> ((data[0].toLong() and 0xFFL) shl 24) or
                        ((data[1].toLong() and 0xFFL) shl 16) or
                        ((data[2].toLong() and 0xFFL) shl 8) or
                        (data[3].toLong() and 0xFFL)
                8 -> ((data[0].toLong() and 0xFFL) shl 56) or
                        ((data[1].toLong() and 0xFFL) shl 48) or
                        ((data[2].toLong() and 0xFFL) shl 40) or
                        ((data[3].toLong() and 0xFFL) shl 32) or
                        ((data[4].toLong() and 0xFFL) shl 24) or
                        ((data[5].toLong() and 0xFFL) shl 16) or
                        ((data[6].toLong() and 0xFFL) shl 8) or
                        (data[7].toLong() and 0xFFL)
                else -> 0L
            }
        } else {
            0L
        }
        
        return value
    }
}
