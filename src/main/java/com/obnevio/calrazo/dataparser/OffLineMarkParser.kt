/*
 * Parses offline mark data into one shared OffLineMarkInfo: the high nibble of the first byte
 * becomes markStatus and the remaining bytes are read as marks, each multiplied by 1000 and
 * appended to markList. Every call updates and returns the same object, so marks from successive
 * calls accumulate and a new status overwrites the old one.
 */
package com.obnevio.calrazo.dataparser

import app.calrazo.store.codec.Codec
import com.obnevio.calrazo.bean.OffLineMarkInfo
import logging3.Timber as Logger

class OffLineMarkParser : Codec<OffLineMarkInfo>() {

    companion object {
        private val instanceLazy by lazy { OffLineMarkParser() }
        private val markInfoLazy by lazy { OffLineMarkInfo() }
        private val tempBuffer = ByteArray(4)

        fun parseMarkInfo(data: ByteArray): OffLineMarkInfo {
            return instanceLazy.parseMarkInfo(data)
        }

        fun getMarkInfo(): OffLineMarkInfo {
            return markInfoLazy
        }
    }

    // Each mark is a 4-byte big-endian value
    private fun parseMarkList(data: ByteArray) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] -  mark info size:${data.size}")
        }
        // Fewer than four bytes or a length not divisible by four leaves the list untouched; eight
        // bytes give two marks.
        if (data.size <= 3 || data.size % 4 != 0) {
            return
        }

        var index = 0
        while (index < data.size) {
            index += 4
            if ((index % 4) != 0) {
                continue
            }

            // index has already advanced, so index - 4 is the start of the current mark.
            System.arraycopy(data, index - 4, tempBuffer, 0, tempBuffer.size)
            val markValue = BigEndianReader.readUnsigned(tempBuffer)
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[EVER_PIN] - offline mark:$markValue")
            }
            // A raw value of 5 is stored as 5000.
            getMarkInfo().markList.add(markValue * 1000)
        }
    }

    fun parseMarkInfo(data: ByteArray): OffLineMarkInfo {
        if (data.isEmpty()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - mark data is empty")
            }
            return getMarkInfo()
        }

        // The status is the high nibble of the first byte
        var status = (data[0].toInt() and 0xF0) shr 4
        getMarkInfo().markStatus = status
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - mark status:${status}")
        }

        val buffer = data.copyOfRange(1, data.size)
        if (buffer.isEmpty()) {
            return getMarkInfo()
        }

        // Statuses 3 to 15 only set markStatus; no marks are read.
        when (status) {
            0, 1 -> {
                parseMarkList(buffer)
            }
            2 -> {
                parseMarkList(buffer)
            }
        }

        return getMarkInfo()
    }

}
